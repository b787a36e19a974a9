/*
 * Tests the news tab shown at launch. setUp serves three news rows. With an empty database the tab
 * downloads and stores them, then shows them newest first with a page counter and arrows, and a
 * pinch scales the body text. With a stored row it shows the database's news without starting a
 * download.
 */
package com.developer.kasper.nuras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScaleGestureDetector;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NewsyTest {

    @Before
    public void setUp() throws Exception {
        SerwerTestowy.start();
        SerwerTestowy.newsy("1\tZimowe nurkowanie\tPod lodem\t2026-12-01",
                "2\tSpotkanie\tW sobotę o 17:00\t2026-12-08",
                "3\tKonkurs\tNajlepsze zdjęcie podwodne\t2026-12-15");
    }

    @After
    public void tearDown() {
        SerwerTestowy.stop();
    }

    /**
     * Looks up a pager page by the tag FragmentPagerAdapter gives it, "android:switcher:<pager
     * id>:<position>"; the result is null until that page is created.
     */
    private static PokazNews strona(NowyTab tab, int pozycja) {
        return (PokazNews) tab.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pozycja);
    }

    private static String tekst(PokazNews strona, int id) {
        return ((TextView) strona.getView().findViewById(id)).getText().toString();
    }

    private static int widocznosc(PokazNews strona, int id) {
        return strona.getView().findViewById(id).getVisibility();
    }

    @Test
    public void withNoStoredNewsDownloadsStoresAndPagesThroughThem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NowyTab tab = (NowyTab) activity.fragmenttab;
        // Page 0 exists only after the download has come back and the adapter is filled.
        SerwerTestowy.czekaj(() -> strona(tab, 0) != null);

        PokazNews pierwsza = strona(tab, 0);
        // The first page shows the newest row, id 3.
        assertEquals("Konkurs", tekst(pierwsza, R.id.idtytul));
        assertEquals("2026-12-15", tekst(pierwsza, R.id.iddata));
        assertEquals("Najlepsze zdjęcie podwodne", tekst(pierwsza, R.id.idtresc));
        // The counter is position plus one over the count, e.g. "1/3"; the first page hides the
        // left arrow.
        assertEquals("1/3", tekst(pierwsza, R.id.idpage));
        assertEquals(View.INVISIBLE, widocznosc(pierwsza, R.id.strzalka_lewo));
        assertEquals(View.VISIBLE, widocznosc(pierwsza, R.id.strzalka_prawo));
        BazaDanych baza = new BazaDanych(RuntimeEnvironment.getApplication());
        // All three downloaded rows were stored.
        assertEquals(3, baza.zczytajWszystko(baza.getReadableDatabase()).size());

        ((ViewPager) tab.rootView.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Moving the pager to position 2 creates that page, which is waited for.
        SerwerTestowy.czekaj(() -> strona(tab, 2) != null);
        PokazNews ostatnia = strona(tab, 2);
        // The last page shows the oldest row with the arrows reversed: left shown, right hidden.
        assertEquals("Zimowe nurkowanie", tekst(ostatnia, R.id.idtytul));
        assertEquals("3/3", tekst(ostatnia, R.id.idpage));
        assertEquals(View.VISIBLE, widocznosc(ostatnia, R.id.strzalka_lewo));
        assertEquals(View.INVISIBLE, widocznosc(ostatnia, R.id.strzalka_prawo));

        // a pinch on the body scales its text
        TextView tresc = (TextView) ostatnia.getView().findViewById(R.id.idtresc);
        float rozmiar = tresc.getTextSize();
        // An ACTION_DOWN at (10, 10) dispatched to the body must reach the page's
        // scaleGestureDetector unchanged.
        MotionEvent dotyk = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        tresc.dispatchTouchEvent(dotyk);
        ShadowScaleGestureDetector gest = shadowOf(ostatnia.scaleGestureDetector);
        assertSame(dotyk, gest.getOnTouchEventMotionEvent());
        gest.setScaleFactor(1.5f);
        gest.getListener().onScale(ostatnia.scaleGestureDetector);
        // A scale factor of 1.5 fed to the listener multiplies the text size, e.g. 20 px becomes
        // 30 px.
        assertEquals(rozmiar * 1.5f, tresc.getTextSize(), 0.01f);
    }

    @Test
    public void storedNewsShowWithoutDownloadAndOneItemHasNoArrows() throws Exception {
        BazaDanych baza = new BazaDanych(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = baza.getWritableDatabase();
        // One stored news row, id 7.
        baza.dodajDoBazy(new Newsy(7, "Zapisany", "2026-11-11", "Z bazy"), db);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NowyTab tab = (NowyTab) activity.fragmenttab;
        SerwerTestowy.czekaj(() -> strona(tab, 0) != null);

        // watek stays null, so the tab started no download while rows were stored.
        assertNull(tab.watek);
        PokazNews strona = strona(tab, 0);
        assertEquals("Zapisany", tekst(strona, R.id.idtytul));
        assertEquals("1/1", tekst(strona, R.id.idpage));
        assertEquals(View.INVISIBLE, widocznosc(strona, R.id.strzalka_lewo));
        // A single page reads "1/1" and hides both arrows.
        assertEquals(View.INVISIBLE, widocznosc(strona, R.id.strzalka_prawo));
        ArrayList<Newsy> zapisane = baza.zczytajWszystko(db);
        // Still one row: nothing was added from the server.
        assertEquals(1, zapisane.size());
    }
}
