/*
 * Binds sixteen service rows and some extra settings to fixed offsets in the shared
 * MainActivity.g.PARAMETRI buffer, in both directions. onViewCreated inflates the rows and keeps
 * every widget in static arrays. Then, if MainActivity.buffer_ok is set, it calls assegna_dati,
 * which decodes bit flags, fixed-width character fields and small numbers from the buffer into the
 * widgets. onPause, under the same flag, calls imposta_dati, which encodes the widgets back into
 * the same offsets through imposta and converti_byte_stringa. Because the widgets live in static
 * fields, both static methods act on the views of the most recently created instance, and
 * onViewCreated must have run before either is called.
 */
package com.android.progpvmdroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;

public class LaySERVIZI extends Fragment {
    /**
     * Each index 0–15 is one inflated row; every widget of a row shares that index, and the index
     * also picks the row's buffer offsets.
     */
    static Switch[] chk_INVIA_SMS = new Switch[16];
    static EditText[] txt_numero_centrale_GSM_COPIA = new EditText[16];
    /**
     * All sixteen spinners get one shared adapter of output names; the selected position plus one
     * is the value stored.
     */
    static Spinner[] Cb_uscite = new Spinner[16];
    static EditText[] CW_att_sq_dalle = new EditText[16];
    /**
     * Eight access counters, mapped to PARAMETRI[326] through PARAMETRI[333].
     */
    static EditText[] CW_cont_accessi_attivazione = new EditText[8];
    static EditText[] CW_att_sq_alle = new EditText[16];
    /**
     * Only indices 0–7 are bound and used, mapped to PARAMETRI[3869] through PARAMETRI[3876];
     * indices 8–15 stay null.
     */
    static EditText[] CW_uscita_allarme_area = new EditText[16];
    /**
     * Mirrors bit 5 (mask 0x10) of PARAMETRI[39].
     */
    static Switch CW_attiva_servizi_centralina;

