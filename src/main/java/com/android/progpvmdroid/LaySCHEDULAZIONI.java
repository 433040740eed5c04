/*
 * Shows a weekly schedule editor and copies it to and from the shared parameter array
 * MainActivity.g.PARAMETRI, entries 130 to 155. onViewCreated binds the checkboxes and time
 * pickers into static fields and, when MainActivity.buffer_ok is true, fills them through
 * assegna_dati; onPause writes them back through imposta_dati under the same flag. Because the
 * widgets are static, both static methods work only after onViewCreated has bound them. Day
 * entries and area entries are bit fields built with isBitSet and imposta, while each time picker
 * maps to one hour entry and one minute entry.
 */
package com.android.progpvmdroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TimePicker;
import java.nio.charset.StandardCharsets;

public class LaySCHEDULAZIONI extends Fragment {

	/**
	 * Index n is the day slot 0 to 6, stored in PARAMETRI[130+n]; F1 uses bit 1, F2 uses bit 2,
	 * and F3 has no bit of its own.
	 */
	static CheckBox[] ch_scedulazione_F1 = new CheckBox[7];
	static CheckBox[] ch_scedulazione_F2 = new CheckBox[7];
	static CheckBox[] ch_scedulazione_F3 = new CheckBox[7];

	/**
	 * Areas A, B and C map to bits 1, 2 and 3 of PARAMETRI[154] for F1 and of PARAMETRI[155] for
	 * F2.
	 */
	static CheckBox chk_F1_area_A;
	static CheckBox chk_F1_area_B;
	static CheckBox chk_F1_area_C;
	static CheckBox chk_F2_area_A;
	static CheckBox chk_F2_area_B;
	static CheckBox chk_F2_area_C;

	/**
	 * INS pickers use entries 138 to 145 and DIS pickers use 146 to 153, each as an hour entry
	 * followed by a minute entry.
	 */
	static TimePicker DATA_DIS_1_F1;
	static TimePicker DATA_INS_1_F1;
	static TimePicker DATA_DIS_2_F1;
	static TimePicker DATA_INS_2_F1;
	static TimePicker DATA_DIS_1_F2;
	static TimePicker DATA_INS_1_F2;
	static TimePicker DATA_DIS_2_F2;
	static TimePicker DATA_INS_2_F2;


	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {	View view = inflater.inflate(R.layout.fragment_schedulazioni, null);
    	  
    return view; 
	   
    }	


