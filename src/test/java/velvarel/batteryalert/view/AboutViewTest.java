/*
 * Checks the About screen against data written to the Firebase database: the about text for a
 * language and a list of applications. Each application shows its name, version, description and a
 * state comparing it with what is installed. A torch package with version code 3 is installed
 * before About opens. The torch row therefore reads Update when the server lists a higher version
 * and Installed when it lists 3, while the other package is not installed and reads Free. Clicking
 * a row opens its store page.
 */
package velvarel.batteryalert.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.niw.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.HomeActivity;
import velvarel.batteryalert.model.About;
import velvarel.batteryalert.model.OurApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutViewTest {

    /** What the server holds for a language: the about text and two applications. */
    private static void server(String language, String about, int torchVersion) {
        // An empty path gives the database root, and entries go under about/<language> and
        // our_applications/<language>/<index>.
        DatabaseReference root = FirebaseDatabase.getInstance().getReference("");
        root.child("about/" + language).setValue(new About(about));
        root.child("our_applications/" + language + "/0").setValue(new OurApplication("Torch " + language, "", "A torch", "1.2", "", "velvarel.torch", torchVersion));
        root.child("our_applications/" + language + "/1").setValue(new OurApplication("Notes " + language, "", "Notes", "2.0", "", "velvarel.notes", 1));
    }

    private static HomeActivity openAbout() {
        HomeActivity home = Drawer.launch(75);
        PackageInfo torch = new PackageInfo();
        torch.packageName = "velvarel.torch";
        torch.versionCode = 3;
        shadowOf(home.getPackageManager()).installPackage(torch);
        Drawer.tap(home, "About");
        return home;
    }

    private static String row(RecyclerView list, int index) {
        // Each TextView's text ends with a newline that becomes '|', hence the trailing bar in the
        // expected rows.
        return Drawer.allText(list.getChildAt(index)).replace('\n', '|');
    }

    @Test
    public void aboutShowsTheTextAndOurApplicationsWithTheirStateAndOpensTheStore() {
        server("en", "Battery Alert by Velvarel", 5);
        HomeActivity home = openAbout();
        assertEquals("About", Drawer.text(home.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("Battery Alert by Velvarel", Drawer.text(home.aboutView, R.id.tvAbout));
        RecyclerView list = (RecyclerView) home.aboutView.findViewById(R.id.recyclerView);
        assertEquals("Torch en|1.2|A torch|Update|", row(list, 0));
        assertEquals("Notes en|2.0|Notes|Free|", row(list, 1));

        server("en", "Battery Alert by Velvarel", 3);
        // New server data reaches the list on screen once the looper runs, without reopening
        // About.
        Drawer.idle();
        assertEquals("Torch en|1.2|A torch|Installed|", row(list, 0));

        list.getChildAt(1).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=velvarel.notes", store.getAction() + " " + store.getDataString());
    }

    /** The language chosen in Settings is stored as a locale (pt_PT); About reads its language part. */
    @Test
    public void aboutReadsTheLanguagePartOfTheChosenLocale() {
        server("en", "Battery Alert by Velvarel", 5);
        server("pt", "Alerta de bateria", 5);
        // Both keys are set before launch, and launch copies the preferred locale into the
        // default, as the next assertion checks.
        SharedPreference.set(RuntimeEnvironment.getApplication(), "LANGUAGES_DEFAULT", "en_US");
        SharedPreference.set(RuntimeEnvironment.getApplication(), "LANGUAGES_PREFERENCES", "pt_PT");
        HomeActivity home = openAbout();
        assertEquals("pt_PT", SharedPreference.get(home, "LANGUAGES_DEFAULT", ""));
        // pt_PT is read as pt, so the Portuguese entries are shown.
        assertEquals("Alerta de bateria", Drawer.text(home.aboutView, R.id.tvAbout));
        assertEquals("Torch pt|1.2|A torch|Update|", row((RecyclerView) home.aboutView.findViewById(R.id.recyclerView), 0));
    }
}
