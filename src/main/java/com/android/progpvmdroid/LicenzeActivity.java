/*
 * Shows the licences returned by Verifiche.verifica_abilitazione on a landscape screen, with one
 * button that closes it and one that opens CreaLicenzeActivity. The list is read in onResume, so
 * it is refreshed on first display and again on returning from the creation screen.
 */
package com.android.progpvmdroid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LicenzeActivity extends Activity 
{
 	TextView txt_elenco_licenze;
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.licenze);
	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      txt_elenco_licenze = (TextView) findViewById(R.id.txt_elenco_licenze);
      Button btEsci = (Button) findViewById(R.id.btEsci);
      btEsci.setOnClickListener(new View.OnClickListener() 
  	  {
  	       public void onClick(View v) 
  	       {
  	    	 MainActivity.start_audio_button(LicenzeActivity.this);
  	    	 finish();
  	       }
  	  });      
      // CreaLicenzeActivity starts on top of this activity, which stays on the stack and rereads
      // the list when it resumes.
      Button btAggiungi = (Button) findViewById(R.id.btAggiungi);
      btAggiungi.setOnClickListener(new View.OnClickListener() 
	  {
	       public void onClick(View v) 
	       {
	    	 MainActivity.start_audio_button(LicenzeActivity.this);
	    	 startActivity(new Intent(LicenzeActivity.this, CreaLicenzeActivity.class));
	       }
	  });
	}
	private void leggi_licenze()
	{
		String licenze_lette = Verifiche.verifica_abilitazione();
    	// A result shorter than three characters counts as no licences and is replaced by a fixed
    	// message.
    	if (licenze_lette.length() < 3)
    		txt_elenco_licenze.setText("Nessuna licenza presente");
    	else 
    		txt_elenco_licenze.setText(licenze_lette);
	}
	@Override
	public void onResume() // Fired when  returning to this activity
	{
		    super.onResume();
		    leggi_licenze();	   
	}	
}
