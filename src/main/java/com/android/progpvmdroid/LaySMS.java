/*
 * Binds the SMS settings screen to the shared array MainActivity.g.PARAMETRI, where on/off options
 * are packed as single bits and phone numbers and texts are stored as runs of one character per
 * slot, padded with zeros. onViewCreated finds every widget and stores it in a static field; when
 * MainActivity.buffer_ok is true it calls assegna_dati to decode the array into checked states and
 * text. onPause, under the same flag, calls imposta_dati to encode the widgets back into the same
 * slots. The two methods must stay exact inverses: each offset, bit position and field length read
 * through isBitSet and estrai_stringa is written back through imposta and converti_byte_stringa.
 * Because the widget references are static, both static methods need onViewCreated to have run
 * first.
 */
package com.android.progpvmdroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import java.nio.charset.StandardCharsets;

/**
 * Widget references live in static fields, so each new view overwrites them, and any caller of
 * assegna_dati or imposta_dati acts on the widgets of the most recently created view.
 */
public class LaySMS extends Fragment {
    
	/**
	 * One switch per phone slot, 16 slots: indexes 0-7 are bits 1-8 of slot 238, indexes 8-9 are
	 * bits 1-2 of slot 239, and indexes 10-15 are bits 1-6 of slot 302.
	 */
	static Switch[] chk_INVIA_SMS = new Switch[16];
	/**
	 * Phone number per slot. Slots 0-9 are stored as 10 characters plus a 4-character continuation
	 * in a separate range, and slots 10-15 as a single 14-character run.
	 */
	static EditText[] txt_numero_centrale_GSM = new EditText[16];
	/**
	 * Area A checkbox n is bit n+1 of slot 229 for n 0-7, and bit n-7 of slot 230 for n 8-15, so
	 * the 16 checkboxes fill one pair of slots completely.
	 */
	static CheckBox[] chk_INVIA_SMS_area_A = new CheckBox[16];
	/**
	 * Areas B and C follow the same layout on the pairs 231/232 and 233/234, directly after A's
	 * pair.
	 */
	static CheckBox[] chk_INVIA_SMS_area_B = new CheckBox[16];
	static CheckBox[] chk_INVIA_SMS_area_C = new CheckBox[16];
	/**
	 * Areas D to H use a separate range, two slots each: D 3791/3792, E 3793/3794, F 3795/3796, G
	 * 3797/3798, H 3799/3800.
	 */
	static CheckBox[] chk_INVIA_SMS_area_D = new CheckBox[16];
	static CheckBox[] chk_INVIA_SMS_area_E = new CheckBox[16];
	static CheckBox[] chk_INVIA_SMS_area_F = new CheckBox[16];
	static CheckBox[] chk_INVIA_SMS_area_G = new CheckBox[16];
	static CheckBox[] chk_INVIA_SMS_area_H = new CheckBox[16];
	/**
	 * Eight switches: indexes 0-2 are bits 3-5 of slot 239 and indexes 3-7 are bits 1-5 of slot
	 * 246.
	 */
	static Switch[] 	chk_invia_area_INS = new Switch[8];
	/**
	 * Indexes 0-2 are bits 6-8 of slot 239, sharing that slot with chk_INVIA_SMS and
	 * chk_invia_area_INS; indexes 3-7 are bits 1-5 of slot 269.
	 */
	static Switch[] 	chk_invia_area_DIS = new Switch[8];
	/**
	 * Bit 4 of slot 262.
	 */
	static Switch 		chk_invia_allarme;
	/**
	 * Bit 4 of slot 248.
	 */
	static Switch 		chk_invia_rapina;
	/**
	 * Bit 8 of slot 262, the same slot as chk_invia_allarme.
	 */
	static Switch 		Chk_backup_GPRS;
	/**
	 * Bit 8 of slot 248, the same slot as chk_invia_rapina.
	 */
	static Switch 		chk_solo_abilitati_SMS;
	/**
	 * Up to 50 characters starting at slot 460.
	 */
	static EditText 	txt_messaggio_sms;
	/**
	 * Up to 10 characters starting at slot 2713.
	 */
	static EditText 	txt_numero_credito;
	/**
	 * Up to 15 characters starting at slot 2723, right after the 10-slot run of
	 * txt_numero_credito.
	 */
	static EditText 	txt_messaggio_credito;
	/**
	 * Bit 6 of slot 39.
	 */
	static Switch 		CW_credito;
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// With a null root, the layout_ attributes on the layout's root element are not resolved
		// against container; the returned tree is attached by the fragment machinery, not here.
		final View view = inflater.inflate(R.layout.fragment_sms, null);	
		// Only inflates; all widget lookup and filling happen in onViewCreated.
		return view;
	}
	
	
	@Override
	public void onPause() {
		// The superclass pause runs before the widgets are read back into the array.
		super.onPause();
		// Writes back only under the same flag that gated assegna_dati, so when the array was
		// never marked loaded it is left untouched rather than overwritten with the layout's
		// default widget states.
		if (MainActivity.buffer_ok)
			imposta_dati();
		
	}
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// Each lookup below goes through getActivity().findViewById, which searches the activity's
		// view hierarchy rather than the view passed in. Every id must resolve, because
		// assegna_dati and imposta_dati dereference each stored widget without null checks.
		super.onViewCreated(view, savedInstanceState);
		 // Array index i receives the widget whose id ends in i+1; the same 1-based suffix to
		 // 0-based index mapping holds for every array filled below.
		 chk_INVIA_SMS[0] = (Switch) getActivity().findViewById(R.id.chk_INVIA_SMS_1);
		 chk_INVIA_SMS[1] = (Switch) getActivity().findViewById(R.id.chk_INVIA_SMS_2);
		 chk_INVIA_SMS[2] = (Switch) getActivity().findViewById(R.id.chk_INVIA_SMS_3);
		 chk_INVIA_SMS[3] = (Switch) getActivity().findViewById(R.id.chk_INVIA_SMS_4);
		 chk_INVIA_SMS[4] = (Switch) getActivity().findViewById(R.id.chk_INVIA_SMS_5);
		 chk_INVIA_SMS[5] = (Switch) getActivity().findViewById(R.id.chk_INVIA_SMS_6);
		 chk_INVIA_SMS[6] = (Switch) getActivity().findViewById(R.id.chk_INVIA_SMS_7);
		 chk_INVIA_SMS[7] = (Switch) getActivity().findViewById(R.id.chk_INVIA_SMS_8);
		 chk_INVIA_SMS[8] = (Switch) getActivity().findViewById(R.id.chk_INVIA_SMS_9);
		 chk_INVIA_SMS[9] = (Switch) getActivity().findViewById(R.id.chk_INVIA_SMS_10);
		 chk_INVIA_SMS[10] = (Switch) getActivity().findViewById(R.id.chk_INVIA_SMS_11);
		 chk_INVIA_SMS[11] = (Switch) getActivity().findViewById(R.id.chk_INVIA_SMS_12);
		 chk_INVIA_SMS[12] = (Switch) getActivity().findViewById(R.id.chk_INVIA_SMS_13);
		 chk_INVIA_SMS[13] = (Switch) getActivity().findViewById(R.id.chk_INVIA_SMS_14);
		 chk_INVIA_SMS[14] = (Switch) getActivity().findViewById(R.id.chk_INVIA_SMS_15);
		 chk_INVIA_SMS[15] = (Switch) getActivity().findViewById(R.id.chk_INVIA_SMS_16);
		 
		 txt_numero_centrale_GSM[0] =(EditText) getActivity().findViewById(R.id.txt_numero_centrale_GSM_1);
		 txt_numero_centrale_GSM[1] =(EditText) getActivity().findViewById(R.id.txt_numero_centrale_GSM_2);
		 txt_numero_centrale_GSM[2] =(EditText) getActivity().findViewById(R.id.txt_numero_centrale_GSM_3);
		 txt_numero_centrale_GSM[3] =(EditText) getActivity().findViewById(R.id.txt_numero_centrale_GSM_4);
		 txt_numero_centrale_GSM[4] =(EditText) getActivity().findViewById(R.id.txt_numero_centrale_GSM_5);
		 txt_numero_centrale_GSM[5] =(EditText) getActivity().findViewById(R.id.txt_numero_centrale_GSM_6);
		 txt_numero_centrale_GSM[6] =(EditText) getActivity().findViewById(R.id.txt_numero_centrale_GSM_7);
		 txt_numero_centrale_GSM[7] =(EditText) getActivity().findViewById(R.id.txt_numero_centrale_GSM_8);
		 txt_numero_centrale_GSM[8] =(EditText) getActivity().findViewById(R.id.txt_numero_centrale_GSM_9);
		 txt_numero_centrale_GSM[9] =(EditText) getActivity().findViewById(R.id.txt_numero_centrale_GSM_10);
		 txt_numero_centrale_GSM[10] =(EditText) getActivity().findViewById(R.id.txt_numero_centrale_GSM_11);
		 txt_numero_centrale_GSM[11] =(EditText) getActivity().findViewById(R.id.txt_numero_centrale_GSM_12);
		 txt_numero_centrale_GSM[12] =(EditText) getActivity().findViewById(R.id.txt_numero_centrale_GSM_13);
		 txt_numero_centrale_GSM[13] =(EditText) getActivity().findViewById(R.id.txt_numero_centrale_GSM_14);
		 txt_numero_centrale_GSM[14] =(EditText) getActivity().findViewById(R.id.txt_numero_centrale_GSM_15);
		 txt_numero_centrale_GSM[15] =(EditText) getActivity().findViewById(R.id.txt_numero_centrale_GSM_16);
		 
		 // Sixteen checkboxes per area, A to H, each filling its own array in suffix order.
		 chk_INVIA_SMS_area_A[0] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_A_1);
		 chk_INVIA_SMS_area_A[1] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_A_2);
		 chk_INVIA_SMS_area_A[2] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_A_3);
		 chk_INVIA_SMS_area_A[3] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_A_4);
		 chk_INVIA_SMS_area_A[4] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_A_5);
		 chk_INVIA_SMS_area_A[5] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_A_6);
		 chk_INVIA_SMS_area_A[6] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_A_7);
		 chk_INVIA_SMS_area_A[7] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_A_8);
		 chk_INVIA_SMS_area_A[8] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_A_9);
		 chk_INVIA_SMS_area_A[9] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_A_10);
		 chk_INVIA_SMS_area_A[10] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_A_11);
		 chk_INVIA_SMS_area_A[11] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_A_12);
		 chk_INVIA_SMS_area_A[12] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_A_13);
		 chk_INVIA_SMS_area_A[13] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_A_14);
		 chk_INVIA_SMS_area_A[14] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_A_15);
		 chk_INVIA_SMS_area_A[15] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_A_16);
		    
		 chk_INVIA_SMS_area_B[0] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_B_1);
		 chk_INVIA_SMS_area_B[1] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_B_2);
		 chk_INVIA_SMS_area_B[2] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_B_3);
		 chk_INVIA_SMS_area_B[3] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_B_4);
		 chk_INVIA_SMS_area_B[4] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_B_5);
		 chk_INVIA_SMS_area_B[5] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_B_6);
		 chk_INVIA_SMS_area_B[6] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_B_7);
		 chk_INVIA_SMS_area_B[7] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_B_8);
		 chk_INVIA_SMS_area_B[8] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_B_9);
		 chk_INVIA_SMS_area_B[9] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_B_10);
		 chk_INVIA_SMS_area_B[10] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_B_11);
		 chk_INVIA_SMS_area_B[11] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_B_12);
		 chk_INVIA_SMS_area_B[12] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_B_13);
		 chk_INVIA_SMS_area_B[13] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_B_14);
		 chk_INVIA_SMS_area_B[14] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_B_15);
		 chk_INVIA_SMS_area_B[15] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_B_16);
		 
		 chk_INVIA_SMS_area_C[0] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_C_1);
		 chk_INVIA_SMS_area_C[1] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_C_2);
		 chk_INVIA_SMS_area_C[2] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_C_3);
		 chk_INVIA_SMS_area_C[3] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_C_4);
		 chk_INVIA_SMS_area_C[4] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_C_5);
		 chk_INVIA_SMS_area_C[5] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_C_6);
		 chk_INVIA_SMS_area_C[6] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_C_7);
		 chk_INVIA_SMS_area_C[7] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_C_8);
		 chk_INVIA_SMS_area_C[8] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_C_9);
		 chk_INVIA_SMS_area_C[9] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_C_10);
		 chk_INVIA_SMS_area_C[10] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_C_11);
		 chk_INVIA_SMS_area_C[11] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_C_12);
		 chk_INVIA_SMS_area_C[12] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_C_13);
		 chk_INVIA_SMS_area_C[13] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_C_14);
		 chk_INVIA_SMS_area_C[14] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_C_15);
		 chk_INVIA_SMS_area_C[15] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_C_16);
		 
		 chk_INVIA_SMS_area_D[0] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_D_1);
		 chk_INVIA_SMS_area_D[1] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_D_2);
		 chk_INVIA_SMS_area_D[2] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_D_3);
		 chk_INVIA_SMS_area_D[3] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_D_4);
		 chk_INVIA_SMS_area_D[4] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_D_5);
		 chk_INVIA_SMS_area_D[5] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_D_6);
		 chk_INVIA_SMS_area_D[6] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_D_7);
		 chk_INVIA_SMS_area_D[7] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_D_8);
		 chk_INVIA_SMS_area_D[8] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_D_9);
		 chk_INVIA_SMS_area_D[9] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_D_10);
		 chk_INVIA_SMS_area_D[10] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_D_11);
		 chk_INVIA_SMS_area_D[11] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_D_12);
		 chk_INVIA_SMS_area_D[12] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_D_13);
		 chk_INVIA_SMS_area_D[13] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_D_14);
		 chk_INVIA_SMS_area_D[14] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_D_15);
		 chk_INVIA_SMS_area_D[15] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_D_16);
		 
		 chk_INVIA_SMS_area_E[0] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_E_1);
		 chk_INVIA_SMS_area_E[1] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_E_2);
		 chk_INVIA_SMS_area_E[2] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_E_3);
		 chk_INVIA_SMS_area_E[3] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_E_4);
		 chk_INVIA_SMS_area_E[4] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_E_5);
		 chk_INVIA_SMS_area_E[5] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_E_6);
		 chk_INVIA_SMS_area_E[6] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_E_7);
		 chk_INVIA_SMS_area_E[7] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_E_8);
		 chk_INVIA_SMS_area_E[8] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_E_9);
		 chk_INVIA_SMS_area_E[9] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_E_10);
		 chk_INVIA_SMS_area_E[10] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_E_11);
		 chk_INVIA_SMS_area_E[11] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_E_12);
		 chk_INVIA_SMS_area_E[12] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_E_13);
		 chk_INVIA_SMS_area_E[13] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_E_14);
		 chk_INVIA_SMS_area_E[14] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_E_15);
		 chk_INVIA_SMS_area_E[15] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_E_16);
		 
		 chk_INVIA_SMS_area_F[0] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_F_1);
		 chk_INVIA_SMS_area_F[1] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_F_2);
		 chk_INVIA_SMS_area_F[2] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_F_3);
		 chk_INVIA_SMS_area_F[3] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_F_4);
		 chk_INVIA_SMS_area_F[4] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_F_5);
		 chk_INVIA_SMS_area_F[5] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_F_6);
		 chk_INVIA_SMS_area_F[6] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_F_7);
		 chk_INVIA_SMS_area_F[7] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_F_8);
		 chk_INVIA_SMS_area_F[8] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_F_9);
		 chk_INVIA_SMS_area_F[9] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_F_10);
		 chk_INVIA_SMS_area_F[10] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_F_11);
		 chk_INVIA_SMS_area_F[11] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_F_12);
		 chk_INVIA_SMS_area_F[12] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_F_13);
		 chk_INVIA_SMS_area_F[13] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_F_14);
		 chk_INVIA_SMS_area_F[14] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_F_15);
		 chk_INVIA_SMS_area_F[15] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_F_16);
		 
		 chk_INVIA_SMS_area_G[0] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_G_1);
		 chk_INVIA_SMS_area_G[1] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_G_2);
		 chk_INVIA_SMS_area_G[2] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_G_3);
		 chk_INVIA_SMS_area_G[3] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_G_4);
		 chk_INVIA_SMS_area_G[4] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_G_5);
		 chk_INVIA_SMS_area_G[5] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_G_6);
		 chk_INVIA_SMS_area_G[6] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_G_7);
		 chk_INVIA_SMS_area_G[7] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_G_8);
		 chk_INVIA_SMS_area_G[8] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_G_9);
		 chk_INVIA_SMS_area_G[9] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_G_10);
		 chk_INVIA_SMS_area_G[10] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_G_11);
		 chk_INVIA_SMS_area_G[11] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_G_12);
		 chk_INVIA_SMS_area_G[12] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_G_13);
		 chk_INVIA_SMS_area_G[13] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_G_14);
		 chk_INVIA_SMS_area_G[14] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_G_15);
		 chk_INVIA_SMS_area_G[15] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_G_16);
		 
		 chk_INVIA_SMS_area_H[0] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_H_1);
		 chk_INVIA_SMS_area_H[1] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_H_2);
		 chk_INVIA_SMS_area_H[2] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_H_3);
		 chk_INVIA_SMS_area_H[3] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_H_4);
		 chk_INVIA_SMS_area_H[4] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_H_5);
		 chk_INVIA_SMS_area_H[5] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_H_6);
		 chk_INVIA_SMS_area_H[6] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_H_7);
		 chk_INVIA_SMS_area_H[7] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_H_8);
		 chk_INVIA_SMS_area_H[8] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_H_9);
		 chk_INVIA_SMS_area_H[9] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_H_10);
		 chk_INVIA_SMS_area_H[10] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_H_11);
		 chk_INVIA_SMS_area_H[11] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_H_12);
		 chk_INVIA_SMS_area_H[12] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_H_13);
		 chk_INVIA_SMS_area_H[13] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_H_14);
		 chk_INVIA_SMS_area_H[14] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_H_15);
		 chk_INVIA_SMS_area_H[15] = (CheckBox) getActivity().findViewById(R.id.chk_INVIA_SMS_area_H_16);
		 
		 // Only eight INS and eight DIS switches exist, matching the length-8 arrays.
		 chk_invia_area_INS[0] = (Switch) getActivity().findViewById(R.id.chk_invia_area_INS_1);
		 chk_invia_area_INS[1] = (Switch) getActivity().findViewById(R.id.chk_invia_area_INS_2);
		 chk_invia_area_INS[2] = (Switch) getActivity().findViewById(R.id.chk_invia_area_INS_3);
		 
		 chk_invia_area_INS[3] = (Switch) getActivity().findViewById(R.id.chk_invia_area_INS_4);
		 chk_invia_area_INS[4] = (Switch) getActivity().findViewById(R.id.chk_invia_area_INS_5);
		 chk_invia_area_INS[5] = (Switch) getActivity().findViewById(R.id.chk_invia_area_INS_6);
		 chk_invia_area_INS[6] = (Switch) getActivity().findViewById(R.id.chk_invia_area_INS_7);
		 chk_invia_area_INS[7] = (Switch) getActivity().findViewById(R.id.chk_invia_area_INS_8);
		 
		 chk_invia_area_DIS[0] = (Switch) getActivity().findViewById(R.id.chk_invia_area_DIS_1);
		 chk_invia_area_DIS[1] = (Switch) getActivity().findViewById(R.id.chk_invia_area_DIS_2);
		 chk_invia_area_DIS[2] = (Switch) getActivity().findViewById(R.id.chk_invia_area_DIS_3);
		 
		 chk_invia_area_DIS[3] = (Switch) getActivity().findViewById(R.id.chk_invia_area_DIS_4);
		 chk_invia_area_DIS[4] = (Switch) getActivity().findViewById(R.id.chk_invia_area_DIS_5);
		 chk_invia_area_DIS[5] = (Switch) getActivity().findViewById(R.id.chk_invia_area_DIS_6);
		 chk_invia_area_DIS[6] = (Switch) getActivity().findViewById(R.id.chk_invia_area_DIS_7);
		 chk_invia_area_DIS[7] = (Switch) getActivity().findViewById(R.id.chk_invia_area_DIS_8);
		
		 // Single widgets that each map to one bit or one text run.
		 chk_invia_allarme = (Switch) getActivity().findViewById(R.id.chk_invia_allarme);
		 chk_invia_rapina = (Switch) getActivity().findViewById(R.id.chk_invia_rapina);
		 Chk_backup_GPRS = (Switch) getActivity().findViewById(R.id.Chk_backup_GPRS);
		 chk_solo_abilitati_SMS = (Switch) getActivity().findViewById(R.id.chk_solo_abilitati_SMS);
		 txt_messaggio_sms = (EditText) getActivity().findViewById(R.id.txt_messaggio_sms);
		 txt_numero_credito = (EditText) getActivity().findViewById(R.id.txt_numero_credito);
		 txt_messaggio_credito = (EditText) getActivity().findViewById(R.id.txt_messaggio_credito); 
		 CW_credito = (Switch) getActivity().findViewById(R.id.CW_credito);
		 
		 // When the flag is false the widgets keep their layout defaults, and onPause will not
		 // write them back either.
		 if (MainActivity.buffer_ok) {
			 //vai ad assegnare i dati salvato alla variabili
			 assegna_dati();
		 }	
	}
	
	
	
	

	
    /**
     * Reports whether the bit at a 1-based position of number is 1, dividing by 2 to shift right
     * and testing the low bit on each pass. Example: number 10 (binary 1010), position 2: pass 1
     * sees 10 % 2 = 0 and temp becomes 5; pass 2 sees 5 % 2 = 1 with curr_pos 2, so it returns
     * true. Position 3 returns false and position 4 returns true. A number of 0 skips the loop and
     * returns false, and so does a position below 1.
     */
    private static boolean isBitSet(final int number, final int position) { 
    	//compute the bitset   
    	int temp = number;
    	// Position 1 is the least significant bit, which matches the (position - 1) shift in
    	// imposta.
    	int curr_pos = 1;
    	// The test is on number, not temp; once temp reaches 0 every later pass sees a 0 bit, so
    	// the loop simply ends when curr_pos passes position.
    	while (number != 0 && curr_pos<= position) {
    		if (temp % 2 == 1) {
    			if (curr_pos == position) 
    				return true; //the bit is set
    		}
    		// Integer division drops the bit that was just examined.
    		temp = temp / 2;
    		curr_pos++;
    	}
    	// Reached when the bit at position was 0.
    	return false;
    }

	/**
	 * Builds a string from len consecutive slots starting at inizio, casting each slot to one
	 * char, then trims it. trim strips every leading and trailing char up to a space, including
	 * the zero padding written by converti_byte_stringa, so slots '3','4','7',0,0 give "347".
	 * Spaces typed at either end are lost the same way.
	 */
	private static String estrai_stringa(final int inizio, final int len) {
		String str_tmp = "";
    	// Always reads exactly len slots; a 0 in the middle of the run stays in the string because
    	// trim only affects the ends.
    	for (int n = 0; n < len ; n++)
    		str_tmp = str_tmp + (char)MainActivity.g.PARAMETRI[inizio + n];
    	return str_tmp.trim();
	}
	
	/**
	 * Decodes the array into every widget, the inverse of imposta_dati. It dereferences the static
	 * widget fields, so it must run only after onViewCreated has filled them. Switches for slots
	 * 0-7 read bits 1-8 of slot 238.
	 */
	public static void assegna_dati() {
		// convertire in binario i dati salvati nei parametri per avere determinati valori
		
		chk_INVIA_SMS[0].setChecked(isBitSet(MainActivity.g.PARAMETRI[238],1));
		chk_INVIA_SMS[1].setChecked(isBitSet(MainActivity.g.PARAMETRI[238],2));
		chk_INVIA_SMS[2].setChecked(isBitSet(MainActivity.g.PARAMETRI[238],3));
		chk_INVIA_SMS[3].setChecked(isBitSet(MainActivity.g.PARAMETRI[238],4));
		chk_INVIA_SMS[4].setChecked(isBitSet(MainActivity.g.PARAMETRI[238],5));
		chk_INVIA_SMS[5].setChecked(isBitSet(MainActivity.g.PARAMETRI[238],6));
		chk_INVIA_SMS[6].setChecked(isBitSet(MainActivity.g.PARAMETRI[238],7));
		chk_INVIA_SMS[7].setChecked(isBitSet(MainActivity.g.PARAMETRI[238],8));
		// Slots 8 and 9 read bits 1 and 2 of slot 239; the upper bits of that slot belong to the
		// INS/DIS switches further down.
		chk_INVIA_SMS[8].setChecked(isBitSet(MainActivity.g.PARAMETRI[239],1));
		chk_INVIA_SMS[9].setChecked(isBitSet(MainActivity.g.PARAMETRI[239],2));
		// Slots 10-15 read bits 1-6 of slot 302; bits 7 and 8 of that slot are not read here.
		chk_INVIA_SMS[10].setChecked(isBitSet(MainActivity.g.PARAMETRI[302],1));
		chk_INVIA_SMS[11].setChecked(isBitSet(MainActivity.g.PARAMETRI[302],2));
		chk_INVIA_SMS[12].setChecked(isBitSet(MainActivity.g.PARAMETRI[302],3));
		chk_INVIA_SMS[13].setChecked(isBitSet(MainActivity.g.PARAMETRI[302],4));
		chk_INVIA_SMS[14].setChecked(isBitSet(MainActivity.g.PARAMETRI[302],5));
		chk_INVIA_SMS[15].setChecked(isBitSet(MainActivity.g.PARAMETRI[302],6));
	
		
		
		// Numbers for slots 0-9 come in two pieces: 10 characters at 350 + 10*i and 4 more at 3801
		// + 4*i, each trimmed separately before they are joined. Slot 0 therefore reads 350-359
		// and then 3801-3804, for at most 14 characters.
		String str_tmp = estrai_stringa(350, 10);
		str_tmp = str_tmp + estrai_stringa(3801, 4);
		txt_numero_centrale_GSM[0].setText(str_tmp);
		
		// Slot 1 reads 360-369 and then 3805-3808; each later slot moves the first range by 10 and
		// the second by 4.
		str_tmp = estrai_stringa(360, 10);
		str_tmp = str_tmp + estrai_stringa(3805, 4);
		txt_numero_centrale_GSM[1].setText(str_tmp);
		
		str_tmp = estrai_stringa(370, 10);
		str_tmp = str_tmp + estrai_stringa(3809, 4);
		txt_numero_centrale_GSM[2].setText(str_tmp);
		
		str_tmp = estrai_stringa(380, 10);
		str_tmp = str_tmp + estrai_stringa(3813, 4);
		txt_numero_centrale_GSM[3].setText(str_tmp);
		
		str_tmp = estrai_stringa(390, 10);
		str_tmp = str_tmp + estrai_stringa(3817, 4);
		txt_numero_centrale_GSM[4].setText(str_tmp);
		
		str_tmp = estrai_stringa(400, 10);
		str_tmp = str_tmp + estrai_stringa(3821, 4);
		txt_numero_centrale_GSM[5].setText(str_tmp);
		
		str_tmp = estrai_stringa(410, 10);
		str_tmp = str_tmp + estrai_stringa(3825, 4);
		txt_numero_centrale_GSM[6].setText(str_tmp);
		
		str_tmp = estrai_stringa(420, 10);
		str_tmp = str_tmp + estrai_stringa(3829, 4);
		txt_numero_centrale_GSM[7].setText(str_tmp);
		
		str_tmp = estrai_stringa(430, 10);
		str_tmp = str_tmp + estrai_stringa(3833, 4);
		txt_numero_centrale_GSM[8].setText(str_tmp);
		
		str_tmp = estrai_stringa(440, 10);
		str_tmp = str_tmp + estrai_stringa(3837, 4);
		txt_numero_centrale_GSM[9].setText(str_tmp);
		
		// Slots 10-15 hold one 14-character run each at 7746 + 14*(i-10), so slot 10 reads
		// 7746-7759 and slot 15 reads 7816-7829.
		str_tmp = estrai_stringa(7746, 14);
		txt_numero_centrale_GSM[10].setText(str_tmp);
		
		str_tmp = estrai_stringa(7760, 14);
		txt_numero_centrale_GSM[11].setText(str_tmp);
		
		str_tmp = estrai_stringa(7774, 14);
		txt_numero_centrale_GSM[12].setText(str_tmp);
		
		str_tmp = estrai_stringa(7788, 14);
		txt_numero_centrale_GSM[13].setText(str_tmp);
		
		str_tmp = estrai_stringa(7802, 14);
		txt_numero_centrale_GSM[14].setText(str_tmp);
		
		str_tmp = estrai_stringa(7816, 14);
		txt_numero_centrale_GSM[15].setText(str_tmp);
		
		int n;
		// esp is the 1-based bit position passed to isBitSet.
		int esp = 1;
	// Checkboxes 0-7 of every area take bits 1-8 of that area's first slot: A 229, B 231, C 233,
	// then D to H from 3791 to 3799 in steps of 2.
	for (n = 0; n<8; n++) {
		chk_INVIA_SMS_area_A[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[229],esp));
		chk_INVIA_SMS_area_B[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[231],esp));
		chk_INVIA_SMS_area_C[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[233],esp));
		chk_INVIA_SMS_area_D[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[3791],esp));
		chk_INVIA_SMS_area_E[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[3793],esp));
		chk_INVIA_SMS_area_F[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[3795],esp));
		chk_INVIA_SMS_area_G[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[3797],esp));
		chk_INVIA_SMS_area_H[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[3799],esp));
		esp++;
   		}
	
	esp = 1;
	// Checkboxes 8 and 9 take bits 1 and 2 of each area's second slot.
	for (n = 8; n<10; n++) {
		chk_INVIA_SMS_area_A[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[230],esp));
		chk_INVIA_SMS_area_B[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[232],esp));
		chk_INVIA_SMS_area_C[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[234],esp));
		chk_INVIA_SMS_area_D[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[3792],esp));
		chk_INVIA_SMS_area_E[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[3794],esp));
		chk_INVIA_SMS_area_F[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[3796],esp));
		chk_INVIA_SMS_area_G[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[3798],esp));
		chk_INVIA_SMS_area_H[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[3800],esp));
		esp++;
   		}
	
	// Restarting at 3 continues right after the two bits used above, so checkboxes 10-15 take bits
	// 3-8 of the same second slot. Example: checkbox 12 of area C reads bit 5 of slot 234.
	esp = 3;
	for (n = 10; n<16; n++) {
		chk_INVIA_SMS_area_A[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[230],esp));
		chk_INVIA_SMS_area_B[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[232],esp));
		chk_INVIA_SMS_area_C[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[234],esp));
		chk_INVIA_SMS_area_D[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[3792],esp));
		chk_INVIA_SMS_area_E[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[3794],esp));
		chk_INVIA_SMS_area_F[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[3796],esp));
		chk_INVIA_SMS_area_G[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[3798],esp));
		chk_INVIA_SMS_area_H[n].setChecked(isBitSet(MainActivity.g.PARAMETRI[3800],esp));
		esp++;
   		}
	
		// INS switches 0-2 read bits 3-5 of slot 239.
		chk_invia_area_INS[0].setChecked(isBitSet(MainActivity.g.PARAMETRI[239],3));
		chk_invia_area_INS[1].setChecked(isBitSet(MainActivity.g.PARAMETRI[239],4));
		chk_invia_area_INS[2].setChecked(isBitSet(MainActivity.g.PARAMETRI[239],5));
		
		// DIS switches 0-2 read bits 6-8 of slot 239, so that slot is shared by phone slots 8-9,
		// INS 0-2 and DIS 0-2.
		chk_invia_area_DIS[0].setChecked(isBitSet(MainActivity.g.PARAMETRI[239],6));
		chk_invia_area_DIS[1].setChecked(isBitSet(MainActivity.g.PARAMETRI[239],7));
		chk_invia_area_DIS[2].setChecked(isBitSet(MainActivity.g.PARAMETRI[239],8));
		
		// INS switches 3-7 continue in bits 1-5 of slot 246.
		chk_invia_area_INS[3].setChecked(isBitSet(MainActivity.g.PARAMETRI[246],1));
		chk_invia_area_INS[4].setChecked(isBitSet(MainActivity.g.PARAMETRI[246],2));
		chk_invia_area_INS[5].setChecked(isBitSet(MainActivity.g.PARAMETRI[246],3));
		chk_invia_area_INS[6].setChecked(isBitSet(MainActivity.g.PARAMETRI[246],4));
		chk_invia_area_INS[7].setChecked(isBitSet(MainActivity.g.PARAMETRI[246],5));
		
		// DIS switches 3-7 continue in bits 1-5 of slot 269.
		chk_invia_area_DIS[3].setChecked(isBitSet(MainActivity.g.PARAMETRI[269],1));
		chk_invia_area_DIS[4].setChecked(isBitSet(MainActivity.g.PARAMETRI[269],2));
		chk_invia_area_DIS[5].setChecked(isBitSet(MainActivity.g.PARAMETRI[269],3));
		chk_invia_area_DIS[6].setChecked(isBitSet(MainActivity.g.PARAMETRI[269],4));
		chk_invia_area_DIS[7].setChecked(isBitSet(MainActivity.g.PARAMETRI[269],5));
		
		// Bit 4 of slots 262 and 248; bit 8 of these same slots drives Chk_backup_GPRS and
		// chk_solo_abilitati_SMS below.
		chk_invia_allarme.setChecked(isBitSet(MainActivity.g.PARAMETRI[262],4));
		chk_invia_rapina.setChecked(isBitSet(MainActivity.g.PARAMETRI[248],4));
		
		// The message text is the 50 slots from 460 to 509.
		str_tmp = estrai_stringa(460,50);
		txt_messaggio_sms.setText(str_tmp);
		
		Chk_backup_GPRS.setChecked(isBitSet(MainActivity.g.PARAMETRI[262],8));
		chk_solo_abilitati_SMS.setChecked(isBitSet(MainActivity.g.PARAMETRI[248],8));
		
		// Bit 6 of slot 39.
		CW_credito.setChecked(isBitSet(MainActivity.g.PARAMETRI[39],6));
		
		// The credit number occupies slots 2713-2722 and the credit message the adjacent slots
		// 2723-2737.
		str_tmp = estrai_stringa(2713,10);
		txt_numero_credito.setText(str_tmp);
		
		str_tmp = estrai_stringa(2723,15);
		txt_messaggio_credito.setText(str_tmp);
	}
	
	/**
	 * Sets or clears one bit of slot pos and leaves the other bits unchanged; position counts from
	 * 1, as in isBitSet. Example: with val true and position 4 the slot is ORed with 1 << 3 = 8;
	 * with val false it is ANDed with ~8. val is a boxed Boolean, so a null argument throws when
	 * it is unboxed in the if.
	 */
	public static void imposta(final Boolean val,final int pos,final int position) {
		if (val)
		    MainActivity.g.PARAMETRI[pos] |= (1 << (position - 1));
		else
		  	MainActivity.g.PARAMETRI[pos] &= ~(1 << (position - 1));
	}

	/**
	 * Writes a string into len slots starting at byte_start, one ISO-8859-1 byte per character,
	 * and sets to zero any slots the string does not reach. When start is above 0 it first drops
	 * the first start-1 characters, but only for strings longer than 10; shorter strings become
	 * empty, so every slot of the field is zeroed. Callers pass start 11 to store the characters
	 * from index 10 onward, the continuation of a number whose first 10 characters go to a
	 * separate run with start 0.
	 */
	public static void converti_byte_stringa(final String str,final int byte_start,final int len,final int start) {
		int n;
		int len_str;
		String str_in = str;
		// Example: "3471234567890" (13 chars) with byte_start 3801, len 4, start 11 becomes "890",
		// so slots 3801-3803 get '8','9','0' and slot 3804 gets 0. A string of exactly 10
		// characters leaves all four slots at 0.
		if (start > 0) {
			if (str_in.length() > 10) 
				str_in = str_in.substring(start-1,str_in.length());
			else str_in = "";
		}
		// len_str caps the copy at len, so characters beyond the field are dropped. With start 0
		// and len 10, the 13-character example writes only its first 10 characters, to slots
		// 350-359.
		len_str = len;
		if (str_in.length() < len) len_str = str_in.length();
		// ISO-8859-1 yields exactly one byte per char, so bytes.length equals str_in.length();
		// characters outside that set are encoded as the replacement byte '?'.
		byte[] bytes = str_in.getBytes(StandardCharsets.ISO_8859_1);
		   // Masking with 0xFF stores characters above 127 as 128-255 instead of negative values.
		   for (n = 0; n < len_str; n++)
		 	  MainActivity.g.PARAMETRI[byte_start + n] = bytes[n] & 0xFF;
		      
		   // Padding starts at bytes.length. When the string is at least len long this loop does
		   // nothing, so no slot past the field is touched.
		   for (n = bytes.length; n < len; n++)
		 	   MainActivity.g.PARAMETRI[byte_start + n] = 0;
	}
    
    
	/**
	 * Encodes every widget back into the array at the same slots and bit positions that
	 * assegna_dati reads, so a value written here reads back there. It dereferences the static
	 * widget fields, so it needs onViewCreated to have run. Switches for phone slots 0-7 go to
	 * bits 1-8 of slot 238.
	 */
	public static void imposta_dati()
	{
		// vai a calcolare i valori e memorizzarli nel parametri
		imposta((chk_INVIA_SMS[0]).isChecked(), 238, 1);
		imposta((chk_INVIA_SMS[1]).isChecked(), 238, 2);
		imposta((chk_INVIA_SMS[2]).isChecked(), 238, 3);
		imposta((chk_INVIA_SMS[3]).isChecked(), 238, 4);
		imposta((chk_INVIA_SMS[4]).isChecked(), 238, 5);
		imposta((chk_INVIA_SMS[5]).isChecked(), 238, 6);
		imposta((chk_INVIA_SMS[6]).isChecked(), 238, 7);
		imposta((chk_INVIA_SMS[7]).isChecked(), 238, 8);
		// Phone slots 8-9 go to bits 1-2 of slot 239; imposta keeps the other bits of that slot,
		// which are written further down.
		imposta((chk_INVIA_SMS[8]).isChecked(), 239, 1);
		imposta((chk_INVIA_SMS[9]).isChecked(), 239, 2);
		// Phone slots 10-15 go to bits 1-6 of slot 302; bits 7 and 8 are not modified.
		imposta((chk_INVIA_SMS[10]).isChecked(), 302, 1);
		imposta((chk_INVIA_SMS[11]).isChecked(), 302, 2);
		imposta((chk_INVIA_SMS[12]).isChecked(), 302, 3);
		imposta((chk_INVIA_SMS[13]).isChecked(), 302, 4);
		imposta((chk_INVIA_SMS[14]).isChecked(), 302, 5);
		imposta((chk_INVIA_SMS[15]).isChecked(), 302, 6);
		
		// Each of phone slots 0-9 is written twice: the characters from index 10 onward go to its
		// 4-slot continuation, and the first 10 characters go to its main run, matching the two
		// reads that assegna_dati joins. The two calls write separate ranges, so their order does
		// not matter.
		converti_byte_stringa(txt_numero_centrale_GSM[0].getText().toString(), 3801, 4, 11);
		converti_byte_stringa(txt_numero_centrale_GSM[0].getText().toString(), 350, 10, 0);
		
		converti_byte_stringa(txt_numero_centrale_GSM[1].getText().toString(), 3805, 4, 11);
		converti_byte_stringa(txt_numero_centrale_GSM[1].getText().toString(), 360, 10, 0);
		
		converti_byte_stringa(txt_numero_centrale_GSM[2].getText().toString(), 3809, 4, 11);
		converti_byte_stringa(txt_numero_centrale_GSM[2].getText().toString(), 370, 10, 0);
		
		converti_byte_stringa(txt_numero_centrale_GSM[3].getText().toString(), 3813, 4, 11);
		converti_byte_stringa(txt_numero_centrale_GSM[3].getText().toString(), 380, 10, 0);
		
		converti_byte_stringa(txt_numero_centrale_GSM[4].getText().toString(), 3817, 4, 11);
		converti_byte_stringa(txt_numero_centrale_GSM[4].getText().toString(), 390, 10, 0);
		
		converti_byte_stringa(txt_numero_centrale_GSM[5].getText().toString(), 3821, 4, 11);
		converti_byte_stringa(txt_numero_centrale_GSM[5].getText().toString(), 400, 10, 0);
		
		converti_byte_stringa(txt_numero_centrale_GSM[6].getText().toString(), 3825, 4, 11);
		converti_byte_stringa(txt_numero_centrale_GSM[6].getText().toString(), 410, 10, 0);
		
		converti_byte_stringa(txt_numero_centrale_GSM[7].getText().toString(), 3829, 4, 11);
		converti_byte_stringa(txt_numero_centrale_GSM[7].getText().toString(), 420, 10, 0);
		
		converti_byte_stringa(txt_numero_centrale_GSM[8].getText().toString(), 3833, 4, 11);
		converti_byte_stringa(txt_numero_centrale_GSM[8].getText().toString(), 430, 10, 0);
		
		converti_byte_stringa(txt_numero_centrale_GSM[9].getText().toString(), 3837, 4, 11);
		converti_byte_stringa(txt_numero_centrale_GSM[9].getText().toString(), 440, 10, 0);
		
		// Phone slots 10-15 store up to 14 characters in one run each; longer numbers are cut at
		// 14.
		converti_byte_stringa(txt_numero_centrale_GSM[10].getText().toString(), 7746, 14, 0);
		converti_byte_stringa(txt_numero_centrale_GSM[11].getText().toString(), 7760, 14, 0);
		converti_byte_stringa(txt_numero_centrale_GSM[12].getText().toString(), 7774, 14, 0);
		converti_byte_stringa(txt_numero_centrale_GSM[13].getText().toString(), 7788, 14, 0);
		converti_byte_stringa(txt_numero_centrale_GSM[14].getText().toString(), 7802, 14, 0);
		converti_byte_stringa(txt_numero_centrale_GSM[15].getText().toString(), 7816, 14, 0);
		
		int n;
		int esp = 1;
		// Same bit layout as in assegna_dati: checkboxes 0-7 go to bits 1-8 of each area's first
		// slot.
		for (n = 0; n<8; n++) {
			imposta((chk_INVIA_SMS_area_A[n]).isChecked(), 229, esp);
		    imposta((chk_INVIA_SMS_area_B[n]).isChecked(), 231, esp);
		    imposta((chk_INVIA_SMS_area_C[n]).isChecked(), 233, esp);
		    imposta((chk_INVIA_SMS_area_D[n]).isChecked(), 3791, esp);
		    imposta((chk_INVIA_SMS_area_E[n]).isChecked(), 3793, esp);
		    imposta((chk_INVIA_SMS_area_F[n]).isChecked(), 3795, esp);
		    imposta((chk_INVIA_SMS_area_G[n]).isChecked(), 3797, esp);
		    imposta((chk_INVIA_SMS_area_H[n]).isChecked(), 3799, esp);
		    esp++;
		}// end for
		
		esp = 1;
		// Checkboxes 8-9 go to bits 1-2 of each area's second slot.
		for (n = 8; n<10; n++) {
			imposta((chk_INVIA_SMS_area_A[n]).isChecked(), 230, esp);
		    imposta((chk_INVIA_SMS_area_B[n]).isChecked(), 232, esp);
		    imposta((chk_INVIA_SMS_area_C[n]).isChecked(), 234, esp);
		    imposta((chk_INVIA_SMS_area_D[n]).isChecked(), 3792, esp);
		    imposta((chk_INVIA_SMS_area_E[n]).isChecked(), 3794, esp);
		    imposta((chk_INVIA_SMS_area_F[n]).isChecked(), 3796, esp);
		    imposta((chk_INVIA_SMS_area_G[n]).isChecked(), 3798, esp);
		    imposta((chk_INVIA_SMS_area_H[n]).isChecked(), 3800, esp);
		    esp++;
		}// end for
		
		// Restarting at 3 places checkboxes 10-15 in bits 3-8 of that same second slot, after the
		// two bits set above.
		esp = 3;
		for (n = 10; n<16; n++) {
			imposta((chk_INVIA_SMS_area_A[n]).isChecked(), 230, esp);
		    imposta((chk_INVIA_SMS_area_B[n]).isChecked(), 232, esp);
		    imposta((chk_INVIA_SMS_area_C[n]).isChecked(), 234, esp);
		    imposta((chk_INVIA_SMS_area_D[n]).isChecked(), 3792, esp);
		    imposta((chk_INVIA_SMS_area_E[n]).isChecked(), 3794, esp);
		    imposta((chk_INVIA_SMS_area_F[n]).isChecked(), 3796, esp);
		    imposta((chk_INVIA_SMS_area_G[n]).isChecked(), 3798, esp);
		    imposta((chk_INVIA_SMS_area_H[n]).isChecked(), 3800, esp);
		    esp++;
		}// end for
		
		 // INS switches 0-2 go to bits 3-5 and DIS switches 0-2 to bits 6-8 of slot 239.
		 imposta((chk_invia_area_INS[0]).isChecked(), 239, 3);
		 imposta((chk_invia_area_INS[1]).isChecked(), 239, 4);
		 imposta((chk_invia_area_INS[2]).isChecked(), 239, 5);
		 
		 imposta((chk_invia_area_DIS[0]).isChecked(), 239, 6);
		 imposta((chk_invia_area_DIS[1]).isChecked(), 239, 7);
		 imposta((chk_invia_area_DIS[2]).isChecked(), 239, 8);
		 
		 // INS switches 3-7 go to bits 1-5 of slot 246, and DIS switches 3-7 to bits 1-5 of slot
		 // 269.
		 imposta((chk_invia_area_INS[3]).isChecked(), 246, 1);
		 imposta((chk_invia_area_INS[4]).isChecked(), 246, 2);
		 imposta((chk_invia_area_INS[5]).isChecked(), 246, 3);
		 imposta((chk_invia_area_INS[6]).isChecked(), 246, 4);
		 imposta((chk_invia_area_INS[7]).isChecked(), 246, 5);
		 
		 imposta((chk_invia_area_DIS[3]).isChecked(), 269, 1);
		 imposta((chk_invia_area_DIS[4]).isChecked(), 269, 2);
		 imposta((chk_invia_area_DIS[5]).isChecked(), 269, 3);
		 imposta((chk_invia_area_DIS[6]).isChecked(), 269, 4);
		 imposta((chk_invia_area_DIS[7]).isChecked(), 269, 5);
		 
		 // Bit 4 of slots 262 and 248; bit 8 of each of these slots is set just below.
		 imposta((chk_invia_allarme).isChecked(), 262, 4);
		 imposta((chk_invia_rapina).isChecked(), 248, 4);
		 
		 // The message text is cut to 50 characters starting at slot 460.
		 converti_byte_stringa(txt_messaggio_sms.getText().toString(), 460, 50, 0);
		 imposta((Chk_backup_GPRS).isChecked(), 262, 8);
		 imposta((chk_solo_abilitati_SMS).isChecked(), 248, 8);
		 // Bit 6 of slot 39.
		 imposta((CW_credito).isChecked(), 39, 6);
		 
		 // The credit number is capped at 10 characters and the credit message at 15, in the
		 // adjacent runs starting at 2713 and 2723.
		 converti_byte_stringa(txt_numero_credito.getText().toString(), 2713, 10, 0);
		 converti_byte_stringa(txt_messaggio_credito.getText().toString(), 2723, 15, 0);
	}


	
	
	
}
