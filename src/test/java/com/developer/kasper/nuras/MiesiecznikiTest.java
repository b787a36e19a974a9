/*
 * Tests the issues flow reached from the menu. setUp serves one news row and stores issue 9, which
 * the server never lists. The tests make the server list two issues and check that opening the
 * current issue or the archive replaces the stored list with the server's and starts
 * WidokMiesiecznika at the right position. They also check that the archive falls back to the
 * stored list when the fetch fails.
 */
package com.developer.kasper.nuras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MiesiecznikiTest {

    BazaDanych baza;
    SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        SerwerTestowy.start();
        SerwerTestowy.newsy("1\tPierwszy\tTreść\t2026-12-01");
        baza = new BazaDanych(RuntimeEnvironment.getApplication());
        db = baza.getWritableDatabase();
        baza.dodajDoBazy(new Miesieczniki(9, "Stary numer", "2020-01-01", "stary.pdf"), db);
    }

    @After
    public void tearDown() {
        SerwerTestowy.stop();
    }

    private void serwerMaDwaNumery() throws Exception {
        SerwerTestowy.miesieczniki("1\tListopad 2026\t2026-11-01\tlistopad.pdf", "2\tGrudzień 2026\t2026-12-01\tgrudzien.pdf");
    }

    /**
     * Exactly two stored issues, December at index 1, shows issue 9 was dropped and the server's
     * rows were kept in order.
     */
    private void przechowaneSaZSerwera() {
        ArrayList<Miesieczniki> lista = baza.zczytajMiesieczniki(db);
        assertEquals(2, lista.size());
        assertEquals("Grudzień 2026", lista.get(1).getNazwa());
        assertEquals("grudzien.pdf", lista.get(1).getNazwapliku());
    }

    /**
     * The next started activity must be WidokMiesiecznika; a default of -1 makes a missing
     * "pozycja" extra fail the check.
     */
    private static void otwartoNumer(MainActivity activity, int pozycja) {
        Intent widok = shadowOf(activity).getNextStartedActivity();
        assertEquals(WidokMiesiecznika.class.getName(), widok.getComponent().getClassName());
        assertEquals(pozycja, widok.getIntExtra("pozycja", -1));
    }

    @Test
    public void currentIssueReplacesStoredListAndOpensTheFirst() throws Exception {
        serwerMaDwaNumery();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.current_item);
        // MainActivity finishes once it has started the issue view.
        SerwerTestowy.czekaj(activity::isFinishing);

        przechowaneSaZSerwera();
        otwartoNumer(activity, 0);
    }

    @Test
    public void archiveListsTitlesAndATapOpensThatIssue() throws Exception {
        serwerMaDwaNumery();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.archives_item);
        // The progress bar turning GONE marks that the fetch has come back.
        SerwerTestowy.czekaj(() -> activity.findViewById(R.id.progressBarNumeryArchiwalne).getVisibility() == View.GONE);

        przechowaneSaZSerwera();
        ListView lista = (ListView) activity.findViewById(R.id.listaNewsy);
        assertEquals(2, lista.getAdapter().getCount());
        // Adapter items are the issue titles in stored order.
        assertEquals("Listopad 2026", lista.getAdapter().getItem(0));
        assertEquals("Grudzień 2026", lista.getAdapter().getItem(1));

        shadowOf(lista).performItemClick(1);
        // The tap opens the issue view and finishes MainActivity, so finishing marks the tap as
        // handled.
        SerwerTestowy.czekaj(activity::isFinishing);
        otwartoNumer(activity, 1);
        shadowOf(lista).performItemClick(0);
        // The list is already loaded, so one idle is enough for the second tap.
        shadowOf(Looper.getMainLooper()).idle();
        otwartoNumer(activity, 0);
    }

    @Test
    public void archiveShowsTheStoredListWhenTheDownloadFails() throws Exception {
        // No miesieczniki.tsv is written, so the fetch fails; the stored issue 9 is listed and the
        // activity stays open.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.archives_item);
        SerwerTestowy.czekaj(() -> activity.findViewById(R.id.progressBarNumeryArchiwalne).getVisibility() == View.GONE);

        ListView lista = (ListView) activity.findViewById(R.id.listaNewsy);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Stary numer", lista.getAdapter().getItem(0));
        assertFalse(activity.isFinishing());
    }
}
