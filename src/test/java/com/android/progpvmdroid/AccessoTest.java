/*
 * Drives the access keypad and the password, licence-registration, parameter and licence-list
 * screens in Robolectric by clicking their views. It checks which screens they open, the dialogs
 * and toasts they show, and what they leave in the PROGPVMDROID preferences. Each test first
 * writes to that file the state a screen reads when it starts. The helpers below read back started
 * intents, dialog texts and field texts.
 */
package com.android.progpvmdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AccessoTest extends ProvaBase {

	/**
	 * Opens the preferences file that tests seed before a screen starts; salvaPassword also hands
	 * it to MainActivity.prefs.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences("PROGPVMDROID", Context.MODE_PRIVATE);
	}

	private static String testo(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Class<?> aperta(Activity a) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so a second call sees
		// the next start, or null if there is none.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	/** Keys on the access keypad: digits, '<' back, 'K' OK. */
	private static void digita(Activity a, String tasti) {
		// Indexed by c - '0', so tasti may hold only digits, '<' and 'K'.
		int[] cifre = { R.id.btnTasto0, R.id.btnTasto1, R.id.btnTasto2, R.id.btnTasto3, R.id.btnTasto4,
				R.id.btnTasto5, R.id.btnTasto6, R.id.btnTasto7, R.id.btnTasto8, R.id.btnTasto9 };
		for (char c : tasti.toCharArray())
			a.findViewById(c == '<' ? R.id.btnTastoBack : c == 'K' ? R.id.btnOK : cifre[c - '0']).performClick();
	}

	/** PasswordActivity as the app opens it (MainActivity.prefs set): types a password and presses Salva. */
	private PasswordActivity salvaPassword(String pwd) {
		MainActivity.prefs = prefs();
		PasswordActivity p = Robolectric.setupActivity(PasswordActivity.class);
		((TextView) p.findViewById(R.id.txt_password)).setText(pwd);
		p.findViewById(R.id.btSalva).performClick();
		// Callers check isFinishing: the screen closes when the password is accepted and stays
		// open when it is refused.
		return p;
	}

	private void registra(Activity c, String istituto, String nome, String cognome, String codice, String id) {
		((TextView) c.findViewById(R.id.txt_nome_istituto)).setText(istituto);
		((TextView) c.findViewById(R.id.txt_nome_tecnico)).setText(nome);
		((TextView) c.findViewById(R.id.txt_cognome_tecnico)).setText(cognome);
		((TextView) c.findViewById(R.id.txt_codice)).setText(codice);
		((TextView) c.findViewById(R.id.txt_ID)).setText(id);
		c.findViewById(R.id.btOK).performClick();
	}

	private static String messaggio() {
		// Null when no dialog has been shown; otherwise the text of the newest dialog, which may
		// be left over from an earlier click.
		return ShadowDialog.getLatestDialog() == null ? null
				: ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_messaggio)).getText().toString();
	}

	@Test
	public void passwordDiAccesso() {
		// With prv_drho set, the access screen starts no other screen (assertNull below), unlike
		// AvvioTest, where it starts CreaLicenzeActivity.
		prefs().edit().putString("prv_drho", "1").commit();
		assertTrue(salvaPassword("908172").isFinishing());
		PasswordAccessoActivity a = Robolectric.setupActivity(PasswordAccessoActivity.class);
		assertNull(aperta(a));
		// While a is showing, a second instance finishes at once.
		assertTrue(Robolectric.setupActivity(PasswordAccessoActivity.class).isFinishing());
		a.findViewById(R.id.button_annulla).performClick();
		assertTrue(a.isFinishing());
		// left with Back: the next start shows the keypad again
		ActivityController<PasswordAccessoActivity> indietro = Robolectric.buildActivity(PasswordAccessoActivity.class).setup();
		indietro.get().onBackPressed();
		indietro.pause().stop().destroy();
		List<ShadowMediaPlayer> suoni = new ArrayList<>();
		// Collects every player the app creates from here on, one for each key pressed.
		ShadowMediaPlayer.setCreateListener((mp, suono) -> suoni.add(suono));

		a = Robolectric.setupActivity(PasswordAccessoActivity.class);
		assertFalse(a.isFinishing());
		digita(a, "12345K");
		// each key's sound player is released once it has played
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// 12345K is six keys, so there are six players, each at END after a second of looper time.
		assertEquals(6, suoni.size());
		for (ShadowMediaPlayer suono : suoni) assertEquals(ShadowMediaPlayer.State.END, suono.getState());
		assertEquals("Passord errata !", ShadowToast.getTextOfLatestToast());
		assertEquals("", testo(a, R.id.txt_password));
		digita(a, "654321K");
		// The second wrong try adds one more toast, making two in all.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("", testo(a, R.id.txt_password));
		// Worked example: 9, 0, 8, 1, 7, 3 fill the six places, the next 3 is dropped, and '<'
		// removes the last 3, leaving 90817.
		digita(a, "9081733<");
		assertEquals("90817", testo(a, R.id.txt_password));
		// The 2 completes 908172, the saved password, so OK opens MainActivity and sets
		// Verifiche.ACCESSO_ESEGUITO.
		digita(a, "2K");
		assertEquals(MainActivity.class, aperta(a));
		assertTrue(a.isFinishing() && Verifiche.ACCESSO_ESEGUITO);
	}

	@Test
	public void cambioPassword() {
		salvaPassword("999999");
		// Five digits are refused: the screen stays open, and reopening it shows the earlier
		// 999999.
		PasswordActivity p = salvaPassword("12345");
		assertFalse(p.isFinishing());
		assertEquals("999999", testo(Robolectric.setupActivity(PasswordActivity.class), R.id.txt_password));
	}

	@Test
	public void registrazioneLicenza() {
		// Seeds the three keys so the test can check that a successful registration clears them.
		prefs().edit().putString("prv_drho", "1").putString("prv_re0", "x").putString("prv_pcv0", "y").commit();
		CreaLicenzeActivity c = Robolectric.setupActivity(CreaLicenzeActivity.class);
		// The key is shown as four five-digit groups separated by four spaces.
		assertTrue(testo(c, R.id.txt_chiave).matches("\\d{5}( {4}\\d{5}){3}"));
		registra(c, "Ist", "Nom", "Cog", "12", "23512854954695423585");
		assertTrue(c.isFinishing());
		assertEquals("", prefs().getString("prv_drho", "") + prefs().getString("prv_re0", "") + prefs().getString("prv_pcv0", ""));
		assertNull(messaggio());

		c = Robolectric.setupActivity(CreaLicenzeActivity.class);
		// Each row fills one more field, so the message names the first field still empty. The
		// last two rows give a 19-digit and a 20-digit ID, which are rejected with different
		// texts.
		String[][] casi = { { "", "", "", "", "", "Inserisci il nome della licenza" },
				{ "Ist", "", "", "", "", "Inserisci il tuo nome" },
				{ "Ist", "Nom", "", "", "", "Inserisci il tuo cognome" },
				{ "Ist", "Nom", "Cog", "", "", "Inserisci il codice tecnico" },
				{ "Ist", "Nom", "Cog", "12", "0000000000000000000", "Inserisci un ID valido fornito da Fornitoresoft, contatta il numero 0000.000000" },
				{ "Ist", "Nom", "Cog", "12", "00000000000000000000", "ID non corretto verificare !" } };
		for (String[] k : casi) {
			registra(c, k[0], k[1], k[2], k[3], k[4]);
			assertEquals(k[5], messaggio());
		}
		// No row is accepted, so the screen stays open and prv_drho is still empty.
		assertFalse(c.isFinishing());
		assertEquals("", prefs().getString("prv_drho", ""));
	}

	@Test
	public void elencoLicenzeEParametri() {
		avviaMain(false);
		// Set after avviaMain and before the click, so ParametriActivity shows these values.
		MainActivity.numero_di_serie = "11223344";
		MainActivity.produzione = "A1B2";
		MainActivity.ADJ = "ADJ 1";
		MainActivity.centrale = "Istituto prova";
		clic(R.id.btParametri);
		// Built from the intent the click queued, as the app would start it.
		ParametriActivity p = (ParametriActivity) Robolectric.buildActivity(ParametriActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("1002|1003  05/10/2016|11223344|A1B2|ADJ 1|Istituto prova", String.join("|", testo(p, R.id.versione_droid), testo(p, R.id.versione_build),
				testo(p, R.id.numero_di_serie), testo(p, R.id.produzione), testo(p, R.id.ADJ), testo(p, R.id.centrale)));
		p.findViewById(R.id.btPassword).performClick();
		assertEquals(PasswordActivity.class, aperta(p));
		p.findViewById(R.id.btLicenze).performClick();
		// Read here instead of through aperta because the intent is needed to build
		// LicenzeActivity.
		Intent i = shadowOf(p).getNextStartedActivity();
		assertEquals(LicenzeActivity.class, shadowOf(i).getIntentClass());

		LicenzeActivity l = (LicenzeActivity) Robolectric.buildActivity(LicenzeActivity.class, i).setup().get();
		// No licence is stored, so the list shows its empty text.
		assertEquals("Nessuna licenza presente", testo(l, R.id.txt_elenco_licenze));
		l.findViewById(R.id.btAggiungi).performClick();
		assertEquals(CreaLicenzeActivity.class, aperta(l));
		l.findViewById(R.id.btEsci).performClick();
		assertTrue(l.isFinishing());
	}
}
