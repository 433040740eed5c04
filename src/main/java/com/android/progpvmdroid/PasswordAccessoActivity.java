/*
 * Gates entry to the app behind a six-digit keypad whose expected code is rebuilt from the stored
 * "prv_IP" preference and the telephony device id. onCreate builds the keypad only when the shared
 * Verifiche.IS_APP_RUNNING flag is clear, then sets it; otherwise the activity finishes at once,
 * so a second instance never shows a second keypad. Digit keys append to txt_password up to six
 * characters, the backspace key trims one, and OK rebuilds the code and compares it with the
 * entry. A match sets Verifiche.ACCESSO_ESEGUITO and opens MainActivity, and onDestroy clears the
 * running flag only when no access was granted.
 */
package com.android.progpvmdroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class PasswordAccessoActivity extends Activity {
	private final String TAG = "PROGPVM";
    private static String SettingTAG = "PROGPVMDROID";
    /**
     * Assigned in onCreate from the private "PROGPVMDROID" preferences file; the OK listener reads
     * it through this field when clicked.
     */
    public static SharedPreferences prefs;
    public static boolean IS_APP_RUNNING = false;
	TextView txt_password;
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		Log.d(TAG,"Password onCreate");
		// The flag is static in Verifiche, so it survives this activity being destroyed and
		// recreated within the same process.
		if(Verifiche.IS_APP_RUNNING == false){
			Verifiche.IS_APP_RUNNING = true;
		    setContentView(R.layout.password_accesso);
			prefs = this.getSharedPreferences(
			SettingTAG, 
			Context.MODE_PRIVATE);
			String CHIAVE = prefs.getString("prv_drho", "");
			
			// With no "prv_drho" saved, CreaLicenzeActivity is started first; this activity is not
			// finished, so the keypad built below stays underneath it.
			if(CHIAVE.length() == 0){
				Intent intent = new Intent(PasswordAccessoActivity.this, CreaLicenzeActivity.class);
				PasswordAccessoActivity.this.startActivity(intent);
			}
			
			txt_password = (TextView)findViewById(R.id.txt_password);
			ImageButton button_annulla = (ImageButton) findViewById(R.id.button_annulla);
			button_annulla.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				start_audio_button(PasswordAccessoActivity.this);
				// Cleared before finish so the next launch passes the check in onCreate and shows
				// the keypad again.
				Verifiche.IS_APP_RUNNING = false;
				finish();
			}
			});
			Button btnTastoBack = (Button) findViewById(R.id.btnTastoBack);
			btnTastoBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				start_audio_button(PasswordAccessoActivity.this);
		        String passw = txt_password.getText().toString();
		        // On an empty field nothing is trimmed, so repeated presses are harmless.
		        if(passw.length()>0)passw = passw.substring( 0, passw.length() - 1);
				txt_password.setText(passw);
			}
			});
			Button btnOK = (Button) findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				start_audio_button(PasswordAccessoActivity.this);
		        // The fallback applies when no code has been saved by PasswordActivity.
		        String pwd_sistema_codificata = prefs.getString("prv_IP", "000000");
				String txt_hd_tmp = getDeviceId(PasswordAccessoActivity.this);
				byte[] HDD_XX = txt_hd_tmp.getBytes();
				byte[] passw_XX = pwd_sistema_codificata.getBytes();
	            String pwd_sistema = "";
	            // Each XOR is appended as a decimal integer, not as a character: stored '7' (0x37)
	            // with device byte '1' (0x31) gives 6 and appends "6". Both byte arrays must hold
	            // at least six bytes here.
	            pwd_sistema+=(passw_XX[0] ^ HDD_XX[0]);
				pwd_sistema+=(passw_XX[1] ^ HDD_XX[1]);
				pwd_sistema+=(passw_XX[2] ^ HDD_XX[2]);
				pwd_sistema+=(passw_XX[3] ^ HDD_XX[3]);
				pwd_sistema+=(passw_XX[4] ^ HDD_XX[4]);
				pwd_sistema+=(passw_XX[5] ^ HDD_XX[5]);

				String passw = txt_password.getText().toString();
				// Any length other than six fails and clears the field exactly like a wrong code.
				if(passw.length()==6){
					if(passw.equals(pwd_sistema)){
						// Set before finish so onDestroy sees access was granted and leaves
						// IS_APP_RUNNING set.
						Verifiche.ACCESSO_ESEGUITO = true;
						Intent intent = new Intent(PasswordAccessoActivity.this, MainActivity.class);
						PasswordAccessoActivity.this.startActivity(intent);
						finish();
					}else{
						errore_password();
						txt_password.setText("");
					}
				}else{
					errore_password();
					txt_password.setText("");
				  }
			}
			});
			Button[] button_tasti = new Button[10];
			  button_tasti[0] = (Button) findViewById(R.id.btnTasto0);
			  button_tasti[1] = (Button) findViewById(R.id.btnTasto1);
			  button_tasti[2] = (Button) findViewById(R.id.btnTasto2);
			  button_tasti[3] = (Button) findViewById(R.id.btnTasto3);
			  button_tasti[4] = (Button) findViewById(R.id.btnTasto4);
			  
			  button_tasti[5] = (Button) findViewById(R.id.btnTasto5);
			  button_tasti[6] = (Button) findViewById(R.id.btnTasto6);
			  button_tasti[7] = (Button) findViewById(R.id.btnTasto7);
			  button_tasti[8] = (Button) findViewById(R.id.btnTasto8);
			  button_tasti[9] = (Button) findViewById(R.id.btnTasto9);
			for (int n = 0; n < 10; n++) 
			{ 
			// A final copy is needed so the anonymous listener can read this button's label.
			final Button theButton = button_tasti[n];
			theButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				start_audio_button(PasswordAccessoActivity.this);
				// The digit entered is the button's own text, so the layout labels decide what
				// each key types.
				String passw_digit = theButton.getText().toString();
				// Below six characters the digit is appended; at six further digits are ignored,
				// except that a field reading "000000" is replaced by the new digit.
				if(txt_password.length()<6){
			    txt_password.setText(txt_password.getText()+passw_digit);
				}else{
				String passw_scritta = txt_password.getText().toString();
			    if(passw_scritta.length()==6){
			    	if(passw_scritta.equals("000000")){
			    	txt_password.setText(passw_digit);
			    	}
			    }	
				}
			}
			});
			} 
		}else{
			finish();
		}
	  }
	    /**
	     * Returns the TelephonyManager device id; any exception is swallowed and the empty string
	     * is returned instead.
	     */
	    public static String getDeviceId(final Context context) {
	        String s = "";
	        try {
	        	final TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        	s =  tManager.getDeviceId() ;
	        } catch  (Exception e) {}
	       return s ;
	    }
	    public static void start_audio_button(Context context){
			MainActivity.start_audio_button(context);
		}
	    /**
	     * Uses the application context, so the toast does not depend on this activity staying
	     * alive.
	     */
	    private void errore_password(){
	    	Context context = getApplicationContext();
	    	CharSequence text = "Passord errata !";
	    	int duration = Toast.LENGTH_SHORT;
	    	Toast toast = Toast.makeText(context, text, duration);
	    	toast.setGravity(Gravity.CENTER, 0, 0);
	    	toast.show();
	    }
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG,"Password onResume");
		// Reapplied on every resume, not just at creation.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG,"Password onPause");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG,"Password onStop");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG,"Password onDestroy");
		// the screen that set the flag clears it when it goes without access (Back, or
		// recreated), so that the next start shows the keypad again
		if (txt_password != null && !Verifiche.ACCESSO_ESEGUITO) Verifiche.IS_APP_RUNNING = false;
	}
}
