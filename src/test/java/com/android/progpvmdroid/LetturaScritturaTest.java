package com.android.progpvmdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class LetturaScritturaTest extends ProvaBase {

	void avviaLibero() {
		app.getSharedPreferences("PROGPVMDROID", Context.MODE_PRIVATE).edit().putString("prv_ct", "400").commit();
		avviaMain(true);
		tick(14 * 11); // the read at connection finds no reply
		assertTrue(log().endsWith("\nTimeout lettura, prego riprovare !"));
		svuotaInviati();
	}

	static String messaggioDialogo() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_messaggio)).getText().toString();
	}

	@Test
	public void letturaConPasswordDellaPeriferica() {
		avviaLibero();
		int[] p = configurazione();
		MainActivity.chiavi_master[0] = CHIAVE;
		clic(R.id.btLeggi);
		assertEquals(";AT&LTR\u0001\u0090", inviato());
		rispondi(rispostaLettura(p, true));
		tick();
		assertEquals("2310", MainActivity.CW_VERSIONE.getText().toString());
		assertEquals("813bc4a", MainActivity.numero_di_serie);
		assertEquals("A1B2", MainActivity.produzione);
		assertEquals(p[5000], MainActivity.g.PARAMETRI[5000]);
		assertTrue(main.dialog_password.isShowing());
		assertFalse(main.findViewById(R.id.btScrivi).isEnabled());

		digitaPassword("654321");
		assertEquals("Passord errata !", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) main.dialog_password.findViewById(R.id.txt_password)).getText().toString());
		assertFalse(MainActivity.buffer_ok);

		digitaPassword(PASSWORD_PERIFERICA);
		assertTrue(MainActivity.buffer_ok);
		assertFalse(main.dialog_password.isShowing());
		assertEquals(String.valueOf(p[300] + p[301] * 256), main.CW_codice.getText().toString());
		assertEquals(String.valueOf(p[116]), LayGenerale.CW_timeout_sirena.getText().toString());
		assertTrue(main.findViewById(R.id.btScrivi).isEnabled());
	}

	@Test
	public void letturaRifiutataRiprovataOBloccataDallaLicenza() {
		avviaLibero();
		int[] p = configurazione();
		byte[] corta = new byte[9644]; // the 23-byte header
		byte[] lunga = rispostaLettura(p, true);
		System.arraycopy(lunga, 0, corta, 0, 23);
		System.arraycopy(lunga, 31, corta, 23, 9621);
		// a key the app does not hold
		clic(R.id.btLeggi);
		rispondi(corta);
		tick();
		idle();
		assertEquals("Attenzione non possiedi la licenza per leggere questa periferica", messaggioDialogo());
		assertEquals(null, main.dialog_password);
		// a bad block check asks again
		MainActivity.chiavi_master[0] = CHIAVE;
		svuotaInviati();
		rispondi(rispostaLettura(p, false));
		tick();
		assertEquals(";AT&LTR\u0001\u0090", inviato());
		assertEquals(null, main.dialog_password);
		rispondi(corta);
		tick();
		assertEquals(p[9000], MainActivity.g.PARAMETRI[9000]);
		assertEquals("?", MainActivity.produzione);
		assertTrue(main.dialog_password.isShowing());
	}

	/** The device's side of a write: licence reply, block requests, the blocks the app sends. */
	byte[][] scrivi(String... risposte) {
		byte[][] blocchi = new byte[14][];
		clic(R.id.btScrivi);
		for (String r : risposte) {
			svuotaInviati();
			rispondi(r);
			tick();
			if (r.contains("WT2")) blocchi[Integer.parseInt(r.substring(3, 5))] = inviatiBytes();
		}
		return blocchi;
	}

	@Test
	public void scritturaBloccoPerBlocco() {
		avviaLibero();
		int[] p = configurazione();
		leggi(p);
		LayGenerale.CW_trasmetti_RADIO.setChecked(!LayGenerale.CW_trasmetti_RADIO.isChecked());
		main.CW_codice.setText("772");
		svuotaInviati();
		clic(R.id.btScrivi);
		byte[] wt1 = inviatiBytes();
		assertEquals(";AT&WT1", new String(wt1, 0, 7));
		assertArrayEquals(new byte[] { 9, 6, 1, (byte) 0x90, '1', '2', '3', '4', '5', '6', 0, 0, 0 }, Arrays.copyOfRange(wt1, 7, 20));

		byte[][] blocchi = scrivi(";AT&WT104660", "WT200", "WT213", "WT4");
		assertTrue(log().endsWith("\nScrittura OK"));
		assertEquals(641, blocchi[0].length);
		assertEquals((byte) (p[304] ^ 1), blocchi[0][304]);
		assertEquals((byte) (772 & 255), blocchi[0][300]);
		assertEquals(772 >> 8, blocchi[0][301]);
		byte cks = 0;
		for (int n = 0; n < 640; n++) cks -= blocchi[13][n];
		assertEquals(cks, blocchi[13][640]);
		assertEquals((byte) p[13 * 640 + 7], blocchi[13][7]);
	}

	@Test
	public void scritturaRifiutataInErroreOSenzaRisposta() {
		avviaLibero();
		leggi(configurazione());
		// no block goes out before the licence reply
		assertEquals(0, scrivi("WT200")[0].length);
		scrivi(";AT&WTE");
		idle();
		assertEquals("Password non corretta", messaggioDialogo());
		scrivi(";AT&WT104660", "WT0");
		assertTrue(log().endsWith("\nErrore scrittura, prego riprovare"));
		svuotaInviati();
		clic(R.id.btScrivi);
		tick(31 * 3);
		assertEquals(3, inviato().split(";AT&WT1", -1).length - 1);
		assertTrue(log().endsWith("\nTimeout scrittura , prego riprovare"));
	}
}
