/*
 * Robolectric tests of the home screen's navigation drawer, run through the Drawer helpers. Each
 * test launches a HomeActivity, opens or taps drawer items by label, and then checks the tvTitle
 * text, the visibility and x position of each screen, the intent that was started, and the shared
 * preferences. The premium test relaunches the activity after changing the signed-in user, so both
 * launches read the same preference store and the flag written by the first launch is still there
 * for the second.
 */
package velvarel.batteryalert.view;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.niw.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.HomeActivity;
import velvarel.batteryalert.controller.UserPreferenceHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationMenuViewTest {

    /**
     * Drawer labels for a user without premium, in order; a premium user's list drops Donate and
     * adds Battery charge after Battery drain.
     */
    static final List<String> FREE = Arrays.asList("Home", "Battery drain", "Settings", "Share", "Donate", "FAQs", "About");

    /**
     * Reads the title from the whole window through tvTitle, because the toolbar's own title is
     * expected to stay null.
     */
    static String title(HomeActivity home) {
        return Drawer.text(home.getWindow().getDecorView(), R.id.tvTitle);
    }

    @Test
    public void eachItemOpensItsScreenWithItsTitleAndBackClosesIt() {
        HomeActivity home = Drawer.launch(64);
        assertEquals(FREE, Drawer.open(home));
        home.onBackPressed();
        Drawer.settle(home);
        // The first back press with the drawer open must only close the drawer and leave the
        // activity running.
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(home.findViewById(R.id.nav_view)));
        home.navigationMenuView.refreshMenu(); // rebuilt while closed (a premium answer): its rows are shown
        assertEquals(View.VISIBLE, Drawer.item(home, 0).findViewById(R.id.viewMain).getVisibility());

        int[] screens = {R.id.viewBatteryDrain, R.id.viewSettings, R.id.viewDonate, R.id.viewFAQs, R.id.viewAbout};
        String[] names = {"Battery drain", "Settings", "Donate", "FAQs", "About"};
        // Each screen must open fully in view at x 0 with its own title; back then returns to Home
        // and moves the screen off to the right, so its x is above 0.
        for (int i = 0; i < screens.length; i++) {
            Drawer.tap(home, names[i]);
            View screen = home.findViewById(screens[i]);
            assertEquals(names[i], title(home));
            assertTrue(names[i], screen.getVisibility() == View.VISIBLE && screen.getX() == 0);
            home.onBackPressed();
            Drawer.idle();
            assertEquals("Home", title(home));
            assertTrue(names[i], screen.getX() > 0);
        }
        // Tapping Home while another screen is open must also send that screen off and restore the
        // Home title.
        Drawer.tap(home, "About");
        Drawer.tap(home, "Home");
        assertTrue(home.findViewById(R.id.viewAbout).getX() > 0 && title(home).equals("Home"));
        assertNull(((Toolbar) home.findViewById(R.id.toolbar)).getTitle()); // tvTitle alone names the screen
    }

    @Test
    public void faqsScreenShowsTheQuestionsAndAnswers() {
        HomeActivity home = Drawer.launch(64);
        Drawer.tap(home, "FAQs");
        String shown = Drawer.allText(home.faQsView);
        assertTrue(shown, shown.startsWith("What do the alerts do?\nWhen the battery drops to your low level"));
        assertTrue(shown, shown.contains("\nHow is the time left estimated?\n") && shown.contains("\nWhat does Optimize do?\n"));
    }

    @Test
    public void shareSendsTheStoreLink() {
        HomeActivity home = Drawer.launch(64);
        // Settings is opened first so that Share, which only sends an intent, is shown to bring
        // the title back to Home.
        Drawer.tap(home, "Settings");
        Drawer.tap(home, "Share");
        assertEquals("Home", title(home));
        Intent sent = shadowOf(home).getNextStartedActivity();
        // Action and MIME type are joined into one string so a single assertion reports both.
        assertEquals(Intent.ACTION_SEND + " text/plain", sent.getAction() + " " + sent.getType());
        assertEquals("https://play.google.com/store/apps/details?id=velvarel.batteryalert", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Premium comes from users/<id> alone: a stale premium flag is dropped; a server record gives badge, charge item, no ads. */
    @Test
    public void menuBadgeAndBannerFollowThePremiumStateOnTheServer() {
        UserPreferenceHelper.saveUserInformation(RuntimeEnvironment.getApplication(), "nav-free", "free@mail.test", "Free", "");
        SharedPreference.setBoolean(RuntimeEnvironment.getApplication(), "PV", true);
        HomeActivity home = Drawer.launch(64);
        assertEquals(FREE, Drawer.open(home));
        // The default here is true, so the check passes only if false was actually written, not
        // merely if the key is missing.
        assertFalse(SharedPreference.getBoolean(home, "PV", true));
        assertEquals(View.GONE, home.navigationMenuView.findViewById(R.id.imgUserPremium).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.startAppBanner).getVisibility());

        // A server record exists for this second id before it signs in, and the relaunch rebuilds
        // the menu, badge and banner from that record.
        Drawer.premiumOnServer("nav-premium");
        UserPreferenceHelper.saveUserInformation(RuntimeEnvironment.getApplication(), "nav-premium", "p@mail.test", "Premium", "");
        home = Drawer.launch(64);
        assertEquals(Arrays.asList("Home", "Battery drain", "Battery charge", "Settings", "Share", "FAQs", "About"), Drawer.open(home));
        // The default here is false, so the check passes only if true was actually written.
        assertTrue(SharedPreference.getBoolean(home, "PV", false));
        assertEquals(View.VISIBLE, home.navigationMenuView.findViewById(R.id.imgUserPremium).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.startAppBanner).getVisibility());
    }
}
