/*
 * Checks a remote text file for newer program and firmware versions and drives the update that
 * follows. readtextfile runs on a background thread, reads the file line by line and, for each
 * newer version, calls messaggio_aggiornamento, which posts a confirmation dialog to the main
 * looper. Confirming a firmware update swaps LayFIRMWARE into the main screen; confirming a
 * program update runs aggiorna_prog, which queues a DownloadManager download of the APK and
 * registers onComplete. onComplete installs the file only when firmaCorrisponde finds its
 * signatures equal to those of the installed package, then quits the program. MainActivity.context
 * must be set before any of this runs.
 */
package com.android.progpvmdroid;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class VerificaUpdate {
	/**
	 * Values of the tipo argument of messaggio_aggiornamento, choosing which update the OK button
	 * starts.
	 */
	static int _PROGRAMMA_ = 0;
	static int _FIRMWARE_ = 1;
	/**
	 * Takes no parameters and always returns an empty result; all its work is done through
	 * MainActivity fields and the dialogs it posts.
	 */
	public static class readtextfile extends AsyncTask<String, Integer, String> {

	        private TextView textViewToSet;

	        String percorso = "http://updates.vendor.example/Download/PVM_II_UPDATE/PROG_PVM_II_V3.txt";
	        @Override
	        protected String doInBackground(String... params) {
	        	URL url;
	        	String result = "";
				try {
					url = new URL(percorso);
					BufferedReader in = new BufferedReader(
					new InputStreamReader(url.openStream()));
					// Reset first so new_firmware only ever holds a version found during this
					// read.
					MainActivity.new_firmware = "";
					String inputLine;
					while ((inputLine = in.readLine()) != null){
						// Both markers are searched on every line, so a single line can raise both
						// dialogs.
						int pos = inputLine.indexOf("PROGDROID");
						
						if(pos>-1){
							// pos+10 skips the nine-character marker and one separator: for
							// "PROGDROID=12", substring(10) is "12", which is compared with
							// MainActivity.ver_prog.
							int ver_prog = Integer.parseInt(inputLine.substring(pos+10));
							if(ver_prog>MainActivity.ver_prog){
								messaggio_aggiornamento("Nuovo aggiornamento disponibile\nscaricare?", _PROGRAMMA_);
							}
						}
						pos = inputLine.indexOf("FIRMWARE");
						if(pos>-1){
							// "FIRMWARE" is eight characters, so pos+10 skips it plus two more;
							// with no saved "ver_firmware" the fallback "0" makes any positive
							// version count as newer.
							int ver_firmware = Integer.parseInt(inputLine.substring(pos+10));
							String firm_old = MainActivity.prefs.getString("ver_firmware", "0");
							if(ver_firmware>Integer.parseInt(firm_old)){
							// Recorded before the dialog so the version is still available once
							// the user confirms.
							MainActivity.new_firmware = String.valueOf(ver_firmware);
							messaggio_aggiornamento("Nuovo aggiornamento firmware disponibile\nscaricare?", _FIRMWARE_);
							}
						}
					}
					in.close();
				} catch (MalformedURLException e) {
				e.printStackTrace();
				} catch (IOException e) {
				e.printStackTrace();
				}
				return result;
	        }

	        @Override
	        protected void onPreExecute() {
	        }

	        protected void onProgressUpdate() {
	        }

	        @Override
	        protected void onPostExecute(String result) {
	        }

	    }

	/**
	 * Runs on each download-complete broadcast once aggiorna_prog has registered it, always
	 * checking the fixed APK path.
	 */
	static BroadcastReceiver onComplete = new BroadcastReceiver() {
		@Override
        public void onReceive(Context ctxt, Intent intent) {
            String root = Environment.getExternalStorageDirectory().toString();
            String percorso_apk = root+"/prog_droid/tmp/ProgPvmDroid-release.apk";
    	    File file = new File(percorso_apk);
    	    // A non-matching file is deleted and nothing is installed.
    	    if (!firmaCorrisponde(ctxt, file.getAbsolutePath())) {
    	    	Log.w("PROGPVM", "Aggiornamento non valido: firma non corrispondente");
    	    	if (file.exists()) {file.delete();}
    	    	return;
    	    }
    	    Intent intent_n = new Intent(Intent.ACTION_VIEW);
    	    intent_n.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    	    // The installer intent is given its own task.
    	    intent_n.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    MainActivity.context.startActivity(intent_n);
    	    // Quits after handing the APK to the installer.
    	    MainActivity.uscita_programma();
        }
    };
	/**
	 * Returns false if the archive cannot be parsed, has no signatures, names another package, if
	 * the installed package has no signatures, or on any exception. Signatures are compared as
	 * sets, so their order does not matter.
	 */
	private static boolean firmaCorrisponde(Context ctx, String path) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo archivio = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			if (archivio == null || archivio.signatures == null || archivio.signatures.length == 0
					|| !ctx.getPackageName().equals(archivio.packageName)) {
				return false;
			}
			PackageInfo installato = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installato.signatures == null || installato.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archivio.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installato.signatures)));
		} catch (Exception e) {
			return false;
		}
	}
	private static void aggiorna_prog(){
		String root = Environment.getExternalStorageDirectory().toString();


		try                  
        {

            File directory = new File(root+"/prog_droid/tmp/ProgPvmDroid-release.apk");

            // Removes an APK left from an earlier download so onComplete only ever sees the new
            // file, then makes sure the folder exists.
            if (directory.exists()) {directory.delete();}
            directory = new File(root+"/prog_droid/tmp/");
            if (!directory.exists())
            {
                directory.mkdirs();
            }

        }
        catch (Exception e)
        {
            Log.w("creating file error",e.toString());
        }
		String DownloadUrl = "http://updates.vendor.example/Download/PVM_II_UPDATE/PROG_PVM_II_DROID/ProgPvmDroid-release.apk";
	    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(DownloadUrl));
	    request.setDescription("Upgrade Prog Droid");   //appears the same in Notification bar while downloading
	    request.setTitle("Prog_Droid.apk");
	    request.allowScanningByMediaScanner();
	    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	    // Saves to the same path that onComplete later checks and installs.
	    request.setDestinationUri(Uri.fromFile(new File(root+"/prog_droid/tmp/ProgPvmDroid-release.apk")));

	    DownloadManager manager = (DownloadManager) MainActivity.context.getSystemService(Context.DOWNLOAD_SERVICE);
	
	    manager.enqueue(request);//put our download in queue
	    // Registered after each enqueue on MainActivity.context, so that context must still be
	    // alive when the download completes.
	    MainActivity.context.registerReceiver(onComplete,
	            new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	    
		}
	/**
	 * May be called from the worker thread in readtextfile, so the dialog is built inside a
	 * Runnable posted to the main looper.
	 */
	public static void messaggio_aggiornamento(final String msg, final int tipo){
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			public void run() {
				final Dialog dialog = new Dialog(MainActivity.context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog);
				TextView text = (TextView) dialog.findViewById(R.id.txt_messaggio);
				text.setText(msg);
				Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.start_audio_button(MainActivity.context);
						if(tipo == _FIRMWARE_){
	                          // The cast requires MainActivity.context to be a FragmentActivity.
	                          FragmentActivity activity = (FragmentActivity) MainActivity.context;
	                          FragmentManager fm = activity.getSupportFragmentManager();
	                          FragmentTransaction ft = fm.beginTransaction();
	                          Fragment fragment = new LayFIRMWARE();
	                          ft.replace(R.id.activity_main_content_fragment, fragment);
	                          ft.commit();
	                          MainActivity.tvTitle.setText("FIRMWARE");
						}else{
							aggiorna_prog();
						}
						dialog.dismiss();
					}
				});
				Button dialogButton_NO = (Button) dialog.findViewById(R.id.dialogButtonNO);
				// if button is clicked, close the custom dialog
				dialogButton_NO.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.start_audio_button(MainActivity.context);
						dialog.dismiss();
					}
				});

				dialog.show();
				// Every shown update prompt is also appended to the program log.
				MainActivity.inserisci_log("\n"+msg);
	}});
	}
}
