/*
 * Builds a page of 16 logic-state rows and copies their settings to and from the shared parameter
 * array g.PARAMETRI. onViewCreated inflates the rows and stores each widget in static arrays; when
 * buffer_ok is set it loads the rows with assegna_dati, and onPause saves them back with
 * imposta_dati under the same flag. The per-row on/off choices are packed one bit per row: rows 0
 * to 7 use one parameter and rows 8 to 15 the next. The two operand choices take one parameter per
 * row. Because the widget arrays are static and filled only in onViewCreated, the static load and
 * save methods need that method to have run first.
 */
package com.android.progpvmdroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import static com.android.progpvmdroid.MainActivity.buffer_ok;
import static com.android.progpvmdroid.MainActivity.g;
import java.nio.charset.StandardCharsets;

public class LaySTATILOGICI extends Fragment {

    /**
     * One entry per row, index 0 to 15, filled in onViewCreated; static so the static load and
     * save methods can reach the widgets without a fragment instance.
     */
    static TextView[]txt_n_stato_logico = new TextView[16];
    static Switch[]chk_abilita_logica = new Switch[16];
    static Spinner[]cb_op1 = new Spinner[16];
    static Spinner[]cb_op1_stato = new Spinner[16];
    static Spinner[]cb_operatore = new Spinner[16];
    static Spinner[]cb_op2 = new Spinner[16];
    static Spinner[]cb_op2_stato = new Spinner[16];
    static Spinner[]cb_risultato = new Spinner[16];
    static TextView[]txt_nome_uscita = new TextView[16];

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stati_logici, null);
        return view;
    }

    @Override public void onPause(){
        super.onPause();
        // Saving uses the same buffer_ok flag that guards loading in onViewCreated, so g.PARAMETRI
        // is left as it is while the flag is clear.
        if(buffer_ok) {
            imposta_dati();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The container is looked up through the activity, so it must already be in the attached
        // view hierarchy when this runs.
        LinearLayout parent_lay = (LinearLayout) getActivity().findViewById(R.id.lay_inflate);

        // Rows are created with attachToRoot false, kept in the static arrays, and then added to
        // the container explicitly.
        for(int n=0; n<16; n++) {
            View child = inflater.inflate(R.layout.child_stati_logici, parent_lay, false);
            txt_n_stato_logico[n] = (TextView)child.findViewById(R.id.txt_n_stato_logico);
            chk_abilita_logica[n] = (Switch) child.findViewById(R.id.chk_abilita_logica);
            cb_op1[n] = (Spinner)child.findViewById(R.id.cb_op1);
            cb_op1_stato[n] = (Spinner)child.findViewById(R.id.cb_op1_stato);
            cb_operatore[n] = (Spinner)child.findViewById(R.id.cb_operatore);
            cb_op2[n] = (Spinner)child.findViewById(R.id.cb_op2);
            cb_op2_stato[n] = (Spinner)child.findViewById(R.id.cb_op2_stato);
            cb_risultato[n] = (Spinner)child.findViewById(R.id.cb_risultato);
            txt_nome_uscita[n] = (TextView)child.findViewById(R.id.txt_nome_uscita);
            parent_lay.addView(child);
        }
        for(int n=0; n<16; n++) {
            // Row numbers are shown 1-based with two digits, so index 0 shows "01" and index 15
            // shows "16".
            txt_n_stato_logico[n].setText(String.format("%02d",n+1));
            txt_nome_uscita[n].setText(String.format("L'uscita %02d",n+1));
        }
        if(buffer_ok) {
            assegna_dati();
        }
    }

    // position is 1-based (1 = least significant bit)
    private static boolean isBitSet(int number, int position){
        int currPos;
        int temp_number = number;
        int bit;

        // Halves temp_number once per pass and tests its low bit only when currPos reaches
        // position. For example, number 6 (binary 110) with position 2: pass 1 sees bit 0 and
        // halves to 3, and pass 2 sees bit 1 and returns true. A number of 0 or a position below 1
        // skips the loop and gives false.
        for(currPos = 1;number != 0 && currPos <= position; currPos++) {
            bit = temp_number % 2;
            if ( (bit == 1) && (currPos == position) ) {
                return true;
            }
            temp_number /= 2;
        }
        return false;
    }

    /**
     * Fills every row from g.PARAMETRI. Each bit flag sets a switch or picks spinner item 1 when
     * set and item 0 when clear. Operand values 1 to 16 pick spinner items 0 to 15.
     */
    public static void assegna_dati(){
        int esp = 1;
        // esp runs from 1 to 8 and names the bit for row n in the first parameter of each pair and
        // for row n+8 in the second.
        for(int n=0; n<8; n++) {
            chk_abilita_logica[n].setChecked(isBitSet(g.PARAMETRI[0x357],esp));
            chk_abilita_logica[n+8].setChecked(isBitSet(g.PARAMETRI[0x358],esp));

            if(isBitSet(g.PARAMETRI[0x359],esp)) cb_op1_stato[n].setSelection(1); else cb_op1_stato[n].setSelection(0);
            if(isBitSet(g.PARAMETRI[0x35A],esp)) cb_op1_stato[n+8].setSelection(1); else cb_op1_stato[n+8].setSelection(0);

            if(isBitSet(g.PARAMETRI[0x35B],esp)) cb_operatore[n].setSelection(1); else cb_operatore[n].setSelection(0);
            if(isBitSet(g.PARAMETRI[0x35C],esp)) cb_operatore[n+8].setSelection(1); else cb_operatore[n+8].setSelection(0);

            if(isBitSet(g.PARAMETRI[0x35F],esp)) cb_op2_stato[n].setSelection(1); else cb_op2_stato[n].setSelection(0);
            if(isBitSet(g.PARAMETRI[0x360],esp)) cb_op2_stato[n+8].setSelection(1); else cb_op2_stato[n+8].setSelection(0);

            if(isBitSet(g.PARAMETRI[0x35D],esp)) cb_risultato[n].setSelection(1); else cb_risultato[n].setSelection(0);
            if(isBitSet(g.PARAMETRI[0x35E],esp)) cb_risultato[n+8].setSelection(1); else cb_risultato[n+8].setSelection(0);

            // Operand 1 of rows 0 to 15 sits at 0x361 to 0x370, and operand 2 at 0x371 to 0x380. A
            // stored 0 or a value above 16 falls back to item 0, while a stored 5 selects item 4.
            if((g.PARAMETRI[0x361+n] == 0)||(g.PARAMETRI[0x361+n] > 16)) cb_op1[n].setSelection(0); else cb_op1[n].setSelection(g.PARAMETRI[0x361+n]-1);
            if((g.PARAMETRI[0x361+n+8] == 0)||(g.PARAMETRI[0x361+n+8] > 16)) cb_op1[n+8].setSelection(0); else cb_op1[n+8].setSelection(g.PARAMETRI[0x361+n+8]-1);

            if((g.PARAMETRI[0x371+n] == 0)||(g.PARAMETRI[0x371+n] > 16)) cb_op2[n].setSelection(0); else cb_op2[n].setSelection(g.PARAMETRI[0x371+n]-1);
            if((g.PARAMETRI[0x371+n+8] == 0)||(g.PARAMETRI[0x371+n+8] > 16)) cb_op2[n+8].setSelection(0); else cb_op2[n+8].setSelection(g.PARAMETRI[0x371+n+8]-1);

            esp += 1;
        }
    }

    /**
     * Sets or clears bit position-1 of g.PARAMETRI[pos] and leaves the other bits alone; e.g. 0x05
     * with val true and position 2 becomes 0x07.
     */
    public static void imposta(Boolean val, int pos, int position) {
        if(val) {
            g.PARAMETRI[pos] = g.PARAMETRI[pos] | (1 << (position - 1));
        } else {
            g.PARAMETRI[pos] = g.PARAMETRI[pos] & ~(1 << (position - 1));
        }
    }

    /**
     * The bytes are copied from the ISO-8859-1 encoding of str, one per character, and the first
     * len bytes are used; a shorter string is padded with zeros up to len.
     */
    public static void converti_byte_stringa(String str, int byte_start, int len ) {
        int lenStr = len;

        if( str.length() < len )
            lenStr = str.length();

        byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1);
        // Masking with 0xFF stores each byte as 0 to 255, so characters above 127 are not kept as
        // negative values.
        for( int n = 0; n < lenStr; n++ ) g.PARAMETRI[byte_start+n] = bytes[n] & 0xFF;
        // Zero padding always fills exactly len slots, so a shorter string overwrites whatever was
        // there before.
        for( int n = lenStr; n < len;  n++ ) g.PARAMETRI[byte_start+n] = 0;
    }

    /**
     * Reverses assegna_dati and writes every row's widgets back into the same parameters and bits.
     */
    public static void imposta_dati(){
        int esp = 1;
        for(int n=0; n<8; n++) {
            imposta(chk_abilita_logica[n].isChecked(),0x357,esp);
            imposta(chk_abilita_logica[n+8].isChecked(),0x358,esp);

            // Only spinner item 1 sets the bit; item 0, or any other item, clears it.
            imposta(cb_op1_stato[n].getSelectedItemPosition() == 1, 0x359, esp);
            imposta(cb_op1_stato[n + 8].getSelectedItemPosition() == 1, 0x35A, esp);

            imposta(cb_operatore[n].getSelectedItemPosition() == 1, 0x35B, esp);
            imposta(cb_operatore[n + 8].getSelectedItemPosition() == 1, 0x35C, esp);

            imposta(cb_op2_stato[n].getSelectedItemPosition() == 1,0x35F, esp);
            imposta(cb_op2_stato[n+8].getSelectedItemPosition() == 1,0x360, esp);

            imposta(cb_risultato[n].getSelectedItemPosition() == 1,0x35D, esp);
            imposta(cb_risultato[n+8].getSelectedItemPosition() == 1,0x35E, esp);

            // The stored value is the spinner index plus 1, so item 0 saves 1. A parameter that
            // held 0 and fell back to item 0 on load becomes 1 after a save.
            g.PARAMETRI[0x361+n] = cb_op1[n].getSelectedItemPosition()+1;
            g.PARAMETRI[0x361+n+8] = cb_op1[n+8].getSelectedItemPosition()+1;

            g.PARAMETRI[0x371+n] = cb_op2[n].getSelectedItemPosition()+1;
            g.PARAMETRI[0x371+n+8] = cb_op2[n+8].getSelectedItemPosition()+1;

            esp += 1;
        }
    }
}
