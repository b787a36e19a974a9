/*
 * Shows one news item as a pager page. onCreate reads every stored item into lista. onCreateView
 * fills the title, body, date and an "n/total" counter from lista.get(pozycja), and hides the
 * arrow images at the ends of the ilosc pages. It also writes "newsy" under "pozycja" in the
 * "danenuras" preferences. A ScaleGestureDetector on the body text turns pinches into font size
 * changes.
 */
package com.developer.kasper.nuras;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class PokazNews extends Fragment {
    FragmentTabHost mTabHost;
    Context ctx;
    TextView widok_tytul, widok_tresc, widok_data, widok_numer;
    ProgressBar progressBar;
    ArrayAdapter<String> adapter = null;
    ImageView strzalka_lewo, strzalka_prawo;
    ListView list;
    ArrayList<Newsy> lista_newsy = new ArrayList<Newsy>();
    ArrayList<Newsy> lista = new ArrayList<Newsy>();
    ScaleGestureDetector scaleGestureDetector;
    ScrollView scrollbar;
    BazaDanych dbhelper;
    SQLiteDatabase database;
    SharedPreferences sp;
    SharedPreferences.Editor edytor;
    Watek watek;
    /**
     * Both stay 0 when the no-arg constructor is used, as on system re-creation.
     */
    int pozycja=0,ilosc=0;
    float maks_size,powiekszenie_czcionki;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //sprawdza bazę danymi czy nie ma już wcześniej zapisanych newsów
        dbhelper = new BazaDanych(getContext());
        try {
            database = dbhelper.getWritableDatabase();
            lista = dbhelper.zczytajWszystko(database);
            dbhelper.close();
        } catch (Exception e) {
        }

    }

    public PokazNews() {
    }

    @SuppressLint("ValidFragment")
    public PokazNews(Context context, int pozycja, int ilosc) {
        ctx = context;
        this.pozycja = pozycja;
        this.ilosc = ilosc;
        // Retained so that pozycja and ilosc, set only here and not in arguments, survive activity
        // re-creation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pokaz_news, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarNewsy);
        strzalka_lewo = (ImageView) rootView.findViewById(R.id.strzalka_lewo);
        strzalka_prawo = (ImageView) rootView.findViewById(R.id.strzalka_prawo);
        // Arrow visibility by position, e.g. with ilosc 3: page 0 hides the left arrow, page 2
        // hides the right, page 1 keeps both; ilosc 1 hides both.
        if (ilosc == 1) {
            strzalka_lewo.setVisibility(View.INVISIBLE);
            strzalka_prawo.setVisibility(View.INVISIBLE);
        } else {
            if (pozycja == 0) {
                strzalka_lewo.setVisibility(View.INVISIBLE);
            } else {
                if (pozycja == ilosc - 1) {
                    strzalka_prawo.setVisibility(View.INVISIBLE);
                }
            }
        }
        //restartuje shared preferences
        sp = getContext().getSharedPreferences("danenuras", Context.MODE_PRIVATE);
        edytor = sp.edit();
        edytor.putString("pozycja", "newsy");
        // commit writes synchronously and overwrites the value the archive fragments store under
        // the same key.
        edytor.commit();

        widok_tytul = (TextView) rootView.findViewById(R.id.idtytul);
        widok_tresc = (TextView) rootView.findViewById(R.id.idtresc);
        widok_data = (TextView) rootView.findViewById(R.id.iddata);
        widok_numer = (TextView) rootView.findViewById(R.id.idpage);
        scrollbar = (ScrollView) rootView.findViewById(R.id.SCROLLER_ID);
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new simpleOnScaleGestureListener());

        // Every touch on the body goes to the scale detector and is reported as handled, so the
        // TextView's own touch handling does not run.
        widok_tresc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleGestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // Requires pozycja below lista.size(); the item order comes from the database read in
        // onCreate.
        widok_tytul.setText(lista.get(pozycja).getNazwa());
        widok_tresc.setText(lista.get(pozycja).getTresc());
        widok_data.setText(lista.get(pozycja).getDatadodania());
        // The total is lista.size(), not ilosc; e.g. pozycja 0 with five stored items shows 1/5.
        widok_numer.setText((pozycja + 1) + "/" + lista.size());
        maks_size = 4 * widok_tresc.getTextSize();
        powiekszenie_czcionki = 0.5f * widok_tresc.getTextSize();
        progressBar.setVisibility(View.GONE);
        return rootView;
    }

    public class simpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getTextSize returns pixels, so the size is set back in COMPLEX_UNIT_PX. Each call
            // multiplies the current size, e.g. 40px with factor 1.1 gives 44px, and a second 1.1
            // gives 48.4px.
            float size = widok_tresc.getTextSize();
            float factor = detector.getScaleFactor();
            widok_tresc.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * factor);
            // Returning true makes the detector measure the next factor from this event, which is
            // why each factor is applied to the size just set.
            return true;
        }
    }


}
