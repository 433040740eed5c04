/*
 * Shows and edits 32 user records stored in the shared parameter buffer
 * `MainActivity.g.PARAMETRI`. Each record has a name, a numeric password and five flag bytes. When
 * the view is created, one row of widgets is inflated per user and its references are kept in
 * parallel static arrays. If `MainActivity.buffer_ok` is set, `assegna_dati` then decodes the
 * buffer into those widgets. `imposta_dati` runs on pause and encodes the widgets back into the
 * same offsets, so both methods must keep the same offset and bit layout.
 */
package com.android.progpvmdroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import java.nio.charset.StandardCharsets;

public class LayUTENTI extends Fragment {

	/**
	 * Each array here is indexed by user number 0..31, and element n of every array belongs to the
	 * same inflated row. The arrays are static, so the static `assegna_dati` and `imposta_dati`
	 * methods reach the most recently inflated rows.
	 */
	static Switch[] pass_abil = new Switch[32];
	static CheckBox[] pass_LOG = new CheckBox[32];
	static CheckBox[] pass_AREA_A = new CheckBox[32];
	static CheckBox[] pass_AREA_B = new CheckBox[32];
	static CheckBox[] pass_AREA_C = new CheckBox[32];
	static CheckBox[] pass_AREA_D = new CheckBox[32];
	static CheckBox[] pass_AREA_E = new CheckBox[32];
	static CheckBox[] pass_AREA_F = new CheckBox[32];
	static CheckBox[] pass_AREA_G = new CheckBox[32];
	static CheckBox[] pass_AREA_H = new CheckBox[32];
	static CheckBox[] pass_SOLO_INS = new CheckBox[32];
	static CheckBox[] pass_PROG_base = new CheckBox[32];
	static CheckBox[] pass_PROG_avanzata = new CheckBox[32];
	static CheckBox[] pass_HTTP = new CheckBox[32];
	static CheckBox[] SMS_ing = new CheckBox[32];
	static CheckBox[] chk_registra_accesso = new CheckBox[32];
	static CheckBox[] chk_coercizione = new CheckBox[32];
	static CheckBox[] chk_comando_accesso = new CheckBox[32];
	static CheckBox[] Vincola_tastiera_1 = new CheckBox[32];
	static CheckBox[] Vincola_tastiera_2 = new CheckBox[32];
	static CheckBox[] Vincola_tastiera_3 = new CheckBox[32];
	static CheckBox[] Vincola_tastiera_4 = new CheckBox[32];
	static CheckBox[] Vincola_tastiera_5 = new CheckBox[32];
	static CheckBox[] Vincola_tastiera_6 = new CheckBox[32];
	static CheckBox[] Vincola_tastiera_7 = new CheckBox[32];
	static CheckBox[] Vincola_tastiera_8 = new CheckBox[32];
	static CheckBox[] Vincola_tastiera_9 = new CheckBox[32];
	static CheckBox[] Vincola_tastiera_10 = new CheckBox[32];
	static CheckBox[] Vincola_tastiera_11 = new CheckBox[32];
	static CheckBox[] Vincola_tastiera_12 = new CheckBox[32];
	static CheckBox[] Vincola_tastiera_13 = new CheckBox[32];
	static CheckBox[] Vincola_tastiera_14 = new CheckBox[32];
	static CheckBox[] Vincola_tastiera_15 = new CheckBox[32];
	static CheckBox[] Vincola_tastiera_16 = new CheckBox[32];
	/**
	 * Password fields; their text is written to bytes 6000 + 11n through 6005 + 11n.
	 */
	static EditText[] txt_password_UTENTE = new EditText[32];
	/**
	 * Name fields; their text is written to bytes 3049 + 20n through 3068 + 20n.
	 */
	static EditText[] txt_nome_utente = new EditText[32];

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout is returned unattached and the fragment host
		// adds it.
		View view = inflater.inflate(R.layout.fragment_utenti, null);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The buffer is written back only when it holds loaded data, so pausing before a load does
		// not overwrite it with blank widget values.
		if (MainActivity.buffer_ok)
			imposta_dati();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row container is looked up through the activity, not the fragment's own view, so
		// `R.id.lay_inflate` must be reachable from the activity's hierarchy.
		LinearLayout parent_lay = (LinearLayout) getActivity().findViewById(
				R.id.lay_inflate);
		int n;
		for (n = 0; n < 32; n++) { // 32 volte
			// With `attachToRoot` false, the parent only supplies layout parameters; the row is
			// attached by the `addView` call at the end of each iteration.
			View child = inflater.inflate(R.layout.child_utenti, parent_lay,
					false); // carica view
			pass_abil[n] = (Switch) child.findViewById(R.id.pass_abil);
			pass_LOG[n] = (CheckBox) child.findViewById(R.id.pass_LOG);
			pass_AREA_A[n] = (CheckBox) child.findViewById(R.id.pass_AREA_A);
			pass_AREA_B[n] = (CheckBox) child.findViewById(R.id.pass_AREA_B);
			pass_AREA_C[n] = (CheckBox) child.findViewById(R.id.pass_AREA_C);
			pass_AREA_D[n] = (CheckBox) child.findViewById(R.id.pass_AREA_D);
			pass_AREA_E[n] = (CheckBox) child.findViewById(R.id.pass_AREA_E);
			pass_AREA_F[n] = (CheckBox) child.findViewById(R.id.pass_AREA_F);
			pass_AREA_G[n] = (CheckBox) child.findViewById(R.id.pass_AREA_G);
			pass_AREA_H[n] = (CheckBox) child.findViewById(R.id.pass_AREA_H);
			pass_SOLO_INS[n] = (CheckBox) child.findViewById(R.id.pass_SOLO_INS);
			pass_PROG_base[n] = (CheckBox) child.findViewById(R.id.pass_PROG_base);
			pass_PROG_avanzata[n] = (CheckBox) child.findViewById(R.id.pass_PROG_avanzata);
			pass_HTTP[n] = (CheckBox) child.findViewById(R.id.pass_HTTP);
			SMS_ing[n] = (CheckBox) child.findViewById(R.id.SMS_ing);
			chk_registra_accesso[n] = (CheckBox) child.findViewById(R.id.chk_registra_accesso);
			chk_coercizione[n] = (CheckBox) child.findViewById(R.id.chk_coercizione);
			chk_comando_accesso[n] = (CheckBox) child.findViewById(R.id.chk_comando_accesso);
			Vincola_tastiera_1[n] = (CheckBox) child.findViewById(R.id.Vincola_tastiera_1);
			Vincola_tastiera_2[n] = (CheckBox) child.findViewById(R.id.Vincola_tastiera_2);
			Vincola_tastiera_3[n] = (CheckBox) child.findViewById(R.id.Vincola_tastiera_3);
			Vincola_tastiera_4[n] = (CheckBox) child.findViewById(R.id.Vincola_tastiera_4);
			Vincola_tastiera_5[n] = (CheckBox) child.findViewById(R.id.Vincola_tastiera_5);
			Vincola_tastiera_6[n] = (CheckBox) child.findViewById(R.id.Vincola_tastiera_6);
			Vincola_tastiera_7[n] = (CheckBox) child.findViewById(R.id.Vincola_tastiera_7);
			Vincola_tastiera_8[n] = (CheckBox) child.findViewById(R.id.Vincola_tastiera_8);
			Vincola_tastiera_9[n] = (CheckBox) child.findViewById(R.id.Vincola_tastiera_9);
			Vincola_tastiera_10[n] = (CheckBox) child.findViewById(R.id.Vincola_tastiera_10);
			Vincola_tastiera_11[n] = (CheckBox) child.findViewById(R.id.Vincola_tastiera_11);
			Vincola_tastiera_12[n] = (CheckBox) child.findViewById(R.id.Vincola_tastiera_12);
			Vincola_tastiera_13[n] = (CheckBox) child.findViewById(R.id.Vincola_tastiera_13);
			Vincola_tastiera_14[n] = (CheckBox) child.findViewById(R.id.Vincola_tastiera_14);
			Vincola_tastiera_15[n] = (CheckBox) child.findViewById(R.id.Vincola_tastiera_15);
			Vincola_tastiera_16[n] = (CheckBox) child.findViewById(R.id.Vincola_tastiera_16);
			txt_password_UTENTE[n] = (EditText) child.findViewById(R.id.txt_password_UTENTE);
			txt_nome_utente[n] = (EditText) child.findViewById(R.id.txt_nome_utente);
			parent_lay.addView(child);
		}

