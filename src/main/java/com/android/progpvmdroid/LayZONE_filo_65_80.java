/*
 * Edits wired zones 65 to 80 of the parameter buffer MainActivity.g.PARAMETRI through sixteen
 * inflated rows of controls. onViewCreated inflates one row per zone into the activity's
 * lay_inflate container and stores each row's widgets in static arrays indexed 0 to 15. It then
 * fills them with assegna_dati when MainActivity.buffer_ok is set, and onPause writes them back
 * with imposta_dati under the same flag. Most flags are packed one bit per zone: rows 0 to 7 use
 * bits 1 to 8 of one byte, and rows 8 to 15 use the same bits of the next byte. Names are 20-byte
 * fields and balance references are two-byte high-byte-first values, each handled by a matching
 * read and write helper.
 */
package com.android.progpvmdroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.ArrayList;
import java.nio.charset.StandardCharsets;

public class LayZONE_filo_65_80 extends Fragment 
{
	/**
	 * The widget arrays are static, so the static assegna_dati and imposta_dati act on whichever
	 * rows the latest onViewCreated bound. Calling either before that throws a
	 * NullPointerException on the empty slots. Index n is the same row in every array, labelled
	 * zone 65 + n.
	 */
	static Switch[] CW_area_filo_abilitata = new Switch[16]; 
	static EditText[] txt_ingressi = new EditText[16];
	static CheckBox[] chk_area_filo_1 = new CheckBox[16];
	static CheckBox[] chk_area_filo_2 = new CheckBox[16];
	static CheckBox[] chk_area_filo_3 = new CheckBox[16];
	static CheckBox[] chk_area_filo_4 = new CheckBox[16];
	static CheckBox[] chk_area_filo_5 = new CheckBox[16];
	static CheckBox[] chk_area_filo_6 = new CheckBox[16];
	static CheckBox[] chk_area_filo_7 = new CheckBox[16];
	static CheckBox[] chk_area_filo_8 = new CheckBox[16];
	static Switch[] opt_zona_filo_24h = new Switch[16];
	static Switch[] opt_zona_filo_normale = new Switch[16];
	static Switch[] opt_zona_filo_ritardata = new Switch[16];
	static Switch[] chk_zona_filo_ritardata_segui = new Switch[16];
	static Switch[] chk_zona_filo_forzata = new Switch[16];
	static Switch[] chk_zona_filo_aux = new Switch[16];
	static Spinner[] cb_bilanciamento = new Spinner[16];
	static Spinner[] cb_offset_bil = new Spinner[16];


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        // The view is inflated with no parent. The zone rows are not added to this view but to the
        // container found through getActivity() in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_zone_filo_65_80, null);
        return view;
	}
	@Override
	public void onPause() 
	{
	    super.onPause();
	    // The buffer is written only when one has been loaded, the same guard used in
	    // onViewCreated, so widgets never filled from the buffer are not written into it.
	    if (MainActivity.buffer_ok)
	    	imposta_dati();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
	    // The system inflater is used because each row is inflated against lay_inflate, which is
	    // looked up in the whole activity rather than in this fragment's own view.
	    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
        LinearLayout parent_lay = (LinearLayout) getActivity().findViewById(R.id.lay_inflate);        
           	for (int n = 0; n < 16; n++) 
           	{        		
        		// attachToRoot is false, so the row takes its layout parameters from parent_lay
        		// but is attached only by the addView at the end of the loop body, after its
        		// widgets are bound.
        		View child = inflater.inflate(R.layout.child_zone_65_80, parent_lay, false);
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
                cb_bilanciamento[n] = (Spinner) child.findViewById(R.id.cb_bilanciamento);
                cb_offset_bil[n] = (Spinner) child.findViewById(R.id.cb_offset_bil);
                // The row index is stored as the view tag because n changes on every pass and
                // cannot be captured by the anonymous listeners; each listener reads the tag back
                // to reach the sibling switches of its own row.
                opt_zona_filo_24h[n].setTag(n);
                opt_zona_filo_24h[n].setOnClickListener(new View.OnClickListener() 
                {
                	public void onClick(View v) 
                	{
                		 // The switches 24h, normale and ritardata act as one exclusive choice per
                		 // row: clicking one clears the other two in the same row. Example: a
                		 // click on row 3's 24h switch unchecks opt_zona_filo_normale[3] and
                		 // opt_zona_filo_ritardata[3].
                		 int quale = (Integer) v.getTag();
                		 opt_zona_filo_normale[quale].setChecked(false);
                		 opt_zona_filo_ritardata[quale].setChecked(false);                		                
                	}
                });
                opt_zona_filo_normale[n].setTag(n);
                opt_zona_filo_normale[n].setOnClickListener(new View.OnClickListener() 
                {
                	public void onClick(View v) 
                	{
                		 int quale = (Integer) v.getTag();
                		 opt_zona_filo_24h[quale].setChecked(false);
                		 opt_zona_filo_ritardata[quale].setChecked(false);                		
                	}
                });
                opt_zona_filo_ritardata[n].setTag(n);
                opt_zona_filo_ritardata[n].setOnClickListener(new View.OnClickListener() 
                {
                	public void onClick(View v) 
                	{
                		 int quale = (Integer) v.getTag();
                		 opt_zona_filo_normale[quale].setChecked(false);
                		 opt_zona_filo_24h[quale].setChecked(false);                		                        		
                	}
                });
        	    parent_lay.addView(child);
           	}
	    for (int n = 0; n < 16; n++) 
	    {
	    	// Row 0 is labelled 65 and row 15 is labelled 80; %02d pads to two digits, although
	    	// every value here already has two.
	    	CW_area_filo_abilitata[n].setText(String.format("%02d", n + 65));
	    }
	    if (MainActivity.buffer_ok) assegna_dati(); //assegna i dati solo se presenti i parametri
	}
	/**
	 * Tests a 1-based bit position by halving the number and counting positions until it reaches
	 * the wanted one, then checks whether the value there is odd. Example: number 5 (binary 101)
	 * at position 3 steps through 5, 2, 1, and 1 is odd at currPos 3, so the result is true; at
	 * position 2 the value is 2, so it is false. Once temp reaches 0, higher bits count as clear.
	 * A negative number always gives false, because Java's % yields -1 for odd negatives.
	 */
	private static boolean isBitSet(int number,int position) 
	{
		 int temp = number;
		 int currPos = 1;
		 while(temp!=0 && currPos <= position) 
		 {
			 if(temp%2==1 && currPos == position) 
			 {
				 return true;
			 }
			 temp/=2;
			 currPos++;
		 }
		 return false;
	}	
	/**
	 * Casts each buffer value from inizio to inizio+len-1 to a char. trim removes every character
	 * up to and including the space, so the zero padding written by converti_byte_stringa is
	 * dropped as well as spaces.
	 */
	private static String estrai_stringa(int inizio,int len)
	{
	 	String str_tmp = "";
    	for (int n = 0;n < len;n++) str_tmp += (char) MainActivity.g.PARAMETRI[inizio+n];
	    return str_tmp.trim();	    
	}
	/**
	 * Takes a 1-based balance index n (33 to 48 here) and reads the value at 7862 + (n-1)*2, high
	 * byte first. It maps that value through fixed windows to a spinner position from 1 to 10; a
	 * value outside every window, 0 included, gives 10. It also installs the offset choices 5 to
	 * 50 on row n-1-32 of cb_offset_bil. Example: bytes 1 and 24 give 280, which falls inside 270
	 * to 290, so the position is 9.
	 */
	private static int RICAVA_RIF_BIL(int n)
	{
		ArrayList<String> list;
		int ret;
		int val = MainActivity.g.PARAMETRI[((n-1)*2)+7862]*256;
		val += MainActivity.g.PARAMETRI[((n-1)*2)+7862+1];
		list = new ArrayList<String>();
		if ((val > 230) && (val < 250))
		{
			list.add("5"); list.add("10"); list.add("20");list.add("30"); list.add("40"); list.add("50");
			ret = 10;
		}
		else if ((val > 270) && (val < 290))
		{
			list.add("5"); list.add("10"); list.add("20");list.add("30"); list.add("40"); list.add("50");
			ret = 9;
		}
		else if ((val > 305) && (val < 330))
		{
			list.add("5"); list.add("10"); list.add("20");list.add("30"); list.add("40"); list.add("50");
			ret = 8;
		}
		else if ((val > 345) && (val < 370))
		{
			list.add("5"); list.add("10"); list.add("20");list.add("30"); list.add("40"); list.add("50");
			ret = 7;
		}
		else if ((val > 395) && (val < 415))
		{
			list.add("5"); list.add("10"); list.add("20");list.add("30"); list.add("40"); list.add("50");
			ret = 6;
		}
		else if ((val > 420) && (val < 445))
		{
			list.add("5"); list.add("10"); list.add("20");list.add("30"); list.add("40"); list.add("50");
			ret = 5;
		}
		else if ((val > 480) && (val < 505))
		{
			list.add("5"); list.add("10"); list.add("20");list.add("30"); list.add("40"); list.add("50");
			ret = 4;
		}
		else if ((val > 530) && (val < 550))
		{
			list.add("5"); list.add("10"); list.add("20");list.add("30"); list.add("40"); list.add("50");
			ret = 3;
		}
		else if ((val > 570) && (val < 600))
		{
			list.add("5"); list.add("10"); list.add("20");list.add("30"); list.add("40"); list.add("50");
			ret = 2;
		}
		else if ((val > 740) && (val < 770))
		{	
			list.add("5"); list.add("10"); list.add("20");list.add("30"); list.add("40"); list.add("50");
			ret = 1;
		}
		else
		{	
			list.add("5"); list.add("10"); list.add("20");list.add("30"); list.add("40"); list.add("50");
			ret = 10;				
		}
		// Being static, the method has no fragment to use as a context, so it builds the adapter
		// on MainActivity.context.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(MainActivity.context,android.R.layout.simple_spinner_item, list);
		// Subtracting 1 and 32 turns the balance index back into a row: n=33 selects row 0 and
		// n=48 selects row 15.
		cb_offset_bil[n-1-32].setAdapter(spinnerArrayAdapter);		
		return ret;
	}
	/**
	 * Selects the item whose text equals the value. If nothing matches, the selection is left
	 * unchanged.
	 */
	public static void setSpinText(Spinner spin, String text) 
	{  
	    // The loop does not stop at a match, so among equal texts the last one wins. It reads the
	    // spinner's adapter, so an adapter must already be set.
	    for (int i = 0; i < spin.getAdapter().getCount(); i++) 
	    {
	       if (spin.getAdapter().getItem(i).toString().equals(text)) 
	       {
	    	  spin.setSelection(i);
	       }
	    }  
	}		
	/**
	 * Copies the buffer into the widgets: first the sixteen names, then, for each esp from 1 to 8,
	 * row n from bit esp of the first byte of each pair and row n+8 from bit esp of the second.
	 * Example: with PARAMETRI[7676] = 5, rows 0 and 2 (zones 65 and 67) get their enable switch
	 * checked, and rows 1 and 3 to 7 are cleared.
	 */
	public static void assegna_dati()
	{
		String str_tmp;		
		int esp = 1;		
		for (int n = 0; n<16; n++)
		{
			// Each name has a 20-byte slot starting at 7336, so row n starts at 7336 + 20n and row
			// 15 ends at 7655.
			str_tmp = estrai_stringa((n*20)+7336,20);
			txt_ingressi[n].setText(str_tmp);			
		}
		for (int n = 0; n < 8; n++) 
		{		
			CW_area_filo_abilitata[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7676],esp));
			 CW_area_filo_abilitata[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7677],esp));
			  chk_area_filo_1[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7678],esp));
			   chk_area_filo_1[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7679],esp));		
				chk_area_filo_2[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7680],esp));
				 chk_area_filo_2[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7681],esp));	
				  chk_area_filo_3[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7682],esp));
				   chk_area_filo_3[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7683],esp));
				    // Area flags 4 to 8 sit at 7736 to 7745 rather than right after area 3's pair
				    // at 7682 and 7683, because the bytes that follow hold the zone type flags.
				    chk_area_filo_4[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7736],esp));
				     chk_area_filo_4[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7737],esp));
				      chk_area_filo_5[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7738],esp));
				       chk_area_filo_5[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7739],esp));
				        chk_area_filo_6[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7740],esp));				        
				         chk_area_filo_6[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7741],esp));
				          chk_area_filo_7[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7742],esp));
				           chk_area_filo_7[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7743],esp));
				            chk_area_filo_8[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7744],esp));
				             chk_area_filo_8[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7745],esp));				         
				              opt_zona_filo_24h[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7684],esp));
				               opt_zona_filo_24h[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7685],esp));
				                opt_zona_filo_normale[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7686],esp));
				                 opt_zona_filo_normale[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7687],esp));
				                  opt_zona_filo_ritardata[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7688],esp));
				                   opt_zona_filo_ritardata[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7689],esp));
				            // ritardata_segui is the only flag pair stored at 162 and 163, outside
				            // the 7676 to 7745 block; imposta_dati writes the same two bytes.
				            chk_zona_filo_ritardata_segui[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[162],esp));
				             chk_zona_filo_ritardata_segui[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[163],esp));
				            chk_zona_filo_forzata[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7690],esp));
				             chk_zona_filo_forzata[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7691],esp));
				              chk_zona_filo_aux[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7694],esp));
				               chk_zona_filo_aux[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7695],esp));				               
				                // Bit esp of 7692 (7693 for rows 8 to 15) enables balance. When it
				                // is set, the stored reference picks the balance position, and the
				                // offset byte at 7991 + n (7999 + n for the second half) is
				                // matched by text; for example, a stored 20 selects the item "20".
				                // When it is clear, position 0 is shown and the offset spinner
				                // keeps its current state.
				                if (isBitSet(MainActivity.g.PARAMETRI[7692],esp))
				                {
									// RICAVA_RIF_BIL must run before setSpinText, because it
									// installs the adapter that setSpinText searches.
									cb_bilanciamento[n].setSelection(RICAVA_RIF_BIL((n+1)+32));
									setSpinText(cb_offset_bil[n], String.valueOf(MainActivity.g.PARAMETRI[(n+7958+1+32)]));
				                }
				                else cb_bilanciamento[n].setSelection(0);
				                if (isBitSet(MainActivity.g.PARAMETRI[7693],esp))
				                {
									cb_bilanciamento[n+8].setSelection(RICAVA_RIF_BIL((n+1+8)+32));
									setSpinText(cb_offset_bil[n+8], String.valueOf(MainActivity.g.PARAMETRI[(n+7958+8+1+32)]));
				                }
				                else cb_bilanciamento[n+8].setSelection(0);						    				     
			// esp moves up once per pass, so pass n handles bit n+1 of every byte pair.
			esp++;
		}
	}
	/**
	 * Write counterpart of isBitSet: sets or clears the 1-based bit position of PARAMETRI[pos] and
	 * keeps the other bits. Example: position 3 uses the mask 1 << 2 = 4, so true turns 1 into 5
	 * and false turns 5 into 1.
	 */
	public static void imposta(Boolean val,int pos,int position)
	{			
	    if(val) MainActivity.g.PARAMETRI[pos] = MainActivity.g.PARAMETRI[pos] |  (1 << (position-1)); 
	    else MainActivity.g.PARAMETRI[pos] = MainActivity.g.PARAMETRI[pos] & ~(1 << (position-1));
	}
	/**
	 * At most len bytes of the string's ISO-8859-1 encoding are copied. Positions from the
	 * encoded length up to len are then zeroed so a shorter name leaves no old characters behind.
	 */
	public static void converti_byte_stringa(String str,int byte_start,int len)
	{
		   // lenStr caps the copy at len bytes. Each char maps to exactly one ISO-8859-1 byte,
		   // with unmappable ones becoming '?', so bytes.length equals str.length().
		   int lenStr = len;
		   if (str.length() < len) lenStr = str.length();
	       byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1);
	       int n = 0;
	       //Write the chars to the PARAMETRI byte array
	       for (n = 0; n < lenStr; n++) MainActivity.g.PARAMETRI[byte_start + n] = bytes[n] & 0xFF;
	       //Write last nulls
	       for (n = bytes.length; n < len; n++) MainActivity.g.PARAMETRI[byte_start+n] = 0;					
	}
	/**
	 * Inverse of RICAVA_RIF_BIL: turns spinner position 1 to 10 into a value inside that
	 * position's read window. It stores the value high byte first at 7862 + esp*2, where esp is
	 * the 0-based balance index from 32 to 47. Position 0, or any position not listed, stores 0.
	 * Example: position 1 gives 755, so high byte 2 and low byte 243 are written, and reading back
	 * 2*256+243 yields position 1 again.
	 */
	private static void RICAVA_VAL_BIL(int Pos,int esp) //Riceve la posizione dello spinner e controlla quale valore deve essere impostato
	{
		int val = 0;
		if (Pos == 0) val = 0;
		else if (Pos == 10) val = 239;
		else if (Pos == 9) val = 280;
		else if (Pos == 8) val = 316;		
		else if (Pos == 7) val = 360;
		else if (Pos == 6) val = 405;
		else if (Pos == 5) val = 430;
		else if (Pos == 4) val = 493;
		else if (Pos == 3) val = 540;
		else if (Pos == 2) val = 580;
		else if (Pos == 1) val = 755;			
		MainActivity.g.PARAMETRI[((esp*2)+7862)+1] = val & 0xFF;
		// For every listed value the high byte is at most 2, so the byte cast keeps it positive.
		MainActivity.g.PARAMETRI[((esp*2)+7862)] = (byte)(val >>> 8);
	}
	/**
	 * Writes the widgets back using the offsets and esp pairing of assegna_dati. A stored balance
	 * value is rewritten as its position's fixed value: for example, 245 loads as position 10 and
	 * is saved as 239.
	 */
	public static void imposta_dati()
	{
		int esp = 1;
		for (int n = 0; n < 16; n++) converti_byte_stringa(txt_ingressi[n].getText().toString(), (n*20)+7336, 20);
		for (int n = 0; n < 8; n++) 
		{
			imposta(CW_area_filo_abilitata[n].isChecked(),7676,esp);imposta(CW_area_filo_abilitata[n+8].isChecked(),7677,esp);
			imposta(chk_area_filo_1[n].isChecked(),7678,esp);imposta(chk_area_filo_1[n+8].isChecked(),7679,esp);		
			imposta(chk_area_filo_2[n].isChecked(),7680,esp);imposta(chk_area_filo_2[n+8].isChecked(),7681,esp);	
			imposta(chk_area_filo_3[n].isChecked(),7682,esp);imposta(chk_area_filo_3[n+8].isChecked(),7683,esp);
			imposta(chk_area_filo_4[n].isChecked(),7736,esp);imposta(chk_area_filo_4[n+8].isChecked(),7737,esp);
			imposta(chk_area_filo_5[n].isChecked(),7738,esp);imposta(chk_area_filo_5[n+8].isChecked(),7739,esp);
			imposta(chk_area_filo_6[n].isChecked(),7740,esp);imposta(chk_area_filo_6[n+8].isChecked(),7741,esp);	
			imposta(chk_area_filo_7[n].isChecked(),7742,esp);imposta(chk_area_filo_7[n+8].isChecked(),7743,esp);				         
			imposta(chk_area_filo_8[n].isChecked(),7744,esp);imposta(chk_area_filo_8[n+8].isChecked(),7745,esp);			              
			imposta(opt_zona_filo_24h[n].isChecked(),7684,esp);imposta(opt_zona_filo_24h[n+8].isChecked(),7685,esp);
			imposta(opt_zona_filo_normale[n].isChecked(),7686,esp);imposta(opt_zona_filo_normale[n+8].isChecked(),7687,esp);
			imposta(opt_zona_filo_ritardata[n].isChecked(),7688,esp);imposta(opt_zona_filo_ritardata[n+8].isChecked(),7689,esp);
			imposta(chk_zona_filo_ritardata_segui[n].isChecked(),162,esp);imposta(chk_zona_filo_ritardata_segui[n+8].isChecked(),163,esp);
			imposta(chk_zona_filo_forzata[n].isChecked(),7690,esp);imposta(chk_zona_filo_forzata[n+8].isChecked(),7691,esp);
			imposta(chk_zona_filo_aux[n].isChecked(),7694,esp);imposta(chk_zona_filo_aux[n+8].isChecked(),7695,esp);
			RICAVA_VAL_BIL(cb_bilanciamento[n].getSelectedItemPosition(),(esp-1+32));
			RICAVA_VAL_BIL(cb_bilanciamento[n+8].getSelectedItemPosition(),((esp-1+8+32)));				
		    // Each offset item is a numeric string, so the chosen text is parsed; for example,
		    // "30" stores 30 at 7991 + n, the byte assegna_dati reads.
		    MainActivity.g.PARAMETRI[(n+7959+32)] = Integer.valueOf(cb_offset_bil[n].getSelectedItem().toString());
		    MainActivity.g.PARAMETRI[(n+7967+32)] = Integer.valueOf(cb_offset_bil[n+8].getSelectedItem().toString());
			// The enable bit is not kept on its own but derived from the balance spinner: any
			// position above 0 sets it and position 0 clears it.
			imposta(cb_bilanciamento[n].getSelectedItemPosition()>0,7692,esp);imposta(cb_bilanciamento[n+8].getSelectedItemPosition()>0,7693,esp);
			esp++;
		}
	}	
}
