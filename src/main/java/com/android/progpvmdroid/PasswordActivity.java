/*
 * Lets the user view and change the six-character startup code kept in "prv_IP". On create it
 * decodes the stored value with the device id, the same XOR as PasswordAccessoActivity, and shows
 * the result; Save re-encodes the edited text and commits it, while Exit closes without writing.
 * It reads MainActivity.prefs, so MainActivity must have set that field before this screen opens.
 */
package com.android.progpvmdroid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class PasswordActivity extends Activity {
	EditText txt_password;
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.password);
		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		  txt_password = (EditText)findViewById(R.id.txt_password);
		  String pwd_sistema_codificata = MainActivity.prefs.getString("prv_IP", "000000");
			String txt_hd_tmp = getDeviceId(this);
			byte[] HDD_XX = txt_hd_tmp.getBytes();
			byte[] passw_XX = pwd_sistema_codificata.getBytes();
            String pwd_sistema = "";
            
            // Decodes by XORing each stored byte with the matching device-id byte and appending
            // the result as a decimal number; both strings must be at least six bytes long.
            pwd_sistema+=(passw_XX[0] ^ HDD_XX[0]);
			pwd_sistema+=(passw_XX[1] ^ HDD_XX[1]);
			pwd_sistema+=(passw_XX[2] ^ HDD_XX[2]);
			pwd_sistema+=(passw_XX[3] ^ HDD_XX[3]);
			pwd_sistema+=(passw_XX[4] ^ HDD_XX[4]);
			pwd_sistema+=(passw_XX[5] ^ HDD_XX[5]);
		  txt_password.setText(pwd_sistema);
		  // Places the caret after the shown code so typing continues at its end.
		  txt_password.setSelection(txt_password.getText().length());
		  Button btEsci = (Button) findViewById(R.id.btEsci);
		  btEsci.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
		    	  MainActivity.start_audio_button(PasswordActivity.this);
		    	  finish();
			  }
		  });
		  Button btSalva = (Button) findViewById(R.id.btSalva);
		  btSalva.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
		    	  MainActivity.start_audio_button(PasswordActivity.this);
		  		// Only an exactly six-character entry is saved; otherwise the click does nothing
		  		// and the screen stays open.
		  		if(txt_password.getText().toString().length()==6){
		  			SharedPreferences.Editor editor = MainActivity.prefs.edit();
		  			String txt_hd_tmp = getDeviceId(PasswordActivity.this);
					byte[] HDD_XX = txt_hd_tmp.getBytes();
					byte[] passw_XX = txt_password.getText().toString().getBytes();
					String PASSWORD_AVVIO = "";
					// Encodes as '0' plus the XOR: typed '6' (0x36) with device byte '1' (0x31)
					// gives 7, stored as '7'; decoding later gives 0x37 ^ 0x31 = 6, appended as
					// "6". When both the typed and the device characters are digits the XOR stays
					// below 16, so decoding always returns the typed digit.
					PASSWORD_AVVIO+=(char)('0'+(passw_XX[0] ^ HDD_XX[0]));
					PASSWORD_AVVIO+=(char)('0'+(passw_XX[1] ^ HDD_XX[1]));
					PASSWORD_AVVIO+=(char)('0'+(passw_XX[2] ^ HDD_XX[2]));
					PASSWORD_AVVIO+=(char)('0'+(passw_XX[3] ^ HDD_XX[3]));
					PASSWORD_AVVIO+=(char)('0'+(passw_XX[4] ^ HDD_XX[4]));
					PASSWORD_AVVIO+=(char)('0'+(passw_XX[5] ^ HDD_XX[5]));
		  			editor.putString("prv_IP", PASSWORD_AVVIO);
		  			// commit writes synchronously, so the new value is on disk before this screen
		  			// closes and PasswordAccessoActivity next reads it.
		  			editor.commit();
		  			finish();
		  		}
			  }});
	  }
	  public static String getDeviceId(final Context context) {
	        String s = "";
	        try {
	        	final TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        	s =  tManager.getDeviceId() ;
	        } catch  (Exception e) {}
	       return s ;
	    }
	@Override
	protected void onResume() {
		super.onResume(); 
	}
}
