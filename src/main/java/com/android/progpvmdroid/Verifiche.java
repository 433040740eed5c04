/*
 * Builds the app's licence state from saved preferences: it decodes the stored master names and
 * technician name by XOR-ing each character with 36, shows the technician on screen, and extracts
 * a five-digit number from each stored master key. verifica_abilitazione reads everything first,
 * sets MainActivity.codice_tecnico, and only then calls VERIFICA_ID with the stored key and that
 * code. VERIFICA_ID turns the first 20 characters of the key plus the code into a 40-digit string.
 * The XOR mixing, bit rotations and threshold table are used for that. All state is shared through
 * static fields of MainActivity.
 */
package com.android.progpvmdroid;

import android.app.Activity;

/**
 * Only static methods are shown, so the class is used without an instance, even though it extends
 * Activity.
 */
public class Verifiche extends Activity {
	
	public static boolean IS_APP_RUNNING = false;
	public static boolean ACCESSO_ESEGUITO = false;
	
	//Carica e decodifica le informazioni relative alle licenze
	public static String verifica_abilitazione(){
		// The stored key that is passed to VERIFICA_ID at the end.
		String CHIAVE = MainActivity.prefs.getString("prv_drho","");
		MainActivity.prefs.getString("prv_drre","");
		String LETTO = "";
		// The leading "0" makes a missing preference parse as 0, which is an unregistered
		// technician. Text that is not digits makes Integer.valueOf throw NumberFormatException
		// out of this method.
		MainActivity.codice_tecnico = Integer.valueOf("0"+MainActivity.prefs.getString("prv_ct",""));

		//LETTURA CHIAVI DEI MASTER
		String[] chiavi_master = new String[100];
	    // Only slots 0 to 9 are filled, from preferences prv_re0 to prv_re9. A missing key becomes
	    // an empty string, so the later length check skips it.
	    for (int n=0;n<10;n++){
	    	chiavi_master[n] = MainActivity.prefs.getString("prv_re"+n,"");
	    }		
	    
	    for (int n=0;n<10;n++){
	    	int X;
	    	// Resets the name before it is rebuilt, so calling this again does not append to the
	    	// previous decode.
	    	MainActivity.chiavi_master_NOMI[n]="";
	    	String chiavi_master_NOMI_tmp = MainActivity.prefs.getString("prv_pcv"+n,"");
	    	for (X=0; X<chiavi_master_NOMI_tmp.length();X++){
	    		int tmp = (int)chiavi_master_NOMI_tmp.substring(X,X+1).charAt(0);
	    		// XOR with 36 is its own inverse, so the same step both encodes and decodes each
	    		// character.
	    		tmp = tmp ^ 36;
	    		MainActivity.chiavi_master_NOMI[n] = MainActivity.chiavi_master_NOMI[n]+((char)tmp);
	    	}
	    	// Empty names are left out, so LETTO gets one newline-terminated line for each
	    	// non-empty master name.
	    	if (MainActivity.chiavi_master_NOMI[n].length()>0){
	    		LETTO = LETTO+MainActivity.chiavi_master_NOMI[n] + "\n";
	    	}
	    }
	    
	    String nome_tec = "";
	    String cognome_tec = ""; 
	    String nome_tec_tmp = MainActivity.prefs.getString("prv_pcn","");
	    String cognome_tec_tmp = MainActivity.prefs.getString("prv_pcc","");
		// Decodes the technician's first name and surname with the same per-character XOR 36 used
		// for the master names.
		for (int n=0; n<nome_tec_tmp.length();n++){
		    	int tmp1 = (int)nome_tec_tmp.substring(n,n+1).charAt(0);
		    	tmp1 = tmp1 ^ 36;
		    	nome_tec = nome_tec+((char)tmp1);
		    }
		for (int n=0; n<cognome_tec_tmp.length();n++){
		    	int tmp1 = (int)cognome_tec_tmp.substring(n,n+1).charAt(0);
		    	tmp1 = tmp1 ^ 36;
		    	cognome_tec = cognome_tec+((char)tmp1);
		    }	    	      
		// The name is shown only for a positive code. Code 0, from an empty preference, gives the
		// unregistered label.
		if (MainActivity.codice_tecnico>0){
			MainActivity.txt_tecnico.setText("Tecnico "+nome_tec+" "+cognome_tec+" ("+MainActivity.codice_tecnico+")");
	    }else{
	    	MainActivity.txt_tecnico.setText("Tecnico non registrato");
	    }
		try{
			for (int n=0;n<10;n++){
				if (chiavi_master[n].length()>0){
					// Takes single characters at positions 21, 14, 12, 23 and 7, in that order, so
					// each key needs at least 24 characters. Example: if those characters are '1',
					// '2', '3', '4', '5', the parsed value is 12345.
					String tmp = chiavi_master[n].substring(21,22);
					tmp = tmp+chiavi_master[n].substring(14,15);
					tmp = tmp+chiavi_master[n].substring(12,13);
					tmp = tmp+chiavi_master[n].substring(23,24);
					tmp = tmp+chiavi_master[n].substring(7,8);
					MainActivity.chiavi_master[n] = Integer.valueOf(tmp);
				}
			}
		}catch(Exception e){
			//la prima chiave non valida interrompe la lettura
		}
		// Must run after codice_tecnico is set above, because it receives that code.
		VERIFICA_ID(CHIAVE,MainActivity.codice_tecnico);
		return LETTO;
	}
	
