/*
 * Builds 32 rows of switches and checkboxes and moves their states to and from bits of
 * MainActivity.g.PARAMETRI. onViewCreated inflates one child row per index into lay_inflate and
 * keeps its widgets in static arrays indexed 0..31. When MainActivity.buffer_ok is set, it fills
 * them through assegna_dati, and onPause writes them back through imposta_dati under the same
 * flag. Row n uses bits 1 to 5 of cell 6400+n*4, bits 1 to 6 of cell 6401+n*4 and bits 1 to 6 of
 * cell 7830+n, and both transfer methods map each widget to the same bit.
 */
package com.android.progpvmdroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import java.nio.charset.StandardCharsets;

public class LayCRYPTO extends Fragment {
	
    	/**
    	 * Row widgets indexed 0..31; they are static so the static transfer methods can reach
    	 * them, and every onViewCreated replaces them with the newest view's rows.
    	 */
    	static Switch[]  pass_abil=new Switch[32];
	
	static CheckBox[]  TEL_AREA_TOTALE=new CheckBox[32];
	
	static CheckBox[]  pass_AREA_A=new CheckBox[32];
	static CheckBox[]  pass_AREA_B=new CheckBox[32];
	static CheckBox[]  pass_AREA_C=new CheckBox[32];
	static CheckBox[]  pass_AREA_D=new CheckBox[32];
	static CheckBox[]  pass_AREA_E=new CheckBox[32];
	static CheckBox[]  pass_AREA_F=new CheckBox[32];
	static CheckBox[]  pass_AREA_G=new CheckBox[32];
	static CheckBox[]  pass_AREA_H=new CheckBox[32];
	
	static CheckBox[]  pass_SOLO_INS=new CheckBox[32];
	
	static CheckBox[]  TEL_TASTO1_USCITA1=new CheckBox[32];
	static CheckBox[]  TEL_TASTO2_USCITA2=new CheckBox[32];
	static CheckBox[]  TEL_TASTO3_USCITA3=new CheckBox[32];
	static CheckBox[]  TEL_TASTO4_USCITA4=new CheckBox[32];
	static CheckBox[]  TEL_TASTO4_USCITA1=new CheckBox[32];
	static CheckBox[]  TEL_TASTO1234_USCITA1234=new CheckBox[32];

