/*
 * Requests a history log from the device over USB and turns the received bytes into readable
 * lines. Each button calls richiesta_storico, which sets the shared state ST.Stato to _STORICO_,
 * resets TimeoutStorico, clears txt_storico and sends ";AT&STO" followed by a type digit and a
 * choice digit. controlla_BUFFER_STORICO then expects the reply to be in buffer_rx. It verifies a
 * one-byte sum over the payload and decodes it in 12-byte records, appending one line per record
 * to txt_storico. progressBar and txt_storico are static so that this static parser can reach the
 * views found in onViewCreated.
 */
package com.android.progpvmdroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import static com.android.progpvmdroid.MainActivity.ST;
import static com.android.progpvmdroid.MainActivity._STORICO_;
import static com.android.progpvmdroid.MainActivity.TimeoutStorico;
import static com.android.progpvmdroid.MainActivity.buffer_rx;
import static com.android.progpvmdroid.MainActivity.inserisci_log;
import static com.android.progpvmdroid.MainActivity.scrivi_USB;

public class LaySTORICO extends Fragment {

    Button btEventi_100;
    Button btEventi_250;
    Button btEventi_500;
    Button btEventi_1000;
    static ProgressBar progressBar;
    static TextView txt_storico;
    Button btSistema_100;
    Button btSistema_250;
    Button btSistema_500;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storico, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar)this.getActivity().findViewById(R.id.progressBar);
        txt_storico = (TextView)this.getActivity().findViewById(R.id.txt_storico);

        btEventi_100 = (Button)this.getActivity().findViewById(R.id.btEventi_100);
        // Event buttons send type 1 with choice digits 0 to 3 in button order, and the system
        // buttons below send type 0 with choice digits 0 to 2.
        btEventi_100.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                richiesta_storico(1,0);
            }
        });

        btEventi_250 = (Button)this.getActivity().findViewById(R.id.btEventi_250);
        btEventi_250.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                richiesta_storico(1,1);
            }
        });

        btEventi_500 = (Button)this.getActivity().findViewById(R.id.btEventi_500);
        btEventi_500.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                richiesta_storico(1,2);
            }
        });
        btEventi_1000 = (Button)this.getActivity().findViewById(R.id.btEventi_1000);
        btEventi_1000.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                richiesta_storico(1,3);
            }
        });

        btSistema_100 = (Button)this.getActivity().findViewById(R.id.btSistema_100);
        btSistema_100.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                richiesta_storico(0,0);
            }
        });

        btSistema_250 = (Button)this.getActivity().findViewById(R.id.btSistema_250);
        btSistema_250.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                richiesta_storico(0,1);
            }
        });

        btSistema_500 = (Button)this.getActivity().findViewById(R.id.btSistema_500);
        btSistema_500.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                richiesta_storico(0,2);
            }
        });
    }

    @Override public void onPause(){
        super.onPause();
    }

    /**
     * Shows the progress bar, resets the timeout counter and switches ST.Stato before writing, so
     * the shared state already marks a history read when the request goes out.
     */
    private void richiesta_storico(int tipo, int tot){
        MainActivity.start_audio_button(getActivity());

        progressBar.setVisibility(ProgressBar.VISIBLE);
        TimeoutStorico = 0;
        /* Inizio comando storico ... */
        ST.Stato = _STORICO_;
        txt_storico.setText("");
        if( tipo == 0) inserisci_log("\nLettura storico sistema...");
        else inserisci_log("\nLettura storico eventi...");
        // tipo and tot are appended as decimal text; e.g. tipo 1 and tot 2 give ";AT&STO12".
        String comando = ";AT&STO"+tipo+tot;
        try {
            scrivi_USB(comando.getBytes());
        } catch (Exception e) {
        }
    }

    /**
     * TOTALE_BYTE counts the payload bytes, including the final check byte, which start at
     * buffer_rx offset 12.
     */
    public static void controlla_BUFFER_STORICO(int TOTALE_BYTE){
        try{
            inserisci_log("\nAnalisi storico...");
            int[]buffer_storico_intero = new int[TOTALE_BYTE];
            for(int n=0; n<TOTALE_BYTE; n++) {
                // Masking turns each signed byte into 0 to 255, so later comparisons and codes are
                // unsigned.
                buffer_storico_intero[n] = (buffer_rx[12+n] & 0x00ff);
            }
            byte cks = 0;
            // The compound assignment narrows to byte on every step, so the sum wraps modulo 256;
            // e.g. bytes 10 and 250 sum to 4, and it matches a check byte of 4.
            for(int n=0; n<TOTALE_BYTE-1; n++) cks += buffer_storico_intero[n];
            byte test_byte = (byte)buffer_storico_intero[TOTALE_BYTE-1];

            if(cks != test_byte){
                inserisci_log("\nErrore lettura, riprovare !");
            }else{
                int Pos = 0;
                // Integer division drops the check byte and any partial record, so a total of 1201
                // bytes gives 100 records.
                int _STOR_CONTA = TOTALE_BYTE / 12;
                int tmp = 0;
                for(int n=0; n<_STOR_CONTA; n++){
                    // Pos restarts at each 12-byte boundary, so one record's reads never carry
                    // over into the next.
                    Pos = n * 12;
                    String str_tmp2 = String.format("%04d",n+1)+" - ";
                    // Bytes 0 to 2 print as two-digit values joined by dashes, and bytes 3 to 5
                    // print as two-digit values joined by colons.
                    str_tmp2 += String.format("%02d-",buffer_storico_intero[Pos++]);
                    str_tmp2 += String.format("%02d-",buffer_storico_intero[Pos++]);
                    str_tmp2 += String.format("%02d ",buffer_storico_intero[Pos++]);

                    str_tmp2 += String.format("%02d:",buffer_storico_intero[Pos++]);
                    str_tmp2 += String.format("%02d:",buffer_storico_intero[Pos++]);
                    str_tmp2 += String.format("%02d ",buffer_storico_intero[Pos++]);

                    Boolean INFO_TECNICO = false;
                    Boolean CENTRALINA = false;

                    // Byte 6 is the record type and selects which of the three layouts below
                    // decodes bytes 7 to 11.
                    tmp = buffer_storico_intero[Pos++];

                    if(tmp == 0) str_tmp2 += ("   INFORMAZIONE ");
                    else if(tmp == 1) str_tmp2 += ("   ALLARME            ");
                    else if(tmp == 2) str_tmp2 += ("   MANOMISSIONE ");
                    else if(tmp == 3) str_tmp2 += ("   INFORMAZIONE ");
                    else if(tmp == 4){ str_tmp2 += ("   PROGRAM       "); INFO_TECNICO = true; }
                    else if(tmp == 5){ str_tmp2 += ("   OPERAZIONE         "); CENTRALINA = true; }
                    else str_tmp2 += ("   EXTA               ");

                    // Type 5 skips bytes 7 and 8, describes byte 9 with ricava_log_USB, and then
                    // steps back to byte 7 for the source.
                    if(CENTRALINA){
                        Pos+=2;
                        tmp = buffer_storico_intero[Pos++];
                        str_tmp2 += MainActivity.ricava_log_USB(tmp,false);

                        // source of the operation is the byte right after the record type
                        tmp = buffer_storico_intero[Pos-3];
                        // Sources: below 33 is shown as is; 33 to 72 subtracts 40, e.g. 45 gives
                        // 5; 100 to 132 subtracts 100. Values 90 and 140 read bytes 10 and 11 as a
                        // high and low pair minus 1, e.g. 0x01,0x02 gives 257. Any other value
                        // adds no source text.
                        if(tmp < 33) str_tmp2 += " DA TASTIERA ("+tmp+")";
                        else if(tmp < 73) str_tmp2 += " DA TELECOMANDO ("+(tmp-40)+")";
                        else if(tmp == 80) str_tmp2 += " DA CENTRALE";
                        else if(tmp == 90){
                            tmp = buffer_storico_intero[Pos++] * 256;
                            tmp += buffer_storico_intero[Pos++];
                            str_tmp2 += " DA TECNICO "+(tmp-1);
                        }else if(tmp == 140){
                            tmp = buffer_storico_intero[Pos++] * 256;
                            tmp += buffer_storico_intero[Pos++];
                            str_tmp2 += " DA WEB UTENTE "+(tmp-1);
                        }else if(tmp >= 100 && tmp < 133) str_tmp2 += "  PROXY ("+(tmp-100)+")";

                    }else if(INFO_TECNICO){
                        // Type 4 skips byte 7. Bytes 8 and 9 give 2 for a read, and anything else
                        // is shown as a write. Bytes 10 and 11 give a technician number, printed
                        // only when above 0.
                        str_tmp2 += "        >( PVM ) ";
                        Pos+=1;

                        tmp = buffer_storico_intero[Pos++] * 256;
                        tmp += buffer_storico_intero[Pos++];

                        if(tmp == 0x0002)   str_tmp2 += "LETTURA";
                        else                str_tmp2 += "SCRITTURA";

                        tmp = buffer_storico_intero[Pos++] * 256;
                        tmp += buffer_storico_intero[Pos++];
                        if(tmp > 0) str_tmp2 += " DA TECNICO ("+tmp+")";
                    }
                    else {
                        // Byte 7 is a zone: 0 prints none, above 32 is a radio zone minus 32 (35
                        // gives 3), 17 to 32 is a wired zone minus 16 (20 gives 4), and 1 to 16 is
                        // a wired zone as is.
                        tmp = buffer_storico_intero[Pos++];
                        String str_tmp3 = "";
                        if(tmp > 0) {
                            if (buffer_storico_intero[Pos-1] > 32) {
                                str_tmp3 = " Zona Radio(" + (buffer_storico_intero[Pos-1] - 32) + ")";
                            } else if (buffer_storico_intero[Pos-1] > 16) {
                                str_tmp3 = " Zona Filo(" + (buffer_storico_intero[Pos-1] - 16) + ")";
                            } else {
                                str_tmp3 = " Zona Filo(" + buffer_storico_intero[Pos-1] + ")";
                            }
                        }

                        tmp = buffer_storico_intero[Pos++] * 256;
                        tmp += buffer_storico_intero[Pos++];

                        // Bytes 8 and 9 form the event code, where 48 prints a wait marker. Any
                        // other code is described by ricava_log_USB, and bytes 10 and 11 follow in
                        // parentheses when they are above 0.
                        if(tmp == 48) str_tmp2 += "   >ATTESA...";
                        else{
                            str_tmp2 += "   "+MainActivity.ricava_log_USB(tmp,false)+str_tmp3;
                            tmp = buffer_storico_intero[Pos++] * 256;
                            tmp += buffer_storico_intero[Pos++];
                            if(tmp > 0) str_tmp2 += "  ("+tmp+")";
                    }

                    }
                    txt_storico.append(str_tmp2+"\n");
                }
                inserisci_log("\nStorico letto !");
            }
        }catch (Exception e) {
            // This also catches a TOTALE_BYTE of 0, where reading index -1 throws, and a total
            // that reads past the end of buffer_rx.
            inserisci_log("\nErrore lettura storico, riprovare !");
            }
    }
}
