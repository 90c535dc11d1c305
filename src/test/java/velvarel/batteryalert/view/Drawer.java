package velvarel.batteryalert.view;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import velvarel.batteryalert.AppLauncher;
import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.HomeActivity;
import velvarel.batteryalert.model.User;

import static org.robolectric.Shadows.shadowOf;

/** The user's part with the drawer (toggle, menu, account picker), the host's frames and the server's users. */
public class Drawer {

    /** The app opened from the launcher on a discharging battery at that level. */
    public static HomeActivity launch(int level) {
        // Plugged 0 means on battery.
        return AppLauncher.launch(AppLauncher.batteryIntent(level, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 300, 4000));
    }

    public static void idle() {
        // Runs main-thread tasks due within one second of fake time.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    /** The host's frames: the drawer's slide ends. */
    public static void settle(HomeActivity home) {
        idle();
        // The drawer moves during computeScroll. The idles before and after run the work around
        // the slide.
        home.findViewById(R.id.drawer_layout).computeScroll();
        idle();
    }

    /** Opens the drawer with the toolbar toggle (if closed); returns the item names, scrolling down the list. */
    public static List<String> open(HomeActivity home) {
        ViewGroup toolbar = (ViewGroup) home.findViewById(R.id.toolbar);
        // The toggle is pressed only when the drawer is closed, since pressing it on an open
        // drawer would close it.
        boolean closed = !((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(home.findViewById(R.id.nav_view));
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (closed && toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        settle(home);
        // Each item is scrolled into view first, because the RecyclerView binds only the rows it
        // shows.
        List<String> names = new ArrayList<>();
        while (names.size() < menu(home).getAdapter().getItemCount()) names.add(text(item(home, names.size()), R.id.tvMenuName));
        return names;
    }

    public static void tap(HomeActivity home, String name) {
        // A name not in the menu gives -1, which finds no view holder, so the tap fails.
        item(home, open(home).indexOf(name)).performClick();
        settle(home);
    }

    private static RecyclerView menu(HomeActivity home) {
        return (RecyclerView) home.navigationMenuView.findViewById(R.id.recyclerView);
    }

    static View item(HomeActivity home, int position) {
        menu(home).scrollToPosition(position);
        idle();
        // Null when that position is not laid out.
        return menu(home).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Answers the started sign-in intent (request 9001) as the account picker would. */
    public static void signIn(HomeActivity home, String id, String name) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(home).getNextStartedActivityForResult()).requestCode != 9001) ;
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInAccount.EXTRA_ID, id)
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, id + "@mail.test").putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, name)
                .putExtra(GoogleSignInAccount.EXTRA_PHOTO_URL, "https://photo.test/" + id));
        idle();
    }

    /** A premium user as the server holds it in users/<id>. */
    public static void premiumOnServer(String id) {
        User user = new User(id, id + "@mail.test", "Premium " + id, "");
        user.premium = true;
        FirebaseDatabase.getInstance().getReference("users/" + id).setValue(user);
    }

    /** The user the server holds in users/<id>, or null. */
    public static User serverUser(String id) {
        // The array lets the callback set the result. It is read right after the call, so only a
        // value delivered within addListenerForSingleValueEvent is returned.
        final User[] user = new User[1];
        FirebaseDatabase.getInstance().getReference("users/" + id).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                user[0] = snapshot.getValue(User.class);
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        return user[0];
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** All the text a view shows, one line each. */
    public static String allText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        String text = "";
        // Children are read depth-first in order. A view that is neither a TextView nor a group
        // adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) text += allText(((ViewGroup) view).getChildAt(i));
        return text;
    }
}
