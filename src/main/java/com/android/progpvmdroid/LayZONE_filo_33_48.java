/*
 * Shows and edits the settings of 16 wired inputs, labelled 33 to 48, held in the shared
 * MainActivity.g.PARAMETRI array. onViewCreated inflates one row per input into the activity's
 * lay_inflate layout and stores each row's widgets in static arrays by row index. It then calls
 * assegna_dati to copy names and flags from PARAMETRI into the widgets, and onPause calls
 * imposta_dati to write them back. Both copies run only while MainActivity.buffer_ok is true, and
 * both need the arrays filled first. Each name takes 20 slots; each flag is one bit, split over a
 * pair of ints, one for rows 0 to 7 and one for rows 8 to 15.
 */
package com.android.progpvmdroid;

import android.app.Service;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import java.nio.charset.StandardCharsets;

public class LayZONE_filo_33_48 extends Fragment {
	
	/**
	 * The widget arrays are static and indexed by row 0 to 15, so every instance of this fragment
	 * shares them and the latest onViewCreated rebinds them. The static assegna_dati and
	 * imposta_dati read whatever widgets are bound there at the time.
	 */
	static Switch CW_area_filo_abilitata[] = new Switch[16];
	
	/**
	 * Name field of each row, copied from and to a 20-slot block of PARAMETRI starting at 1960 +
	 * row * 20.
	 */
	static EditText txt_ingressi[] = new EditText[16];
	
	static CheckBox chk_area_filo_1[] = new CheckBox[16];
	
	static CheckBox chk_area_filo_2[] = new CheckBox[16];
	static CheckBox chk_area_filo_3[] = new CheckBox[16];
    static CheckBox chk_area_filo_4[] = new CheckBox[16];
    static CheckBox chk_area_filo_5[] = new CheckBox[16];
	static CheckBox chk_area_filo_6[] = new CheckBox[16];
	static CheckBox chk_area_filo_7[] = new CheckBox[16];
    static CheckBox chk_area_filo_8[] = new CheckBox[16];
    
    /**
     * The three mode switches of a row behave like a radio group through the click listeners set
     * in onViewCreated.
     */
    static Switch opt_zona_filo_24h[] = new Switch[16];
    static Switch opt_zona_filo_normale[] = new Switch[16];
	static Switch opt_zona_filo_ritardata[] = new Switch[16];
	
    static Switch chk_zona_filo_ritardata_segui[] = new Switch[16];
    static Switch chk_zona_filo_forzata[] = new Switch[16];
    static Switch chk_zona_filo_aux[] = new Switch[16];
    
	static Switch chk_zona_radio_supervisione[] = new Switch[16];
	static Switch chk_zona_radio_autoreset[] = new Switch[16];
    
    @Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_zone_filo_33_48, null);
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Skipped while buffer_ok is false, so PARAMETRI is then left untouched when the screen is
		// left.
		if (MainActivity.buffer_ok)
			imposta_dati();
	}
	
    @Override
	public void onViewCreated(View view,Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE); 

		LinearLayout parent_lay = (LinearLayout) getActivity().findViewById(R.id.lay_inflate);

		int n;