	@Override
	public void onPause()
	{	super.onPause();
		// The same flag guards loading in onViewCreated, so nothing is written back unless the
		// buffer was valid.
		if(MainActivity.buffer_ok) imposta_dati();	
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{   super.onViewCreated(view, savedInstanceState);
		
	    // Lookups go through the activity's view hierarchy rather than the passed view, so these
	    // ids must be unique in the activity.
	    ch_scedulazione_F1[0]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F1_1);
	    ch_scedulazione_F1[1]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F1_2); 
	    ch_scedulazione_F1[2]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F1_3); 
	    ch_scedulazione_F1[3]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F1_4); 
	    ch_scedulazione_F1[4]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F1_5); 
	    ch_scedulazione_F1[5]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F1_6); 
	    ch_scedulazione_F1[6]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F1_7); 
	
	    ch_scedulazione_F2[0]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F2_1);
	    ch_scedulazione_F2[1]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F2_2); 
	    ch_scedulazione_F2[2]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F2_3); 
	    ch_scedulazione_F2[3]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F2_4); 
	    ch_scedulazione_F2[4]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F2_5); 
	    ch_scedulazione_F2[5]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F2_6); 
	    ch_scedulazione_F2[6]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F2_7);

	    ch_scedulazione_F3[0]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F3_1);
	    ch_scedulazione_F3[1]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F3_2);
	    ch_scedulazione_F3[2]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F3_3);
	    ch_scedulazione_F3[3]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F3_4);
	    ch_scedulazione_F3[4]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F3_5);
	    ch_scedulazione_F3[5]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F3_6);
	    ch_scedulazione_F3[6]=(CheckBox) getActivity().findViewById(R.id.ch_scedulazione_F3_7);
	    
	
	    chk_F1_area_A = (CheckBox) getActivity().findViewById(R.id.chk_F1_area_A);
	    chk_F1_area_B = (CheckBox) getActivity().findViewById(R.id.chk_F1_area_B);
	    chk_F1_area_C = (CheckBox) getActivity().findViewById(R.id.chk_F1_area_C);
	    chk_F2_area_A = (CheckBox) getActivity().findViewById(R.id.chk_F2_area_A);
	    chk_F2_area_B = (CheckBox) getActivity().findViewById(R.id.chk_F2_area_B);
	    chk_F2_area_C = (CheckBox) getActivity().findViewById(R.id.chk_F2_area_C);

	    DATA_DIS_1_F1 = (TimePicker) getActivity().findViewById(R.id.DATA_DIS_1_F1);
	    DATA_INS_1_F1 = (TimePicker) getActivity().findViewById(R.id.DATA_INS_1_F1);
	    DATA_DIS_2_F1 = (TimePicker) getActivity().findViewById(R.id.DATA_DIS_2_F1);
	    DATA_INS_2_F1 = (TimePicker) getActivity().findViewById(R.id.DATA_INS_2_F1);
	    DATA_DIS_1_F2 = (TimePicker) getActivity().findViewById(R.id.DATA_DIS_1_F2);
	    DATA_INS_1_F2 = (TimePicker) getActivity().findViewById(R.id.DATA_INS_1_F2);
	    DATA_DIS_2_F2 = (TimePicker) getActivity().findViewById(R.id.DATA_DIS_2_F2);
	    DATA_INS_2_F2 = (TimePicker) getActivity().findViewById(R.id.DATA_INS_2_F2);

	    
	    DATA_DIS_1_F1.setIs24HourView(true); // orario in formato a 24 ore
	    DATA_INS_1_F1.setIs24HourView(true);
	    DATA_DIS_2_F1.setIs24HourView(true);
	    DATA_INS_2_F1.setIs24HourView(true);
	    DATA_DIS_1_F2.setIs24HourView(true);
	    DATA_INS_1_F2.setIs24HourView(true);
	    DATA_DIS_2_F2.setIs24HourView(true);
	    DATA_INS_2_F2.setIs24HourView(true);

	    // Values are loaded only after the pickers are switched to 24-hour mode, so hours 0 to 23
	    // are shown without an AM/PM split.
	    if(MainActivity.buffer_ok) assegna_dati();
	}

	//*******************************************************************************************************
    private static boolean isBitSet(int number, int position) 
    {   int n_corr = number;
		
        int p_corr = 1;
		
        // A zero number returns false at once, and the position bound stops the loop after at most
        // position steps.
        while (number != 0 &&  p_corr <= position) 
		{   if((n_corr%2) == 1 && (p_corr == position)) return true;
        	n_corr/=2;
        	p_corr++;
        }
		return false;
    }	
    
  //*******************************************************************************************************
    public static void assegna_dati()
	{   for(int n=0;n < 7;n++)
		{	ch_scedulazione_F1[n].setChecked(false);
		    ch_scedulazione_F2[n].setChecked(false);
		    ch_scedulazione_F3[n].setChecked(false);
			
			// A zero day entry is the only way F3 shows as checked; any nonzero value checks F1
			// and F2 from bits 1 and 2 and leaves F3 cleared.
			if(MainActivity.g.PARAMETRI[130+n]==0) ch_scedulazione_F3[n].setChecked(true); 
		    else
		    {	ch_scedulazione_F1[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[130+n],1)); 
		    	ch_scedulazione_F2[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[130+n],2));
		    }
		}
	   	// Values are passed to the pickers as stored, with no range check.
	   	DATA_INS_1_F1.setCurrentHour(MainActivity.g.PARAMETRI[138]);
	    DATA_INS_1_F1.setCurrentMinute(MainActivity.g.PARAMETRI[139]);
		DATA_INS_2_F1.setCurrentHour(MainActivity.g.PARAMETRI[140]);
	   	DATA_INS_2_F1.setCurrentMinute(MainActivity.g.PARAMETRI[141]);
	   	DATA_INS_1_F2.setCurrentHour(MainActivity.g.PARAMETRI[142]);
	   	DATA_INS_1_F2.setCurrentMinute(MainActivity.g.PARAMETRI[143]);
		DATA_INS_2_F2.setCurrentHour(MainActivity.g.PARAMETRI[144]);
	   	DATA_INS_2_F2.setCurrentMinute(MainActivity.g.PARAMETRI[145]);
		
		DATA_DIS_1_F1.setCurrentHour(MainActivity.g.PARAMETRI[146]);
	   	DATA_DIS_1_F1.setCurrentMinute(MainActivity.g.PARAMETRI[147]);
		DATA_DIS_2_F1.setCurrentHour(MainActivity.g.PARAMETRI[148]);
	   	DATA_DIS_2_F1.setCurrentMinute(MainActivity.g.PARAMETRI[149]);
	   	DATA_DIS_1_F2.setCurrentHour(MainActivity.g.PARAMETRI[150]);
	   	DATA_DIS_1_F2.setCurrentMinute(MainActivity.g.PARAMETRI[151]);
		DATA_DIS_2_F2.setCurrentHour(MainActivity.g.PARAMETRI[152]);
	   	DATA_DIS_2_F2.setCurrentMinute(MainActivity.g.PARAMETRI[153]); 

		// For example, PARAMETRI[154]=5 (binary 101) checks areas A and C for F1 and leaves B
		// cleared.
		chk_F1_area_A.setChecked(isBitSet(MainActivity.g.PARAMETRI[154],  1));
		chk_F1_area_B.setChecked(isBitSet(MainActivity.g.PARAMETRI[154],  2));
		chk_F1_area_C.setChecked(isBitSet(MainActivity.g.PARAMETRI[154],  3));
			
		chk_F2_area_A.setChecked(isBitSet(MainActivity.g.PARAMETRI[155],  1));
		chk_F2_area_B.setChecked(isBitSet(MainActivity.g.PARAMETRI[155],  2));
		chk_F2_area_C.setChecked(isBitSet(MainActivity.g.PARAMETRI[155],  3));
	}
	
    //*******************************************************************************************************
    // IMPOSTA viene usata da imposta_dati
    //*******************************************************************************************************
    public static void imposta(Boolean val, int pos, int position)
	{   position--;
		if (val)  // bit set --> 1
		{   MainActivity.g.PARAMETRI[pos] = (MainActivity.g.PARAMETRI[pos] | (1 << position));
	    }
		else      // bit reset --> 0         
		{   MainActivity.g.PARAMETRI[pos] = (MainActivity.g.PARAMETRI[pos] & ~(1 << position));
	    }    	
	}

    //*******************************************************************************************************
	public static void converti_byte_stringa(String str, int byte_start,int len)
	{   int lenStr= len;
		
		// ISO-8859-1 gives exactly one byte per character, so bytes.length equals str.length() and
		// the copy cannot read past the array.
		if (str.length()<lenStr) lenStr=str.length();
		byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1);
		
		int n=0;
		
		for(n=0;n < lenStr;n++) MainActivity.g.PARAMETRI[byte_start+n]= bytes[n] & 0xFF;
		// Padding starts after the encoded bytes, so a 2-character string with len 4 fills entries
		// byte_start+2 and byte_start+3 with 0; a string of len characters or more gets no
		// padding.
		for(n=bytes.length;n < len;n++) MainActivity.g.PARAMETRI[byte_start+n]= 0; // completa con zeri
    }

    //*******************************************************************************************************
    public static void imposta_dati()
    {   for(int n=0; n< 7; n++)
		{	
			// With all three boxes unchecked the whole entry is zeroed, including bits above 2;
			// otherwise only bits 1 and 2 change below.
			if((!ch_scedulazione_F1[n].isChecked()) && (!ch_scedulazione_F2[n].isChecked()) && (!ch_scedulazione_F3[n].isChecked())) 
					MainActivity.g.PARAMETRI[130+n]= 0;
			
		    // F3 is never stored directly: with F1 and F2 unchecked both bits are cleared, and
		    // assegna_dati shows F3 only if the whole entry then reads zero.
		    imposta(ch_scedulazione_F1[n].isChecked(),130+n, 1); 
	    	imposta(ch_scedulazione_F2[n].isChecked(),130+n, 2); 
	    }
    	// getCurrentHour and getCurrentMinute return Integer and are unboxed into the int entries.
    	MainActivity.g.PARAMETRI[138]= DATA_INS_1_F1.getCurrentHour();
    	MainActivity.g.PARAMETRI[139]= DATA_INS_1_F1.getCurrentMinute();
		MainActivity.g.PARAMETRI[140]= DATA_INS_2_F1.getCurrentHour();
    	MainActivity.g.PARAMETRI[141]= DATA_INS_2_F1.getCurrentMinute();
    	MainActivity.g.PARAMETRI[142]= DATA_INS_1_F2.getCurrentHour();
    	MainActivity.g.PARAMETRI[143]= DATA_INS_1_F2.getCurrentMinute();
    	MainActivity.g.PARAMETRI[144]= DATA_INS_2_F2.getCurrentHour();
    	MainActivity.g.PARAMETRI[145]= DATA_INS_2_F2.getCurrentMinute();
		
    	MainActivity.g.PARAMETRI[146]= DATA_DIS_1_F1.getCurrentHour();
    	MainActivity.g.PARAMETRI[147]= DATA_DIS_1_F1.getCurrentMinute();
		MainActivity.g.PARAMETRI[148]= DATA_DIS_2_F1.getCurrentHour();
    	MainActivity.g.PARAMETRI[149]= DATA_DIS_2_F1.getCurrentMinute();
    	MainActivity.g.PARAMETRI[150]= DATA_DIS_1_F2.getCurrentHour();
    	MainActivity.g.PARAMETRI[151]= DATA_DIS_1_F2.getCurrentMinute();
    	MainActivity.g.PARAMETRI[152]= DATA_DIS_2_F2.getCurrentHour();
    	MainActivity.g.PARAMETRI[153]= DATA_DIS_2_F2.getCurrentMinute();   
    		
		// Only bits 1 to 3 of entries 154 and 155 are touched, so any higher bits there keep their
		// value.
		imposta(chk_F1_area_A.isChecked(), 154, 1);
		imposta(chk_F1_area_B.isChecked(), 154, 2);
		imposta(chk_F1_area_C.isChecked(), 154, 3);
		
		imposta(chk_F2_area_A.isChecked(), 155, 1);
		imposta(chk_F2_area_B.isChecked(), 155, 2);
		imposta(chk_F2_area_C.isChecked(), 155, 3);
    }
}