	static Button[]  CW_TEST_crypto=new Button[32];
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    		View view = inflater.inflate(R.layout.fragment_crypto, null); 
   		return view;
    }

    @Override
    public void onResume() {
    	super.onResume();
    }
    
	@Override
	public void onPause() {
        super.onPause();  // Always call the superclass method first
        // le trasforma in byte e le carico nel buffer di trasmissione
        if (MainActivity.buffer_ok) imposta_dati();
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View ChildView;
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout parent_lay = (LinearLayout) getActivity().findViewById(R.id.lay_inflate);
		
		int n;

		// Each row is inflated without attaching and then added at the end of its pass, so rows
		// are appended in index order after any children the container already has.
		for (n=0;n<32;n++) {
			ChildView=inflater.inflate(R.layout.child_crypto, parent_lay,false);

	        	pass_abil[n] = (Switch) ChildView.findViewById(R.id.pass_abil);
			TEL_AREA_TOTALE[n] = (CheckBox) ChildView.findViewById(R.id.TEL_AREA_TOTALE);
			pass_AREA_A[n] = (CheckBox) ChildView.findViewById(R.id.pass_AREA_A);
			pass_AREA_B[n] = (CheckBox) ChildView.findViewById(R.id.pass_AREA_B);
			pass_AREA_C[n] = (CheckBox) ChildView.findViewById(R.id.pass_AREA_C);
			pass_AREA_D[n] = (CheckBox) ChildView.findViewById(R.id.pass_AREA_D);
			pass_AREA_E[n] = (CheckBox) ChildView.findViewById(R.id.pass_AREA_E);
			pass_AREA_F[n] = (CheckBox) ChildView.findViewById(R.id.pass_AREA_F);
			pass_AREA_G[n] = (CheckBox) ChildView.findViewById(R.id.pass_AREA_G);
			pass_AREA_H[n] = (CheckBox) ChildView.findViewById(R.id.pass_AREA_H);
			pass_SOLO_INS[n] = (CheckBox) ChildView.findViewById(R.id.pass_SOLO_INS);

	        	TEL_TASTO1_USCITA1[n] = (CheckBox) ChildView.findViewById(R.id.TEL_TASTO1_USCITA1);
	        	TEL_TASTO2_USCITA2[n] = (CheckBox) ChildView.findViewById(R.id.TEL_TASTO2_USCITA2);
	        	TEL_TASTO3_USCITA3[n] = (CheckBox) ChildView.findViewById(R.id.TEL_TASTO3_USCITA3);
	        	TEL_TASTO4_USCITA4[n] = (CheckBox) ChildView.findViewById(R.id.TEL_TASTO4_USCITA4);
	        	TEL_TASTO4_USCITA1[n] = (CheckBox) ChildView.findViewById(R.id.TEL_TASTO4_USCITA1);
	        	TEL_TASTO1234_USCITA1234[n] = (CheckBox) ChildView.findViewById(R.id.TEL_TASTO1234_USCITA1234);
	        	CW_TEST_crypto[n] = (Button) ChildView.findViewById(R.id.CW_TEST_crypto);

	        	parent_lay.addView(ChildView);
		}
		// stampa il numero nel pulsante
		for (n=0;n<32;n++) pass_abil[n].setText(String.format("%02d",n+1));
		
		// leggo dalla ACT e mi preparo ad inviarle
		if (MainActivity.buffer_ok) assegna_dati();

	}

	/**
	 * Same 1-based test as in LayATTIVAZIONI: a cell value of 3 gives true for bits 1 and 2 and
	 * false for bit 3.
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
     * Reads three cells per row into the row's widgets; for row 2 these are cells 6408, 6409 and
     * 7832. The 6400 block advances four cells per row, but only the first two of each four are
     * read here.
     */
    public static void assegna_dati(){
    		int n;
    		
    		for (n=0;n<32;n++){
    			// Cell 6400+n*4 carries the enable switch in bit 1, areas A and B in bits 2 and 3,
    			// the total-area box in bit 4 and pass_SOLO_INS in bit 5.
    			pass_abil[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6400+(n*4)], 1));
 			pass_AREA_A[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6400+(n*4)], 2));
 			pass_AREA_B[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6400+(n*4)], 3));
 			TEL_AREA_TOTALE[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6400+(n*4)], 4));
   			pass_SOLO_INS[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6400+(n*4)], 5));

	        	TEL_TASTO1_USCITA1[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6401+(n*4)], 1));
	        	TEL_TASTO2_USCITA2[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6401+(n*4)], 2));
	        	TEL_TASTO3_USCITA3[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6401+(n*4)], 3));
	        	TEL_TASTO4_USCITA4[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6401+(n*4)], 4));
	        	TEL_TASTO1234_USCITA1234[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6401+(n*4)], 5));
	        	TEL_TASTO4_USCITA1[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6401+(n*4)], 6));

    			// Areas C to H sit in a separate block with one cell per row, so row 31 uses cell
    			// 7861.
    			pass_AREA_C[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7830+(n)], 1));
    			pass_AREA_D[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7830+(n)], 2));
    			pass_AREA_E[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7830+(n)], 3));
    			pass_AREA_F[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7830+(n)], 4));
    			pass_AREA_G[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7830+(n)], 5));
    			pass_AREA_H[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7830+(n)], 6));
    		}
    }
		
	/**
	 * A read-modify-write of one bit, so bits this class never assigns, such as bits 6 to 8 of
	 * cell 6400+n*4, keep whatever value they had; position 5 clears with the mask ~16.
	 */
	public static void imposta(Boolean val,int pos,int position){
		int shift=position-1;
		if (val) MainActivity.g.PARAMETRI[pos] |= 1<<shift;
		else 	MainActivity.g.PARAMETRI[pos] &= ~(1<<shift);
	}
	
	/**
	 * Copies up to len ISO-8859-1 bytes of str from byte_start and zero-fills the remainder.
	 * Nothing in this class calls it.
	 */
	public static void converti_byte_stringa(String str,int byte_start,int len) {
		int n;
		int lenStr=len;
		byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1); // coverte in byte
		if (bytes.length<len) lenStr=bytes.length;
		for (n=0;n<lenStr;n++) MainActivity.g.PARAMETRI[byte_start+n]= bytes[n] & 0xFF;
		for (n=lenStr;n<len;n++) MainActivity.g.PARAMETRI[byte_start+n]= 0x0;
	}
	
	/**
	 * Writes each widget's state into the bit assegna_dati reads it from; only those bits change,
	 * and the third and fourth cells of each four-cell group are left untouched.
	 */
	public static void imposta_dati(){
		int n;

		for (n=0;n<32;n++){
			// la costruisco partendo dai singoli bit
			imposta(pass_abil[n].isChecked(),6400+(n*4),1);
			
			imposta(pass_AREA_A[n].isChecked(),6400+(n*4),2);
			imposta(pass_AREA_B[n].isChecked(),6400+(n*4),3);
			
			imposta(TEL_AREA_TOTALE[n].isChecked(),6400+(n*4),4);
			imposta(pass_SOLO_INS[n].isChecked(),6400+(n*4),5);

			imposta(TEL_TASTO1_USCITA1[n].isChecked(),6401+(n*4),1);
			imposta(TEL_TASTO2_USCITA2[n].isChecked(),6401+(n*4),2);
			imposta(TEL_TASTO3_USCITA3[n].isChecked(),6401+(n*4),3);
			imposta(TEL_TASTO4_USCITA4[n].isChecked(),6401+(n*4),4);
			imposta(TEL_TASTO1234_USCITA1234[n].isChecked(),6401+(n*4),5);
			imposta(TEL_TASTO4_USCITA1[n].isChecked(),6401+(n*4),6);

			imposta(pass_AREA_C[n].isChecked(),7830+(n),1);
			imposta(pass_AREA_D[n].isChecked(),7830+(n),2);
			imposta(pass_AREA_E[n].isChecked(),7830+(n),3);
			imposta(pass_AREA_F[n].isChecked(),7830+(n),4);
			imposta(pass_AREA_G[n].isChecked(),7830+(n),5);
			imposta(pass_AREA_H[n].isChecked(),7830+(n),6);
		}
	}
		
}
