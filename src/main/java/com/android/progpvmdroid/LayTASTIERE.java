/*
 * Edits, for eight areas, a 32-character name and sixteen keyboard checkboxes, plus four option
 * checkboxes, all held in the shared array g.PARAMETRI. onViewCreated inflates one row per area,
 * stores its widgets in the static arrays and, when buffer_ok is set, calls assegna_dati to load
 * them from the array. onPause calls imposta_dati to write them back. Each keyboard column maps to
 * one byte, 6352 to 6367, in which bit n+1 belongs to area n, and names take 32 bytes each from
 * 2738. The static methods act on the widgets bound last, so onViewCreated must run before them.
 */
package com.android.progpvmdroid;

import static com.android.progpvmdroid.MainActivity.buffer_ok;
import static com.android.progpvmdroid.MainActivity.g;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.nio.charset.StandardCharsets;

public class LayTASTIERE extends Fragment{
		 
    /**
     * Static so the static load and save methods can reach the widgets; the row loop fills only
     * indices 0 to 7, one per area.
     */
    static TextView  [] txt_n_AREA = new TextView[32];
    static EditText  [] txt_nome_AREA = new EditText[32];
    /**
     * Vincola_tastiera_k[n] is the checkbox for keyboard k in area n and maps to bit n+1 (1-based)
     * of byte 6351+k.
     */
    static CheckBox  [] Vincola_tastiera_1 = new CheckBox[8];
    static CheckBox  [] Vincola_tastiera_2 = new CheckBox[8];
    static CheckBox  [] Vincola_tastiera_3 = new CheckBox[8];
    static CheckBox  [] Vincola_tastiera_4 = new CheckBox[8];
    static CheckBox  [] Vincola_tastiera_5 = new CheckBox[8];
    static CheckBox  [] Vincola_tastiera_6 = new CheckBox[8];
    static CheckBox  [] Vincola_tastiera_7 = new CheckBox[8];
    static CheckBox  [] Vincola_tastiera_8 = new CheckBox[8];
    static CheckBox  [] Vincola_tastiera_9 = new CheckBox[8];
    static CheckBox  [] Vincola_tastiera_10 = new CheckBox[8];
    static CheckBox  [] Vincola_tastiera_11 = new CheckBox[8];
    static CheckBox  [] Vincola_tastiera_12 = new CheckBox[8];
    static CheckBox  [] Vincola_tastiera_13 = new CheckBox[8];
    static CheckBox  [] Vincola_tastiera_14 = new CheckBox[8];
    static CheckBox  [] Vincola_tastiera_15 = new CheckBox[8];
    static CheckBox  [] Vincola_tastiera_16 = new CheckBox[8];
    /**
     * Four option flags stored in bits 1 to 4 of byte 29.
     */
    static CheckBox 
    cw_ins_tasto_totale,
    cw_ins_tasto_A,
    cw_ins_tasto_B,
    cw_ins_tasto_C;
   	  
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	  View view=inflater.inflate(R.layout.fragment_tastiere, null); 
	  return view;
	 }
	 @Override
		public void onPause() {
			// Saving on pause puts edits into g.PARAMETRI when the page is left; nothing is
			// written while buffer_ok is false.
			super.onPause();
		 // ******** Rileva cambiamenti
		 if (buffer_ok) imposta_dati();
		}
	 @Override
	 public void onViewCreated(View view, Bundle savedInstanceState) {
		 super.onViewCreated(view, savedInstanceState);
		 LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		 // Una riga per ciascuna delle 8 aree
		 LinearLayout parent_lay = (LinearLayout)getActivity().findViewById(R.id.lay_inflate);
		   // The row container is looked up through the activity, so this fragment's view must
		   // already be attached. Each pass inflates a row without attaching it, records its
		   // widgets at index n, then adds the row.
		   for(int n=0;n<8;n++) {
			   View child = inflater.inflate(R.layout.child_tastiere, parent_lay, false);
			   txt_n_AREA[n]=((TextView)child.findViewById(R.id.txt_n_AREA));
			   txt_nome_AREA[n]=((EditText)child.findViewById(R.id.txt_nome_AREA));
			   Vincola_tastiera_1[n]=((CheckBox)child.findViewById(R.id.Vincola_tastiera_1));
			   Vincola_tastiera_2[n]=((CheckBox)child.findViewById(R.id.Vincola_tastiera_2));
			   Vincola_tastiera_3[n]=((CheckBox)child.findViewById(R.id.Vincola_tastiera_3));
			   Vincola_tastiera_4[n]=((CheckBox)child.findViewById(R.id.Vincola_tastiera_4));
			   Vincola_tastiera_5[n]=((CheckBox)child.findViewById(R.id.Vincola_tastiera_5));
			   Vincola_tastiera_6[n]=((CheckBox)child.findViewById(R.id.Vincola_tastiera_6));
			   Vincola_tastiera_7[n]=((CheckBox)child.findViewById(R.id.Vincola_tastiera_7));
			   Vincola_tastiera_8[n]=((CheckBox)child.findViewById(R.id.Vincola_tastiera_8));
			   Vincola_tastiera_9[n]=((CheckBox)child.findViewById(R.id.Vincola_tastiera_9));
			   Vincola_tastiera_10[n]=((CheckBox)child.findViewById(R.id.Vincola_tastiera_10));
			   Vincola_tastiera_11[n]=((CheckBox)child.findViewById(R.id.Vincola_tastiera_11));
			   Vincola_tastiera_12[n]=((CheckBox)child.findViewById(R.id.Vincola_tastiera_12));
			   Vincola_tastiera_13[n]=((CheckBox)child.findViewById(R.id.Vincola_tastiera_13));
			   Vincola_tastiera_14[n]=((CheckBox)child.findViewById(R.id.Vincola_tastiera_14));
			   Vincola_tastiera_15[n]=((CheckBox)child.findViewById(R.id.Vincola_tastiera_15));
			   Vincola_tastiera_16[n]=((CheckBox)child.findViewById(R.id.Vincola_tastiera_16));
			   parent_lay.addView(child);
		   }
		   // Labels read Area 01 to Area 08.
		   for(int n=0;n<8;n++) txt_n_AREA[n].setText(String.format("Area %02d", n+1));
		   cw_ins_tasto_totale = (CheckBox)getActivity().findViewById(R.id.cw_ins_tasto_totale);
		   cw_ins_tasto_A = (CheckBox)getActivity().findViewById(R.id.cw_ins_tasto_A);
		   cw_ins_tasto_B = (CheckBox)getActivity().findViewById(R.id.cw_ins_tasto_B);
		   cw_ins_tasto_C = (CheckBox)getActivity().findViewById(R.id.cw_ins_tasto_C);

		   // Loading comes only after every widget is bound, since assegna_dati dereferences all
		   // of them.
		   if (buffer_ok) assegna_dati();
	 }
	 
	    /**
	     * Tests bit position-1 of number, with position counted from 1, by halving temp once per
	     * step and checking the low bit only at the requested step. Example: number 5 (binary
	     * 101), position 3: temp goes 5, 2, 1 and is odd at step 3, so true; position 2 sees temp
	     * 2, even, so false. Zero, or a position below 1, gives false.
	     */
	    private static boolean isBitSet(int number, int position){
	        int temp = number;
	        for(int currPos = 1; number != 0 && currPos <= position ; currPos++){   
	        	  if(temp%2 == 1 && currPos == position) return true;
	        	  temp/=2;
	        }
	        return false;
	    }
	    /**
	     * Takes each array value from inizio as one character. trim drops leading and trailing
	     * characters up to space, which removes the zero padding converti_byte_stringa writes.
	     */
	    private static String estrai_stringa(int inizio, int len) {
	    	String str_tmp= "";
	    	for (int n=0;n<len;n++) str_tmp = str_tmp + (char)g.PARAMETRI[inizio+n];
    		 return str_tmp.trim();
	    }
		/**
		 * esp is the 1-based bit for area n, so area 0 reads bit 1 of each of bytes 6352 to 6367
		 * and area 7 reads bit 8. The name of area n starts at 2738+n*32, e.g. area 2 at 2802.
		 */
		public static void assegna_dati() {
			int esp=1;
			String str_tmp;
			 for(int n=0;n<8;n++) {
	    		 str_tmp = estrai_stringa(2738+n*32, 32);
	    	     txt_nome_AREA[n].setText(str_tmp);
	    	     Vincola_tastiera_1[n].setChecked(isBitSet(g.PARAMETRI[6352], esp));
	    	     Vincola_tastiera_2[n].setChecked(isBitSet(g.PARAMETRI[6353], esp));
	    	     Vincola_tastiera_3[n].setChecked(isBitSet(g.PARAMETRI[6354], esp));
	    	     Vincola_tastiera_4[n].setChecked(isBitSet(g.PARAMETRI[6355], esp));
	    	     Vincola_tastiera_5[n].setChecked(isBitSet(g.PARAMETRI[6356], esp));
	    	     Vincola_tastiera_6[n].setChecked(isBitSet(g.PARAMETRI[6357], esp));
	    	     Vincola_tastiera_7[n].setChecked(isBitSet(g.PARAMETRI[6358], esp));
	    	     Vincola_tastiera_8[n].setChecked(isBitSet(g.PARAMETRI[6359], esp));
	    	     Vincola_tastiera_9[n].setChecked(isBitSet(g.PARAMETRI[6360], esp));
	    	     Vincola_tastiera_10[n].setChecked(isBitSet(g.PARAMETRI[6361], esp));
	    	     Vincola_tastiera_11[n].setChecked(isBitSet(g.PARAMETRI[6362], esp));
	    	     Vincola_tastiera_12[n].setChecked(isBitSet(g.PARAMETRI[6363], esp));
	    	     Vincola_tastiera_13[n].setChecked(isBitSet(g.PARAMETRI[6364], esp));
	    	     Vincola_tastiera_14[n].setChecked(isBitSet(g.PARAMETRI[6365], esp));
	    	     Vincola_tastiera_15[n].setChecked(isBitSet(g.PARAMETRI[6366], esp));
	    	     Vincola_tastiera_16[n].setChecked(isBitSet(g.PARAMETRI[6367], esp));
	    	     esp++;
			 }
	    	     cw_ins_tasto_totale.setChecked(isBitSet(g.PARAMETRI[29], 1));
	    	     cw_ins_tasto_A.setChecked(isBitSet(g.PARAMETRI[29], 2));
	    	     cw_ins_tasto_B.setChecked(isBitSet(g.PARAMETRI[29], 3));
	    	     cw_ins_tasto_C.setChecked(isBitSet(g.PARAMETRI[29], 4));
		} 
