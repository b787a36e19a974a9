/*
 * Main screen: it asks for runtime permissions on newer Android versions, makes sure the
 * KontaktZBaza service is running, and shows one of four tab fragments in a single container. It
 * opens on the news tab, and the options menu swaps in a new fragment for the chosen item.
 */
package com.developer.kasper.nuras;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class MainActivity extends AppCompatActivity {

    Fragment fragmenttab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must contain item_detail_container, the view that every fragment replacement
        // targets.
        setContentView(R.layout.fragmenty);
        // jeśli uprawnienia nie zostały przyznane to prośba o nie

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !checkIfAlreadyHavePermission()) {
            // Runs only on Android 6.0 and above (SDK above 22). Because the check looks at
            // GET_TASKS alone, the other permissions are not requested again once GET_TASKS is
            // granted.
            requestForSpecificPermission();
        }

        // Sets a cyan background behind the fragments.
        getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00FFFF")); //kolor tła apki

        // A second startService would only call onStartCommand again, which cancels the pending
        // run and reschedules it 5 s later.
        if (!isMyServiceRunning(KontaktZBaza.class)) {
            Intent intent = new Intent(getApplicationContext(), KontaktZBaza.class);
            startService(intent);
        }
        //pobiera instancję FragmentManager do interakcji z Fragment objektami wewnątrz aktywności
        try {
            // Runs on every onCreate, including after a configuration change, replacing any
            // fragment the system restored.
            fragmenttab = new NowyTab();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, fragmenttab);
            ft.commit();
        }catch(Exception e){
            // recreate restarts the activity, which runs onCreate and this transaction again.
            this.recreate();
        }
    }
    // metoda tworząca menu z newsami, miesięcznikami, archiwum i kontaktem
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);

        return super.onCreateOptionsMenu(menu);
    }
    // metoda do wyboru wybranego elementu menu i przejścia do wybranego tabu
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case creates a new fragment instance and replaces the container's content without a
        // back-stack entry, so Back leaves the activity instead of returning to the previous tab.
        switch (item.getItemId()) {

            case R.id.news_item: {
                fragmenttab = new NowyTab();
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.item_detail_container, fragmenttab).commit();
                break;
            }

            case R.id.current_item: {
                fragmenttab = new MiesiecznikiTab();
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.item_detail_container, fragmenttab).commit();
                break;
            }

            case R.id.archives_item: {
                fragmenttab = new NumeryArchiwalneTab();
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.item_detail_container, fragmenttab).commit();
                break;
            }
            case R.id.contact_item: {
                fragmenttab = new KontaktTab();
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.item_detail_container, fragmenttab).commit();
                break;
            }
        // Unknown menu ids go to the superclass, which returns its own result instead of true.
        default: return super.onOptionsItemSelected(item);

        }
        return true; //musi być tutaj zwracane true jako ostateczny wynik dla metody odpowiedzialnej za wybieranie opcji w pasku
    }
    // metoda sprawdzająca pozwolenia
    private boolean checkIfAlreadyHavePermission() {
        // Only GET_TASKS is checked here, although the request below asks for five permissions.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_TASKS);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    // metoda wysyłającę prośbę o pozwolenia na potrzeby działania apki
    private void requestForSpecificPermission() {
        // Request code 101 is the one onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_TASKS, Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }
        //metoda sprawdzająca czy pozwolenia zostały nadane
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Only the first result, GET_TASKS, is checked. An empty result array, which is
                // what a cancelled dialog produces, also closes the activity.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // jeśli wciśnięto wyłącz
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    //metoda ukrywająca pasek systemu
    @SuppressLint("NewApi")
    public void ukryciePaska(){
        try {

            // Set the IMMERSIVE flag.
            View decorView = getWindow().getDecorView();
            // Hides the navigation and status bars; the sticky immersive flag re-hides them a
            // moment after the user swipes them into view.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // On a platform without this method the NoSuchMethodError is swallowed and the bars
            // stay visible.
            decorView.setSystemUiVisibility(uiOptions);
        }catch (NoSuchMethodError e){

        }
    }
    //metoda służąca do sprawdzania czy serwis jest uruchomiony
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name against every running service the system reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


}
