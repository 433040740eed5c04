/*
 * Shows a device's network and GPRS settings and copies them to and from the shared int array
 * MainActivity.g.PARAMETRI. Addresses are four consecutive entries, ports are a low byte then a
 * high byte, flags are single bits, and texts are fixed-length, zero-padded character runs.
 * onViewCreated binds the views to static fields, and then assegna_dati fills them from the array.
 * onPause calls imposta_dati to write the edited values back. Both transfers run only while
 * MainActivity.buffer_ok is true.
 */
package com.android.progpvmdroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * The views are kept in static fields so that the static assegna_dati and imposta_dati can reach
 * them. Each call of onViewCreated rebinds them, so those methods act on whichever views were
 * bound last.
 */
public class LayGPRS extends Fragment {
			
	static EditText txt_IP,
	txt_gateway,
	txt_mask,
	txt_DNS,
	txt_MAC_1_4,
	txt_MAC_5,
	txt_MAC_6,
	txt_hostname_1,
	txt_IP_GPRS_centrale,
	txt_porta_GPRS_centrale_1,
	txt_hostname_2,
	txt_IP_GPRS_centrale2,
	txt_porta_GPRS_centrale_2,
	txt_utente_HTTP,
	txt_porta_HTTP,
	TXT_NETWORK_WIFI,
	txt_password_WIFI,
	TXT_PIN_SIM;
	
	/**
	 * The DHCP switch maps to bit 5 of entry 248, and the always-online switch maps to bit 4 of
	 * entry 39. The DynDNS switch has no bit of its own; its state comes from the DynDNS hostname
	 * text.
	 */
	static Switch CW_DHCP,
	CW_Abilita_GPRS_sempre_online,
	CW_abilita_DynDNS;
	
	static Spinner cb_antenna_wifi;	
	
	/**
	 * cb_APN holds the 20 characters at entries 200..219, and txt_HostName_DynDNS holds the 50 at
	 * 2600..2649.
	 */
	static EditText cb_APN,
	cb_dyndns,	
	txt_HostName_DynDNS,
	txt_User_DynDNS,
	txt_Password_DynDNS;
		
	@Override
	public View  onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {				
		
		// Returns the inflated layout; the lookups in onViewCreated then go through getActivity()
		// rather than through this view.
		View view = inflater.inflate(R.layout.fragment_gprs,null);             
        return view;
    }
	
	//alla chiusura salva i dati in MainActivity.g.PARAMETRI
	@Override
    public void onPause() { 
       super.onPause();
       // Skipping the save when buffer_ok is false means that fields which assegna_dati never
       // filled are not written over the array.
       if(MainActivity.buffer_ok)
    	   imposta_dati();
       
		
    }

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
       
       super.onViewCreated(view, savedInstanceState);
       
     //IP Statico   
      		txt_IP =  (EditText) getActivity().findViewById(R.id.txt_IP);
      		
      		txt_gateway =  (EditText) getActivity().findViewById(R.id.txt_gateway);
      		txt_mask =  (EditText) getActivity().findViewById(R.id.txt_mask);
      		txt_DNS =  (EditText) getActivity().findViewById(R.id.txt_DNS);
      		txt_MAC_1_4  =  (EditText) getActivity().findViewById(R.id.txt_MAC_1_4);
      		txt_MAC_5  =  (EditText) getActivity().findViewById(R.id.txt_MAC_5);
      		txt_MAC_6  =  (EditText) getActivity().findViewById(R.id.txt_MAC_6);
      		
      		
      		txt_hostname_1 =  (EditText) getActivity().findViewById(R.id.txt_hostname_1);
      		
