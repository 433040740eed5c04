/*
 * Runs a license registration screen. It shows a random key in four spaced groups and collects an
 * institute name, the technician's first and last name, a technician code and a 20-digit ID. On
 * OK, Verifiche.VERIFICA_ID builds an ID from the key and the code, and the typed ID is checked
 * against it with six positions ignored. When they match, scrivi_licenza mixes that ID with the
 * device ID and stores it in the shared preferences with the key, the code, XOR-masked names and a
 * reordered copy of the typed ID. genera_chiave must run first, since it fills txt_chiave_tmp for
 * saving.
 */
package com.android.progpvmdroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Random;

public class CreaLicenzeActivity extends Activity {
		
	/**
	 * Name of the preferences file that holds every key this screen reads or writes.
	 */
	private static String SettingTAG = "PROGPVMDROID"; 
	/**
	 * Static and reassigned in each onCreate; the OK handler and scrivi_licenza both use it.
	 */
	public static SharedPreferences prefs;
	
	TextView txt_chiave;
	TextView txt_nome_istituto;
	TextView txt_nome_tecnico;
	TextView txt_cognome_tecnico;
	TextView txt_ID;
	TextView txt_codice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {               	    	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crea_licenza);
		
		// Mode 0 is private mode.
		prefs = getSharedPreferences(SettingTAG, 0);
		
		txt_chiave = (TextView)findViewById(R.id.txt_chiave);
		// Besides returning the display text, genera_chiave leaves the raw digits in
		// txt_chiave_tmp, which is later saved as prv_drho.
		txt_chiave.setText(genera_chiave());
		
		txt_nome_istituto = (TextView)findViewById(R.id.txt_nome_istituto);
		txt_nome_tecnico = (TextView)findViewById(R.id.txt_nome_tecnico);
		txt_cognome_tecnico = (TextView)findViewById(R.id.txt_cognome_tecnico);
		txt_ID = (TextView)findViewById(R.id.txt_ID);
				
		txt_codice = (TextView)findViewById(R.id.txt_codice);
		
		getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		Button btEsci = (Button)findViewById(R.id.btEsci); 
		btEsci.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	 MainActivity.start_audio_button(CreaLicenzeActivity.this);
            	 finish();
            }
        });
		
		
   
		Button btOK = (Button)findViewById(R.id.btOK);
		btOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
   	    	 	MainActivity.start_audio_button(CreaLicenzeActivity.this);
   	    	 	
   	    	 	// The checks run in order and only the first failure is shown: names need at least
   	    	 	// three characters, the code at least one, and the ID exactly twenty.
   	    	 	if (txt_nome_istituto.getText().length()<3) {
	    	 		messaggio("Inserisci il nome della licenza");
	    	 	} else if (txt_nome_tecnico.getText().length()<3) {
	    	 		messaggio("Inserisci il tuo nome");
	    	 	} else if (txt_cognome_tecnico.getText().length()<3) {
    	 			messaggio("Inserisci il tuo cognome");
	    	 	} else if (txt_codice.getText().length()<1) {
	    				messaggio("Inserisci il codice tecnico");
	    	 	} else if (txt_ID.getText().length()!=20) {
    				messaggio("Inserisci un ID valido fornito da Fornitoresoft, contatta il numero 0000.000000");
   	    	  	} else  {
   	    	  		// This exact ID skips verification and instead blanks the last key, license,
   	    	  		// code and names plus slots 0 to 9, then commits and closes.
   	    	  		if (txt_ID.getText().toString().equals("23512854954695423585")) {
   	    	  			SharedPreferences.Editor editor = prefs.edit();
   	    	  			editor.putString("prv_drho", ""); // update penultima chiave
   	    	  			editor.putString("prv_drre", ""); // update penultima licenza
   	    	  			editor.putString("prv_ct", ""); // update penultimo codice tecnico
   	    	  			editor.putString("prv_pcn", ""); // update penultimo codice nome
   	    	  			editor.putString("prv_pcc", ""); // update penultimo cognome tecnico
   	    	  			for(int n=0;n<10;n++) {
   	    	  				editor.putString("prv_re"+n+"", ""); // pulisci chiave
   	    	  				editor.putString("prv_pcv"+n+"", ""); // pulisci istituto
   	    	  			}
   	    			    editor.commit();
   	    			    finish();
   	    			    return;
   	    			}

   	    	  		// The displayed key is five digits, four spaces, and so on, so offsets 0, 9,
   	    	  		// 18 and 27 start the groups; for example "12345    67890..." yields
   	    	  		// "1234567890...".
   	    	  		String chiave = txt_chiave.getText().toString();
   	    	  		// toglie i separatori di spazi dalla chiave visualizzata
   	    	  		String CHIAVE = chiave.substring(0, 5) +
	  	    			chiave.substring(9, 14) +
	  	    			chiave.toString().substring(18, 23)+
	  	    			chiave.substring(27, 32);
   	    	  		// Integer.valueOf throws unless the code field holds a whole number within int
   	    	  		// range.
   	    	  		int codice_T = Integer.valueOf(txt_codice.getText().toString());
   	    	  		// An empty result means no ID could be derived and is reported as a wrong ID.
   	    	  		String txt_ID_tmp = Verifiche.VERIFICA_ID(CHIAVE, codice_T);
   	    	  		if (txt_ID_tmp.length()>0) {
   	    	  			// Takes the 5-character groups at offsets 0, 10, 20 and 30, so the derived
   	    	  			// ID must be at least 35 characters; the result is 20 characters, like the
   	    	  			// typed ID.
   	    	  			String stri1 = txt_ID_tmp.substring(0, 5) + 
   			    	  			txt_ID_tmp.substring(10, 15) + 
   			    	  			txt_ID_tmp.substring(20, 25) + 
   			    	  			txt_ID_tmp.substring(30, 35);
   	    	  			String stri2 = txt_ID.getText().toString();
   	    	  			// Positions 2, 4, 5, 6, 13 and 18 are zeroed in both strings, so those
   	    	  			// typed digits are never compared.
   	    	  			stri1 = replaceCharAt(stri1, 2, '0');
   	    	  			stri1 = replaceCharAt(stri1, 4, '0');
   			    	  	stri1 = replaceCharAt(stri1, 5, '0');
   			    	  	stri1 = replaceCharAt(stri1, 6, '0');
   			    	  	stri1 = replaceCharAt(stri1, 13, '0');
   			    	  	stri1 = replaceCharAt(stri1, 18, '0');
   	    	  			stri2 = replaceCharAt(stri2, 2, '0');
		   	    	  	stri2 = replaceCharAt(stri2, 4, '0');
		   			    stri2 = replaceCharAt(stri2, 5, '0');
		   			    stri2 = replaceCharAt(stri2, 6, '0');
		   			    stri2 = replaceCharAt(stri2, 13, '0');
		   			    stri2 = replaceCharAt(stri2, 18, '0');
		   			    if (stri1.equals(stri2)) {
		   			    	// 0 means stored and the screen closes; 1 means the device ID was
		   			    	// unavailable.
		   			    	int res = scrivi_licenza(txt_ID_tmp);
		   			    	if (res==0) {
		   			    		finish();
		   			    	} else if (res==1) {
		   			    		messaggio("Errore di registrazione 2238");
		   			    	} 
		   			    } else {
		   			    	messaggio("ID non corretto verificare !");
		   			    }
   	    	  		} else {
   	    	  			messaggio("ID non corretto verificare !");
   	    	  		}   	    	  		
   	    	 	}
            }
        });	    
	}
	
	/**
	 * Needs 0 <= pos < s.length(); for example ("12345", 2, '0') gives "12045".
	 */
	public static String replaceCharAt(String s, int pos, char c) {
	
		return s.substring(0,pos) + c + s.substring(pos+1);
	
	}
	
	/**
	 * Returns "" when the telephony call throws; getDeviceId itself may still yield null, which
	 * the caller tests.
	 */
	public static String getDeviceId(Context context)
	{
		    String androidID="";
		    try 
		    {
		    	TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		    	androidID = tManager.getDeviceId();
		    } catch (Exception e) {
		    	   	
		    }
	    	return androidID;
	}
		
	private int scrivi_licenza(String txt_ID_tmp) {
		String txt_hd_tmp = getDeviceId(this);
		if (txt_hd_tmp != null && txt_hd_tmp.length() != 0) {
				// txt_hd_tmp = ID del dispositivo (definito HD)
				// txt_ID_tmp = ID calcolato da Verifiche.VERIFICA_ID
				int[] temp_hd = new int[100];
				// Both IDs must be digits only, up to 100 long, or Integer.valueOf throws or the
				// index overflows.
				int[] temp_id = new int[100];
				for(int n=0;n<txt_hd_tmp.length();n++)    // PASSA DA TXT A INT
				    temp_hd[n] = Integer.valueOf(txt_hd_tmp.substring(n, n+1));
				for(int n=0;n<txt_ID_tmp.length();n++)    // PASSA DA TXT A INT
				    temp_id[n] = Integer.valueOf(txt_ID_tmp.substring(n, n+1));
				String txt_calc_reg = "";
				// Digits are XORed one by one and their decimal forms appended, so 9^5=12 adds two
				// characters; positions beyond the device ID's length XOR with 0 and keep the ID
				// digit.
				for(int n=0;n<txt_ID_tmp.length();n++) {   // HD XOR ID
				    temp_id[n] = temp_id[n] ^ temp_hd[n];
				     txt_calc_reg = txt_calc_reg + temp_id[n];
				}
				String ID = txt_ID.getText().toString();
				// Device ID characters 3 to 6, then the typed ID's groups in reverse order, then
				// device characters 6 to 8; "AAAAABBBBBCCCCCDDDDD" contributes
				// "DDDDDCCCCCBBBBBAAAAA". The device ID must be at least 9 characters.
				String stri3 = txt_hd_tmp.substring(3,7)+
	    			ID.substring(15, 20)+
	    			ID.substring(10, 15)+
	    			ID.substring(5, 10)+			    			
	    			ID.substring(0, 5)+
	    			txt_hd_tmp.substring(6,9);
				String txt_codice_tecnico = txt_codice.getText().toString();
	    		SharedPreferences.Editor editor = prefs.edit();
				// Saves the full raw key digits, not the spaced display text.
				editor.putString("prv_drho", txt_chiave_tmp); // update penultima chiave
				editor.putString("prv_drre", txt_calc_reg); // update penultima licenza
				editor.putString("prv_ct", txt_codice_tecnico); // update penultimo codice tecnico
				String txt_nome_tecnico_tmp = "";
				String txt_cognome_tecnico_tmp = "";
				String txt_istituto_tmp = "";
				for(int n=0;n<txt_nome_tecnico.getText().length();n++) {
					int tmp = txt_nome_tecnico.getText().toString().substring(n, n+1).
											charAt(0);
					// XOR with 0x24 masks each character, and applying it again restores it; 'A'
					// (0x41) becomes 'e' (0x65).
					char CErChar = (char) (tmp ^ 0x24);
					txt_nome_tecnico_tmp = txt_nome_tecnico_tmp +  CErChar;    	
				}  // CODIFICA NOME
				for(int n=0;n<txt_cognome_tecnico.getText().length();n++) {
					int tmp = txt_cognome_tecnico.getText().toString().substring(n, n+1).
											charAt(0);
					char CErChar = (char) (tmp ^ 0x24);
					txt_cognome_tecnico_tmp = txt_cognome_tecnico_tmp +  CErChar;    		
				} // CODIFICA COGNOME
				for(int n=0;n<txt_nome_istituto.getText().length();n++) {
					int tmp = txt_nome_istituto.getText().toString().substring(n, n+1).
											charAt(0);
					char CErChar = (char) (tmp ^ 0x24);
					txt_istituto_tmp = txt_istituto_tmp +  CErChar;    			  					  					
				} // CODIFICA NOME ISTITUTO 
				// The earlier three-character check means this is true whenever this method is
				// reached from OK.
				if (txt_nome_tecnico_tmp.length()>0) {
					editor.putString("prv_pcn", txt_nome_tecnico_tmp); // update penultimo codice nome
					editor.putString("prv_pcc", txt_cognome_tecnico_tmp); // update penultimo cognome tecnico
				}
				// Uses the first slot whose prv_re value is empty; if all 100 are filled, no slot
				// is written but the other keys are still committed.
				for(int n=0;n<100;n++)   // CERCA POSTO LIBERO PER LICENZA
				{
					if (prefs.getString("prv_re"+n+"","").length()==0)  {
						editor.putString("prv_re"+n+"", stri3); // CARICA CHIAVE 
						editor.putString("prv_pcv"+n+"", txt_istituto_tmp); // riporta istituto
					    break;
					}
				}
				
				String pwd_sistema_codificata = prefs.getString("prv_IP", ""); 

				// Seeds the startup password only once. Each of the first six device bytes is
				// XORed with '0' and written as a decimal number; '3' (51) ^ '0' (48) gives "3".
				if (pwd_sistema_codificata.length()==0) { 
					// password di avvio predefinita 000000 codificata con l'ID del dispositivo
					byte[] HDD_XX = txt_hd_tmp.getBytes();
					String pass_reset = "000000";
					byte[] passw_XX = pass_reset.getBytes();
					
					String PASSWORD_AVVIO = "";
					PASSWORD_AVVIO = PASSWORD_AVVIO + (int) (HDD_XX[0] ^ passw_XX[0]);
					PASSWORD_AVVIO = PASSWORD_AVVIO + (int) (HDD_XX[1] ^ passw_XX[1]);
					PASSWORD_AVVIO = PASSWORD_AVVIO + (int) (HDD_XX[2] ^ passw_XX[2]);
					PASSWORD_AVVIO = PASSWORD_AVVIO + (int) (HDD_XX[3] ^ passw_XX[3]);
					PASSWORD_AVVIO = PASSWORD_AVVIO + (int) (HDD_XX[4] ^ passw_XX[4]);
					PASSWORD_AVVIO = PASSWORD_AVVIO + (int) (HDD_XX[5] ^ passw_XX[5]);
					editor.putString("prv_IP", PASSWORD_AVVIO);
				}
			    // A single commit writes every change above together.
			    editor.commit();
			    return 0; // OPERAZIONE RIUSCITA
			} else {
			return 1; // ID del dispositivo non disponibile
			
		}	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Locks the screen to landscape in either direction on each resume.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	
	
	/**
	 * Filled by genera_chiave and read by scrivi_licenza.
	 */
	String txt_chiave_tmp = "";
	
	/**
	 * Each of the 20 rounds appends the digits of a random value from 0 to 254 and then those of
	 * min, giving at least 40 digits. Only the first 20 are shown, as four groups of five
	 * separated by four spaces, 32 characters in all.
	 */
	private String genera_chiave() {
		Random r = new Random();
		int min=1;
		txt_chiave_tmp = "";
		for(int n=0;n<20;n++) {
			txt_chiave_tmp = txt_chiave_tmp + r.nextInt(255) + min;
		}
    	return txt_chiave_tmp.substring(0, 5)+"    "+
    			txt_chiave_tmp.substring(5, 10)+"    "+
    			txt_chiave_tmp.substring(10, 15)+"    "+
    			txt_chiave_tmp.substring(15, 20);
    }
	/**
	 * Shows msg in a title-less dialog whose OK button plays the button sound and dismisses it.
	 */
	private void messaggio(String msg) {
		final Dialog dialog = new Dialog(CreaLicenzeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_ok);
        TextView text = (TextView) dialog.findViewById(R.id.txt_messaggio);
        text.setText(msg);
        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        dialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	MainActivity.start_audio_button(CreaLicenzeActivity.this);
            	 dialog.dismiss();
            }
        });
        dialog.show();
	}
}
