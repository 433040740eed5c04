/*
 * Drives a USB serial link to the attached device. It finds and opens the port, and ReadThread
 * appends incoming bytes to the shared buffer_rx. A 100 ms tick on the main thread switches on
 * ST.Stato to poll status and log lines, read the whole parameter image, write it back in blocks,
 * collect history, or start a firmware transfer. A read reaches g.PARAMETRI only after block
 * checksums, a license match and a typed password. The page named by tvTitle then copies the image
 * into its widgets and back. Each exchange clears buffer_rx and parses the reply by text markers
 * and fixed byte offsets.
 */
package com.android.progpvmdroid;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.felhr.usbserial.UsbSerialDevice;
import com.felhr.usbserial.UsbSerialInterface;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Link state lives in static fields so that ReadThread, ThreadFirmware, the fragment pages and
 * static helpers such as messaggio and buffer_clear can reach it without an instance. activity and
 * context point at whichever instance ran onCreate last.
 */
public class MainActivity extends FragmentActivity {
	/*
	 * Notifications of UsbService status
	 */
	public static final String ACTION_USB_PERMISSION_GRANTED = "com.felhr.usbservice.USB_PERMISSION_GRANTED";
	public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED";
	private final String TAG = "PROGPVM";
	String SettingTAG = "PROGPVMDROID";
	/**
	 * Values of ST.Stato. _LIBERO_ polls status and log lines, and _LETTURA_ and _SCRITTURA_
	 * follow a read or a write. _STORICO_ and _FIRMWARE_ wait for history and firmware replies.
	 * _SOSPESO_ makes the tick do nothing while ThreadFirmware owns the link.
	 */
	private static final int _LIBERO_ = 0;
	private static final int _LETTURA_ = 1;
	private static final int _SCRITTURA_ = 2;
	public static final int _STORICO_ = 3;
	public static final int _FIRMWARE_ = 4;
	public static final int _SOSPESO_ = 5;
	public static int ver_prog = 1002;
	public static String ver_build = "1003  05/10/2016";
	public static Activity activity = null;

	public static int BOOT_VER = 0;
	public static int FIRMWARE_VER = 0;

	public static String new_firmware = "";
	/**
	 * Counts the passes of ThreadFirmware's line loop, including the last pass that finds end of
	 * file. It is reset to 0 at the start of each run and shown as the progress of the LayFIRMWARE
	 * dialog.
	 */
	static int progress_frm = 0;

	public static boolean USB_ONLINE = false;
	/**
	 * Number of valid bytes at the front of buffer_rx. ReadThread advances it under the class
	 * lock, and buffer_clear resets it to 0. Readers on the main thread and on ThreadFirmware take
	 * at most this many bytes.
	 */
	public static volatile int conta_buffer;
	/**
	 * License keys and the names at the same index. verifica_licenza searches all ten slots, and a
	 * match copies the name into centrale.
	 */
	public static int[] chiavi_master = new int[10];
	public static String[] chiavi_master_NOMI = new String[10];
	public static String versione_aggiornamento_firmware = "";

	/**
	 * Scratch array for serialPort.syncRead, used only by ReadThread. After each read just the
	 * first n bytes mean anything.
	 */
	static byte[] buffer = new byte[20000];
	/**
	 * Accumulated reply bytes. buffer_clear replaces the whole array, so never keep a reference to
	 * it across a clear.
	 */
	static byte[] buffer_rx = new byte[20000];
	/**
	 * Unsigned copy (0..255) of buffer_rx. verifica_log refills it, and ASSEGNA_STATI and
	 * assegna_PROXY then read it.
	 */
	static int[] buffer_int_rx = new int[20000];
	/**
	 * Goes out as two raw bytes, high then low, in both the read and the write request.
	 * CONVERTI_LONG_BYTE keeps only the low 16 bits, so 70000 is sent as 17 and 112.
	 */
	public static int codice_tecnico = 0;
	public static String numero_di_serie;
	public static String produzione;
	public static String ADJ;
	public static String centrale;

	/**
	 * Outputs of CONVERTI_LONG_BYTE, shared by every caller. Read them right after the call,
	 * because the next call overwrites both.
	 */
	public static int BYTE_H;
	public static int BYTE_L;
	/**
	 * Only incremented in this class, so its count starts from whatever value it holds when
	 * _STORICO_ begins.
	 */
	public static int TimeoutStorico;
	/**
	 * Serves two uses. In verifica_aggiornamento_firmware it counts ticks while waiting for the
	 * erase and ready markers. In ThreadFirmware it holds a millisecond timestamp. By the time the
	 * thread writes it the state is _SOSPESO_, so the tick no longer tests it.
	 */
	static long TimeoutFirmware;

	MainLayout mLayout;
	ImageView CW_CAMPO;
	TextView txt_time;

	ListView lvMenu;
	private String[] lvMenuItems;
	TextView txt_stato_USB;
	TextView CW_ver;
	TextView CW_credito_letto;

	Button btMenu;
	Button btTest;
	Button btScrivi;
	static Button CW_batteria;
	private TextView password;

	private ProgressBar progressBar_leggi;
	private ProgressBar progressBar_scrivi;
	Dialog dialog_password;
	EditText CW_codice;

	String pwd_letta;
	/**
	 * Six password bytes placed in the write request. They start as six 48s and are replaced by
	 * g.PARAMETRI[6000..6005] in assegna_dati after a password match.
	 */
	private byte[] password_letta = { 48, 48, 48, 48, 48, 48 };

	/**
	 * Idle tick counter. Every sixth _LIBERO_ tick sends a status request, and a log or status
	 * reply resets it so the next request waits again.
	 */
	int TimerRichiestaStato;
	private int TimeoutLettura;
	private int tentativi_lettura;
	private int tentativi_scrittura;
	public static SharedPreferences prefs;

	/**
	 * True only after a read has passed every check and the typed password matched. It gates
	 * btScrivi in setButton and the automatic read when the port comes online.
	 */
	public static boolean buffer_ok;
	ImageButton btParametri;
	Button btLeggi;

	public static TextView txt_log;
	static TextView CW_VERSIONE;
	static ImageView cw_rete;
	static TextView txt_temp;
	static TextView txt_LITE;
	public static TextView txt_tecnico;

	/**
	 * The single timer thread behind doRicezioneTask; onDestroy cancels it.
	 */
	Timer t_schedula = new Timer();

	/**
	 * Sent in every write request. It starts at 2300 and is replaced by the four digits a
	 * successful read carries at offsets 11..14.
	 */
	private int versione_firmware = 2300;

	public static UsbSerialDevice serialPort;
	static Context context;
	/**
	 * Loop condition for ReadThread and guard for scrivi_USB. It is set by ConnectionThread and
	 * cleared on detach and in onDestroy.
	 */
	static boolean serialPortConnected;
	private UsbDevice device;
	private UsbDeviceConnection connection;

	private UsbManager usbManager;

	/**
	 * The state is static so that the pages, ThreadFirmware and annulla_aggiornamento can move it.
	 * Its default 0 equals _LIBERO_.
	 */
	public static class ST {
		public static int Stato;
	}

	private static final int BAUD_RATE = 115200;
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	public static final String ACTION_USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
	public static final String ACTION_USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
	public static final String ACTION_USB_READY = "com.felhr.connectivityservices.USB_READY";
	public static final String ACTION_USB_DEVICE_NOT_WORKING = "com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING";
	public static final String ACTION_USB_DISCONNECTED = "com.felhr.usbservice.USB_DISCONNECTED";
	public static final String ACTION_CDC_DRIVER_NOT_WORKING = "com.felhr.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING";
	public static final String ACTION_USB_NOT_SUPPORTED = "com.felhr.usbservice.USB_NOT_SUPPORTED";
	public static final String ACTION_NO_USB = "com.felhr.usbservice.NO_USB";

	/**
	 * PARAMETRI is the device image. It is filled from a checked read, edited through the pages
	 * and sent back in 640-byte blocks. Offsets used in this class are 300–301 for the code field,
	 * 6000–6005 for the password, 9600–9613 for block checksums, 9615–9616 for the license key and
	 * 9617–9620 for the serial number. The flag bytes 39, 58, 59, 248 and 304 are read as well.
	 */
	public static class g {
		public static int[] PARAMETRI = new int[20000];
	}

