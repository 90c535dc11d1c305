/*
 * Exercises the navigation drawer's account flow through the Drawer helper. Signing in stores the
 * account in preferences, shows it in the drawer header and, for an account the server marks
 * premium, turns premium on; signing out undoes all of it. A second test cuts the network and
 * expects both buttons to do nothing but show a toast.
 */
package velvarel.batteryalert.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.niw.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import velvarel.batteryalert.R;
import velvarel.batteryalert.controller.UserPreferenceHelper;
import velvarel.batteryalert.view.Drawer;
import velvarel.batteryalert.view.NavigationMenuView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivitySignInTest {

    @Test
    public void signInSavesAndShowsTheAccountLooksUpPremiumAndSignOutClearsIt() {
        // This account is marked premium on the server side before launch, so the lookup made
        // after sign-in finds it.
        Drawer.premiumOnServer("signin-1");
        HomeActivity home = Drawer.launch(70);
        Drawer.open(home);
        NavigationMenuView menu = home.navigationMenuView;
        menu.getBtnSignIn().performClick();
        Drawer.signIn(home, "signin-1", "Sam");
        // The four stored fields are joined with spaces, so one assertion shows every field that
        // differs.
        assertEquals("signin-1 signin-1@mail.test Sam https://photo.test/signin-1", SharedPreference.get(home, "ID", "") + " "
                + SharedPreference.get(home, "EMAIL", "") + " " + SharedPreference.get(home, "USER_NAME", "") + " " + SharedPreference.get(home, "IMAGE", ""));
        assertEquals("Sam signin-1@mail.test", Drawer.text(menu, R.id.tvUserName) + " " + Drawer.text(menu, R.id.tvEmail));
        assertEquals(View.GONE, menu.getBtnSignIn().getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.imgUserPremium).getVisibility());
        // The PV flag and the drawer's premium item are expected together. && skips opening the
        // drawer when PV is false.
        assertTrue(SharedPreference.getBoolean(home, "PV", false) && Drawer.open(home).contains("Battery charge"));

        menu.findViewById(R.id.btnSignOut).performClick();
        // Drawer.idle lets the sign-out work finish before the preferences and views are checked.
        Drawer.idle();
        assertEquals("", UserPreferenceHelper.getUserId(home));
        assertFalse(SharedPreference.getBoolean(home, "PV", true));
        assertEquals(View.VISIBLE, menu.getBtnSignIn().getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.viewUserInformation).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.startAppBanner).getVisibility());
        assertTrue(Drawer.open(home).contains("Donate"));
    }

    @Test
    public void withoutNetworkSignInAndSignOutOnlyShowTheToast() {
        // An account is saved before launch, so there is something for the offline sign-out to
        // keep.
        UserPreferenceHelper.saveUserInformation(RuntimeEnvironment.getApplication(), "signin-2", "o@mail.test", "Olga", "");
        HomeActivity home = Drawer.launch(70);
        // A null active network makes the device look offline from here on. The launch itself ran
        // with the network.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Drawer.open(home);
        while (shadowOf(home).getNextStartedActivityForResult() != null) ;

        home.navigationMenuView.getBtnSignIn().performClick();
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        home.navigationMenuView.findViewById(R.id.btnSignOut).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // The saved account is unchanged, so offline sign-out did nothing beyond the toast.
        assertEquals("signin-2", UserPreferenceHelper.getUserId(home));
    }
}
