/*
 * Drives MainActivity's settings pages through a full read and through page changes. Each page
 * must show the bytes just read, and leaving a page must write its fields back into
 * MainActivity.g.PARAMETRI. pulita builds a 9600-byte configuration, and testo slices text out of
 * it. Each test starts the activity, reads that configuration through leggi, then switches pages
 * with apriPagina. Since a page is stored only when it is left, every check on stored bytes comes
 * after another page has been opened.
 */
package com.android.progpvmdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Arrays;

public class PagineTest extends ProvaBase {

	/** Plain values every page can show: letters, and each number within its field's range. */
	static int[] pulita() {
		int[] p = configurazione();
		// Every byte becomes a letter (byte 27 gets 'B'), except 6000..6005, which keep the device
		// password that configurazione wrote there.
		for (int n = 0; n < 9600; n++) if (n < 6000 || n > 6005) p[n] = 'A' + n % 26;
		// Each triple is offset, count, value: for example 13, 1, 2 sets p[13] to 2, and 8008, 32,
		// 12 fills 32 bytes from 8008 with 12.
		int[] v = { 13, 1, 2, 14, 1, 1, 16, 1, 7, 17, 1, 20, 18, 1, 15, 20, 1, 5, 22, 1, 40, 24, 1, 0, 169, 1, 9,
				120, 1, 32, 121, 1, 3, // PARAMETRI, battery 800 = 12.0V
				116, 1, 5, 21, 1, 2, 267, 1, 1, 31, 1, 3, 118, 1, 4, 117, 1, 6, 268, 1, 2, 303, 1, 1, 312, 1, 2,
				306, 1, 5, 307, 1, 4, // GENERALE (306 = 5: the duplex channel's third item)
				228, 1, 30, 42, 16, 50, 580, 16, 2, 450, 10, 3, 156, 6, 4, 8008, 32, 12, 326, 8, 5, 3869, 8, 6, // MAIL, ATTIVAZIONI, SERVIZI
				130, 7, 3, 138, 16, 12, 6528, 8, 3, 6536, 8, 2, 865, 32, 7 }; // SCHEDULAZIONI, ESPANSIONI, STATI LOGICI
		// Triples are applied in order, so a later triple overwrites an earlier one where their
		// ranges overlap.
		for (int i = 0; i < v.length; i += 3) Arrays.fill(p, v[i], v[i] + v[i + 1], v[i + 2]);
		// zone balancing, 16 rows on each of 3 pages: row r at position r % 11, 0 meaning none
		int[][] rif = { { 660, 678, 693, 705, 716, 724, 733, 737, 745, 758 }, { 239, 280, 316, 360, 405, 430, 493, 540, 580, 755 } };
		for (int s = 0; s < 48; s++) {
			// pos is 0 for rows 0 and 11 and 1..10 otherwise; b is the page's base byte plus 1 for
			// rows 8..15. For s = 21 (second page, row 5): pos 5, b = 7672, r = rif[1][5] = 430.
			int pos = s % 16 % 11, b = new int[] { 90, 7672, 7692 }[s / 16] + s % 16 / 8, r = pos > 0 ? rif[s < 16 ? 0 : 1][10 - pos] : 0;
			// Bit s % 8 of b is set when the row has a reference and cleared when it has none.
			p[b] = pos > 0 ? p[b] | 1 << s % 8 : p[b] & ~(1 << s % 8);
			// The reference is stored high byte first over two bytes, so 430 becomes 1 then 174.
			p[7862 + 2 * s] = r >> 8;
			p[7863 + 2 * s] = r & 255;
			// Rows with a reference cycle through 5, 10 and 20; rows without one get 5.
			p[7959 + s] = pos > 0 ? new int[] { 5, 10, 20 }[s % 3] : 5;
		}
		return p;
	}

	/**
	 * Each int becomes one char, from p[da] through p[da + n - 1].
	 */
	static String testo(int[] p, int da, int n) {
		StringBuilder s = new StringBuilder();
		for (int i = da; i < da + n; i++) s.append((char) p[i]);
		return s.toString();
	}

