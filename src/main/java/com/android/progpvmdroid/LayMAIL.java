/*
 * Shows the mail settings held in the configuration buffer MainActivity.g.PARAMETRI as text fields
 * and switches, and writes edits back into that buffer. When the view is created, assegna_dati
 * decodes fixed-offset cells into the widgets: zero-padded text slices, a two-cell little-endian
 * port, a whole-value timeout and single bits of flag cells. When the fragment pauses,
 * imposta_dati encodes the widgets back into the same cells. Both steps run only while
 * MainActivity.buffer_ok is true. The widgets are static fields so that the static methods can
 * reach them, so onViewCreated must have run before either static method is called.
 */
package com.android.progpvmdroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import java.nio.charset.StandardCharsets;

public class LayMAIL extends Fragment {
	
	 /**
	  * Maps to bit 6 of cell 305, both when read and when written.
	  */
	 static Switch CW_autorizza_smtp;

	 static Switch chk_invia_MAIL_allarme;
	 static Switch chk_invia_MAIL_rapina;
	 /**
	  * Indexes 0-2 map to bits of cell 237. Indexes 3-7 map to bits 1-5 of cell 244 for INS or of
	  * cell 245 for DIS.
	  */
	 static Switch[] chk_invia_MAIL_area_INS = new Switch[8];
	 static Switch[] chk_invia_MAIL_area_DIS = new Switch[8];
	
	 static EditText txt_server_SMTP;
	 static EditText txt_porta_SMTP;
     static EditText CW_timeout_smtp;
	 
	 static EditText txt_utente_SMTP;
	 static EditText txt_password_SMTP;
	 