/*
 * Gestione dei dati */
		 public static void imposta(Boolean val, int pos,int position){
			 // Turns the 1-based bit number into a shift; e.g. position 3 gives mask 0x04, ORed in
			 // to set or ANDed with its complement to clear, so the other bits in the byte keep
			 // their values.
			 position-=1;
			 if (val) g.PARAMETRI[pos] = g.PARAMETRI[pos] | (0x01 << position);
			     else g.PARAMETRI[pos] = g.PARAMETRI[pos] & ~(0x01 << position);
		 }
			/**
			 * Writes exactly len array slots from byte_start: characters ISO-8859-1 cannot encode
			 * become '?', text longer than len is cut, and slots past the text are zeroed. E.g.
			 * "Sala" with len 32 fills 4 slots and zeroes 28.
			 */
			public static void  converti_byte_stringa(String str, int byte_start, int len) {
				  
		        int lenStr = len;
				// One ISO-8859-1 byte per character, as estrai_stringa reads it back.
				byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1);
		        if (bytes.length < len) lenStr = bytes.length; 
		        // The 0xFF mask keeps characters 128 to 255 positive instead of negative byte
		        // values, so estrai_stringa reads back the same character.
		        for(int n=0;n<lenStr;n++) g.PARAMETRI[byte_start+n]= bytes[n] & 0xFF;
		        for(int n=lenStr;n<len;n++) g.PARAMETRI[byte_start+n]=0; // Azzera
		 }
		/**
		 * Mirrors assegna_dati with the same offsets and bit numbers, so each widget goes back to
		 * the place it was read from; all eight names and all 128 keyboard bits are rewritten on
		 * every call, changed or not.
		 */
		public static void imposta_dati() {
		     int esp=1;
		    	 for(int n=0;n<8;n++) {
		    		 converti_byte_stringa(txt_nome_AREA[n].getText().toString(),2738+n*32, 32);
			    	 imposta(Vincola_tastiera_1[n].isChecked(),6352,esp);
			    	 imposta(Vincola_tastiera_2[n].isChecked(),6353,esp);
			    	 imposta(Vincola_tastiera_3[n].isChecked(),6354,esp);
			    	 imposta(Vincola_tastiera_4[n].isChecked(),6355,esp);
			    	 imposta(Vincola_tastiera_5[n].isChecked(),6356,esp);
			    	 imposta(Vincola_tastiera_6[n].isChecked(),6357,esp);
			    	 imposta(Vincola_tastiera_7[n].isChecked(),6358,esp);
			    	 imposta(Vincola_tastiera_8[n].isChecked(),6359,esp);
			    	 imposta(Vincola_tastiera_9[n].isChecked(),6360,esp);
			    	 imposta(Vincola_tastiera_10[n].isChecked(),6361,esp);
			    	 imposta(Vincola_tastiera_11[n].isChecked(),6362,esp);
			    	 imposta(Vincola_tastiera_12[n].isChecked(),6363,esp);
			    	 imposta(Vincola_tastiera_13[n].isChecked(),6364,esp);
			    	 imposta(Vincola_tastiera_14[n].isChecked(),6365,esp);
			    	 imposta(Vincola_tastiera_15[n].isChecked(),6366,esp);
			    	 imposta(Vincola_tastiera_16[n].isChecked(),6367,esp);
					 esp++;
		    	 }
				 // Only bits 1 to 4 of byte 29 are touched here.
				 imposta(cw_ins_tasto_totale.isChecked(),29,1);
				 imposta(cw_ins_tasto_A.isChecked(),29,2);
				 imposta(cw_ins_tasto_B.isChecked(),29,3);
				 imposta(cw_ins_tasto_C.isChecked(),29,4);
		    	 
			 } 
}
