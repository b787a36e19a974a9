/*
 * Shows the archived entries as a list and opens the tapped one in a pager. onCreate loads the
 * stored Miesieczniki into lista. onCreateView records "numeryarchiwalne" under "pozycja" in the
 * "danenuras" preferences, hides the pager and starts a Watek task with "miesieczniki" each time.
 * miesieczniki turns the fetched rows into entries, rewrites the table and re-reads lista, or
 * falls back to the stored lista; wyswietlListe then fills the ListView. A row tap puts a one-page
 * MyAdapterMiesieczniki for that row into the pager.
 */
package com.developer.kasper.nuras;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

public class NumeryArchiwalneTab extends Fragment{
    View rootView;
    ViewPager mViewPager;
    Watek watek;
    ProgressBar progressBar;
    ArrayAdapter<String> adapter = null;
    ListView list;
    ArrayList<Miesieczniki> lista =new ArrayList<Miesieczniki>();
    ArrayList<Miesieczniki> lista_miesieczniki =new ArrayList<Miesieczniki>();
    SharedPreferences.Editor  edytor;
    SharedPreferences sp;
    BazaDanych dbhelper;
    SQLiteDatabase database;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //sprawdza bazę danymi czy nie ma już wcześniej zapisanych miesięczników
        dbhelper = new BazaDanych(getContext());
        // A failure is ignored and leaves lista empty; it is refilled once miesieczniki runs.
        try {
            database = dbhelper.getWritableDatabase();
            lista = dbhelper.zczytajMiesieczniki(database);
            dbhelper.close();
        }catch (Exception e){}
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.numery_archiwalne, container, false);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBarNumeryArchiwalne);

        //restartuje shared preferences
        sp = getContext().getSharedPreferences("danenuras", Context.MODE_PRIVATE);
        edytor = sp.edit();
        edytor.putString("pozycja", "numeryarchiwalne");
        // commit writes synchronously; PokazNews and PokazMiesieczniki write the same key, so it
        // holds whichever of them wrote last.
        edytor.commit();

        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Hidden until a row is tapped in wyswietlListe.
        mViewPager.setVisibility(View.GONE);

            //uruchamia asynctaska
            watek = new Watek(getContext(),NumeryArchiwalneTab.this);
            // The task starts on every view creation, even with stored entries; the list appears
            // only when miesieczniki calls wyswietlListe.
            if ( watek .getStatus() != AsyncTask.Status.RUNNING ){
                watek.execute("miesieczniki"); //wykonuje watek
            }

        return rootView;
    }

    //zczytuje dane z arraylisty przesłanej przez asynctaska
    public void miesieczniki(ArrayList<HashMap<String, String>> lista) {
        // The parameter lista hides the field, so the stored list is reached as this.lista
        // throughout.
        lista_miesieczniki.clear();
        try {

            // lista.size() runs before the null test, so a null list throws and the catch path
            // shows stored data; an empty list shows them too.
            if(lista.size()>0 && lista!=null) {
                // A missing or non-numeric id throws and jumps to the catch before the table is
                // touched.
                for (int i = 0; i < lista.size(); i++) {
                    int id_temp = Integer.parseInt(lista.get(i).get("id")); //konwertuje string na int
                    lista_miesieczniki.add(new Miesieczniki(id_temp, lista.get(i).get("nazwa"), lista.get(i).get("datadodania"), lista.get(i).get("nazwapliku")));
                }
                // The fetched entries are not merged: after the onUpgrade call every parsed entry
                // is written and lista is re-read from the database.
                dbhelper = new BazaDanych(getContext());
                database = dbhelper.getWritableDatabase();
                dbhelper.onUpgrade(database,1,1); //zeruje tabelę w bazie danych

                Log.i("TEST",lista_miesieczniki.size()+" "+this.lista.size());
                for (int i = 0; i < lista_miesieczniki.size(); i++) {
                    dbhelper.dodajDoBazy(lista_miesieczniki.get(i), database);
                }
                // Re-reading instead of copying lista_miesieczniki makes the row positions follow
                // the order zczytajMiesieczniki returns.
                this.lista= dbhelper.zczytajMiesieczniki(database);
                dbhelper.close();
                wyswietlListe(this.lista);

            } else {
                // An empty fetched list leaves the table alone and shows the stored entries.
                wyswietlListe(this.lista);
            }
        }catch (Exception e){
            // Any failure above lands here; a fresh helper re-reads the table and shows it, so if
            // the failure followed some writes, those writes are what appear. A second failure is
            // swallowed and wyswietlListe is not called.
            Log.i("TEST","błąd z listą");
            try {
                dbhelper=new BazaDanych(getContext());
                database = dbhelper.getWritableDatabase();
                this.lista = dbhelper.zczytajMiesieczniki(database);
                dbhelper.close();
                wyswietlListe(this.lista);


            }catch(Exception b){}
        }
    }




    //funkcje porównujące gotową listę miesięczników z miesięcznikami z bazy danych i sprawdza czy trzeba usunąć lub dodać
    private void sprawdzMiesieczniki(){
        for(int i=0; i<lista_miesieczniki.size(); i++){
            if(lista.size()>0) {
                for (int j = 0; j < lista.size(); j++) {
                    if (lista_miesieczniki.get(i).getId() == lista.get(j).getId()) {
                        break;
                    }if (lista_miesieczniki.get(i).getId() != lista.get(j).getId() && j==lista.size()-1){
                        try {

                            database = dbhelper.getWritableDatabase();
                            dbhelper.dodajDoBazy(lista_miesieczniki.get(i), database);
                            dbhelper.close();
                            lista.add(lista_miesieczniki.get(i));
                        }catch (Exception e){}
                    }

                }
            }else {
                try {

                    database = dbhelper.getWritableDatabase();
                    dbhelper.dodajDoBazy(lista_miesieczniki.get(i), database);
                    dbhelper.close();
                    lista.add(lista_miesieczniki.get(i));
                } catch (Exception e) {
                }
            }
        }
        if(lista.size()>0) {
            for (int i = 0; i < lista.size(); i++) {
                for (int j = 0; j < lista_miesieczniki.size(); j++) {
                    if (lista.get(i).getId() == lista_miesieczniki.get(j).getId()) {
                        break;
                    }
                    if (j == lista_miesieczniki.size() -1) {
                        try {

                            database = dbhelper.getWritableDatabase();
                            dbhelper.usunZBazyDanych(lista.get(i).getId(),database, BazaDanych.NEWS);
                            dbhelper.close();
                            lista.remove(i);
                            i--; //kolejny element przesunął się na miejsce usuniętego
                        }catch(Exception e){}
                    }

                }
            }
        }
        wyswietlListe(lista);
    }
    /**
     * Rebuilds the name rows and the click handler from the given list on each call; it needs
     * rootView, so it must run after onCreateView.
     */
    public void wyswietlListe(ArrayList<Miesieczniki> lista){
        progressBar.setVisibility(View.GONE);
        list = (ListView)rootView.findViewById(R.id.listaNewsy);
        ArrayList<String> array = new ArrayList<String>();
        for( int i=0; i<lista.size() ; i++) {
            array.add(lista.get(i).getNazwa());
        }
        // ArrayAdapter with a single resource id requires R.layout.row to be a TextView; row i
        // shows lista.get(i).getNazwa().
        adapter = new ArrayAdapter<String>(getContext(), R.layout.row, array);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                       @Override
                                                       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                           mViewPager.setVisibility(View.VISIBLE);
                                                           // position is the row index in lista, passed as
                                                           // pozycja with a page count of 1; since getItemId
                                                           // returns pozycja, tapping a different row gets a
                                                           // new fragment rather than the one cached for the
                                                           // previous row.
                                                           mViewPager.setAdapter(new MyAdapterMiesieczniki(getChildFragmentManager(), getContext(),1,position));


                                                       }
                                                   });
    }



}
