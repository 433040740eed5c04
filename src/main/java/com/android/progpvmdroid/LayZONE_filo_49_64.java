/*
 * Edits sixteen wired zone rows, labelled 49 to 64, whose settings live in the shared buffer
 * MainActivity.g.PARAMETRI. onViewCreated inflates one child row per zone into the activity's
 * lay_inflate container and keeps each row's widgets in the static arrays at the same index.
 * assegna_dati copies the buffer into those widgets, and imposta_dati, run from onPause, copies
 * them back using the same addresses. Each on/off flag takes two buffer bytes: the first holds
 * rows 0–7 and the second rows 8–15, with row n at 1-based bit n+1 or n−7. Both directions run
 * only while MainActivity.buffer_ok is true, and both need the arrays filled by onViewCreated
 * first.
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

public class LayZONE_filo_49_64 extends Fragment {

    /**
     * Every array is indexed by row 0–15, which is zone 49 plus the index. The arrays are static,
     * so they hold the views of the most recently created instance, and the static load and save
     * methods reach them without a fragment reference.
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

    /**
     * The first three switch arrays act as a one-of-three choice per row, enforced by the click
     * listeners set in onViewCreated.
     */
    static Switch[] opt_zona_filo_24h = new Switch[16];
    static Switch[] opt_zona_filo_normale = new Switch[16];
    static Switch[] opt_zona_filo_ritardata = new Switch[16];
    static Switch[] chk_zona_filo_ritardata_segui = new Switch[16];
    static Switch[] chk_zona_filo_forzata = new Switch[16];
    static Switch[] chk_zona_filo_aux = new Switch[16];

    /**
     * Balancing position 0 means off, and positions 1–10 map to fixed reference values in
     * RICAVA_VAL_BIL and RICAVA_RIF_BIL. Offset items are numbers held as text and are stored as
     * integers.
     */
    static Spinner[] cb_bilanciamento = new Spinner[16];
    static Spinner[] cb_offset_bil = new Spinner[16];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zone_filo_49_64, null);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving is skipped until the buffer has been marked valid, so widgets that were never
        // loaded cannot overwrite it.
        if (MainActivity.buffer_ok) {
            imposta_dati();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The container is found through the activity, not through the view passed in.
        final LinearLayout parent_lay = (LinearLayout) getActivity().findViewById(R.id.lay_inflate);
        int n;

        for (n = 0; n < 16; n++) {
            // Each row is inflated with attachToRoot false and added explicitly below, so the
            // container's layout parameters apply while the row's widgets can be looked up first.
            View child = inflater.inflate(R.layout.child_zone_49_64, parent_lay, false);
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


            // The tag stores the row index, so the listener can find the sibling switches of its
            // own row. The (int) cast unboxes the Integer tag. Clicking any of the three switches
            // clears the other two; clicking a switch off leaves none set, which imposta_dati
            // stores as three clear bits.
            opt_zona_filo_24h[n].setTag(n);
            opt_zona_filo_24h[n].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int quale = (int) v.getTag();
                    opt_zona_filo_normale[quale].setChecked(false);
                    opt_zona_filo_ritardata[quale].setChecked(false);
                }
            });

            opt_zona_filo_normale[n].setTag(n);
            opt_zona_filo_normale[n].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int quale = (int) v.getTag();
                    opt_zona_filo_24h[quale].setChecked(false);
                    opt_zona_filo_ritardata[quale].setChecked(false);
                }
            });

            opt_zona_filo_ritardata[n].setTag(n);
            opt_zona_filo_ritardata[n].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int quale = (int) v.getTag();
                    opt_zona_filo_normale[quale].setChecked(false);
                    opt_zona_filo_24h[quale].setChecked(false);
                }
            });

            parent_lay.addView(child);
        }
        // Labels run from zone 49 up: row 0 shows "49" and row 15 shows "64".
        for (n = 0; n < 16; n++) {
            CW_area_filo_abilitata[n].setText(String.format("%02d", n + 49));
        }
        // Loading must follow the loop above, because assegna_dati indexes all 16 entries of every
        // array.
        if (MainActivity.buffer_ok) {
            assegna_dati();
        }
    }


    /**
     * Tests a 1-based bit by dividing by 2 once per step and reading the low bit each time.
     * Example: number 5 (binary 101) at position 3 gives 1, 0, 1, so the result is true at currPos
     * 3. It returns false once number reaches 0 before the position, and for any position below 1.
     */
    private static boolean isBitSet(int number, int position) {
        int currPos = 1; // positions are 1-based
        boolean currValue = false;
        while (number != 0 && currPos <= position) {
            currValue = number % 2 == 1;

            if (currPos == position) { // Match found
                return currValue;
            }

            currPos++;
            number /= 2; // Shift bits to right
        }
        return false;
    }

    private static String estrai_stringa(int inizio, int len) {

        String str_tmp = "";
        for (int n = 0; n < len; n++) {
            // Each buffer element becomes one char, so values 0–255 map to the matching Latin-1
            // characters, the same encoding converti_byte_stringa writes.
            str_tmp += (char) MainActivity.g.PARAMETRI[inizio + n];
        }
        // trim drops the zero padding and spaces at both ends, since all of them are <= ' '.
        return str_tmp.trim();
    }

    // Maps the stored balancing reference value to the balancing spinner position
    private static int RICAVA_RIF_BIL(int n) {
        int val;
        // n is the 1-based row plus 16. Row 0 passes 17, so X is 32 and the value is read from
        // 7894 (high byte) and 7895 (low byte).
        int X = (n - 1) * 2;
        val = MainActivity.g.PARAMETRI[X + 7862];
        // The two bytes form a big-endian value: bytes 1 and 24 give 1*256 + 24 = 280.
        val = val * 256;
        val += MainActivity.g.PARAMETRI[X + 7862 + 1];
        ArrayList<String> strings = new ArrayList<String>();

        int ret;

        // The ranges bracket the values RICAVA_VAL_BIL writes (239, 280, 316, … 755), so a saved
        // value maps back to the position it came from. For example, 280 falls in (270, 290) and
        // gives 9. Values in no range, including 0, give 10. Every branch fills the same six
        // offset items.
        if ((val > 230) && (val < 250)) {
            ret = 10;
            strings.add("5");
            strings.add("10");
            strings.add("20");
            strings.add("30");
            strings.add("40");
            strings.add("50");
        } else if ((val > 270) && (val < 290)) {
            ret = 9;
            strings.add("5");
            strings.add("10");
            strings.add("20");
            strings.add("30");
            strings.add("40");
            strings.add("50");
        } else if ((val > 305) && (val < 330)) {
            ret = 8;
            strings.add("5");
            strings.add("10");
            strings.add("20");
            strings.add("30");
            strings.add("40");
            strings.add("50");
        } else if ((val > 345) && (val < 370)) {
            ret = 7;
            strings.add("5");
            strings.add("10");
            strings.add("20");
            strings.add("30");
            strings.add("40");
            strings.add("50");
        } else if ((val > 395) && (val < 415)) {
            ret = 6;
            strings.add("5");
            strings.add("10");
            strings.add("20");
            strings.add("30");
            strings.add("40");
            strings.add("50");
        } else if ((val > 420) && (val < 445)) {
            ret = 5;
            strings.add("5");
            strings.add("10");
            strings.add("20");
            strings.add("30");
            strings.add("40");
            strings.add("50");
        } else if ((val > 480) && (val < 505)) {
            ret = 4;
            strings.add("5");
            strings.add("10");
            strings.add("20");
            strings.add("30");
            strings.add("40");
            strings.add("50");
        } else if ((val > 530) && (val < 550)) {
            ret = 3;
            strings.add("5");
            strings.add("10");
            strings.add("20");
            strings.add("30");
            strings.add("40");
            strings.add("50");
        } else if ((val > 570) && (val < 600)) {
            ret = 2;
            strings.add("5");
            strings.add("10");
            strings.add("20");
            strings.add("30");
            strings.add("40");
            strings.add("50");
        } else if ((val > 740) && (val < 770)) {
            ret = 1;
            strings.add("5");
            strings.add("10");
            strings.add("20");
            strings.add("30");
            strings.add("40");
            strings.add("50");
        } else {
            ret = 10;
            strings.add("5");
            strings.add("10");
            strings.add("20");
            strings.add("30");
            strings.add("40");
            strings.add("50");
        }
        // Setting a new adapter on the offset spinner resets its selection. assegna_dati therefore
        // calls setSpinText only after this method.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(MainActivity.context, android.R.layout.simple_spinner_item, strings);
        // n−1−16 turns the argument 17–32 back into row index 0–15.
        cb_offset_bil[n - 1 - 16].setAdapter(spinnerArrayAdapter);

        return (ret);
    }
    /**
     * Selects the item whose text equals the value. If nothing matches, the selection is left as
     * it was.
     */
    public static void setSpinText(Spinner spin, String text)
    {
        // The loop has no break, so if several items match, the last one ends selected.
        for(int i=0; i < spin.getAdapter().getCount(); i++)
        {
            if(spin.getAdapter().getItem(i).toString().equals(text))
            {
                spin.setSelection(i);
            }
        }
    }

    public static void assegna_dati() {
        String str_tmp;

        for (int n = 0; n < 16; n++) {
            // Names take 20 bytes per row from 7016: row 0 uses 7016–7035 and row 15 uses
            // 7316–7335.
            str_tmp = estrai_stringa(((n * 20) + 7016), 20);
            txt_ingressi[n].setText(str_tmp
            );
        }

        // esp is the 1-based bit for row n in each first byte and for row n+8 in each second byte.
        int esp = 1;
        for (int n = 0; n < 8; n++) {
            CW_area_filo_abilitata[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7656], esp));
            CW_area_filo_abilitata[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7657], esp));

            chk_area_filo_1[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7658], esp));
            chk_area_filo_1[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7659], esp));

            chk_area_filo_2[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7660], esp));
            chk_area_filo_2[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7661], esp));

            chk_area_filo_3[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7662], esp));
            chk_area_filo_3[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7663], esp));

            chk_area_filo_4[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7726], esp));
            chk_area_filo_4[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7727], esp));

            chk_area_filo_5[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7728], esp));
            chk_area_filo_5[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7729], esp));

            chk_area_filo_6[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7730], esp));
            chk_area_filo_6[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7731], esp));

            chk_area_filo_7[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7732], esp));
            chk_area_filo_7[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7733], esp));

            chk_area_filo_8[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7734], esp));
            chk_area_filo_8[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7735], esp));

            opt_zona_filo_24h[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7664], esp));
            opt_zona_filo_24h[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7665], esp));

            opt_zona_filo_normale[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7666], esp));
            opt_zona_filo_normale[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7667], esp));

            opt_zona_filo_ritardata[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7668], esp));
            opt_zona_filo_ritardata[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7669], esp));

            // The follow flags sit in bytes 128 and 129, away from the other flag bytes.
            chk_zona_filo_ritardata_segui[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[128], esp));
            chk_zona_filo_ritardata_segui[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[129], esp));

            chk_zona_filo_forzata[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7670], esp));
            chk_zona_filo_forzata[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7671], esp));

            chk_zona_filo_aux[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[7674], esp));
            chk_zona_filo_aux[n + 8].setChecked(isBitSet(MainActivity.g.PARAMETRI[7675], esp));


            // The balancing enable bit decides whether the reference is decoded. When the bit is
            // clear, position 0 is shown and the offset spinner is left as it was.
            if (isBitSet(MainActivity.g.PARAMETRI[7672], esp)) {
                cb_bilanciamento[n].setSelection(RICAVA_RIF_BIL(n + 1 + 16));
                // Offsets are stored at n+7975 for rows 0–7 and n+7983 for rows 8–15, so rows 0–15
                // fill 7975–7990. The number is turned into text so it can match an item such as
                // "20".
                setSpinText(cb_offset_bil[n],String.valueOf(MainActivity.g.PARAMETRI[n + 7958 + 1 + 16]));
            } else {
                cb_bilanciamento[n].setSelection(0);
            }
            if (isBitSet(MainActivity.g.PARAMETRI[7673], esp)) {
                cb_bilanciamento[n+8].setSelection(RICAVA_RIF_BIL(n + 1 + 8 + 16));
                setSpinText(cb_offset_bil[n+8],String.valueOf(MainActivity.g.PARAMETRI[n + 7958 + 8 + 1 + 16]));
            } else {
                cb_bilanciamento[n+8].setSelection(0);
            }

            esp = esp + 1;
        }

    }

    /**
     * Sets or clears 1-based bit position in element pos and keeps the other bits: position 1 uses
     * mask 1 and position 8 uses mask 128.
     */
    public static void imposta(Boolean val, int pos, int position)
    {
        int i = position - 1;
        if(val){
            MainActivity.g.PARAMETRI[pos] = MainActivity.g.PARAMETRI[pos] | (1 << i);
        }else
        {
            MainActivity.g.PARAMETRI[pos] = MainActivity.g.PARAMETRI[pos] & ~(1 << i);
        }

    }

    /**
     * Copies at most len bytes of str in ISO-8859-1, one per character, then zero-fills the
     * rest of the field. If the text is longer than len, it is cut and no padding is written.
     */
    public static void converti_byte_stringa(String str, int byte_start, int len) {
        // Characters outside ISO-8859-1 become the encoder's replacement byte, so the field always
        // holds one byte per character.
        byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1);
        int lenStr = len;
        if (bytes.length < len) {
            lenStr = bytes.length;
        }

        for (int n = 0; n < lenStr; n++) {
            MainActivity.g.PARAMETRI[byte_start + n] = bytes[n] & 0xFF;
        }

        // Padding starts at bytes.length. For "ABC" with len 20, bytes 0–2 are copied and bytes
        // 3–19 are zeroed.
        for (int n = bytes.length; n < len; n++) {
            MainActivity.g.PARAMETRI[byte_start + n] = 0;
        }
    }

    // Stores the balancing reference value for the given spinner position
    private static void RICAVA_VAL_BIL(int Pos, int esp) {
        // imposta_dati passes row+16 as esp, so row 0 gives i = 32 and writes 7894/7895, the same
        // pair RICAVA_RIF_BIL reads.
        int i = esp * 2;
        int val = 0;

        // Each value lies inside the matching range in RICAVA_RIF_BIL, so saving and reloading
        // gives back the same position. Position 0, and any position outside 0–10, stores 0.
        if (Pos == 0) {
            val = 0;
        } else if (Pos == 10) {
            val = 239;
        } else if (Pos == 9) {
            val = 280;
        } else if (Pos == 8) {
            val = 316;
        } else if (Pos == 7) {
            val = 360;
        } else if (Pos == 6) {
            val = 405;
        } else if (Pos == 5) {
            val = 430;
        } else if (Pos == 4) {
            val = 493;
        } else if (Pos == 3) {
            val = 540;
        } else if (Pos == 2) {
            val = 580;
        } else if (Pos == 1) {
            val = 755;
        }
        // The low byte goes to the higher address and the high byte before it: 755 = 2*256 + 243
        // is stored as 2, then 243.
        MainActivity.g.PARAMETRI[i + 7862 + 1] = val & 0xFF;
        val = val >>> 8;
        // The largest value, 755, leaves a high byte of 2, so the (byte) cast keeps it unchanged.
        MainActivity.g.PARAMETRI[i + 7862] = (byte) val;
    }

    public static void imposta_dati() {
        // Writes back to the same addresses assegna_dati reads, so a load followed by a save
        // leaves unchanged settings as they were.
        for (int n = 0; n < 16; n++) {
            converti_byte_stringa(txt_ingressi[n].getText().toString(), ((n * 20) + 7016), 20);
        }
        int esp = 1;
        for (int n = 0; n < 8; n++) {

            imposta(CW_area_filo_abilitata[n].isChecked(), 7656, esp);
            imposta(CW_area_filo_abilitata[n + 8].isChecked(), 7657, esp);

            imposta(chk_area_filo_1[n].isChecked(), 7658, esp);
            imposta(chk_area_filo_1[n + 8].isChecked(), 7659, esp);

            imposta(chk_area_filo_2[n].isChecked(), 7660, esp);
            imposta(chk_area_filo_2[n + 8].isChecked(), 7661, esp);

            imposta(chk_area_filo_3[n].isChecked(), 7662, esp);
            imposta(chk_area_filo_3[n + 8].isChecked(), 7663, esp);

            imposta(chk_area_filo_4[n].isChecked(), 7726, esp);
            imposta(chk_area_filo_4[n + 8].isChecked(), 7727, esp);

            imposta(chk_area_filo_5[n].isChecked(), 7728, esp);
            imposta(chk_area_filo_5[n + 8].isChecked(), 7729, esp);

            imposta(chk_area_filo_6[n].isChecked(), 7730, esp);
            imposta(chk_area_filo_6[n + 8].isChecked(), 7731, esp);

            imposta(chk_area_filo_7[n].isChecked(), 7732, esp);
            imposta(chk_area_filo_7[n + 8].isChecked(), 7733, esp);

            imposta(chk_area_filo_8[n].isChecked(), 7734, esp);
            imposta(chk_area_filo_8[n + 8].isChecked(), 7735, esp);

            imposta(opt_zona_filo_24h[n].isChecked(), 7664, esp);
            imposta(opt_zona_filo_24h[n + 8].isChecked(), 7665, esp);

            imposta(opt_zona_filo_normale[n].isChecked(), 7666, esp);
            imposta(opt_zona_filo_normale[n + 8].isChecked(), 7667, esp);

            imposta(opt_zona_filo_ritardata[n].isChecked(), 7668, esp);
            imposta(opt_zona_filo_ritardata[n + 8].isChecked(), 7669, esp);

            imposta(chk_zona_filo_ritardata_segui[n].isChecked(), 128, esp);
            imposta(chk_zona_filo_ritardata_segui[n + 8].isChecked(), 129, esp);

            imposta(chk_zona_filo_forzata[n].isChecked(), 7670, esp);
            imposta(chk_zona_filo_forzata[n + 8].isChecked(), 7671, esp);

            imposta(chk_zona_filo_aux[n].isChecked(), 7674, esp);
            imposta(chk_zona_filo_aux[n + 8].isChecked(), 7675, esp);

            // esp−1+16 is the row plus 16, which selects the same reference pair that
            // RICAVA_RIF_BIL reads for that row.
            RICAVA_VAL_BIL(cb_bilanciamento[n].getSelectedItemPosition(), esp-1+16);
            RICAVA_VAL_BIL(cb_bilanciamento[n+8].getSelectedItemPosition(), esp-1+8+16);

            // The selected offset text is parsed as an integer. It is stored whether or not
            // balancing is on, so a selected item with numeric text is required.
            MainActivity.g.PARAMETRI[n + 7958 + 1 + 16]=Integer.valueOf(cb_offset_bil[n].getSelectedItem().toString());
            MainActivity.g.PARAMETRI[n + 7958 + 8 + 1 + 16]=Integer.valueOf(cb_offset_bil[n+8].getSelectedItem().toString());

            // The enable bit is set only when balancing is above position 0. Position 0 also
            // stored a reference of 0 just above.
            imposta(cb_bilanciamento[n].getSelectedItemPosition()>0, 7672, esp);
            imposta(cb_bilanciamento[n+8].getSelectedItemPosition()>0, 7673, esp);

            esp = esp + 1;
        }
    }


}