	@Test
	public void ogniPaginaMostraEConservaIValoriLetti() {
		avviaMain(true);
		tick(14);
		int[] p = pulita();
		leggi(p);
		assertEquals("5", LayGenerale.CW_timeout_sirena.getText().toString());
		assertEquals(testo(p, 2738, 32), LayGenerale.txt_area_1.getText().toString());
		String[] voci = main.getResources().getStringArray(R.array.menu_items);
		// Opening voci[i % 20] visits items 1..19 and then item 0, so every page is left once. The
		// page left at step i is voci[i - 1].
		for (int i = 1; i <= 20; i++) {
			// The MAIL edit is made just before that page is left, and the expected byte is
			// changed to match. The final comparison therefore also proves that the edit was
			// stored.
			if (voci[i - 1].equals("MAIL")) { LayMAIL.CW_timeout_smtp.setText("42"); p[228] = 42; }
			String t = voci[i % 20];
			apriPagina(t); // leaving the page before stores it
			assertEquals(t, main.tvTitle.getText().toString());
			if (t.equals("GPRS")) assertEquals(p[178] + "." + p[179] + "." + p[180] + "." + p[181], LayGPRS.txt_IP.getText().toString());
			// Ten bytes from 350 followed by four from 3801 make up the first number shown.
			if (t.equals("SMS")) assertEquals(testo(p, 350, 10) + testo(p, 3801, 4), LaySMS.txt_numero_centrale_GSM[0].getText().toString());
			if (t.equals("PARAMETRI")) assertEquals("12.0V", LayPARAMETRI.val_batt.getText().toString());
			if (t.equals("ZONE 17-32")) assertEquals(5, LayZONE_filo_17_32.cb_bilanciamento[5].getSelectedItemPosition());
			if (t.equals("ZONE 49-64")) assertEquals("5", LayZONE_filo_49_64.cb_offset_bil[5].getSelectedItem().toString());
			// The password shown is the one configurazione put at 6000.
			if (t.equals("UTENTI")) assertEquals(PASSWORD_PERIFERICA, LayUTENTI.txt_password_UTENTE[0].getText().toString());
			if (t.equals("SCHEDULAZIONI")) assertEquals(12, (int) LaySCHEDULAZIONI.DATA_INS_1_F1.getCurrentHour());
		}
		// Only byte 228 was changed on purpose, so each page must store back exactly the bytes it
		// displayed.
		for (int n = 0; n < 9600; n++) assertEquals("byte " + n, p[n], MainActivity.g.PARAMETRI[n]);
	}

	/**
	 * get(null) reads a static field, so one loop can handle the three zone page classes.
	 */
	private static Spinner[] spinner(Class<?> pagina, String campo) throws ReflectiveOperationException {
		return (Spinner[]) pagina.getDeclaredField(campo).get(null);
	}

	@Test
	public void numeroSmsNoveBatteriaEBilanciamentiTornanoUguali() throws ReflectiveOperationException {
		avviaMain(true);
		tick(14);
		int[] p = pulita();
		leggi(p);
		apriPagina("SMS");
		// The ninth number uses stride 10 and 4 from the first: 350 + 80 = 430 and 3801 + 32 =
		// 3833.
		assertEquals(testo(p, 430, 10) + testo(p, 3833, 4), LaySMS.txt_numero_centrale_GSM[8].getText().toString());
		LaySMS.txt_numero_centrale_GSM[8].setText("39012345678765");
		apriPagina("PARAMETRI");
		// Opening PARAMETRI stores SMS: the last four digits land at 3833..3836, and byte 3837 is
		// untouched.
		assertEquals("8765" + (char) p[3837], testo(MainActivity.g.PARAMETRI, 3833, 5));
		SeekBar batteria = LayPARAMETRI.CW_batteria_scarica_cnob;
		batteria.setProgress(batteria.getMax());
		assertEquals("12.5V", LayPARAMETRI.val_batt.getText().toString());
		String[] zone = { "ZONE 17-32", "ZONE 49-64", "ZONE 65-80" };
		Class<?>[] pagine = { LayZONE_filo_17_32.class, LayZONE_filo_49_64.class, LayZONE_filo_65_80.class };
		for (int z = 0; z < 3; z++) {
			apriPagina(zone[z]);
			spinner(pagine[z], "cb_bilanciamento")[0].setSelection(5);
			spinner(pagine[z], "cb_bilanciamento")[1].setSelection(4);
			spinner(pagine[z], "cb_offset_bil")[0].setSelection(0);
			// Going to NOTE and back stores the zone page and then reloads it, so the selections
			// are checked after a round trip.
			apriPagina("NOTE");
			apriPagina(zone[z]);
			assertEquals(5, spinner(pagine[z], "cb_bilanciamento")[0].getSelectedItemPosition());
			assertEquals(4, spinner(pagine[z], "cb_bilanciamento")[1].getSelectedItemPosition());
			assertEquals("5", spinner(pagine[z], "cb_offset_bil")[0].getSelectedItem().toString());
		}
		// The value is little-endian at 120/121: 800 (3 * 256 + 32) showed 12.0V, and the maximum
		// 832 showed 12.5V.
		assertEquals(832, MainActivity.g.PARAMETRI[121] * 256 + MainActivity.g.PARAMETRI[120]);
		apriPagina("SERVIZI");
		// SERVIZI's copy of the ninth number writes the same bytes at 3833.
		LaySERVIZI.txt_numero_centrale_GSM_COPIA[8].setText("39012345678764");
		apriPagina("NOTE");
		assertEquals("8764" + (char) p[3837], testo(MainActivity.g.PARAMETRI, 3833, 5));
	}

