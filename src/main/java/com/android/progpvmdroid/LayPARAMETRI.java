/*
 * A settings form for a device's parameters, kept in the shared int array
 * MainActivity.g.PARAMETRI. onViewCreated looks up the widgets, gives each numeric field its
 * bounds and its default for an empty field, and then calls assegna_dati to copy buffer values
 * into the widgets. onPause calls imposta_dati to write the widgets back into the same slots. Both
 * steps run only while MainActivity.buffer_ok is true. Single values take one slot, 16-bit values
 * take a low/high slot pair, and the three switches are single bits in slots 39 and 29.
 */
package com.android.progpvmdroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import java.nio.charset.StandardCharsets;

/**
 * The widget references are static, so the static methods assegna_dati and imposta_dati can only
 * be called after onViewCreated has assigned them. If they run first, they throw a
 * NullPointerException.
 */
public class LayPARAMETRI extends Fragment{

	/**
	 * Spinner positions are stored directly as the values of slots 13 and 14.
	 */
	static Spinner cb_Protocollo,cb_tipo;
	/**
	 * Each EditText holds a decimal number, and imposta_dati parses it with Integer.valueOf or
	 * parseInt.
	 */
	static EditText CW_PRETIME,CW_tentativi,CW_pausa_tentativi,CW_persistenza_ingressi,CW_mancanza_rete,CW_blocco_radar,CW_pausa_risposta,CW_segnalazione_spontanea,CW_codice_duplex,CW_codice_rete_MICROLOGIC,CW_codice_rete_AE,CW_codice_rete_MONO_AE,CW_inizio_ripetizione,CW_fine_ripetizione;
	static Switch CW_ripetitore_abilitato_avvio,CW_ripetitore_intelligente,CW_centralina_indipendente;
	/**
	 * Progress runs from 0 to 10. Each step is one entry of the battery tables in
	 * ricava_valore_batteria and imposta_valore_batteria.
	 */
	static SeekBar CW_batteria_scarica_cnob ;
	static TextView val_batt;

