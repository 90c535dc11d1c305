/*
 * Drives the donate screen with the billing helper's test switch. Unpaid purchases change nothing,
 * while paid ones show a thanks dialog and make the user premium on the server and in the app. A
 * paid donation before sign-in stores DS and asks for sign-in, and the user is saved once signed
 * in. The last test calls the private consume listener directly with a purchase whose payload
 * differs from the expected one, and checks that nothing is saved. assertPremium gathers the
 * checks a premium user must pass: server order data, the PV preference, the badge, the hidden
 * banner and the charge item in the drawer.
 */
package velvarel.batteryalert.view;

import android.app.Dialog;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.niw.utility.SharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.HomeActivity;
import velvarel.batteryalert.model.User;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DonateViewTest {

    @After
    public void billingUnpaidAgain() {
        // The switch is set through a static method and would otherwise carry into the next test.
        IabHelper.allowPurchasesForTest(false);
    }

    private static HomeActivity openDonate() {
        HomeActivity home = Drawer.launch(66);
        Drawer.tap(home, "Donate");
        return home;
    }

    private static void donate(HomeActivity home) {
        home.donateView.findViewById(R.id.btnDonate).performClick();
        // Idling runs the work the click posts before the checks read its results.
        Drawer.idle();
    }

    private static MaterialDialog dialog(String start) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, and every shown dialog is cast to MaterialDialog,
            // so null means no showing dialog's content matched.
            if (dialog.isShowing() && ((MaterialDialog) dialog).getContentView().getText().toString().startsWith(start)) return (MaterialDialog) dialog;
        }
        return null;
    }

    private static void assertPremium(HomeActivity home, String id) {
        User user = Drawer.serverUser(id);
        assertTrue(user.premium);
        // The message argument puts the actual value into a failure report.
        assertTrue(user.order_id, user.order_id.startsWith("TEST-ORDER-"));
        assertTrue(user.order_payload, user.order_payload.startsWith("BatteryAlert-"));
        assertTrue(SharedPreference.getBoolean(home, "PV", false));
        assertEquals(View.VISIBLE, home.navigationMenuView.findViewById(R.id.imgUserPremium).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.startAppBanner).getVisibility());
        assertTrue(Drawer.open(home).contains("Battery charge"));
    }

    @Test
    public void unpaidByDefaultThenAPaidDonationMakesTheSignedInUserPremium() {
        HomeActivity home = openDonate();
        home.navigationMenuView.getBtnSignIn().performClick();
        Drawer.signIn(home, "donate-1", "Dan");
        donate(home);
        assertNull(Drawer.serverUser("donate-1"));
        // The defaults make this pass only when PV is stored as false and DS is false or unset.
        assertFalse(SharedPreference.getBoolean(home, "PV", true) || SharedPreference.getBoolean(home, "DS", false));
        assertNull(dialog("Thank you"));

        IabHelper.allowPurchasesForTest(true);
        donate(home);
        assertNotNull(dialog("Thank you for your donation!"));
        assertEquals("Home", Drawer.text(home.getWindow().getDecorView(), R.id.tvTitle));
        assertPremium(home, "donate-1");
    }

    @Test
    public void paidDonationWithoutSignInAsksToSignInFirstAndSavesTheUserAfter() {
        HomeActivity home = openDonate();
        IabHelper.allowPurchasesForTest(true);
        donate(home);
        // With a false default, this passes only when DS is stored as true.
        assertTrue(SharedPreference.getBoolean(home, "DS", false));
        assertNull(Drawer.serverUser("donate-2"));

        dialog("Thank you for your donation! Sign in with Google").getActionButton(DialogAction.POSITIVE).performClick();
        Drawer.signIn(home, "donate-2", "Dina");
        // Signing in clears DS, and the true default means it must now be stored as false.
        assertFalse(SharedPreference.getBoolean(home, "DS", true));
        assertEquals("Dina", Drawer.text(home.navigationMenuView, R.id.tvUserName));
        assertPremium(home, "donate-2");
    }

    @Test
    public void consumedPurchaseWithAnotherPayloadIsNotVerifiedAndNothingIsSaved() throws Exception {
        HomeActivity home = openDonate();
        home.navigationMenuView.getBtnSignIn().performClick();
        Drawer.signIn(home, "donate-3", "Dora");
        donate(home);
        // The listener is a private field, reached by reflection and called with a purchase whose
        // payload is not the one this flow started with.
        Field listener = DonateView.class.getDeclaredField("mConsumeFinishedListener");
        listener.setAccessible(true);
        ((IabHelper.OnConsumeFinishedListener) listener.get(home.donateView)).onConsumeFinished(
                new Purchase("velvarel.batteryalert.smalldonation", "BatteryAlert-forged", "ORDER-X"), new IabResult(0, "Successful consume"));
        assertNotNull(dialog("The purchase could not be verified"));
        assertNull(Drawer.serverUser("donate-3"));
        assertFalse(SharedPreference.getBoolean(home, "PV", true));
    }
}