	/**
	 * Runs on the main thread for the actions registered in setFilter. A granted permission opens
	 * the device and hands it to ConnectionThread. That thread's USB_READY broadcast comes back
	 * here and brings the UI online.
	 */
	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ACTION_USB_PERMISSION)) {
				boolean granted = intent.getExtras().getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED);
				if (granted) // User accepted our USB connection. Try to open the device as a serial port
				{
					// device was set by findSerialPortDevice before the permission request. The
					// connection is opened only after the grant, and ConnectionThread reads both
					// fields.
					connection = usbManager.openDevice(device);
					new ConnectionThread().start();
				}
			} else if (intent.getAction().equals(ACTION_USB_READY)) { // the port is open: the clock and the first read can go out
				setStatusUSB(1);
			} else if (intent.getAction().equals(ACTION_USB_ATTACHED)) {
				// Searches only while no port is open, so plugging in a second device does not
				// replace the current one.
				if (!serialPortConnected) findSerialPortDevice();
			} else if (intent.getAction().equals(ACTION_USB_DETACHED)) // Usb device was disconnected
			{
				// The UI goes offline first. Clearing the flag afterwards makes ReadThread leave
				// its loop once its current read returns.
				setStatusUSB(0);

				if (serialPortConnected) serialPort.close();
				serialPortConnected = false;
			}
		}
	};

	/**
	 * Opens and configures the port on its own thread. On a null device or a failed open it ends
	 * without broadcasting, so the UI stays OFFLINE.
	 */
	private class ConnectionThread extends Thread {
		@Override
		public void run() {
			serialPort = UsbSerialDevice.createUsbSerialDevice(device, connection);
			if (serialPort != null) {
				if (serialPort.syncOpen()) {
					// The link runs at 115200 baud with 8 data bits, 1 stop bit, no parity and no
					// flow control.
					serialPort.setBaudRate(BAUD_RATE);
					serialPort.setDataBits(UsbSerialInterface.DATA_BITS_8);
					serialPort.setStopBits(UsbSerialInterface.STOP_BITS_1);
					serialPort.setParity(UsbSerialInterface.PARITY_NONE);
					serialPort.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF);
					serialPort.debug(false);
					// The flag check keeps a second ReadThread from starting if this thread runs
					// again while the flag is still set.
					if (!serialPortConnected) {
						serialPortConnected = true;
						new ReadThread().start();
					}
					// Broadcasting instead of calling setStatusUSB directly means the views are
					// updated by usbReceiver on the main thread, not by this thread.
					Intent intent = new Intent(ACTION_USB_READY);
					context.sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * Writes on the caller's thread, which may be the main thread or ThreadFirmware. It does
	 * nothing while no port is connected. A caller then sees no error, only its own timeout
	 * expiring.
	 */
	public static void scrivi_USB(byte[] buffer) {
		if (serialPortConnected) {
			Log.i("PROGPVM", "scrivi_USB");
			if (serialPort != null) serialPort.syncWrite(buffer, 0);
		}
	}

	/**
	 * ReadThread is the only producer for buffer_rx. The tick handlers consume by reading up to
	 * conta_buffer and then calling buffer_clear.
	 */
	private class ReadThread extends Thread {
		@Override
		public void run() {
			while (serialPortConnected) {
				int n = serialPort.syncRead(buffer, 0);
				if (n > 0) {
					// buffer_rx is read again on every pass because buffer_clear() swaps in a new
					// array. The copy holds the same lock as buffer_clear(), so bytes that arrive
					// during a clear land at the start of the new array.
					synchronized (MainActivity.class) {
					byte[] dest = buffer_rx;
					if (conta_buffer >= 0 && conta_buffer < dest.length) {
						// Clamps the copy so buffer_rx never overflows. With conta_buffer at 19990
						// and n at 64, only 10 bytes are copied. At 20000 the range check above
						// drops all input until the next buffer_clear.
						int len = Math.min(Math.min(n, buffer.length), dest.length - conta_buffer);
						System.arraycopy(buffer, 0, dest, conta_buffer, len); conta_buffer += len;
					}
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		mLayout = (MainLayout) getLayoutInflater().inflate(R.layout.activity_main, null);
		setContentView(mLayout);

		// Must be set before anything calls messaggio or uscita_programma, which use these
		// statics.
		MainActivity.activity = this;
		MainActivity.context = this;
		// Static fields survive a recreated activity, so the connected flag is reset for the new
		// instance.
		MainActivity.serialPortConnected = false;
		// The receiver is registered, and usbManager assigned, before the device search. Any
		// permission answer that findSerialPortDevice triggers then reaches usbReceiver.
		MainActivity.this.setFilter();
		usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		MainActivity.this.findSerialPortDevice();
		prefs = getSharedPreferences(SettingTAG, Context.MODE_PRIVATE);
		CW_codice = (EditText) findViewById(R.id.CW_codice);

		CW_VERSIONE = (TextView) findViewById(R.id.CW_VERSIONE);
		cw_rete = (ImageView) findViewById(R.id.cw_rete);
		CW_batteria = (Button) findViewById(R.id.CW_batteria);
		txt_temp = (TextView) findViewById(R.id.txt_temp);
		txt_LITE = (TextView) findViewById(R.id.txt_LITE);
		txt_LITE.setVisibility(View.GONE);
		CW_CAMPO = (ImageView) findViewById(R.id.CW_CAMPO);
		MainActivity.txt_log = (TextView) findViewById(R.id.txt_log);
		MainActivity.txt_log.setMovementMethod(new ScrollingMovementMethod());
		// Placed right after txt_log is found, because inserisci_log writes into that view.
		MainActivity.inserisci_log("\nAttesa Log eventi");
		progressBar_leggi = (ProgressBar) findViewById(R.id.progressBar_leggi);
		progressBar_scrivi = (ProgressBar) findViewById(R.id.progressBar_scrivi);

		txt_tecnico = (TextView) findViewById(R.id.txt_tecnico);
		txt_stato_USB = (TextView) findViewById(R.id.txt_stato_USB);
		txt_time = (TextView) findViewById(R.id.txt_time);
		CW_credito_letto = (TextView) findViewById(R.id.CW_credito_letto);
		CW_ver = (TextView) findViewById(R.id.CW_ver);
		CW_ver.setVisibility(View.GONE);

		lvMenuItems = getResources().getStringArray(R.array.menu_items);
		lvMenu = (ListView) findViewById(R.id.menu_listview);
		lvMenu.setAdapter(new ArrayAdapter<String>(this, R.layout.list_menu, lvMenuItems));
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMenuItemClick(parent, view, position, id);
			}
		});

		btMenu = (Button) findViewById(R.id.btMenu);
		btMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start_audio_button(MainActivity.this);
				toggleMenu(v);
			}
		});

		btTest = (Button) findViewById(R.id.btTest);
		btTest.setVisibility(View.VISIBLE);
		btTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start_audio_button(MainActivity.this);
				MainActivity.inserisci_log("\nTest...");
				// Sends the same status request as the idle poll. The reply is parsed by
				// verifica_log only while the state is _LIBERO_.
				scrivi_USB(";?\n".getBytes());
			}
		});

		btLeggi = (Button) findViewById(R.id.btLeggi);
		btLeggi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ten retries allow up to eleven read requests of about 1.3 s each before the read
				// is given up.
				start_audio_button(MainActivity.this); MainActivity.inserisci_log("\nLettura..."); tentativi_lettura = 10; richiesta_lettura();
			}
		});

		btParametri = (ImageButton) findViewById(R.id.btParametri);
		btParametri.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start_audio_button(MainActivity.this); startActivity(new Intent(MainActivity.this, ParametriActivity.class));
			}
		});

		btScrivi = (Button) findViewById(R.id.btScrivi);
		btScrivi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the visible page's widgets into g.PARAMETRI through its imposta_dati,
				// stores the code field, then starts the write handshake. Pages with no branch
				// here, such as STORICO and FIRMWARE, contribute nothing.
				start_audio_button(MainActivity.this); setButton(false); MainActivity.inserisci_log("\nRichiesta autorizzazioni...");
				String selectedItem = tvTitle.getText().toString();

				if (selectedItem.compareTo("GENERALE") == 0) {
					LayGenerale.imposta_dati();
				} else if (selectedItem.compareTo("GPRS") == 0) {
					LayGPRS.imposta_dati();
				} else if (selectedItem.compareTo("SMS") == 0) {
					LaySMS.imposta_dati();
				} else if (selectedItem.compareTo("MAIL") == 0) {
					LayMAIL.imposta_dati();
				} else if (selectedItem.compareTo("ATTIVAZIONI") == 0) {
					LayATTIVAZIONI.imposta_dati();
				} else if (selectedItem.compareTo("SERVIZI") == 0) {
					LaySERVIZI.imposta_dati();
				} else if (selectedItem.compareTo("PARAMETRI") == 0) {
					LayPARAMETRI.imposta_dati();
				} else if (selectedItem.compareTo("ZONE 01-16") == 0) {
					LayZONE_filo_1_16.imposta_dati();
				} else if (selectedItem.compareTo("ZONE 17-32") == 0) {
					LayZONE_filo_17_32.imposta_dati();
				} else if (selectedItem.compareTo("ZONE 33-48 Radio") == 0) {
					LayZONE_filo_33_48.imposta_dati();
				} else if (selectedItem.compareTo("ZONE 49-64") == 0) {
					LayZONE_filo_49_64.imposta_dati();
				} else if (selectedItem.compareTo("ZONE 65-80") == 0) {
					LayZONE_filo_65_80.imposta_dati();
				} else if (selectedItem.compareTo("UTENTI") == 0) {
					LayUTENTI.imposta_dati();
				} else if (selectedItem.compareTo("CRYPTO") == 0) {
					LayCRYPTO.imposta_dati();
				} else if (selectedItem.compareTo("PROXY") == 0) {
					LayPROXY.imposta_dati();
				} else if (selectedItem.compareTo("TASTIERE") == 0) {
					LayTASTIERE.imposta_dati();

				} else if (selectedItem.compareTo("ESPANSIONI") == 0) {
					LayESPANSIONI.imposta_dati();
				} else if (selectedItem.compareTo("STATI LOGICI") == 0) {
					LaySTATILOGICI.imposta_dati();
				} else if (selectedItem.compareTo("NOTE") == 0) {
					LayNOTE.imposta_dati();
				} else if (selectedItem.compareTo("SCHEDULAZIONI") == 0) {
					LaySCHEDULAZIONI.imposta_dati();
				}

				int val;
				// The code is checked only after the page's data has been taken. An empty or
				// non-numeric field stops the write and re-enables the buttons.
				try { val = Integer.parseInt(CW_codice.getText().toString()); } catch (NumberFormatException e) { MainActivity.inserisci_log("\nCodice errato !"); setButton(true); return; }
				// The low byte goes to offset 300 and the high byte to 301, the order assegna_dati
				// reads back. For 1234 the stored values are -46 and 4, since (byte)0xD2 is -46.
				// Only the low 8 bits of each reach the device, because blocks are sent as bytes.
				g.PARAMETRI[300] = (byte) val; g.PARAMETRI[301] = (byte) (val >>> 8);

				// Two retries allow up to three write requests. richiesta_scrittura runs
				// azzera_richieste again after sending.
				azzera_richieste(); tentativi_scrittura = 2; richiesta_scrittura();
			}
		});

		// Several places dispatch on the text of this title: btScrivi, assegna_dati, ASSEGNA_STATI
		// and assegna_PROXY. Only onMenuItemClick changes it.
		tvTitle = (TextView) findViewById(R.id.activity_main_content_title);
		// initializing with a fragment
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction(); Fragment fragment = new LayGenerale(); ft.add(R.id.activity_main_content_fragment, fragment); ft.commit();

		// The first tick runs no earlier than 100 ms after scheduling, on this thread's looper. So
		// it cannot run before onCreate returns and ST.Stato is set.
		doRicezioneTask();
		new VerificaUpdate.readtextfile().execute();
		ST.Stato = _LIBERO_;
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); String currentDateandTime = sdf.format(new Date()); txt_time.setText(currentDateandTime);
		Verifiche.verifica_abilitazione();
		// The screen starts in the OFFLINE look. Only a USB_READY broadcast switches it online.
		setStatusUSB(0);
	}

	/**
	 * Covers permission, attach, detach and ready. ACTION_NO_USB is not in this filter, so the
	 * broadcasts sent by findSerialPortDevice do not reach usbReceiver.
	 */
	private void setFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_USB_PERMISSION);
		filter.addAction(ACTION_USB_DETACHED);
		filter.addAction(ACTION_USB_ATTACHED);
		filter.addAction(ACTION_USB_READY);
		registerReceiver(usbReceiver, filter);
	}

	/**
	 * Picks the first device, in map order, whose vendor id is not 0x1d6b and whose product id is
	 * not 1, 2 or 3, and asks permission for it. A device that fails either test clears device and
	 * connection, and the loop goes on.
	 */
	private void findSerialPortDevice() { // This snippet will try to open the first encountered usb device connected, excluding usb root hubs
		HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
		if (!usbDevices.isEmpty()) {
			boolean keep = true;
			for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
				device = entry.getValue(); int deviceVID = device.getVendorId(); int devicePID = device.getProductId(); if (deviceVID != 0x1d6b && (devicePID != 0x0001 && devicePID != 0x0002 && devicePID != 0x0003)) {
					// There is a device connected to our Android device. Try to open it as a Serial Port.
					requestUserPermission(); keep = false;

				} else {
					connection = null;
					device = null;
				} if (!keep) break;
			} if (!keep) {
				Intent intent = new Intent(ACTION_NO_USB);
				sendBroadcast(intent);
			}
		} else { // There is no USB devices connected. Send an intent to MainActivity
			Intent intent = new Intent(ACTION_NO_USB);
			sendBroadcast(intent);
		}
	}

	/**
	 * The answer arrives as an ACTION_USB_PERMISSION broadcast carrying EXTRA_PERMISSION_GRANTED.
	 * device must already be set, because the grant handler opens it.
	 */
	private void requestUserPermission() {
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
		usbManager.requestPermission(device, mPendingIntent);
	}

	@Override
	protected void onResume() {
		super.onResume(); Log.d(TAG, "onResume");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // orientazione orizzontale
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy(); Log.d(TAG, "onDestroy");
		// Stops ReadThread's loop, the status timer and the USB receiver; the port itself is not
		// closed here.
		MainActivity.serialPortConnected = false; t_schedula.cancel(); unregisterReceiver(usbReceiver);
	}

	@Override
	public void onBackPressed() {
		// Back closes the slide menu when it is open. Otherwise the task moves to the background
		// and the activity is not finished.
		if (mLayout.isMenuShown()) {
			mLayout.toggleMenu();
		} else {
			moveTaskToBack(true);
		}
	}

	// ====================== GESTIONE COMUNICAZIONE ===================================================

	private void verifica_lettura() {
		// Called on every tick while the state is _LETTURA_. azzera_richieste loads TimeoutLettura
		// with 13, so one attempt lasts about 1.3 s. At zero a new request goes out while retries
		// remain; otherwise the read is abandoned.
		TimeoutLettura--;
		if (TimeoutLettura == 0) {
			if (tentativi_lettura > 0) {
				tentativi_lettura--; richiesta_lettura(); Log.i("PROGPVM", "tentativi_lettura=" + tentativi_lettura);
			} else {
				MainActivity.inserisci_log("\nTimeout lettura, prego riprovare !"); progressBar_leggi_(false); ST.Stato = _LIBERO_;
			}
		} else {
			Log.i("PROGPVM", "LEN BUFFER=" + conta_buffer);
			// Analysis starts once more than 9600 bytes are in. VerificoEAnalisiDati strips a
			// header only for totals of exactly 9644 or 9652 bytes.
			if (conta_buffer > 9600) {
				// Zeroing the timeout here has no lasting effect. Every branch below either leaves
				// _LETTURA_ or reloads the timeout through richiesta_lettura.
				progressBar_leggi_(false); TimeoutLettura = 0;
				if (VerificoEAnalisiDati() == true) {
					// The clear discards the raw reply, which verificaCks has already copied into
					// g.PARAMETRI.
					buffer_clear(); setButton(true); ST.Stato = _LIBERO_;
				} else {
					if (tentativi_lettura > 0) {
						tentativi_lettura--; richiesta_lettura(); Log.i("PROGPVM", "(3a)tentativi_lettura=" + tentativi_lettura);
					} else {
						MainActivity.inserisci_log("\n(3a)Timeout lettura, prego riprovare !"); progressBar_leggi_(false); ST.Stato = _LIBERO_;
					}
				}
			}
		}
	}

	/**
	 * Created with the activity on the main thread. Runnables posted from the timer thread
	 * therefore run on the main thread, one after another.
	 */
	final Handler handler = new Handler();
	static TimerTask mTimerTask;

	/**
	 * Each 100 ms timer tick only posts to handler. All protocol handling and view updates then
	 * run on the main thread, and two tick handlers never overlap.
	 */
	public void doRicezioneTask() {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							switch (ST.Stato) {
								case _LIBERO_:
									// The counter must pass 5, so the status request goes out on
									// every sixth idle tick, about every 600 ms. The other idle
									// ticks parse whatever has arrived.
									TimerRichiestaStato++; if (TimerRichiestaStato > 5) { TimerRichiestaStato = 0; scrivi_USB(";?\n".getBytes()); } else verifica_log(); break;
								case _LETTURA_:
									verifica_lettura(); break;
								case _SCRITTURA_:
									verifica_scrittura(); break;
								case _STORICO_:
									verifica_storico(); break;
								case _FIRMWARE_:
									verifica_aggiornamento_firmware(); break;
								case _SOSPESO_ :
									break;
							}
						} catch (Exception e) {
							// Any exception from a handler is logged and that tick is dropped.
							// ST.Stato is left unchanged, so the same handler runs again on the
							// next tick.
							Log.i("PROGPVM", "doRicezioneTask >>>>>>>>  " + e);
						}
					}
				});
			}
		};
		t_schedula.schedule(mTimerTask, 100, 100);
	}

	/**
	 * Counts newline bytes in 1 KB chunks. A file that is not empty but has no newline counts as
	 * 1, and an empty file as 0. "a\nb" gives 1, because a last line without a newline is not
	 * counted when others exist.
	 */
	public static int countLines(String filename) throws IOException {
		InputStream is = new BufferedInputStream(new FileInputStream(filename));
		try {
			byte[] c = new byte[1024];

			int count = 0;
			int readChars = 0;
			boolean empty = true;
			while ((readChars = is.read(c)) != -1) {
				empty = false; for (int i = 0; i < readChars; ++i) { if (c[i] == '\n') { ++count; } }
			} return (count == 0 && !empty) ? 1 : count;
		} finally { is.close(); }
	}

	/**
	 * Runs while the state is _FIRMWARE_ and waits for the device's markers. More than 50 ticks,
	 * about 5 s, without progress cancels the update.
	 */
	private void verifica_aggiornamento_firmware() {
		try {
			TimeoutFirmware++; if (TimeoutFirmware > 50) { annulla_aggiornamento("Timeout aggiornamento firmware, riprovare !"); }
			if (conta_buffer > 0) {
				String buffer_analisi = new String(buffer_rx, 0, conta_buffer);
				// AT&FFF sets the counter to -100, allowing 150 more ticks, about 15 s, before the
				// timeout. AT&FFO suspends the tick, sends the fixed start line and hands over to
				// ThreadFirmware. AT&FFB cancels the update.
				if (buffer_analisi.contains("AT&FFF")) { MainActivity.inserisci_log("\nCancellazione flash..."); TimeoutFirmware = -100; buffer_clear(); } else if (buffer_analisi.contains("AT&FFO")) { MainActivity.inserisci_log("\nAggiornamento firmware..."); buffer_clear(); ST.Stato = _SOSPESO_; scrivi_USB("1234567899\n".getBytes()); threadFirmware = new ThreadFirmware(); Thread fw = new Thread(threadFirmware); fw.start(); } else if (buffer_analisi.contains("AT&FFB")) { annulla_aggiornamento("Attenzione firmware non compatibile"); }
			}
		} catch (Exception e) { annulla_aggiornamento("Errore aggiornamento firmware, riprovare !"); }
	}

	static ThreadFirmware threadFirmware;

	/**
	 * Streams the file named by versione_aggiornamento_firmware one line at a time and waits for a
	 * reply after each line. annulla_aggiornamento or ferma stops it by clearing avviato.
	 */
	class ThreadFirmware implements Runnable {
		private Boolean avviato = true;

		public void run() {
			if (avviato == true) {
				try {
					// Requires versione_aggiornamento_firmware to name a readable file. A missing
					// file throws into the catch below, which cancels the update.
					progress_frm = 0; InputStream instream = new FileInputStream(versione_aggiornamento_firmware); if (instream != null) {
						InputStreamReader inputreader = new InputStreamReader(instream); BufferedReader buffreader = new BufferedReader(inputreader); String line; int tot_line = countLines(versione_aggiornamento_firmware); TimeoutFirmware = 0; long TimerStart = System.currentTimeMillis();
						do {
							// The dialog is updated from this worker thread on every pass. Its
							// maximum is the newline count from countLines.
							TimeoutFirmware = System.currentTimeMillis(); progress_frm++; LayFIRMWARE.mProgressDialog.setIndeterminate(false); LayFIRMWARE.mProgressDialog.setMax(tot_line); LayFIRMWARE.mProgressDialog.setProgress(progress_frm); line = buffreader.readLine();
							if (line != null) {
								// Clearing before each send makes buffer_rx[0] the first byte of
								// this line's reply. A fresh zero-filled array means no byte from
								// the previous reply is read again.
								TimerStart = System.currentTimeMillis(); buffer_clear(); scrivi_USB(line.getBytes()); scrivi_USB("\n".getBytes());
								// attende la risposta della periferica alla riga inviata
								do {
									TimeoutFirmware = System.currentTimeMillis();
									if (conta_buffer > 0) {
										// Polls without sleeping. A first byte 0x4B moves on to
										// the next line, or ends with success if the next byte is
										// 0x52. A first byte 0x52 also ends with success, and 0x45
										// ends with an error.
										if (buffer_rx[0] == 0x4B) { if (buffer_rx[1] == 0x52) { annulla_aggiornamento("Aggiornamento firmware completato"); return; } break; } else if (buffer_rx[0] == 0x52) {
											annulla_aggiornamento("Aggiornamento firmware completato"); return;
										} else if (buffer_rx[0] == 0x45) {
											annulla_aggiornamento("Errore aggiornamento firmware 1a !"); return;
										}
									}
									// Each line gets 5000 ms from its send. TimerStart is reset on
									// every send, so the limit does not add up across lines.
									if (TimeoutFirmware - TimerStart > 5000) { annulla_aggiornamento("Errore timeout aggiornamento firmware 1b !"); return; }
								} while (avviato == true);
							}
							if (TimeoutFirmware - TimerStart > 5000) {
								annulla_aggiornamento("Errore timeout aggiornamento firmware 1c !"); return;
							}
						} while (line != null);
					}
				} catch (Exception ex) { Log.i("PROGPVM", "ThreadFirmware err 1" + ex); annulla_aggiornamento("Errore aggiornamento firmware 1d !"); return; } ferma();
			}
		}

		/**
		 * Returns the link to the idle poll and ends the line loops. It runs on whichever thread
		 * calls it.
		 */
		public void ferma() { MainActivity.buffer_clear(); ST.Stato = _LIBERO_; avviato = false; }
	}

	/**
	 * Each step has its own try, so a dialog that was never shown does not stop the state reset or
	 * the message. messaggio posts to the main looper, so ThreadFirmware can call this.
	 */
	private static void annulla_aggiornamento(String testo) {
		MainActivity.buffer_clear(); ST.Stato = _LIBERO_; try { LayFIRMWARE.mProgressDialog.dismiss(); } catch (Exception e) { Log.i("PROGPVM", "annulla_aggiornamento err 1"); } try { if (threadFirmware != null) threadFirmware.ferma(); } catch (Exception e) { Log.i("PROGPVM", "annulla_aggiornamento err 2"); } try { messaggio(testo); } catch (Exception e) { Log.i("PROGPVM", "annulla_aggiornamento err 3"); }
	}

	private void verifica_storico() {
		try {
			// After 50 ticks, about 5 s, the state goes back to _LIBERO_. This pass still checks
			// the buffer once more.
			TimeoutStorico++; if (TimeoutStorico > 50) { MainActivity.buffer_clear(); ST.Stato = _LIBERO_; MainActivity.inserisci_log("\nTimeout lettura storico, riprovare !"); LaySTORICO.progressBar.setVisibility(View.GONE); }
			if (conta_buffer > 0) {
				// For example, five digits 00640 after AT&ST1 mean the history is complete at 652
				// bytes. A shorter buffer waits for later ticks.
				String buffer_analisi = new String(buffer_rx, 0, conta_buffer); if (buffer_analisi.contains("AT&ST1")) {
					// After "AT&ST1" the total byte count is in characters 7..11. The history
					// counts as complete once conta_buffer holds the 12-byte header and those
					// bytes, then it is handed to LaySTORICO.
					int TOTALE_BYTE = Integer.parseInt(buffer_analisi.substring(7, 12)); if (conta_buffer >= 12 + TOTALE_BYTE) { LaySTORICO.controlla_BUFFER_STORICO(TOTALE_BYTE); MainActivity.buffer_clear(); ST.Stato = _LIBERO_; LaySTORICO.progressBar.setVisibility(View.GONE); }
				}
			}
		} catch (Exception e) { MainActivity.buffer_clear(); ST.Stato = _LIBERO_; MainActivity.inserisci_log("\nErrore lettura storico, riprovare !"); LaySTORICO.progressBar.setVisibility(View.GONE); }
	}

	/**
	 * Each click creates its own MediaPlayer, so quick repeated clicks can overlap.
	 */
	public static void start_audio_button(Context context) {
		MediaPlayer mpBtn = MediaPlayer.create(context, R.raw.button);
		// each click has its own player, released once its sound has played
		mpBtn.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) { mp.release(); }
		});
		mpBtn.start();
	}

	/**
	 * INVISIBLE keeps the button's space in the layout while the bar shows. GONE removes the bar
	 * entirely.
	 */
	private void progressBar_leggi_(boolean stato) {
		if (stato) { progressBar_leggi.setVisibility(View.VISIBLE); btLeggi.setVisibility(View.INVISIBLE); } else { progressBar_leggi.setVisibility(View.GONE); btLeggi.setVisibility(View.VISIBLE); }
	}

	private void progressBar_scrivi_(boolean stato) {
		if (stato) { progressBar_scrivi.setVisibility(View.VISIBLE); btScrivi.setVisibility(View.INVISIBLE); } else { progressBar_scrivi.setVisibility(View.GONE); btScrivi.setVisibility(View.VISIBLE); }
	}

	/**
	 * Loaded with 30 ticks, about 3 s, by azzera_richieste and decremented in verifica_scrittura.
	 */
	int TimeoutScrittura;

	/**
	 * Runs on every tick while the state is _SCRITTURA_. The timeout is not reloaded as blocks are
	 * exchanged, so a whole write attempt must finish within the 30 ticks.
	 */
	private void verifica_scrittura() {
		if (TimeoutScrittura > 0) TimeoutScrittura--;
		// At zero a fresh write request goes out while retries remain; otherwise the write is
		// abandoned and the bar hidden.
		if (TimeoutScrittura == 0) { if (tentativi_scrittura > 0) { tentativi_scrittura--; richiesta_scrittura(); } else { Log.d(TAG, "Timeout scrittura , prego riprovare"); MainActivity.inserisci_log("\nTimeout scrittura , prego riprovare"); ST.Stato = _LIBERO_; progressBar_scrivi_(false); } } else {
			Log.d(TAG, "verifica_scrittura " + TimeoutScrittura);
			try {
				// Markers are tested in this order. WT2 asks for a block. ;AT&WT1 carries five
				// license digits at 7..11, which must match chiavi_master before any block is
				// sent. ;AT&WTE rejects the password, WT4 ends with success and WT0 with an error.
				if (conta_buffer > 0) {
					// The bytes are cleared as soon as they are copied, so each tick's input is
					// matched once and then discarded.
					String buffer_analisi = new String(buffer_rx, 0, conta_buffer); buffer_clear(); Log.d(TAG, "SCRITTURA " + buffer_analisi);
					if (buffer_analisi.contains("WT2")) { // Periferica richiede invio parametri
						// Block requests are ignored until ;AT&WT1 has passed the license check,
						// and azzera_richieste resets this flag for every attempt.
						if (invio_autorizzato == true) {
							try {
								// The two digits after WT2 select the block. 03 sends
								// g.PARAMETRI[1920..2559] followed by one checksum byte, 641 bytes
								// in all.
								int pos = buffer_analisi.indexOf("WT2"); int X = Integer.valueOf(buffer_analisi.substring(pos + 3, pos + 5)); int z = X * 640; int n; int cks = 0; byte[] PARAMETRI_TMP = new byte[641]; for (n = 0; n < 640; n++) {
									// The checksum is minus the byte sum, the same rule
									// verificaCks applies to reads. Only its low byte is sent, so
									// bytes summing to 300 give (byte)-300, which is -44.
									PARAMETRI_TMP[n] = (byte) g.PARAMETRI[n + z]; cks = cks - PARAMETRI_TMP[n];
								} PARAMETRI_TMP[640] = (byte) cks; scrivi_USB(PARAMETRI_TMP); Log.d(TAG, "BUFFER INVIATO = " + X);
							} catch (Exception e) { Log.d(TAG, "WT2 Exception " + e); ST.Stato = _LIBERO_; progressBar_scrivi_(false); }
						}
					} else if (buffer_analisi.contains(";AT&WT1")) { int licenza_letta = Integer.valueOf(buffer_analisi.substring(7, 12)); if (verifica_licenza(licenza_letta)) { invio_autorizzato = true; } else { messaggio("Attenzione non possiedi la licenza per scrivere questa periferica !"); ST.Stato = _LIBERO_; progressBar_scrivi_(false); } } else if (buffer_analisi.contains(";AT&WTE")) { messaggio("Password non corretta"); ST.Stato = _LIBERO_; progressBar_scrivi_(false); } else if (buffer_analisi.contains("WT4")) { Log.d(TAG, "WT4"); MainActivity.inserisci_log("\nScrittura OK"); ST.Stato = _LIBERO_; progressBar_scrivi_(false); } else if (buffer_analisi.contains("WT0")) { Log.d(TAG, "WT0"); MainActivity.inserisci_log("\nErrore scrittura, prego riprovare"); ST.Stato = _LIBERO_; progressBar_scrivi_(false); }
				}
			} catch (Exception e) { Log.d(TAG, "ThreadInvia_parametri Exception " + e); ST.Stato = _LIBERO_; progressBar_scrivi_(false); }
		}
	}

	/**
	 * Idle-state parser, run on each tick that does not send a status request.
	 */
	private void verifica_log() {
		// Refreshed on every call, so ASSEGNA_STATI and assegna_PROXY read unsigned copies of the
		// bytes present now.
		for (int n = 0; n < buffer_rx.length; n++) { buffer_int_rx[n] = buffer_rx[n] & 255; } try {
			// Nothing is parsed until more than 70 bytes have arrived. Once they have, the buffer
			// is cleared whether or not a marker matched.
			if (conta_buffer > 70) {
				String buffer_log = new String(buffer_rx, 0, conta_buffer);
				// A reply starting ^A107 gives log code 107 for ricava_log_USB. ;! is a status
				// frame, used only if its checksum holds, and AT&PRX reports a proxy key.
				if (buffer_log.contains("^A")) { TimerRichiestaStato = 0; MainActivity.inserisci_log(MainActivity.ricava_log_USB(Integer.parseInt(buffer_log.substring(2, 5)), true)); } else if (buffer_log.contains(";!")) {
					Log.i("PROGPVM", "verifica_stato");
					ST.Stato = _LIBERO_; TimerRichiestaStato = 0; if (verifica_cks_stati()) ASSEGNA_STATI(); else Log.i("PROGPVM", "ERRORE ASSEGNA_STATI");
				} else if (buffer_log.contains("AT&PRX")) { Log.i("PROGPVM", "assegna_proxy"); assegna_PROXY(); } buffer_clear();
			}
		} catch (Exception e) { buffer_clear(); }
	}

	/**
	 * 0 is the detach and start-up look and 1 is a ready port. 2 shows OPEN FAIL.
	 */
	private void setStatusUSB(int stato) {
		if (stato == 0) {
			USB_ONLINE = false; progressBar_leggi_(false); progressBar_scrivi_(false); txt_stato_USB.setText("OFFLINE"); MainActivity.inserisci_log("\nPeriferica OFFLINE"); setButton(false);
		} else if (stato == 1) {
			USB_ONLINE = true; progressBar_leggi_(false); progressBar_scrivi_(false); MainActivity.inserisci_log("\nPeriferica ONLINE");
			// Only when no image has been accepted yet, it sends the clock and then starts a read
			// with ten retries. The clock is sent before the read request.
			txt_stato_USB.setText("ONLINE"); setButton(true); if (!buffer_ok) { MainActivity.inserisci_log("\nLettura..."); tentativi_lettura = 10; set_timer(); richiesta_lettura(); }
		} else if (stato == 2) {
			USB_ONLINE = false; progressBar_leggi_(false); progressBar_scrivi_(false);
			txt_stato_USB.setText("OPEN FAIL");
			MainActivity.inserisci_log("\nPeriferica OFFLINE"); setButton(false);
		}
	}

	/**
	 * Enabling turns on btScrivi only when buffer_ok is set. Disabling always greys both buttons.
	 */
	private void setButton(boolean stato) {
		if (stato) {
			btLeggi.setEnabled(true); btLeggi.setTextColor(Color.WHITE); btLeggi.setBackgroundResource(R.drawable.android_button); if (buffer_ok) {
				btScrivi.setEnabled(true); btScrivi.setTextColor(Color.WHITE); btScrivi.setBackgroundResource(R.drawable.android_button);
			}
		} else {
			btLeggi.setEnabled(false);
			btScrivi.setEnabled(false); btLeggi.setTextColor(Color.parseColor("#483D8B"));
			btScrivi.setTextColor(Color.parseColor("#483D8B")); btLeggi.setBackgroundResource(R.drawable.android_offline);
			btScrivi.setBackgroundResource(R.drawable.android_offline);
		}
	}

	private void set_timer() {
		// Each field goes out as one raw char, so minute 30 is the single byte 30. Calendar.MONTH
		// counts from 0 and the year is sent minus 2000. All values are below 128, so each char
		// becomes one byte in the default encoding.
		Calendar calendar = Calendar.getInstance(); int giorno = calendar.get(Calendar.DAY_OF_MONTH); int mese = calendar.get(Calendar.MONTH); int anno = calendar.get(Calendar.YEAR) - 2000; int ora = calendar.get(Calendar.HOUR_OF_DAY); int minuti = calendar.get(Calendar.MINUTE); int secondi = calendar.get(Calendar.SECOND); scrivi_USB((";AT&TMR" + (char) giorno + (char) mese + (char) anno + (char) ora + (char) minuti + (char) secondi + "@1" + '\n').getBytes());
	}

	private void richiesta_lettura() {
		// The read request is ";AT&LTR" followed by the technician code as two raw characters,
		// high then low.
		setButton(false); CONVERTI_LONG_BYTE(codice_tecnico); String comando = ";AT&LTR" + (char) BYTE_H + (char) BYTE_L;
		// ISO-8859-1 turns each char 0..255 into one byte, so code 1234 goes out as 4 and 210.
		// azzera_richieste clears the buffer before the send, so the reply starts at index 0.
		// buffer_ok is cleared until the new password check passes.
		azzera_richieste(); scrivi_USB(comando.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)); ST.Stato = _LETTURA_; buffer_ok = false; pwd_letta = ""; progressBar_leggi_(true);
	}

	private void richiesta_scrittura() {
		// Builds a 20-byte frame: ;AT&WT1, the firmware version high and low, the technician code
		// high and low, and six password bytes. The last three bytes stay 0. BYTE_H and BYTE_L are
		// read right after each conversion, since the second call overwrites them.
		setButton(false); byte byteArray[] = new byte[20]; byteArray[0] = ';'; byteArray[1] = 'A'; byteArray[2] = 'T'; byteArray[3] = '&'; byteArray[4] = 'W'; byteArray[5] = 'T'; byteArray[6] = '1'; CONVERTI_LONG_BYTE(versione_firmware); byteArray[7] = (byte) BYTE_H; byteArray[8] = (byte) BYTE_L; CONVERTI_LONG_BYTE(codice_tecnico); byteArray[9] = (byte) BYTE_H; byteArray[10] = (byte) BYTE_L; byteArray[11] = password_letta[0]; byteArray[12] = password_letta[1]; byteArray[13] = password_letta[2]; byteArray[14] = password_letta[3]; byteArray[15] = password_letta[4]; byteArray[16] = password_letta[5];
		// Enters _SCRITTURA_ with a fresh 30-tick budget and an empty buffer.
		scrivi_USB(byteArray); azzera_richieste(); ST.Stato = _SCRITTURA_; MainActivity.buffer_clear(); progressBar_scrivi_(true);
	}

	/**
	 * Shared reset before a read or write. It reloads both timeouts, withdraws block
	 * authorization, re-enables the buttons and clears the buffer.
	 */
	private void azzera_richieste() {
		TimeoutLettura = 13; TimeoutScrittura = 30;
		invio_autorizzato = false; setButton(true); MainActivity.buffer_clear();
	}

	/**
	 * Set only by a ;AT&WT1 reply whose license digits match. Until then, WT2 block requests get
	 * no data.
	 */
	boolean invio_autorizzato = false;

	/**
	 * Linear search over all ten slots. The first match also sets centrale as a side effect, and
	 * no match leaves centrale as it was.
	 */
	private static boolean verifica_licenza(int licenza_letta) {
		boolean risposta_verifica = false; for (int n = 0; n < chiavi_master.length; n++) {
		if (chiavi_master[n] == licenza_letta) { centrale = chiavi_master_NOMI[n]; risposta_verifica = true; break; }
		} return risposta_verifica;
	}

	/**
	 * Shares the class lock with ReadThread's copy. It swaps in a zero-filled array, so stale
	 * bytes from a longer earlier reply cannot be read as part of a new one.
	 */
	public static synchronized void buffer_clear() { conta_buffer = 0; buffer_rx = new byte[20000]; }

	private boolean VerificoEAnalisiDati() {
		// The summary fields are reset to ? and g.PARAMETRI gets a new array, so a failed check
		// leaves no part of an older image. bigString is taken before the header is stripped, so
		// its offsets refer to the raw reply.
		boolean analisi_riuscita = false; numero_di_serie = "?"; produzione = "?"; ADJ = "?"; centrale = "?"; g.PARAMETRI = new int[20000]; String bigString = new String(buffer_rx);
		if (bigString.substring(0, 7).equals(";AT&LTR")) {
			// The four characters at 11..14 must be digits. Otherwise parseInt throws into the
			// tick handler's catch.
			CW_VERSIONE.setText(bigString.substring(11, 15)); versione_firmware = Integer.parseInt(CW_VERSIONE.getText().toString());
			// rimuove l'intestazione della risposta prima dei dati
			if (conta_buffer == 9652) { for (int n = 0; n < buffer_rx.length - 31; n++) { buffer_rx[n] = buffer_rx[n + 31]; } } else if (conta_buffer == 9644) { for (int n = 0; n < buffer_rx.length - 23; n++) { buffer_rx[n] = buffer_rx[n + 23]; } }
			if (verificaCks()) {
				// Only the longer header carries these four characters at 27..30.
				if (conta_buffer == 9652) { produzione = bigString.substring(27, 31); }
				// The six password bytes come from the image that verificaCks has just copied. The
				// dialog compares the typed digits against this string.
				pwd_letta = estrai_stringa(6000, 6);
				richiesta_password();
				MainActivity.inserisci_log("\nLettura OK\nRichiesta password...");
				analisi_riuscita = true;
			}
		}
		return analisi_riuscita;
	}

	/**
	 * Checks fourteen 640-byte blocks, 8960 bytes in all, against the checksum bytes stored at
	 * 9600..9613. Only then does it fill g.PARAMETRI and check the license.
	 */
	private static boolean verificaCks() {
		boolean risultato = false; int inizio_checksum = 9600; int n;
		// 14 blocchi da 640 byte, le checksum dei blocchi seguono da inizio_checksum
		for (n = 0; n < 14; n++) {
			// The checksum is minus the byte sum, wrapped to a byte. A block whose bytes add to 3
			// needs 0xFD at its checksum slot.
			int pos_bf = n * 640; byte cks = 0; for (int x = pos_bf; x < pos_bf + 640; x++) { cks -= buffer_rx[x]; }
			if (cks != buffer_rx[n + inizio_checksum]) { return risultato; }
		}
		// All 20000 bytes are copied as 0..255, including the checksum and trailer bytes past the
		// blocks.
		for (n = 0; n < buffer_rx.length; n++) { g.PARAMETRI[n] = buffer_rx[n] & 255; }
		// Hex of bytes 9620 down to 9617 without zero padding. 0x12, 0x0A, 0x34 and 0x56 give
		// "12a3456".
		numero_di_serie = "" + Integer.toHexString(buffer_rx[9620] & 0xFF);
		numero_di_serie = numero_di_serie + Integer.toHexString(buffer_rx[9619] & 0xFF);
		numero_di_serie = numero_di_serie + Integer.toHexString(buffer_rx[9618] & 0xFF);
		numero_di_serie = numero_di_serie + Integer.toHexString(buffer_rx[9617] & 0xFF);
		// The key is PARAMETRI[9615]*256 plus [9616]. 0x30 and 0x39 give 12345.
		int N_BYTE_TOT = 9615; int chiave_letta = g.PARAMETRI[N_BYTE_TOT] * 256;
		if (verifica_licenza(chiave_letta + g.PARAMETRI[9616])) { risultato = true; } else { messaggio("Attenzione non possiedi la licenza per leggere questa periferica"); }
		return risultato;
	}

	/**
	 * Posts to the main looper, so any thread can call it. The dialog is built on the static
	 * context and the text is also appended to the log.
	 */
	public static void messaggio(final String msg) {
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			@Override
			public void run()
			{
				final Dialog dialog = new Dialog(context); dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); dialog.setContentView(R.layout.custom_dialog_ok); TextView text = (TextView) dialog.findViewById(R.id.txt_messaggio); text.setText(msg); Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK); dialogButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							start_audio_button(context); dialog.dismiss();
						}
					});
				dialog.show(); MainActivity.inserisci_log("\n" + msg);
			}
		});
	}

	/**
	 * For 1234, BYTE_H is 4 and BYTE_L is 210. The (byte) casts wrap first and the masks then
	 * bring both back to 0..255.
	 */
	public static void CONVERTI_LONG_BYTE(int Valore) {
		BYTE_H = (byte) (Valore / 256); BYTE_L = (byte) (Valore - BYTE_H * 256); BYTE_H = BYTE_H & 255; BYTE_L = BYTE_L & 255;
	}

	/**
	 * Inverse of CONVERTI_LONG_BYTE: low 210 and high 4 give "1234". Arguments are taken as they
	 * are, so negative inputs produce a different number.
	 */
	private String CONVERTI_BYTE_LONG_STRING(int byte_l, int byte_h) {
		return String.valueOf(byte_h * 256 + byte_l);
	}

	/**
	 * Positions count from 1 at the least significant bit. isBitSet(8, 4) shifts three times,
	 * finds a 1 at position 4 and returns true. Any position with a zero number returns false.
	 */
	public static boolean isBitSet(int number, int position) {
		int tmp = number; for (int currPos = 1; number != 0 && currPos <= position; currPos++) { if (tmp % 2 == 1) { if (currPos == position) return true; } tmp /= 2; }
		return false;
	}

	/**
	 * Fills the visible page from g.PARAMETRI after a password match. It then loads the code field
	 * and the password bytes used in later write requests.
	 */
	private void assegna_dati() { String selectedItem = tvTitle.getText().toString(); if (selectedItem.compareTo("GENERALE") == 0) {
		LayGenerale.assegna_dati(); } else if (selectedItem.compareTo("GPRS") == 0) {
		LayGPRS.assegna_dati(); } else if (selectedItem.compareTo("SMS") == 0) {
		LaySMS.assegna_dati(); } else if (selectedItem.compareTo("MAIL") == 0) {
		LayMAIL.assegna_dati(); } else if (selectedItem.compareTo("ATTIVAZIONI") == 0) {
		LayATTIVAZIONI.assegna_dati(); } else if (selectedItem.compareTo("SERVIZI") == 0) {
		LaySERVIZI.assegna_dati(); } else if (selectedItem.compareTo("PARAMETRI") == 0) {
		LayPARAMETRI.assegna_dati(); } else if (selectedItem.compareTo("ZONE 01-16") == 0) {
		LayZONE_filo_1_16.assegna_dati(); } else if (selectedItem.compareTo("ZONE 17-32") == 0) {
		LayZONE_filo_17_32.assegna_dati(); } else if (selectedItem.compareTo("ZONE 33-48 Radio") == 0) {
		LayZONE_filo_33_48.assegna_dati(); } else if (selectedItem.compareTo("ZONE 49-64") == 0) {
		LayZONE_filo_49_64.assegna_dati(); } else if (selectedItem.compareTo("ZONE 65-80") == 0) {
		LayZONE_filo_65_80.assegna_dati(); } else if (selectedItem.compareTo("UTENTI") == 0) {
		LayUTENTI.assegna_dati(); } else if (selectedItem.compareTo("CRYPTO") == 0) {
		LayCRYPTO.assegna_dati(); } else if (selectedItem.compareTo("PROXY") == 0) {
		LayPROXY.assegna_dati(); } else if (selectedItem.compareTo("TASTIERE") == 0) {
		LayTASTIERE.assegna_dati(); } else if (selectedItem.compareTo("ESPANSIONI") == 0) {
		LayESPANSIONI.assegna_dati(); } else if (selectedItem.compareTo("STATI LOGICI") == 0) {
		LaySTATILOGICI.assegna_dati(); } else if (selectedItem.compareTo("NOTE") == 0) {
		LayNOTE.assegna_dati(); }
		else if (selectedItem.compareTo("SCHEDULAZIONI") == 0) {
			LaySCHEDULAZIONI.assegna_dati();
		}

		// Offset 300 holds the low byte and 301 the high byte, matching where btScrivi stores
		// them.
		CW_codice.setText(CONVERTI_BYTE_LONG_STRING(g.PARAMETRI[300], g.PARAMETRI[301]));
		password_letta[0] = (byte) g.PARAMETRI[6000];
		password_letta[1] = (byte) g.PARAMETRI[6001];
		password_letta[2] = (byte) g.PARAMETRI[6002];
		password_letta[3] = (byte) g.PARAMETRI[6003];
		password_letta[4] = (byte) g.PARAMETRI[6004];
		password_letta[5] = (byte) g.PARAMETRI[6005];
	}

	/**
	 * After appending, the view scrolls by the part of the last line that is below the view. A
	 * line bottom of 900, scroll 200 and height 600 scroll 100 more. Failures are only logged.
	 */
	public static void inserisci_log(String log) {
		try { txt_log.append(log); Layout layout = txt_log.getLayout(); if (layout != null) { int scrollDelta = layout.getLineBottom(txt_log.getLineCount() - 1) - txt_log.getScrollY() - txt_log.getHeight(); if (scrollDelta > 0) { txt_log.scrollBy(0, scrollDelta); } } } catch (Exception e) { Log.i("PROGPVM", "ERRORE inserisci_log"); }
	}

	/**
	 * Code 48 returns "." without a newline even when accapo is true, so it joins the current
	 * line. Unknown codes give an empty text, or just a newline.
	 */
	public static String ricava_log_USB(int codice, boolean accapo) {
		String log = ""; switch (codice) {
			case 1:
				log = ">( CPU ) RESET EEPROM"; break;
			case 2:
				log = ">(RADIO) INVIO SERVER 1"; break;
			case 3:
				log = ">(RADIO) INVIO SERVER 2"; break;
			case 4:
				log = ">( TCP ) INVIO SERVER 1"; break;
			case 5:
				log = ">( TCP ) INVIO SERVER 2"; break;
			case 6:
				log = ">( TCP ) INTERROGAZIONE DA SERVER 1..."; break;
			case 7:
				log = ">( TCP ) INTERROGAZIONE DA SERVER 2..."; break;
			case 8:
				log = ">( TCP ) RISPOSTA SERVER 1 OK"; break;
			case 9:
				log = ">( TCP ) RISPOSTA SERVER 2 OK"; break;
			case 10:
				log = ">( TCP ) RISP. ATT. SERVER 1 OK"; break;
			case 11:
				log = ">( TCP ) RISP. ATT. SERVER 2 OK"; break;
			case 12:
				log = ">(SMTP) RISOLVO DNS.."; break;
			case 13:
				log = ">(SMTP) DNS RISOLTO !"; break;
			case 14:
				log = ">(SMTP) INVIO MAIL..."; break;
			case 15:
				log = ">(GPRS) CHIUDO CONN. SERVER 1"; break;
			case 16:
				log = ">(GPRS) CHIUDO CONN. SERVER 2"; break;
			case 17:
				log = ">(GPRS) INIZIALIZZA MODULO"; break;
			case 18:
				log = ">(GPRS) INIZIALIZZA RST SISW"; break;
			case 19:
				log = ">(GPRS) INIZIALIZZA RST SISC"; break;
			case 20:
				log = ">(GPRS) INIZIALIZZA CGATT"; break;
			case 21:
				log = ">(GPRS) INIZIALIZZA RST SISW2"; break;
			case 22:
				log = ">(GPRS) INIZIALIZZA RST SISC2"; break;
			case 23:
				log = ">(GPRS) INIZIALIZZA CGATT2"; break;
			case 24:
				log = ">(GPRS) INIZIALIZZA ATE"; break;
			case 25:
				log = ">(GPRS) INIZIALIZZA SIM"; break;
			case 26:
				log = ">(GPRS) INVIO PIN...  "; break;
			case 27:
				log = ">(GPRS) INIZIALIZZA SMS"; break;
			case 28:
				log = ">(GPRS) INIZIALIZZA CLIP"; break;
			case 29:
				log = ">(GPRS) INIZIALIZZA CMGF"; break;
			case 30:
				log = ">(GPRS) VERIFICA REGISTRAZIONE..."; break;
			case 31:
				log = ">(GPRS) INIZIALIZZA SSYNC"; break;
			case 32:
				log = ">(GPRS) INIZIALIZZA CONTYPE"; break;
			case 33:
				log = ">(GPRS) INIZIALIZZA ALPHABET"; break;
			case 34:
				log = ">(GPRS) INIZIALIZZA PASSWORD"; break;
			case 35:
				log = ">(GPRS) INIZIALIZZA USER"; break;
			case 36:
				log = ">(GPRS) INIZIALIZZA APN"; break;
			case 37:
				log = ">(GPRS) INIZIALIZZA INACTO"; break;
			case 38:
				log = ">(GPRS) INIZIALIZZA SRVTYPE"; break;
			case 39:
				log = ">(GPRS) INIZIALIZZA ALPHA"; break;
			case 40:
				log = ">(GPRS) INIZIALIZZA CONID"; break;
			case 41:
				log = ">(GPRS) INIZIALIZZA TCPOT"; break;
			case 42:
				log = ">(GPRS) INIZIALIZZA SERVER 1.."; break;
			case 43:
				log = ">(GPRS) INIZIALIZZA SRVTYPE2"; break;
			case 44:
				log = ">(GPRS) INIZIALIZZA ALPHABET2"; break;
			case 45:
				log = ">(GPRS) INIZIALIZZA CONID2"; break;
			case 46:
				log = ">(GPRS) INIZIALIZZA TCPOT2"; break;
			case 47:
				log = ">(GPRS) INIZIALIZZA SERVER 2.."; break;
			case 48:
				return ".";
			case 49:
				log = ">(GPRS) REGISTRATO>(GPRS) CERCO GESTORE."; break;
			case 50:
				log = "  TIMEOUT REGISTRAZIONE "; break;
			case 51:
				log = ">(GPRS) GESTORE "; break;
			case 52:
				log = ">(GPRS) PRONTO"; break;
			case 53:
				log = ">(GPRS) ACCENSIONE MODULO GPRS..."; break;
			case 54:
				log = ">(GPRS) VERIFICO ACCENSIONE."; break;
			case 55:
				log = ">(GPRS) ACCESO !>(GPRS) CERCO CAMPO."; break;
			case 56:
				log = ">(GPRS) SPENGO MODULO GPRS."; break;
			case 57:
				log = "  SPENTO !"; break;
			case 58:
				log = ">(GPRS) RICHIESTA INVIO..."; break;
			case 59:
				log = ">(GPRS) CONNESSIONE A SERVER 1..."; break;
			case 60:
				log = ">(GPRS) CONNESSIONE A SERVER 2..."; break;
			case 61:
				log = ">(GPRS) CONNESSO !>(GPRS) INVIO DATI...>(GPRS) ATTESA RISPOSTA..."; break;
			case 62:
				log = ">(GPRS) CONFERMA RICEVUTA"; break;
			case 63:
				log = ">(GPRS) INVIO CONFERMA ATTIVAZIONE..."; break;
			case 64:
				log = ">(GPRS) CONNESSIONE CHIUSA"; break;
			case 65:
				log = ">(GPRS) PROBLEMI INIZ. VERIFICARE !!!"; break;
			case 66:
				log = ">(GPRS) CONNESSIONE NON RIUSCITA !!!"; break;
			case 67:
				log = ">(GPRS) SEGNALE NON TROVATO VERIFICARE !!!"; break;
			case 68:
				log = ">(GPRS) PROBLEMI ACCENSIONE VERIFICARE  !!!"; break;
			case 69:
				log = ">(GPRS) NESSUNA RISPOSTA !!!"; break;
			case 70:
				log = ">(RADIO) ATTIVAZIONE"; break;
			case 71:
				log = ">(RADIO) INTERROGAZIONE INGRESSI"; break;
			case 72:
				log = ">(RADIO) INTERROGAZIONE USCITE"; break;
			case 73:
				log = ">(RADIO) LETTURA BASE"; break;
			case 74:
				log = ">(RADIO) LETTURA AVANZATA"; break;
			case 75:
				log = ">(RADIO) MODIFICA BASE"; break;
			case 76:
				log = ">(RADIO) MODIFICA AVANZATA"; break;
			case 77:
				log = ">(RADIO) CONFERMA MODIFICA"; break;
			case 78:
				log = ">(RADIO) TEST PTT"; break;
			case 79:
				log = ">( TCP ) CONNESSIONE SERVER 1..."; break;
			case 80:
				log = ">( TCP ) CONNESSIONE SERVER 2..."; break;
			case 81:
				log = ">( TCP ) TIMEOUT SERVER 1"; break;
			case 82:
				log = ">( TCP ) TIMEOUT SERVER 2"; break;
			case 83:
				log = ">( TCP ) CONNESSO SERVER 1"; break;
			case 84:
				log = ">( TCP ) CONNESSO SERVER 2"; break;
			case 85:
				log = ">( TCP ) DISCONNESSO SERVER 1!"; break;
			case 86:
				log = ">( TCP ) DISCONNESSO SERVER 2!"; break;
			case 87:
				log = ">( TCP ) AGGIORNO DATA E ORA SERVER 1"; break;
			case 88:
				log = ">( TCP ) AGGIORNO DATA E ORA SERVER 2"; break;
			case 89:
				log = ">( TCP ) RICHIESTA ATTIVAZIONE..."; break;
			case 90:
				log = ">(SMTP) NON TROVATO DNS !"; break;
			case 91:
				log = ">(SMTP) INIZIALIZZA SERVER SMTP"; break;
			case 92:
				log = ">(SMS ) RICHIESTA INVIO..."; break;
			case 93:
				log = ">(SMS ) INVIO MESSAGGIO>(SMS ) ATTESA CONFERMA..."; break;
			case 94:
				log = ">(SMS ) RICEVUTA CONFERMA INVIO"; break;
			case 95:
				log = ">(SMS ) TIMEOUT INVIO SMS"; break;
			case 96:
				log = ">(RADIO) ATTESA RISPOSTA SERVER 1..."; break;
			case 97:
				log = ">(RADIO) ATTESA RISPOSTA SERVER 2..."; break;
			case 98:
				log = ">(RADIO) RISPOSTA OK"; break;
			case 99:
				log = ">(RADIO) ELIMINO SEGNALAZIONE !"; break;
			case 100:
				log = ">(RADIO) MANCATA RISPOSTA..."; break;
			case 101:
				log = ">(RADIO) MODEM INIZIALIZZATO"; break;
			case 102:
				log = ">(GPRS) RING..."; break;
			case 103:
				log = ">(GPRS) RICHIESTA INTERROGAZIONE..."; break;
			case 104:
				log = ">(GPRS) RICHIESTA ATTIVAZIONE..."; break;
			case 105:
				log = ">(GPRS) ! ! ! SIM NON INSERITA ! ! !"; break;
			case 106:
				log = ">(GPRS) ! ! ! PIN NON CORRETTO ! ! !"; break;
			case 107:
				log = ">( PVM ) PERIFERICA PRONTA"; break;
			case 108:
				log = ">( PVM ) INIZIALIZZO PERIFERICA"; break;
			case 109:
				log = ">(GPRS) TROVATO CAMPO"; break;
			case 110:
				log = ">(GPRS) PIN OK"; break;
			case 111:
				log = ">(RADIO) ABILITO SERVER DI BACKUP"; break;
			case 112:
				log = ">( PVM ) CANCELLO STORICO SISTEMA"; break;
			case 113:
				log = ">( PVM ) CANCELLO STORICO EVENTI"; break;
			case 114:
				log = ">(CENTR) INSERIMENTO TOTALE"; break;
			case 115:
				log = ">(CENTR) INSERIMENTO AREA 1"; break;
			case 116:
				log = ">(CENTR) INSERIMENTO AREA 2"; break;
			case 117:
				log = ">(CENTR) INSERIMENTO AREA 3"; break;
			case 118:
				log = ">(CENTR) DISINSERIMENTO TOTALE"; break;
			case 119:
				log = ">(CENTR) DISINSERIMENTO AREA 1"; break;
			case 120:
				log = ">(CENTR) DISINSERIMENTO AREA 2"; break;
			case 121:
				log = ">(CENTR) DISINSERIMENTO AREA 3"; break;
			case 122:
				log = ">(CENTR) ALLARME"; break;
			case 123:
				log = ">(CENTR) MANOMISSIONE TAMPER"; break;
			case 124:
				log = ">(CENTR) MANOMISSIONE TAMPER OK"; break;
			case 125:
				log = ">(CENTR) MANOMISSIONE ALIMENTAZIONI"; break;
			case 126:
				log = ">(CENTR) MANOMISSIONE ALIMENTAZIONI OK"; break;
			case 127:
				log = ">(CENTR) MANOMISSIONE FILO"; break;
			case 128:
				log = ">(CENTR) MANOMISSIONE FILO OK"; break;
			case 129:
				log = ">(CENTR) MANOMISSIONE RADIO"; break;
			case 130:
				log = ">(CENTR) MANOMISSIONE RADIO OK"; break;
			case 131:
				log = ">(CENTR) MANOMISSIONE TASTIERA"; break;
			case 132:
				log = ">(CENTR) MANOMISSIONE TASTIERA OK"; break;
			case 133:
				log = ">(CENTR) MANOMISSIONE CODICE"; break;
			case 134:
				log = ">(CENTR) MANOMISSIONE CODICE OK"; break;
			case 135:
				log = ">(RADIO) ASSENZA ANTENNA"; break;
			case 136:
				log = ">(RADIO) ANTENNA OK"; break;
			case 137:
				log = ">(RADIO) RILEVATA PORTANTE"; break;
			case 138:
				log = ">(RADIO) CESSATA PORTANTE"; break;
			case 139:
				log = ">(RADIO) ATTESA ECO"; break;
			case 140:
				log = ">(CENTR) EMERGENZA"; break;
			case 141:
				log = ">(CENTR) BATTERIE SENSORI"; break;
			case 142:
				log = ">(CENTR) SUPERVISIONE"; break;
			case 143:
				log = ">( PVM ) SET TIME"; break;
			case 144:
				log = ">(SMTP) TIMEOUT INVIO MAIL"; break;
			case 145:
				log = ">(SMTP) INVIO MAIL OK"; break;
			case 146:
				log = ">(SMS)  ATTIVAZIONE"; break;
			case 147:
				log = ">(WEB)  ATTIVAZIONE"; break;
			case 148:
				log = ">(SYS)  ATTIVAZIONE"; break;
			case 149:
				log = ">(STL)  ATTIVAZIONE"; break;
			case 150:
				log = ">(RXM)  ATTIVAZIONE"; break;
			case 151:
				log = ">(NET)  ATTIVAZIONE"; break;
			case 152:
				log = ">(GPRS)  ATTIVAZIONE"; break;
			case 153:
				log = ">(LAN)  ATTIVAZIONE"; break;
			case 154:
				log = ">(USB)  ATTIVAZIONE"; break;
			case 155:
				log = ">( TCP ) DISCONNESSO DynDNS MioIP!"; break;
			case 156:
				log = ">( TCP ) DISCONNESSO DynDNS UPDATE!"; break;
			case 157:
				log = ">( TCP ) ERRORE DynDNS MioIP!"; break;
			case 158:
				log = ">( TCP ) ERRORE DynDNS UPDATE"; break;
			case 159:
				log = ">( TCP ) CONNESSIONE DynDNS MioIP..."; break;
			case 160:
				log = ">( TCP ) CONNESSIONE DynDNS UPDATE..."; break;
			case 161:
				log = ">( TCP ) INVIO DynDNS MioIP..."; break;
			case 162:
				log = ">( TCP ) INVIO DynDNS UPDATE..."; break;
			case 163:
				log = ">( PVM ) INIZIALIZZO PERIFERICA (USB)"; break;
			case 164:
				log = ">(CENTR) INSERIMENTO AREA 1"; break;
			case 165:
				log = ">(CENTR) INSERIMENTO AREA 2"; break;
			case 166:
				log = ">(CENTR) INSERIMENTO AREA 3"; break;
			case 167:
				log = ">(CENTR) INSERIMENTO AREA 4"; break;
			case 168:
				log = ">(CENTR) INSERIMENTO AREA 5"; break;
			case 169:
				log = ">(CENTR) INSERIMENTO AREA 6"; break;
			case 170:
				log = ">(CENTR) INSERIMENTO AREA 7"; break;
			case 171:
				log = ">(CENTR) INSERIMENTO AREA 8"; break;
			case 172:
				log = ">(CENTR) DISINSERIMENTO AREA 1"; break;
			case 173:
				log = ">(CENTR) DISINSERIMENTO AREA 2"; break;
			case 174:
				log = ">(CENTR) DISINSERIMENTO AREA 3"; break;
			case 175:
				log = ">(CENTR) DISINSERIMENTO AREA 4"; break;
			case 176:
				log = ">(CENTR) DISINSERIMENTO AREA 5"; break;
			case 177:
				log = ">(CENTR) DISINSERIMENTO AREA 6"; break;
			case 178:
				log = ">(CENTR) DISINSERIMENTO AREA 7"; break;
			case 179:
				log = ">(CENTR) DISINSERIMENTO AREA 8"; break;
			case 180:
				log = ">( WIFI ) INIZIALIZZAZIONE"; break;
			case 181:
				log = ">( WIFI ) SET DHCP"; break;
			case 182:
				log = ">( WIFI ) SET IP"; break;
			case 183:
				log = ">( WIFI ) SET GATEWAY"; break;
			case 184:
				log = ">( WIFI ) SET MASK"; break;
			case 185:
				log = ">( WIFI ) SET SSID"; break;
			case 186:
				log = ">( WIFI ) SET PASSKEY"; break;
			case 187:
				log = ">( WIFI ) SET AUTOJOIN"; break;
			case 188:
				log = ">( WIFI ) SET SAVE"; break;
			case 189:
				log = ">( WIFI ) SET REBOOT"; break;
			case 190:
				log = ">( WIFI ) INTERROGAZIONE"; break;
			case 191:
				log = ">( WIFI ) RISPOSTA INTERROGAZIONE"; break;
			case 192:
				log = ">( WIFI ) RISPOSTA ATTIVAZIONE"; break;
			case 193:
				log = ">( WIFI ) RICHIESTA ATTIVAZIONE"; break;
			case 194:
				log = ">( WIFI ) ATTIVAZIONE"; break;
			case 195:
				log = ">( WIFI ) INVIO"; break;
			case 196:
				log = ">( WIFI ) ERRORE"; break;
			case 197:
				log = ">( WIFI ) SOSPESO"; break;
			case 198:
				log = ">( WIFI ) ERRORE JOIN"; break;
			case 199:
				log = ">( WIFI ) JOIN..."; break;
			case 200:
				log = ">( WIFI ) JOIN OK"; break;
			case 201:
				log = ">( WIFI ) CONNESSO"; break;
			case 202:
				log = ">( WIFI ) NON CONNESSO !"; break;
			case 203:
				log = ">( WIFI ) CONNESSIONE SERVER 1..."; break;
			case 204:
				log = ">( WIFI ) CONNESSIONE SERVER 2..."; break;
			case 205:
				log = ">( WIFI ) APP PORT"; break;
			case 206:
				log = ">( WIFI ) APP LISTENING"; break;
			case 207:
				log = ">( WIFI ) FAULTS RESET"; break;
			case 208:
				log = ">( WIFI ) SET ANTENNA"; break;
			case 209:
				log = ">( C.ID ) CHIAMATA IN ARRIVO..."; break;
			case 210:
				log = ">( C.ID ) CHIAMATA TERMINATA"; break;
			case 999:
				log = ">( PVM ) TEST"; break;
			default :
				break;
		}
		if (accapo) log = "\n" + log; return log;
	}

	private int converti_in_int(int byte_h, int byte_l) {
		// Masks both parts, so signed bytes work. 0x12 and 0x34 give 4660.
		return ((byte_h & 255) << 8) | (byte_l & 255);
	}

	/**
	 * Acts only while the PROXY page is shown. The key is the eight bytes at 7..14 of the reply.
	 */
	private void assegna_PROXY() { if (tvTitle.getText().toString().compareTo("PROXY") == 0) {
		int n; int quale = 0;
		// The highest ticked acquire box wins. All acquire and last-test boxes are cleared before
		// the duplicate check.
		for (n = 0; n < 32; n++) {
			if (LayPROXY.CW_ACQUISISCI_CHIAVE[n].isChecked()) { quale = n + 1; }
		} for (n = 0; n < 32; n++) {
			LayPROXY.CW_ACQUISISCI_CHIAVE[n].setChecked(false); LayPROXY.CW_TEST_ultimo[n].setChecked(false);
		}

		// A key already stored in any of the 32 slots stops here with a message and is not stored
		// again.
		for (n = 0; n < 32; n++) {
			if (buffer_int_rx[7] == LayPROXY.proxy_code[n][0] && buffer_int_rx[8] == LayPROXY.proxy_code[n][1] && buffer_int_rx[9] == LayPROXY.proxy_code[n][2] && buffer_int_rx[10] == LayPROXY.proxy_code[n][3] && buffer_int_rx[11] == LayPROXY.proxy_code[n][4] && buffer_int_rx[12] == LayPROXY.proxy_code[n][5] && buffer_int_rx[13] == LayPROXY.proxy_code[n][6] && buffer_int_rx[14] == LayPROXY.proxy_code[n][7]) {
				messaggio("Attenzione PROXY già presente");
				return;
			}
		} if (quale > 0) {
			quale = quale - 1;
			LayPROXY.CW_ACQUISISCI_CHIAVE[quale].setChecked(false);
			LayPROXY.CW_TEST_PROXY[quale].setChecked(true);
			LayPROXY.CW_TEST_ultimo[quale].setChecked(true);
			LayPROXY.pass_abil[quale].setChecked(true);
			LayPROXY.proxy_code[quale][0] = buffer_int_rx[7]; LayPROXY.proxy_code[quale][1] = buffer_int_rx[8]; LayPROXY.proxy_code[quale][2] = buffer_int_rx[9]; LayPROXY.proxy_code[quale][3] = buffer_int_rx[10]; LayPROXY.proxy_code[quale][4] = buffer_int_rx[11]; LayPROXY.proxy_code[quale][5] = buffer_int_rx[12]; LayPROXY.proxy_code[quale][6] = buffer_int_rx[13]; LayPROXY.proxy_code[quale][7] = buffer_int_rx[14];
			messaggio("PROXY acquisita in posizione (" + (quale + 1) + ")");
		}
	}
	}

	/**
	 * The frame length is big-endian in bytes 2..3. For a length of 70, bytes 0..69 summed into a
	 * byte must equal byte 70. This sum is added, unlike the negated block checksum.
	 */
	private boolean verifica_cks_stati() { byte cks = 0; int len = converti_in_int(buffer_rx[2], buffer_rx[3]); if (len < 0 || len >= buffer_rx.length) { Log.i("PROGPVM", "ERRORE CKS ASSEGNA_STATI"); return false; } for (int n = 0; n < len; n++) { cks += buffer_rx[n]; } boolean risultato; if (cks == buffer_rx[len]) risultato = true; else { Log.i("PROGPVM", "ERRORE CKS ASSEGNA_STATI"); risultato = false; } return risultato; }

	/**
	 * Applies a checked status frame. Bytes 4..9 are shown as six two-digit numbers and byte 36
	 * holds flag bits. Byte 22 sets the signal bars when bit 2 or 8 of PARAMETRI[304] is set. The
	 * rest depends on the page shown.
	 */
	private void ASSEGNA_STATI() {
		int tmp_int = 0;
		String tmp = String.format("%02d-%02d-%02d %02d:%02d:%02d", buffer_int_rx[4], buffer_int_rx[5], buffer_int_rx[6], buffer_int_rx[7], buffer_int_rx[8], buffer_int_rx[9]); txt_time.setText(tmp);
		// Byte 36 holds the flags: mains (bit 4), battery (3), LITE (5) and ADJ (7).
		tmp_int = buffer_int_rx[36]; if (isBitSet(tmp_int, 4) == true) { cw_rete.setBackgroundResource(R.drawable.rete_220_ok); } else { cw_rete.setBackgroundResource(R.drawable.rete_220_assente); } if (isBitSet(tmp_int, 3) == true) { CW_batteria.setBackgroundResource(R.drawable.batteria_ok); } else {
			CW_batteria.setBackgroundResource(R.drawable.batteria_scarica);
		} if (isBitSet(tmp_int, 5) == true) { txt_LITE.setVisibility(View.VISIBLE); } else { txt_LITE.setVisibility(View.GONE); } boolean FLAG_ADJ; if (isBitSet(tmp_int, 7) == true) {
			// Bit 7 also picks the divisor used for the voltage below.
			FLAG_ADJ = true; ADJ = "ADJ 2";
		} else {
			FLAG_ADJ = false; ADJ = "ADJ 1";
		} if (isBitSet(g.PARAMETRI[304], 2) == true || isBitSet(g.PARAMETRI[304], 8) == true) { setta_campo(buffer_int_rx[22]); } else CW_CAMPO.setImageResource(R.drawable.segnale_gprs_0);

		if (isBitSet(g.PARAMETRI[39], 6) == true) {
			// Each of bytes 53..56 is printed as a decimal number, so a byte 5 shows as 5. A ? at
			// 53 shows just ?.
			if ((char) buffer_int_rx[53] != '?') {
				String str = String.valueOf(buffer_int_rx[53]) + String.valueOf(buffer_int_rx[54]) + String.valueOf(buffer_int_rx[55]) + String.valueOf(buffer_int_rx[56]);
				CW_credito_letto.setText(str);
			} else CW_credito_letto.setText("?");
		}
		tmp_int = buffer_int_rx[69];
		// Byte 69 is shown in brackets only when it is above zero.
		if (tmp_int > 0) { CW_ver.setVisibility(View.VISIBLE); CW_ver.setText("(" + String.valueOf(tmp_int) + ")"); } else CW_ver.setVisibility(View.GONE);
		float v = converti_in_int(buffer_int_rx[12], buffer_int_rx[13]);
		// The raw value in bytes 12..13 is divided by 67 or 73. A raw 876 shows 13.1V or 12.0V,
		// formatted in the default locale.
		if (FLAG_ADJ) v = v / 67.0F; else v = v / 73.0F;
		CW_batteria.setText(String.format("%.1f", v) + "V");

		// Only the GENERALE, CRYPTO, PROXY and GPRS pages get live values. Any other title stops
		// after the header fields above.
		String selectedItem = tvTitle.getText().toString(); int esp; if (selectedItem.compareTo("GENERALE") == 0) {
			// RISCONTRO ALLARMI
			esp = 1; for (int n = 0; n < 8; n++) {
				// Area bits in PARAMETRI[58] and [59] count from 1. An input lights when its area
				// is enabled and its bit in byte 15 or 14 is clear.
				boolean area_abilitata = isBitSet(g.PARAMETRI[58], esp); if (area_abilitata == true && (isBitSet(buffer_int_rx[15], n + 1) == false)) {
					LayGenerale.CW_stato_ingressi[n].setBackgroundResource(R.drawable.radaron);
				} else LayGenerale.CW_stato_ingressi[n].setBackgroundResource(R.drawable.radaroff);

				if (isBitSet(g.PARAMETRI[59], esp) == true && (isBitSet(buffer_int_rx[14], n + 1) == false)) {
					LayGenerale.CW_stato_ingressi[n + 8].setBackgroundResource(R.drawable.radaron);
				} else LayGenerale.CW_stato_ingressi[n + 8].setBackgroundResource(R.drawable.radaroff);
				esp++;
			}
			// LEGGENDO LA CENTRALE AGGIORNO LO STATO DEI LED ZONE
			tmp_int = converti_in_int(buffer_int_rx[16], buffer_int_rx[17]);
			// Bytes 16..17 form one 16-bit mask, high byte first. A value of 5 lights zones 0 and
			// 2.
			for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_zone[n].setBackgroundResource(R.drawable.radaron); } else LayGenerale.CW_stato_zone[n].setBackgroundResource(R.drawable.radaroff); }
			tmp_int = converti_in_int(buffer_int_rx[18], buffer_int_rx[19]);
			for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_zone_R[n].setBackgroundResource(R.drawable.radarwlinkon); } else LayGenerale.CW_stato_zone_R[n].setBackgroundResource(R.drawable.radarwlinkoff); }
			tmp_int = converti_in_int(buffer_int_rx[20], buffer_int_rx[21]);
			for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_uscite[n].setChecked(true); } else LayGenerale.CW_stato_uscite[n].setChecked(false); }
			tmp_int = converti_in_int(buffer_int_rx[57], buffer_int_rx[58]);
			for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_zone[n + 16].setBackgroundResource(R.drawable.radaron); } else LayGenerale.CW_stato_zone[n + 16].setBackgroundResource(R.drawable.radaroff); }
			tmp_int = converti_in_int(buffer_int_rx[59], buffer_int_rx[60]);
			for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_zone[n + 32].setBackgroundResource(R.drawable.radaron); } else LayGenerale.CW_stato_zone[n + 32].setBackgroundResource(R.drawable.radaroff); }
			// Bits 1..3 of byte 27 tick the three arm boxes. Bits 5..7 set the tamper flags below
			// and bit 8 sets the alarm text.
			tmp_int = buffer_int_rx[27]; if (isBitSet(tmp_int, 1)) { LayGenerale.CW_INSERISCI[0].setChecked(true); } else LayGenerale.CW_INSERISCI[0].setChecked(false); if (isBitSet(tmp_int, 2)) { LayGenerale.CW_INSERISCI[1].setChecked(true); } else LayGenerale.CW_INSERISCI[1].setChecked(false); if (isBitSet(tmp_int, 3)) { LayGenerale.CW_INSERISCI[2].setChecked(true); } else LayGenerale.CW_INSERISCI[2].setChecked(false);
			// Cleared on every frame and then ticked below by any flag that is set.
			LayGenerale.CW_anomalia_stato.setChecked(false); LayGenerale.CW_batt_radio_stato.setChecked(false); LayGenerale.CW_supervisione_stato.setChecked(false);

			if (isBitSet(tmp_int, 5) == true) { LayGenerale.CW_anomalia_stato.setChecked(true); LayGenerale.CW_manomissione_TAMPER.setChecked(true); } else LayGenerale.CW_manomissione_TAMPER.setChecked(false);
			if (isBitSet(tmp_int, 6) == true) { LayGenerale.CW_anomalia_stato.setChecked(true); LayGenerale.CW_manomissione_ALIMENTAZIONE.setChecked(true); } else LayGenerale.CW_manomissione_ALIMENTAZIONE.setChecked(false);
			if (isBitSet(tmp_int, 7) == true) { LayGenerale.CW_anomalia_stato.setChecked(true); LayGenerale.CW_manomissione_TASTIERA.setChecked(true); } else LayGenerale.CW_manomissione_TASTIERA.setChecked(false);
			if (isBitSet(tmp_int, 8) == true) { LayGenerale.CW_stato_centralina.setText("IN ALLARME"); LayGenerale.CW_stato_centralina.setTextColor(Color.parseColor("#FFFF0004")); } else {
				LayGenerale.CW_stato_centralina.setText("STATO OK"); LayGenerale.CW_stato_centralina.setTextColor(Color.parseColor("#e4a1f6"));
			}
			tmp_int = converti_in_int(buffer_int_rx[28], buffer_int_rx[29]);
			// Zone text is rewritten on each frame. B and S from bytes 32..35 overwrite the
			// radio-zone M or blank.
			for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_zone[n].setText("M"); } else LayGenerale.CW_stato_zone[n].setText(""); }
			tmp_int = converti_in_int(buffer_int_rx[30], buffer_int_rx[31]);
			for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_zone_R[n].setText("M"); } else LayGenerale.CW_stato_zone_R[n].setText(""); }
			tmp_int = converti_in_int(buffer_int_rx[32], buffer_int_rx[33]);
			for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_zone_R[n].setText("B"); LayGenerale.CW_batt_radio_stato.setChecked(true); } }
			tmp_int = converti_in_int(buffer_int_rx[34], buffer_int_rx[35]);
			for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_zone_R[n].setText("S"); LayGenerale.CW_supervisione_stato.setChecked(true); } }
			tmp_int = converti_in_int(buffer_int_rx[65], buffer_int_rx[66]);
			for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_zone[n + 16].setText("M"); } else LayGenerale.CW_stato_zone[n + 16].setText(""); }
			tmp_int = converti_in_int(buffer_int_rx[67], buffer_int_rx[68]);
			for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_zone[n + 32].setText("M"); } else LayGenerale.CW_stato_zone[n + 32].setText(""); }
			// CONTROLLO ALLARMI: these loops add their marker to those above and clear none
			tmp_int = converti_in_int(buffer_int_rx[46], buffer_int_rx[47]); for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_zone[n].setText("E"); } } tmp_int = converti_in_int(buffer_int_rx[46], buffer_int_rx[47]); for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_ingressi[n].setText("E"); } else LayGenerale.CW_stato_ingressi[n].setText(""); } tmp_int = converti_in_int(buffer_int_rx[48], buffer_int_rx[49]); for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_zone[n].setText("E"); } } tmp_int = converti_in_int(buffer_int_rx[50], buffer_int_rx[51]); for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_zone_R[n].setText("E"); } } tmp_int = converti_in_int(buffer_int_rx[61], buffer_int_rx[62]); for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_zone[n + 16].setText("E"); } } tmp_int = converti_in_int(buffer_int_rx[63], buffer_int_rx[64]); for (int n = 0; n < 16; n++) { if (isBitSet(tmp_int, n + 1)) { LayGenerale.CW_stato_zone[n + 32].setText("E"); } }
		} else if (selectedItem.compareTo("CRYPTO") == 0) {
			// Byte 37 in 1..32 presses that crypto button. Any other value leaves all of them
			// released.
			for (int n = 0; n < 32; n++) { LayCRYPTO.CW_TEST_crypto[n].setPressed(false); } tmp_int = buffer_int_rx[37]; if (tmp_int > 0 && tmp_int < 33) { LayCRYPTO.CW_TEST_crypto[tmp_int - 1].setPressed(true); }
		} else if (selectedItem.compareTo("PROXY") == 0) {
			for (int n = 0; n < 32; n++) { LayPROXY.CW_TEST_ultimo[n].setPressed(false); } tmp_int = buffer_int_rx[38]; if (tmp_int > 0 && tmp_int < 33) { LayPROXY.CW_TEST_ultimo[tmp_int - 1].setPressed(true); }
		} else if (selectedItem.compareTo("GPRS") == 0) {
			// With bit 5 of PARAMETRI[248] set, the field shows the address from bytes 39..42 and
			// is locked. Otherwise it is left editable.
			if (isBitSet(g.PARAMETRI[248], 5) == true) {
				LayGPRS.txt_IP.setText(String.valueOf(buffer_int_rx[39]) + "." + String.valueOf(buffer_int_rx[40]) + "." + String.valueOf(buffer_int_rx[41]) + "." + String.valueOf(buffer_int_rx[42])); LayGPRS.txt_IP.setEnabled(false); LayGPRS.txt_IP.setFocusable(false);
			} else { LayGPRS.txt_IP.setEnabled(true); LayGPRS.txt_IP.setFocusable(true); }
		}
	}

	/**
	 * 0 or 99 and above show no bars. 30..98 show 6, 24..29 show 5 and 18..23 show 4. 12..17 show
	 * 3, 6..11 show 2 and 1..5 show 1.
	 */
	private void setta_campo(int tmp) { if (tmp == 0 || tmp >= 99) CW_CAMPO.setImageResource(R.drawable.segnale_gprs_0);
		else if (tmp > 29) CW_CAMPO.setImageResource(R.drawable.segnale_gprs_6);
		else if (tmp > 23) CW_CAMPO.setImageResource(R.drawable.segnale_gprs_5);
		else if (tmp > 17) CW_CAMPO.setImageResource(R.drawable.segnale_gprs_4);
		else if (tmp > 11) CW_CAMPO.setImageResource(R.drawable.segnale_gprs_3);
		else if (tmp > 5) CW_CAMPO.setImageResource(R.drawable.segnale_gprs_2); else
		CW_CAMPO.setImageResource(R.drawable.segnale_gprs_1); }

	private String estrai_stringa(int inizio, int len) {
		// Each value 0..255 becomes the char with that code, and trim strips leading and trailing
		// chars up to the space. Zero padding after a short text is removed.
		int n; String str_tmp = ""; for (n = 0; n < len; n++) { str_tmp = str_tmp + (char) g.PARAMETRI[inizio + n]; } str_tmp = str_tmp.trim(); return (str_tmp);
	}

	/**
	 * Replaces any open password dialog; the catch covers the first call, when there is none.
	 */
	public final void richiesta_password() {
		try {
			dialog_password.dismiss();
		} catch (Exception e1) {
		} dialog_password = new Dialog(this); dialog_password.requestWindowFeature(Window.FEATURE_NO_TITLE); dialog_password.setContentView(R.layout.custom_password); password = (TextView) dialog_password.findViewById(R.id.txt_password); password.setText("000000"); ImageButton button_annulla = (ImageButton) dialog_password.findViewById(R.id.button_annulla); button_annulla.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start_audio_button(dialog_password.getContext()); dialog_password.dismiss();
			}
		});

		Button btnTastoBack = (Button) dialog_password.findViewById(R.id.btnTastoBack); btnTastoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start_audio_button(dialog_password.getContext());
				// Deletes the last character. An empty field stays empty.
				String passw = password.getText().toString(); if (passw.length() > 0) passw = passw.substring(0, passw.length() - 1); password.setText(passw);
			}
		});

		Button btnOK = (Button) dialog_password.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start_audio_button(dialog_password.getContext());
				// Only exactly six characters are compared. A match loads the page, sets buffer_ok
				// and closes the dialog. A mismatch empties the field and shows a toast.
				String passw = password.getText().toString(); if (passw.length() == 6) { if (passw.equals(pwd_letta)) { assegna_dati(); buffer_ok = true; dialog_password.dismiss(); MainActivity.inserisci_log("\nPassword OK !"); } else { password.setText(""); errore_password(); } setButton(true); }
			}
		});

		final Button button_tasti[] = { (Button) dialog_password.findViewById(R.id.btnTasto0), (Button) dialog_password.findViewById(R.id.btnTasto1), (Button) dialog_password.findViewById(R.id.btnTasto2), (Button) dialog_password.findViewById(R.id.btnTasto3), (Button) dialog_password.findViewById(R.id.btnTasto4), (Button) dialog_password.findViewById(R.id.btnTasto5), (Button) dialog_password.findViewById(R.id.btnTasto6), (Button) dialog_password.findViewById(R.id.btnTasto7), (Button) dialog_password.findViewById(R.id.btnTasto8), (Button) dialog_password.findViewById(R.id.btnTasto9) };
		for (int n = 0; n < 10; n++) {
			final Button theButton = button_tasti[n]; theButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					start_audio_button(dialog_password.getContext());
					// The field holds at most six digits. A seventh press is ignored unless the
					// text is exactly 000000.
					String passw_digit = theButton.getText().toString();
					// la password iniziale "000000" viene sostituita alla prima cifra
					if (password.length() < 6) { password.setText(password.getText() + passw_digit); } else { String passw_scritta = password.getText().toString(); if (passw_scritta.length() == 6 && passw_scritta.equals("000000")) { password.setText(passw_digit); } }
				}
			});
		} if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { dialog_password.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE); }
		// On KitKat and later the window is flagged FLAG_NOT_FOCUSABLE, so it takes no key input
		// focus and the on-screen keys are the input.
		dialog_password.show();

	}

	private void errore_password() {
		CharSequence text = "Passord errata !"; int duration = Toast.LENGTH_SHORT; Toast toast = Toast.makeText(this, text, duration); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu); return true;
	}

	/**
	 * Static so that the dispatch code can reach the title by name. It is set in onCreate and
	 * changed in onMenuItemClick.
	 */
	static TextView tvTitle;

	public void toggleMenu(View v) {
		mLayout.toggleMenu();
	}

	private void onMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Choosing the page already shown only closes the menu. The fragment is not recreated.
		String selectedItem = lvMenuItems[position]; String currentItem = tvTitle.getText().toString(); if (selectedItem.compareTo(currentItem) == 0) {
			mLayout.toggleMenu();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment fragment = null;
			if (selectedItem.compareTo("GENERALE") == 0) {
				fragment = new LayGenerale();
			} else if (selectedItem.compareTo("GPRS") == 0) {
				fragment = new LayGPRS();
			} else if (selectedItem.compareTo("SMS") == 0) {
				fragment = new LaySMS();
			} else if (selectedItem.compareTo("MAIL") == 0) {
				fragment = new LayMAIL();
			} else if (selectedItem.compareTo("ATTIVAZIONI") == 0) {
				fragment = new LayATTIVAZIONI();
			} else if (selectedItem.compareTo("SERVIZI") == 0) {
				fragment = new LaySERVIZI();
			} else if (selectedItem.compareTo("PARAMETRI") == 0) {
				fragment = new LayPARAMETRI();
			} else if (selectedItem.compareTo("ZONE 01-16") == 0) {
				fragment = new LayZONE_filo_1_16();
			} else if (selectedItem.compareTo("ZONE 17-32") == 0) {
				fragment = new LayZONE_filo_17_32();
			} else if (selectedItem.compareTo("ZONE 33-48 Radio") == 0) {
				fragment = new LayZONE_filo_33_48();
			} else if (selectedItem.compareTo("ZONE 49-64") == 0) {
				fragment = new LayZONE_filo_49_64();
			} else if (selectedItem.compareTo("ZONE 65-80") == 0) {
				fragment = new LayZONE_filo_65_80();
			} else if (selectedItem.compareTo("UTENTI") == 0) {
				fragment = new LayUTENTI();
			} else if (selectedItem.compareTo("CRYPTO") == 0) {
				fragment = new LayCRYPTO();
			} else if (selectedItem.compareTo("PROXY") == 0) {
				fragment = new LayPROXY();
			} else if (selectedItem.compareTo("TASTIERE") == 0) {
				fragment = new LayTASTIERE();
			} else if (selectedItem.compareTo("ESPANSIONI") == 0) {
				fragment = new LayESPANSIONI();
			} else if (selectedItem.compareTo("STATI LOGICI") == 0) {
				fragment = new LaySTATILOGICI();
			} else if (selectedItem.compareTo("NOTE") == 0) {
				fragment = new LayNOTE();
			} else if (selectedItem.compareTo("SCHEDULAZIONI") == 0) {
				fragment = new LaySCHEDULAZIONI();
			} else if (selectedItem.compareTo("STORICO") == 0) {
				fragment = new LaySTORICO();
			} else if (selectedItem.compareTo("FIRMWARE") == 0) {
				fragment = new LayFIRMWARE();
			}

			// An item with no matching page changes nothing, but the menu still closes.
			if (fragment != null) {
				ft.replace(R.id.activity_main_content_fragment, fragment);
				ft.commit();
				tvTitle.setText(selectedItem);
			}
			mLayout.toggleMenu();
		}
	}

	public static void uscita_programma() {
		// Finishes the instance stored in onCreate.
		activity.finish();
	}

}
