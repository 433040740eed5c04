/*
 * Shows 32 identical rows of proxy-key settings, each inflated from child_proxy, and copies them
 * to and from MainActivity.g.PARAMETRI. Slot n owns a block of 13 entries starting at 6600 + n*13:
 * offsets 0..7 hold an eight-value key code and offsets 8..11 hold flag bits that map onto the
 * row's checkboxes. onViewCreated fills the static widget arrays and then calls assegna_dati to
 * load the rows; onPause calls imposta_dati to write them back. Both calls happen only when
 * MainActivity.buffer_ok is set, and both need the widget arrays to be filled first. Each row's
 * acquire toggle sends an AT command over USB.
 */
package com.android.progpvmdroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.ToggleButton;
import java.nio.charset.StandardCharsets;

public class LayPROXY extends Fragment {
	/**
	 * Key code per slot, kept here rather than in a widget. assegna_dati fills it, the enable
	 * switch's listener zeroes it, and imposta_dati copies it back verbatim.
	 */
	static int[][] proxy_code = new int[32][8];
	/**
	 * Enable switch per slot, stored as bit 1 of offset 8. Its text is also used as the row label.
	 */
	static Switch[] pass_abil = new Switch[32];
	static CheckBox[] pass_AREA_A = new CheckBox[32];
	static CheckBox[] pass_AREA_B = new CheckBox[32];
	static CheckBox[] pass_AREA_C = new CheckBox[32];
	static CheckBox[] pass_AREA_D = new CheckBox[32];
	static CheckBox[] pass_AREA_E = new CheckBox[32];
	static CheckBox[] pass_AREA_F = new CheckBox[32];
	static CheckBox[] pass_AREA_G = new CheckBox[32];
	static CheckBox[] pass_AREA_H = new CheckBox[32];
	static CheckBox[] pass_SOLO_INS = new CheckBox[32];
	static CheckBox[] chk_registra_accesso = new CheckBox[32];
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
	static ToggleButton[] CW_TEST_ultimo = new ToggleButton[32];
	/**
	 * Checked whenever the slot's key code has any non-zero value, and unchecked when the code is
	 * cleared.
	 */
	static ToggleButton[] CW_TEST_PROXY = new ToggleButton[32];
	static ToggleButton[] CW_ACQUISISCI_CHIAVE = new ToggleButton[32];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_proxy, null);

		return view;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Uses the same guard as the load in onViewCreated, so widgets that were never loaded from
		// PARAMETRI are not written back over it.
		if(MainActivity.buffer_ok) imposta_dati();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Looked up through the activity's view hierarchy rather than the view argument, so
		// lay_inflate must be reachable from the activity when this runs.
		LinearLayout parent_lay = (LinearLayout) getActivity().findViewById(R.id.lay_inflate);
		View child;
		for (int n = 0; n < 32; n++)
		{
			// inflate the layout and keep it detached to set our own layout params
			child = inflater.inflate(R.layout.child_proxy, parent_lay, false);
			pass_abil[n] = (Switch) child.findViewById(R.id.pass_abil);
			// The tag carries the slot index, which is read back in onClick so each listener acts
			// on its own row.
			pass_abil[n].setTag(n);
			pass_abil[n].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int quale = (int) v.getTag();
					// Turning the switch off zeroes all eight code values and unchecks the test
					// toggle, so the next imposta_dati writes an empty code. Turning it on leaves
					// the code unchanged.
					if (!pass_abil[quale].isChecked()) {
						proxy_code[quale][0] = 0;
						proxy_code[quale][1] = 0;
						proxy_code[quale][2] = 0;
						proxy_code[quale][3] = 0;
						proxy_code[quale][4] = 0;
						proxy_code[quale][5] = 0;
						proxy_code[quale][6] = 0;
						proxy_code[quale][7] = 0;
						CW_TEST_PROXY[quale].setChecked(false);
					}
				}
			});
			pass_AREA_A[n] = (CheckBox) child.findViewById(R.id.pass_AREA_A);
			pass_AREA_B[n] = (CheckBox) child.findViewById(R.id.pass_AREA_B);
			pass_AREA_C[n] = (CheckBox) child.findViewById(R.id.pass_AREA_C);
			pass_AREA_D[n] = (CheckBox) child.findViewById(R.id.pass_AREA_D);
			pass_AREA_E[n] = (CheckBox) child.findViewById(R.id.pass_AREA_E);
			pass_AREA_F[n] = (CheckBox) child.findViewById(R.id.pass_AREA_F);
			pass_AREA_G[n] = (CheckBox) child.findViewById(R.id.pass_AREA_G);
			pass_AREA_H[n] = (CheckBox) child.findViewById(R.id.pass_AREA_H);
			pass_SOLO_INS[n] = (CheckBox) child.findViewById(R.id.pass_SOLO_INS);
			chk_registra_accesso[n] = (CheckBox) child.findViewById(R.id.chk_registra_accesso);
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

			CW_TEST_ultimo[n] = (ToggleButton) child.findViewById(R.id.CW_TEST_ultimo);
			CW_TEST_PROXY[n] = (ToggleButton) child.findViewById(R.id.CW_TEST_PROXY);

			CW_ACQUISISCI_CHIAVE[n] = (ToggleButton) child.findViewById(R.id.CW_ACQUISISCI_CHIAVE);
			// All 32 toggles share one listener, which ignores which view was clicked, so every
			// row sends the same command.
			CW_ACQUISISCI_CHIAVE[n].setOnClickListener(AcquisisciProxyListener);


			// add the view to the parent layout manually
			parent_lay.addView(child);
		}
		// Labels run "01" to "32", one-based, while the array index is zero-based.
		for (int n = 0; n < 32; n++)
		{
			pass_abil[n].setText(String.format("%02d", n + 1));
		}
		// Must come after the inflate loop, because assegna_dati writes into every element of the
		// widget arrays.
		if (MainActivity.buffer_ok)
			assegna_dati();
	}

	View.OnClickListener AcquisisciProxyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The sound plays on every click, even when buffer_ok is false and nothing is sent.
			MainActivity.start_audio_button(getActivity().getBaseContext());
			String linea_dato;
			if (MainActivity.buffer_ok) {
				//1 X CHIAVE
				linea_dato = ";AT&PRX\n";
				{
					try {
						// Uses the platform default charset. Any exception from the write is
						// caught and dropped, so the click reports nothing on failure.
						MainActivity.scrivi_USB(linea_dato.getBytes());
					} catch (Exception e) {
					}
				}
			}
		}
	};

	/**
	 * Tests a one-based bit by repeated halving. For example, number 6 (binary 110) at position 2:
	 * the first pass sees 6, which is even, and halves it to 3; the second pass sees 3 % 2 == 1
	 * with currPos 2 and returns true. The result is false for a zero number and for a position
	 * below 1. It is also false for any negative number, because Java's % then yields only 0 or
	 * -1.
	 */
	private static boolean isBitSet(int number, int position)
	{
		int currPos;
		int temp;

		temp = number;
		currPos = 1;

		while (number != 0 && currPos <= position)
		{
			if (temp % 2 == 1 && currPos == position)
				return true;

			temp = temp / 2;
			currPos++;
		}
		return false;
	}

	public static void assegna_dati() {
		for (int n = 0; n < 32; n++) {
			// Slot n starts at 6600 + n*13; for n = 2 the code is at 6626..6633 and the flag
			// entries are at 6634..6637.
			proxy_code[n][0] = MainActivity.g.PARAMETRI[(n * 13) + 6600];
			proxy_code[n][1] = MainActivity.g.PARAMETRI[(n * 13) + 6601];
			proxy_code[n][2] = MainActivity.g.PARAMETRI[(n * 13) + 6602];
			proxy_code[n][3] = MainActivity.g.PARAMETRI[(n * 13) + 6603];
			proxy_code[n][4] = MainActivity.g.PARAMETRI[(n * 13) + 6604];
			proxy_code[n][5] = MainActivity.g.PARAMETRI[(n * 13) + 6605];
			proxy_code[n][6] = MainActivity.g.PARAMETRI[(n * 13) + 6606];
			proxy_code[n][7] = MainActivity.g.PARAMETRI[(n * 13) + 6607];
			// An all-zero code counts as no key stored; any non-zero value marks the slot as
			// having one.
			if ((proxy_code[n][0] == 0) && (proxy_code[n][1] == 0) && (proxy_code[n][2] == 0) && (proxy_code[n][3] == 0) && (proxy_code[n][4] == 0) && (proxy_code[n][5] == 0) && (proxy_code[n][6] == 0) && (proxy_code[n][7] == 0)) {
				CW_TEST_PROXY[n].setChecked(false);
			}
			else
			{
				CW_TEST_PROXY[n].setChecked(true);
			}
			// Offset 8 bits 1..7 are enable, areas A..C, SOLO_INS, registra and comando; bit 8 is
			// not shown.
			pass_abil[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6608], 1));
			pass_AREA_A[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6608], 2));
			pass_AREA_B[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6608], 3));
			pass_AREA_C[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6608], 4));
			pass_SOLO_INS[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6608], 5));
			chk_registra_accesso[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6608], 6));
			chk_comando_accesso[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6608], 7));
			// Offset 9 carries areas D..H in bits 1..5; bits 6..8 are not shown.
			pass_AREA_D[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6609], 1));
			pass_AREA_E[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6609], 2));
			pass_AREA_F[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6609], 3));
			pass_AREA_G[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6609], 4));
			pass_AREA_H[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6609], 5));
			// Offsets 10 and 11 map bits 1..8 onto Vincola_tastiera 1..8 and 9..16.
			Vincola_tastiera_1[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6610], 1));
			Vincola_tastiera_2[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6610], 2));
			Vincola_tastiera_3[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6610], 3));
			Vincola_tastiera_4[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6610], 4));
			Vincola_tastiera_5[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6610], 5));
			Vincola_tastiera_6[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6610], 6));
			Vincola_tastiera_7[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6610], 7));
			Vincola_tastiera_8[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6610], 8));
			Vincola_tastiera_9[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6611], 1));
			Vincola_tastiera_10[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6611], 2));
			Vincola_tastiera_11[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6611], 3));
			Vincola_tastiera_12[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6611], 4));
			Vincola_tastiera_13[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6611], 5));
			Vincola_tastiera_14[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6611], 6));
			Vincola_tastiera_15[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6611], 7));
			Vincola_tastiera_16[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[(n * 13) + 6611], 8));
		}
	}

	//set or clear bit (position is 1-based).
	public static void imposta(Boolean val, int pos, int position){
		// For example, position 3 gives i = 2 and mask 1<<2 = 4.
		int i; //preparo le variabili
		i= position-1; //porto la posizione a indice 0-based
		// Only the masked bit changes: OR sets it, and AND with the inverted mask clears it. Bits
		// that have no widget, such as bit 8 of offset 8 or bits 6..8 of offset 9, keep whatever
		// value was loaded.
		if (val){
			//SET
			MainActivity.g.PARAMETRI[pos]=MainActivity.g.PARAMETRI[pos]|(1<<i);
		}else{
			//RESET
			MainActivity.g.PARAMETRI[pos]=MainActivity.g.PARAMETRI[pos]& ~(1<<i);
		}
	}

	//scrive i byte della stringa nei parametri, riempiendo con 0 fino a len
	public static void converti_byte_stringa(String str, int byte_start, int len)
	{
		// ISO-8859-1 maps each char to exactly one byte, so str.length() equals bytes.length.
		// Chars outside that set become '?'.
		byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1);
		int lenStr = len;
		// Copies min(length, len) bytes, so a longer string is cut off at len.
		if (str.length() < len) //se la stringa è più corta della lunghezza, copio solo i suoi caratteri
		{
			lenStr = str.length();
		}
		for (int n = 0; n < lenStr; n++)
		{
			//qui ci stanno i caratteri diversi da 0
			MainActivity.g.PARAMETRI[byte_start + n] = bytes[n] & 0xFF;
		}
		// Padding starts where the string ends. For "AB" with len 5, entries +0..+1 get the chars
		// and +2..+4 get 0. If the string is at least len long, the loop does not run.
		for (int n = bytes.length; n < len; n++)
		{
			//qui ci sta il carattere 0
			MainActivity.g.PARAMETRI[byte_start + n] = 0;
		}
	}

	public static void imposta_dati()
	{
		// The widget arrays must already be filled by onViewCreated. Code values are copied
		// straight across, while flags go through imposta so that only the bits tied to widgets
		// change.
		for (int n = 0; n < 32; n++)
		{
			MainActivity.g.PARAMETRI[(n * 13) + 6600] = proxy_code[n][0];
			MainActivity.g.PARAMETRI[(n * 13) + 6601] = proxy_code[n][1];
			MainActivity.g.PARAMETRI[(n * 13) + 6602] = proxy_code[n][2];
			MainActivity.g.PARAMETRI[(n * 13) + 6603] = proxy_code[n][3];
			MainActivity.g.PARAMETRI[(n * 13) + 6604] = proxy_code[n][4];
			MainActivity.g.PARAMETRI[(n * 13) + 6605] = proxy_code[n][5];
			MainActivity.g.PARAMETRI[(n * 13) + 6606] = proxy_code[n][6];
			MainActivity.g.PARAMETRI[(n * 13) + 6607] = proxy_code[n][7];
			imposta(pass_abil[n].isChecked(), (n * 13) + 6608, 1);
			imposta(pass_AREA_A[n].isChecked(), (n * 13) + 6608, 2);
			imposta(pass_AREA_B[n].isChecked(), (n * 13) + 6608, 3);
			imposta(pass_AREA_C[n].isChecked(), (n * 13) + 6608, 4);
			imposta(pass_SOLO_INS[n].isChecked(), (n * 13) + 6608, 5);
			imposta(chk_registra_accesso[n].isChecked(), (n * 13) + 6608, 6);
			imposta(chk_comando_accesso[n].isChecked(), (n * 13) + 6608, 7);
			imposta(pass_AREA_D[n].isChecked(), (n * 13) + 6609, 1);
			imposta(pass_AREA_E[n].isChecked(), (n * 13) + 6609, 2);
			imposta(pass_AREA_F[n].isChecked(), (n * 13) + 6609, 3);
			imposta(pass_AREA_G[n].isChecked(), (n * 13) + 6609, 4);
			imposta(pass_AREA_H[n].isChecked(), (n * 13) + 6609, 5);
			imposta(Vincola_tastiera_1[n].isChecked(), (n * 13) + 6610, 1);
			imposta(Vincola_tastiera_2[n].isChecked(), (n * 13) + 6610, 2);
			imposta(Vincola_tastiera_3[n].isChecked(), (n * 13) + 6610, 3);
			imposta(Vincola_tastiera_4[n].isChecked(), (n * 13) + 6610, 4);
			imposta(Vincola_tastiera_5[n].isChecked(), (n * 13) + 6610, 5);
			imposta(Vincola_tastiera_6[n].isChecked(), (n * 13) + 6610, 6);
			imposta(Vincola_tastiera_7[n].isChecked(), (n * 13) + 6610, 7);
			imposta(Vincola_tastiera_8[n].isChecked(), (n * 13) + 6610, 8);
			imposta(Vincola_tastiera_9[n].isChecked(), (n * 13) + 6611, 1);
			imposta(Vincola_tastiera_10[n].isChecked(), (n * 13) + 6611, 2);
			imposta(Vincola_tastiera_11[n].isChecked(), (n * 13) + 6611, 3);
			imposta(Vincola_tastiera_12[n].isChecked(), (n * 13) + 6611, 4);
			imposta(Vincola_tastiera_13[n].isChecked(), (n * 13) + 6611, 5);
			imposta(Vincola_tastiera_14[n].isChecked(), (n * 13) + 6611, 6);
			imposta(Vincola_tastiera_15[n].isChecked(), (n * 13) + 6611, 7);
			imposta(Vincola_tastiera_16[n].isChecked(), (n * 13) + 6611, 8);
		}
	}

}