	//Algoritmo Autorizzazioni
	public static String VERIFICA_ID(String CHIAVE,int cod_tec){
		String CHIAVE_TXT = CHIAVE;
		String txt_ID_tmp;
		if (CHIAVE_TXT.length()== 0){txt_ID_tmp = "";}
		else {
			if (cod_tec == 0){txt_ID_tmp = "";} 			
			else{
    	        int n;
				//calcolo del CALC
				String str_tmp=CHIAVE_TXT;
				// CALC starts from the technician code and is XOR-ed with every one of the 20
				// character codes. Example: code 3 and first character 'A' (65) give 3^65 = 66
				// after the first step.
				int CALC=cod_tec;
				for (n=0;n<20;n++){
					int tmp=(int)str_tmp.substring(n, n+1).charAt(0);
					CALC=CALC^tmp;
				}
				
				int[] IMEI_BYTE = new int[20]; 			
    	        for (n=0;n<20;n++){
    	        	IMEI_BYTE[n]=(int)str_tmp.substring(n, n+1).charAt(0);
    	        	int valore=0;
    	        	valore=IMEI_BYTE[n]/2;
    	        	// For a value below 256, moving the odd low bit up to 128 makes this a one-bit
    	        	// right rotation within eight bits. Example: 65 becomes 32|128 = 160.
    	        	valore=valore|(modulo(IMEI_BYTE[n],2)==0?0:128);
    	        	IMEI_BYTE[n] = valore^CALC;
    	        	// CALC is rotated after each use, so each of the 20 positions is XOR-ed with a
    	        	// different mask.
    	        	valore=CALC/2;
    	        	valore=valore|(modulo(CALC,2)==0?0:128);
    	        	CALC=valore;
    			}
    	        // IMEI_BIT[k] holds the bit with value 2^(k-1). Slot 0 is never set.
    	        boolean[] IMEI_BIT = new boolean[9];
    	        
    	        for (n=0;n<20;n++){
    	        	int IMEI_BYTE_TMP=IMEI_BYTE[n];
    	        	
    	        	IMEI_BIT[1]=((IMEI_BYTE_TMP&1)>0);
    	        	IMEI_BIT[2]=((IMEI_BYTE_TMP&2)>0);
    	        	IMEI_BIT[3]=((IMEI_BYTE_TMP&4)>0);
    	        	IMEI_BIT[4]=((IMEI_BYTE_TMP&8)>0);
    	        	IMEI_BIT[5]=((IMEI_BYTE_TMP&16)>0);
    	        	IMEI_BIT[6]=((IMEI_BYTE_TMP&32)>0);
    	        	IMEI_BIT[7]=((IMEI_BYTE_TMP&64)>0);
    	        	IMEI_BIT[8]=((IMEI_BYTE_TMP&128)>0);
    	        	
    	        	
    	        	int valore=0;
    	        	// The bits of value 2, 4 and 8 choose how many more right rotations the byte
    	        	// gets. Read as an index (bit 2 = 4, bit 4 = 2, bit 8 = 1), the count is index
    	        	// mod 3, with 0 meaning 3 rotations. Example: 0b0110, with bits 2 and 4 set,
    	        	// gives index 6 and 3 rotations. Every combination gets 1 to 3 rotations.
    	        	if ((!(IMEI_BIT[2])) 
    	        		&& (!(IMEI_BIT[3])) 
    	        		&& (!(IMEI_BIT[4]))){
    	        		valore=IMEI_BYTE_TMP/2;
    	        		valore=valore|(modulo(IMEI_BYTE_TMP,2)==0?0:128);
    	        		IMEI_BYTE_TMP=valore;
    	        		
    	        		valore=IMEI_BYTE_TMP/2;
    	        		valore=valore|(modulo(IMEI_BYTE_TMP,2)==0?0:128);
    	        		IMEI_BYTE_TMP=valore;
    	        		
    	        		valore=IMEI_BYTE_TMP/2;
    	        		valore=valore|(modulo(IMEI_BYTE_TMP,2)==0?0:128);
    	        		IMEI_BYTE_TMP=valore;
    	        	}else{
    	        	if ((!(IMEI_BIT[2])) 
    	            		&& (!(IMEI_BIT[3])) 
    	            		&& ((IMEI_BIT[4]))){
    	        		valore=IMEI_BYTE_TMP/2;
    	        		valore=valore|(modulo(IMEI_BYTE_TMP,2)==0?0:128);
    	        		IMEI_BYTE_TMP=valore;
    	        	}else{
    	        	if ((!(IMEI_BIT[2])) 
    	            		&& ((IMEI_BIT[3])) 
    	            		&& (!(IMEI_BIT[4]))){
    	        		valore=IMEI_BYTE_TMP/2;
    	        		valore=valore|(modulo(IMEI_BYTE_TMP,2)==0?0:128);
    	        		IMEI_BYTE_TMP=valore;
    	        		
    	        		valore=IMEI_BYTE_TMP/2;
    	        		valore=valore|(modulo(IMEI_BYTE_TMP,2)==0?0:128);
    	        		IMEI_BYTE_TMP=valore;
    	        		
    	        	}else{
    	        	if ((!(IMEI_BIT[2])) 
    	            		&& ((IMEI_BIT[3])) 
    	            		&& ((IMEI_BIT[4]))){
    	        		valore=IMEI_BYTE_TMP/2;
    	        		valore=valore|(modulo(IMEI_BYTE_TMP,2)==0?0:128);
    	        		IMEI_BYTE_TMP=valore;
    	        		
    	        		valore=IMEI_BYTE_TMP/2;
    	        		valore=valore|(modulo(IMEI_BYTE_TMP,2)==0?0:128);
    	        		IMEI_BYTE_TMP=valore;
    	        		
    	        		valore=IMEI_BYTE_TMP/2;
    	        		valore=valore|(modulo(IMEI_BYTE_TMP,2)==0?0:128);
    	        		IMEI_BYTE_TMP=valore;    	        		
    	        	}else{
    	        	if (((IMEI_BIT[2])) 
    	            		&& (!(IMEI_BIT[3])) 
    	            		&& (!(IMEI_BIT[4]))){
    	        		valore=IMEI_BYTE_TMP/2;
    	        		valore=valore|(modulo(IMEI_BYTE_TMP,2)==0?0:128);
    	        		IMEI_BYTE_TMP=valore;
    	        	}else{
    	        	if (((IMEI_BIT[2])) 
    	            		&& (!(IMEI_BIT[3])) 
    	            		&& ((IMEI_BIT[4]))){
    	        		valore=IMEI_BYTE_TMP/2;
    	        		valore=valore|(modulo(IMEI_BYTE_TMP,2)==0?0:128);
    	        		IMEI_BYTE_TMP=valore;
    	        		
    	        		valore=IMEI_BYTE_TMP/2;
    	        		valore=valore|(modulo(IMEI_BYTE_TMP,2)==0?0:128);
    	        		IMEI_BYTE_TMP=valore;
    	        	}else{
    	        	if (((IMEI_BIT[2])) 
    	            		&& ((IMEI_BIT[3])) 
    	            		&& (!(IMEI_BIT[4]))){
    	        		valore=IMEI_BYTE_TMP/2;
    	        		valore=valore|(modulo(IMEI_BYTE_TMP,2)==0?0:128);
    	        		IMEI_BYTE_TMP=valore;
    	        		
    	        		valore=IMEI_BYTE_TMP/2;
    	        		valore=valore|(modulo(IMEI_BYTE_TMP,2)==0?0:128);
    	        		IMEI_BYTE_TMP=valore;
    	        		
    	        		valore=IMEI_BYTE_TMP/2;
    	        		valore=valore|(modulo(IMEI_BYTE_TMP,2)==0?0:128);
    	        		IMEI_BYTE_TMP=valore;
    	        	}else{
    	        	if (((IMEI_BIT[2])) 
    	            		&& ((IMEI_BIT[3])) 
    	            		&& ((IMEI_BIT[4]))){
    	        		valore=IMEI_BYTE_TMP/2;
    	        		valore=valore|(modulo(IMEI_BYTE_TMP,2)==0?0:128);
    	        		IMEI_BYTE_TMP=valore;
    	        	}
    	        	}
    	        	}
    	        	}
    	        	}
    	        	}
    	        	}
    	        	}
    	        	// Stores the rotated value back, because the digit table below reads
    	        	// IMEI_BYTE.
    	        	IMEI_BYTE[n]=IMEI_BYTE_TMP;
    	        }
    	        txt_ID_tmp="";
    	        // Maps each byte to two digits using the first threshold it exceeds, from the top
    	        // down. Example: 100 is not above 100 but is above 95, so it gives "74". 251 and
    	        // above gives "31", and 3 or below gives "34". Several ranges share the same pair.
    	        for (n=0;n<20;n++){
    	        	if(IMEI_BYTE[n] > 250){txt_ID_tmp = txt_ID_tmp + "31";} 			
    	        	else if (IMEI_BYTE[n] > 246){txt_ID_tmp = txt_ID_tmp + "23";}
    	        	else if (IMEI_BYTE[n] > 242){txt_ID_tmp = txt_ID_tmp + "45";}
    	        	else if (IMEI_BYTE[n] > 238){txt_ID_tmp = txt_ID_tmp + "68";}
    	        	else if (IMEI_BYTE[n] > 230){txt_ID_tmp = txt_ID_tmp + "34";}
    	        	else if (IMEI_BYTE[n] > 225){txt_ID_tmp = txt_ID_tmp + "56";}
    	        	else if (IMEI_BYTE[n] > 220){txt_ID_tmp = txt_ID_tmp + "68";}
    	        	else if (IMEI_BYTE[n] > 215){txt_ID_tmp = txt_ID_tmp + "80";}
    	        	else if (IMEI_BYTE[n] > 210){txt_ID_tmp = txt_ID_tmp + "46";}
    	        	else if (IMEI_BYTE[n] > 205){txt_ID_tmp = txt_ID_tmp + "46";}
    	        	else if (IMEI_BYTE[n] > 200){txt_ID_tmp = txt_ID_tmp + "56";}
    	        	else if (IMEI_BYTE[n] > 195){txt_ID_tmp = txt_ID_tmp + "78";}
    	        	else if (IMEI_BYTE[n] > 190){txt_ID_tmp = txt_ID_tmp + "08";}
    	        	else if (IMEI_BYTE[n] > 185){txt_ID_tmp = txt_ID_tmp + "50";}
    	        	else if (IMEI_BYTE[n] > 180){txt_ID_tmp = txt_ID_tmp + "85";}
    	        	else if (IMEI_BYTE[n] > 175){txt_ID_tmp = txt_ID_tmp + "98";}
    	        	else if (IMEI_BYTE[n] > 170){txt_ID_tmp = txt_ID_tmp + "37";}
    	        	else if (IMEI_BYTE[n] > 165){txt_ID_tmp = txt_ID_tmp + "55";}
    	        	else if (IMEI_BYTE[n] > 160){txt_ID_tmp = txt_ID_tmp + "75";}
    	        	else if (IMEI_BYTE[n] > 155){txt_ID_tmp = txt_ID_tmp + "68";}
    	        	else if (IMEI_BYTE[n] > 150){txt_ID_tmp = txt_ID_tmp + "79";}
    	        	else if (IMEI_BYTE[n] > 145){txt_ID_tmp = txt_ID_tmp + "46";}
    	        	else if (IMEI_BYTE[n] > 140){txt_ID_tmp = txt_ID_tmp + "48";}
    	        	else if (IMEI_BYTE[n] > 135){txt_ID_tmp = txt_ID_tmp + "16";}
    	        	else if (IMEI_BYTE[n] > 130){txt_ID_tmp = txt_ID_tmp + "19";}
    	        	else if (IMEI_BYTE[n] > 125){txt_ID_tmp = txt_ID_tmp + "14";}
    	        	else if (IMEI_BYTE[n] > 120){txt_ID_tmp = txt_ID_tmp + "84";}
    	        	else if (IMEI_BYTE[n] > 115){txt_ID_tmp = txt_ID_tmp + "62";}
    	        	else if (IMEI_BYTE[n] > 110){txt_ID_tmp = txt_ID_tmp + "93";}
    	        	else if (IMEI_BYTE[n] > 105){txt_ID_tmp = txt_ID_tmp + "95";}
    	        	else if (IMEI_BYTE[n] > 100){txt_ID_tmp = txt_ID_tmp + "97";}
    	        	else if (IMEI_BYTE[n] > 95){txt_ID_tmp = txt_ID_tmp + "74";}
    	        	else if (IMEI_BYTE[n] > 90){txt_ID_tmp = txt_ID_tmp + "73";}
    	        	else if (IMEI_BYTE[n] > 85){txt_ID_tmp = txt_ID_tmp + "27";}
    	        	else if (IMEI_BYTE[n] > 80){txt_ID_tmp = txt_ID_tmp + "48";}
    	        	else if (IMEI_BYTE[n] > 75){txt_ID_tmp = txt_ID_tmp + "86";}
    	        	else if (IMEI_BYTE[n] > 70){txt_ID_tmp = txt_ID_tmp + "79";}
    	        	else if (IMEI_BYTE[n] > 65){txt_ID_tmp = txt_ID_tmp + "89";}
    	        	else if (IMEI_BYTE[n] > 60){txt_ID_tmp = txt_ID_tmp + "56";}
    	        	else if (IMEI_BYTE[n] > 54){txt_ID_tmp = txt_ID_tmp + "24";}
    	        	else if (IMEI_BYTE[n] > 51){txt_ID_tmp = txt_ID_tmp + "47";}
    	        	else if (IMEI_BYTE[n] > 48){txt_ID_tmp = txt_ID_tmp + "69";}
    	        	else if (IMEI_BYTE[n] > 45){txt_ID_tmp = txt_ID_tmp + "24";}
    	        	else if (IMEI_BYTE[n] > 42){txt_ID_tmp = txt_ID_tmp + "69";}
    	        	else if (IMEI_BYTE[n] > 39){txt_ID_tmp = txt_ID_tmp + "77";}
    	        	else if (IMEI_BYTE[n] > 36){txt_ID_tmp = txt_ID_tmp + "60";}
    	        	else if (IMEI_BYTE[n] > 33){txt_ID_tmp = txt_ID_tmp + "66";}
    	        	else if (IMEI_BYTE[n] > 30){txt_ID_tmp = txt_ID_tmp + "45";}
    	        	else if (IMEI_BYTE[n] > 27){txt_ID_tmp = txt_ID_tmp + "14";}
    	        	else if (IMEI_BYTE[n] > 24){txt_ID_tmp = txt_ID_tmp + "11";}
    	        	else if (IMEI_BYTE[n] > 21){txt_ID_tmp = txt_ID_tmp + "56";}
    	        	else if (IMEI_BYTE[n] > 18){txt_ID_tmp = txt_ID_tmp + "99";}
    	        	else if (IMEI_BYTE[n] > 15){txt_ID_tmp = txt_ID_tmp + "88";}
    	        	else if (IMEI_BYTE[n] > 12){txt_ID_tmp = txt_ID_tmp + "63";}
    	        	else if (IMEI_BYTE[n] > 9){txt_ID_tmp = txt_ID_tmp + "52";}
    	        	else if (IMEI_BYTE[n] > 6){txt_ID_tmp = txt_ID_tmp + "45";}
    	        	else if (IMEI_BYTE[n] > 3){txt_ID_tmp = txt_ID_tmp + "49";}
    	        	else{txt_ID_tmp = txt_ID_tmp + "34";}	        	
    	        }		
			}
		}
		return txt_ID_tmp;
	}
	
    /**
     * Unlike Java's %, the result always has the sign of n. Example: modulo(-3, 2) is -1 + 2 = 1.
     * The callers here use it only to test whether a value is odd.
     */
    public static int modulo(int m, int n) {
	   int mod = m % n;
	   if (mod<0) mod+=n;
	   return mod;
    }
}