		for (n = 0; n < 32; n++) { // 32 volte
			// Labels each enable switch with its 1-based user number, for example index 0 shows
			// "01" and index 31 shows "32".
			pass_abil[n].setText(String.format("%02d", n + 1));
		}
		
		// Runs only after all 32 rows exist, because `assegna_dati` dereferences every array
		// element.
		if (MainActivity.buffer_ok)
			assegna_dati();
	}

	/**
	 * Tests a 1-based bit position, where 1 is the least significant bit, by halving `temp` until
	 * it reaches that position. For example, with number = 6 (binary 110), position 2 gives `temp`
	 * 6 (even), then 3 (odd) at currPos 2, so it returns true. Position 1 returns false.
	 */
	private static boolean isBitSet(int number, int position) {
		int currPos = 1;
		int temp = number;
		// The loop ends after `position` steps or at once when number is 0, which returns false.
		while (number != 0 && currPos <= position) {
			if (temp % 2 == 1) {
				if (currPos == position) {
					return true;
				}
			}
			temp = temp / 2;
			currPos++;
		}
		return false;
	}

	/**
	 * Builds a string from `len` buffer values, taking each value as one char.
	 */
	private static String estrai_stringa(int inizio, int len) // estrae
																// stringa
	{
		int n;
		String str_tmp = "";
		for (n = 0; n < len; n++) {
			str_tmp += (char) (MainActivity.g.PARAMETRI[inizio + n]);
		}
		// `trim` removes leading and trailing chars at or below a space, including the zero
		// padding that `converti_byte_stringa` writes. A name stored as "ABC" followed by 17 zeros
		// therefore reads back as "ABC".
		return str_tmp.trim();
	}

	/**
	 * Decodes all 32 records from the buffer into the widgets. The widget arrays must already be
	 * filled by `onViewCreated`.
	 */
	public static void assegna_dati() {

		int n;
		String str_tmp;
		for (n = 0; n < 32; n++) {

			// Names use a 20-byte stride: user 0 at 3049, user 1 at 3069, user 31 at 3669.
			str_tmp = estrai_stringa(3049 + (n * 20), 20);
			txt_nome_utente[n].setText(str_tmp);

			// Each user has an 11-byte block starting at 6000 + 11n. The first 6 bytes hold the
			// password and bytes 6 to 10 hold flags, so user 1 occupies 6011 to 6021.
			str_tmp = estrai_stringa(6000 + (n * 11), 6);
			txt_password_UTENTE[n].setText(str_tmp);
			txt_password_UTENTE[n].setFilters(new InputFilter[] { new InputFilterMinMax("000000", "999999")});
			// The index is stored in the tag so that the shared listener code can find which row's
			// field lost focus.
			txt_password_UTENTE[n].setTag(Integer.valueOf(n));
			txt_password_UTENTE[n].setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	                // When the field loses focus empty, it is filled with "0", so a blank password
	                // is never written back.
	                int n = (Integer) v.getTag();
	                if (!hasFocus) {
						// se vuoto scrive 0
						if (txt_password_UTENTE[n].getText().length() == 0)
							txt_password_UTENTE[n].setText("0");
					}
	            }
	        });


			// Block byte 6 has flags at bits 1 to 8: enable, LOG, SMS, areas A to C, SOLO_INS and
			// HTTP. `imposta_dati` must use the same positions.
			pass_abil[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6006 + n * 11], 1));
			pass_LOG[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6006 + n * 11], 2));
			SMS_ing[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6006 + n * 11], 3));
			pass_AREA_A[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6006 + n * 11], 4));
			pass_AREA_B[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6006 + n * 11], 5));
			pass_AREA_C[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6006 + n * 11], 6));
			pass_SOLO_INS[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6006 + n * 11], 7));
			pass_HTTP[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6006 + n * 11], 8));

			// Block byte 7 uses bits 1 to 5. Bits 6 to 8 are not shown in any widget.
			pass_PROG_base[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6007 + n * 11], 1));
			pass_PROG_avanzata[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6007 + n * 11], 2));
			chk_registra_accesso[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6007 + n * 11], 3));
			chk_comando_accesso[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6007 + n * 11], 4));
			chk_coercizione[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6007 + n * 11], 5));
			
			// Block byte 8 holds areas D to H in bits 1 to 5.
			pass_AREA_D[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6008 + n * 11], 1));
			pass_AREA_E[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6008 + n * 11], 2));
			pass_AREA_F[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6008 + n * 11], 3));
			pass_AREA_G[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6008 + n * 11], 4));
			pass_AREA_H[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6008 + n * 11], 5));

			// Block bytes 9 and 10 hold the 16 keypad-binding flags, eight per byte. Flag k uses
			// byte 9 for k 1..8 and byte 10 for k 9..16, at bit ((k - 1) % 8) + 1.
			Vincola_tastiera_1[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6009 + n * 11], 1));
			Vincola_tastiera_2[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6009 + n * 11], 2));
			Vincola_tastiera_3[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6009 + n * 11], 3));
			Vincola_tastiera_4[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6009 + n * 11], 4));
			Vincola_tastiera_5[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6009 + n * 11], 5));
			Vincola_tastiera_6[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6009 + n * 11], 6));
			Vincola_tastiera_7[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6009 + n * 11], 7));
			Vincola_tastiera_8[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6009 + n * 11], 8));
			Vincola_tastiera_9[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6010 + n * 11], 1));
			Vincola_tastiera_10[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6010 + n * 11], 2));
			Vincola_tastiera_11[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6010 + n * 11], 3));
			Vincola_tastiera_12[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6010 + n * 11], 4));
			Vincola_tastiera_13[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6010 + n * 11], 5));
			Vincola_tastiera_14[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6010 + n * 11], 6));
			Vincola_tastiera_15[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6010 + n * 11], 7));
			Vincola_tastiera_16[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[6010 + n * 11], 8));
		}
	}

	/**
	 * Sets or clears one bit of buffer entry `pos`. Other bits are left unchanged, so untouched
	 * bits such as bits 6 to 8 of block byte 7 keep their loaded value.
	 */
	public static void imposta(Boolean val, int pos, int position) {
		// Converts the 1-based position used by `isBitSet` to a shift count, so position 1 maps to
		// mask 1 and position 8 maps to mask 128.
		position--;
	    if (val) 
	    {
	    	MainActivity.g.PARAMETRI[pos] |= (1 << position);
	    } else {
	    	MainActivity.g.PARAMETRI[pos] &= ~(1 << position);
	    }
	}

	/**
	 * Writes at most `len` bytes of the string starting at `byte_start` and zero-fills the rest of
	 * the field.
	 */
	public static void converti_byte_stringa(String str, int byte_start, int len) // inserisce
																					// serie
																					// di
																					// byte
																					// da
																					// stringa
	{
		int n;
		int lenStr = len;
		if (str.length() < len) {
			lenStr = str.length();
		}
		// ISO-8859-1 gives exactly one byte per char, so `bytes.length` equals the string length.
		// Chars outside that set are replaced, not dropped.
		byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1);
		// Longer strings are cut to `len`. For example, a 25-char name in a 20-byte field keeps
		// its first 20 chars.
		for (n = 0; n < lenStr; n++) {
			MainActivity.g.PARAMETRI[byte_start + n] = bytes[n] & 0xFF;
		}
		// azzera i byte restanti fino a len
		for (n = bytes.length; n < len; n++) {
			// For "123" in a 6-byte field, positions 3 to 5 become 0. If the string already fills
			// the field, this loop does not run.
			MainActivity.g.PARAMETRI[byte_start + n] = 0;
		}
	}

	/**
	 * Encodes all 32 rows back into the buffer, using the layout that `assegna_dati` reads.
	 */
	public static void imposta_dati() {
		int n;
		for (n = 0; n < 32; n++) {
			converti_byte_stringa(txt_nome_utente[n].getText().toString(), 3049 + (n * 20), 20);
			
			converti_byte_stringa(txt_password_UTENTE[n].getText().toString(), 6000 + (n * 11), 6);

			// Each flag is written with `imposta`, so only the bits shown by widgets change in
			// each flag byte.
			imposta(pass_abil[n].isChecked(), 6006 + (n * 11), 1);
			imposta(pass_LOG[n].isChecked(), 6006 + (n * 11), 2);
			imposta(SMS_ing[n].isChecked(), 6006 + (n * 11), 3);
			imposta(pass_AREA_A[n].isChecked(), 6006 + (n * 11), 4);
			imposta(pass_AREA_B[n].isChecked(), 6006 + (n * 11), 5);
			imposta(pass_AREA_C[n].isChecked(), 6006 + (n * 11), 6);
			imposta(pass_SOLO_INS[n].isChecked(), 6006 + (n * 11), 7);
			imposta(pass_HTTP[n].isChecked(), 6006 + (n * 11), 8);

			imposta(pass_PROG_base[n].isChecked(), 6007 + (n * 11), 1);
			imposta(pass_PROG_avanzata[n].isChecked(), 6007 + (n * 11), 2);
			imposta(chk_registra_accesso[n].isChecked(), 6007 + (n * 11), 3);
			imposta(chk_comando_accesso[n].isChecked(), 6007 + (n * 11), 4);
			imposta(chk_coercizione[n].isChecked(), 6007 + (n * 11), 5);

			imposta(pass_AREA_D[n].isChecked(), 6008 + (n * 11), 1);
			imposta(pass_AREA_E[n].isChecked(), 6008 + (n * 11), 2);
			imposta(pass_AREA_F[n].isChecked(), 6008 + (n * 11), 3);
			imposta(pass_AREA_G[n].isChecked(), 6008 + (n * 11), 4);
			imposta(pass_AREA_H[n].isChecked(), 6008 + (n * 11), 5);

			imposta(Vincola_tastiera_1[n].isChecked(), 6009 + (n * 11), 1);
			imposta(Vincola_tastiera_2[n].isChecked(), 6009 + (n * 11), 2);
			imposta(Vincola_tastiera_3[n].isChecked(), 6009 + (n * 11), 3);
			imposta(Vincola_tastiera_4[n].isChecked(), 6009 + (n * 11), 4);
			imposta(Vincola_tastiera_5[n].isChecked(), 6009 + (n * 11), 5);
			imposta(Vincola_tastiera_6[n].isChecked(), 6009 + (n * 11), 6);
			imposta(Vincola_tastiera_7[n].isChecked(), 6009 + (n * 11), 7);
			imposta(Vincola_tastiera_8[n].isChecked(), 6009 + (n * 11), 8);

			imposta(Vincola_tastiera_9[n].isChecked(), 6010 + (n * 11), 1);
			imposta(Vincola_tastiera_10[n].isChecked(), 6010 + (n * 11), 2);
			imposta(Vincola_tastiera_11[n].isChecked(), 6010 + (n * 11), 3);
			imposta(Vincola_tastiera_12[n].isChecked(), 6010 + (n * 11), 4);
			imposta(Vincola_tastiera_13[n].isChecked(), 6010 + (n * 11), 5);
			imposta(Vincola_tastiera_14[n].isChecked(), 6010 + (n * 11), 6);
			imposta(Vincola_tastiera_15[n].isChecked(), 6010 + (n * 11), 7);
			imposta(Vincola_tastiera_16[n].isChecked(), 6010 + (n * 11), 8);
		}
	}
}