	 static EditText txt_mail_oggetto;
	 static EditText txt_mail_mia;
	 static EditText txt_mail_1;
	 static EditText txt_mail_2;
	 static EditText txt_mail_3;
	 static EditText txt_messaggio_sms;
	
	
	 @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Inflate the layout.
         View view = inflater.inflate(R.layout.fragment_mail, null);
         return view;
     }
	 
	 @Override
	 public void onPause() {
		 super.onPause();
		 // While buffer_ok is false, a pause writes nothing into PARAMETRI.
		 if (MainActivity.buffer_ok)
			 imposta_dati();
	 }
	 

	 @Override
	 public void onViewCreated(View view, Bundle savedInstanceState) {
	     super.onViewCreated(view, savedInstanceState); 

		 // Views are looked up in the activity's hierarchy, so this fragment's view must already
		 // be attached. Each static reference replaces the one held by any earlier instance.
		 txt_server_SMTP = (EditText) getActivity().findViewById(R.id.txt_server_SMTP);

		 txt_porta_SMTP = (EditText) getActivity().findViewById(R.id.txt_porta_SMTP);
		 // The range filter gets bounds 1 and 65535, the values that fit the two cells
		 // imposta_dati writes.
		 txt_porta_SMTP.setFilters(new InputFilter[]{new InputFilterMinMax("1", "65535")});
	     txt_porta_SMTP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	         public void onFocusChange(View v, boolean hasFocus) {
	        	 // Leaving the field empty puts "1" in it, so Integer.parseInt in imposta_dati
	        	 // never sees an empty string.
	        	 if(!hasFocus) {
	        		 if (txt_porta_SMTP.getText().length() == 0)
	        			 txt_porta_SMTP.setText("1");
	        	 }
	        	}
	     });	
	     
		 CW_timeout_smtp = (EditText) getActivity().findViewById(R.id.CW_timeout_smtp);
		 // Same pattern for the timeout, with bounds 1 to 60; it is stored as a whole value in
		 // cell 228.
		 CW_timeout_smtp.setFilters(new InputFilter[]{new InputFilterMinMax("1", "60")});
	     CW_timeout_smtp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	         public void onFocusChange(View v, boolean hasFocus) {
	        	 if(!hasFocus) {
	        		 if (CW_timeout_smtp.getText().length() == 0)
	        			 CW_timeout_smtp.setText("1");
	        	 }
	        	}
	     });
		
		 txt_utente_SMTP = (EditText) getActivity().findViewById(R.id.txt_utente_SMTP);
		 txt_password_SMTP = (EditText) getActivity().findViewById(R.id.txt_password_SMTP);
		
		 txt_mail_oggetto = (EditText) getActivity().findViewById(R.id.txt_mail_oggetto);
		 txt_mail_mia = (EditText) getActivity().findViewById(R.id.txt_mail_mia);
		 txt_mail_1 = (EditText) getActivity().findViewById(R.id.txt_mail_1);
		 txt_mail_2 = (EditText) getActivity().findViewById(R.id.txt_mail_2);
		 txt_mail_3 = (EditText) getActivity().findViewById(R.id.txt_mail_3);
		 txt_messaggio_sms = (EditText) getActivity().findViewById(R.id.txt_messaggio_sms);
		
		 CW_autorizza_smtp = (Switch) getActivity().findViewById(R.id.CW_autorizza_smtp);	
         chk_invia_MAIL_allarme = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_allarme);
         chk_invia_MAIL_rapina = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_rapina);
			
         chk_invia_MAIL_area_INS[0] = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_area_INS_1);
         chk_invia_MAIL_area_INS[1] = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_area_INS_2);
         chk_invia_MAIL_area_INS[2] = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_area_INS_3);
         chk_invia_MAIL_area_INS[3] = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_area_INS_4);
         chk_invia_MAIL_area_INS[4] = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_area_INS_5);
         chk_invia_MAIL_area_INS[5] = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_area_INS_6);
         chk_invia_MAIL_area_INS[6] = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_area_INS_7);
         chk_invia_MAIL_area_INS[7] = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_area_INS_8);

         chk_invia_MAIL_area_DIS[0] = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_area_DIS_1);
         chk_invia_MAIL_area_DIS[1] = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_area_DIS_2);
         chk_invia_MAIL_area_DIS[2] = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_area_DIS_3);
         chk_invia_MAIL_area_DIS[3] = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_area_DIS_4);
         chk_invia_MAIL_area_DIS[4] = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_area_DIS_5);
         chk_invia_MAIL_area_DIS[5] = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_area_DIS_6);
         chk_invia_MAIL_area_DIS[6] = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_area_DIS_7);
         chk_invia_MAIL_area_DIS[7] = (Switch) getActivity().findViewById(R.id.chk_invia_MAIL_area_DIS_8);
	        
		 // Loading runs only after every reference above is set, because assegna_dati dereferences
		 // all of them.
		 if (MainActivity.buffer_ok)
			 assegna_dati();
	 }
	
	
	// controlla se bit della var è settato (posizione da 1)
	private static boolean isBitSet(int number, int position) {
	    int temp = number;
	    for (int currPos = 1; number != 0 && currPos <= position; currPos++) {
	        if (temp % 2 == 1 && currPos == position)
	            return true;
	        temp /= 2;
	    }
	    return false;
	}		
	
	
	/**
	 * Builds a string from len cells starting at inizio, casting each cell to a char, then trims
	 * it. Trimming drops the zero cells that converti_byte_stringa pads with, so "abc" followed by
	 * 47 zero cells reads back as "abc".
	 */
	private static String estrai_stringa(int inizio, int len) {
		String str_tmp = "";
		for (int n = 0; n<len ; n++) {
			str_tmp += (char)MainActivity.g.PARAMETRI[inizio + n];
		}
		return str_tmp.trim();
	}

 	
 	/**
 	 * Joins a little-endian pair of cells into a decimal string. Masking with 0xFF undoes sign
 	 * extension, so cells -47 and 1 give 1*256 + 209 = "465".
 	 */
 	private static String CONVERTI_BYTE_LONG_STRING(int byte_l, int byte_h) {
	    return String.valueOf(((byte_h & 0xFF)*256)+(byte_l & 0xFF));
	}

	/**
	 * Each offset and length here must match imposta_dati, or a save would write a field to cells
	 * other than the ones it was read from. The text slices are 460-509, 530-579, 605-629, 630-779
	 * (three 50-cell slices), 780-829, 830-854 and 913-962.
	 */
	public static void assegna_dati() {
		//server SMTP
		String str_tmp = estrai_stringa(530, 50);
		txt_server_SMTP.setText(str_tmp);
		
		//porta SMTP
		txt_porta_SMTP.setText(CONVERTI_BYTE_LONG_STRING(MainActivity.g.PARAMETRI[318],MainActivity.g.PARAMETRI[319]));

		//timeout SMTP
		CW_timeout_smtp.setText(String.valueOf(MainActivity.g.PARAMETRI[228]));
		
		//autorizza smtp auth login 
		CW_autorizza_smtp.setChecked(isBitSet(MainActivity.g.PARAMETRI[305], 6));
			
		//utente SMTP
		str_tmp = estrai_stringa(913, 50);
		txt_utente_SMTP.setText(str_tmp);
		
		//password SMTP
		str_tmp = estrai_stringa(605, 25);
		txt_password_SMTP.setText(str_tmp);
		
		//mail oggetto
		str_tmp = estrai_stringa(830, 25);
		txt_mail_oggetto.setText(str_tmp);
		
		//mia mail
		str_tmp = estrai_stringa(780, 50);
		txt_mail_mia.setText(str_tmp);
		
		//mail 1
		str_tmp = estrai_stringa(630, 50);
		txt_mail_1.setText(str_tmp);
		
		//mail 2
		str_tmp = estrai_stringa(680, 50);
		txt_mail_2.setText(str_tmp);
		
		//mail 3
		str_tmp = estrai_stringa(730, 50);
		txt_mail_3.setText(str_tmp);
		
		//mail area 1,2,3 inserimento
		chk_invia_MAIL_area_INS[0].setChecked(isBitSet(MainActivity.g.PARAMETRI[237], 3));
		chk_invia_MAIL_area_INS[1].setChecked(isBitSet(MainActivity.g.PARAMETRI[237], 4));
		chk_invia_MAIL_area_INS[2].setChecked(isBitSet(MainActivity.g.PARAMETRI[237], 5));
		//mail area 1,2,3 disinserimento
		chk_invia_MAIL_area_DIS[0].setChecked(isBitSet(MainActivity.g.PARAMETRI[237], 6));
		chk_invia_MAIL_area_DIS[1].setChecked(isBitSet(MainActivity.g.PARAMETRI[237], 7));
		chk_invia_MAIL_area_DIS[2].setChecked(isBitSet(MainActivity.g.PARAMETRI[237], 8));
		
		// mail invio info consumer ins/dis area
		chk_invia_MAIL_area_INS[3].setChecked(isBitSet(MainActivity.g.PARAMETRI[244], 1));
		chk_invia_MAIL_area_INS[4].setChecked(isBitSet(MainActivity.g.PARAMETRI[244], 2));
		chk_invia_MAIL_area_INS[5].setChecked(isBitSet(MainActivity.g.PARAMETRI[244], 3));
		chk_invia_MAIL_area_INS[6].setChecked(isBitSet(MainActivity.g.PARAMETRI[244], 4));
		chk_invia_MAIL_area_INS[7].setChecked(isBitSet(MainActivity.g.PARAMETRI[244], 5));
		chk_invia_MAIL_area_DIS[3].setChecked(isBitSet(MainActivity.g.PARAMETRI[245], 1));
		chk_invia_MAIL_area_DIS[4].setChecked(isBitSet(MainActivity.g.PARAMETRI[245], 2));
		chk_invia_MAIL_area_DIS[5].setChecked(isBitSet(MainActivity.g.PARAMETRI[245], 3));
		chk_invia_MAIL_area_DIS[6].setChecked(isBitSet(MainActivity.g.PARAMETRI[245], 4));
		chk_invia_MAIL_area_DIS[7].setChecked(isBitSet(MainActivity.g.PARAMETRI[245], 5));
		
		// mail allarme
		chk_invia_MAIL_allarme.setChecked(isBitSet(MainActivity.g.PARAMETRI[262], 5));
		// mail rapina
		chk_invia_MAIL_rapina.setChecked(isBitSet(MainActivity.g.PARAMETRI[262], 6));
		
		//messaggio sms
		str_tmp = estrai_stringa(460, 50);
		txt_messaggio_sms.setText(str_tmp);
	}
	
	
	/**
	 * Sets or clears one bit of PARAMETRI[pos] and leaves the other bits as they are. Position
	 * counts from 1, as in isBitSet: position 6 uses mask 1 << 5 = 32, so 0x05 with val true
	 * becomes 0x25.
	 */
	public static void imposta(Boolean val, int pos, int position)
	{
	    int i = position - 1;
	    if (val)   
	    	MainActivity.g.PARAMETRI[pos] = MainActivity.g.PARAMETRI[pos] | (1 << i);  
	    else 
	    	MainActivity.g.PARAMETRI[pos] = MainActivity.g.PARAMETRI[pos] & ~(1 << i);
	}
	
	
	/**
	 * Writes str into len cells from byte_start as ISO-8859-1 byte values in the range 0-255; any
	 * char outside that set becomes '?'. Text longer than len is cut at len with no zero after it.
	 * Shorter text is followed by zeros to the end of the field, so "abc" in a 25-cell field gives
	 * 3 bytes and then 22 zeros.
	 */
	public static void converti_byte_stringa(String str, int byte_start, int len) {
		byte[] bytes;
		int n;
		int lenStr = len;
		
		if (str.length() < len)
			lenStr = str.length();
		
 	    bytes = str.getBytes(StandardCharsets.ISO_8859_1);
 	    
 	    for (n = 0; n<lenStr ; n++) 
 	    	MainActivity.g.PARAMETRI[byte_start+n] = bytes[n] & 0xFF;
 	    
 	    // azzera il resto del campo
 	    for (n = bytes.length; n<len ; n++)
 	    	MainActivity.g.PARAMETRI[byte_start+n] = 0;
	}
	
	
	public static void imposta_dati() {
		// a field still focused and left empty takes its default, as when focus leaves it
		View campo = MainActivity.activity.getWindow().getDecorView().findFocus(); if (campo != null) campo.clearFocus();
		// The parseInt calls below need non-empty port and timeout fields, which the focus
		// listeners set in onViewCreated guarantee.
		int val;
		
		//salva porta SMTP
		val = Integer.parseInt(txt_porta_SMTP.getText().toString());
		// Splits the port into a low and a high cell, the reverse of CONVERTI_BYTE_LONG_STRING.
		// For example, 465 stores (byte) 465 = -47 and 465 >>> 8 = 1, which reads back as 465.
		MainActivity.g.PARAMETRI[318] = (byte) val;
		MainActivity.g.PARAMETRI[319] = (byte) (val >>> 8);

		// timeout SMTP
		MainActivity.g.PARAMETRI[228] = Integer.parseInt(CW_timeout_smtp.getText().toString());

		// autentica SMTP
		imposta(CW_autorizza_smtp.isChecked(), 305, 6);
		
		//salva server SMTP
		converti_byte_stringa(txt_server_SMTP.getText().toString(), 530, 50);
		//salva utente SMTP
		converti_byte_stringa(txt_utente_SMTP.getText().toString(), 913, 50);
		//salva password SMTP
		converti_byte_stringa(txt_password_SMTP.getText().toString(), 605, 25);
		//salvamail oggetto
		converti_byte_stringa(txt_mail_oggetto.getText().toString(), 830, 25);
		//salva mia mail
		converti_byte_stringa(txt_mail_mia.getText().toString(), 780, 50);
		//salva mail 1
		converti_byte_stringa(txt_mail_1.getText().toString(), 630, 50);
		//salva mail 2
		converti_byte_stringa(txt_mail_2.getText().toString(), 680, 50);
		//salva mail 3
		converti_byte_stringa(txt_mail_3.getText().toString(), 730, 50);
		
		//salva mail area 1 
		imposta(chk_invia_MAIL_area_INS[0].isChecked(), 237, 3);
		//salva mail area 2 
		imposta(chk_invia_MAIL_area_INS[1].isChecked(), 237, 4);
		//salva mail area 3
		imposta(chk_invia_MAIL_area_INS[2].isChecked(), 237, 5);
		//salva mail disinserita area 1 
		imposta(chk_invia_MAIL_area_DIS[0].isChecked(), 237, 6);
		//salva mail disinserita area 2 
		imposta(chk_invia_MAIL_area_DIS[1].isChecked(), 237, 7);
		//salva mail disinserita area 3
		imposta(chk_invia_MAIL_area_DIS[2].isChecked(), 237, 8);
		
		// mail invio info consumer area 1-5
		imposta(chk_invia_MAIL_area_INS[3].isChecked(), 244, 1);
		// Uses the same index-to-bit mapping as assegna_dati: array index i goes to bit i-2 of
		// cell 244 here and of cell 245 below.
		imposta(chk_invia_MAIL_area_INS[4].isChecked(), 244, 2);
		imposta(chk_invia_MAIL_area_INS[5].isChecked(), 244, 3);
		imposta(chk_invia_MAIL_area_INS[6].isChecked(), 244, 4);
		imposta(chk_invia_MAIL_area_INS[7].isChecked(), 244, 5);
		
		// mail invio info consumer dis area 1-5
		imposta(chk_invia_MAIL_area_DIS[3].isChecked(), 245, 1);
		imposta(chk_invia_MAIL_area_DIS[4].isChecked(), 245, 2);
		imposta(chk_invia_MAIL_area_DIS[5].isChecked(), 245, 3);
		imposta(chk_invia_MAIL_area_DIS[6].isChecked(), 245, 4);
		imposta(chk_invia_MAIL_area_DIS[7].isChecked(), 245, 5);
		
		// Allarme
		imposta(chk_invia_MAIL_allarme.isChecked(), 262, 5);
		// Rapina
		imposta(chk_invia_MAIL_rapina.isChecked(), 262, 6);
		
		//salva messaggio
		converti_byte_stringa(txt_messaggio_sms.getText().toString(), 460, 50);
	}
}
