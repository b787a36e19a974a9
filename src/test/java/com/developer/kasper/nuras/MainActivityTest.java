/*
 * Robolectric tests of MainActivity. setUp starts the local server with one news row and an empty
 * issue list, then launches the activity from a launcher intent. The tests check startup (window
 * background, permission request, service start, news tab), recreation, a dismissed permission
 * dialog, menu navigation and the contact tab's link.
 */
package com.developer.kasper.nuras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        SerwerTestowy.start();
        SerwerTestowy.newsy("1\tPierwszy\tTreść\t2026-12-01");
        SerwerTestowy.miesieczniki();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @After
    public void tearDown() {
        SerwerTestowy.stop();
    }

    @Test
    public void startAsksPermissionsStartsServiceAndShowsNewsTab() {
        // The decor view's background colour set at startup.
        assertEquals(0xFF00FFFF, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        // The permission request made at launch includes GET_TASKS.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.GET_TASKS));
        // Launch starts the KontaktZBaza service.
        assertEquals(KontaktZBaza.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The news tab is the first one shown in the container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container) instanceof NowyTab);
    }

    @Test
    public void aRecreatedActivityShowsOneTab() {
        // A separate activity is recreated, and the looper is idled so restored fragment
        // transactions run; exactly one child in the container shows the tab was not added twice.
        ActivityController<MainActivity> kontroler = Robolectric.buildActivity(MainActivity.class).setup();
        kontroler.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) kontroler.get().findViewById(R.id.item_detail_container)).getChildCount());
    }

    @Test
    public void aDismissedPermissionDialogClosesTheAppAsARefusalDoes() {
        // Request code 101 with empty arrays models a dismissed dialog; the activity must finish
        // just as it does on a refusal.
        activity.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachMenuItemPutsItsTabInPlaceOfTheShownOne() {
        // Parallel arrays: the i-th menu item must show the i-th tab class.
        int[] pozycje = {R.id.contact_item, R.id.archives_item, R.id.current_item, R.id.news_item};
        Class<?>[] taby = {KontaktTab.class, NumeryArchiwalneTab.class, MiesiecznikiTab.class, NowyTab.class};
        ViewGroup kontener = (ViewGroup) activity.findViewById(R.id.item_detail_container);
        for (int i = 0; i < pozycje.length; i++) {
            shadowOf(activity).clickMenuItem(pozycje[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(taby[i], activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container).getClass());
            // Each click replaces the shown tab, so the container keeps exactly one child.
            assertEquals(1, kontener.getChildCount());
        }
    }

    @Test
    public void contactTabShowsTheSiteAsALinkThatOpensOnATap() {
        shadowOf(activity).clickMenuItem(R.id.contact_item);
        // Idling runs the fragment transaction so the contact page's view exists.
        shadowOf(Looper.getMainLooper()).idle();
        TextView strona = (TextView) activity.findViewById(R.id.textViewStrona);
        URLSpan[] linki = ((Spanned) strona.getText()).getSpans(0, strona.length(), URLSpan.class);
        // The site text carries exactly one URLSpan.
        assertEquals(1, linki.length);

        // Tapping the link must start an ACTION_VIEW activity for the site's address.
        linki[0].onClick(strona);
        Intent otwarte = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, otwarte.getAction());
        assertEquals(Uri.parse("http://www.czasopismo.example/"), otwarte.getData());
    }
}
