package com.android.progpvmdroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

/**
 * The start: runs the launcher in Robolectric, the Android host, follows the screen it opens and
 * writes a PNG of that screen to target/avvio.png. A host driver run by the README's start
 * command, not a test (the test command does not pick it up).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Avvio {

	@Test
	public void avvia() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Every sound lasts 100 ms and is ready at once, so key presses can play.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The permission is granted first, so the app can read this fixed device id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(ProvaBase.DEVICE_ID);
		Activity schermo = Robolectric.buildActivity(PasswordAccessoActivity.class).setup().get();
		Intent aperta = shadowOf(schermo).getNextStartedActivity();
		// If the access screen hands off to another screen, that screen is the one drawn;
		// otherwise the keypad is drawn.
		if (aperta != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(aperta.getComponent().getClassName());
			schermo = Robolectric.buildActivity(classe, aperta).setup().get();
		}
		View radice = schermo.getWindow().getDecorView();
		// The size follows the qualifiers: 1280x800 dp at mdpi gives 1280x800 pixels.
		Bitmap immagine = Bitmap.createBitmap(radice.getWidth(), radice.getHeight(), Bitmap.Config.ARGB_8888);
		radice.draw(new Canvas(immagine));
		try (FileOutputStream out = new FileOutputStream("target/avvio.png")) {
			immagine.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + schermo.getClass().getSimpleName() + " written to target/avvio.png");
	}
}