	/**
	 * Inflating with a null parent means the layout-params attributes on the XML root are not
	 * resolved against container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View view = inflater.inflate(R.layout.fragment_parametri, null);

		return view;
	}
	@Override
	public void onPause(){
		super.onPause();
		if(MainActivity.buffer_ok)
		{imposta_dati();}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		// Views are found through the activity's whole window rather than through view, so these
		// IDs must be unique across the activity's hierarchy.
		super.onViewCreated(view, savedInstanceState);

		cb_Protocollo=(Spinner)getActivity().findViewById(R.id.cb_Protocollo);
		cb_tipo=(Spinner)getActivity().findViewById(R.id.cb_tipo);

		CW_PRETIME=(EditText)getActivity().findViewById(R.id.CW_PRETIME);
		CW_PRETIME.setFilters(new InputFilter[]{new InputFilterMinMax("0", "200")});
		// When the field loses focus while empty, it is refilled with its lower bound. In every
		// field below, the refill value equals the lower bound given to the filter. imposta_dati
		// depends on this, because it parses every field.
		CW_PRETIME.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (CW_PRETIME.getText().length()==0)) {
					CW_PRETIME.setText("0");
				}
			}
		});

		CW_tentativi=(EditText)getActivity().findViewById(R.id.CW_tentativi);
		CW_tentativi.setFilters(new InputFilter[]{new InputFilterMinMax("1", "15")});
		CW_tentativi.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (CW_tentativi.getText().length()==0)) {
					CW_tentativi.setText("1");
				}
			}
		});

		CW_pausa_tentativi=(EditText)getActivity().findViewById(R.id.CW_pausa_tentativi);
		CW_pausa_tentativi.setFilters(new InputFilter[]{new InputFilterMinMax("2", "20")});
		CW_pausa_tentativi.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (CW_pausa_tentativi.getText().length()==0)) {
					CW_pausa_tentativi.setText("2");
				}
			}
		});

		CW_persistenza_ingressi=(EditText)getActivity().findViewById(R.id.CW_persistenza_ingressi);
		CW_persistenza_ingressi.setFilters(new InputFilter[]{new InputFilterMinMax("1", "50")});
		CW_persistenza_ingressi.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (CW_persistenza_ingressi.getText().length()==0)) {
					CW_persistenza_ingressi.setText("1");
				}
			}
		});

		CW_mancanza_rete=(EditText)getActivity().findViewById(R.id.CW_mancanza_rete);
		CW_mancanza_rete.setFilters(new InputFilter[]{new InputFilterMinMax("0", "30")});
		CW_mancanza_rete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (CW_mancanza_rete.getText().length()==0)) {
					CW_mancanza_rete.setText("0");
				}
			}
		});

		CW_blocco_radar=(EditText)getActivity().findViewById(R.id.CW_blocco_radar);
		CW_blocco_radar.setFilters(new InputFilter[]{new InputFilterMinMax("1", "250")});
		CW_blocco_radar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (CW_blocco_radar.getText().length()==0)) {
					CW_blocco_radar.setText("1");
				}
			}
		});

		CW_pausa_risposta=(EditText)getActivity().findViewById(R.id.CW_pausa_risposta);
		CW_pausa_risposta.setFilters(new InputFilter[]{new InputFilterMinMax("0", "10")});
		CW_pausa_risposta.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (CW_pausa_risposta.getText().length()==0)) {
					CW_pausa_risposta.setText("0");
				}
			}
		});

		CW_segnalazione_spontanea=(EditText)getActivity().findViewById(R.id.CW_segnalazione_spontanea);
		CW_segnalazione_spontanea.setFilters(new InputFilter[]{new InputFilterMinMax("0", "72")});
		CW_segnalazione_spontanea.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (CW_segnalazione_spontanea.getText().length()==0)) {
					CW_segnalazione_spontanea.setText("0");
				}
			}
		});

		CW_inizio_ripetizione=(EditText)getActivity().findViewById(R.id.CW_inizio_ripetizione);
		// The upper bound 65535 is the largest value that fits the two-byte pair written by
		// imposta_dati.
		CW_inizio_ripetizione.setFilters(new InputFilter[]{new InputFilterMinMax("2", "65535")});
		CW_inizio_ripetizione.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (CW_inizio_ripetizione.getText().length()==0)) {
					CW_inizio_ripetizione.setText("2");
				}
			}
		});

		CW_fine_ripetizione=(EditText)getActivity().findViewById(R.id.CW_fine_ripetizione);
		CW_fine_ripetizione.setFilters(new InputFilter[]{new InputFilterMinMax("3", "65535")});
		CW_fine_ripetizione.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (CW_fine_ripetizione.getText().length()==0)) {
					CW_fine_ripetizione.setText("3");
				}
			}
		});

		CW_codice_duplex=(EditText)getActivity().findViewById(R.id.CW_codice_duplex);
		CW_codice_duplex.setFilters(new InputFilter[]{new InputFilterMinMax("4", "65535")});
		CW_codice_duplex.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (CW_codice_duplex.getText().length()==0)) {
					CW_codice_duplex.setText("4");
				}
			}
		});

		CW_codice_rete_MICROLOGIC=(EditText)getActivity().findViewById(R.id.CW_codice_rete_MICROLOGIC);
		// The bound is 255, yet the value is still stored as two bytes, so the high slot is always
		// 0 for accepted input.
		CW_codice_rete_MICROLOGIC.setFilters(new InputFilter[]{new InputFilterMinMax("0", "255")});
		CW_codice_rete_MICROLOGIC.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (CW_codice_rete_MICROLOGIC.getText().length()==0)) {
					CW_codice_rete_MICROLOGIC.setText("0");
				}
			}
		});

		CW_codice_rete_AE=(EditText)getActivity().findViewById(R.id.CW_codice_rete_AE);
		CW_codice_rete_AE.setFilters(new InputFilter[]{new InputFilterMinMax("0", "65535")});
		CW_codice_rete_AE.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (CW_codice_rete_AE.getText().length()==0)) {
					CW_codice_rete_AE.setText("0");
				}
			}
		});

		CW_codice_rete_MONO_AE=(EditText)getActivity().findViewById(R.id.CW_codice_rete_MONO_AE);
		CW_codice_rete_MONO_AE.setFilters(new InputFilter[]{new InputFilterMinMax("0", "65535")});
		CW_codice_rete_MONO_AE.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (CW_codice_rete_MONO_AE.getText().length()==0)) {
					CW_codice_rete_MONO_AE.setText("0");
				}
			}
		});

		CW_ripetitore_abilitato_avvio=(Switch)getActivity().findViewById(R.id.CW_ripetitore_abilitato_avvio);
		CW_ripetitore_intelligente=(Switch)getActivity().findViewById(R.id.CW_ripetitore_intelligente);
		CW_centralina_indipendente=(Switch)getActivity().findViewById(R.id.CW_centralina_indipendente);

		//BATTERIA
		val_batt=(TextView)getActivity().findViewById(R.id.val_batt);
		CW_batteria_scarica_cnob=(SeekBar)getActivity().findViewById(R.id.CW_batteria_scarica_cnob);
		// The starting progress 6 matches the fallback index returned by ricava_valore_batteria
		// for an unknown stored value.
		CW_batteria_scarica_cnob.setMax(10);
		CW_batteria_scarica_cnob.setProgress(6);
		CW_batteria_scarica_cnob.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {              @Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}             @Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}             @Override
		public void onProgressChanged(SeekBar seekBar,int progresValue, boolean fromUser) {
		// Maps progress 0..10 onto a label from 11.5 V up in 0.1 V steps, e.g. progress 6 shows
		// "12.1V".
		double val=11.5+(double)progresValue/10;
		val_batt.setText(val+"V");
		}         });

		// The buffer is copied into the widgets only after every widget above has been assigned,
		// since assegna_dati reads the static fields.
		if(MainActivity.buffer_ok)
		{assegna_dati();}
	}
	// position is 1-based (1 = least significant bit)
	private static boolean isBitSet(int number, int position){
		int temp = number ;
		for (int currPos = 1; number != 0 && currPos <= position; currPos++){
		if (temp % 2 == 1 && currPos == position){ return true; }
		temp = temp/2 ;
		}
		return false ;
	}

	/**
	 * Masking each byte with 0xFF undoes the sign that the (byte) casts in imposta_dati can leave.
	 * For example, a stored -56 is read as 200. Low 44 and high 1 give 1*256+44 = 300.
	 */
	private static String CONVERTI_BYTE_LONG_STRING(int byte_low, int byte_hi) {
		return String.valueOf((byte_hi & 0xFF)*256+(byte_low & 0xFF));
	}

