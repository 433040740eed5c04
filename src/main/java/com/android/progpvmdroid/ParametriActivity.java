/*
 * Displays values held in static fields of MainActivity, namely program and build version, serial
 * number, production, ADJ and centrale, and links to the password and licence screens. The values
 * are copied once in onCreate, so any change made while this screen exists appears only after it
 * is recreated. Each button plays the shared button sound first; Esci finishes the activity, and
 * the other two start a new one on top.
 */
package com.android.progpvmdroid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ParametriActivity extends Activity 
{
 	TextView versione_droid;
 	TextView versione_build;
 	TextView numero_di_serie;
 	TextView produzione;
 	TextView ADJ;
 	TextView centrale;
 	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.parametri);
	  // Forcing landscape view
	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	  versione_droid = (TextView) findViewById(R.id.versione_droid);
	  // Concatenating with a string literal makes the value a String whatever its type, so setText
	  // shows it as text rather than treating an int as a resource id.
	  versione_droid.setText(""+MainActivity.ver_prog);
	  versione_build = (TextView) findViewById(R.id.versione_build);
	  versione_build.setText(""+MainActivity.ver_build);
	  numero_di_serie = (TextView) findViewById(R.id.numero_di_serie);
	  numero_di_serie.setText(MainActivity.numero_di_serie);
	  produzione = (TextView) findViewById(R.id.produzione);
	  produzione.setText(MainActivity.produzione);
	  ADJ = (TextView) findViewById(R.id.ADJ);
	  ADJ.setText(MainActivity.ADJ);
	  centrale = (TextView) findViewById(R.id.centrale);
	  centrale.setText(MainActivity.centrale);      
      Button btEsci = (Button) findViewById(R.id.btEsci);
      btEsci.setOnClickListener(new View.OnClickListener() 
  	  {
  	       public void onClick(View v) 
  	       {
  	    	 MainActivity.start_audio_button(ParametriActivity.this);
  	    	 finish();
  	       }
  	  });      
      Button btPassword = (Button) findViewById(R.id.btPassword);
      btPassword.setOnClickListener(new View.OnClickListener() 
	  {
	       public void onClick(View v) 
	       {
	    	 MainActivity.start_audio_button(ParametriActivity.this);
	    	 startActivity(new Intent(ParametriActivity.this, PasswordActivity.class));
	       }
	  });
      Button btLicenze = (Button) findViewById(R.id.btLicenze);
      btLicenze.setOnClickListener(new View.OnClickListener() 
	  {
	       public void onClick(View v) 
	       {
	    	 MainActivity.start_audio_button(ParametriActivity.this);
	    	 startActivity(new Intent(ParametriActivity.this, LicenzeActivity.class));
	       }
	  });
	}
}
