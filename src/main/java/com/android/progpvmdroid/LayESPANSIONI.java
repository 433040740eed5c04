/*
 * Fragment that maps eight expansion spinners and eight activation spinners onto
 * MainActivity.g.PARAMETRI, slots 6528 to 6535 and 6536 to 6543. onViewCreated stores the views in
 * static fields and fills them from the buffer. onPause writes the selections back. Both steps run
 * only while MainActivity.buffer_ok is true. The static methods read those static fields, so
 * assegna_dati and imposta_dati need onViewCreated to have run first.
 */
package com.android.progpvmdroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import java.nio.charset.StandardCharsets;

public class LayESPANSIONI extends Fragment{

	/**
	 * Index n of each array pairs with parameter slots 6528+n and 6536+n.
	 */
	static Spinner[] CW_ESPANSIONE= new Spinner[8];
	static Spinner[] CW_ESPANSIONE_ATTIVAZIONI= new Spinner[8];
	
	static TextView CW_zone_esp_libere;
	static TextView CW_attivazioni_esp_libere;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View v = inflater.inflate(R.layout.fragment_espansioni, null);	                   
		return v;	
	}
	
    @Override
    public void onPause() {
        super.onPause();
    	if ( MainActivity.buffer_ok ) imposta_dati();
    }
    
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	   	super.onViewCreated(view, savedInstanceState);
		// The lookups go through the activity's view tree rather than the view passed in.
		CW_ESPANSIONE[0]= (Spinner)getActivity().findViewById(R.id.CW_ESPANSIONE_1);
		CW_ESPANSIONE[1]= (Spinner)getActivity().findViewById(R.id.CW_ESPANSIONE_2);
		CW_ESPANSIONE[2]= (Spinner)getActivity().findViewById(R.id.CW_ESPANSIONE_3);
		CW_ESPANSIONE[3]= (Spinner)getActivity().findViewById(R.id.CW_ESPANSIONE_4);
		CW_ESPANSIONE[4]= (Spinner)getActivity().findViewById(R.id.CW_ESPANSIONE_5);
		CW_ESPANSIONE[5]= (Spinner)getActivity().findViewById(R.id.CW_ESPANSIONE_6);
		CW_ESPANSIONE[6]= (Spinner)getActivity().findViewById(R.id.CW_ESPANSIONE_7);
		CW_ESPANSIONE[7]= (Spinner)getActivity().findViewById(R.id.CW_ESPANSIONE_8);
		CW_ESPANSIONE_ATTIVAZIONI[0]= (Spinner)getActivity().findViewById(R.id.CW_ESPANSIONE_ATTIVAZIONI_1);
		CW_ESPANSIONE_ATTIVAZIONI[1]= (Spinner)getActivity().findViewById(R.id.CW_ESPANSIONE_ATTIVAZIONI_2);
		CW_ESPANSIONE_ATTIVAZIONI[2]= (Spinner)getActivity().findViewById(R.id.CW_ESPANSIONE_ATTIVAZIONI_3);
		CW_ESPANSIONE_ATTIVAZIONI[3]= (Spinner)getActivity().findViewById(R.id.CW_ESPANSIONE_ATTIVAZIONI_4);
		CW_ESPANSIONE_ATTIVAZIONI[4]= (Spinner)getActivity().findViewById(R.id.CW_ESPANSIONE_ATTIVAZIONI_5);
		CW_ESPANSIONE_ATTIVAZIONI[5]= (Spinner)getActivity().findViewById(R.id.CW_ESPANSIONE_ATTIVAZIONI_6);
		CW_ESPANSIONE_ATTIVAZIONI[6]= (Spinner)getActivity().findViewById(R.id.CW_ESPANSIONE_ATTIVAZIONI_7);
		CW_ESPANSIONE_ATTIVAZIONI[7]= (Spinner)getActivity().findViewById(R.id.CW_ESPANSIONE_ATTIVAZIONI_8);
		CW_zone_esp_libere= (TextView)getActivity().findViewById(R.id.CW_zone_esp_libere);
		CW_attivazioni_esp_libere= (TextView)getActivity().findViewById(R.id.CW_attivazioni_esp_libere);	
		if ( MainActivity.buffer_ok )  assegna_dati();
	}
	
    public static void assegna_dati()   {		  			
    	for ( int n=0; n< 8; n++ ) {    	
    		// Only stored values 1 to 16 (expansions) or 1 to 6 (activations) pick that spinner
    		// position; 0 or anything larger falls back to position 0, e.g. 5 in slot 6530 selects
    		// item 5 of the third spinner, while 20 selects item 0.
    		if ( MainActivity.g.PARAMETRI[n+6528] != 0 && MainActivity.g.PARAMETRI[n+6528] <= 16 ) CW_ESPANSIONE[n].setSelection( MainActivity.g.PARAMETRI[n+6528]);
    		else CW_ESPANSIONE[n].setSelection(0);
    		if (  MainActivity.g.PARAMETRI[n+6536] != 0 && MainActivity.g.PARAMETRI[n+6536] <= 6 )	CW_ESPANSIONE_ATTIVAZIONI[n].setSelection( MainActivity.g.PARAMETRI[n+6536]);
    		else CW_ESPANSIONE_ATTIVAZIONI[n].setSelection(0);
    	}
    	CW_zone_esp_libere.setText("");
    	CW_attivazioni_esp_libere.setText("");
    }
    
    /**
     * Sets or clears one bit of PARAMETRI[pos]; position counts from 1, so position 3 becomes bit
     * 2 with mask 4.
     */
    public static void imposta (Boolean val, int pos, int position) {
    	position-=1;
        if ( val ) MainActivity.g.PARAMETRI[pos] |= 1 << position;
        else  MainActivity.g.PARAMETRI[pos] &= ~(1 << position);
    }
    
    /**
     * Writes str as ISO-8859-1 bytes from byte_start, at most len slots, each masked to 0..255,
     * then zero-fills the rest, e.g. "AB" with len 4 stores 65, 66, 0, 0.
     */
    public static void converti_byte_stringa ( String str, int byte_start, int len) {
    	int lenStr= len;
    	if  (str.length() < len) lenStr= str.length(); 
  		byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1);		
  		for ( int n=0; n< lenStr; n++) 	MainActivity.g.PARAMETRI[byte_start+n] = bytes[n] & 0xFF;
  		for ( int n=bytes.length; n< len; n++) 		MainActivity.g.PARAMETRI[byte_start+n] = 0;    
    }
    
    public static void imposta_dati ()   {
    	
    	for ( int n=0; n< 8; n++ ) {
    		// The raw spinner position is stored, so position 0 writes 0, the same value
    		// assegna_dati reads back as position 0.
    		MainActivity.g.PARAMETRI[n+6528]= CW_ESPANSIONE[n].getSelectedItemPosition();    		
    		MainActivity.g.PARAMETRI[n+6536]= CW_ESPANSIONE_ATTIVAZIONI[n].getSelectedItemPosition();    		
    		
    	}
    }
}
