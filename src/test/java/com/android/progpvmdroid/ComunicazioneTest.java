package com.android.progpvmdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

public class ComunicazioneTest extends ProvaBase {

	/** A status frame: ";!", its length at 2..3, the given bytes, the 8-bit sum after them. */
	static byte[] stato(boolean checkGiusto, int... indiceValore) {
		int len = 75;
		byte[] f = new byte[len + 1];
		f[0] = ';'; f[1] = '!'; f[3] = (byte) len;
		for (int i = 0; i < indiceValore.length; i += 2) f[indiceValore[i]] = (byte) indiceValore[i + 1];
		byte cks = 0;
		for (int n = 0; n < len; n++) cks += f[n];
		f[len] = (byte) (checkGiusto ? cks : cks + 1);
		return f;
	}

	static int risorsa(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	String testo(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	void avviaLetto() {
		avviaMain(true);
		leggiConGprs();
	}

	void leggiConGprs() {
		int[] p = configurazione();
		p[304] = 2; // GPRS on: the signal icon is shown
		p[39] = 32; // the credit is shown
		leggi(p);
		main.TimerRichiestaStato = 0;
		svuotaInviati();
	}

	@Test
	public void collegamentoStatoEventiEScollegamento() {
		avviaMain(true);
		assertEquals("ONLINE", testo(R.id.txt_stato_USB));
		assertTrue(inviato().startsWith(";AT&TMR"));
		assertTrue(inviato().contains(";AT&LTR"));
		tick(14);
		leggiConGprs();
		tick(6);
		assertEquals(";?\n", inviato());
		svuotaInviati();
		clic(R.id.btTest);
		assertEquals(";?\n", inviato());

		byte[] frame = stato(true, 4, 12, 5, 11, 6, 26, 7, 10, 8, 30, 9, 15, 12, 0x03, 13, 0x6C, 22, 20,
				27, 0x81, 36, 8 + 4 + 16, 53, 1, 54, 2, 55, 3, 56, 4, 69, 5, 16, 0, 17, 1, 33, 1, 29, 1, 49, 4);
		main.TimerRichiestaStato = 0;
		rispondi(frame);
		tick();
		assertEquals("12-11-26 10:30:15", testo(R.id.txt_time));
		assertEquals(String.format("%.1f", 876 / 73.0F) + "V", testo(R.id.CW_batteria));
		assertEquals(R.drawable.rete_220_ok, risorsa(main.findViewById(R.id.cw_rete).getBackground()));
		assertEquals(R.drawable.batteria_ok, risorsa(main.findViewById(R.id.CW_batteria).getBackground()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.txt_LITE).getVisibility());
		assertEquals("1234", testo(R.id.CW_credito_letto));
		assertEquals("(5)", testo(R.id.CW_ver));
		assertEquals(R.drawable.segnale_gprs_4, risorsa(((android.widget.ImageView) main.findViewById(R.id.CW_CAMPO)).getDrawable()));
		assertTrue(LayGenerale.CW_INSERISCI[0].isChecked());
		assertFalse(LayGenerale.CW_INSERISCI[1].isChecked());
		assertEquals("IN ALLARME", LayGenerale.CW_stato_centralina.getText().toString());
		assertEquals(R.drawable.radaron, risorsa(LayGenerale.CW_stato_zone[0].getBackground()));
		assertEquals(R.drawable.radaroff, risorsa(LayGenerale.CW_stato_zone[1].getBackground()));
		// a radio-battery fault lights its own toggle, not the keypad tamper
		assertTrue(LayGenerale.CW_batt_radio_stato.isChecked());
		assertFalse(LayGenerale.CW_manomissione_TASTIERA.isChecked());
		// zone 1 bypassed (M), zone 3 in alarm (E), radio zone 1 with a low battery (B)
		assertEquals("M|E|B", LayGenerale.CW_stato_zone[0].getText() + "|" + LayGenerale.CW_stato_zone[1].getText()
				+ LayGenerale.CW_stato_zone[2].getText() + "|" + LayGenerale.CW_stato_zone_R[0].getText());

		// a bad check byte changes nothing; ADJ 2 divides by 67; no mains
		rispondi(stato(false, 12, 0x03, 13, 0x6C, 36, 64));
		tick();
		assertEquals("12-11-26 10:30:15", testo(R.id.txt_time));
		rispondi(stato(true, 12, 0x03, 13, 0x6C, 36, 64));
		tick();
		assertEquals(String.format("%.1f", 876 / 67.0F) + "V", testo(R.id.CW_batteria));
		assertEquals(R.drawable.rete_220_assente, risorsa(main.findViewById(R.id.cw_rete).getBackground()));
		assertEquals(View.GONE, main.findViewById(R.id.txt_LITE).getVisibility());

		byte[] evento = new byte[80];
		Arrays.fill(evento, (byte) ' ');
		System.arraycopy("^A107".getBytes(), 0, evento, 0, 5);
		rispondi(evento);
		tick();
		assertTrue(log().endsWith("\n>( PVM ) PERIFERICA PRONTA"));

		app.sendBroadcast(new Intent("android.hardware.usb.action.USB_DEVICE_DETACHED"));
		idle();
		assertEquals("OFFLINE", testo(R.id.txt_stato_USB));
		assertFalse(main.findViewById(R.id.btLeggi).isEnabled());
	}

	@Test
	public void menuLateraleEPagine() {
		avviaMain(false);
		MainLayout menu = (MainLayout) main.findViewById(R.id.menu_listview).getRootView().findViewById(R.id.menu_listview).getParent().getParent();
		assertFalse(menu.isMenuShown());
		clic(R.id.btMenu);
		assertTrue(menu.isMenuShown());
		main.onBackPressed();
		assertFalse(menu.isMenuShown());
		apriPagina("GPRS");
		assertFalse(menu.isMenuShown());
		assertEquals("GPRS", MainActivity.tvTitle.getText().toString());
		Object pagina = main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fragment);
		assertTrue(pagina instanceof LayGPRS);
		apriPagina("GPRS");
		assertFalse(menu.isMenuShown());
		assertTrue(pagina == main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fragment));
		main.onBackPressed();
		assertFalse(main.isFinishing());
	}

	@Test
	public void comandiAreeEUsciteDaGenerale() {
		app.getSharedPreferences("PROGPVMDROID", Context.MODE_PRIVATE).edit().putString("prv_ct", "400").commit();
		avviaLetto();
		clic(R.id.CW_INSERISCI_2);
		assertEquals(";AT&CST\u0001\u0001\u0001\u0090", inviato());
		svuotaInviati();
		clic(R.id.CW_stato_uscite_3);
		assertEquals(";AT&ATT\u0001\u0002", inviato());
		svuotaInviati();
		clic(R.id.CW_stato_uscite_3);
		assertEquals(";AT&ATT\u0000\u0002", inviato());
	}

	@Test
	public void evidenzaCryptoFinoAllaRiga32() {
		avviaLetto();
		apriPagina("CRYPTO");
		rispondi(stato(true, 37, 20));
		tick();
		assertTrue(LayCRYPTO.CW_TEST_crypto[19].isPressed());
		rispondi(stato(true, 37, 0));
		tick();
		assertFalse(LayCRYPTO.CW_TEST_crypto[19].isPressed());
	}
}
