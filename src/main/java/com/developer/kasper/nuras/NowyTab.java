/*
 * Keeps the news pager in step with BazaDanych. onCreate loads the stored items into lista, and
 * onCreateView shows them or, if none are stored, starts a Watek task with "newsy". Fetched rows
 * come in through newsy, which parses them into lista_newsy. sprawdzNewsy then adds the missing
 * items, deletes the stale ones and resets the pager adapter.
 */
package com.developer.kasper.nuras;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class NowyTab extends Fragment{
    FragmentTabHost mTabHost;
    View rootView;
    ViewPager mViewPager;
    Watek watek;
    ArrayAdapter<String> adapter = null;
    ListView list;
    ArrayList<Newsy> lista =new ArrayList<Newsy>();
    ArrayList<Newsy> lista_newsy =new ArrayList<Newsy>();
    BazaDanych dbhelper;
    SQLiteDatabase database;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //sprawdza bazę danymi czy nie ma już wcześniej zapisanych newsów
        dbhelper = new BazaDanych(getContext());
        // A failure here is ignored and leaves lista empty, so onCreateView will start the task.
        try {
            database = dbhelper.getWritableDatabase();
            lista = dbhelper.zczytajWszystko(database);
            dbhelper.close();
        }catch (Exception e){}
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.strony, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        // With stored items no task starts here, so the pager shows only what the database already
        // held.
        if (lista.size()<=0) {
            //uruchamia asynctaska
            watek = new Watek(getContext(), NowyTab.this);
            if (watek.getStatus() != AsyncTask.Status.RUNNING) {
                watek.execute("newsy"); //wykonuje watek
            }
        }else{
            //uruchamia widok z listy newsów
            mViewPager.setAdapter(new MyAdapter(getChildFragmentManager(), getContext(),lista.size()));
        }
        return rootView;
    }

    //zczytuje dane z arraylisty przesłanej przez asynctaska
    public void newsy(ArrayList<HashMap<String, String>> lista) {
        lista_newsy.clear();
        // A missing or non-numeric id throws; the catch logs it and sprawdzNewsy is skipped,
        // leaving lista, the database and the pager unchanged.
        try {
            for( int i=0; i<lista.size() ; i++) {
                int id_temp= Integer.parseInt(lista.get(i).get("id")); //konwertuje string na int
                lista_newsy.add(new Newsy(id_temp,lista.get(i).get("nazwanews"), lista.get(i).get("datadodania"), lista.get(i).get("trescnews")));
            }
            sprawdzNewsy();
        }catch (Exception e){Log.i("TEST","błąd z listą");}
    }

    //funkcje porównujące gotową listę newsów z newsami z bazy danych i sprawdza czy trzeba usunąć lub dodać
    private void sprawdzNewsy(){
        // Adds fetched items that have no stored match; the add branch runs only at the last j.
        // Example: stored 1,2 and fetched 3 miss at j=0 and j=1, so 3 is written and appended.
        for(int i=0; i<lista_newsy.size(); i++){
            if(lista.size()>0) {
                for (int j = 0; j < lista.size(); j++) {
                    if (lista_newsy.get(i).getId() == lista.get(j).getId()) {
                        break;
                    }if (lista_newsy.get(i).getId() != lista.get(j).getId() && j==lista.size()-1){
                        try {
                            database = dbhelper.getWritableDatabase();
                            dbhelper.dodajDoBazy(lista_newsy.get(i), database);
                            dbhelper.close();
                            lista.add(lista_newsy.get(i));
                        }catch (Exception e){}
                    }

                }
            }else {
                // Reached only while lista is empty; after the first append, later items take the
                // scanning branch.
                try {

                    database = dbhelper.getWritableDatabase();
                    dbhelper.dodajDoBazy(lista_newsy.get(i), database);
                    dbhelper.close();
                    lista.add(lista_newsy.get(i));
                } catch (Exception e) {
                }
            }
        }
        // Deletes stored items whose id no fetched item has. Example: stored 1,2,3 and fetched
        // 1,3: at i=1 no j matches, so 2 goes and i-- reaches 3. An empty fetch deletes nothing.
        if(lista.size()>0) {
            for (int i = 0; i < lista.size(); i++) {
                for (int j = 0; j < lista_newsy.size(); j++) {
                    if (lista.get(i).getId() == lista_newsy.get(j).getId()) {
                        break;
                    }
                    if (j == lista_newsy.size() -1) {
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
        // The adapter is replaced only after the writes, because each PokazNews page reloads the
        // items from the database in its own onCreate.
        mViewPager.setAdapter(new MyAdapter(getChildFragmentManager(), getContext(), lista.size()));
    }


    }