	/**
	 * Maps a raw 16-bit battery value to seekbar index 0 to 10 by exact match. Any value not in
	 * the table falls back to index 6, as does 807 itself.
	 */
	private static int ricava_valore_batteria(int val) {
		int out=6;
		if (val == 767)
			out = 0;
		else if (val == 775)
			out = 1;
		else if (val == 780)
			out = 2;
		else if (val == 787)
			out = 3;
		else if (val == 793)
			out = 4;
		else if (val == 800)
			out = 5;
		else if (val == 807)
			out = 6;
		else if (val == 813)
			out = 7;
		else if (val == 820)
			out = 8;
		else if (val == 825)
			out = 9;
		else if (val == 832)
			out = 10;

		return out;
	}
	/**
	 * The inverse of ricava_valore_batteria. Any index outside 0..10 is stored as 807, the value
	 * for index 6.
	 */
	private static int imposta_valore_batteria(int val) {
		int out=807;
		if (val == 0)
			out = 767;
		else if (val == 1)
			out = 775;
		else if (val == 2)
			out = 780;
		else if (val == 3)
			out = 787;
		else if (val == 4)
			out = 793;
		else if (val == 5)
			out = 800;
		else if (val == 6)
			out = 807;
		else if (val == 7)
			out = 813;
		else if (val == 8)
			out = 820;
		else if (val == 9)
			out = 825;
		else if (val == 10)
			out = 832;

		return out;
	}

