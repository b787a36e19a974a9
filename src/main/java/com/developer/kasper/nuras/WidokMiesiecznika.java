/*
 * Shows one monthly issue as a full-screen PDF, choosing it by the "pozycja" intent extra as an
 * index into the issue list read from the local database. If the file already sits in the external
 * "pdf" folder and is larger than 1 MiB, it opens directly. Otherwise an empty file is created and
 * a background task downloads the PDF from the server while updating a progress bar; it then opens
 * the PDF or deletes the file and leaves. The unlock flag gates the back button: back is ignored
 * until the PDF is loaded or a failure path sets the flag, and after that it writes a preference
 * and restarts MainActivity.
 */
package com.developer.kasper.nuras;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WidokMiesiecznika extends Activity {


    File file;
    PDFView pdfview;
    /**
     * Updated by the page-change listener as the reader scrolls.
     */
    Integer pageNumber = 1;
    int pozycja;
    BazaDanych dbhelper;
    SQLiteDatabase database;
    ProgressBar ladowanie;
    TextView ladowanie_tekst;
    private SharedPreferences preferences;
    private SharedPreferences.Editor edytor;
    ArrayList<Miesieczniki> lista = new ArrayList<Miesieczniki>();
    /**
     * 0 means back presses are ignored; otworzPDF and every failure path in wyswietl set it to 1.
     */
    int unlock = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ukryciePaska();

        setContentView(R.layout.widok_miesiecznika);
        dbhelper = new BazaDanych(this);
        // A database error is swallowed and leaves lista empty, in which case wyswietl does
        // nothing.
        try {
            database = dbhelper.getWritableDatabase();
            lista = dbhelper.zczytajMiesieczniki(database);
            dbhelper.close();
        } catch (Exception ex) {
        }
        // Defaults to 0 and must be a valid index into lista, since wyswietl calls lista.get with
        // it.
        pozycja = getIntent().getIntExtra("pozycja", 0);
        pdfview = (PDFView) findViewById(R.id.pdfView2);
        ladowanie = (ProgressBar) findViewById(R.id.progressBar1);
        ladowanie_tekst = (TextView) findViewById(R.id.textViewLadowanie);
        // Progress is reported as a percentage, 0 to 100.
        ladowanie.setMax(100);

        wyswietl();
    }

    @SuppressLint("NewApi")
    public void ukryciePaska() {
        try {
            View decorView = getWindow().getDecorView();
            // IMMERSIVE_STICKY lets the bars reappear briefly after a swipe and then hide again.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        } catch (NoSuchMethodError er) {
        }

    }

    private void wyswietl() {
        if (lista.size() > 0) {
            file = new File(Environment.getExternalStorageDirectory() + "/pdf/" + lista.get(pozycja).getNazwapliku());
            // A file name that resolves outside the pdf folder, for example one containing "..",
            // closes the view instead of reading or writing there.
            if (!wFolderze(new File(Environment.getExternalStorageDirectory(), "pdf"), file)) {
                ladowanie.setVisibility(View.GONE);
                ladowanie_tekst.setVisibility(View.GONE);
                unlock = 1;
                onBackPressed();
                return;
            }
            // 1024 * 1024 = 1,048,576 bytes is the size a file must exceed to count as a finished
            // download; anything smaller is treated as partial and fetched again.
            if (file.exists() && file.length() > (1024 * 1024)) {
                ladowanie.setVisibility(View.GONE);
                ladowanie_tekst.setVisibility(View.GONE);
                otworzPDF(file);
            } else {
                String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
                File folder = new File(extStorageDirectory, "pdf");
                if (!folder.exists()) {
                    folder.mkdir();
                }
                // Deleting and recreating starts the download from an empty file.
                if (file.exists()) {
                    file.delete();
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                new AsyncTask<String, Integer, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        InputStream input = null;
                        OutputStream output = null;
                        HttpURLConnection connection = null;
                        try {

                            URL url = new URL(params[0]);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.connect();

                            // expect HTTP 200 OK, so we don't mistakenly save error report
                            // instead of the file
                            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                // A non-null result makes onPostExecute delete the file and leave.
                                return "Server returned HTTP " + connection.getResponseCode()
                                        + " " + connection.getResponseMessage();
                            }

                            // this will be useful to display download percentage
                            // might be -1: server did not report the length
                            int fileLength = connection.getContentLength();
                            // download the file
                            input = connection.getInputStream();
                            output = new FileOutputStream(file.getAbsolutePath());

                            // Reads in 10,240-byte chunks.
                            byte data[] = new byte[10240];
                            long total = 0;
                            int count;
                            while ((count = input.read(data)) != -1) {
                                // stop if the task was cancelled
                                if (isCancelled()) {
                                    input.close();
                                    return null;
                                }
                                total += count;
                                // publishing the progress....
                                if (fileLength > 0) // only if total length is known
                                    publishProgress((int) (total * 100 / fileLength));
                                output.write(data, 0, count);
                            }

                        } catch (Exception e) {
                            return e.toString();
                        } finally {
                            // Runs on every exit path, so the streams are closed and the
                            // connection is dropped even after an error or an early return.
                            try {
                                if (output != null)
                                    output.close();
                                if (input != null)
                                    input.close();

                            } catch (IOException ignored) {
                            }

                            if (connection != null)
                                connection.disconnect();
                        }
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);
                        ladowanie.setProgress(values[0]);
                        // Runs on the UI thread and shows the percentage as, for example,
                        // "50/100".
                        ladowanie_tekst.setText(values[0] + "/100");
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        ladowanie.setVisibility(View.GONE);
                        ladowanie_tekst.setVisibility(View.GONE);
                        // Success needs both a null result and the same size check used for cached
                        // files, so a short or failed download is discarded.
                        if (result == null && file.exists() && file.length() > (1024 * 1024)) {
                            otworzPDF(file);
                        } else {
                            file.delete();
                            unlock = 1;
                            WidokMiesiecznika.this.onBackPressed();
                        }

                        super.onPostExecute(result);
                    }
                }.execute("http://server.example/app/miesieczniki/" + lista.get(pozycja).getNazwapliku());

            }
        }
    }

    private static boolean wFolderze(File folder, File plik) {
        try {
            // The trailing separator stops a sibling folder such as "pdf2" from passing the prefix
            // test; for example "/sdcard/pdf/../x.pdf" resolves to "/sdcard/x.pdf" and fails. An
            // IOException also yields false.
            String baza = folder.getCanonicalPath() + File.separator;
            return plik.getCanonicalPath().startsWith(baza);
        } catch (IOException e) {
            return false;
        }
    }

    private void otworzPDF(File file) {

        pdfview.fromFile(file).defaultPage(1).onPageChange(new OnPageChangeListener() {

            @Override
            public void onPageChanged(int page, int pageCount) {
                // Stores the page that the PDF view reports.
                WidokMiesiecznika.this.pageNumber = page;
            }
        }).load();
        // Unlocks back navigation right after the load is requested.
        unlock = 1;
    }

    @Override
    public void onBackPressed() {
        // While unlock is 0 the press is consumed completely, and the superclass is never called.
        if (unlock == 1) {
            preferences = getSharedPreferences("danenuras", MODE_PRIVATE);
            edytor = preferences.edit();
            edytor.putString("pozycja", "numeryarchiwalne");
            // commit writes synchronously, so the value is stored before the activity finishes and
            // MainActivity starts.
            edytor.commit();
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

        }

    }

    /**
     * Compares each running task's base activity class name, ignoring case, with the canonical
     * name of the given class.
     */
    protected Boolean isActivityRunning(Class activityClass) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {

            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;

        }

        return false;
    }

}
