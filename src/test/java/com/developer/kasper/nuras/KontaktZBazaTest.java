/*
 * Robolectric tests of the KontaktZBaza service's periodic sync. Each test starts the local HTTP
 * server through SerwerTestowy, opens the app's database through BazaDanych and seeds it and the
 * server's TSV files. It then runs the service's timer task and waits on its AsyncTask, and checks
 * the stored news and issues, the notifications, the wake lock and the PDF folder. tearDown
 * destroys the service before stopping the server, so no run is left talking to a stopped server.
 */
package com.developer.kasper.nuras;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class KontaktZBazaTest {

    BazaDanych baza;
    SQLiteDatabase db;
    /**
     * Set by the tests that start the service; tearDown destroys it only when set.
     */
    ServiceController<KontaktZBaza> serwis;

    @Before
    public void setUp() throws Exception {
        SerwerTestowy.start();
        baza = new BazaDanych(RuntimeEnvironment.getApplication());
        db = baza.getWritableDatabase();
    }

    @After
    public void tearDown() {
        if (serwis != null) {
            serwis.destroy();
        }
        SerwerTestowy.stop();
    }

    /**
     * Stores one news row per id, titled "News <id>" with the body "Treść <id>"; the date string
     * is a fixed prefix with the id appended, so only single-digit ids are used.
     */
    private void zapiszNewsy(int... idy) {
        for (int id : idy) {
            baza.dodajDoBazy(new Newsy(id, "News " + id, "2026-12-0" + id, "Treść " + id), db);
        }
    }

    /**
     * Ids in the order zczytajWszystko returns them; the tests expect newest first, e.g. storing 1
     * then 2 reads back as [2, 1].
     */
    private List<Integer> zapisaneNewsy() {
        List<Integer> idy = new ArrayList<>();
        for (Newsy newsy : baza.zczytajWszystko(db)) {
            idy.add(newsy.getId());
        }
        return idy;
    }

    /**
     * Every notification posted so far, read through Robolectric's shadow of NotificationManager.
     */
    private static List<Notification> powiadomienia() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static List<String> tytulyPowiadomien() {
        List<String> tytuly = new ArrayList<>();
        for (Notification powiadomienie : powiadomienia()) {
            // Each notification's EXTRA_TITLE, in posting order.
            tytuly.add(powiadomienie.extras.getString(Notification.EXTRA_TITLE));
        }
        return tytuly;
    }

    // starts the service and runs its timer task at once, as the timer does
    private KontaktZBaza pobierzRaz() throws Exception {
        // startCommand(0, 1) delivers onStartCommand with flags 0 and start id 1.
        serwis = Robolectric.buildService(KontaktZBaza.class).create().startCommand(0, 1);
        KontaktZBaza kontakt = serwis.get();
        // Running the task by hand skips the timer's delay.
        kontakt.timerTask.run();
        // czekaj idles the main looper while it polls, so both the background download and its
        // result step on the main thread finish.
        SerwerTestowy.czekaj(() -> kontakt.watek.getStatus() == AsyncTask.Status.FINISHED);
        return kontakt;
    }

    @Test
    public void startedByMainActivityFetchesNewsAfterFiveSecondsThenIssuesAndNotifies() throws Exception {
        // The server lists news 1 and 2 and issues 1 and 2, while the database holds news 1 and
        // issue 9, which the server does not list.
        SerwerTestowy.newsy("1\tNews 1\tTreść 1\t2026-12-01", "2\tNews 2\tTreść 2\t2026-12-02");
        SerwerTestowy.miesieczniki("1\tListopad 2026\t2026-11-01\tlistopad.pdf", "2\tGrudzień 2026\t2026-12-01\tgrudzien.pdf");
        zapiszNewsy(1);
        baza.dodajDoBazy(new Miesieczniki(9, "Stary numer", "2020-01-01", "stary.pdf"), db);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starts the service from the very intent MainActivity sent, as the app does.
        serwis = Robolectric.buildService(KontaktZBaza.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        long start = System.currentTimeMillis();

        SerwerTestowy.czekaj(() -> zapisaneNewsy().size() == 2);
        // At least 4.9 s must pass before the second news is stored, which shows the first run
        // waits about five seconds.
        assertTrue(System.currentTimeMillis() - start >= 4900);
        assertEquals(List.of(2, 1), zapisaneNewsy());
        // One notification, because the server had more news than were stored (2 against 1).
        assertEquals(List.of("News"), tytulyPowiadomien());

        // The second run fetches the issues.
        serwis.get().timerTask.run();
        // The first stored issue becoming id 1 shows the server's list replaced the stored one and
        // issue 9 is gone.
        SerwerTestowy.czekaj(() -> baza.zczytajMiesieczniki(db).get(0).getId() == 1);
        assertEquals(2, baza.zczytajMiesieczniki(db).size());
        assertEquals("Grudzień 2026", baza.zczytajMiesieczniki(db).get(1).getNazwa());
        // The issue notification comes after the news one.
        assertEquals(List.of("News", "Miesięcznik"), tytulyPowiadomien());
    }

    @Test
    public void newsSyncAddsNewDeletesGoneAndNotifiesOnlyWhenTheServerHasMore() throws Exception {
        zapiszNewsy(1, 2, 3);
        // Stored 1, 2, 3 against server 3, 4: 1 and 2 must be deleted and 4 added; the server's
        // count of 2 is not more than the 3 stored, so no notification.
        SerwerTestowy.newsy("3\tNews 3\tTreść 3\t2026-12-03", "4\tNews 4\tTreść 4\t2026-12-04");

        pobierzRaz();

        assertEquals(List.of(4, 3), zapisaneNewsy());
        assertTrue(powiadomienia().isEmpty());
    }

    @Test
    public void anEmptyAnswerDeletesNoNews() throws Exception {
        zapiszNewsy(1, 2);
        // A file with only the header row: an empty answer must not delete the stored news or
        // notify.
        SerwerTestowy.newsy();

        pobierzRaz();

        assertEquals(List.of(2, 1), zapisaneNewsy());
        assertTrue(powiadomienia().isEmpty());
    }

    @Test
    public void aFailedIssueDownloadKeepsTheStoredIssues() throws Exception {
        baza.dodajDoBazy(new Miesieczniki(9, "Stary numer", "2020-01-01", "stary.pdf"), db);

        // The first run handles the news; the second reaches the issues, and since no
        // miesieczniki.tsv is written the issue fetch does not succeed.
        KontaktZBaza kontakt = pobierzRaz();
        kontakt.timerTask.run();
        SerwerTestowy.czekaj(() -> kontakt.watek.getStatus() == AsyncTask.Status.FINISHED);

        assertEquals("Stary numer", baza.zczytajMiesieczniki(db).get(0).getNazwa());
    }

    @Test
    public void aRunThatFailsReleasesTheWakeLockAndSchedulesTheNext() throws Exception {
        // An issue with a null file name, with zapis set to 2 so the run downloads PDFs, makes
        // this run fail.
        baza.dodajDoBazy(new Miesieczniki(1, "Bez pliku", "2026-12-01", null), db);
        RuntimeEnvironment.getApplication().getSharedPreferences("zapisane_opcje", Context.MODE_PRIVATE)
                .edit().putInt("zapis", 2).commit();
        serwis = Robolectric.buildService(KontaktZBaza.class).create().startCommand(0, 1);
        TimerTask pierwsze = serwis.get().timerTask;

        pierwsze.run();

        // The wake lock is released even though the run failed.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A new TimerTask object was scheduled for the next run.
        assertNotSame(pierwsze, serwis.get().timerTask);
    }

    @Test
    public void withZapisTwoEachRunDownloadsTheStoredIssuesThatPdfLacks() throws Exception {
        // Server files and stored issues cover three cases: grudzien.pdf exists on the server,
        // ../poza.pdf points outside the pdf folder, and styczen.pdf is not on the server yet.
        byte[] numer = "%PDF-1.4 grudzień".getBytes(StandardCharsets.UTF_8);
        Files.write(SerwerTestowy.dane.resolve("miesieczniki/grudzien.pdf"), numer);
        Files.write(SerwerTestowy.dane.resolve("miesieczniki/poza.pdf"), numer);
        baza.dodajDoBazy(new Miesieczniki(1, "Grudzień 2026", "2026-12-01", "grudzien.pdf"), db);
        baza.dodajDoBazy(new Miesieczniki(2, "Poza", "2026-12-02", "../poza.pdf"), db);
        baza.dodajDoBazy(new Miesieczniki(3, "Styczeń 2027", "2027-01-01", "styczen.pdf"), db);
        File pdf = new File(Environment.getExternalStorageDirectory(), "pdf");

        KontaktZBaza kontakt = pobierzRaz();
        // Before zapis is set, a run downloads no PDF.
        assertFalse(new File(pdf, "grudzien.pdf").exists());

        RuntimeEnvironment.getApplication().getSharedPreferences("zapisane_opcje", Context.MODE_PRIVATE)
                .edit().putInt("zapis", 2).commit();
        kontakt.timerTask.run();
        // With zapis 2 the run copies grudzien.pdf byte for byte.
        assertArrayEquals(numer, Files.readAllBytes(new File(pdf, "grudzien.pdf").toPath()));
        // The name leading outside pdf writes nothing into external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "poza.pdf").exists());
        // An issue the server lacks leaves no file.
        assertFalse(new File(pdf, "styczen.pdf").exists());

        Files.write(SerwerTestowy.dane.resolve("miesieczniki/styczen.pdf"), numer);
        kontakt.timerTask.run();
        // Once the server has styczen.pdf, the next run fetches it, because runs download the
        // stored issues the pdf folder lacks.
        assertArrayEquals(numer, Files.readAllBytes(new File(pdf, "styczen.pdf").toPath()));
    }
}