	/**
	 * Fills the widgets from the buffer, reverses each two-byte split through
	 * CONVERTI_BYTE_LONG_STRING, and sets each switch from its bit. Out-of-range spinner values
	 * select position 0. The battery pair in slots 120 and 121 is turned into a string, parsed
	 * back to an int, and mapped to a seekbar index.
	 */
	public static void assegna_dati() {
		//PROTOCOLLO
		if (MainActivity.g.PARAMETRI[13]<5) 
	    	{cb_Protocollo.setSelection(MainActivity.g.PARAMETRI[13]);}
	    	else
	    	{cb_Protocollo.setSelection(0);}
		
		//TIPO CENTRALINA
		if (MainActivity.g.PARAMETRI[14]<2)
	    	{cb_tipo.setSelection(MainActivity.g.PARAMETRI[14]);}
	    	else
	    	{cb_tipo.setSelection(0);}
		
		// The attempt pause lives in slot 169, away from its neighbours, and imposta_dati writes
		// it to the same slot.
		CW_PRETIME.setText(String.valueOf(MainActivity.g.PARAMETRI[15]));
		CW_tentativi.setText(String.valueOf(MainActivity.g.PARAMETRI[16]));
		CW_pausa_tentativi.setText(String.valueOf(MainActivity.g.PARAMETRI[169]));
		CW_persistenza_ingressi.setText(String.valueOf(MainActivity.g.PARAMETRI[17]));
		CW_mancanza_rete.setText(String.valueOf(MainActivity.g.PARAMETRI[18]));
		CW_blocco_radar.setText(String.valueOf(MainActivity.g.PARAMETRI[19]));
		CW_pausa_risposta.setText(String.valueOf(MainActivity.g.PARAMETRI[20]));
		CW_segnalazione_spontanea.setText(String.valueOf(MainActivity.g.PARAMETRI[22]));
		
		//MICROLOGIC
		CW_codice_rete_MICROLOGIC.setText(CONVERTI_BYTE_LONG_STRING(MainActivity.g.PARAMETRI[23],MainActivity.g.PARAMETRI[24]));
		
		//AE
		CW_codice_rete_AE.setText(CONVERTI_BYTE_LONG_STRING(MainActivity.g.PARAMETRI[25],MainActivity.g.PARAMETRI[26]));
		
		//MONO AE
		CW_codice_rete_MONO_AE.setText(CONVERTI_BYTE_LONG_STRING(MainActivity.g.PARAMETRI[27],MainActivity.g.PARAMETRI[28]));
		
		CW_inizio_ripetizione.setText(CONVERTI_BYTE_LONG_STRING(MainActivity.g.PARAMETRI[32],MainActivity.g.PARAMETRI[33]));

		CW_fine_ripetizione.setText(CONVERTI_BYTE_LONG_STRING(MainActivity.g.PARAMETRI[34],MainActivity.g.PARAMETRI[35]));

		CW_codice_duplex.setText(CONVERTI_BYTE_LONG_STRING(MainActivity.g.PARAMETRI[36],MainActivity.g.PARAMETRI[37]));

		// Bit positions are 1-based and match the imposta calls in imposta_dati: bits 2 and 1 of
		// slot 39, and bit 8 of slot 29.
		CW_ripetitore_abilitato_avvio.setChecked(isBitSet(MainActivity.g.PARAMETRI[39],2));
		CW_ripetitore_intelligente.setChecked(isBitSet(MainActivity.g.PARAMETRI[39],1));
		CW_centralina_indipendente.setChecked(isBitSet(MainActivity.g.PARAMETRI[29],8));

		//BATTERIA
		CW_batteria_scarica_cnob.setProgress(ricava_valore_batteria(Integer.valueOf(CONVERTI_BYTE_LONG_STRING(MainActivity.g.PARAMETRI[120],MainActivity.g.PARAMETRI[121]))));
	}

