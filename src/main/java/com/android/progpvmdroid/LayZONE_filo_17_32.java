/*
 * A Fragment that edits 16 wired zones, labelled 17 to 32, by copying their settings between one
 * row of widgets per zone and the shared MainActivity.g.PARAMETRI array. onViewCreated inflates
 * the rows into static widget arrays and, when MainActivity.buffer_ok is set, calls assegna_dati
 * to fill them from the array; onPause calls imposta_dati under the same flag to write them back.
 * Most settings are one bit per zone spread over a pair of elements: rows 0–7 use the first
 * element and rows 8–15 the second. Names are 20-element text fields, and the balance level is a
 * two-element big-endian value per zone plus one offset element. Because the arrays are static,
 * the static load and save methods only work after onViewCreated has filled them.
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

public class LayZONE_filo_17_32 extends Fragment {

    /**
     * Each array has one slot per row, from index 0 for zone 17 to 15 for zone 32. They are static
     * and refilled by every onViewCreated, so the static methods act on whichever rows were
     * inflated last.
     */
    static Switch [] CW_area_filo_abilitata = new Switch [16];
    static EditText [] txt_ingressi = new EditText [16];

    /**
     * Each of these eight check box arrays is one flag per row, stored as a byte pair in
     * PARAMETRI: 76/77, 78/79 and 80/81 for the first three, then 7706/7707 up to 7714/7715.
     */
    static CheckBox [] chk_area_filo_1 = new CheckBox [16];
    static CheckBox [] chk_area_filo_2 = new CheckBox [16];
    static CheckBox [] chk_area_filo_3 = new CheckBox [16];
    static CheckBox [] chk_area_filo_4 = new CheckBox [16];
    static CheckBox [] chk_area_filo_5 = new CheckBox [16];
    static CheckBox [] chk_area_filo_6 = new CheckBox [16];
    static CheckBox [] chk_area_filo_7 = new CheckBox [16];
    static CheckBox [] chk_area_filo_8 = new CheckBox [16];

    /**
     * The 24h, normale and ritardata switches are kept mutually exclusive by click listeners; the
     * other switches here are independent flags.
     */
    static Switch [] opt_zona_filo_24h = new Switch [16];
    static Switch [] opt_zona_filo_normale = new Switch [16];
    static Switch [] opt_zona_filo_ritardata = new Switch [16];
    static Switch [] chk_zona_filo_ritardata_segui = new Switch [16];
    static Switch [] chk_zona_filo_forzata = new Switch [16];
    static Switch [] chk_zona_filo_aux = new Switch [16];
    /**
     * cb_bilanciamento picks a balance level by index, where index 0 means no balance;
     * cb_offset_bil gets its item list from RICAVA_RIF_BIL.
     */
    static Spinner [] cb_bilanciamento = new Spinner [16];
    static Spinner [] cb_offset_bil = new Spinner [16];

    @Override
    public void onPause() {
        super.onPause();
        // salva i dati della pagina nel buffer parametri
        if (MainActivity.buffer_ok){
            // Saving uses the same buffer_ok guard as loading in onViewCreated, so widget values
            // are copied into PARAMETRI only while the buffer is marked valid.
            imposta_dati();
        }

    }



    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // The layout is only the container; the per-zone rows are added in onViewCreated.
        View view= inflater.inflate(R.layout.fragment_zone_filo_17_32, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // The parent is looked up through the activity, not through view, so R.id.lay_inflate must
        // be reachable in the activity's hierarchy when this runs.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout parent_lay = (LinearLayout)  getActivity().findViewById(R.id.lay_inflate);

        // gestione dinamica dei layout repetitivi
        for (int n = 0; n < 16; n++) {
            // Passing parent_lay with attachToRoot false gives the row layout params from the
            // parent without attaching it; addView at the end of the loop attaches the row once
            // its widgets are stored and wired.
            View child = inflater.inflate(R.layout.child_zone_17_32, parent_lay, false);
            // colonne sinistra
            CW_area_filo_abilitata[n] = (Switch) child.findViewById(R.id.CW_area_filo_abilitata);
            txt_ingressi[n] = (EditText) child.findViewById(R.id.txt_ingressi);

            // colonne centro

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

            // disabilita i due check box in automatico

            opt_zona_filo_24h[n].setTag(n);
            // n changes on every iteration, so the anonymous listener cannot capture it; the row
            // index travels in the view tag and is unboxed in onClick. Clicking one of the three
            // mode switches clears the other two in its row, so at most one is on, but all three
            // can be off after a click that turns the clicked one off.
            opt_zona_filo_24h[n].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int quale= (int) v.getTag();
                    opt_zona_filo_normale[quale].setChecked(false);
                    opt_zona_filo_ritardata[quale].setChecked(false);
                }
            });

            opt_zona_filo_normale[n].setTag(n);
            opt_zona_filo_normale[n].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int quale= (int) v.getTag();
                    opt_zona_filo_24h[quale].setChecked(false);
                    opt_zona_filo_ritardata[quale].setChecked(false);
                }
            });

            opt_zona_filo_ritardata[n].setTag(n);
            opt_zona_filo_ritardata[n].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int quale= (int) v.getTag();
                    opt_zona_filo_normale[quale].setChecked(false);
                    opt_zona_filo_24h[quale].setChecked(false);
                }
            });


            // aggiungi layout figlio
            parent_lay.addView(child);
        }

        // numerazione zone
        for (int n= 0; n < 16; n++) {
            // Labels run from row 0 showing "17" to row 15 showing "32".
            CW_area_filo_abilitata[n].setText((String.format("%02d",(n+17)))) ;
        }

        if (MainActivity.buffer_ok) {
            // Loading runs only after all 16 rows exist, because assegna_dati indexes every slot
            // of the static arrays.
            assegna_dati();
        }
    }

    /**
     * Tests a 1-based bit position, with 1 as the least significant bit, by halving numero until
     * that position is reached. Example: number 5 (binary 101), position 3: position 1 is odd but
     * not the target, position 2 is even, position 3 is odd and is the target, so the result is
     * true.
     */
    private static boolean isBitSet(int number, int position)
    {
        int numero = number;
        int currPos = 1; // start with the LSB
        while (number != 0 && currPos <= position)
        {
            if (numero%2 == 1 && currPos== position) {
                return true;
            }
            numero /= 2;
            currPos++;
        }
        return false;
    }

    /**
     * Reads len consecutive elements from inizio, casts each to a char and trims the result. trim
     * drops leading and trailing characters up to space, including the zero padding that
     * converti_byte_stringa writes, so "Porta" followed by 15 zeros reads back as "Porta".
     */
    private static String estrai_stringa(int inizio, int len){
        String str_tmp="";
        for (int n=0; n<len;n++) {
            str_tmp = str_tmp + (char) ( MainActivity.g.PARAMETRI[inizio + n]);
        }
        return str_tmp.trim();
    }


    /**
     * n is the 1-based row, so 1 means zone 17. The method reads elements 7862+(n-1)*2 and the
     * next one as high and low byte, maps the value to a level from 1 to 10, and puts on row n-1's
     * offset spinner a list that gets shorter as the level goes down. The returned level becomes
     * the cb_bilanciamento selection.
     */
    private static int RICAVA_RIF_BIL(int n){
        int X=(n-1)*2;
        int val=MainActivity.g.PARAMETRI[X+7862];
        val=val*256;
        val+=MainActivity.g.PARAMETRI[X+7862+1];
        int ret;
        ArrayList<String> list = new ArrayList<String>();
        // The ranges overlap, so the first match wins, and each value that RICAVA_VAL_BIL writes
        // comes back as its own level. For example, 693 fails the first two tests and matches
        // 684–702, giving 8; 733 is just outside 715–732 and matches 729–735, giving 4.
        if (val > 650 && val< 670) {
            ret=10;
            list.add("5");
            list.add("10");
            list.add("20");
            list.add("30");
            list.add("40");
            list.add("50");
        } else if (val > 668 && val< 688) {
            ret=9;
            list.add("5");
            list.add("10");
            list.add("20");
            list.add("30");
            list.add("40");
            list.add("50");
        }else if (val >683 && val< 703) {
            ret=8;
            list.add("5");
            list.add("10");
            list.add("20");
            list.add("30");
            list.add("40");
            list.add("50");
        }else if (val > 695 && val< 715) {
            ret=7;
            list.add("5");
            list.add("10");
            list.add("20");
            list.add("30");
            list.add("40");
        }else if (val > 705 && val< 724) {
            ret=6;
            list.add("5");
            list.add("10");
            list.add("20");
            list.add("30");
            list.add("40");
        }else if (val > 714 && val< 733) {
            ret=5;
            list.add("5");
            list.add("10");
            list.add("20");
            list.add("30");
        }else if (val > 728 && val< 736) {
            ret=4;
            list.add("5");
            list.add("10");
            list.add("20");
            list.add("30");
        }else if (val > 734 && val< 743) {
            ret=3;
            list.add("5");
            list.add("10");
            list.add("20");
        }else if (val > 741 && val< 751) {
            ret=2;
            list.add("5");
            list.add("10");
            list.add("20");
        } else if (val > 749 && val< 769) {
            ret=1;
            list.add("5");
            list.add("10");
            list.add("20");
        } else {
            ret=10;
            list.add("5");
            list.add("10");
            list.add("20");
            list.add("30");
            list.add("40");
            list.add("50");
        }

        // The adapter is replaced only here, so a row whose balance bit is clear keeps whatever
        // adapter its offset spinner already had.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                MainActivity.context, android.R.layout.simple_spinner_item, list);
        cb_offset_bil[n-1].setAdapter(spinnerArrayAdapter);

        return ret;
    }

    /**
     * Scans every adapter item and selects each one whose text equals text. With no match the
     * selection stays unchanged; with duplicates the last match is the one left selected.
     */
    public static void setSpinText(Spinner spin, String text)
    {
        for(int i=0; i < spin.getAdapter().getCount(); i++)
        {
            if(spin.getAdapter().getItem(i).toString().equals(text))
            {
                spin.setSelection(i);
            }
        }
    }

    /**
     * Copies PARAMETRI into the widgets, so it needs onViewCreated to have filled the static
     * arrays first.
     */
    public static void assegna_dati()
    {
        String str_tmp;

        int  n,esp;

        for (n = 0; n < 16; n++) {
            // Each zone name takes 20 elements starting at 1640: row 0 uses 1640–1659 and row 15
            // uses 1940–1959, the same layout that imposta_dati writes.
            str_tmp=estrai_stringa((n*20)+1640,20) ;
            txt_ingressi[n].setText(str_tmp);
        }

        // esp walks bits 1 to 8. Row n uses bit esp of the first element in each pair, and row n+8
        // uses the same bit of the second. Example: row 10 (zone 27) is n=2 with esp=3, so its
        // enable flag is bit value 4 of PARAMETRI[75].
        esp = 1;
        for (n = 0; n < 8; n++) { // abilitazione delle zone
            CW_area_filo_abilitata[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[74],esp));
            CW_area_filo_abilitata[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[75],esp));

            chk_area_filo_1[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[76],esp));
            chk_area_filo_1[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[77], esp));

            chk_area_filo_2[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[78],esp));
            chk_area_filo_2[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[79], esp));

            chk_area_filo_3[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[80],esp));
            chk_area_filo_3[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[81], esp));

            chk_area_filo_4[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7706],esp));
            chk_area_filo_4[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7707], esp));

            chk_area_filo_5[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7708],esp));
            chk_area_filo_5[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7709], esp));

            chk_area_filo_6[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7710],esp));
            chk_area_filo_6[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7711], esp));

            chk_area_filo_7[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7712],esp));
            chk_area_filo_7[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7713], esp));

            chk_area_filo_8[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7714],esp));
            chk_area_filo_8[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7715], esp));


            opt_zona_filo_24h[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[82],esp));
            opt_zona_filo_24h[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[83],esp));
            opt_zona_filo_normale[n].setChecked((isBitSet(MainActivity.g.PARAMETRI[84],esp)));
            opt_zona_filo_normale[n + 8].setChecked((isBitSet(MainActivity.g.PARAMETRI[85],esp)));
            opt_zona_filo_ritardata[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[86],esp));
            opt_zona_filo_ritardata[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[87],esp));
            chk_zona_filo_ritardata_segui[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[126],esp));
            chk_zona_filo_ritardata_segui[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[127],esp));
            chk_zona_filo_forzata[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[88],esp));
            chk_zona_filo_forzata[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[89],esp));
            chk_zona_filo_aux[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[196],esp));
            chk_zona_filo_aux[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[197],esp));
            // RICAVA_RIF_BIL must run before setSpinText, because it installs the offset list that
            // setSpinText searches. Row n's offset is read from element n+7959, which is where
            // imposta_dati stores it.
            if (isBitSet(MainActivity.g.PARAMETRI[90],esp)) { // programmazione Bilanciamento Zona
                cb_bilanciamento[n].setSelection(RICAVA_RIF_BIL(n+1));
                //  leggo il valore in memoria per l'offset da applicare
                setSpinText(cb_offset_bil[n], String.valueOf(MainActivity.g.PARAMETRI[n+7958+1]));

            }
            else cb_bilanciamento[n].setSelection(0);
            if (isBitSet(MainActivity.g.PARAMETRI[91],esp)) {
                cb_bilanciamento[n+8].setSelection(RICAVA_RIF_BIL(n+1+8));
                setSpinText(cb_offset_bil[n+8], String.valueOf(MainActivity.g.PARAMETRI[n+7958+8+1]));
            }
            else {
                cb_bilanciamento[n+8].setSelection(0);
            }
            esp ++;
        }

    }



    /**
     * Sets or clears one bit of PARAMETRI[pos], leaving the other bits alone. position is 1-based
     * as in isBitSet and is shifted down by one, so position 3 with val true ORs in 1<<2 = 4,
     * while false ANDs with ~4.
     */
    public static void imposta(Boolean val, int pos,  int position) {
        position=position-1;
        if (val){
            // Bit manipulation
            MainActivity.g.PARAMETRI[pos] = (MainActivity.g.PARAMETRI[pos] | (1 << position));
        }
        else MainActivity.g.PARAMETRI[pos] = (MainActivity.g.PARAMETRI[pos] & ~(1 << position));

    }

    /**
     * Encodes str as ISO-8859-1 and writes at most len bytes from byte_start, then zero-fills the
     * rest of the field. A longer string is cut to len, and "Porta" in a 20-element field leaves
     * 15 zeros.
     */
    public static void converti_byte_stringa(String str, int byte_start, int len) {
        // aggiornamento dati
        // prendo n caratteri e li assegno ai primi len caratteri
        int lenStr = len;
        if (str.length()<len) {
            lenStr = str.length();
        }
        byte [] bytes = str.getBytes(StandardCharsets.ISO_8859_1);
        int n;
        for (n=0;n<lenStr;n++) {
            // Masking with 0xFF stores bytes 128–255 as positive values: è (0xE8) is stored as
            // 232, not -24, and estrai_stringa turns it back into the same char.
            MainActivity.g.PARAMETRI[byte_start+n]= bytes[n] & 0xFF;
        }

        // se la stringa è minore della lunghezza riempie di 0 il resto
        for (n=lenStr;n<len;n++) {
            MainActivity.g.PARAMETRI[byte_start + n] = 0;
        }
    }

    /**
     * Pos is the selected balance index and esp is the 0-based row, so the two elements at
     * 7862+2*esp are the ones RICAVA_RIF_BIL(esp+1) reads back. Indexes 1–10 each write a fixed
     * value; index 0 or any other position writes 0.
     */
    private static void RICAVA_VAL_BIL(int Pos, int esp){
        int i=esp*2;
        int val=0;
        if ( Pos == 0) {
            val = 0;
        } else if (Pos == 10) {
            val = 660;
        } else if (Pos == 9) {
            val = 678;
        } else if (Pos == 8) {
            val = 693;
        } else if (Pos == 7) {
            val = 705;
        } else if (Pos == 6) {
            val = 716;
        } else if (Pos == 5) {
                val=724;
        } else if (Pos == 4) {
            val=733;
        } else if (Pos == 3) {
            val=737;
        } else if (Pos == 2) {
            val=745;
        } else if (Pos == 1) {
            val=758;
        }
        // The value is stored big-endian: the low byte goes after the high byte. For example, 693
        // = 0x02B5 stores 2 at 7862+2*esp and 0xB5 (181) at the next index.
        MainActivity.g.PARAMETRI[i+7862+1]=val & 0xFF;
        MainActivity.g.PARAMETRI[i+7862]=(byte)(val >>> 8);
    }

    /**
     * Does the reverse of assegna_dati, writing every row's widgets into PARAMETRI. It is called
     * from onPause and, being static, relies on the arrays that onViewCreated fills.
     */
    public static void imposta_dati(){

        //  passaggio dei dati nel buffer parametri

        // impostazione dei dati
        int n,esp;
        for (n=0;n<16;n++) {
            // imposta stringa ingressi
            converti_byte_stringa(txt_ingressi[n].getText().toString(),1640+(n*20),20);

        }
        esp=1;
        // enumeratore delle zone a partire da una
        for (n = 0; n < 8; n++) {
            // abilitazione zone (si attribuisce un bit alla zona abilitata)
            imposta(CW_area_filo_abilitata[n].isChecked(),74, esp);
            imposta(CW_area_filo_abilitata[n + 8].isChecked(), 75,esp);

            imposta(chk_area_filo_1[n].isChecked(), 76,esp);
            imposta(chk_area_filo_1[n + 8].isChecked(), 77,esp);
            imposta(chk_area_filo_2[n].isChecked(), 78,esp);
            imposta(chk_area_filo_2[n + 8].isChecked(), 79,esp);
            imposta(chk_area_filo_3[n].isChecked(), 80,esp);
            imposta(chk_area_filo_3[n + 8].isChecked(), 81,esp);
            imposta(chk_area_filo_4[n].isChecked(), 7706,esp);
            imposta(chk_area_filo_4[n + 8].isChecked(), 7707, esp);
            imposta(chk_area_filo_5[n].isChecked(), 7708,esp);
            imposta(chk_area_filo_5[n + 8].isChecked(), 7709, esp);
            imposta(chk_area_filo_6[n].isChecked(), 7710,esp);
            imposta(chk_area_filo_6[n + 8].isChecked(), 7711, esp);
            imposta(chk_area_filo_7[n].isChecked(), 7712,esp);
            imposta(chk_area_filo_7[n + 8].isChecked(), 7713, esp);
            imposta(chk_area_filo_8[n].isChecked(), 7714,esp);
            imposta(chk_area_filo_8[n + 8].isChecked(), 7715, esp);


            imposta(opt_zona_filo_24h[n].isChecked(), 82,esp);
            imposta(opt_zona_filo_24h[n + 8].isChecked(), 83,esp);
            imposta(opt_zona_filo_normale[n].isChecked(), 84,esp);
            imposta(opt_zona_filo_normale[n + 8].isChecked(), 85,esp);
            imposta(opt_zona_filo_ritardata[n].isChecked(), 86,esp);
            imposta(opt_zona_filo_ritardata[n + 8].isChecked(), 87,esp);
            imposta(chk_zona_filo_ritardata_segui[n].isChecked(), 126,esp);
            imposta(chk_zona_filo_ritardata_segui[n + 8].isChecked(), 127,esp);
            imposta(chk_zona_filo_forzata[n].isChecked(), 88,esp);
            imposta(chk_zona_filo_forzata[n + 8].isChecked(), 89,esp);
            imposta(chk_zona_filo_aux[n].isChecked(), 196,esp);
            imposta(chk_zona_filo_aux[n + 8].isChecked(), 197,esp);

            // valore di bilanciamento: 2 byte per zona
            RICAVA_VAL_BIL(cb_bilanciamento[n].getSelectedItemPosition(), esp-1);
            RICAVA_VAL_BIL(cb_bilanciamento[n+8].getSelectedItemPosition(), (esp-1)+8);
            // Each offset is stored as the parsed number of the selected entry, one element per
            // row: rows 0–7 use 7959–7966 and rows 8–15 use 7967–7974. These are the elements
            // assegna_dati reads.
            MainActivity.g.PARAMETRI[n+7959]=Integer.valueOf(cb_offset_bil[n].getSelectedItem().toString());
            MainActivity.g.PARAMETRI[n+7967]=Integer.valueOf(cb_offset_bil[n+8].getSelectedItem().toString());

                // The bits in 90/91 mark rows with a non-zero balance selection. assegna_dati
                // decodes level and offset only for rows whose bit is set and selects index 0 for
                // the others.
                imposta((cb_bilanciamento[n].getSelectedItemPosition() > 0), 90, esp) ;
                imposta((cb_bilanciamento[n+8].getSelectedItemPosition() > 0), 91, esp) ;

            esp ++;
        }

    }

}
