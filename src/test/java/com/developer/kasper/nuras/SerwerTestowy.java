/*
 * Runs SerwerNuras on a free port over a folder of TSV and PDF files and routes the JVM's
 * plain-HTTP requests to it through the proxy system properties. Tests write newsy.tsv and
 * miesieczniki.tsv through the row helpers, build sized PDFs and poll conditions while idling the
 * main looper. All state is static, so start must come before the writers, pdf aside, and before
 * stop.
 */
package com.developer.kasper.nuras;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDStream;

import serwer.SerwerNuras;

/**
 * Starts the server stand-in on a data folder that the test writes, and points the app's http://
 * requests at it through http.proxyHost/http.proxyPort.
 */
final class SerwerTestowy {
    /**
     * Header rows giving each TSV file's column order; rows passed in must follow the same order.
     */
    private static final String NAGLOWEK_NEWSOW = "id\tnazwanews\ttrescnews\tdatadodania";
    private static final String NAGLOWEK_MIESIECZNIKOW = "id\tnazwa\tdatadodania\tnazwapliku";

    static HttpServer serwer;
    /**
     * Set only by the no-argument start; a start on a given folder leaves it unchanged.
     */
    static Path dane;

    static void start() throws IOException {
        // A fresh temporary folder per start gives each test empty data; issue PDFs go in its
        // miesieczniki subfolder.
        dane = Files.createTempDirectory("dane");
        Files.createDirectories(dane.resolve("miesieczniki"));
        start(dane);
    }

    static void start(Path folder) throws IOException {
        // Port 0 lets the system pick a free port, read back through getAddress.
        serwer = SerwerNuras.start(0, folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(serwer.getAddress().getPort()));
    }

    static void stop() {
        serwer.stop(0);
    }

    // rows of "id\tfield\tfield\tfield"
    static void newsy(String... wiersze) throws IOException {
        zapisz("newsy.tsv", NAGLOWEK_NEWSOW, wiersze);
    }

    static void miesieczniki(String... wiersze) throws IOException {
        zapisz("miesieczniki.tsv", NAGLOWEK_MIESIECZNIKOW, wiersze);
    }

    private static void zapisz(String plik, String naglowek, String[] wiersze) throws IOException {
        // Header, rows joined by newlines and a final newline; with no rows the file is the header
        // followed by an empty line.
        Files.write(dane.resolve(plik), (naglowek + "\n" + String.join("\n", wiersze) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    // a PDF of two pages that carries about that many bytes of incompressible data
    static byte[] pdf(int bajty) throws IOException {
        byte[] tresc = new byte[bajty];
        // Seed 1 makes the payload the same on every call, and random bytes do not compress, so
        // the file is at least about that many bytes.
        new Random(1).nextBytes(tresc);
        try (PDDocument dokument = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage strona = new PDPage();
            dokument.addPage(strona);
            dokument.addPage(new PDPage());
            // The payload is attached to the first page's dictionary under the key Dane so that
            // save writes it into the file.
            strona.getCOSObject().setItem(COSName.getPDFName("Dane"), new PDStream(dokument, new ByteArrayInputStream(tresc)));
            dokument.save(out);
            return out.toByteArray();
        }
    }

    // runs the main looper until the condition holds: downloads come back on their own threads
    static void czekaj(BooleanSupplier warunek) throws InterruptedException {
        // 15 s deadline for the condition.
        long koniec = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs results that background threads posted to the main looper before
            // the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (warunek.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > koniec) {
                fail("the condition did not come true in 15 s");
            }
            // The pause gives the download threads time to progress between checks.
            Thread.sleep(20);
        }
    }
}