	/**
	 * Sets or clears one bit of slot pos and leaves the other bits untouched. position is 1-based,
	 * so imposta(true,29,8) ORs in the mask 1 << 7, which is 0x80.
	 */
	public static void imposta(Boolean val,int pos,int position)
    {
    	int position_in = position-1;
    	if (val)
      	{
      		MainActivity.g.PARAMETRI[pos] = MainActivity.g.PARAMETRI[pos] |  (1 << position_in);//setta a 1 il bit passato
      	}
      	else
      	{
      		MainActivity.g.PARAMETRI[pos] = MainActivity.g.PARAMETRI[pos] & ~(1 << position_in);//setta a 0 il bit passato
      	}
    }
	/**
	 * Copies at most len bytes of the string's ISO-8859-1 encoding, starting at byte_start.
	 * The zero fill starts after the encoded length, so a value shorter than len is padded with
	 * zeros.
	 */
	public static void converti_byte_stringa(String val,int byte_start,int len)
    {
		// ISO-8859-1 encodes one byte per char, so val.length() equals bytes.length. If val is
		// longer than len, the fill loop does not run and only len bytes are copied. For example,
		// a 2-char value with len 4 writes 2 bytes, then zeros at offsets 2 and 3.
		int lenStr=len;
	
		//controllo di limitare il numero di caratteri
		if(val.length()<len) 
		{lenStr=val.length();}    	
		
    	//carica i valori nel buffer
      	byte[] bytes = val.getBytes(StandardCharsets.ISO_8859_1); //converte la stringa in un array di byte
      	for (int idx = 0; idx < lenStr; ++idx)
    	{
    		MainActivity.g.PARAMETRI[byte_start+idx] = bytes[idx] & 0xFF;
    	}
      	//riempe con 0x00 le parti rimanenti
      	for (int idx = bytes.length; idx < len; ++idx)
    	{
    		MainActivity.g.PARAMETRI[byte_start+idx] = 0;
    	}     	
    }
    /**
     * Reads every widget back into the buffer slots that assegna_dati reads, so a load and save
     * with no edits keeps the same values. The one exception is a battery value outside the table,
     * which is saved as 807.
     */
    public static void imposta_dati() {
        // a field still focused and left empty takes its default, as when focus leaves it
        View campo = MainActivity.activity.getWindow().getDecorView().findFocus(); if (campo != null) campo.clearFocus();
    	// val is reused for each two-byte value below.
    	int val=0;        
        
       //PROTOCOLLO
       MainActivity.g.PARAMETRI[13] = cb_Protocollo.getSelectedItemPosition();

       //TIPO CENTRALINA
       MainActivity.g.PARAMETRI[14] = cb_tipo.getSelectedItemPosition();
       
       // Integer.valueOf throws NumberFormatException on empty text. Clearing focus first lets the
       // focus listeners fill an empty field with its default before this parse runs.
       MainActivity.g.PARAMETRI[15]= Integer.valueOf(CW_PRETIME.getText().toString());
       MainActivity.g.PARAMETRI[16] = Integer.valueOf(CW_tentativi.getText().toString());
       MainActivity.g.PARAMETRI[169] = Integer.valueOf(CW_pausa_tentativi.getText().toString());
       MainActivity.g.PARAMETRI[17] = Integer.valueOf(CW_persistenza_ingressi.getText().toString());
       MainActivity.g.PARAMETRI[18] = Integer.valueOf(CW_mancanza_rete.getText().toString());
       MainActivity.g.PARAMETRI[19] = Integer.valueOf(CW_blocco_radar.getText().toString());
       MainActivity.g.PARAMETRI[20] = Integer.valueOf(CW_pausa_risposta.getText().toString());
       
       MainActivity.g.PARAMETRI[22] = Integer.valueOf(CW_segnalazione_spontanea.getText().toString());
       
       //MICROLOGIC
       val=Integer.parseInt(CW_codice_rete_MICROLOGIC.getText().toString());
       // The value is split low byte first, then high byte. For example, 300 becomes (byte)300 =
       // 44 in slot 23 and 300 >>> 8 = 1 in slot 24. A low byte of 128 or more is stored as a
       // negative int, which CONVERTI_BYTE_LONG_STRING masks back.
       MainActivity.g.PARAMETRI[23] = (byte) val;
       MainActivity.g.PARAMETRI[24] = (byte) (val >>> 8);
       
       //AE
       val=Integer.parseInt(CW_codice_rete_AE.getText().toString());
       MainActivity.g.PARAMETRI[25] = (byte) val;
       MainActivity.g.PARAMETRI[26] = (byte) (val >>> 8);
       
       //MONO AE
       val=Integer.parseInt(CW_codice_rete_MONO_AE.getText().toString());
       MainActivity.g.PARAMETRI[27] = (byte) val;
       MainActivity.g.PARAMETRI[28] = (byte) (val >>> 8);
       
       //inizio banda ripetizione
       val=Integer.parseInt(CW_inizio_ripetizione.getText().toString());
       MainActivity.g.PARAMETRI[32] = (byte) val;
       MainActivity.g.PARAMETRI[33] = (byte) (val >>> 8);
       
       //fine banda ripetizione
       
       val=Integer.parseInt(CW_fine_ripetizione.getText().toString());
       MainActivity.g.PARAMETRI[34] = (byte) val;
       MainActivity.g.PARAMETRI[35] = (byte) (val >>> 8);
       
       //codice duplex
       val=Integer.parseInt(CW_codice_duplex.getText().toString());
       MainActivity.g.PARAMETRI[36] = (byte) val;
       MainActivity.g.PARAMETRI[37] = (byte) (val >>> 8);
       
       //OPZIONI
       imposta(CW_ripetitore_abilitato_avvio.isChecked(),39,2);
       // Each switch changes only its own bit, so the other bits of slots 39 and 29 keep whatever
       // was loaded.
       imposta(CW_ripetitore_intelligente.isChecked(),39,1);
       imposta(CW_centralina_indipendente.isChecked(),29,8);
       
       //BATTERIA
   	   val=imposta_valore_batteria(CW_batteria_scarica_cnob.getProgress());
       // For example, index 6 gives 807, which is stored as 39 in slot 120 and 3 in slot 121, and
       // reads back as 3*256+39 = 807.
       MainActivity.g.PARAMETRI[120] = (byte) val;
       MainActivity.g.PARAMETRI[121] = (byte) (val >>> 8);
        

    }
}
