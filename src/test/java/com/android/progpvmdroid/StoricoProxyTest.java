/*
 * Tests the history (STORICO) and proximity-key (PROXY) pages against device replies played
 * through ProvaBase's USB helpers. storico and proxy build the device's framed replies.
 * avviaSuPagina reads a configuration, opens the page and clears the outgoing log, so each
 * assertion sees only the commands sent after it. A reply is handled only on the tick after its
 * bytes arrive.
 */
package com.android.progpvmdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.util.Arrays;

public class StoricoProxyTest extends ProvaBase {

	/** ;AT&ST1, the byte count, the records and their 8-bit sum. */
	static byte[] storico(boolean checkGiusto, int[]... record) {
		// Each record is 12 bytes, plus one check byte; two records give tot 25 and a 37-byte
		// frame starting ";AT&ST100025".
		int tot = record.length * 12 + 1;
		byte[] r = new byte[12 + tot];
		System.arraycopy(String.format(";AT&ST1%05d", tot).getBytes(), 0, r, 0, 12);
		byte cks = 0;
		for (int n = 0; n < record.length; n++)
			for (int b = 0; b < 12; b++) { r[12 + n * 12 + b] = (byte) record[n][b]; cks += (byte) record[n][b]; }
		// Adding 1 to the sum makes the reply fail its check.
		r[r.length - 1] = (byte) (checkGiusto ? cks : cks + 1);
		return r;
	}

	void avviaSuPagina(String pagina) {
		avviaMain(true);
		leggi(configurazione());
		apriPagina(pagina);
		svuotaInviati();
	}

	@Test
	public void storicoEventiESistema() {
		avviaSuPagina("STORICO");
		// Each pair is a button id and the two-digit code expected after ;AT&STO.
		int[][] tasti = { { R.id.btEventi_100, 10 }, { R.id.btEventi_250, 11 }, { R.id.btEventi_500, 12 }, { R.id.btEventi_1000, 13 },
				{ R.id.btSistema_100, 0 }, { R.id.btSistema_250, 1 }, { R.id.btSistema_500, 2 } };
		for (int[] t : tasti) {
			clic(t[0]);
			assertEquals(";AT&STO" + String.format("%02d", t[1]), inviato());
			svuotaInviati();
		}
		// The last button pressed was a system one, so the log shows the system read.
		assertTrue(log().endsWith("\nLettura storico sistema..."));
		assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar).getVisibility());

		byte[] risposta = storico(true, new int[] { 12, 11, 26, 10, 30, 15, 1, 35, 0, 122, 0, 0 },
				new int[] { 13, 11, 26, 8, 5, 0, 5, 5, 0, 114, 0, 0 });
		// 30 of the 37 bytes arrive first, so after one tick the bar must still be showing.
		rispondi(Arrays.copyOf(risposta, 30)); // the reply reaches the app over two ticks
		tick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar).getVisibility());
		rispondi(Arrays.copyOfRange(risposta, 30, risposta.length));
		tick();
		String[] righe = LaySTORICO.txt_storico.getText().toString().split("\n");
		assertEquals(2, righe.length);
		// The first three record bytes give the date 12-11-26 and the next three give the time
		// 10:30:15; lines are numbered from 0001.
		assertTrue(righe[0], righe[0].startsWith("0001 - 12-11-26 10:30:15    ALLARME "));
		assertTrue(righe[0], righe[0].endsWith(">(CENTR) ALLARME Zona Radio(3)"));
		assertTrue(righe[1], righe[1].startsWith("0002 - 13-11-26 08:05:00    OPERAZIONE "));
		assertTrue(righe[1], righe[1].endsWith(">(CENTR) INSERIMENTO TOTALE DA TASTIERA (5)"));
		assertTrue(log().endsWith("\nStorico letto !"));
		assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());

		clic(R.id.btEventi_100);
		rispondi(storico(false, new int[12]));
		tick();
		assertTrue(log().endsWith("\nErrore lettura, riprovare !"));
		clic(R.id.btEventi_100);
		// With no reply, 51 ticks are enough to reach the timeout message.
		tick(51);
		assertTrue(log().endsWith("\nTimeout lettura storico, riprovare !"));
	}

	static byte[] proxy(int... codice) {
		// The frame is 80 bytes of spaces, holding ";AT&PRX" and then the 8 code bytes at 7..14.
		byte[] f = new byte[80];
		Arrays.fill(f, (byte) ' ');
		System.arraycopy(";AT&PRX".getBytes(), 0, f, 0, 7);
		for (int n = 0; n < 8; n++) f[7 + n] = (byte) codice[n];
		return f;
	}

	@Test
	public void acquisizioneProxyEEvidenza() {
		avviaSuPagina("PROXY");
		LayPROXY.CW_ACQUISISCI_CHIAVE[2].performClick();
		// Both presses send a request, but only the last one pressed (index 20, shown as position
		// 21) receives the code; button 2 ends unchecked.
		LayPROXY.CW_ACQUISISCI_CHIAVE[20].performClick();
		assertEquals(";AT&PRX\n;AT&PRX\n", inviato());
		rispondi(proxy(0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57));
		tick();
		idle();
		assertEquals("PROXY acquisita in posizione (21)", LetturaScritturaTest.messaggioDialogo());
		assertEquals(0x57, LayPROXY.proxy_code[20][7]);
		assertTrue(LayPROXY.CW_TEST_PROXY[20].isChecked());
		assertTrue(LayPROXY.pass_abil[20].isChecked());
		assertFalse(LayPROXY.CW_ACQUISISCI_CHIAVE[2].isChecked());

		LayPROXY.CW_ACQUISISCI_CHIAVE[5].performClick();
		int[] p = configurazione();
		// The code sent equals bytes 6600..6607, which are already stored as slot 0, so the app
		// reports it as present.
		rispondi(proxy(p[6600], p[6601], p[6602], p[6603], p[6604], p[6605], p[6606], p[6607]));
		tick();
		idle();
		assertEquals("Attenzione PROXY già presente", LetturaScritturaTest.messaggioDialogo());
		// Slot n's byte b sits at 6600 + 13n + b, so slot 5 byte 5 is 6670 and keeps its old
		// value.
		assertEquals(p[6605 + 5 * 13], LayPROXY.proxy_code[5][5]);

		// A status reply carrying 25 presses the 25th last-tested button (index 24), and one
		// carrying 0 releases it.
		rispondi(ComunicazioneTest.stato(true, 38, 25));
		tick();
		assertTrue(LayPROXY.CW_TEST_ultimo[24].isPressed());
		rispondi(ComunicazioneTest.stato(true, 38, 0));
		tick();
		assertFalse(LayPROXY.CW_TEST_ultimo[24].isPressed());
	}
}
