package com.android.progpvmdroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.nio.charset.StandardCharsets;

public class LayGenerale extends Fragment implements View.OnClickListener {

    EditText CW_codice;
    static Switch CW_tastiere_filo_abilitate;
    static Switch CW_smallreader_abilitati;
    static Switch CW_tastiere_starlight_abilitate;
    static Switch chk_invia_WIFI,chk_Telesound,chk_Telecheck,chk_Twin,chk_abilita_WEB;
    static Switch CW_inseritore,CW_trasmetti_RADIO_2,chk_invia_GPRS_Backup,chk_invia_IP_Backup;
    static Switch CW_XPE_abilitate,CW_cicalino;
    static Switch Chk_sempre_radio_backup,chk_invia_sempre_GPRS_Backup,chk_invia_sempre_IP_Backup;
    static Switch CW_abilita_CMDRADIO;
    static EditText txt_nome_cliente,txt_area_1,txt_area_2,txt_area_3,txt_area_4,txt_area_5;
    static EditText txt_area_6,txt_area_7,txt_area_8;
    static Spinner cb_canale_radio_1,cb_canale_radio_2;
    static Switch Ck_duplex,Ck_ISO;
    static ToggleButton CW_batt_radio_stato,CW_anomalia_stato,CW_supervisione_stato;
    static EditText CW_timeout_sirena,CW_SUPERVISIONE_OGNI,CW_numero_tastiere,CW_numero_smallreader;
    static EditText CW_numero_starlight;
    static EditText CW_inseritore_ingresso,CW_parzializzazione,CW_numero_XPE;
    static Switch CW_trasmetti_RADIO,CW_trasmetti_GPRS,CW_trasmetti_SMS,CW_trasmetti_MAIL,CW_trasmetti_IP;
    static Switch CW_abilita_CENTRALINA,CW_abilita_RXM,CW_abilita_RIPETITORE;
    static Switch CW_abilita_RXM_WLINK;
    static Switch CW_TAMPER,CW_CID;
    static ToggleButton CW_manomissione_TAMPER,CW_manomissione_ALIMENTAZIONE,CW_manomissione_TASTIERA;
    static ToggleButton[] CW_INSERISCI=new ToggleButton[8];
    static ToggleButton[] CW_da_rep=new ToggleButton[6];
    static ToggleButton[] CW_da_rep2=new ToggleButton[6];
    static Button[] CW_stato_ingressi=new Button[16];
    static Button[] CW_stato_zone=new Button[48];
    static Button[] CW_stato_zone_R=new Button[16];
    static ToggleButton[] CW_stato_uscite=new ToggleButton[16];
    static ToggleButton CW_INSERISCI_DISINSERISCI;
    static TextView CW_stato_centralina;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) { 	
        View inflatedView = inflater.inflate(R.layout.fragment_generale, container, false);

        inflatedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                CW_codice.clearFocus();
                return false;
            }
        });
        return inflatedView;
    }


    @Override
    public void onViewCreated(View v,Bundle savedInstanceState){
        super.onViewCreated(v, savedInstanceState);
        int i;
        CW_codice= (EditText)getActivity().findViewById(R.id.CW_codice);
        CW_codice.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "65000")});
        CW_codice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(CW_codice.getText().length()==0) CW_codice.setText("1");
                }
            }
        });


        CW_trasmetti_RADIO= (Switch)getActivity().findViewById(R.id.CW_trasmetti_RADIO);
        CW_trasmetti_RADIO_2= (Switch)getActivity().findViewById(R.id.CW_trasmetti_RADIO_2);
        CW_trasmetti_GPRS= (Switch)getActivity().findViewById(R.id.CW_trasmetti_GPRS);
        chk_invia_GPRS_Backup= (Switch)getActivity().findViewById(R.id.chk_invia_GPRS_Backup);
        CW_trasmetti_IP= (Switch)getActivity().findViewById(R.id.CW_trasmetti_IP);
        chk_invia_IP_Backup= (Switch)getActivity().findViewById(R.id.chk_invia_IP_Backup);
        chk_invia_WIFI= (Switch)getActivity().findViewById(R.id.chk_invia_WIFI);
        chk_invia_WIFI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chk_invia_WIFI.isChecked() && !CW_trasmetti_IP.isChecked()) {
                    CW_trasmetti_IP.setChecked(true);
                }
            }
        });
        CW_trasmetti_SMS= (Switch)getActivity().findViewById(R.id.CW_trasmetti_SMS);
        CW_trasmetti_MAIL= (Switch)getActivity().findViewById(R.id.CW_trasmetti_MAIL);

        CW_abilita_CENTRALINA= (Switch)getActivity().findViewById(R.id.CW_abilita_CENTRALINA);
        CW_abilita_RXM= (Switch)getActivity().findViewById(R.id.CW_abilita_RXM);
        CW_abilita_RXM_WLINK= (Switch)getActivity().findViewById(R.id.CW_abilita_RXM_WLINK);
        CW_abilita_RIPETITORE= (Switch)getActivity().findViewById(R.id.CW_abilita_RIPETITORE);
        chk_abilita_WEB= (Switch)getActivity().findViewById(R.id.chk_abilita_WEB);
        Chk_sempre_radio_backup= (Switch)getActivity().findViewById(R.id.Chk_sempre_radio_backup);
        chk_invia_sempre_GPRS_Backup= (Switch)getActivity().findViewById(R.id.chk_invia_sempre_GPRS_Backup);
        chk_invia_sempre_IP_Backup= (Switch)getActivity().findViewById(R.id.chk_invia_sempre_IP_Backup);

        CW_TAMPER=(Switch)getActivity().findViewById(R.id.CW_TAMPER);
        CW_CID=(Switch)getActivity().findViewById(R.id.CW_CID);

        Ck_duplex= (Switch)getActivity().findViewById(R.id.Ck_duplex);
        Ck_duplex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ck_ISO.setChecked(false);
                String[] elenco_cb_radio = { "Via Rep","Diretta","Modo 5"};
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.context, android.R.layout.simple_spinner_item, elenco_cb_radio);
                cb_canale_radio_1.setAdapter(adapter);cb_canale_radio_1.setSelection(0);
            }
        });

        Ck_ISO= (Switch)getActivity().findViewById(R.id.Ck_ISO);
        Ck_ISO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ck_duplex.setChecked(false);
                String[] elenco_cb_radio = { "ISO"};
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.context, android.R.layout.simple_spinner_item, elenco_cb_radio);
                cb_canale_radio_1.setAdapter(adapter);cb_canale_radio_1.setSelection(0);
            }
        });

        CW_timeout_sirena= (EditText)getActivity().findViewById(R.id.CW_timeout_sirena);
        CW_timeout_sirena.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "10")});
        CW_timeout_sirena.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(CW_timeout_sirena.getText().length()==0) CW_timeout_sirena.setText("1");
                }
            }
        });

        CW_SUPERVISIONE_OGNI= (EditText)getActivity().findViewById(R.id.CW_SUPERVISIONE_OGNI);
        CW_SUPERVISIONE_OGNI.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "84")});
        CW_SUPERVISIONE_OGNI.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(CW_SUPERVISIONE_OGNI.getText().length()==0) CW_SUPERVISIONE_OGNI.setText("1");
                }
            }
        });

        CW_numero_tastiere= (EditText)getActivity().findViewById(R.id.CW_numero_tastiere);
        CW_numero_tastiere.setFilters(new InputFilter[]{ new InputFilterMinMax("0", "8")});
        CW_numero_tastiere.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(CW_numero_tastiere.getText().length()==0) CW_numero_tastiere.setText("0");
                }
            }
        });

        CW_numero_smallreader= (EditText)getActivity().findViewById(R.id.CW_numero_smallreader);
        CW_numero_smallreader.setFilters(new InputFilter[]{ new InputFilterMinMax("0", "4")});
        CW_numero_smallreader.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(CW_numero_smallreader.getText().length()==0) CW_numero_smallreader.setText("0");
                }
            }
        });

        CW_numero_starlight=(EditText)getActivity().findViewById(R.id.CW_numero_starlight);
        CW_numero_starlight.setFilters(new InputFilter[]{ new InputFilterMinMax("0", "8")});
        CW_numero_starlight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(CW_numero_starlight.getText().length()==0) CW_numero_starlight.setText("0");
                }
            }
        });

        CW_inseritore_ingresso=(EditText)getActivity().findViewById(R.id.CW_inseritore_ingresso);
        CW_inseritore_ingresso.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "16")});
        CW_inseritore_ingresso.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(CW_inseritore_ingresso.getText().length()==0) CW_inseritore_ingresso.setText("1");
                }
            }
        });

        CW_parzializzazione= (EditText)getActivity().findViewById(R.id.CW_parzializzazione);
        CW_parzializzazione.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "20")});
        CW_parzializzazione.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(CW_parzializzazione.getText().length()==0) CW_parzializzazione.setText("1");
                }
            }
        });

        CW_numero_XPE= (EditText)getActivity().findViewById(R.id.CW_numero_XPE);
        CW_numero_XPE.setFilters(new InputFilter[]{ new InputFilterMinMax("0", "8")});
        CW_numero_XPE.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(CW_numero_XPE.getText().length()==0) CW_numero_XPE.setText("0");
                }
            }
        });

        CW_tastiere_filo_abilitate=(Switch)getActivity().findViewById(R.id.CW_tastiere_filo_abilitate);
        CW_smallreader_abilitati=(Switch)getActivity().findViewById(R.id.CW_smallreader_abilitati);
        CW_tastiere_starlight_abilitate=(Switch)getActivity().findViewById(R.id.CW_tastiere_starlight_abilitate);
        chk_Telecheck=(Switch)getActivity().findViewById(R.id.chk_Telecheck);
        CW_inseritore=(Switch)getActivity().findViewById(R.id.CW_inseritore);
        CW_XPE_abilitate=(Switch)getActivity().findViewById(R.id.CW_XPE_abilitate);
        CW_cicalino=(Switch)getActivity().findViewById(R.id.CW_cicalino);
        chk_Twin=(Switch)getActivity().findViewById(R.id.chk_Twin);
        chk_Telesound=(Switch)getActivity().findViewById(R.id.chk_Telesound);
        CW_abilita_CMDRADIO=(Switch)getActivity().findViewById(R.id.CW_abilita_CMDRADIO);

        txt_nome_cliente=(EditText)getActivity().findViewById(R.id.txt_nome_cliente);
        txt_area_1=(EditText)getActivity().findViewById(R.id.txt_area_1);
        txt_area_2=(EditText)getActivity().findViewById(R.id.txt_area_2);
        txt_area_3=(EditText)getActivity().findViewById(R.id.txt_area_3);
        txt_area_4=(EditText)getActivity().findViewById(R.id.txt_area_4);
        txt_area_5=(EditText)getActivity().findViewById(R.id.txt_area_5);
        txt_area_6=(EditText)getActivity().findViewById(R.id.txt_area_6);
        txt_area_7=(EditText)getActivity().findViewById(R.id.txt_area_7);
        txt_area_8=(EditText)getActivity().findViewById(R.id.txt_area_8);
        cb_canale_radio_1=(Spinner)getActivity().findViewById(R.id.cb_canale_radio_1);
        cb_canale_radio_2=(Spinner)getActivity().findViewById(R.id.cb_canale_radio_2);

        CW_da_rep[0]=(ToggleButton)getActivity().findViewById(R.id.CW_da_rep_0);
        CW_da_rep[1]=(ToggleButton)getActivity().findViewById(R.id.CW_da_rep_1);
        CW_da_rep[2]=(ToggleButton)getActivity().findViewById(R.id.CW_da_rep_2);
        CW_da_rep[3]=(ToggleButton)getActivity().findViewById(R.id.CW_da_rep_3);
        CW_da_rep[4]=(ToggleButton)getActivity().findViewById(R.id.CW_da_rep_4);
        CW_da_rep[5]=(ToggleButton)getActivity().findViewById(R.id.CW_da_rep_5);

        CW_da_rep2[0]=(ToggleButton)getActivity().findViewById(R.id.CW_da_rep2_0);
        CW_da_rep2[1]=(ToggleButton)getActivity().findViewById(R.id.CW_da_rep2_1);
        CW_da_rep2[2]=(ToggleButton)getActivity().findViewById(R.id.CW_da_rep2_2);
        CW_da_rep2[3]=(ToggleButton)getActivity().findViewById(R.id.CW_da_rep2_3);
        CW_da_rep2[4]=(ToggleButton)getActivity().findViewById(R.id.CW_da_rep2_4);
        CW_da_rep2[5]=(ToggleButton)getActivity().findViewById(R.id.CW_da_rep2_5);

        for (i=0;i<6;i++) {
            final int b = i;
            CW_da_rep[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.start_audio_button(getActivity().getBaseContext());
                    reset_passa_da_rep_1();CW_da_rep[b].setChecked(true);
                }
            });
        }

        for (i=0;i<6;i++) {
            final int b = i;
            CW_da_rep2[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.start_audio_button(getActivity().getBaseContext());
                    reset_passa_da_rep_2();CW_da_rep2[b].setChecked(true);
                }
            });
        }

        CW_codice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        CW_stato_ingressi[0]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_1);
        CW_stato_ingressi[1]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_2);
        CW_stato_ingressi[2]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_3);
        CW_stato_ingressi[3]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_4);
        CW_stato_ingressi[4]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_5);
        CW_stato_ingressi[5]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_6);
        CW_stato_ingressi[6]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_7);
        CW_stato_ingressi[7]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_8);
        CW_stato_ingressi[8]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_9);
        CW_stato_ingressi[9]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_10);
        CW_stato_ingressi[10]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_11);
        CW_stato_ingressi[11]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_12);
        CW_stato_ingressi[12]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_13);
        CW_stato_ingressi[13]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_14);
        CW_stato_ingressi[14]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_15);
        CW_stato_ingressi[15]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_16);

        CW_stato_zone_R[0]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_33);
        CW_stato_zone_R[1]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_34);
        CW_stato_zone_R[2]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_35);
        CW_stato_zone_R[3]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_36);
        CW_stato_zone_R[4]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_37);
        CW_stato_zone_R[5]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_38);
        CW_stato_zone_R[6]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_39);
        CW_stato_zone_R[7]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_40);
        CW_stato_zone_R[8]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_41);
        CW_stato_zone_R[9]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_42);
        CW_stato_zone_R[10]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_43);
        CW_stato_zone_R[11]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_44);
        CW_stato_zone_R[12]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_45);
        CW_stato_zone_R[13]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_46);
        CW_stato_zone_R[14]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_47);
        CW_stato_zone_R[15]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_48);

        CW_stato_zone[0]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_17);
        CW_stato_zone[1]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_18);
        CW_stato_zone[2]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_19);
        CW_stato_zone[3]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_20);
        CW_stato_zone[4]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_21);
        CW_stato_zone[5]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_22);
        CW_stato_zone[6]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_23);
        CW_stato_zone[7]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_24);
        CW_stato_zone[8]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_25);
        CW_stato_zone[9]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_26);
        CW_stato_zone[10]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_27);
        CW_stato_zone[11]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_28);
        CW_stato_zone[12]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_29);
        CW_stato_zone[13]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_30);
        CW_stato_zone[14]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_31);
        CW_stato_zone[15]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_32);
        CW_stato_zone[16]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_49);
        CW_stato_zone[17]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_50);
        CW_stato_zone[18]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_51);
        CW_stato_zone[19]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_52);
        CW_stato_zone[20]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_53);
        CW_stato_zone[21]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_54);
        CW_stato_zone[22]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_55);
        CW_stato_zone[23]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_56);
        CW_stato_zone[24]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_57);
        CW_stato_zone[25]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_58);
        CW_stato_zone[26]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_59);
        CW_stato_zone[27]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_60);
        CW_stato_zone[28]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_61);
        CW_stato_zone[29]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_62);
        CW_stato_zone[30]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_63);
        CW_stato_zone[31]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_64);
        CW_stato_zone[32]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_65);
        CW_stato_zone[33]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_66);
        CW_stato_zone[34]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_67);
        CW_stato_zone[35]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_68);
        CW_stato_zone[36]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_69);
        CW_stato_zone[37]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_70);
        CW_stato_zone[38]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_71);
        CW_stato_zone[39]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_72);
        CW_stato_zone[40]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_73);
        CW_stato_zone[41]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_74);
        CW_stato_zone[42]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_75);
        CW_stato_zone[43]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_76);
        CW_stato_zone[44]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_77);
        CW_stato_zone[45]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_78);
        CW_stato_zone[46]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_79);
        CW_stato_zone[47]=(Button) getActivity().findViewById(R.id.CW_stato_ingressi_80);

        CW_stato_uscite[0]=(ToggleButton)getActivity().findViewById(R.id.CW_stato_uscite_1);
        CW_stato_uscite[1]=(ToggleButton)getActivity().findViewById(R.id.CW_stato_uscite_2);
        CW_stato_uscite[2]=(ToggleButton)getActivity().findViewById(R.id.CW_stato_uscite_3);
        CW_stato_uscite[3]=(ToggleButton)getActivity().findViewById(R.id.CW_stato_uscite_4);
        CW_stato_uscite[4]=(ToggleButton)getActivity().findViewById(R.id.CW_stato_uscite_5);
        CW_stato_uscite[5]=(ToggleButton)getActivity().findViewById(R.id.CW_stato_uscite_6);
        CW_stato_uscite[6]=(ToggleButton)getActivity().findViewById(R.id.CW_stato_uscite_7);
        CW_stato_uscite[7]=(ToggleButton)getActivity().findViewById(R.id.CW_stato_uscite_8);
        CW_stato_uscite[8]=(ToggleButton)getActivity().findViewById(R.id.CW_stato_uscite_9);
        CW_stato_uscite[9]=(ToggleButton)getActivity().findViewById(R.id.CW_stato_uscite_10);
        CW_stato_uscite[10]=(ToggleButton)getActivity().findViewById(R.id.CW_stato_uscite_11);
        CW_stato_uscite[11]=(ToggleButton)getActivity().findViewById(R.id.CW_stato_uscite_12);
        CW_stato_uscite[12]=(ToggleButton)getActivity().findViewById(R.id.CW_stato_uscite_13);
        CW_stato_uscite[13]=(ToggleButton)getActivity().findViewById(R.id.CW_stato_uscite_14);
        CW_stato_uscite[14]=(ToggleButton)getActivity().findViewById(R.id.CW_stato_uscite_15);
        CW_stato_uscite[15]=(ToggleButton)getActivity().findViewById(R.id.CW_stato_uscite_16);

        CW_anomalia_stato=(ToggleButton)getActivity().findViewById(R.id.CW_anomalia_stato);
        CW_manomissione_TAMPER=(ToggleButton)getActivity().findViewById(R.id.CW_manomissione_TAMPER);
        CW_manomissione_ALIMENTAZIONE=(ToggleButton)getActivity().findViewById(R.id.CW_manomissione_ALIMENTAZIONE);
        CW_manomissione_TASTIERA=(ToggleButton)getActivity().findViewById(R.id.CW_manomissione_TASTIERA);
        CW_batt_radio_stato=(ToggleButton)getActivity().findViewById(R.id.CW_batt_radio_stato);
        CW_supervisione_stato=(ToggleButton)getActivity().findViewById(R.id.CW_supervisione_stato);
        CW_stato_centralina=(TextView)getActivity().findViewById(R.id.CW_stato_centralina);

        CW_INSERISCI[0]=(ToggleButton)getActivity().findViewById(R.id.CW_INSERISCI_1);
        CW_INSERISCI[1]=(ToggleButton)getActivity().findViewById(R.id.CW_INSERISCI_2);
        CW_INSERISCI[2]=(ToggleButton)getActivity().findViewById(R.id.CW_INSERISCI_3);
        CW_INSERISCI[3]=(ToggleButton)getActivity().findViewById(R.id.CW_INSERISCI_4);
        CW_INSERISCI[4]=(ToggleButton)getActivity().findViewById(R.id.CW_INSERISCI_5);
        CW_INSERISCI[5]=(ToggleButton)getActivity().findViewById(R.id.CW_INSERISCI_6);
        CW_INSERISCI[6]=(ToggleButton)getActivity().findViewById(R.id.CW_INSERISCI_7);
        CW_INSERISCI[7]=(ToggleButton)getActivity().findViewById(R.id.CW_INSERISCI_8);

        CW_INSERISCI_DISINSERISCI=(ToggleButton)getActivity().findViewById(R.id.CW_INSERISCI_DISINSERISCI);

        for (i=0;i<8;i++) {
            CW_INSERISCI[i].setOnClickListener(this);
        }

        CW_INSERISCI_DISINSERISCI.setOnClickListener(this);

        for (i=0;i<16;i++) {
            CW_stato_uscite[i].setOnClickListener(AttivazioniListener);
        }

        CW_abilita_RXM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CW_abilita_RXM_WLINK.setChecked(false);
            }
        });

        CW_abilita_RXM_WLINK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CW_abilita_RXM.setChecked(false);
            }
        });

        if(MainActivity.buffer_ok){assegna_dati();}
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        MainActivity.start_audio_button(getActivity().getBaseContext());
        int STATO=0;
        String AREA="";

        MainActivity.CONVERTI_LONG_BYTE(MainActivity.codice_tecnico);
        if(Integer.parseInt(MainActivity.CW_VERSIONE.getText().toString())<2295) {
            switch (v.getId()) {
                case R.id.CW_INSERISCI_DISINSERISCI:
                    AREA=Character.toString('c');
                    if(CW_INSERISCI_DISINSERISCI.isChecked()) STATO=1;
                    break;
                case R.id.CW_INSERISCI_1:
                    AREA="A";
                    if(CW_INSERISCI[0].isChecked()) STATO=1;
                    break;
                case R.id.CW_INSERISCI_2:
                    AREA="B";
                    if(CW_INSERISCI[1].isChecked()) STATO=1;
                    break;
                case R.id.CW_INSERISCI_3:
                    AREA="C";
                    if(CW_INSERISCI[2].isChecked()) STATO=1;
                    break;
            }
        }else{
            switch (v.getId()) {
                case R.id.CW_INSERISCI_DISINSERISCI:
                    AREA=Character.toString('c');
                    if(CW_INSERISCI_DISINSERISCI.isChecked()) STATO=1;
                    break;
                case R.id.CW_INSERISCI_1:
                    AREA=Character.toString('\0');
                    if(CW_INSERISCI[0].isChecked()) STATO=1;
                    break;
                case R.id.CW_INSERISCI_2:
                    AREA=Character.toString('\u0001');
                    if(CW_INSERISCI[1].isChecked()) STATO=1;
                    break;
                case R.id.CW_INSERISCI_3:
                    AREA=Character.toString('\u0002');
                    if(CW_INSERISCI[2].isChecked()) STATO=1;
                    break;
                case R.id.CW_INSERISCI_4:
                    AREA=Character.toString('\u0003');
                    if(CW_INSERISCI[3].isChecked()) STATO=1;
                    break;
                case R.id.CW_INSERISCI_5:
                    AREA=Character.toString('\u0004');
                    if(CW_INSERISCI[4].isChecked()) STATO=1;
                    break;
                case R.id.CW_INSERISCI_6:
                    AREA=Character.toString('\u0005');
                    if(CW_INSERISCI[5].isChecked()) STATO=1;
                    break;
                case R.id.CW_INSERISCI_7:
                    AREA=Character.toString('\u0006');
                    if(CW_INSERISCI[6].isChecked()) STATO=1;
                    break;
                case R.id.CW_INSERISCI_8:
                    AREA=Character.toString('\u0007');
                    if(CW_INSERISCI[7].isChecked()) STATO=1;
                    break;
            }
        }

        // ;AT&CST<stato><area><codice H><codice L>
        String comando = ";AT&CST"+(char)STATO+AREA+(char)MainActivity.BYTE_H+(char)MainActivity.BYTE_L;
        try {
            MainActivity.scrivi_USB(comando.getBytes("ISO-8859-1"));
        } catch (Exception e) {
        }
    }

    private static void reset_passa_da_rep_1(){
        CW_da_rep[0].setChecked(false);
        CW_da_rep[1].setChecked(false);
        CW_da_rep[2].setChecked(false);
        CW_da_rep[3].setChecked(false);
        CW_da_rep[4].setChecked(false);
        CW_da_rep[5].setChecked(false);
    }

    private static void reset_passa_da_rep_2(){
        CW_da_rep2[0].setChecked(false);
        CW_da_rep2[1].setChecked(false);
        CW_da_rep2[2].setChecked(false);
        CW_da_rep2[3].setChecked(false);
        CW_da_rep2[4].setChecked(false);
        CW_da_rep2[5].setChecked(false);
    }

    View.OnClickListener AttivazioniListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.start_audio_button(getActivity().getBaseContext());

            int STATO=0;
            int QUALE=0;

            switch (v.getId()) {
                case R.id.CW_stato_uscite_1: QUALE=0; if(CW_stato_uscite[0].isChecked()) STATO=1; break;
                case R.id.CW_stato_uscite_2: QUALE=1; if(CW_stato_uscite[1].isChecked()) STATO=1; break;
                case R.id.CW_stato_uscite_3: QUALE=2; if(CW_stato_uscite[2].isChecked()) STATO=1; break;
                case R.id.CW_stato_uscite_4: QUALE=3; if(CW_stato_uscite[3].isChecked()) STATO=1; break;
                case R.id.CW_stato_uscite_5: QUALE=4; if(CW_stato_uscite[4].isChecked()) STATO=1; break;
                case R.id.CW_stato_uscite_6: QUALE=5; if(CW_stato_uscite[5].isChecked()) STATO=1; break;
                case R.id.CW_stato_uscite_7: QUALE=6; if(CW_stato_uscite[6].isChecked()) STATO=1; break;
                case R.id.CW_stato_uscite_8: QUALE=7; if(CW_stato_uscite[7].isChecked()) STATO=1; break;
                case R.id.CW_stato_uscite_9: QUALE=8; if(CW_stato_uscite[8].isChecked()) STATO=1; break;
                case R.id.CW_stato_uscite_10: QUALE=9; if(CW_stato_uscite[9].isChecked()) STATO=1; break;
                case R.id.CW_stato_uscite_11: QUALE=10; if(CW_stato_uscite[10].isChecked()) STATO=1; break;
                case R.id.CW_stato_uscite_12: QUALE=11; if(CW_stato_uscite[11].isChecked()) STATO=1; break;
                case R.id.CW_stato_uscite_13: QUALE=12; if(CW_stato_uscite[12].isChecked()) STATO=1; break;
                case R.id.CW_stato_uscite_14: QUALE=13; if(CW_stato_uscite[13].isChecked()) STATO=1; break;
                case R.id.CW_stato_uscite_15: QUALE=14; if(CW_stato_uscite[14].isChecked()) STATO=1; break;
                case R.id.CW_stato_uscite_16: QUALE=15; if(CW_stato_uscite[15].isChecked()) STATO=1; break;
            }
            // Stato 0=OFF 1=ON, uscita da 0 a 15
            String comando = ";AT&ATT"+(char)STATO+(char)QUALE;
            try {
                MainActivity.scrivi_USB(comando.getBytes());
            } catch (Exception e) {}
        }
    };

    private static boolean isBitSet(int number, int position) {
        int currPos = 1;
        int temp=number;
        while (number!=0 && currPos<= position){
            if (temp%2==1 && currPos==position) return true;
            temp= temp/2;
            currPos++;
        }
        return false;
    }

    private static String estrai_stringa(int inizio,int len){
        String str_tmp="";
        int n;
        for ( n=0;n<len;n++) str_tmp=str_tmp+(char)MainActivity.g.PARAMETRI[inizio+n];
        return str_tmp.trim();
    }

    public static void assegna_dati(){
        CW_trasmetti_RADIO.setChecked(isBitSet(MainActivity.g.PARAMETRI[304],1));
        CW_trasmetti_RADIO_2.setChecked(isBitSet(MainActivity.g.PARAMETRI[248],2));
        Chk_sempre_radio_backup.setChecked(isBitSet(MainActivity.g.PARAMETRI[304],7));
        CW_trasmetti_GPRS.setChecked(isBitSet(MainActivity.g.PARAMETRI[304],2));
        chk_invia_GPRS_Backup.setChecked(isBitSet(MainActivity.g.PARAMETRI[305],3));
        chk_invia_sempre_GPRS_Backup.setChecked(isBitSet(MainActivity.g.PARAMETRI[305],4));
        CW_trasmetti_IP.setChecked(isBitSet(MainActivity.g.PARAMETRI[304],3));
        chk_invia_IP_Backup.setChecked(isBitSet(MainActivity.g.PARAMETRI[305],1));
        chk_invia_sempre_IP_Backup.setChecked(isBitSet(MainActivity.g.PARAMETRI[305],2));
        chk_invia_WIFI.setChecked(isBitSet(MainActivity.g.PARAMETRI[262],7));
        CW_trasmetti_SMS.setChecked(isBitSet(MainActivity.g.PARAMETRI[304],8));
        CW_trasmetti_MAIL.setChecked(isBitSet(MainActivity.g.PARAMETRI[305],5));
        CW_abilita_CENTRALINA.setChecked(isBitSet(MainActivity.g.PARAMETRI[304],4));
        CW_abilita_RXM.setChecked(isBitSet(MainActivity.g.PARAMETRI[304],5));
        CW_abilita_RXM_WLINK.setChecked(isBitSet(MainActivity.g.PARAMETRI[39],7));
        CW_abilita_RIPETITORE.setChecked(isBitSet(MainActivity.g.PARAMETRI[304],6));
        chk_abilita_WEB.setChecked(isBitSet(MainActivity.g.PARAMETRI[248],3));
        CW_TAMPER.setChecked(isBitSet(MainActivity.g.PARAMETRI[29],6));
        CW_CID.setChecked(isBitSet(MainActivity.g.PARAMETRI[248],7));
        if(isBitSet(MainActivity.g.PARAMETRI[38],1)) {
            Ck_duplex.setChecked(true);
            Ck_ISO.setChecked(false);
            String[] elenco_cb_radio = { "Via Rep","Diretta","Modo 5"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.context, android.R.layout.simple_spinner_item, elenco_cb_radio);
            cb_canale_radio_1.setAdapter(adapter);
            if(MainActivity.g.PARAMETRI[306]==3) {
                cb_canale_radio_1.setSelection(1);
            }else if(MainActivity.g.PARAMETRI[306]==5) {
                cb_canale_radio_1.setSelection(2);
            }else{
                cb_canale_radio_1.setSelection(0);
            }
        }else{
            Ck_duplex.setChecked(false);
            Ck_ISO.setChecked(true);
            String[] elenco_cb_radio = { "ISO"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.context, android.R.layout.simple_spinner_item, elenco_cb_radio);
            cb_canale_radio_1.setAdapter(adapter);cb_canale_radio_1.setSelection(0);
        }

        CW_timeout_sirena.setText(String.valueOf(MainActivity.g.PARAMETRI[116]));
        CW_SUPERVISIONE_OGNI.setText(String.valueOf(MainActivity.g.PARAMETRI[119]));
        CW_numero_tastiere.setText(String.valueOf(MainActivity.g.PARAMETRI[21]));
        CW_tastiere_filo_abilitate.setChecked(!(CW_numero_tastiere.getText().toString().equals("0")));
        CW_numero_smallreader.setText(String.valueOf(MainActivity.g.PARAMETRI[267]));
        CW_smallreader_abilitati.setChecked((MainActivity.g.PARAMETRI[267] != 0));
        CW_numero_starlight.setText(String.valueOf(MainActivity.g.PARAMETRI[31]));
        CW_tastiere_starlight_abilitate.setChecked((MainActivity.g.PARAMETRI[31] != 0));
        chk_Telecheck.setChecked(isBitSet(MainActivity.g.PARAMETRI[123],2));
        CW_inseritore_ingresso.setText(String.valueOf(MainActivity.g.PARAMETRI[118]));
        CW_inseritore.setChecked(isBitSet(MainActivity.g.PARAMETRI[39],3));
        CW_parzializzazione.setText(String.valueOf(MainActivity.g.PARAMETRI[117]));
        CW_numero_XPE.setText(String.valueOf(MainActivity.g.PARAMETRI[268]));
        CW_XPE_abilitate.setChecked((MainActivity.g.PARAMETRI[268] != 0));
        CW_cicalino.setChecked(isBitSet(MainActivity.g.PARAMETRI[248],1));
        chk_Twin.setChecked(isBitSet(MainActivity.g.PARAMETRI[123],4));
        chk_Telesound.setChecked(isBitSet(MainActivity.g.PARAMETRI[123],3));
        CW_abilita_CMDRADIO.setChecked(isBitSet(MainActivity.g.PARAMETRI[248],6));

        String str_tmp;
        str_tmp=estrai_stringa(2995,32);txt_nome_cliente.setText((str_tmp.equals("")) ? "NOME CLIENTE" : str_tmp);
        str_tmp=estrai_stringa(2738,32);txt_area_1.setText((str_tmp.equals("")) ? "AREA 1"     : str_tmp);
        str_tmp=estrai_stringa(2770,32);txt_area_2.setText((str_tmp.equals("")) ? "AREA 2"      : str_tmp);
        str_tmp=estrai_stringa(2802,32);txt_area_3.setText((str_tmp.equals("")) ? "AREA 3"      : str_tmp);
        str_tmp=estrai_stringa(2834,32);txt_area_4.setText((str_tmp.equals("")) ? "AREA 4"      : str_tmp);
        str_tmp=estrai_stringa(2866,32);txt_area_5.setText((str_tmp.equals("")) ? "AREA 5"      : str_tmp);
        str_tmp=estrai_stringa(2898,32);txt_area_6.setText((str_tmp.equals("")) ? "AREA 6"      : str_tmp);
        str_tmp=estrai_stringa(2930,32);txt_area_7.setText((str_tmp.equals("")) ? "AREA 7"      : str_tmp);
        str_tmp=estrai_stringa(2962,32);txt_area_8.setText((str_tmp.equals("")) ? "AREA 8"      : str_tmp);

        if(MainActivity.g.PARAMETRI[307]==4){
            cb_canale_radio_2.setSelection(1);
        }else if(MainActivity.g.PARAMETRI[307]==6){
            cb_canale_radio_2.setSelection(2);
        }else{
            cb_canale_radio_2.setSelection(0);
        }

        reset_passa_da_rep_1();
        if(MainActivity.g.PARAMETRI[303]<6) CW_da_rep[MainActivity.g.PARAMETRI[303]].setChecked(true);
        reset_passa_da_rep_2();
        if(MainActivity.g.PARAMETRI[312]<6) CW_da_rep2[MainActivity.g.PARAMETRI[312]].setChecked(true);
    }

    public static void imposta(Boolean val,int pos,int position){
        position = position - 1;
        if (val) {
            MainActivity.g.PARAMETRI[pos] |= 1 << position;
        } else {
            MainActivity.g.PARAMETRI[pos] &= ~(1 << position);
        }
    }

    public static void converti_byte_stringa(String str,int byte_start,int len){
        int i,lenStr;
        lenStr=len;
        if(str.length()<len) lenStr=str.length();

        byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1);
        for (i=0;i<lenStr;i++){
            MainActivity.g.PARAMETRI[byte_start+i]=bytes[i] & 0xFF;
        }
        for (i=bytes.length;i<len;i++){
            MainActivity.g.PARAMETRI[byte_start+i]=0;
        }
    }

    public static void imposta_dati(){
        // a field still focused and left empty takes its default, as when focus leaves it
        View campo = MainActivity.activity.getWindow().getDecorView().findFocus(); if (campo != null) campo.clearFocus();
        imposta(CW_trasmetti_RADIO.isChecked(),304,1);
        imposta(CW_trasmetti_RADIO_2.isChecked(),248,2);
        imposta(Chk_sempre_radio_backup.isChecked(),304,7);
        imposta(CW_trasmetti_GPRS.isChecked(),304,2);
        imposta(chk_invia_GPRS_Backup.isChecked(),305,3);
        imposta(chk_invia_sempre_GPRS_Backup.isChecked(),305,4);
        imposta(CW_trasmetti_IP.isChecked(),304,3);
        imposta(chk_invia_IP_Backup.isChecked(),305,1);
        imposta(chk_invia_sempre_IP_Backup.isChecked(),305,2);
        imposta(chk_invia_WIFI.isChecked(),262,7);
        imposta(CW_trasmetti_SMS.isChecked(),304,8);
        imposta(CW_trasmetti_MAIL.isChecked(),305,5);
        imposta(CW_abilita_CENTRALINA.isChecked(),304,4);
        imposta(CW_abilita_RXM.isChecked(),304,5);
        imposta(CW_abilita_RXM_WLINK.isChecked(),39,7);
        imposta(CW_abilita_RIPETITORE.isChecked(),304,6);
        imposta(chk_abilita_WEB.isChecked(),248,3);
        imposta(CW_TAMPER.isChecked(),29,6);
        imposta(CW_CID.isChecked(),248,7);

        MainActivity.g.PARAMETRI[116]=Integer.valueOf(CW_timeout_sirena.getText().toString());
        MainActivity.g.PARAMETRI[119]=Integer.valueOf(CW_SUPERVISIONE_OGNI.getText().toString());
        MainActivity.g.PARAMETRI[21]=Integer.valueOf(CW_numero_tastiere.getText().toString());
        MainActivity.g.PARAMETRI[267]=Integer.valueOf(CW_numero_smallreader.getText().toString());

        MainActivity.g.PARAMETRI[31]=Integer.valueOf(CW_numero_starlight.getText().toString());
        imposta(chk_Telecheck.isChecked(),123,2);
        MainActivity.g.PARAMETRI[118]=Integer.valueOf(CW_inseritore_ingresso.getText().toString());
        imposta(CW_inseritore.isChecked(),39,3);
        MainActivity.g.PARAMETRI[117]=Integer.valueOf(CW_parzializzazione.getText().toString());
        MainActivity.g.PARAMETRI[268]=Integer.valueOf(CW_numero_XPE.getText().toString());
        imposta(CW_cicalino.isChecked(),248,1);
        imposta(chk_Twin.isChecked(),123,4);
        imposta(chk_Telesound.isChecked(),123,3);
        imposta(CW_abilita_CMDRADIO.isChecked(),248,6);
        converti_byte_stringa(txt_nome_cliente.getText().toString(),2995,32);
        converti_byte_stringa(txt_area_1.getText().toString(),2738,32);
        converti_byte_stringa(txt_area_2.getText().toString(),2770,32);
        converti_byte_stringa(txt_area_3.getText().toString(),2802,32);
        converti_byte_stringa(txt_area_4.getText().toString(),2834,32);
        converti_byte_stringa(txt_area_5.getText().toString(),2866,32);
        converti_byte_stringa(txt_area_6.getText().toString(),2898,32);
        converti_byte_stringa(txt_area_7.getText().toString(),2930,32);
        converti_byte_stringa(txt_area_8.getText().toString(),2962,32);

        if(cb_canale_radio_1.getSelectedItemPosition()==1){
            MainActivity.g.PARAMETRI[306]=3;
        }else if(cb_canale_radio_1.getSelectedItemPosition()==2){
            MainActivity.g.PARAMETRI[306]=5;
        }else if(cb_canale_radio_1.getSelectedItemPosition()==0){
            MainActivity.g.PARAMETRI[306]=0;
        }
        if(cb_canale_radio_2.getSelectedItemPosition()==1){
            MainActivity.g.PARAMETRI[307]=4;
        }else if(cb_canale_radio_2.getSelectedItemPosition()==2){
            MainActivity.g.PARAMETRI[307]=6;
        }else if(cb_canale_radio_2.getSelectedItemPosition()==0){
            MainActivity.g.PARAMETRI[307]=0;
        }

        if(CW_da_rep[0].isChecked()){
            MainActivity.g.PARAMETRI[303]=0;
        }else if(CW_da_rep[1].isChecked()){
            MainActivity.g.PARAMETRI[303]=1;
        }else if(CW_da_rep[2].isChecked()){
            MainActivity.g.PARAMETRI[303]=2;
        }else if(CW_da_rep[3].isChecked()){
            MainActivity.g.PARAMETRI[303]=3;
        }else if(CW_da_rep[4].isChecked()){
            MainActivity.g.PARAMETRI[303]=4;
        }else if(CW_da_rep[5].isChecked()){
            MainActivity.g.PARAMETRI[303]=5;
        }
        if(CW_da_rep2[0].isChecked()){
            MainActivity.g.PARAMETRI[312]=0;
        }else if(CW_da_rep2[1].isChecked()){
            MainActivity.g.PARAMETRI[312]=1;
        }else if(CW_da_rep2[2].isChecked()){
            MainActivity.g.PARAMETRI[312]=2;
        }else if(CW_da_rep2[3].isChecked()){
            MainActivity.g.PARAMETRI[312]=3;
        }else if(CW_da_rep2[4].isChecked()){
            MainActivity.g.PARAMETRI[312]=4;
        }else if(CW_da_rep2[5].isChecked()){
            MainActivity.g.PARAMETRI[312]=5;
        }
    }
}
