package com.developer.kasper.nuras;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Paths;

/**
 * The README's start: the host's part and no more. It starts the server stand-in on stubs/data,
 * MainActivity from the launcher intent and the service that the activity asked for, runs the
 * loopers until the service's first fetch has come back, and prints the shown tab's texts and the
 * notifications posted. Its name matches none of surefire's patterns, so mvn test does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Uruchomienie {

    @Test
    public void uruchom() throws Exception {
        SerwerTestowy.start(Paths.get("stubs/data"));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ServiceController<KontaktZBaza> serwis = Robolectric.buildService(KontaktZBaza.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        SerwerTestowy.czekaj(() -> serwis.get().watek != null && serwis.get().watek.getStatus() == AsyncTask.Status.FINISHED);

        System.out.println("== ekran ==");
        wypisz(activity.findViewById(R.id.item_detail_container));
        System.out.println("== powiadomienia ==");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (shadowOf(manager).getAllNotifications().isEmpty()) {
            System.out.println("(brak)");
        }
        for (Notification powiadomienie : shadowOf(manager).getAllNotifications()) {
            System.out.println(powiadomienie.extras.getString(Notification.EXTRA_TITLE) + ": "
                    + powiadomienie.extras.getString(Notification.EXTRA_TEXT));
        }
        serwis.destroy();
        SerwerTestowy.stop();
    }

    // the texts of the visible views; of a pager only its shown page
    private static void wypisz(View widok) {
        if (widok.getVisibility() != View.VISIBLE) {
            return;
        }
        if (widok instanceof TextView && ((TextView) widok).length() > 0) {
            System.out.println(((TextView) widok).getText());
        }
        if (widok instanceof ViewGroup) {
            ViewGroup grupa = (ViewGroup) widok;
            for (int i = 0; i < grupa.getChildCount(); i++) {
                if (!(grupa instanceof ViewPager) || grupa.getChildAt(i).getLeft() == grupa.getScrollX()) {
                    wypisz(grupa.getChildAt(i));
                }
            }
        }
    }
}
