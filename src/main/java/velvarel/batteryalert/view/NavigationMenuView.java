/*
 * Drives the navigation drawer: a RecyclerView of menu entries plus a header that switches between
 * a sign-in button and the signed-in user's name, email, avatar and premium badge. User data comes
 * from UserPreferenceHelper. validateUserPremium asks FireBaseHelper to check the stored ID, and
 * valueEventListener's answer sets the premium flag and the "PV" preference, then rebuilds the
 * menu. detachView unregisters that listener.
 */
package velvarel.batteryalert.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;

import java.util.ArrayList;

import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.HomeActivity;
import velvarel.batteryalert.adapter.NavigationMenuAdapter;
import velvarel.batteryalert.controller.FireBaseHelper;
import velvarel.batteryalert.controller.UserPreferenceHelper;
import com.github.siyamed.shapeimageview.RoundedImageView;
import velvarel.batteryalert.model.Menu;
import velvarel.batteryalert.model.User;
import velvarel.batteryalert.utils.Utils;

public class NavigationMenuView extends FrameLayout implements View.OnClickListener {
    //[VIEW]
    private View rootView;
    private View layoutMain;
    private RecyclerView recyclerView;
    private NavigationMenuAdapter navigationMenuAdapter;
    /**
     * This same list object is given to the adapter in getControls; it is only ever cleared and
     * refilled, never reassigned.
     */
    private ArrayList<Menu> arrMenu = new ArrayList<>();
    private View viewUserInformation;
    //[END VIEW]

    private RoundedImageView imgAvatar;
    private View btnSignOut;
    private SignInButton btnSignIn;
    private TextView tvUserName;
    private TextView tvEmail;
    private View imgUserPremium;
    //[ACTION]
    private User user = new User();

    //[END ACTION]
    private Context context;