    public LaySERVIZI() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_servizi, null);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving uses the same MainActivity.buffer_ok flag that decides loading in onViewCreated;
        // when it is false, PARAMETRI is left untouched.
        if (MainActivity.buffer_ok) imposta_dati();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container and the extra fields are looked up in the activity's view tree, not in the
        // fragment's own view, so they must be reachable from getActivity() at this point.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout parent_lay = (LinearLayout) getActivity().findViewById(R.id.lay_inflate);

        // carica 16 istanze di "child_servizi"
        for (int n = 0; n < 16; n++) {
            // Each row is inflated without being attached and is added to parent_lay only after
            // its widgets are bound, so rows appear in index order 0–15.
            View child = inflater.inflate(R.layout.child_servizi, parent_lay, false);
            chk_INVIA_SMS[n] = (Switch) child.findViewById(R.id.chk_INVIA_SMS);
            txt_numero_centrale_GSM_COPIA[n] = (EditText) child.findViewById(R.id.txt_numero_centrale_GSM_COPIA);
            Cb_uscite[n] = (Spinner) child.findViewById(R.id.Cb_uscite);
            CW_att_sq_dalle[n] = (EditText) child.findViewById(R.id.CW_att_sq_dalle);
            //controlla se il valore impostato è fuori range
            CW_att_sq_dalle[n].setFilters(new InputFilter[]{new InputFilterMinMax("0", "24")});
            // The row index goes into the tag because the anonymous listener can't capture the
            // changing loop counter; the listener reads it back to find its own field.
            CW_att_sq_dalle[n].setTag(n);
            CW_att_sq_dalle[n].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int n = (int) v.getTag();
                    // An empty start-hour field becomes "0" when focus leaves it, so imposta_dati
                    // later finds digits to parse.
                    if (!hasFocus && CW_att_sq_dalle[n].getText().length() == 0) CW_att_sq_dalle[n].setText ("0");
                }
            });
            CW_att_sq_alle[n] = (EditText) child.findViewById(R.id.CW_att_sq_alle);
            //controlla se il valore impostato è fuori range
            CW_att_sq_alle[n].setFilters(new InputFilter[]{new InputFilterMinMax("0", "24")});
            CW_att_sq_alle[n].setTag(n);
            CW_att_sq_alle[n].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int n = (int) v.getTag();
                    if (!hasFocus && CW_att_sq_alle[n].getText().length() == 0) CW_att_sq_alle[n].setText ("0");
                }
            });

            parent_lay.addView(child);

        }

        // assegna testi personalizzati ai check
        for (int n = 0; n < 16; n++)
            chk_INVIA_SMS[n].setText(String.format("%02d", n + 1));

        // These eight counters and the eight area outputs below are single fields of the fragment
        // layout, each with its own id ending _1 to _8, not part of the repeated rows.
        CW_cont_accessi_attivazione[0] = (EditText) getActivity().findViewById(R.id.CW_cont_accessi_attivazione_1);
        CW_cont_accessi_attivazione[1] = (EditText) getActivity().findViewById(R.id.CW_cont_accessi_attivazione_2);
        CW_cont_accessi_attivazione[2] = (EditText) getActivity().findViewById(R.id.CW_cont_accessi_attivazione_3);
        CW_cont_accessi_attivazione[3] = (EditText) getActivity().findViewById(R.id.CW_cont_accessi_attivazione_4);
        CW_cont_accessi_attivazione[4] = (EditText) getActivity().findViewById(R.id.CW_cont_accessi_attivazione_5);
        CW_cont_accessi_attivazione[5] = (EditText) getActivity().findViewById(R.id.CW_cont_accessi_attivazione_6);
        CW_cont_accessi_attivazione[6] = (EditText) getActivity().findViewById(R.id.CW_cont_accessi_attivazione_7);
        CW_cont_accessi_attivazione[7] = (EditText) getActivity().findViewById(R.id.CW_cont_accessi_attivazione_8);
        for (int n=0; n<8; n++) {
            //controlla se il valore impostato è fuori range
            CW_cont_accessi_attivazione[n].setFilters(new InputFilter[]{new InputFilterMinMax("1", "16")});
            // Empty counters fall back to "1", the low bound given to their filter, while the hour
            // fields fall back to "0".
            CW_cont_accessi_attivazione[n].setTag(n);
            CW_cont_accessi_attivazione[n].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int n = (int) v.getTag();
                    if (!hasFocus && CW_cont_accessi_attivazione[n].getText().length() == 0) CW_cont_accessi_attivazione[n].setText ("1");
                }
            });

        }

        CW_attiva_servizi_centralina = (Switch) getActivity().findViewById(R.id.CW_attiva_servizi_centralina);

        CW_uscita_allarme_area[0] = (EditText) getActivity().findViewById(R.id.CW_uscita_allarme_area_1);
        CW_uscita_allarme_area[1] = (EditText) getActivity().findViewById(R.id.CW_uscita_allarme_area_2);
        CW_uscita_allarme_area[2] = (EditText) getActivity().findViewById(R.id.CW_uscita_allarme_area_3);
        CW_uscita_allarme_area[3] = (EditText) getActivity().findViewById(R.id.CW_uscita_allarme_area_4);
        CW_uscita_allarme_area[4] = (EditText) getActivity().findViewById(R.id.CW_uscita_allarme_area_5);
        CW_uscita_allarme_area[5] = (EditText) getActivity().findViewById(R.id.CW_uscita_allarme_area_6);
        CW_uscita_allarme_area[6] = (EditText) getActivity().findViewById(R.id.CW_uscita_allarme_area_7);
        CW_uscita_allarme_area[7] = (EditText) getActivity().findViewById(R.id.CW_uscita_allarme_area_8);
        for (int n=0; n<8; n++) {
            //controlla se il valore impostato è fuori range
            CW_uscita_allarme_area[n].setFilters(new InputFilter[]{new InputFilterMinMax("1", "16")});
            // Same rule as the counters: filter bounds "1" and "16", and an empty field becomes
            // "1".
            CW_uscita_allarme_area[n].setTag(n);
            CW_uscita_allarme_area[n].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int n = (int) v.getTag();
                    if (!hasFocus && CW_uscita_allarme_area[n].getText().length() == 0) CW_uscita_allarme_area[n].setText ("1");
                }
            });

        }

        // Filling happens only after every array slot is bound, since assegna_dati dereferences
        // all of them.
        if (MainActivity.buffer_ok)
            assegna_dati();

    }

    // restituisce true se bit è a 1
    // @param number intero da esaminare
    // @param position Posizione del bit (1-32)
    private static boolean isBitSet(int number, int position) {
        // Walks the bits from the lowest upward, halving temp at each step, and reports whether
        // bit position (1 = lowest) is 1. Example: for number 6 (binary 110) and position 2, pass
        // 1 sees 6 % 2 = 0 and pass 2 sees 3 % 2 = 1 with pos == 2, so the result is true;
        // position 1 gives false. A zero number, or a position above the highest set bit, gives
        // false.
        int pos = 1, temp = number;
        while(number != 0 && pos <= position) {
            if(temp % 2 == 1 && pos == position)
                return true;
            pos += 1;
            temp = temp / 2;
        }
        return false;
    }

    /**
     * Builds a string from len buffer entries starting at inizio, casting each one to a char, then
     * trims it. trim drops characters up to the space at both ends, which includes the zero
     * padding written by converti_byte_stringa. Example: entries '3','4','7',0,0 with len 5 give
     * "347".
     */
    private static String estrai_stringa(int inizio, int len) {
        String str_tmp = "";
        for (int n = 0; n < len; n++)
            str_tmp = str_tmp + (char) MainActivity.g.PARAMETRI[inizio + n];
        str_tmp = str_tmp.trim();
        return str_tmp;
    }

    /**
     * Decodes the buffer into the widgets. The offsets are the exact mirror of imposta_dati, so
     * changing an offset here means changing it there too.
     */
    public static void assegna_dati() {
        // SMS switches 0–7 are bits 1–8 of byte 238, switches 8–9 are bits 1–2 of byte 239, and
        // switches 10–15 are bits 1–6 of byte 302.
        chk_INVIA_SMS[0].setChecked(isBitSet(MainActivity.g.PARAMETRI[238], 1));
        chk_INVIA_SMS[1].setChecked(isBitSet(MainActivity.g.PARAMETRI[238], 2));
        chk_INVIA_SMS[2].setChecked(isBitSet(MainActivity.g.PARAMETRI[238], 3));
        chk_INVIA_SMS[3].setChecked(isBitSet(MainActivity.g.PARAMETRI[238], 4));
        chk_INVIA_SMS[4].setChecked(isBitSet(MainActivity.g.PARAMETRI[238], 5));
        chk_INVIA_SMS[5].setChecked(isBitSet(MainActivity.g.PARAMETRI[238], 6));
        chk_INVIA_SMS[6].setChecked(isBitSet(MainActivity.g.PARAMETRI[238], 7));
        chk_INVIA_SMS[7].setChecked(isBitSet(MainActivity.g.PARAMETRI[238], 8));

        chk_INVIA_SMS[8].setChecked(isBitSet(MainActivity.g.PARAMETRI[239], 1));
        chk_INVIA_SMS[9].setChecked(isBitSet(MainActivity.g.PARAMETRI[239], 2));

        chk_INVIA_SMS[10].setChecked(isBitSet(MainActivity.g.PARAMETRI[302], 1));
        chk_INVIA_SMS[11].setChecked(isBitSet(MainActivity.g.PARAMETRI[302], 2));
        chk_INVIA_SMS[12].setChecked(isBitSet(MainActivity.g.PARAMETRI[302], 3));
        chk_INVIA_SMS[13].setChecked(isBitSet(MainActivity.g.PARAMETRI[302], 4));
        chk_INVIA_SMS[14].setChecked(isBitSet(MainActivity.g.PARAMETRI[302], 5));
        chk_INVIA_SMS[15].setChecked(isBitSet(MainActivity.g.PARAMETRI[302], 6));


        // assegna numeri GSM
        String str_tmp = "";

        // Numbers 0–9 are split: the first 10 characters sit at 350 + 10·row and the last 4 at
        // 3801 + 4·row. Each part is trimmed before joining; for example, row 3 reads 380–389 and
        // 3813–3816.
        str_tmp = estrai_stringa(350, 10);
        str_tmp = str_tmp + estrai_stringa(3801, 4);
        txt_numero_centrale_GSM_COPIA[0].setText(str_tmp);

        str_tmp = estrai_stringa(360, 10);
        str_tmp = str_tmp + estrai_stringa(3805, 4);
        txt_numero_centrale_GSM_COPIA[1].setText(str_tmp);

        str_tmp = estrai_stringa(370, 10);
        str_tmp = str_tmp + estrai_stringa(3809, 4);
        txt_numero_centrale_GSM_COPIA[2].setText(str_tmp);

        str_tmp = estrai_stringa(380, 10);
        str_tmp = str_tmp + estrai_stringa(3813, 4);
        txt_numero_centrale_GSM_COPIA[3].setText(str_tmp);

        str_tmp = estrai_stringa(390, 10);
        str_tmp = str_tmp + estrai_stringa(3817, 4);
        txt_numero_centrale_GSM_COPIA[4].setText(str_tmp);

        str_tmp = estrai_stringa(400, 10);
        str_tmp = str_tmp + estrai_stringa(3821, 4);
        txt_numero_centrale_GSM_COPIA[5].setText(str_tmp);

        str_tmp = estrai_stringa(410, 10);
        str_tmp = str_tmp + estrai_stringa(3825, 4);
        txt_numero_centrale_GSM_COPIA[6].setText(str_tmp);

        str_tmp = estrai_stringa(420, 10);
        str_tmp = str_tmp + estrai_stringa(3829, 4);
        txt_numero_centrale_GSM_COPIA[7].setText(str_tmp);

        str_tmp = estrai_stringa(430, 10);
        // Row 8's tail starts at 3833 and row 9's at 3837. The same offsets are used when saving.
        str_tmp = str_tmp + estrai_stringa(3833, 4);
        txt_numero_centrale_GSM_COPIA[8].setText(str_tmp);

        str_tmp = estrai_stringa(440, 10);
        str_tmp = str_tmp + estrai_stringa(3837, 4);
        txt_numero_centrale_GSM_COPIA[9].setText(str_tmp);

        // i numeri di telefono da 10 a 15 NON hanno separazione tra stringa e numero!
        str_tmp = estrai_stringa(7746, 14);
        // Rows 10–15 are one 14-character field each, at 7746 + 14·(row − 10), spanning 7746 to
        // 7829.
        txt_numero_centrale_GSM_COPIA[10].setText(str_tmp);

        str_tmp = estrai_stringa(7760, 14);
        txt_numero_centrale_GSM_COPIA[11].setText(str_tmp);

        str_tmp = estrai_stringa(7774, 14);
        txt_numero_centrale_GSM_COPIA[12].setText(str_tmp);

        str_tmp = estrai_stringa(7788, 14);
        txt_numero_centrale_GSM_COPIA[13].setText(str_tmp);

        str_tmp = estrai_stringa(7802, 14);
        txt_numero_centrale_GSM_COPIA[14].setText(str_tmp);

        str_tmp = estrai_stringa(7816, 14);
        txt_numero_centrale_GSM_COPIA[15].setText(str_tmp);

        // lista uscite
        List<String> list = new ArrayList<String>();
        // Output names are sixteen 20-character blocks at 2280 + 20·n, covering 2280–2599. One
        // list and one adapter serve all sixteen spinners.
        String str2;
        // aggiunge un blocco di 20 caratteri per ciascun uscita
        for (int n = 0; n < 16; n++) {
            str2 = estrai_stringa(2280 + (n * 20), 20);
            list.add(str2);
        }

        // MainActivity.context supplies the adapter's context, because this static method has no
        // fragment instance to ask.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.context, android.R.layout.simple_spinner_item, list);
        // Seleziona il layout della lista a discesa dell'oggetto Spinner
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        for (int n = 0; n < 10; n++) {
            // Assegna l'oggetto ArrayAdapter all'oggetto Spinner
            Cb_uscite[n].setAdapter(adapter);
            // Stored output numbers run from 1 to 16, and the selection index is the number minus
            // one; for example, 5 selects index 4. Any other value, 0 included, selects the first
            // entry. Rows 0–9 read their number from 450 + row.
            if (MainActivity.g.PARAMETRI[450 + n] > 0 && MainActivity.g.PARAMETRI[450 + n] < 17)
                Cb_uscite[n].setSelection(MainActivity.g.PARAMETRI[450 + n] - 1);
            else
                Cb_uscite[n].setSelection(0);
        }

        for (int n = 0; n < 6; n++) {
            // Assegna l'oggetto ArrayAdapter all'oggetto Spinner
            Cb_uscite[n + 10].setAdapter(adapter);
            // Rows 10–15 read their output number from 156 + (row − 10), under the same 1–16 rule.
            if (MainActivity.g.PARAMETRI[156 + n] > 0 && MainActivity.g.PARAMETRI[156 + n] < 17)
                Cb_uscite[n + 10].setSelection(MainActivity.g.PARAMETRI[156 + n] - 1);
            else
                Cb_uscite[n + 10].setSelection(0);
        }

        // servizio attiva uscite
        for (int n = 0; n < 16; n++) {
            // Start hours are at 8008 + row and end hours at 8024 + row, shown as decimal text.
            CW_att_sq_dalle[n].setText(String.valueOf(MainActivity.g.PARAMETRI[8008 + n]));
            CW_att_sq_alle[n].setText(String.valueOf(MainActivity.g.PARAMETRI[8024 + n]));
        }

        for (int n = 0; n < 8; n++) {
            // Counters are at 326 + n and area outputs at 3869 + n, for n from 0 to 7.
            CW_cont_accessi_attivazione[n].setText(String.valueOf(MainActivity.g.PARAMETRI[326 + n]));
            CW_uscita_allarme_area[n].setText(String.valueOf(MainActivity.g.PARAMETRI[3869 + n]) );
        }

        CW_attiva_servizi_centralina.setChecked(isBitSet(MainActivity.g.PARAMETRI[39], 5)); // servizi impianto
    }

    /**
     * Sets or clears one bit of PARAMETRI[pos], counting position from 1 as isBitSet does, so the
     * shift is position − 1. Example: imposta(true, 238, 3) ORs in 0x04, and imposta(false, 238,
     * 3) ANDs with ~0x04; the other bits are left as they were.
     */
    public static void imposta(Boolean val, int pos, int position) {

        int i = position - 1;
        if (val)
            MainActivity.g.PARAMETRI[pos] |= (1 << i); //attivo bit
        else
            MainActivity.g.PARAMETRI[pos] &= ~(1 << i); //disattivo il bit
    }

    // scrive la stringa nei byte dei parametri a partire da byte_start (max len byte);
    // se start > 0 usa solo la parte dal carattere start in poi
    public static void converti_byte_stringa(String str, int byte_start, int len, int start) {

        // When start > 0, only the tail from character start onward is written, and a string of 10
        // characters or fewer writes nothing but zero padding. Example: for "3331234567890", start
        // 11 keeps "890", while start 0 with len 10 writes the first ten characters "3331234567".
        if (start > 0) {
            if (str.length() > 10) str = str.substring(start - 1, str.length());
            else str = "";
        }

        // At most len characters are written; any characters beyond that are dropped.
        int str_len = len;
        if (str.length() < len) str_len = str.length();

        // valorizza la stringa
        byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1);

        // ISO-8859-1 gives one byte per character, so bytes.length equals the string length, and
        // characters outside that set become '?'. The & 0xFF mask stores each byte as 0–255
        // instead of a negative value.
        for (int n = 0; n < str_len; n++) {
            MainActivity.g.PARAMETRI[byte_start + n] = bytes[n] & 0xFF;
        }

        //## svuota i restanti byte
        for (int n = bytes.length; n < len; n++) {
            // Zeros fill the space from the string's end up to len, and estrai_stringa trims them
            // on reading. Example: "890" in a 4-byte field writes three bytes and zeroes the
            // fourth.
            MainActivity.g.PARAMETRI[byte_start + n] = 0;
        }
    }

    /**
     * Encodes the widgets back into the same offsets assegna_dati reads and writes no others.
     * Spinner rows 0–9 store position plus one at 450 + row, and rows 10–15 at 156 + (row − 10). A
     * spinner with no selection returns -1 from getSelectedItemPosition, so 0 is stored for it.
     */
    public static void imposta_dati() {
        // a field still focused and left empty takes its default, as when focus leaves it
        View campo = MainActivity.activity.getWindow().getDecorView().findFocus(); if (campo != null) campo.clearFocus();
        // Same bit layout as in assegna_dati; imposta changes only the named bit, so the other
        // bits of bytes 238, 239 and 302 are kept.
        imposta(chk_INVIA_SMS[0].isChecked(), 238, 1);
        imposta(chk_INVIA_SMS[1].isChecked(), 238, 2);
        imposta(chk_INVIA_SMS[2].isChecked(), 238, 3);
        imposta(chk_INVIA_SMS[3].isChecked(), 238, 4);
        imposta(chk_INVIA_SMS[4].isChecked(), 238, 5);
        imposta(chk_INVIA_SMS[5].isChecked(), 238, 6);
        imposta(chk_INVIA_SMS[6].isChecked(), 238, 7);
        imposta(chk_INVIA_SMS[7].isChecked(), 238, 8);

        imposta(chk_INVIA_SMS[8].isChecked(), 239, 1);
        imposta(chk_INVIA_SMS[9].isChecked(), 239, 2);

        imposta(chk_INVIA_SMS[10].isChecked(), 302, 1);
        imposta(chk_INVIA_SMS[11].isChecked(), 302, 2);
        imposta(chk_INVIA_SMS[12].isChecked(), 302, 3);
        imposta(chk_INVIA_SMS[13].isChecked(), 302, 4);
        imposta(chk_INVIA_SMS[14].isChecked(), 302, 5);
        imposta(chk_INVIA_SMS[15].isChecked(), 302, 6);

        // assegna numeri GSM COPIA
        // i numeri di telefono da 0 a 9 hanno i primi 10 caratteri e i restanti 4 in zone separate
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[0].getText().toString(), 3801, 4, 11);
        // With the call above, the same text is split in two: start 11 sends characters 11–14 to
        // the 4-byte tail, and start 0 sends characters 1–10 to the head. A text of 10 characters
        // or fewer leaves the tail all zeros.
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[0].getText().toString(), 350, 10, 0);

        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[1].getText().toString(), 3805, 4, 11);
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[1].getText().toString(), 360, 10, 0);

        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[2].getText().toString(), 3809, 4, 11);
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[2].getText().toString(), 370, 10, 0);

        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[3].getText().toString(), 3813, 4, 11);
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[3].getText().toString(), 380, 10, 0);

        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[4].getText().toString(), 3817, 4, 11);
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[4].getText().toString(), 390, 10, 0);

        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[5].getText().toString(), 3821, 4, 11);
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[5].getText().toString(), 400, 10, 0);

        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[6].getText().toString(), 3825, 4, 11);
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[6].getText().toString(), 410, 10, 0);

        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[7].getText().toString(), 3829, 4, 11);
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[7].getText().toString(), 420, 10, 0);

        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[8].getText().toString(), 3833, 4, 11);
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[8].getText().toString(), 430, 10, 0);

        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[9].getText().toString(), 3837, 4, 11);
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[9].getText().toString(), 440, 10, 0);

        // i numeri di telefono da 10 a 15 NON hanno separazione tra stringa e numero!
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[10].getText().toString(), 7746 , 14, 0);
        // Like row 10 above, each of rows 11–15 stores up to 14 characters whole in a single
        // field.
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[11].getText().toString(), 7760 , 14, 0);
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[12].getText().toString(), 7774 , 14, 0);
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[13].getText().toString(), 7788 , 14, 0);
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[14].getText().toString(), 7802 , 14, 0);
        converti_byte_stringa(txt_numero_centrale_GSM_COPIA[15].getText().toString(), 7816 , 14, 0);


        // carica dati uscita
        for (int n = 0; n < 10; n++)
            MainActivity.g.PARAMETRI[450 + n] = Cb_uscite[n].getSelectedItemPosition() + 1;

        // carica dati uscita
        for (int n = 0; n < 6; n++)
            MainActivity.g.PARAMETRI[156 + n] = Cb_uscite[n + 10].getSelectedItemPosition() + 1;

        // Integer.valueOf needs digits here. The focus listeners put "0" or "1" back into a field
        // left empty, and the focus was cleared above, so no field is blank here.
        for (int n = 0; n < 16; n++) {
            // Hours are written to 8008 + row and 8024 + row, the slots assegna_dati reads.
            MainActivity.g.PARAMETRI[8008 + n] = Integer.valueOf(CW_att_sq_dalle[n].getText().toString());
            MainActivity.g.PARAMETRI[8024 + n] = Integer.valueOf(CW_att_sq_alle[n].getText().toString());
        }

        for (int n = 0; n < 8; n++) {
            // Counters go to 326 + n and area outputs to 3869 + n, matching assegna_dati.
            MainActivity.g.PARAMETRI[326 + n] = Integer.valueOf(CW_cont_accessi_attivazione[n].getText().toString());
            MainActivity.g.PARAMETRI[3869 + n] = Integer.valueOf(CW_uscita_allarme_area[n].getText().toString());
        }

        // Saved last, into bit 5 of byte 39 (mask 0x10), leaving the other bits of that byte
        // unchanged.
        imposta(CW_attiva_servizi_centralina.isChecked(), 39, 5); //servizi impianto
    }
}
