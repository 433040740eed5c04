/*
 * Checks the first start with no licence: the access screen starts licence registration at once,
 * and MainActivity started without a device shows OFFLINE and the GENERALE page.
 */
package com.android.progpvmdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AvvioTest extends ProvaBase {

	@Test
	public void senzaLicenzaSiApreLaRegistrazioneEMainPartOffline() {
		PasswordAccessoActivity accesso = Robolectric.buildActivity(PasswordAccessoActivity.class).setup().get();
		Intent aperta = shadowOf(accesso).getNextStartedActivity();
		// Compared by class name, read straight from the intent's component.
		assertEquals(CreaLicenzeActivity.class.getName(), aperta.getComponent().getClassName());

		avviaMain(false);
		assertEquals("OFFLINE", ((TextView) main.findViewById(R.id.txt_stato_USB)).getText().toString());
		assertEquals("GENERALE", MainActivity.tvTitle.getText().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fragment) instanceof LayGenerale);
	}
}
