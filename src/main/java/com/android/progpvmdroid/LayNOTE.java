/*
 * Shows a free-text note held in 499 cells of MainActivity.g.PARAMETRI, starting at offset 3900.
 * It loads the note into txt_appunti when the view is created and writes it back on pause, both
 * only while MainActivity.buffer_ok is true.
 */
package com.android.progpvmdroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.nio.charset.StandardCharsets;

public class LayNOTE extends Fragment {
	
	static TextView txt_appunti;
	 
	 @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Inflate the layout.
         View view = inflater.inflate(R.layout.fragment_note, null);
         return view;
     }
	 
	 
	 @Override
	 public void onViewCreated(View view, Bundle savedInstanceState) {
	     super.onViewCreated(view, savedInstanceState); 

		 txt_appunti = (TextView) getActivity().findViewById(R.id.txt_appunti);
		 // txt_appunti must be set before assegna_dati runs, because that method writes into it.
		 if (MainActivity.buffer_ok)
			 assegna_dati();
	 }
	 

	 @Override
	 public void onPause() {
		 super.onPause();
		 if (MainActivity.buffer_ok)
			 imposta_dati();
	 }
	
	
	 /**
	  * Casts each of len cells to a char, then trims the result, which drops the trailing zero
	  * padding and any edge spaces.
	  */
	 private static String estrai_stringa(int inizio, int len) {
		String str_tmp = "";
		for (int n = 0; n<len ; n++) {
			str_tmp += (char)MainActivity.g.PARAMETRI[inizio + n];
		}
		return str_tmp.trim();
	 }

	 
	 public static void assegna_dati() {
		//appunti
		String str_tmp = estrai_stringa(3900, 499);
		txt_appunti.setText(str_tmp);
	 }
	
	
	 /**
	  * Sets or clears one bit of a cell with mask 1 << (position - 1), leaving the other bits
	  * unchanged.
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
	  * Writes str as ISO-8859-1 byte values, truncated to len cells, with zeros after shorter text
	  * up to len.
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
	 
	 
	/**
	 * Saves the note into cells 3900-4398; any text past 499 chars is dropped.
	 */
	public static void imposta_dati() {
		//salva appunti
		converti_byte_stringa(txt_appunti.getText().toString(), 3900, 499);
	}
}