      		txt_IP_GPRS_centrale  =  (EditText) getActivity().findViewById(R.id.txt_IP_GPRS_centrale);
      		txt_porta_GPRS_centrale_1 =  (EditText) getActivity().findViewById(R.id.txt_porta_GPRS_centrale_1);
      		// The filter is given the bounds "1" and "65535". The focus listener puts "1" into the
      		// field when focus leaves it empty, so the Integer.parseInt call in imposta_dati
      		// receives digits.
      		txt_porta_GPRS_centrale_1.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "65535") });
         	txt_porta_GPRS_centrale_1.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
         	    @Override
         	    public void onFocusChange(View v, boolean hasFocus) {
         	       
         	       	if(!hasFocus)
         	       	{
         	       		 if (txt_porta_GPRS_centrale_1.getText().length() == 0) 
     	            	 {
     	            		 txt_porta_GPRS_centrale_1.setText("1");
     	            	 }
         	       	}
         	    }
         	});
      		
      		txt_hostname_2 =  (EditText) getActivity().findViewById(R.id.txt_hostname_2);
      		txt_IP_GPRS_centrale2  =  (EditText) getActivity().findViewById(R.id.txt_IP_GPRS_centrale2);
      		txt_porta_GPRS_centrale_2 =  (EditText) getActivity().findViewById(R.id.txt_porta_GPRS_centrale_2);
      		// The second server port follows the same rules as the first: the same bounds and "1"
      		// as the default when left empty.
      		txt_porta_GPRS_centrale_2.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "65535") });
      		
         	txt_porta_GPRS_centrale_2.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
         	    @Override
         	    public void onFocusChange(View v, boolean hasFocus) {
         	       
         	       	if(!hasFocus)
         	       	{
         	       		 if (txt_porta_GPRS_centrale_2.getText().length() == 0) 
     	            	 {
     	            		 txt_porta_GPRS_centrale_2.setText("1");
     	            	 }
         	       	}
         	    }
         	});
      		
      		
      		
     
      		txt_utente_HTTP =  (EditText) getActivity().findViewById(R.id.txt_utente_HTTP);
      		txt_porta_HTTP =  (EditText) getActivity().findViewById(R.id.txt_porta_HTTP);
      		// The HTTP port gets the same bounds and the same empty-field default as the server
      		// ports.
      		txt_porta_HTTP.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "65535") });
      		
         	txt_porta_HTTP.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
         	    @Override
         	    public void onFocusChange(View v, boolean hasFocus) {
         	       
         	       	if(!hasFocus)
         	       	{
         	       		 if (txt_porta_HTTP.getText().length() == 0) 
     	            	 {
     	            		 txt_porta_HTTP.setText("1");
     	            	 }
         	       	}
         	    }
         	});
         	
         	TXT_NETWORK_WIFI =  (EditText) getActivity().findViewById(R.id.TXT_NETWORK_WIFI);
      		txt_password_WIFI =  (EditText) getActivity().findViewById(R.id.txt_password_WIFI);
      		
      		TXT_PIN_SIM =  (EditText) getActivity().findViewById(R.id.TXT_PIN_SIM);
    		
      		cb_APN =  (EditText) getActivity().findViewById(R.id.cb_APN);
      		
      		cb_dyndns  =  (EditText) getActivity().findViewById(R.id.cb_dyndns);
      		
      		txt_HostName_DynDNS =  (EditText) getActivity().findViewById(R.id.txt_HostName_DynDNS);
      		txt_User_DynDNS =  (EditText) getActivity().findViewById(R.id.txt_User_DynDNS);
      		txt_Password_DynDNS =  (EditText) getActivity().findViewById(R.id.txt_Password_DynDNS);		
      		
      		CW_DHCP = (Switch) getActivity().findViewById(R.id.CW_DHCP);
      		CW_Abilita_GPRS_sempre_online = (Switch) getActivity().findViewById(R.id.CW_Abilita_GPRS_sempre_online);
    		CW_abilita_DynDNS = (Switch) getActivity().findViewById(R.id.CW_abilita_DynDNS);
    		cb_antenna_wifi = (Spinner) getActivity().findViewById(R.id.cb_antenna_wifi);
      		
	    	// assegna_dati must run after all the lookups above, because it writes to every bound
	    	// field.
	    	if(MainActivity.buffer_ok)
	    	{
	    		assegna_dati();
	    	}
    } 
	
	/*************************************************************************
	 * 
	 * verifica se il bit nella location è a 1
	 *  
	 *****************************************************************************/
	private static boolean isBitSet(int b, int location)
	{
	   // location counts from 1, so the bit tested is location-1. b is only checked for zero; temp
	   // is halved once per step until currPos reaches location. Example: b=16 and location=5
	   // halve temp to 8, 4, 2 and 1, and at currPos 5 the odd temp returns true.
	   int currPos = 1, temp = b;

		while (b != 0 && currPos <= location)
		{
			if (temp % 2 == 1 && currPos == location)
				return true;
			else
				temp /= 2;
			
			currPos++;
		}

		return false;
	}  
	
	private static String estrai_stringa(int inizio, int len)
	{	
		
		
		// Each array entry is cast to a char. trim() removes leading and trailing characters up to
		// the space, including the zero padding that converti_byte_stringa writes. The result can
		// therefore be shorter than len.
		String str_tmp = ""; 
	   
	    for(int n = 0; n<len;n++)
	    {
	    	str_tmp += (char)MainActivity.g.PARAMETRI[inizio+n];  	
	    }
	    
	    return str_tmp.trim();
	}
	
	
	/*************************************************************************
	 * 
	 * Assegna i dati ai campi
	 *  
	 *****************************************************************************/
	
	public static void assegna_dati()
	{   
		//ip
  	    txt_IP.setText(String.valueOf(MainActivity.g.PARAMETRI[178]) + "." + String.valueOf(MainActivity.g.PARAMETRI[179]) + "." + String.valueOf(MainActivity.g.PARAMETRI[180]) + "." + String.valueOf(MainActivity.g.PARAMETRI[181])); 
	    
	    //Gateway
	    txt_gateway.setText(String.valueOf(MainActivity.g.PARAMETRI[182]) + "." + String.valueOf(MainActivity.g.PARAMETRI[183]) + "." + String.valueOf(MainActivity.g.PARAMETRI[184]) + "." + String.valueOf(MainActivity.g.PARAMETRI[185]));
	    
	  //subnet mask
	    txt_mask.setText(String.valueOf(MainActivity.g.PARAMETRI[186]) + "." + String.valueOf(MainActivity.g.PARAMETRI[187]) + "." + String.valueOf(MainActivity.g.PARAMETRI[188]) + "." + String.valueOf(MainActivity.g.PARAMETRI[189]));
	    
	        
	    // Like the three addresses above, the DNS address is four entries printed in decimal and
	    // joined by dots. Calling this method before onViewCreated has bound the fields throws
	    // NullPointerException.
	    txt_DNS.setText(String.valueOf(MainActivity.g.PARAMETRI[308]) + "." + String.valueOf(MainActivity.g.PARAMETRI[309]) + "." + String.valueOf(MainActivity.g.PARAMETRI[310]) + "." + String.valueOf(MainActivity.g.PARAMETRI[311]));	    
	   
	    
	    //MAC1_4
	    txt_MAC_1_4.setText("40D8550B");
	    
	    
	    // toHexString gives lowercase without padding, so one zero is added in front. For example,
	    // 10 becomes "a" and then "0a", while 255 stays "ff".
	    String tmp =Integer.toHexString(MainActivity.g.PARAMETRI[324]); //mac5
	    if(tmp.length() == 1)
	    	tmp = "0" + tmp;
		
	    txt_MAC_5.setText(tmp);
		
	    
		// MAC byte 6 is padded the same way as byte 5.
		tmp =Integer.toHexString(MainActivity.g.PARAMETRI[325]); //mac6
		if(tmp.length() == 1)
		    tmp = "0" + tmp;
	    txt_MAC_6.setText(tmp);   
	    
	    //DHCP
	    CW_DHCP.setChecked(isBitSet(MainActivity.g.PARAMETRI[248], 5));
	    
	    
	    //HostName del PC remoto (GSM)
	    String str_tmp = estrai_stringa(3690, 50);
	   
	    // Hostname 1 takes entries 3690..3739. Hostname 2 starts at 3741, so entry 3740 is left
	    // alone by this screen.
	    txt_hostname_1.setText(str_tmp);
	    
	    //	IP del PC remoto (GSM)
	    txt_IP_GPRS_centrale.setText(String.valueOf(MainActivity.g.PARAMETRI[ 170]) + "." + String.valueOf(MainActivity.g.PARAMETRI[ 171])  + "." + String.valueOf(MainActivity.g.PARAMETRI[ 172])  + "." + String.valueOf(MainActivity.g.PARAMETRI[ 173]));   
	    
	    //Porta TCP del PC remoto (GSM)
	    txt_porta_GPRS_centrale_1.setText(CONVERTI_BYTE_LONG_STRING(MainActivity.g.PARAMETRI[220], MainActivity.g.PARAMETRI[221] ));
	    
	    
	  //HostName del PC remoto (GSM)
	     str_tmp = estrai_stringa(3741, 50);	   
	    // Like the first server, the second server's port is rebuilt from a low and a high byte,
	    // here at 222 and 223.
	    txt_hostname_2.setText(str_tmp);
	    
	    
	    //	IP del PC remoto (GSM)
	    txt_IP_GPRS_centrale2.setText(String.valueOf(MainActivity.g.PARAMETRI[ 174]) + "." + String.valueOf(MainActivity.g.PARAMETRI[ 175])  + "." + String.valueOf(MainActivity.g.PARAMETRI[ 176])  + "." + String.valueOf(MainActivity.g.PARAMETRI[ 177]));   
	    
	    //Porta TCP del PC remoto (GSM)
	    txt_porta_GPRS_centrale_2.setText(CONVERTI_BYTE_LONG_STRING(MainActivity.g.PARAMETRI[222], MainActivity.g.PARAMETRI[223] ));
	      
	  //HTTP
	    str_tmp = estrai_stringa(516, 6);
	    // The HTTP user is the 6 characters at 516..521; its port is the pair 528 (low) and 529
	    // (high).
	    txt_utente_HTTP.setText(str_tmp);  
	    txt_porta_HTTP.setText(CONVERTI_BYTE_LONG_STRING(MainActivity.g.PARAMETRI[528],MainActivity.g.PARAMETRI[529]));
	    
	    
	    //8053
	  //WIFI
	    str_tmp = estrai_stringa(8053, 50);
	    // The network name is entries 8053..8102, and the password that follows is 8155..8204.
	    TXT_NETWORK_WIFI.setText(str_tmp);
	    
	    //8155
	    str_tmp = estrai_stringa(8155, 50);
	    txt_password_WIFI.setText(str_tmp);
	    
	    
	  //PIN SIM
	    TXT_PIN_SIM.setText(
	    		String.valueOf((char)MainActivity.g.PARAMETRI[190]) +
	    		String.valueOf((char)MainActivity.g.PARAMETRI[191]) +
	    		String.valueOf((char)MainActivity.g.PARAMETRI[192]) +
	    		String.valueOf((char)MainActivity.g.PARAMETRI[193]));
	    
	    
	  //apn
	    str_tmp = estrai_stringa(200, 20);
	    	    
	    // The APN is limited to 20 characters; imposta_dati writes it back to the same range.
	    cb_APN.setText(str_tmp);
	    
	    
	  //[39] Abilita GPRS sempre on-line
	    CW_Abilita_GPRS_sempre_online.setChecked(isBitSet(MainActivity.g.PARAMETRI[39], 4));
	    
	    //DynDNS
	    str_tmp = estrai_stringa(2600, 50);
	    txt_HostName_DynDNS.setText(str_tmp);	
	    
	    // The switch is checked exactly when the trimmed DynDNS hostname is not empty.
	    // imposta_dati does not store the switch, so its state is rebuilt from the hostname each
	    // time.
	    CW_abilita_DynDNS.setChecked((txt_HostName_DynDNS.getText().toString().equals("")) ? false : true);
	   
	      
	}
	
		
	
	
	private static String CONVERTI_BYTE_LONG_STRING(int byte_l, int byte_h)
	{
	    // The high byte is weighted by 256. For example, low 144 and high 31 give 31*256+144 =
	    // 8080, and the largest pair, 255 and 255, gives 65535.
	    int tmp = byte_h  * 256 + byte_l;
	    return String.valueOf(tmp);
	}	
	
	/*************************************************************************
	 * 
	 * IMPOSTA IL BITS della variabile variabili.PARAMETRI
	 * @param val il valore da impostare
	 * @param pos il registro della variabile
	 * @param position la location della variabile
	 * 
	 *****************************************************************************/
	
	public static void imposta(Boolean val, int pos, int position)
	{	    
	   // Subtraction binds tighter than the shift, so the mask is 1 << (position-1). For example,
	   // pos 248 and position 5 give mask 16. OR sets that bit and AND with the complement clears
	   // it, leaving the other bits as they were. The bit numbering matches isBitSet, so a value
	   // written here reads back the same.
	   if(val)
	   	MainActivity.g.PARAMETRI[pos] = (MainActivity.g.PARAMETRI[pos] | (1 << position-1));		 
		    
	   else	   	
		MainActivity.g.PARAMETRI[pos] = (MainActivity.g.PARAMETRI[pos] & ~(1 << position-1));		
	}   
	
	/*************************************************************************
	 * 
	 * copia i byte in un'altra variabile nelle variabili.PARAMETRI
	 *  
	 *****************************************************************************/
	
	public static void converti_byte_stringa(String str, int byte_start, int len)
	{
		
		    // len1 is the smaller of len and the text length, so text longer than len is cut at
		    // len characters.
		    int len1 = len;
		    if(str.length() < len)
		    	len1 = str.length();
		    // One ISO-8859-1 byte per character, so len1 counts both.
		    byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1); 
		    
			 for(int n = 0; n<len1;n++)
			 {
				 	// Stored as 0..255, the char that estrai_stringa casts it back to.
				 	MainActivity.g.PARAMETRI[byte_start+n] = bytes[n] & 0xFF;	
					   
			 }
			
			 // Zero-fills from the end of the text to the end of the field. For example, "abc"
			 // with len 6 sets entries 3..5 to 0. Text that fills or exceeds len gets no fill.
			 for(int n = bytes.length; n<len;n++)
			 {
				 	MainActivity.g.PARAMETRI[byte_start+n] = 0;	
					   
			 }
	}
	
	
	/*************************************************************************
	 * 
	 * salva i dati sulle variabile globale variabili.PARAMETRI
	 *  
	 *****************************************************************************/
	
	public static void imposta_dati()
	{
		// a field still focused and left empty takes its default, as when focus leaves it
		View campo = MainActivity.activity.getWindow().getDecorView().findFocus(); if (campo != null) campo.clearFocus();
		// The addresses are saved in the order IP, gateway, mask, DNS, then server 1 and server 2.
		try{
		  
			// Each address has its own try block, so a text that InetAddress cannot parse keeps
			// that address's old bytes and the others are still saved. A hostname in these fields
			// is resolved by name lookup, and an IPv6 result would give a 16-byte array of which
			// only the first four bytes are stored.
			byte bytes[] = InetAddress.getByName(txt_IP.getText().toString()).getAddress();
			// & 0xFF turns a negative Java byte back into 0..255. For example, -64 becomes 192,
			// the value assegna_dati prints.
			MainActivity.g.PARAMETRI[ 178] = bytes[0] & 0xFF;
			MainActivity.g.PARAMETRI[ 179] = bytes[1] & 0xFF;
			MainActivity.g.PARAMETRI[ 180] = bytes[2] & 0xFF;
			MainActivity.g.PARAMETRI[ 181] = bytes[3] & 0xFF;
			
		}catch(Exception ex) { System.err.println(ex); }
		try{
			//gateway
		    byte bytes[] = InetAddress.getByName(txt_gateway.getText().toString()).getAddress();
			MainActivity.g.PARAMETRI[ 182] = bytes[0] & 0xFF;
			MainActivity.g.PARAMETRI[ 183] = bytes[1] & 0xFF;
			MainActivity.g.PARAMETRI[ 184] = bytes[2] & 0xFF;
			MainActivity.g.PARAMETRI[ 185] = bytes[3] & 0xFF;
			
		}catch(Exception ex) { System.err.println(ex); }
		try{
			 //subnet mask    
			byte bytes[] = InetAddress.getByName(txt_mask.getText().toString()).getAddress();
			MainActivity.g.PARAMETRI[ 186] = bytes[0] & 0xFF;
			MainActivity.g.PARAMETRI[ 187] = bytes[1] & 0xFF;
			MainActivity.g.PARAMETRI[ 188] = bytes[2] & 0xFF;
			MainActivity.g.PARAMETRI[ 189] = bytes[3] & 0xFF;
			   
			
			
		}catch(Exception ex) { System.err.println(ex); }
		try{
			byte bytes[] = InetAddress.getByName(txt_DNS.getText().toString()).getAddress();
			MainActivity.g.PARAMETRI[ 308] = bytes[0] & 0xFF;
			MainActivity.g.PARAMETRI[ 309] = bytes[1] & 0xFF;
			MainActivity.g.PARAMETRI[ 310] = bytes[2] & 0xFF;
			MainActivity.g.PARAMETRI[ 311] = bytes[3] & 0xFF;			
			
		}catch(Exception ex) { System.err.println(ex); }
		try{
			//	IP del PC remoto (GSM)
			byte bytes[] = InetAddress.getByName(txt_IP_GPRS_centrale.getText().toString()).getAddress();
						
			MainActivity.g.PARAMETRI[ 170] = bytes[0] & 0xFF;
			MainActivity.g.PARAMETRI[ 171] = bytes[1] & 0xFF;
			MainActivity.g.PARAMETRI[ 172] = bytes[2] & 0xFF;
			MainActivity.g.PARAMETRI[ 173] = bytes[3] & 0xFF;   			
			
		}catch(Exception ex) { System.err.println(ex); }
		try{
			//	IP del PC remoto (GSM)
			byte bytes[] = InetAddress.getByName(txt_IP_GPRS_centrale2.getText().toString()).getAddress();
						
			MainActivity.g.PARAMETRI[ 174] = bytes[0] & 0xFF;
			MainActivity.g.PARAMETRI[ 175] = bytes[1] & 0xFF;
			MainActivity.g.PARAMETRI[ 176] = bytes[2] & 0xFF;
			MainActivity.g.PARAMETRI[ 177] = bytes[3] & 0xFF;   			
		
			
			
		}catch(Exception ex)
		{
			System.err.println(ex);
		}
		   
		   // An empty or non-hex MAC field keeps its old byte. Example: text "1A" is decoded from
		   // "0x1A" to 26.
		   try { MainActivity.g.PARAMETRI[ 324] = Integer.decode("0x" + txt_MAC_5.getText()); } catch(NumberFormatException ex) { System.err.println(ex); } //mac5
		   // The same decoding applies to MAC byte 6. txt_MAC_1_4 is never read back, since
		   // assegna_dati always shows fixed text in it.
		   try { MainActivity.g.PARAMETRI[ 325] = Integer.decode("0x" + txt_MAC_6.getText()); } catch(NumberFormatException ex) { System.err.println(ex); } //mac6
		   
		   // Uses the same bit as the read in assegna_dati: entry 248, bit 5 counted from 1.
		   imposta(CW_DHCP.isChecked(), 248, 5);  //Richiedi indirizzo IP tramite DHCP (1=SI)
		   
		   // Each text goes back to the range it was read from, with the same length, so zero
		   // padding replaces any leftover characters of a longer earlier value.
		   converti_byte_stringa(txt_hostname_1.getText().toString(), 3690, 50);
		   converti_byte_stringa(txt_hostname_2.getText().toString(), 3741, 50);		   
		   
		   converti_byte_stringa(txt_utente_HTTP.getText().toString(), 516, 6);
		   converti_byte_stringa(TXT_NETWORK_WIFI.getText().toString(), 8053, 50);
		  
		   converti_byte_stringa(txt_password_WIFI.getText().toString(), 8155, 50);

		   converti_byte_stringa(cb_APN.getText().toString(), 200, 20); //  [200] [C8]  APN 
		   
		   imposta(CW_Abilita_GPRS_sempre_online.isChecked(), 39, 4);  //Abilita GPRS sempre on-line [39] [27]
		   
		   converti_byte_stringa(txt_HostName_DynDNS.getText().toString(), 2600, 50);
		
		   // The PIN is stored in entries 190..193, which assegna_dati reads back as four raw
		   // characters without trimming.
		   converti_byte_stringa(TXT_PIN_SIM.getText().toString(), 190, 4);
		   
		  
		  //porte TCP (byte basso, byte alto)
		   int val = Integer.parseInt(txt_porta_GPRS_centrale_1.getText().toString());
		   // The cast binds before &, so the first line keeps bits 0..7 and the second keeps bits
		   // 8..15. For example, 8080 stores 144 at entry 220 and 31 at entry 221.
		   // Integer.parseInt runs outside any try block, so the "1" default set when focus
		   // leaves, together with the clearFocus call above, keeps it from receiving an empty
		   // field.
		   MainActivity.g.PARAMETRI[220] = (byte)val & 0xFF;
		   MainActivity.g.PARAMETRI[221] = (byte)(val >>> 8) & 0xFF;		    
		  
		   // The second port is split the same way into entries 222 and 223.
		   val = Integer.parseInt(txt_porta_GPRS_centrale_2.getText().toString());
		   MainActivity.g.PARAMETRI[222] = (byte)val & 0xFF;
		   MainActivity.g.PARAMETRI[223] = (byte)(val >>> 8) & 0xFF;	
		   
		   // The HTTP port is split into entries 528 and 529, the pair assegna_dati combines.
		   val = Integer.parseInt(txt_porta_HTTP.getText().toString());
		   MainActivity.g.PARAMETRI[528] = (byte)val & 0xFF;
		   MainActivity.g.PARAMETRI[529] = (byte)(val >>> 8) & 0xFF;	   
	   
	}
}