//		NUMERO INGRESSI CABLATI
		for (n = 0; n < 16; n++) {
			// Inflated with attachToRoot false so the findViewById lookups below search only this
			// row; the row is added to parent_lay at the end of the loop.
			final View child = inflater.inflate(R.layout.child_zone_33_48, parent_lay, false);
			
			//Inizializzazione
			CW_area_filo_abilitata[n] = (Switch) child.findViewById(R.id.CW_area_filo_abilitata);

			txt_ingressi[n] = (EditText) child.findViewById(R.id.txt_ingressi);
			
			chk_area_filo_1[n] = (CheckBox) child.findViewById(R.id.chk_area_filo_1);
			
			chk_area_filo_2[n] = (CheckBox) child.findViewById(R.id.chk_area_filo_2);
			chk_area_filo_3[n] = (CheckBox) child.findViewById(R.id.chk_area_filo_3);
	    	chk_area_filo_4[n] = (CheckBox) child.findViewById(R.id.chk_area_filo_4);
	    	chk_area_filo_5[n] = (CheckBox) child.findViewById(R.id.chk_area_filo_5);
			chk_area_filo_6[n] = (CheckBox) child.findViewById(R.id.chk_area_filo_6);
			chk_area_filo_7[n] = (CheckBox) child.findViewById(R.id.chk_area_filo_7);
	    	chk_area_filo_8[n] = (CheckBox) child.findViewById(R.id.chk_area_filo_8);

	    	opt_zona_filo_24h[n] = (Switch) child.findViewById(R.id.opt_zona_filo_24h);
	    	opt_zona_filo_normale[n] = (Switch) child.findViewById(R.id.opt_zona_filo_normale);
	    	opt_zona_filo_ritardata[n] = (Switch) child.findViewById(R.id.opt_zona_filo_ritardata);
			
	    	chk_zona_filo_ritardata_segui[n] = (Switch) child.findViewById(R.id.chk_zona_filo_ritardata_segui);
	    	chk_zona_filo_forzata[n] = (Switch) child.findViewById(R.id.chk_zona_filo_forzata);
	    	chk_zona_filo_aux[n] = (Switch) child.findViewById(R.id.chk_zona_filo_aux);

			chk_zona_radio_supervisione[n] = (Switch) child.findViewById(R.id.chk_zona_radio_supervisione);
			chk_zona_radio_autoreset[n] = (Switch) child.findViewById(R.id.chk_zona_radio_autoreset);
			
			// Setto il tag al numero dell'istanza
			opt_zona_filo_24h[n].setTag(n);
	    	// The row index stored in the tag lets each listener find its own row. Clicking a mode
	    	// switch clears the other two in the same row, while the clicked switch keeps whatever
	    	// state the click gave it, so all three can end up off.
	    	opt_zona_filo_24h[n].setOnClickListener(new View.OnClickListener() 
	    	{
	    	    @Override
	    	    public void onClick(View v) 
	    	    {
	    	    	int quale = (Integer)v.getTag();
	    	    	
	    	    	opt_zona_filo_normale[quale].setChecked(false);
				    opt_zona_filo_ritardata[quale].setChecked(false);
	    	    }
			});
			
			// Setto il tag al numero dell'istanza
			opt_zona_filo_normale[n].setTag(n);
	    	opt_zona_filo_normale[n].setOnClickListener(new View.OnClickListener() 
	    	{
	    	    @Override
	    	    public void onClick(View v) 
	    	    {
	    	    	int quale = (Integer)v.getTag();
	    	    	
	    	    	opt_zona_filo_24h[quale].setChecked(false);
	    	    	opt_zona_filo_ritardata[quale].setChecked(false);
	    	    }
			});
	    	
			// Setto il tag al numero dell'istanza
			opt_zona_filo_ritardata[n].setTag(n);
	    	opt_zona_filo_ritardata[n].setOnClickListener(new View.OnClickListener() 
	    	{
	    	    @Override
	    	    public void onClick(View v) 
	    	    {
	    	    	int quale = (Integer)v.getTag();
	    	    	
	    	    	opt_zona_filo_normale[quale].setChecked(false);
			    	opt_zona_filo_24h[quale].setChecked(false);
	    	    }
			});
	    	
			parent_lay.addView(child);
		}
	    	
    	for (n = 0; n < 16; n++) {
    		// Labels run from 33 to 48: row 0 shows "33" and row 15 shows "48", with %02d padding
    		// to two digits.
    		CW_area_filo_abilitata[n].setText(String.format("%02d", 33 + n));
		}

		// Runs only after all 16 rows are bound, since assegna_dati touches every slot of every
		// array.
		if (MainActivity.buffer_ok)
			assegna_dati();
    }
    
	/**
	 * Tests a 1-based bit position by halving the number until it reaches that position. Example:
	 * number 5 (binary 101), position 3. At i=1, 5 is odd but i≠3, so j becomes 2. At i=2, j
	 * becomes 1. At i=3, j is odd and i equals 3, so the result is true. With position 2, the loop
	 * halves 2 to 1 at i=2 and returns false. Zero returns false for any position.
	 */
	private static boolean isBitSet(int number, int position) {
		boolean bitSet = true;
		int j = number;
		boolean stop = false;

		for (int i = 1; stop != true; i++) {
			if (j == 0) {
				bitSet = false;
				stop = true;
			}
			
			else if (((j % 2) == 1) && (i == position)) {
				stop = true;
			}
			 
			else {
				j = j / 2;
			
				if (i >= position) {
					bitSet = false;
					stop = true;
				}
			}
		}

		return bitSet;
	}

	/**
	 * Builds a string from len consecutive PARAMETRI values, one char each. trim then removes
	 * leading and trailing characters up to U+0020, which drops the zero padding written by
	 * converti_byte_stringa.
	 */
	private static String estrai_stringa(int inizio, int len) {
		String str_tmp="";
		
		for(int n=0;n<len;n++)
			str_tmp+=(char)MainActivity.g.PARAMETRI[inizio+n];

		return str_tmp.trim();
	}

	public static void assegna_dati() {
		String str_tmp;

		//NUMERO INGRESSI CABLATI
		for(int n=0 ; n < 16 ; n++) {
			// Row n's name occupies PARAMETRI[1960 + n*20] through the next 19 slots; row 1 starts
			// at 1980.
			str_tmp = estrai_stringa(1960+n*20, 20);
			txt_ingressi[n].setText(str_tmp);
		}

		// esp is the 1-based bit for the current n and always equals n + 1. Row n uses that bit in
		// the lower int of each pair, and row n + 8 uses the same bit in the upper one. For row 10
		// (label 43), n is 2, so bit 3 (mask 4) of PARAMETRI[93] gives its enable state.
		int esp=1;

//		NUMERO INGRESSI CABLATI
		for(int n=0 ; n < 8 ; n++) {
			// Pairs used: 92/93 enable; 94 to 99 areas 1 to 3; 7716 to 7725 areas 4 to 8; 100 to
			// 105 the three modes; 164/165, 106/107 and 198/199 the follow, forced and aux
			// switches; 108 to 111 the two radio switches. imposta_dati writes the same pairs.
			CW_area_filo_abilitata[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[92], esp));
			CW_area_filo_abilitata[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[93], esp));
			
			chk_area_filo_1[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[94], esp));
			chk_area_filo_1[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[95], esp));
			
			chk_area_filo_2[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[96], esp));
			chk_area_filo_2[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[97], esp));
			chk_area_filo_3[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[98], esp));
			chk_area_filo_3[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[99], esp));
			chk_area_filo_4[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7716], esp));
			chk_area_filo_4[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7717], esp));
			chk_area_filo_5[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7718], esp));
			chk_area_filo_5[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7719], esp));
			chk_area_filo_6[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7720], esp));
			chk_area_filo_6[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7721], esp));
			chk_area_filo_7[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7722], esp));
			chk_area_filo_7[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7723], esp));
			chk_area_filo_8[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7724], esp));
			chk_area_filo_8[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7725], esp));

			opt_zona_filo_24h[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[100], esp));
			opt_zona_filo_24h[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[101], esp));
			opt_zona_filo_normale[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[102], esp));
			opt_zona_filo_normale[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[103], esp));
			opt_zona_filo_ritardata[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[104], esp));
			opt_zona_filo_ritardata[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[105], esp));

			chk_zona_filo_ritardata_segui[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[164], esp));
			chk_zona_filo_ritardata_segui[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[165], esp));
			chk_zona_filo_forzata[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[106], esp));
			chk_zona_filo_forzata[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[107], esp));
			chk_zona_filo_aux[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[198], esp));
			chk_zona_filo_aux[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[199], esp));

			chk_zona_radio_supervisione[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[108], esp));
			chk_zona_radio_supervisione[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[109], esp));
			chk_zona_radio_autoreset[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[110], esp));
			chk_zona_radio_autoreset[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[111], esp));
			
			esp++;
		}
	}
		
	/**
	 * Sets or clears a bit using the same 1-based numbering as isBitSet, leaving the other bits as
	 * they are. Example: value 4, posizione 1 and val true give 4 | 1 = 5; then val false with
	 * posizione 3 gives 5 & ~4 = 1.
	 */
	public static void imposta(Boolean val, int pos, int posizione) {
		if(val)
			MainActivity.g.PARAMETRI[pos] = MainActivity.g.PARAMETRI[pos] | (1 << (posizione-1));
		else
			MainActivity.g.PARAMETRI[pos] = MainActivity.g.PARAMETRI[pos] & ~(1 << (posizione-1));
	}

	/**
	 * Writes str into len slots from byte_start, one ISO-8859-1 byte per character, stored as 0 to
	 * 255. Characters the charset can't encode become its replacement byte. Longer strings are cut
	 * to len and shorter ones are padded with zeros. Example: "ABC" with len 20 fills three slots
	 * and zeroes the other 17.
	 */
	public static void converti_byte_stringa(String str, int byte_start, int len) {
		byte[] str_byte;
		int lenStr = len;

		// Se la stringa è più corta della variabile len
		if (str.length() < len)
			lenStr = str.length();
		
		// One ISO-8859-1 byte per character, so the byte count is str.length().
		str_byte = str.getBytes(StandardCharsets.ISO_8859_1);

		// & 0xFF keeps byte values 128 to 255 positive instead of sign-extending them.
		for(int n=0; n < lenStr; n++)
			MainActivity.g.PARAMETRI[byte_start+n]=str_byte[n] & 0xFF;

		// Starts right after the written bytes; when str is at least len long, this loop does
		// nothing.
		for(int n=str_byte.length; n < len; n++)
			MainActivity.g.PARAMETRI[byte_start+n]=0;
	}

	/**
	 * Mirror of assegna_dati: it writes the names first, then every flag bit, into the same
	 * PARAMETRI slots that method reads.
	 */
	public static void imposta_dati() {
		for(int n=0 ; n < 16 ; n++)
			converti_byte_stringa(txt_ingressi[n].getText().toString(), 1960+n*20, 20);

		int esp=1;
		
//		NUMERO INGRESSI CABLATI
		for(int n=0 ; n < 8 ; n++) {
			// Each call changes only bit esp, which runs from 1 to 8, so higher bits in these ints
			// keep their values.
			imposta(CW_area_filo_abilitata[n].isChecked(), 92, esp);
			imposta(CW_area_filo_abilitata[n+8].isChecked(), 93, esp);
			
			imposta(chk_area_filo_1[n].isChecked(), 94, esp);
			imposta(chk_area_filo_1[n+8].isChecked(), 95, esp);
			
			imposta(chk_area_filo_2[n].isChecked(), 96, esp);
			imposta(chk_area_filo_2[n+8].isChecked(), 97, esp);
			imposta(chk_area_filo_3[n].isChecked(), 98, esp);
			imposta(chk_area_filo_3[n+8].isChecked(), 99, esp);
			imposta(chk_area_filo_4[n].isChecked(), 7716, esp);
			imposta(chk_area_filo_4[n+8].isChecked(), 7717, esp);
			imposta(chk_area_filo_5[n].isChecked(), 7718, esp);
			imposta(chk_area_filo_5[n+8].isChecked(), 7719, esp);
			imposta(chk_area_filo_6[n].isChecked(), 7720, esp);
			imposta(chk_area_filo_6[n+8].isChecked(), 7721, esp);
			imposta(chk_area_filo_7[n].isChecked(), 7722, esp);
			imposta(chk_area_filo_7[n+8].isChecked(), 7723, esp);
			imposta(chk_area_filo_8[n].isChecked(), 7724, esp);
			imposta(chk_area_filo_8[n+8].isChecked(), 7725, esp);

			imposta(opt_zona_filo_24h[n].isChecked(), 100, esp);
			imposta(opt_zona_filo_24h[n+8].isChecked(), 101, esp);
			imposta(opt_zona_filo_normale[n].isChecked(), 102, esp);
			imposta(opt_zona_filo_normale[n+8].isChecked(), 103, esp);
			imposta(opt_zona_filo_ritardata[n].isChecked(), 104, esp);
			imposta(opt_zona_filo_ritardata[n+8].isChecked(), 105, esp);
			
			imposta(chk_zona_filo_ritardata_segui[n].isChecked(), 164, esp);
			imposta(chk_zona_filo_ritardata_segui[n+8].isChecked(), 165, esp);
			imposta(chk_zona_filo_forzata[n].isChecked(), 106, esp);
			imposta(chk_zona_filo_forzata[n+8].isChecked(), 107, esp);
			imposta(chk_zona_filo_aux[n].isChecked(), 198, esp);
			imposta(chk_zona_filo_aux[n+8].isChecked(), 199, esp);
			
			imposta(chk_zona_radio_supervisione[n].isChecked(), 108, esp);
			imposta(chk_zona_radio_supervisione[n+8].isChecked(), 109, esp);
			imposta(chk_zona_radio_autoreset[n].isChecked(), 110, esp);
			imposta(chk_zona_radio_autoreset[n+8].isChecked(), 111, esp);
			
			esp++;
		}
	}
}
