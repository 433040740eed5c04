/*
 * Builds sixteen editable rows, one per output, and moves their values to and from the shared
 * MainActivity.g.PARAMETRI array. onViewCreated inflates a child row for each index into the
 * lay_inflate container and keeps that row's widgets in static arrays indexed 0..15. When
 * MainActivity.buffer_ok is set, it fills the rows through assegna_dati, and onPause writes them
 * back through imposta_dati under the same flag. For output n the array holds a 20-cell name at
 * 2280+n*20, a type index at 580+n, an impulsive flag as bit n%8+1 of cell 40 (n below 8) or 41,
 * and a time at 42+n stored as ten times the value shown.
 */
package com.android.progpvmdroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import java.nio.charset.StandardCharsets;

public class LayATTIVAZIONI extends Fragment {
	
	/**
	 * Row widgets indexed by output 0..15; they are static so the static transfer methods can
	 * reach them, and every onViewCreated overwrites each slot with the newest view's rows.
	 */
	static EditText[]  txt_uscite=new EditText[16];
	static Switch[]  opt_uscita_impulsiva=new Switch[16];
	static EditText[]  CW_tempo_uscita_mono = new EditText[16];
	static Spinner[]  cb_tipologia_attivazioni=new Spinner[16];

	/**
	 * Row labels; only onViewCreated writes them, with the 1-based output number.
	 */
	TextView[]  txt_numero_attivazione=new TextView[16];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    		View view = inflater.inflate(R.layout.fragment_attivazioni, null); 
   		return view;
    }
    
	@Override
	public void onPause() {
	      super.onPause();  // Always call the superclass method first
	      // leggo dalla ACT e mi preparo ad inviarle
	      if (MainActivity.buffer_ok) imposta_dati();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View ChildView;
		int n;
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The rows go into the lay_inflate container, looked up through the activity rather than
		// through the view passed in.
		LinearLayout parent_lay = (LinearLayout) getActivity().findViewById(R.id.lay_inflate);
		
		for (n=0;n<16;n++) {
			// Inflating with attachToRoot false gives the row parent_lay's layout parameters
			// without adding it; addView adds it at the end of the pass, once its widgets are
			// wired.
			ChildView=inflater.inflate(R.layout.child_attivazioni, parent_lay,false);
		
			txt_numero_attivazione[n] = (TextView) ChildView.findViewById(R.id.txt_numero_attivazione);
			txt_uscite[n] = (EditText) ChildView.findViewById(R.id.txt_uscite);
			opt_uscita_impulsiva[n] = (Switch) ChildView.findViewById(R.id.opt_uscita_impulsiva);
			CW_tempo_uscita_mono[n] = (EditText) ChildView.findViewById(R.id.CW_tempo_uscita_mono);
			// The filter is built with the bounds "0" and "10"; what it accepts is decided inside
			// InputFilterMinMax.
			CW_tempo_uscita_mono[n].setFilters(new InputFilter[]{ new InputFilterMinMax("0", "10") });
			// The loop variable n keeps changing and cannot be captured by the anonymous listener,
			// so the row index travels in the view's tag and is read back when focus changes.
			CW_tempo_uscita_mono[n].setTag(n);
			CW_tempo_uscita_mono[n].setOnFocusChangeListener(new View.OnFocusChangeListener() {
			    @Override
			    public void onFocusChange(View v, boolean hasFocus) {
			    	int n = (Integer) v.getTag();
			        // Putting "0" into an empty field on focus loss keeps imposta_dati's
			        // Integer.valueOf from getting an empty string, which would throw
			        // NumberFormatException.
			        if (!hasFocus &&  CW_tempo_uscita_mono[n].getText().length()==0) {
			        	CW_tempo_uscita_mono[n].setText("0");
			        }
			    }
			});
			cb_tipologia_attivazioni[n] = (Spinner) ChildView.findViewById(R.id.cb_tipologia_attivazioni);
			parent_lay.addView(ChildView);
		}
		// stampa il numero nei textview
		for (n=0;n<16;n++) txt_numero_attivazione[n].setText(String.format("%02d",(n+1)));
		
		// leggo dalla ACT e mi preparo ad inviarle
		if (MainActivity.buffer_ok) assegna_dati();
		
	}

	/**
	 * Tests a 1-based bit by halving n once per step: num 5 (binary 101) with bit 3 reaches y 3
	 * with n 1 and returns true, while with bit 2 it sees n%2 0 at y 2 and returns false once y
	 * passes 2. A num of 0 skips the loop, and for a negative num n%2 is never 1, so every bit
	 * reads false.
	 */
	private static boolean isBitSet (int num, int bit) {
		int n=num;
		int y=1; 
	    while (num != 0 && y <= bit) {
	    	if (((n%2)==1)&&(y==bit)) return true;
	    	n=n/2;
	    	y++;
	    }
	    return false;
	}
	
	/**
	 * Builds a string with one char per cell value from inizio, then trims it; trim drops leading
	 * and trailing characters up to space, so the zero padding converti_byte_stringa writes
	 * disappears: cells 'A', 'B' and 18 zeros give "AB".
	 */
	private static String estrai_stringa(int inizio,int len) {
		int n;
		String str_tmp="";
		for (n=0;n<len;n++) str_tmp+=(char) MainActivity.g.PARAMETRI[inizio+n];
		return str_tmp.trim();
	}
	
    /**
     * Copies parameter cells into the widgets; onViewCreated must have filled the widget arrays
     * first, since every slot is dereferenced.
     */
    public static void assegna_dati(){
		int n;
		for (n=0;n<16;n++) {
			// Output n's name spans cells 2280+n*20 to 2299+n*20, so output 1 starts at 2300 and
			// output 15's name ends at 2599.
			String str_tmp = estrai_stringa(2280+(n*20) ,20);
			txt_uscite[n].setText(str_tmp);
			// A stored type from 0 to 5 selects that spinner position; any other value, for
			// example 7 or -1, selects position 0.
			if ((MainActivity.g.PARAMETRI[580+n]<0) || (MainActivity.g.PARAMETRI[580+n]>=6)) cb_tipologia_attivazioni[n].setSelection(0); // parametri non validi
			else cb_tipologia_attivazioni[n].setSelection(MainActivity.g.PARAMETRI[580+n]);
		}
		// Outputs 0 to 7 use bits 1 to 8 of cell 40 and outputs 8 to 15 use bits 1 to 8 of cell
		// 41, the same bits imposta_dati sets.
		opt_uscita_impulsiva[0].setChecked(isBitSet(MainActivity.g.PARAMETRI[40], 1));
		opt_uscita_impulsiva[1].setChecked(isBitSet(MainActivity.g.PARAMETRI[40], 2));
		opt_uscita_impulsiva[2].setChecked(isBitSet(MainActivity.g.PARAMETRI[40], 3));
		opt_uscita_impulsiva[3].setChecked(isBitSet(MainActivity.g.PARAMETRI[40], 4));
		opt_uscita_impulsiva[4].setChecked(isBitSet(MainActivity.g.PARAMETRI[40], 5));
		opt_uscita_impulsiva[5].setChecked(isBitSet(MainActivity.g.PARAMETRI[40], 6));
		opt_uscita_impulsiva[6].setChecked(isBitSet(MainActivity.g.PARAMETRI[40], 7));
		opt_uscita_impulsiva[7].setChecked(isBitSet(MainActivity.g.PARAMETRI[40], 8));
		
		opt_uscita_impulsiva[8].setChecked(isBitSet(MainActivity.g.PARAMETRI[41], 1));
		opt_uscita_impulsiva[9].setChecked(isBitSet(MainActivity.g.PARAMETRI[41], 2));
		opt_uscita_impulsiva[10].setChecked(isBitSet(MainActivity.g.PARAMETRI[41], 3));
		opt_uscita_impulsiva[11].setChecked(isBitSet(MainActivity.g.PARAMETRI[41], 4));
		opt_uscita_impulsiva[12].setChecked(isBitSet(MainActivity.g.PARAMETRI[41], 5));
		opt_uscita_impulsiva[13].setChecked(isBitSet(MainActivity.g.PARAMETRI[41], 6));
		opt_uscita_impulsiva[14].setChecked(isBitSet(MainActivity.g.PARAMETRI[41], 7));
		opt_uscita_impulsiva[15].setChecked(isBitSet(MainActivity.g.PARAMETRI[41], 8));
		// 42-57 Imposto i tempi delle uscite monostabili
		CW_tempo_uscita_mono[0].setText(String.valueOf((MainActivity.g.PARAMETRI[42])/10));
		// Each time cell holds ten times the shown value, and the integer division truncates: 50
		// shows 5, 57 also shows 5, and imposta_dati then writes 50 back, so the remainder is
		// lost.
		CW_tempo_uscita_mono[1].setText(String.valueOf((MainActivity.g.PARAMETRI[43])/10));
		CW_tempo_uscita_mono[2].setText(String.valueOf((MainActivity.g.PARAMETRI[44])/10));
		CW_tempo_uscita_mono[3].setText(String.valueOf((MainActivity.g.PARAMETRI[45])/10));
		CW_tempo_uscita_mono[4].setText(String.valueOf((MainActivity.g.PARAMETRI[46])/10));
		CW_tempo_uscita_mono[5].setText(String.valueOf((MainActivity.g.PARAMETRI[47])/10));
		CW_tempo_uscita_mono[6].setText(String.valueOf((MainActivity.g.PARAMETRI[48])/10));
		CW_tempo_uscita_mono[7].setText(String.valueOf((MainActivity.g.PARAMETRI[49])/10));
		CW_tempo_uscita_mono[8].setText(String.valueOf((MainActivity.g.PARAMETRI[50])/10));
		CW_tempo_uscita_mono[9].setText(String.valueOf((MainActivity.g.PARAMETRI[51])/10));
		CW_tempo_uscita_mono[10].setText(String.valueOf((MainActivity.g.PARAMETRI[52])/10));
		CW_tempo_uscita_mono[11].setText(String.valueOf((MainActivity.g.PARAMETRI[53])/10));
		CW_tempo_uscita_mono[12].setText(String.valueOf((MainActivity.g.PARAMETRI[54])/10));
		CW_tempo_uscita_mono[13].setText(String.valueOf((MainActivity.g.PARAMETRI[55])/10));
		CW_tempo_uscita_mono[14].setText(String.valueOf((MainActivity.g.PARAMETRI[56])/10));
		CW_tempo_uscita_mono[15].setText(String.valueOf((MainActivity.g.PARAMETRI[57])/10));
	}

	/**
	 * Sets or clears one 1-based bit of cell pos and keeps the other bits: position 3 gives mask
	 * 1<<2 = 4, so a cell of 1 becomes 5 when val is true, and a cell of 7 becomes 3 when val is
	 * false.
	 */
	public static void imposta(Boolean val,int pos,int position){
		int shift=position-1;
		if (val) MainActivity.g.PARAMETRI[pos] |= 1<<shift;
		else 	MainActivity.g.PARAMETRI[pos] &= ~(1<<shift);
	}
	
	/**
	 * Writes str into len cells starting at byte_start. If there are fewer bytes, the rest is
	 * zero-filled; if there are more, the rest is cut off. For example, "AB" with len 20 gives 2
	 * byte cells and 18 zeros. Each character takes one ISO-8859-1 byte, 0..255, as estrai_stringa
	 * reads it back.
	 */
	public static void converti_byte_stringa(String str,int byte_start,int len) {
		int n;
		int lenStr=len;
		byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1); // coverte in byte
		if (bytes.length<len) lenStr=bytes.length;
		// Masking with 0xFF keeps bytes above 127 positive, so é, held as -23 in the byte array,
		// is stored as 233.
		for (n=0;n<lenStr;n++) MainActivity.g.PARAMETRI[byte_start+n]= bytes[n] & 0xFF;
		for (n=lenStr;n<len;n++) MainActivity.g.PARAMETRI[byte_start+n]= 0x0;
	}
    
	/**
	 * Writes the widgets back into the parameter cells; it needs the widget arrays filled by
	 * onViewCreated and, in each time field, text that Integer.valueOf accepts.
	 */
	public static void imposta_dati(){
		// a field still focused and left empty takes its default, as when focus leaves it
		View campo = MainActivity.activity.getWindow().getDecorView().findFocus(); if (campo != null) campo.clearFocus();
		// Each flag goes through imposta, so bits 1 to 8 of cells 40 and 41 are rewritten while
		// any higher bits keep their previous value.
		imposta(opt_uscita_impulsiva[0].isChecked(),40,1);		imposta(opt_uscita_impulsiva[1].isChecked(),40,2);		imposta(opt_uscita_impulsiva[2].isChecked(),40,3);		imposta(opt_uscita_impulsiva[3].isChecked(),40,4);
		imposta(opt_uscita_impulsiva[4].isChecked(),40,5);		imposta(opt_uscita_impulsiva[5].isChecked(),40,6);		imposta(opt_uscita_impulsiva[6].isChecked(),40,7);		imposta(opt_uscita_impulsiva[7].isChecked(),40,8);

		imposta(opt_uscita_impulsiva[8].isChecked(),41,1);		imposta(opt_uscita_impulsiva[9].isChecked(),41,2);		imposta(opt_uscita_impulsiva[10].isChecked(),41,3);		imposta(opt_uscita_impulsiva[11].isChecked(),41,4);
		imposta(opt_uscita_impulsiva[12].isChecked(),41,5);		imposta(opt_uscita_impulsiva[13].isChecked(),41,6);		imposta(opt_uscita_impulsiva[14].isChecked(),41,7);		imposta(opt_uscita_impulsiva[15].isChecked(),41,8);
		
		// imposta i tempi delle uscite monostabili
		MainActivity.g.PARAMETRI[42]=Integer.valueOf(CW_tempo_uscita_mono[0].getText().toString())*10;
		MainActivity.g.PARAMETRI[43]=Integer.valueOf(CW_tempo_uscita_mono[1].getText().toString())*10;
		MainActivity.g.PARAMETRI[44]=Integer.valueOf(CW_tempo_uscita_mono[2].getText().toString())*10;
		MainActivity.g.PARAMETRI[45]=Integer.valueOf(CW_tempo_uscita_mono[3].getText().toString())*10;
		MainActivity.g.PARAMETRI[46]=Integer.valueOf(CW_tempo_uscita_mono[4].getText().toString())*10;
		MainActivity.g.PARAMETRI[47]=Integer.valueOf(CW_tempo_uscita_mono[5].getText().toString())*10;
		MainActivity.g.PARAMETRI[48]=Integer.valueOf(CW_tempo_uscita_mono[6].getText().toString())*10;
		MainActivity.g.PARAMETRI[49]=Integer.valueOf(CW_tempo_uscita_mono[7].getText().toString())*10;
		MainActivity.g.PARAMETRI[50]=Integer.valueOf(CW_tempo_uscita_mono[8].getText().toString())*10;
		MainActivity.g.PARAMETRI[51]=Integer.valueOf(CW_tempo_uscita_mono[9].getText().toString())*10;
		MainActivity.g.PARAMETRI[52]=Integer.valueOf(CW_tempo_uscita_mono[10].getText().toString())*10;
		MainActivity.g.PARAMETRI[53]=Integer.valueOf(CW_tempo_uscita_mono[11].getText().toString())*10;
		MainActivity.g.PARAMETRI[54]=Integer.valueOf(CW_tempo_uscita_mono[12].getText().toString())*10;
		MainActivity.g.PARAMETRI[55]=Integer.valueOf(CW_tempo_uscita_mono[13].getText().toString())*10;
		MainActivity.g.PARAMETRI[56]=Integer.valueOf(CW_tempo_uscita_mono[14].getText().toString())*10;
		MainActivity.g.PARAMETRI[57]=Integer.valueOf(CW_tempo_uscita_mono[15].getText().toString())*10;
		
		int n;
		for (n=0;n<16;n++) {
			// Longer names are cut and shorter ones are zero-padded, so each write covers exactly
			// its 20 cells and never spills into the next output's name.
			converti_byte_stringa(txt_uscite[n].getText().toString(),2280+(n*20) ,20); // limita il numero di caratteri a 20
			// The spinner position is stored as the type, and assegna_dati selects it again
			// directly when it is between 0 and 5.
			MainActivity.g.PARAMETRI[580+n]=cb_tipologia_attivazioni[n].getSelectedItemPosition();
		}
	}
		
}