    public NavigationMenuView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SignInButton getBtnSignIn() {
        return btnSignIn;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_navigation_menu, null);
        addView(rootView);
        getControls();
        layoutMain.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
        btnSignOut.setOnClickListener(this);
        Utils.overrideFonts(context, layoutMain);
    }

    /**
     * The header starts in the signed-out state; showUserInformation uses the fields found above,
     * so its call has to stay at the end.
     */
    private void getControls() {
        layoutMain = rootView.findViewById(R.id.layoutMain);
        viewUserInformation = rootView.findViewById(R.id.viewUserInformation);
        imgUserPremium = rootView.findViewById(R.id.imgUserPremium);
        btnSignOut = rootView.findViewById(R.id.btnSignOut);
        btnSignIn = (SignInButton) rootView.findViewById(R.id.btnSignIn);
        imgAvatar = (RoundedImageView) rootView.findViewById(R.id.imgAvatar);
        tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
        tvEmail = (TextView) rootView.findViewById(R.id.tvEmail);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        viewUserInformation.setVisibility(GONE);
        imgUserPremium.setVisibility(GONE);
        btnSignIn.setVisibility(VISIBLE);
        btnSignIn.setSize(SignInButton.SIZE_STANDARD);

        imgAvatar.setBorderWidth(1);
        imgAvatar.setBorderColor(context.getResources().getColor(R.color.transparent));

        navigationMenuAdapter = new NavigationMenuAdapter(context, arrMenu);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(navigationMenuAdapter);

        // A stored ID shows the user header, which also starts the premium check.
        if (!SharedPreference.get(context, "ID", "").isEmpty()) {
            showUserInformation();
        }
    }

    /**
     * Entry order is fixed, and premium swaps DONATE for BATTERY_CHARGE. A premium user gets HOME,
     * BATTERY_DRAIN, BATTERY_CHARGE, SETTINGS, SHARE, FAQs, ABOUT; a non-premium user gets HOME,
     * BATTERY_DRAIN, SETTINGS, SHARE, DONATE, FAQs, ABOUT. Both lists have seven entries.
     */
    private void buildMenuList() {
        arrMenu.clear();
        arrMenu.add(new Menu("HOME", context.getString(R.string.lbl_home), R.drawable.ic_home_black));
        arrMenu.add(new Menu("BATTERY_DRAIN", context.getString(R.string.action_battery_drain), R.drawable.ic_recycle_grey));
        if (user.premium) {
            arrMenu.add(new Menu("BATTERY_CHARGE", context.getString(R.string.action_battery_charge), R.drawable.ic_recycle_grey));
        }
        arrMenu.add(new Menu("SETTINGS", context.getString(R.string.action_settings), R.drawable.ic_settings_black));
        arrMenu.add(new Menu("SHARE", context.getString(R.string.action_share), R.drawable.ic_menu_share));
        if (!user.premium) {
            arrMenu.add(new Menu("DONATE", context.getString(R.string.action_donate), R.drawable.wallet_giftcard));
        }
        arrMenu.add(new Menu("FAQs", context.getString(R.string.action_faq), R.drawable.ic_information_outline));
        arrMenu.add(new Menu("ABOUT", context.getString(R.string.action_about), R.drawable.ic_information_outline));


    }

    /**
     * Rebuilds the list with the adapter's animation turned on; refreshMenu rebuilds without
     * touching that flag, and hiddenMenu empties the list and turns the flag off.
     */
    public void showAnimation() {
        buildMenuList();
        navigationMenuAdapter.setAnimation(true);
        navigationMenuAdapter.notifyDataSetChanged();
    }

    public void refreshMenu() {
        buildMenuList();
        navigationMenuAdapter.notifyDataSetChanged();
    }

    public void hiddenMenu() {
        arrMenu.clear();
        navigationMenuAdapter.setAnimation(false);
        navigationMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads the stored user and switches the header only when it has an id. The badge is hidden
     * first and shown again only after Firebase confirms premium.
     */
    public void showUserInformation() {
        user = UserPreferenceHelper.getUserData(context);
        if (!user.id.isEmpty()) {
            imgUserPremium.setVisibility(GONE);
            viewUserInformation.setVisibility(VISIBLE);
            btnSignIn.setVisibility(GONE);
            tvEmail.setText(user.email);
            tvUserName.setText(user.name);
            Utils.displayImageWithPicasso(context, user.image, imgAvatar, null);
            validateUserPremium();
        }
    }

    /**
     * Reverts only the header; user and menu entries are left as they are.
     */
    public void showSignInView() {
        viewUserInformation.setVisibility(GONE);
        imgUserPremium.setVisibility(GONE);
        btnSignIn.setVisibility(VISIBLE);
    }

    /**
     * Does nothing without a stored ID; otherwise the answer arrives in valueEventListener.
     */
    public void validateUserPremium() {
        if (!SharedPreference.get(context, "ID", "").isEmpty()) {
            FireBaseHelper.getInstance().isValidateUser(SharedPreference.get(context, "ID", ""), valueEventListener);
        }
    }

    /**
     * Unregisters valueEventListener from the reference returned by
     * getDatabaseReferenceOurApplication.
     */
    public void detachView() {
        FireBaseHelper.getInstance().getDatabaseReferenceOurApplication().removeEventListener(valueEventListener);
    }

    /**
     * Sign-in and sign-out are handed to HomeActivity, so the context must be one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignIn:
                ((HomeActivity) context).signInGooglePlus();
                break;
            case R.id.btnSignOut:
                ((HomeActivity) context).signOutGooglePlus();
                break;

        }
    }

    /**
     * When a record exists and deserialises to a User, premium is set before refreshMenu, so the
     * rebuilt list shows BATTERY_CHARGE instead of DONATE. The order fields are also copied, and
     * the badge and PV flag are set. Deserialisation errors are caught and logged.
     */
    ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            if (dataSnapshot.exists()) {
                DebugLog.loge("User exists");
                try {
                    User user = dataSnapshot.getValue(User.class);
                    if (user != null) {
                        NavigationMenuView.this.user.premium = true;
                        imgUserPremium.setVisibility(VISIBLE);
                        SharedPreference.setBoolean(context, "PV", true);
                        refreshMenu();
                        NavigationMenuView.this.user.order_id = user.order_id;
                        NavigationMenuView.this.user.order_payload = user.order_payload;
                        ((HomeActivity) context).hiddenAds();
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            } else {
                // A missing record clears PV, and hiddenAds is still called in this branch.
                SharedPreference.setBoolean(context, "PV", false);
                ((HomeActivity) context).hiddenAds();
                DebugLog.loge("User does not exists");
            }
        }

        // Read errors leave the current premium state and menu as they are.
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };
}
