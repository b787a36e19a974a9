/*
 * Tests WidokMiesiecznika, the activity that opens a stored issue's PDF. Each test stores one
 * issue and launches the activity with "pozycja" 0. The tests then check the file in the external
 * pdf folder, the progress text, the unlock field, and the return to MainActivity on back or on
 * failure.
 */
package com.developer.kasper.nuras;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WidokMiesiecznikaTest {

    /**
     * The folder under external storage where the activity keeps PDFs.
     */
    File folder;

    @Before
    public void setUp() throws Exception {
        SerwerTestowy.start();
        folder = new File(Environment.getExternalStorageDirectory(), "pdf");
    }

    @After
    public void tearDown() {
        SerwerTestowy.stop();
    }

    private static WidokMiesiecznika otworz(String nazwapliku) {
        BazaDanych baza = new BazaDanych(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = baza.getWritableDatabase();
        // onUpgrade runs before the insert; the loop test calls this three times and expects each
        // new issue at position 0.
        baza.onUpgrade(db, 1, 1);
        baza.dodajDoBazy(new Miesieczniki(1, "Grudzień 2026", "2026-12-01", nazwapliku), db);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidokMiesiecznika.class).putExtra("pozycja", 0);
        return Robolectric.buildActivity(WidokMiesiecznika.class, intent).setup().get();
    }

    /**
     * Failure and back both finish this activity and start MainActivity.
     */
    private static void wrocilDoGlownej(WidokMiesiecznika widok) {
        assertTrue(widok.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(widok).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadsTheIssueWithProgressOpensItAndBackReturnsToMain() throws Exception {
        // 1200 KB is above one megabyte, the size a stored PDF must exceed to open without a
        // download.
        byte[] pdf = SerwerTestowy.pdf(1200 * 1024);
        Files.write(SerwerTestowy.dane.resolve("miesieczniki/grudzien.pdf"), pdf);

        WidokMiesiecznika widok = otworz("grudzien.pdf");
        // unlock turns 1 once the downloaded PDF is open.
        SerwerTestowy.czekaj(() -> widok.unlock == 1);

        assertArrayEquals(pdf, Files.readAllBytes(new File(folder, "grudzien.pdf").toPath()));
        TextView postep = (TextView) widok.findViewById(R.id.textViewLadowanie);
        // The progress text ends at "100/100" and is then hidden.
        assertEquals("100/100", postep.getText().toString());
        assertEquals(View.GONE, postep.getVisibility());
        assertFalse(widok.isFinishing());

        widok.onBackPressed();
        wrocilDoGlownej(widok);
        // Back saves "numeryarchiwalne" under "pozycja" in the danenuras preferences.
        assertEquals("numeryarchiwalne", widok.getSharedPreferences("danenuras", Context.MODE_PRIVATE).getString("pozycja", null));
    }

    @Test
    public void aStoredPdfOverOneMegabyteOpensWithoutADownload() throws Exception {
        folder.mkdirs();
        // 1100 KB already on disk exceeds one megabyte, so the file opens at once: unlock is 1
        // without any waiting and the progress bar is gone.
        Files.write(new File(folder, "grudzien.pdf").toPath(), SerwerTestowy.pdf(1100 * 1024));

        WidokMiesiecznika widok = otworz("grudzien.pdf");

        assertEquals(1, widok.unlock);
        assertEquals(View.GONE, widok.findViewById(R.id.progressBar1).getVisibility());
        assertFalse(widok.isFinishing());
    }

    @Test
    public void aFailedCutOffOrSmallDownloadReturnsToMainAndKeepsNoFile() throws Exception {
        // 1000 bytes is below the one-megabyte size.
        Files.write(SerwerTestowy.dane.resolve("miesieczniki/maly.pdf"), SerwerTestowy.pdf(1000));
        byte[] pdf = SerwerTestowy.pdf(1200 * 1024);
        SerwerTestowy.serwer.createContext("/app/miesieczniki/urwany.pdf", exchange -> {
            // Length 0 makes HttpServer send a chunked body; 1100 KB of the 1200 KB PDF are sent
            // before the handler throws and the body is cut off.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(pdf, 0, 1100 * 1024);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        // Three failing cases (absent on the server, too small, cut off) must each return to main
        // and leave no file in the pdf folder.
        for (String nazwa : new String[]{"brak.pdf", "maly.pdf", "urwany.pdf"}) {
            WidokMiesiecznika widok = otworz(nazwa);
            SerwerTestowy.czekaj(widok::isFinishing);
            wrocilDoGlownej(widok);
            assertFalse(nazwa, new File(folder, nazwa).exists());
        }
    }

    @Test
    public void aFileNameLeadingOutsidePdfReturnsWithoutWritingAnything() {
        // The name resolves outside the pdf folder; the activity returns to main without waiting
        // and writes no file.
        WidokMiesiecznika widok = otworz("../poza.pdf");

        wrocilDoGlownej(widok);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "poza.pdf").exists());
    }
}
