/*
 * Fragment for the monthly-issues tab. onCreate loads the stored monthlies into lista, and
 * onCreateView inflates a ViewPager and starts a Watek fetching "miesieczniki". miesieczniki()
 * receives fetched rows as string maps, replaces the table contents with them, reloads lista from
 * the database and sets a new MyAdapterMiesieczniki on the pager. A database failure while loading
 * in onCreate is swallowed, leaving lista empty.
 */
package com.developer.kasper.nuras;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Klasa stworzona w funkcję bycia tabem na miesięczniki.
 * <p/>
 * Zajmuje się pobieraniem i wypełnieniem widoka o miesięcznikach.
 */
public class MiesiecznikiTab extends Fragment {
    ListView list;
    ViewPager mViewPager;
    SQLiteDatabase database;
    BazaDanych dbhelper;
    ArrayAdapter<String> adapter = null;
    ArrayList<Miesieczniki> lista = new ArrayList<Miesieczniki>();
    ArrayList<Miesieczniki> lista_miesieczniki = new ArrayList<>();
    View rootView;
    Watek watek;
    int pozycja;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbhelper = new BazaDanych(getContext());
        try {
            database = dbhelper.getWritableDatabase();
            lista = dbhelper.zczytajMiesieczniki(database);
            dbhelper.close();
        } catch (Exception e) {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.strony, container, false);

        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // A new Watek is created each time the view is built, so returning to the tab triggers a
        // new fetch; a new task is PENDING, so the status check passes.
        watek = new Watek(getContext(), this);
        if (watek.getStatus() != AsyncTask.Status.RUNNING) {
            watek.execute("miesieczniki");
        }

        return rootView;
    }


    /**
     * Metoda, którą Asynctask używa, żeby przekazać pobrane miesięczniki.
     *
     * @param lista Lista pobranych danych, która ma zostać zapisana do bazy.
     */
    public void miesieczniki(ArrayList<HashMap<String, String>> lista) { // funkcja ktora powoduje wypelnienia danych

        lista_miesieczniki.clear();

        try {

            // An empty fetch leaves both the table and the pager untouched, so the pager has no
            // adapter until a fetch returns rows.
            if (lista.size() > 0 && lista != null) {
                dbhelper = new BazaDanych(getContext());

                database = dbhelper.getWritableDatabase();
                // The table is emptied before the rows are parsed, so a bad id below, caught by
                // the outer catch, leaves the table empty.
                dbhelper.onUpgrade(database, 1, 1);

                for (int i = 0; i < lista.size(); i++) {

                    int id_temp = Integer.parseInt(lista.get(i).get("id"));

                    lista_miesieczniki.add(new Miesieczniki(id_temp,
                            lista.get(i).get("nazwa"),
                            lista.get(i).get("datadodania"),
                            lista.get(i).get("nazwapliku")));
                }

                Log.i("TEST", lista_miesieczniki.size() + " " + this.lista.size());

                for (int i = 0; i < lista_miesieczniki.size(); i++) {
                    dbhelper.dodajDoBazy(lista_miesieczniki.get(i), database); //traci wczesniejsze wiadomosci puki co
                }
                // Reading back from the database gives lista in ascending id order rather than
                // fetch order.
                this.lista = dbhelper.zczytajMiesieczniki(database);
                dbhelper.close();
                // Setting the adapter touches views, so this method has to run on the main thread.
                mViewPager.setAdapter(new MyAdapterMiesieczniki(getChildFragmentManager(), getContext(), 1, 0));
            }
        } catch (Exception e) {
            Log.i("TEST", "błąd z listą");
        }
    }

}
