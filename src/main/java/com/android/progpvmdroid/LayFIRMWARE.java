/*
 * Fragment that downloads a firmware zip over HTTP into internal storage under PVM2/<version>/,
 * unpacks it, lists version folders and their .bin files, checks a chosen file and sends the
 * upgrade command over USB. The Download button starts DownloadTask; its onPostExecute unpacks the
 * zip, saves the version in preferences and reloads the version list. Picking a version loads its
 * .bin list and table image; picking a file runs VERIFICA_VERSIONE_FIRMWARE, which enables
 * btUpdate only on success. btUpdate then calls Upgrade_Firmware, which uses the BOOT_VER that the
 * check read. The path fields and several MainActivity statics carry state between these steps.
 */
package com.android.progpvmdroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LayFIRMWARE extends Fragment{

	DownloadTask downloadTask;
	static ProgressDialog mProgressDialog;
	String nome_file;
	/**
	 * Field initialisers run before nome_file is set, so both fields start as null; onViewCreated
	 * assigns the real values.
	 */
	String nome_versione = nome_file;
	String nome_versione_scelta = nome_file;
	String nome_path;
	String percorso_url;
	ListView elenco_firmware;
	ListView elenco_versioni;
	ImageView immagine_tabella;
	TextView txt_firmware_selezionato;
	Button btUpdate;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View v = inflater.inflate(R.layout.fragment_firmware, null);	        		
		return v;	
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		  
		// MainActivity.new_firmware names both the version folder and the zip base name, e.g.
		// "abc" gives folder PVM2/abc and file abc.zip.
		nome_file = MainActivity.new_firmware;
		nome_versione = nome_file;
		nome_file = nome_file + ".zip";
		String intStorageDirectory = getActivity().getFilesDir().toString();
		nome_path = intStorageDirectory + "/" + "PVM2/";
		// The download URL ends with the same zip file name that is written locally.
		percorso_url= "http://www.firmware-server.example/Download/PVM_II_UPDATE/PVM_II_V3/" + nome_file;	
		immagine_tabella= (ImageView)getActivity().findViewById(R.id.immagine_tabella);
		txt_firmware_selezionato= (TextView)getActivity().findViewById(R.id.txt_firmware_selezionato);
		txt_firmware_selezionato.setText("Nessun firmware selezionato");
		elenco_versioni= (ListView)getActivity().findViewById(R.id.elenco_versioni);	
		elenco_versioni.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 	                
	        	String selectedFromList =(String) (elenco_versioni.getItemAtPosition(position));	        	
	        	nome_versione_scelta= selectedFromList;
	        	// Remembers the chosen folder so the firmware click handler can build the full
	        	// file path.
	        	carica_elenco_firmware(nome_path+"/" + selectedFromList);
	        }
	    });
		elenco_firmware= (ListView)getActivity().findViewById(R.id.elenco_firmware);	
		elenco_firmware.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 	                
	        	String selectedFromList =(String) (elenco_firmware.getItemAtPosition(position));	        	
	        	txt_firmware_selezionato.setText(selectedFromList);
	        	// The full .bin path is kept in MainActivity for both the check below and the
	        	// later upgrade.
	        	MainActivity.versione_aggiornamento_firmware= nome_path+nome_versione_scelta+"/" + selectedFromList;
	        	// The update button is enabled only if the file passes the record checksum test.
	        	if ( VERIFICA_VERSIONE_FIRMWARE() ) {
	        		btUpdate.setBackgroundResource(R.drawable.android_button);
	       	 		btUpdate.setEnabled(true);
	        	}
	        	else  {
	        		MainActivity.messaggio("Attenzione firmware errato");
	        		btUpdate.setBackgroundResource(R.drawable.android_offline);
	       	 		btUpdate.setEnabled(false);
	        	}
	        }
	    });
		carica_elenco_versioni(nome_path);
		// One dialog serves both download and upgrade; it starts indeterminate and switches to a 0
		// to 100 bar on the first progress update; cancelling it cancels the current download
		// task.
		mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                }
            }
        });
       
        btUpdate = (Button)getActivity().findViewById(R.id.btUpdate);
        // Stays disabled until a file passes the check.
        btUpdate.setEnabled(false);
        btUpdate.setBackgroundResource(R.drawable.android_offline);
        btUpdate.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				MainActivity.start_audio_button(getActivity());
	            // With USB offline the click only plays the sound.
	            if ( MainActivity.USB_ONLINE ) {
	            	mProgressDialog.setMessage("Aggiornamento firmware PVM II");
	            	mProgressDialog.show();
	            	Upgrade_Firmware();
	            }
			}
	     });

		Button btDownload = (Button)getActivity().findViewById(R.id.btDownload);
		btDownload.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				MainActivity.start_audio_button(getActivity());
	            // Clears the previous selection and list, since the download will replace the
	            // folder contents.
	            txt_firmware_selezionato.setText("Nessun firmware selezionato");
	            btUpdate.setEnabled(false);
	            btUpdate.setBackgroundResource(R.drawable.android_offline);
	            mProgressDialog.setMessage("Download firmware PVM II");
	            elenco_firmware.setAdapter(null); 
	            immagine_tabella.setImageBitmap(null);
            	try  {               		        		
               		// The task writes into this folder; errors here are ignored and would surface
               		// as an exception string when the output file fails to open.
               		File directory = new File(nome_path+"/" + nome_versione);
               		directory.mkdirs();
            	} catch (Exception e){ }
               	downloadTask = new DownloadTask(getActivity());
                downloadTask.execute(percorso_url);
			}
		});
		
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
    }
	
	/**
	 * Streams the URL into nome_path/nome_versione/nome_file; doInBackground returns null on
	 * success or cancellation and an error text otherwise, which onPostExecute shows as a toast.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // A non-200 status is returned as text and shown as a download error.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // getContentLength gives -1 when the length is unknown; then no progress is
                // published and the dialog stays indeterminate.
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                File directory = new File(nome_path+"/" + nome_versione);
                output = new FileOutputStream(directory + "/" + nome_file );
             
 
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Reads 4096-byte chunks and checks cancellation before each write; progress uses
                // the long total, e.g. 2048 of 8192 bytes gives 25.
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so
                        // the wake lock is released there.
                        return null;
                    }
                    total += count;
                    if (fileLength > 0) 
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                // Streams are closed and the connection dropped on every exit, including early
                // returns.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running during the download; it is released in
            // onPostExecute or onCancelled.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            mProgressDialog.dismiss();
            if (result != null)
                Toast.makeText(context, "Download error: "+result, Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
                // The archive is unpacked into its own version folder, and the version is saved to
                // preferences only if unpacking succeeds.
                if (unpackZip(nome_path+ nome_versione + "/" , nome_file )) {
                SharedPreferences.Editor editor = MainActivity.prefs.edit();
    	        editor.putString("ver_firmware", nome_versione);
    	        editor.commit();
                } else Toast.makeText(context, "Download error: archivio non valido", Toast.LENGTH_LONG).show();
            }
            // The version list is reloaded whether or not the download worked.
            carica_elenco_versioni(nome_path);            
        }

        @Override
        protected void onCancelled() {
            mWakeLock.release();
            mProgressDialog.dismiss();
        }
    }
	

	
	/**
	 * Extracts every entry of path+zipname into path, which must end with a separator because
	 * names are concatenated directly. It returns false on any IOException and true otherwise. A
	 * file inside a subfolder is written only if a directory entry for that folder came earlier.
	 */
	private boolean unpackZip(String path, String zipname)
	{       
	     InputStream is;	    
	     ZipInputStream zis;
	     try 
	     {
	         
	         String filename;
	         is = new FileInputStream(path + zipname);
	         zis = new ZipInputStream(new BufferedInputStream(is));          
	         ZipEntry ze;
	         byte[] buffer = new byte[1024];
	         int count;

	         while ((ze = zis.getNextEntry()) != null) 
	         {
	             // zapis do souboru
	             filename = ze.getName();

	             // skip entries that would land outside the target folder
	             if (!new File(path + filename).getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator)) {
	                zis.closeEntry();
	                continue;
	             }

	             // Need to create directories if not exists, or
	             // it will generate an Exception...
	             if (ze.isDirectory()) {
	                File fmd = new File(path + filename);
	                fmd.mkdirs();
	                continue;
	             }

	             FileOutputStream fout = new FileOutputStream(path + filename);

	             // cteni zipu a zapis
	             while ((count = zis.read(buffer)) != -1) 
	             {
	                 fout.write(buffer, 0, count);             
	             }

	             fout.close(); 
	             zis.closeEntry();
	         }
	         zis.close();
	     } catch(IOException e) 
	     {
	         e.printStackTrace();
	       return false;
	     }
	     return true;
	}
	
	/**
	 * mkdirs makes sure the folder exists before listing. An empty folder returns null, so the
	 * caller keeps its old adapter; a folder holding only files returns an empty list.
	 */
	public ArrayList<String> GetDirs(String DirectoryPath) {
        ArrayList<String> MyDirs = new ArrayList<String>();
        File f = new File(DirectoryPath);
        f.mkdirs();
        File[] files = f.listFiles();
        if (files.length == 0)
            return null;
        else {
            for (int i = 0; i < files.length; i++){
                if (files[i].isDirectory()) {
                	MyDirs.add(files[i].getName());
                }
            }
        }
        return MyDirs;
    }
	
	/**
	 * Keeps any name containing ".bin" anywhere, not only at the end; returns null for an empty
	 * folder.
	 */
	public ArrayList<String> GetFiles(String DirectoryPath) {
        ArrayList<String> MyFiles = new ArrayList<String>(); 
        File f = new File(DirectoryPath);
        f.mkdirs(); 
        File[] files = f.listFiles();
        if (files.length == 0)
            return null;
        else {
            for (int i=0; i<files.length; i++) {   
            	if ( files[i].getName().contains(".bin")) MyFiles.add(files[i].getName());                
            }
        }
        return MyFiles;
    }
	
	private void carica_elenco_versioni(String percorso) {
		 try{
			// The firmware list is cleared first, since it belongs to whichever version was picked
			// before; all exceptions are swallowed.
			elenco_firmware.setAdapter(null); 
		    ArrayList<String> FilesInFolder = GetDirs(percorso);
		    if ( FilesInFolder != null ) {
		    	elenco_versioni.setAdapter(new ArrayAdapter<String>(getActivity(), 
					 R.layout.listview_versioni ,FilesInFolder));
		    }
			} catch (Exception e){	}
	}
	
	private void carica_elenco_firmware(String percorso) {
	    try{
	    	ArrayList<String> FilesInFolder = GetFiles(percorso);
	    	if ( FilesInFolder != null) {
	    		elenco_firmware.setAdapter(new ArrayAdapter<String>(getActivity(), 
						R.layout.listview_firmware ,FilesInFolder));
	    		// tabella.jpg in the same version folder is shown only when a .bin list was built
	    		// and the image exists.
	    		carica_immagine_tabella(percorso + "/tabella.jpg");
	    	}
	    } catch (Exception e){	}
	}
	
	private void carica_immagine_tabella(String percorso) {
		File imgFile = new  File(percorso);
		try{
			if(imgFile.exists()){
			 immagine_tabella.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
			}
		} catch (Exception e){	}
	}
	
	/**
	 * Logs the request, resets the timeout, sets the firmware state, and splits BOOT_VER into
	 * BYTE_L and BYTE_H through CONVERTI_LONG_BYTE. It then sends ";AT&FRW", those two bytes and a
	 * newline over USB. ISO-8859-1 turns each char 0 to 255 into exactly one byte. BOOT_VER must
	 * already have been read by VERIFICA_VERSIONE_FIRMWARE.
	 */
	private void Upgrade_Firmware() {
    	    		
    	MainActivity.inserisci_log("\nRichiesta aggiornamento firmware...");  		
    	
    	MainActivity.TimeoutFirmware= 0L; 
    	
    	MainActivity.ST.Stato = MainActivity._FIRMWARE_;
    	
    	MainActivity.CONVERTI_LONG_BYTE (MainActivity.BOOT_VER);
    	
    	String command =";AT&FRW" + (char) MainActivity.BYTE_L + (char) MainActivity.BYTE_H + "\n"; 

    	try { 
    		MainActivity.scrivi_USB( command.getBytes("ISO-8859-1") );	    		
  		} catch (Exception e) { }   
    }
	
    /**
     * Reads the file line by line. ";Boot" lines set BOOT_VER from the text 11 characters after
     * the marker, and ";Firmware" lines set FIRMWARE_VER from 15 after. Every line without ";" is
     * checked as a hex record. A mismatch zeroes both versions and returns false. Any exception
     * also returns false, including a missing file, non-numeric version text, or an empty line
     * whose substring index goes negative.
     */
    private boolean VERIFICA_VERSIONE_FIRMWARE() {
    	try{
    		boolean ret=true;      
	        InputStream instream = new FileInputStream(MainActivity.versione_aggiornamento_firmware);
	        if (instream != null)  {           
	        	InputStreamReader inputreader = new InputStreamReader(instream);
	            BufferedReader buffreader = new BufferedReader(inputreader);       
	            String line;
	            do  {
	            	line = buffreader.readLine();
	            	if ( line != null ) {
	            		int pos=line.indexOf(";Boot");
		            	if ( pos > -1) {	            		
		            		MainActivity.BOOT_VER=  Integer.valueOf(line.substring(pos + 11));
		            	}
		            	pos=line.indexOf(";Firmware");           	
		            	if ( pos > -1) {
		            		MainActivity.FIRMWARE_VER=  Integer.valueOf(line.substring(pos + 15));
		            	}
		            	if ( !line.contains(";") ) {
		            		// record checksum: two's complement of the byte sum, compared with the last byte
		            		int cks=0;
		            		// Sums the byte pairs between the leading character and the last pair,
		            		// e.g. ":03000000010203F7" sums 03,00,00,00,01,02,03 to 9.
		            		for ( int n=1; n < line.length()-2; n+=2) {
		            			String val= line.substring(n,n+2);
		            			cks += Integer.decode("0x" + val);
		            			// Wraps the sum to stay within 0 to 255 after each byte.
		            			if ( cks > 255 ) cks-=256;
		            		}
		            		// Two's complement of the sum: for 9, (9 ^ 0xFF) + 1 = 247, which
		            		// matches the final "F7"; a sum of 0 gives 256, reduced to 0 below.
		            		cks = (cks ^ 0xFF)+1;
		            		if ( cks > 255 ) cks-=256;	            		
		            		String val= line.substring( line.length()-2, line.length());
		            		int test = Integer.decode("0x" + val);
		            		if ( cks != test ) {
		            			MainActivity.BOOT_VER=  0;
		            			MainActivity.FIRMWARE_VER =  0;
		            			ret=false;
		            			break;
		            		}
		            	}
	            	}
	            	
	            } while(line != null);	            
	            buffreader.close();
	        } 
		    return ret; 
    	} catch (Exception e){ return false; }
    }
}