	@Test
	public void lettereAccentateTornanoComeScritte() {
		avviaMain(true);
		tick(14);
		leggi(pulita());
		apriPagina("NOTE");
		LayNOTE.txt_appunti.setText("Però è già");
		apriPagina("TASTIERE");
		LayTASTIERE.txt_nome_AREA[1].setText("Entrata è");
		apriPagina("ZONE 01-16");
		LayZONE_filo_1_16.txt_ingressi[0].setText("Finestra così");
		apriPagina("UTENTI");
		LayUTENTI.txt_nome_utente[0].setText("Niccolò");
		apriPagina("MAIL");
		LayMAIL.txt_mail_oggetto.setText("Perché");
		apriPagina("NOTE");
		assertEquals("Però è già", LayNOTE.txt_appunti.getText().toString());
		// 'è' is stored as the single Latin-1 byte 0xE8; "Però " is five letters, so it lands five
		// bytes after the start of the notes.
		assertEquals(0xE8, MainActivity.g.PARAMETRI[3905]);
		// Stored names are padded to their field's width, so trim removes the padding before
		// comparing.
		assertEquals("Entrata è", testo(MainActivity.g.PARAMETRI, 2770, 32).trim());
		assertEquals("Finestra così", testo(MainActivity.g.PARAMETRI, 1320, 20).trim());
		assertEquals("Niccolò", testo(MainActivity.g.PARAMETRI, 3049, 20).trim());
		assertEquals("Perché", testo(MainActivity.g.PARAMETRI, 830, 25).trim());
	}

	@Test
	public void campiVuotiOErratiNonFermanoIlSalvataggio() {
		avviaMain(true);
		tick(14);
		int[] p = pulita();
		leggi(p);
		// a field emptied and still focused when its page is left takes its default
		String[] pagine = { "MAIL", "PARAMETRI", "SERVIZI", "ATTIVAZIONI", "GPRS", "GENERALE" };
		for (String pagina : pagine) {
			apriPagina(pagina);
			android.widget.EditText campo = pagina.equals("MAIL") ? LayMAIL.txt_porta_SMTP : pagina.equals("PARAMETRI") ? LayPARAMETRI.CW_pausa_tentativi
					: pagina.equals("SERVIZI") ? LaySERVIZI.CW_att_sq_dalle[0] : pagina.equals("ATTIVAZIONI") ? LayATTIVAZIONI.CW_tempo_uscita_mono[0]
					: pagina.equals("GPRS") ? LayGPRS.txt_porta_HTTP : LayGenerale.CW_timeout_sirena;
			// The field must hold focus when its page is left, or the emptied-field default is not
			// exercised.
			assertTrue(campo.requestFocus());
			campo.setText("");
			if (pagina.equals("GPRS")) {
				// 300 does not fit in an address byte, and the MAC byte is left empty, to test the
				// mistyped-value case.
				LayGPRS.txt_IP.setText("300.1.1.1");
				LayGPRS.txt_DNS.setText("8.8.4.4");
				LayGPRS.txt_MAC_5.setText("");
			}
		}
		// GENERALE is stored by Write, which refuses an empty code once the page is stored
		main.CW_codice.setText("");
		clic(R.id.btScrivi);
		// The wrong code must be reported and the Write button left enabled, while the stores
		// triggered by the page changes have already happened.
		assertTrue(log().endsWith("\nCodice errato !"));
		assertTrue(main.findViewById(R.id.btScrivi).isEnabled());
		int[] salvati = MainActivity.g.PARAMETRI;
		assertEquals(Arrays.asList(1, 0, 2, 0, 0, 1, 0, 1), Arrays.asList(salvati[318], salvati[319], salvati[169], salvati[8008], salvati[42], salvati[528], salvati[529], salvati[116]));
		// a mistyped address or MAC byte keeps its own old value, the others are saved
		assertEquals(Arrays.asList(p[178], 8, 4, p[324]), Arrays.asList(salvati[178], salvati[309], salvati[310], salvati[324]));
	}

	@Test
	public void campoNumericoSiDigitaCifraPerCifraEntroIlSuoIntervallo() {
		// No device is needed, because only the field's input filter is tested.
		avviaMain(false);
		apriPagina("PARAMETRI");
		android.widget.EditText campo = LayPARAMETRI.CW_pausa_tentativi; // 2..20
		campo.setText("");
		// With limits 2..20: "1", then "15"; "152", "151" and the letter are refused, leaving
		// "15".
		for (char c : "1521a".toCharArray()) campo.getText().append(String.valueOf(c));
		assertEquals("15", campo.getText().toString());
		campo.setText("");
		// "2", then "21" is refused, and "20" is accepted.
		for (char c : "210".toCharArray()) campo.getText().append(String.valueOf(c));
		assertEquals("20", campo.getText().toString());
	}
}
