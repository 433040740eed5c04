package com.android.progpvmdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Jobs 14 and 15: the servers are a file server on 127.0.0.1 reached as the JVM's http proxy. */
public class AggiornamentoTest extends ProvaBase {
	private static final String TXT = "/Download/PVM_II_UPDATE/PROG_PVM_II_V3.txt";
	private static final String[] RIGHE = { ";Boot ver: 400", ";Firmware ver: 2400", riga(0x02, 0, 0, 0, 0x12, 0x34), riga(0, 0, 0, 1) };
	private HttpServer server;
	private File cartella;

	@Before
	public void avviaServer() throws Exception {
		cartella = Files.createTempDirectory("server").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			File f = new File(cartella, ex.getRequestURI().getPath());
			byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
			ex.sendResponseHeaders(f.isFile() ? 200 : 404, b.length == 0 ? -1 : b.length);
			if (b.length > 0) ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void fermaServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	@Test
	public void aggiornamentoAppScaricatoConFirmaEstraneaVieneScartato() throws Exception {
		metti(TXT, "PROGDROID=1003\nFIRMWARE =2400\n".getBytes(StandardCharsets.US_ASCII));
		avviaMain(false);
		attendi(() -> ShadowDialog.getShownDialogs().size() == 2);
		List<Dialog> dialoghi = ShadowDialog.getShownDialogs();
		assertEquals("Nuovo aggiornamento disponibile\nscaricare?", testo(dialoghi.get(0)));
		assertEquals("2400", MainActivity.new_firmware);
		dialoghi.get(1).findViewById(R.id.dialogButtonNO).performClick();
		assertFalse(dialoghi.get(1).isShowing());
		assertEquals("GENERALE", MainActivity.tvTitle.getText().toString());

		dialoghi.get(0).findViewById(R.id.dialogButtonOK).performClick();
		DownloadManager dm = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
		File apk = new File(Environment.getExternalStorageDirectory(), "prog_droid/tmp/ProgPvmDroid-release.apk");
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(Uri.fromFile(apk), shadowOf(shadowOf(dm).getRequest(0)).getDestination());
		Files.write(apk.toPath(), "non un apk".getBytes(StandardCharsets.US_ASCII));
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		idle();
		assertFalse(apk.exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void firmwareScaricatoSceltoVerificatoEAggiornato() throws Exception {
		metti(TXT, "PROGDROID=1002\nFIRMWARE =2400\n".getBytes(StandardCharsets.US_ASCII));
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("PVM2_2400.bin"));
			z.write(String.join("\n", RIGHE).getBytes(StandardCharsets.US_ASCII));
			z.putNextEntry(new ZipEntry("tabella.jpg"));
			z.write(immagine());
		}
		metti("/Download/PVM_II_UPDATE/PVM_II_V3/2400.zip", zip.toByteArray());
		avviaMain(true);
		attendi(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
		idle();
		assertEquals("FIRMWARE", MainActivity.tvTitle.getText().toString());

		clic(R.id.btDownload);
		attendi(() -> "2400".equals(MainActivity.prefs.getString("ver_firmware", "")));
		ListView versioni = main.findViewById(R.id.elenco_versioni);
		attendi(() -> versioni.getCount() == 1);
		assertEquals("2400", versioni.getItemAtPosition(0));
		versioni.performItemClick(null, 0, 0);
		ListView firmware = main.findViewById(R.id.elenco_firmware);
		assertEquals("PVM2_2400.bin", firmware.getItemAtPosition(0));
		assertEquals(2, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.immagine_tabella)).getDrawable()).getBitmap().getWidth());
		firmware.performItemClick(null, 0, 0);
		assertTrue(main.findViewById(R.id.btUpdate).isEnabled());

