/*
 * Edits the settings of 16 zones held in the shared MainActivity.g.PARAMETRI buffer through one
 * inflated row of widgets per zone. onViewCreated builds the rows, stores each widget in static
 * arrays indexed by zone, and calls assegna_dati to copy buffer values into them; onPause calls
 * imposta_dati to write the widget states back. Each on/off flag uses two buffer elements: the
 * first holds zones 1 to 8 and the second zones 9 to 16, as bits 1 to 8. Each zone also has two
 * 20-character text fields. Both copy steps run only while MainActivity.buffer_ok is true.
 */
package com.android.progpvmdroid;

import android.content.Context;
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

public class LayZONE_filo_1_16 extends Fragment {

    /**
     * Each array holds one widget per row, with index 0 for zone 1 through index 15 for zone 16.
     * The arrays are static and are refilled on every onViewCreated, so the static assegna_dati
     * and imposta_dati act on the rows of the latest view. They need onViewCreated to have run
     * first, or they meet null elements.
     */
    static Switch CW_area_onoff_abilitata[] = new Switch[16];
    /**
     * Text stored at PARAMETRI 1320 + zone*20, 20 elements per zone.
     */
    static EditText txt_ingressi[] = new EditText[16];
    static CheckBox chk_SMS_ing[] = new CheckBox[16];
    static CheckBox chk_MAIL_ing[] = new CheckBox[16];
    /**
     * Text stored at 1000 + zone*20, so the two text regions run 1000 to 1319 and 1320 to 1639
     * without overlapping.
     */
    static EditText txt_ingressi_c[] = new EditText[16];
    static CheckBox chk_SMS_ing_C[] = new CheckBox[16];
    static CheckBox chk_MAIL_ing_C[] = new CheckBox[16];
    /**
     * Areas 1 to 3 live in elements 60 to 65 and areas 4 to 8 in elements 7696 to 7705, with two
     * elements per area.
     */
    static CheckBox chk_area_onoff_1[] = new CheckBox[16];
    static CheckBox chk_area_onoff_2[] = new CheckBox[16];
    static CheckBox chk_area_onoff_3[] = new CheckBox[16];
    static CheckBox chk_area_onoff_4[] = new CheckBox[16];
    static CheckBox chk_area_onoff_5[] = new CheckBox[16];
    static CheckBox chk_area_onoff_6[] = new CheckBox[16];
    static CheckBox chk_area_onoff_7[] = new CheckBox[16];
    static CheckBox chk_area_onoff_8[] = new CheckBox[16];
    /**
     * The click listeners set in onViewCreated keep at most one of these three switches checked in
     * a row.
     */
    static Switch opt_zona_onoff_24h[] = new Switch[16];
    static Switch opt_zona_onoff_normale[] = new Switch[16];
    static Switch opt_zona_onoff_ritardata[] = new Switch[16];
    static Switch chk_zona_onoff_ritardata_segui[] = new Switch[16];
    static Switch chk_zona_onoff_forzata[] = new Switch[16];
    static Switch chk_zona_onoff_aux[] = new Switch[16];


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing null as root means the view is not attached here; the Fragment framework
        // attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_zone_filo_1_16, null);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so edits reach PARAMETRI before the page is left. When buffer_ok is
        // false nothing is written and the buffer keeps its prior contents.
        if (MainActivity.buffer_ok)
            imposta_dati();
    }

    @Override
    public void onViewCreated (View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int n;
        // The row container is looked up through the activity rather than through view, so
        // R.id.lay_inflate must be present in the activity's current hierarchy: parent_lay must
        // not be null, since addView is called on it.
        LinearLayout parent_lay=(LinearLayout)getActivity().findViewById(R.id.lay_inflate);
        for (n = 0; n < 16; n++) {
            // With attachToRoot false the parent only supplies layout params. The row is added by
            // addView at the end of the pass, after all its widgets are bound.
            View child_lay = inflater.inflate (R.layout.child_zone_1_16,parent_lay,false);
            CW_area_onoff_abilitata[n] = (Switch) child_lay.findViewById(R.id.CW_area_onoff_abilitata);
            txt_ingressi[n] = (EditText) child_lay.findViewById(R.id.txt_ingressi) ;
            chk_SMS_ing[n] = (CheckBox) child_lay.findViewById(R.id.chk_SMS_ing);
            chk_MAIL_ing[n] = (CheckBox) child_lay.findViewById(R.id.chk_MAIL_ing);
            txt_ingressi_c[n] = (EditText) child_lay.findViewById(R.id.txt_ingressi_c) ;
            chk_SMS_ing_C[n] = (CheckBox) child_lay.findViewById(R.id.chk_SMS_ing_C);
            chk_MAIL_ing_C[n] = (CheckBox) child_lay.findViewById(R.id.chk_MAIL_ing_C);
            chk_area_onoff_1[n] = (CheckBox) child_lay.findViewById(R.id.chk_area_onoff_1);
            chk_area_onoff_2[n] = (CheckBox) child_lay.findViewById(R.id.chk_area_onoff_2);
            chk_area_onoff_3[n] = (CheckBox) child_lay.findViewById(R.id.chk_area_onoff_3);
            chk_area_onoff_4[n] = (CheckBox) child_lay.findViewById(R.id.chk_area_onoff_4);
            chk_area_onoff_5[n] = (CheckBox) child_lay.findViewById(R.id.chk_area_onoff_5);
            chk_area_onoff_6[n] = (CheckBox) child_lay.findViewById(R.id.chk_area_onoff_6);
            chk_area_onoff_7[n] = (CheckBox) child_lay.findViewById(R.id.chk_area_onoff_7);
            chk_area_onoff_8[n] = (CheckBox) child_lay.findViewById(R.id.chk_area_onoff_8);
            opt_zona_onoff_24h[n] = (Switch) child_lay.findViewById(R.id.opt_zona_onoff_24h);
            opt_zona_onoff_normale[n] = (Switch) child_lay.findViewById(R.id.opt_zona_onoff_normale);
            opt_zona_onoff_ritardata[n] = (Switch) child_lay.findViewById(R.id.opt_zona_onoff_ritardata);
            // the three zone type switches are mutually exclusive
            opt_zona_onoff_24h[n].setTag(n);
            // The row index in the tag lets each listener reach the sibling switches of its own
            // row. A click clears the other two switches but does not force the clicked one on, so
            // clicking a checked switch can leave all three off.
            opt_zona_onoff_24h[n].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int quale = (Integer) v.getTag();
                    opt_zona_onoff_normale[quale].setChecked(false);
                    opt_zona_onoff_ritardata[quale].setChecked(false);
                }
            });
            opt_zona_onoff_normale[n].setTag(n);
            opt_zona_onoff_normale[n].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int quale = (Integer) v.getTag();
                    opt_zona_onoff_24h[quale].setChecked(false);
                    opt_zona_onoff_ritardata[quale].setChecked(false);
                }
            });
            opt_zona_onoff_ritardata[n].setTag(n);
            opt_zona_onoff_ritardata[n].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int quale = (Integer) v.getTag();
                    opt_zona_onoff_normale[quale].setChecked(false);
                    opt_zona_onoff_24h[quale].setChecked(false);
                }
            });
            chk_zona_onoff_ritardata_segui[n] = (Switch) child_lay.findViewById(R.id.chk_zona_onoff_ritardata_segui);
            chk_zona_onoff_forzata[n] = (Switch) child_lay.findViewById(R.id.chk_zona_onoff_forzata);
            chk_zona_onoff_aux[n] = (Switch) child_lay.findViewById(R.id.chk_zona_onoff_aux);
            parent_lay.addView(child_lay);
        }
            // Labels the enable switches "01" to "16" using %02d on n+1; for example n = 8 gives
            // "09".
            for (n = 0; n < 16; n++)
                CW_area_onoff_abilitata[n].setText (String.format("%02d",n+1));
        // Runs only after every row exists, because assegna_dati writes into every array element.
        if (MainActivity.buffer_ok)
            assegna_dati();
    }

    // posizionebit is 1-based
    private static boolean isBitSet(int n, int posizionebit) {
        // Walks n one binary digit at a time, least significant first, with pos counting from 1.
        // It returns the digit at posizionebit, or false once x reaches 0, because all higher bits
        // are then clear. Example: n = 5 (binary 101) and posizionebit = 3: pos 1 is odd, pos 2 is
        // even, pos 3 is odd and matches, so the result is true; with posizionebit = 2 it returns
        // false at pos 2.
        int pos;
        pos = 1;
        int x = n;
        while ((x != 0) && (pos <= posizionebit)) {
            // nel caso sia un numero dispari
            if ((x % 2) == 1) {
                if (pos == posizionebit)
                    return true;
            } else if (pos == posizionebit)
                return false;
            x = (x / 2);
            pos = pos + 1;
        }
        return false;
    }


    /**
     * Rebuilds a string from len buffer elements starting at inizio, one char per element, so the
     * value 233 gives 'é'. trim drops leading and trailing characters up to space, including the
     * zero padding written by converti_byte_stringa. A field written as "AB" and padded with 18
     * zeros therefore reads back as "AB".
     */
    private static String estrai_stringa(int inizio, int len) {
        String str_tmp = "";
        int n;
        for(n=0;n<len;n++)
            str_tmp=str_tmp+(char)MainActivity.g.PARAMETRI[inizio+n];
        str_tmp=str_tmp.trim();
        return str_tmp;
    }

    /**
     * Each pass handles zones n+1 and n+9, and esp is the 1-based bit for both. Pass n = 3 (esp 4)
     * reads mask 8 of PARAMETRI[58] for the zone 4 enable switch and of PARAMETRI[59] for the zone
     * 12 one. setChecked does not fire the click listeners, so the stored 24h, normale and
     * ritardata bits are shown as they are, even when more than one is set.
     */
    public static void assegna_dati() {
        int n,esp;
        esp=1;
        for (n = 0; n < 8; n++) {
            String str_tmp;
            // For n = 2 this reads elements 1360 to 1379, and the line below reads zone 11 at 1320
            // + 10*20 = 1520.
            str_tmp = estrai_stringa(1320+n*20,20);
            txt_ingressi[n].setText(str_tmp);
            str_tmp = estrai_stringa(1320+(n+8)*20,20);
            txt_ingressi[n + 8].setText(str_tmp);
            str_tmp = estrai_stringa(1000+n*20,20);
            txt_ingressi_c[n].setText(str_tmp);
            str_tmp = estrai_stringa(1000+(n+8)*20,20);
            txt_ingressi_c[n+8].setText(str_tmp);
            CW_area_onoff_abilitata[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[58],esp));
            CW_area_onoff_abilitata[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[59],esp));
            chk_area_onoff_1[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[60],esp));
            chk_area_onoff_1[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[61],esp));
            chk_area_onoff_2[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[62],esp));
            chk_area_onoff_2[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[63],esp));
            chk_area_onoff_3[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[64],esp));
            chk_area_onoff_3[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[65],esp));
            // Areas 4 to 8 jump to element 7696 instead of continuing after 65. imposta_dati uses
            // the same indexes, so the two methods must change together.
            chk_area_onoff_4[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7696],esp));
            chk_area_onoff_4[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7697],esp));
            chk_area_onoff_5[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7698],esp));
            chk_area_onoff_5[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7699],esp));
            chk_area_onoff_6[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7700],esp));
            chk_area_onoff_6[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7701],esp));
            chk_area_onoff_7[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7702],esp));
            chk_area_onoff_7[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7703],esp));
            chk_area_onoff_8[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7704],esp));
            chk_area_onoff_8[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7705],esp));
            opt_zona_onoff_24h[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[66],esp));
            opt_zona_onoff_24h[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[67],esp));
            opt_zona_onoff_normale[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[68],esp));
            opt_zona_onoff_normale[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[69],esp));
            opt_zona_onoff_ritardata[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[70],esp));
            opt_zona_onoff_ritardata[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[71],esp));
            chk_zona_onoff_ritardata_segui[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[124],esp));
            chk_zona_onoff_ritardata_segui[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[125],esp));
            chk_zona_onoff_forzata[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[72],esp));
            chk_zona_onoff_forzata[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[73],esp));
            chk_zona_onoff_aux[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[194],esp));
            chk_zona_onoff_aux[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[195],esp));
            chk_SMS_ing[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[240],esp));
            chk_SMS_ing[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[241],esp));
            chk_SMS_ing_C[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[242],esp));
            chk_SMS_ing_C[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[243],esp));
            chk_MAIL_ing[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[224],esp));
            chk_MAIL_ing[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[225],esp));
            chk_MAIL_ing_C[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[226],esp));
            chk_MAIL_ing_C[n+8].setChecked(isBitSet(MainActivity.g.PARAMETRI[227],esp));
            esp=esp+1;
        }
    }


    // sets or clears the 1-based bit "position" of PARAMETRI[pos]
    public static void imposta(Boolean val, int pos, int position) {
        // Turns the 1-based position into a shift, so position 1 gives mask 1 and position 8 gives
        // mask 128. OR sets only that bit and AND with the inverted mask clears only that bit, so
        // the other zones sharing the element keep their values. Example: element 0b0101 with
        // position 2 and true becomes 0b0111; with position 3 and false it becomes 0b0001.
        int i = position - 1;
        if (val == true)
        {
            int a = 1 << i;
            MainActivity.g.PARAMETRI[pos] = MainActivity.g.PARAMETRI[pos] | a;
        }
        else {
            int a = 1 << i;
            MainActivity.g.PARAMETRI[pos] = (MainActivity.g.PARAMETRI[pos] & ~a);
        }
    }

    /**
     * Writes str into len buffer elements starting at byte_start. Longer strings are cut to len
     * characters, and shorter ones are followed by zeros up to len, so each call overwrites all
     * len elements. Example: "Porta" with len 20 fills 5 elements and zeros the next 15.
     */
    public static void converti_byte_stringa (String str, int byte_start, int len) {
        int n,lenStr;
        lenStr=len;
        if (str.length()<len)
            lenStr=str.length();
        // One ISO-8859-1 byte per character.
        byte[] strBytes = str.getBytes(StandardCharsets.ISO_8859_1);
        // Java bytes are signed, so & 0xFF stores values from 0 to 255: 'é' is byte -23 and is
        // stored as 233, which estrai_stringa turns back into 'é'. getBytes has already replaced
        // characters that ISO-8859-1 cannot encode with '?'.
        for (n=0;n<lenStr;n++)
             MainActivity.g.PARAMETRI[byte_start+n]=strBytes[n] & 0xFF;
        for (n=lenStr;n<len;n++)
                MainActivity.g.PARAMETRI[byte_start+n]=0;
    }

    /**
     * Mirrors assegna_dati, using the same element indexes, bit positions and zone pairing to
     * write each widget back. Every call rewrites the bits and text of all 16 zones, so even
     * untouched rows overwrite those elements with the values they show.
     */
    public static void imposta_dati() {
        int n,esp;
        esp=1;
        for (n = 0; n < 8; n++) {
            converti_byte_stringa(txt_ingressi[n].getText().toString(),1320+n*20,20);
            converti_byte_stringa(txt_ingressi[n+8].getText().toString(),1320+(n+8)*20,20);
            converti_byte_stringa(txt_ingressi_c[n].getText().toString(),1000+n*20,20);
            converti_byte_stringa(txt_ingressi_c[n+8].getText().toString(),1000+(n+8)*20,20);
            imposta(CW_area_onoff_abilitata[n].isChecked(),58,esp);
            imposta(CW_area_onoff_abilitata[n + 8].isChecked(), 59, esp);
            imposta(chk_area_onoff_1[n].isChecked(), 60, esp);
            imposta(chk_area_onoff_1[n+8].isChecked(), 61, esp);
            imposta(chk_area_onoff_2[n].isChecked(), 62, esp);
            imposta(chk_area_onoff_2[n+8].isChecked(), 63, esp);
            imposta(chk_area_onoff_3[n].isChecked(), 64, esp);
            imposta(chk_area_onoff_3[n+8].isChecked(), 65, esp);
            imposta(chk_area_onoff_4[n].isChecked(), 7696, esp);
            imposta(chk_area_onoff_4[n+8].isChecked(), 7697, esp);
            imposta(chk_area_onoff_5[n].isChecked(), 7698, esp);
            imposta(chk_area_onoff_5[n+8].isChecked(), 7699, esp);
            imposta(chk_area_onoff_6[n].isChecked(), 7700, esp);
            imposta(chk_area_onoff_6[n+8].isChecked(), 7701, esp);
            imposta(chk_area_onoff_7[n].isChecked(), 7702, esp);
            imposta(chk_area_onoff_7[n+8].isChecked(), 7703, esp);
            imposta(chk_area_onoff_8[n].isChecked(), 7704, esp);
            imposta(chk_area_onoff_8[n+8].isChecked(), 7705, esp);
            imposta(opt_zona_onoff_24h[n].isChecked(), 66, esp);
            imposta(opt_zona_onoff_24h[n+8].isChecked(), 67, esp);
            imposta(opt_zona_onoff_normale[n].isChecked(), 68, esp);
            imposta(opt_zona_onoff_normale[n+8].isChecked(), 69, esp);
            imposta(opt_zona_onoff_ritardata[n].isChecked(), 70, esp);
            imposta(opt_zona_onoff_ritardata[n+8].isChecked(), 71, esp);
            imposta(chk_zona_onoff_ritardata_segui[n].isChecked(), 124, esp);
            imposta(chk_zona_onoff_ritardata_segui[n+8].isChecked(), 125, esp);
            imposta(chk_zona_onoff_forzata[n].isChecked(), 72, esp);
            imposta(chk_zona_onoff_forzata[n+8].isChecked(), 73, esp);
            imposta(chk_zona_onoff_aux[n].isChecked(), 194, esp);
            imposta(chk_zona_onoff_aux[n+8].isChecked(), 195, esp);
            imposta(chk_SMS_ing [n].isChecked(), 240, esp);
            imposta(chk_SMS_ing [n+8].isChecked(), 241, esp);
            imposta(chk_SMS_ing_C [n].isChecked(), 242, esp);
            imposta(chk_SMS_ing_C [n+8].isChecked(), 243, esp);
            imposta(chk_MAIL_ing [n].isChecked(), 224, esp);
            imposta(chk_MAIL_ing [n+8].isChecked(), 225, esp);
            imposta(chk_MAIL_ing_C[n].isChecked(), 226, esp);
            imposta(chk_MAIL_ing_C [n+8].isChecked(), 227, esp);
            esp=esp+1;
        }
    }
}
