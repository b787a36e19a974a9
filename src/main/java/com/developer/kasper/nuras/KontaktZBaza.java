/*
 * A started background service that repeatedly fetches news and monthly issues, mirrors them into
 * BazaDanych, raises notifications, and can download monthly PDFs. onStartCommand schedules a
 * one-shot MyTimerTask after 5 s. Each run loads the stored rows into lista and
 * zapisane_miesieczniki, starts a Watek for "newsy" or "miesieczniki" in turn, optionally
 * downloads files, and then schedules the next run. newsy() and miesieczniki() take fetched rows
 * as lists of string maps and compare them with the stored lists. The list fields and the shared
 * dbhelper/database fields carry state between a timer run and these callbacks.
 */
package com.developer.kasper.nuras;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class KontaktZBaza extends Service {

    /**
     * Delay in milliseconds before the next timer run: 120000 is two minutes and 15000 is fifteen
     * seconds.
     */
    int czas = 120000;
    /**
     * Copied from preference "zapis" (default 1) on each run; the value 2 turns on PDF
     * downloading.
     */
    int wlaczona_opcja;
    int licznik = 1;
    /**
     * lista_newsy holds the latest fetch; lista holds the news as stored in the database and is
     * kept in step with it by sprawdzNewsy.
     */
    ArrayList<Newsy> lista_newsy = new ArrayList<>();
    ArrayList<Newsy> lista = new ArrayList<>();
    ArrayList<Miesieczniki> lista_miesieczniki = new ArrayList<>();
    ArrayList<Miesieczniki> zapisane_miesieczniki = new ArrayList<Miesieczniki>();

    SQLiteDatabase database;
    BazaDanych dbhelper;
    String result;

    Timer timer;
    TimerTask timerTask;

    public Watek watek;
    private static final String PREFERENCES_NAME = "zapisane_opcje";
    private SharedPreferences preferences;
    /**
     * Alternates between 1 and 2, so consecutive timer runs fetch news and monthlies in turn.
     */
    int aktualnie = 1;

    /**
     * Metoda która zapisuje pobrane miesięczniki do ArrayList i do bazy danych.
     */
    public void miesieczniki(ArrayList<HashMap<String, String>> lista) {
        // Cleared so the list holds only this fetch and never accumulates across runs.
        lista_miesieczniki.clear();
        try {

            for (int i = 0; i < lista.size(); i++) {

                // A missing or non-numeric id throws NumberFormatException, which the catch below
                // absorbs. Because the table is only wiped after this loop, a bad row leaves the
                // database untouched.
                int id_temp = Integer.parseInt(lista.get(i).get("id"));

                lista_miesieczniki.add(new Miesieczniki(id_temp,
                        lista.get(i).get("nazwa"),
                        lista.get(i).get("datadodania"),
                        lista.get(i).get("nazwapliku")));
            }

            dbhelper = new BazaDanych(getApplicationContext());
            database = dbhelper.getWritableDatabase();
            // Drops and recreates the miesieczniki table, so after the inserts below it contains
            // exactly this fetch.
            dbhelper.onUpgrade(database, 1, 1);

            Log.i("TEST", lista_miesieczniki.size() + " " + zapisane_miesieczniki.size());
            // Compares the fetch with the stored count loaded at the start of the timer run. For
            // example, 5 fetched against 4 stored raises a notification, while 4 against 4 does
            // not, even if the ids differ.
            if (lista_miesieczniki.size() > zapisane_miesieczniki.size()) {
                createNotificationMiesiecznik();
            }

            for (int i = 0; i < lista_miesieczniki.size(); i++) {
                dbhelper.dodajDoBazy(lista_miesieczniki.get(i), database); //traci wczesniejsze wiadomosci puki co
            }
            // Closing the helper also closes the database it handed out.
            dbhelper.close();


        } catch (Exception e) {
            Log.i("TEST", "błąd z listą");
        }
    }

    /**
     * Builds Newsy objects from the keys "id", "nazwanews", "datadodania" and "trescnews". Unlike
     * miesieczniki it does not wipe the table; sprawdzNewsy adds and removes single rows instead.
     * This relies on dbhelper having already been assigned, which each timer run does.
     */
    public void newsy(ArrayList<HashMap<String, String>> lista) {

        lista_newsy.clear();

        try {
            for (int i = 0; i < lista.size(); i++) {

                int id_temp = Integer.parseInt(lista.get(i).get("id"));

                lista_newsy.add(new Newsy(id_temp,
                        lista.get(i).get("nazwanews"),
                        lista.get(i).get("datadodania"),
                        lista.get(i).get("trescnews")));
            }

            Log.i("TEST", lista_newsy.size() + " " + this.lista.size());
            // this.lista is the stored news loaded at the start of the timer run, so the
            // notification fires only when the fetch has more items.
            if (lista_newsy.size() > this.lista.size()) {
                createNotificationNews();
            }

            sprawdzNewsy();

        } catch (Exception e) {
            Log.i("TEST", "błąd z listą");
        }

    }

    /**
     * Metoda która odpowiada za tworzenie notyfikacji newsu wyświetlanej na pulpicie.
     */
    private void createNotificationNews() {  // metoda ktora odpowiada za tworzenie notyfikacji newsu
// notification pokazująca pulpit
        Intent intent = new Intent(this, MainActivity.class);
        // The notification opens MainActivity when tapped, and setAutoCancel removes it at the
        // same time.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher); //inicjalizacja ikony

        Notification noti = new NotificationCompat.Builder(this)
                .setContentTitle("News") //  ustawie tytykł notyfikacji
                .setContentText("Dostępne są nowe newsy")
                .setTicker("Dostępne są nowe newsy")
                .setSmallIcon(android.R.drawable.ic_dialog_info) // inicjalizacja małej ikony
                .setLargeIcon(icon) // inicjalizacja dużej ikony
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification id 0 makes a new news notice replace the previous one, while monthlies use
        // id 1, so both can be shown together.
        notificationManager.notify(0, noti);
    }

    /**
     * Metoda która odpowiada za tworzenie notyfikacji miesięcznika wyświetlanej na pulpicie.
     */
    private void createNotificationMiesiecznik() { // metoda ktora odpowiada za tworzenie notyfikacji miesięcznika

        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);

        Notification noti = new NotificationCompat.Builder(this)
                .setContentTitle("Miesięcznik") //  ustawie tytykł notyfikacji
                .setContentText("Dostępne są nowe miesięczniki")
                .setTicker("Dostępne są nowe miesięczniki")
                .setSmallIcon(android.R.drawable.ic_dialog_info) // inicjalizacja małej ikony
                .setLargeIcon(icon) // inicjalizacja dużej ikony
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(1, noti);
    }

    /**
     * Runs two passes. The first inserts fetched items whose id is not stored yet; an item is
     * added only when the inner loop reaches the last stored entry without a match. The second
     * removes stored items whose id is absent from the fetch. Once an item is appended, the list
     * grows and the next k lands on that same item, whose id matches, so the inner loop ends. Each
     * database change sits in its own try, and the list is changed only after the database call
     * succeeds.
     */
    private void sprawdzMiesieczniki() { // metoda sprawdza nowe miesięczniki w bazie danych
        int k;

        for (int i = 0; i < lista_miesieczniki.size(); i++) {
            // With nothing stored, every fetched item is inserted directly.
            if (zapisane_miesieczniki.size() > 0) {
                for (k = 0; k < zapisane_miesieczniki.size(); k++) {

                    if (lista_miesieczniki.get(i).getId() == zapisane_miesieczniki.get(k).getId()) {
                        break;
                    }
                    if (lista_miesieczniki.get(i).getId() != zapisane_miesieczniki.get(k).getId()) {
                        if (k == zapisane_miesieczniki.size() - 1) {
                            try {
                                database = dbhelper.getWritableDatabase();
                                dbhelper.dodajDoBazy(lista_miesieczniki.get(i), database);
                                dbhelper.close();
                                zapisane_miesieczniki.add(lista_miesieczniki.get(i));
                            } catch (Exception e) {

                            }
                        }
                    }
                }

            } else {
                try {
                    database = dbhelper.getWritableDatabase();
                    dbhelper.dodajDoBazy(lista_miesieczniki.get(i), database);
                    dbhelper.close();
                    zapisane_miesieczniki.add(lista_miesieczniki.get(i));
                } catch (Exception e) {

                }
            }
        }

        // When the fetched list is empty the inner loop never runs, so nothing stored is removed.
        if (zapisane_miesieczniki.size() > 0) {
            for (int i = 0; i < zapisane_miesieczniki.size(); i++) {
                for (k = 0; k < lista_miesieczniki.size(); k++) {
                    if (zapisane_miesieczniki.get(i).getId() == lista_miesieczniki.get(k).getId()) {
                        break;
                    }
                    if (k == lista_miesieczniki.size() - 1) {
                        try {
                            database = dbhelper.getWritableDatabase();
                            dbhelper.usunZBazyDanych(zapisane_miesieczniki.get(i).getId(), database, BazaDanych.NEWS);
                            dbhelper.close();
                            zapisane_miesieczniki.remove(i);
                            i--; //kolejny element przesunął się na miejsce usuniętego
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }

    /**
     * Same two-pass sync as for monthlies, applied to news. For example, with stored ids {3, 2}
     * and fetched ids {4, 3}, the first pass inserts 4 and appends it to lista, and the second
     * pass deletes 2.
     */
    private void sprawdzNewsy() { // metoda sprawdza nowe newsy w bazie danych
        int k;

        for (int i = 0; i < lista_newsy.size(); i++) {
            if (lista.size() > 0) {
                for (k = 0; k < lista.size(); k++) {

                    if (lista_newsy.get(i).getId() == lista.get(k).getId()) {
                        break;
                    }
                    if (lista_newsy.get(i).getId() != lista.get(k).getId()) {
                        if (k == lista.size() - 1) {
                            try {
                                database = dbhelper.getWritableDatabase();
                                dbhelper.dodajDoBazy(lista_newsy.get(i), database);
                                dbhelper.close();
                                lista.add(lista_newsy.get(i));
                            } catch (Exception e) {

                            }
                        }
                    }
                }

            } else {
                try {
                    database = dbhelper.getWritableDatabase();
                    dbhelper.dodajDoBazy(lista_newsy.get(i), database);
                    dbhelper.close();
                    lista.add(lista_newsy.get(i));
                } catch (Exception e) {

                }
            }
        }

        if (lista.size() > 0) {
            for (int i = 0; i < lista.size(); i++) {
                // An empty fetch means this loop body never runs, so stored news are kept.
                for (k = 0; k < lista_newsy.size(); k++) {
                    if (lista.get(i).getId() == lista_newsy.get(k).getId()) {
                        break;
                    }
                    if (k == lista_newsy.size() - 1) {
                        try {
                            database = dbhelper.getWritableDatabase();
                            dbhelper.usunZBazyDanych(lista.get(i).getId(), database, BazaDanych.NEWS);
                            dbhelper.close();
                            lista.remove(i);
                            i--; //kolejny element przesunął się na miejsce usuniętego
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }


    /**
     * Metoda która odpowiada za wykreowaniu serwisu pobierającego dane.
     * <p/>
     * TimerTask to klasa służąca do tworzenia obiektów, które zostaną niebawem zakolejkowane.
     * Cykliczność obiektów jest zależna od instancji klasy Timer.
     * <p/>
     * onStartCommand() uruchamia timer i schedule() jest metoda ktora pozwala na ustawienie tasków
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // A Timer owns one background thread, and every MyTimerTask run, including the callbacks
        // it triggers directly, executes on that thread.
        timer = new Timer();

    }

    /**
     * Metoda onStartCommand() jest wykorzystywana do tworzenia tasków.
     *
     * @param intent intent
     * @param flags flags
     * @param startId start Id
     * @return wymagana liczba całkowita
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancels any pending run before scheduling a new one, so repeated startService calls keep
        // a single chain. A TimerTask cannot be scheduled twice, so initTask creates a new one.
        clearTimerSchedule();
        initTask();
        timer.schedule(timerTask, 5000);

        // Returns the default Service result, normally START_STICKY.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Metoda odpowiada za niszczenie zadań.
     */
    @Override
    public void onDestroy() {

        // Cancelling the pending task stops the chain, because each run schedules the next one
        // itself.
        clearTimerSchedule();
        super.onDestroy();
    }

    /**
     * Metoda odpowiada za opróżnienie zadania.
     * <p/>
     * {@link #timerTask}
     * <p/>
     * {@link #timer}
     */
    private void clearTimerSchedule() {
        if (timerTask != null) {
            timerTask.cancel();
            // purge drops cancelled tasks from the timer's queue.
            timer.purge();
        }
    }

    // tworzy nowe zadanie dla timera
    private void initTask() {
        timerTask = new MyTimerTask();
    }

    /**
     * Metoda wygenerowana na wypadek potrzeby podanie ścieżki do serwisu.
     *
     * @param intent intent
     * @return Zwraca wartość null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is used only through startService.
        return null;  // metoda wygenerowana na wypadek podawania ścieżki do serwisu
    }

    // sprawdza czy plik po rozwinięciu ścieżki leży wewnątrz podanego folderu
    private boolean lezyWFolderze(File folder, File plik) {
        try {
            // Canonical paths resolve ".." and links. The trailing separator stops a sibling such
            // as "pdf2" from matching "pdf". For example, a file name "../x.pdf" resolves outside
            // the folder, so the method returns false. An IOException also yields false.
            String baza = folder.getCanonicalPath() + File.separator;
            return plik.getCanonicalPath().startsWith(baza);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Klasa MyTimerTask powoduje ciągłość pracy serwisu co określony czas.
     */
    private class MyTimerTask extends TimerTask {
        @SuppressLint("Wakelock")
        @Override
        public void run() {
            // Preferences are re-read on every run, so a changed option takes effect on the next
            // run.
            preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            wlaczona_opcja = preferences.getInt("zapis", 1);

            PowerManager powermanager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The wake lock turns the screen on and keeps the device awake only for this run; the
            // finally below releases it.
            PowerManager.WakeLock wakeLock = powermanager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE, "TempWakeLock");
            wakeLock.acquire();
            try {
                // Reloading the stored lists gives newsy() and miesieczniki() the current database
                // state to compare against. If loading fails, the lists from the previous run
                // remain.
                dbhelper = new BazaDanych(getApplicationContext());
                try {
                    database = dbhelper.getWritableDatabase();
                    lista = dbhelper.zczytajWszystko(database);
                    zapisane_miesieczniki = dbhelper.zczytajMiesieczniki(database);
                    dbhelper.close();
                } catch (Exception e) {

                }
                // An AsyncTask can be executed only once, so a new Watek is made each run. A new
                // task is in PENDING state, so the choice below depends only on aktualnie.
                watek = new Watek(getApplicationContext(), KontaktZBaza.this);

                if (aktualnie == 1 && watek.getStatus() != AsyncTask.Status.RUNNING) {
                    watek.execute("newsy");
                    aktualnie = 2;
                } else if (aktualnie == 2 && watek.getStatus() != AsyncTask.Status.RUNNING) {
                    watek.execute("miesieczniki");
                    aktualnie = 1;

                }
                // Downloads run over the monthlies loaded from the database at the start of this
                // run, not over the fetch started just above.
                if (wlaczona_opcja == 2) {
                    for (int i = 0; i < zapisane_miesieczniki.size(); i++) {
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        // Files go into a "pdf" folder at the root of external storage; the result
                        // of mkdir is not checked.
                        File file = new File(path, "pdf");
                        if (!file.exists()) {

                            file.mkdir();
                        }
                        File nowy = new File(file, zapisane_miesieczniki.get(i).getNazwapliku());
                        // A file name that resolves outside the pdf folder is skipped.
                        if (!lezyWFolderze(file, nowy)) {
                            continue;
                        }
                        // A file that already exists is not downloaded again. Otherwise an empty
                        // file is created first and Downloader then writes into it.
                        if (!nowy.exists()) {
                            try {
                                nowy.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Downloader.DownloadFile("http://downloads.example/nurasinfo_apk/miesieczniki/" + zapisane_miesieczniki.get(i).getNazwapliku(), nowy);
                        }
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                wakeLock.release();
            }
            // When licznik is 1 the next run waits 120000 ms; any other value is reset to 1 and
            // gives a 15000 ms wait.
            if (licznik == 1) {
                czas = 120000;
            } else {
                licznik = 1;
                czas = 15000;
            }
            // This cancels the task that is currently running, which stops nothing in progress,
            // and then queues a new task after czas milliseconds.
            clearTimerSchedule();
            initTask();
            timer.schedule(timerTask, czas);
        }
    }
}