		svuotaInviati();
		clic(R.id.btUpdate);
		assertEquals(";AT&FRW\u0090\u0001\n", inviato());
		rispondi("AT&FFF");
		tick();
		assertTrue(log().endsWith("Cancellazione flash..."));
		rispondi("AT&FFO");
		tick();
		trasferisci(RIGHE.length, "KR");
		attendi(() -> log().endsWith("Aggiornamento firmware completato"));
	}

	@Test
	public void firmwareErratoIncompatibileSilenzioEdErrore() throws Exception {
		File dir = new File(app.getFilesDir(), "PVM2/2400");
		dir.mkdirs();
		Files.write(new File(dir, "a.bin").toPath(), (RIGHE[2] + "\n:01020300\n").getBytes(StandardCharsets.US_ASCII));
		Files.write(new File(dir, "b.bin").toPath(), String.join("\n", RIGHE).getBytes(StandardCharsets.US_ASCII));
		avviaMain(true);
		apriPagina("FIRMWARE");
		ListView versioni = main.findViewById(R.id.elenco_versioni);
		versioni.performItemClick(null, 0, 0);
		ListView firmware = main.findViewById(R.id.elenco_firmware);
		int errato = "a.bin".equals(firmware.getItemAtPosition(0)) ? 0 : 1;
		firmware.performItemClick(null, 1 - errato, 1 - errato);
		assertTrue(main.findViewById(R.id.btUpdate).isEnabled());
		firmware.performItemClick(null, errato, errato);
		idle();
		assertEquals("Attenzione firmware errato", testo(ShadowDialog.getLatestDialog()));
		assertFalse(main.findViewById(R.id.btUpdate).isEnabled());
		firmware.performItemClick(null, 1 - errato, 1 - errato);

		clic(R.id.btUpdate);
		rispondi("AT&FFB");
		tick();
		assertTrue(log().endsWith("Attenzione firmware non compatibile"));
		clic(R.id.btUpdate);
		tick(50);
		assertFalse(log().endsWith("Timeout aggiornamento firmware, riprovare !"));
		tick();
		assertTrue(log().endsWith("Timeout aggiornamento firmware, riprovare !"));
		clic(R.id.btUpdate);
		rispondi("AT&FFO");
		tick();
		trasferisci(2, "E");
		attendi(() -> log().endsWith("Errore aggiornamento firmware 1a !"));
	}

	@Test
	public void downloadAnnullatoRilasciaIlWakeLock() throws Exception {
		CountDownLatch risposta = new CountDownLatch(1);
		server.createContext("/Download/PVM_II_UPDATE/PVM_II_V3/2500.zip", ex -> {
			try { risposta.await(); } catch (InterruptedException e) { }
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		MainActivity.new_firmware = "2500";
		avviaMain(false);
		apriPagina("FIRMWARE");
		clic(R.id.btDownload);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		LayFIRMWARE.mProgressDialog.cancel();
		risposta.countDown();
		attendi(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** Plays the device over the first n lines: 'K' to each, the last answered with fine. */
	private void trasferisci(int n, String fine) {
		for (int i = 0; i < n; i++) {
			String attesa = RIGHE[i] + "\n";
			attendi(() -> inviato().endsWith(attesa));
			connessione().writeIncomingData((i == n - 1 ? fine : "K").getBytes(StandardCharsets.US_ASCII));
		}
	}

	private static String riga(int... b) {
		StringBuilder s = new StringBuilder(":");
		int cks = 0;
		for (int x : b) { s.append(String.format("%02X", x)); cks += x; }
		return s.append(String.format("%02X", -cks & 255)).toString();
	}

	private static byte[] immagine() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	private void metti(String percorso, byte[] dati) throws Exception {
		File f = new File(cartella, percorso);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), dati);
	}

	private static String testo(Dialog d) {
		return ((TextView) d.findViewById(R.id.txt_messaggio)).getText().toString();
	}

	private static void attendi(BooleanSupplier fatto) {
		long fine = System.currentTimeMillis() + 10000;
		while (!fatto.getAsBoolean() && System.currentTimeMillis() < fine) { dormi(5); idle(); }
		assertTrue("timed out", fatto.getAsBoolean());
	}
}
