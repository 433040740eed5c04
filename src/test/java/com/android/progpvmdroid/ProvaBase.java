package com.android.progpvmdroid;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * Host for the tests: the Android host is Robolectric, the device (the alarm communicator) is
 * played by the test through Robolectric's USB, and the app's 100 ms ticks are run one by one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProvaBase {
	/**
	 * Reported as the phone's device id through TelephonyManager.
	 */
	static final String DEVICE_ID = "351234567890123";

	Application app;
	MainActivity main;
	ActivityController<MainActivity> mainController;
	UsbDevice usbDevice;
	/**
	 * The USB pipe is emptied on each read, so everything sent so far is kept here.
	 */
	private final ByteArrayOutputStream inviati = new ByteArrayOutputStream();

	@Before
	public void preparaHost() {
		app = RuntimeEnvironment.getApplication();
		// Robolectric's MediaPlayer needs media info for every data source: here it is 100 ms long
		// with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Reading the device id needs this permission.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		// the app keeps its state in statics: start each test as a fresh process would
		Verifiche.IS_APP_RUNNING = false;
		Verifiche.ACCESSO_ESEGUITO = false;
		MainActivity.buffer_ok = false;
		MainActivity.USB_ONLINE = false;
		MainActivity.chiavi_master = new int[10];
		MainActivity.g.PARAMETRI = new int[20000];
		MainActivity.ST.Stato = 0;
		MainActivity.new_firmware = "";
		MainActivity.buffer_clear();
	}

	@After
	public void fermaMain() {
		if (main != null) {
			// Stops the activity's Timer and closes the port, so no thread from this test runs
			// into the next one.
			main.t_schedula.cancel();
			MainActivity.serialPortConnected = false;
			if (MainActivity.serialPort != null) MainActivity.serialPort.close();
			MainActivity.serialPort = null;
		}
	}

	/** Starts MainActivity with the device attached or not; its own Timer is replaced by tick(). */
	MainActivity avviaMain(boolean collegata) {
		if (collegata) {
			usbDevice = mock(UsbDevice.class);
			when(usbDevice.getVendorId()).thenReturn(0x0403);
			when(usbDevice.getProductId()).thenReturn(0x6015);
			when(usbDevice.getDeviceName()).thenReturn("/dev/bus/usb/001/002");
			// With true, Robolectric already grants permission for the mock device.
			shadowOf(usbManager()).addOrUpdateUsbDevice(usbDevice, true);
		}
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		// The real Timer is cancelled at once, so only tick() drives the scheduler.
		main.t_schedula.cancel();
		idle();
		if (collegata) {
			// The action must match the one the app registers for its permission reply.
			Intent permesso = new Intent("com.android.example.USB_PERMISSION");
			permesso.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
			app.sendBroadcast(permesso);
			idle();
			// The port opens off the main thread: the wait polls every 10 ms for up to 5 s.
			long fine = System.currentTimeMillis() + 5000;
			while (!MainActivity.USB_ONLINE && System.currentTimeMillis() < fine) { dormi(10); idle(); }
			assertTrue("port not open", MainActivity.USB_ONLINE);
		}
		main.TimerRichiestaStato = 0;
		return main;
	}

	UsbManager usbManager() {
		return (UsbManager) app.getSystemService(Context.USB_SERVICE);
	}

	ShadowUsbDeviceConnection connessione() {
		try {
			// connection is a private field of MainActivity.
			Field f = MainActivity.class.getDeclaredField("connection");
			f.setAccessible(true);
			return shadowOf((UsbDeviceConnection) f.get(main));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** One 100 ms tick of MainActivity's scheduler. */
	void tick() {
		// The task runs on the test thread, then idle() runs whatever it posted to the main
		// looper.
		MainActivity.mTimerTask.run();
		idle();
	}

	void tick(int n) {
		for (int i = 0; i < n; i++) tick();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void dormi(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The device sends bytes; returns once the app's read thread has buffered them all. */
	void rispondi(byte[] dati) {
		// conta_buffer counts received bytes. The read thread delivers them on its own, so this
		// polls every 2 ms for up to 10 s.
		int atteso = MainActivity.conta_buffer + dati.length;
		connessione().writeIncomingData(dati);
		long fine = System.currentTimeMillis() + 10000;
		while (MainActivity.conta_buffer < atteso && System.currentTimeMillis() < fine) dormi(2);
		assertTrue("device bytes not received", MainActivity.conta_buffer >= atteso);
	}

	void rispondi(String testo) {
		// ISO 8859-1 gives one byte per character, so the byte length equals the string length.
		rispondi(testo.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Everything the app has sent to the device so far (drained from the USB pipe). */
	byte[] inviatiBytes() {
		try {
			InputStream in = connessione().getOutgoingDataStream();
			int n;
			while ((n = in.available()) > 0) {
				byte[] b = new byte[n];
				// read may return fewer than n bytes, so only what it returned is kept.
				inviati.write(b, 0, in.read(b));
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		return inviati.toByteArray();
	}

	String inviato() {
		return new String(inviatiBytes(), StandardCharsets.ISO_8859_1);
	}

	void svuotaInviati() {
		// Drains first, so bytes already sent are not reported after the reset.
		inviatiBytes();
		inviati.reset();
	}

	String log() {
		return MainActivity.txt_log.getText().toString();
	}

	void clic(int id) {
		View v = main.findViewById(id);
		// performClick returns false when the view has no click listener.
		assertTrue("view not clickable: " + id, v.performClick());
		idle();
	}

	static final int CHIAVE = 0x1234;
	static final String PASSWORD_PERIFERICA = "123456";

	/** A configuration of plain values in every field's range: byte n holds n % 4 + 1, the device password at 6000. */
	static int[] configurazione() {
		int[] p = new int[9600];
		// Byte n holds 1 to 4 and is never 0: byte 0 holds 1 and byte 5 holds 2.
		for (int n = 0; n < p.length; n++) p[n] = n % 4 + 1;
		for (int n = 0; n < 6; n++) p[6000 + n] = PASSWORD_PERIFERICA.charAt(n);
		return p;
	}

	/** The device's 9652-byte reply to ;AT&LTR: header, 14 blocks with their checks, key and serial. */
	static byte[] rispostaLettura(int[] p, boolean checkGiusti) {
		byte[] r = new byte[9652];
		// 7 + 4 + 4 + 12 + 4 = 31 header bytes, so the payload takes bytes 31 to 9630.
		byte[] testa = (";AT&LTR" + "0000" + "2310" + "000000000000" + "A1B2").getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(testa, 0, r, 0, 31);
		for (int n = 0; n < 9600; n++) r[31 + n] = (byte) p[n];
		for (int b = 0; b < 14; b++) {
			byte cks = 0;
			// The check is the negated sum, so a block plus its check adds up to 0 modulo 256. 14
			// blocks of 640 cover bytes 0 to 8959 only.
			for (int x = b * 640; x < b * 640 + 640; x++) cks -= (byte) p[x];
			r[31 + 9600 + b] = checkGiusti ? cks : (byte) (cks + 1);
		}
		// The key goes high byte first at 9646 and 9647. Byte 9645 stays 0.
		r[31 + 9615] = (byte) (CHIAVE >> 8);
		r[31 + 9616] = (byte) CHIAVE;
		r[31 + 9617] = 0x0A; r[31 + 9618] = (byte) 0xC4; r[31 + 9619] = 0x3B; r[31 + 9620] = (byte) 0x81;
		return r;
	}

	/**
	 * A whole read as the installer does it: the app's request, the device's reply, the device
	 * password typed on the keypad. The test holds the device's licence key itself.
	 */
	void leggi(int[] p) {
		// The read is accepted only with the key from the reply, placed in slot 0.
		MainActivity.chiavi_master[0] = CHIAVE;
		MainActivity.chiavi_master_NOMI[0] = "Istituto prova";
		clic(R.id.btLeggi);
		rispondi(rispostaLettura(p, true));
		// One tick handles the buffered reply, which opens the password dialog.
		tick();
		digitaPassword(PASSWORD_PERIFERICA);
		assertTrue("read not accepted", MainActivity.buffer_ok);
	}

	void digitaPassword(String cifre) {
		int[] tasti = { R.id.btnTasto0, R.id.btnTasto1, R.id.btnTasto2, R.id.btnTasto3, R.id.btnTasto4,
				R.id.btnTasto5, R.id.btnTasto6, R.id.btnTasto7, R.id.btnTasto8, R.id.btnTasto9 };
		// Only digits 0 to 9 work: c - '0' picks the key.
		for (char c : cifre.toCharArray()) main.dialog_password.findViewById(tasti[c - '0']).performClick();
		main.dialog_password.findViewById(R.id.btnOK).performClick();
		idle();
	}

	/** Opens a page from the side menu, as the installer does. */
	void apriPagina(String titolo) {
		clic(R.id.btMenu);
		String[] voci = main.getResources().getStringArray(R.array.menu_items);
		// A title not in the menu gives position -1.
		int pos = java.util.Arrays.asList(voci).indexOf(titolo);
		android.widget.ListView menu = main.findViewById(R.id.menu_listview);
		menu.performItemClick(null, pos, pos);
		idle();
	}

}
