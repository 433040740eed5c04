package com.android.progpvmdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LetturaTest extends ProvaBase {

	@Test
	public void letturaRiempieParametriEPagina() {
		avviaMain(true);
		assertTrue(inviato().contains(";AT&LTR"));
		tick(14);
		int[] p = configurazione();
		leggi(p);
		assertEquals(p[100], MainActivity.g.PARAMETRI[100]);
		assertEquals("2310", MainActivity.CW_VERSIONE.getText().toString());
	}
}
