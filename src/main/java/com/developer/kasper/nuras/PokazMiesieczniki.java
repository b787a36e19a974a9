/*
 * Hands the chosen entry off to WidokMiesiecznika instead of showing it. On view creation it
 * records "numeryarchiwalne" under "pozycja" in the "danenuras" preferences and reads the "zapis"
 * option. If no running task has WidokMiesiecznika as its base activity, it finishes the host
 * activity and starts WidokMiesiecznika with the "pozycja" extra set to this fragment's pozycja.
 */
package com.developer.kasper.nuras;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PokazMiesieczniki extends Fragment{
    FragmentTabHost mTabHost;
    View rootView;
    File file;
    Context ctx;
    ProgressBar progressBar;
    ArrayAdapter<String> adapter = null;
    ListView list;
    ArrayList<Miesieczniki> lista =new ArrayList<Miesieczniki>();
    Integer pageNumber = 1;
    PDFView pdfview;
    WebView mWebView;
    Switch pobieranie_miesiecznikow;
    String link;
    private SharedPreferences preferences;
    private static final String PREFERENCES_NAME = "zapisane_opcje";
    private SharedPreferences.Editor  edytor;
    SharedPreferences.Editor  edytor2;
    SharedPreferences sp;
    BazaDanych dbhelper;
    SQLiteDatabase database;
    int wlaczona_opcja;
    int pozycja;



    /**
     * Used when the system re-creates the fragment; ctx is then null and pozycja is 0, since both
     * are held only in fields.
     */
    public PokazMiesieczniki(){

    }
    @SuppressLint("ValidFragment")
    public PokazMiesieczniki(Context context, int position ){
        ctx=context;
        pozycja=position;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        dbhelper = new BazaDanych(getContext());
        try {
            database = dbhelper.getWritableDatabase();
            lista = dbhelper.zczytajMiesieczniki(database);
            dbhelper.close();
        }catch (Exception e){}
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        preferences = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        edytor = preferences.edit();
        sp = getContext().getSharedPreferences("danenuras", Context.MODE_PRIVATE);
        edytor2 = sp.edit();
        edytor2.putString("pozycja", "numeryarchiwalne");
        edytor2.commit();
        // zapis defaults to 1 when it has never been saved.
        wlaczona_opcja = preferences.getInt("zapis",1);
        rootView = inflater.inflate(R.layout.pokaz_miesieczniki, container, false);

        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBarMiesieczniki);

        // Runs on each view creation; when WidokMiesiecznika already roots a running task, nothing
        // is finished or started.
        if(!isActivityRunning(WidokMiesiecznika.class)) {
            // finish only schedules the host to close, so the fragment is still attached and can
            // start the new activity right after.
            getActivity().finish();
            Intent i = new Intent(getContext(), WidokMiesiecznika.class);
            i.putExtra("pozycja", pozycja);
            startActivity(i);
        }
        progressBar.setVisibility(View.GONE);
        return rootView;
    }
    protected Boolean isActivityRunning(Class activityClass)
    {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);

        // On newer Android releases this returns only the caller's own tasks, which is enough here
        // because WidokMiesiecznika is in this app's package.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            // Only each task's base activity is compared, by fully qualified name and ignoring
            // case, so an instance sitting on top of another activity in a task is not found.
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }

        return false;
    }

}
