/*
 * Hosts the app's main screen: a battery gauge with temperature, voltage, capacity and estimated
 * time left, a grid of quick-setting toggles, and secondary screens that slide in over it from a
 * navigation drawer. Startup restores the last battery snapshot saved in SharedPreference and
 * starts two countdown timers from it. After that, processBundle keeps the snapshot current from
 * the "BROADCAST_RECEIVER_BATTERY_CHANGE" broadcast. Separate receivers for Wi-Fi, mobile data,
 * Bluetooth, airplane mode, brightness, ringer mode and GPS each update one entry of the shared
 * options list and refresh its adapter. Google sign-in, billing, image picking and runtime
 * permissions come back through onActivityResult or onRequestPermissionsResult, which route each
 * request code to the view that asked for it, while the isShowing flags let the back button close
 * open screens in a fixed order before leaving.
 */
package velvarel.batteryalert.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;
import com.niw.utility.UtilLibs;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import me.itangqi.waveloadingview.WaveLoadingView;

import velvarel.batteryalert.R;
import velvarel.batteryalert.adapter.OptionsStateAdapter;
import velvarel.batteryalert.controller.FireBaseHelper;
import velvarel.batteryalert.controller.MyCountDownTimer;
import velvarel.batteryalert.controller.UserPreferenceHelper;
import velvarel.batteryalert.model.Options;
import velvarel.batteryalert.model.User;
import velvarel.batteryalert.utils.CacheData;
import velvarel.batteryalert.utils.Constants;
import velvarel.batteryalert.utils.Utils;
import velvarel.batteryalert.view.AboutView;
import velvarel.batteryalert.view.BatteryChargeView;
import velvarel.batteryalert.view.BatteryDrainView;
import velvarel.batteryalert.view.DonateView;
import velvarel.batteryalert.view.FAQsView;
import velvarel.batteryalert.view.NavigationMenuView;
import velvarel.batteryalert.view.SettingView;
import velvarel.batteryalert.view.SettingsAlertDialogView;

/**
 * Acts as the color callback for the color chooser, the click listener for btnOptimize, and the
 * connection-failure listener handed to the Google API client builder.
 */
public class HomeActivity extends AppCompatActivity
        implements ColorChooserDialog.ColorCallback, View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    private DrawerLayout drawer;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private Context context;
    /**
     * Eight entries filled by buildOptionsList. The adapter holds this same list, so every update
     * changes an entry in place and then calls notifyDataSetChanged to redraw the grid. Entries
     * are always found by their type string, not by position.
     */
    private ArrayList<Options> arrOptions = new ArrayList<>();
    private OptionsStateAdapter optionsStateAdapter;

    private TextView tvTitle, tvTemperature, tvVoltage, tvCapacity;
    private TextView tvHours, tvMinutes, tvTechnology, tvHealth, tvStatus, tvPlugged, tvSpeed, tvChargingTimeRemaining;
    private RecyclerView recyclerViewOptions;
    private CircleProgress circleProgress;
    private WaveLoadingView waveLoadingView;
    /**
     * Extras of the launching intent, kept so checkBundle can look for the notification action
     * once the layout is ready. It is null when the intent carries no extras.
     */
    private Bundle bundle;

    /**
     * Slide-in screens. Each is created on the first call to its show method, added to its frame,
     * and reused after that. Until then the field is null, which is why onActivityResult,
     * onDestroy and the permission handlers check before using it.
     */
    public SettingView settingView;
    public SettingsAlertDialogView settingsAlertDialogView;
    public BatteryDrainView batteryDrainView;
    public BatteryChargeView batteryChargeView;
    public NavigationMenuView navigationMenuView;
    public DonateView donateView;
    public FAQsView faQsView;
    public AboutView aboutView;

    /**
     * Containers for the slide-in screens. The show methods animate the whole frame in or out from
     * the right, not the child view inside it.
     */
    private FrameLayout frNavMenu, viewSettings, viewSettingsAlertDialog,
            viewBatteryDrain, viewBatteryCharge, viewDonate, viewFAQs, viewAbout;

    /**
     * Record which slide-in screen is currently shown. They are set by the show methods and read
     * by onBackPressed and onRequestPermissionsResult.
     */
    private boolean isShowingSettingView = false;
    private boolean isShowingSettingAlertDialogView=false;
    private boolean isShowingBatteryDrainView = false;
    private boolean isShowingBatteryChargeView = false;
    private boolean isShowingDonateView = false;
    private boolean isShowingFAQsView = false;
    private boolean isShowingAboutView = false;

    /**
     * Latest battery snapshot. getDefaultValue restores it from SharedPreference, and
     * processBundle then overwrites it key by key. level is a percentage that setBatteryPercent
     * uses for progress, title and color.
     */
    private int level = 0;
    private float temperature = 0, voltage = 0;
    private int status = 0,plugged=0, health = 0;
    /**
     * Time left on battery and time until full charge. They are handed to the two MyCountDownTimer
     * instances, and any change takes effect by rebuilding the matching timer.
     */
    private long timeLeft, timeChargingRemaining;
    private boolean charging = false;
    /**
     * Set once the overlay permission is found refused, in either onActivityResult or
     * onRequestPermissionsResult. After that, checkAccessAlertWindowPermission stops reopening the
     * overlay settings screen on every onResume. The flag is not saved, so a new activity instance
     * asks again.
     */
    public boolean deniedPermissionOverlay = false;

    private MyCountDownTimer countDownTimerBatteryRemaining;
    private MyCountDownTimer countDownTimerBatteryChargingRemaining;
    private View viewMain, viewBatteryChargingInfo, btnOptimize;
    /**
     * duration is the slide time passed to Utils.showViewFromRight. durationScaleView is both the
     * resize time of the charging panel and the delay before that panel is hidden, so the two stay
     * in step.
     */
    private int duration = 200, durationScaleView = 500;

    private GoogleSignInResult googleSignInResult;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Formats charging speed with one decimal place and a forced leading digit. For example,
     * 12.345 becomes "12.3" and 0.5 becomes "0.5".
     */
    private NumberFormat formatter = new DecimalFormat("#0.0");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before initStartApp, which reads SharedPreference through it.
        context = this;

        initStartApp();
        setContentView(R.layout.activity_home);

        // The extras are stored before getControls but read only by checkBundle afterwards.
        bundle = getIntent().getExtras();
        getControls();

        // btnOptimize is handled in onClick, which opens OptimizeActivity for a result; an OK
        // result rebuilds the remaining-time countdown in onActivityResult.
        btnOptimize.setOnClickListener(this);
        Utils.overrideFonts(context, viewMain);

        // Runs after getControls, so a launch from the notification opens OptimizeActivity only
        // once the home layout, options and timers exist.
        checkBundle();
        initGoogleApiClient();
    }

    /**
     * Looks up every widget, wires the drawer and the options grid, then loads the saved snapshot
     * and starts the timers. The later steps use the lookups made above them, so a new view must
     * be found before any code that touches it.
     */
    private void getControls() {
        viewMain = findViewById(R.id.content_main);
        viewBatteryChargingInfo = findViewById(R.id.viewBatteryChargingInfo);
        btnOptimize = findViewById(R.id.btnOptimize);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTemperature = (TextView) findViewById(R.id.tvTemperature);
        tvVoltage = (TextView) findViewById(R.id.tvVoltage);
        tvCapacity = (TextView) findViewById(R.id.tvCapacity);
        tvHours = (TextView) findViewById(R.id.tvHours);
        tvMinutes = (TextView) findViewById(R.id.tvMinutes);
        tvTechnology = (TextView) findViewById(R.id.tvTechnology);
        tvHealth = (TextView) findViewById(R.id.tvHeath);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvPlugged = (TextView) findViewById(R.id.tvPlugged);
        tvSpeed = (TextView) findViewById(R.id.tvSpeed);
        tvChargingTimeRemaining = (TextView) findViewById(R.id.tvChargingTimeRemaining);

        recyclerViewOptions = (RecyclerView) findViewById(R.id.recyclerView);
        circleProgress = (CircleProgress) findViewById(R.id.circleProgress);
        waveLoadingView = (WaveLoadingView) findViewById(R.id.waveLoadingView);
        frNavMenu = (FrameLayout) findViewById(R.id.frNavMenu);
        viewSettings = (FrameLayout) findViewById(R.id.viewSettings);
        viewSettingsAlertDialog = (FrameLayout) findViewById(R.id.viewSettingsAlertDialog);
        viewBatteryDrain = (FrameLayout) findViewById(R.id.viewBatteryDrain);
        viewBatteryCharge = (FrameLayout) findViewById(R.id.viewBatteryCharge);
        viewDonate = (FrameLayout) findViewById(R.id.viewDonate);
        viewFAQs = (FrameLayout) findViewById(R.id.viewFAQs);
        viewAbout = (FrameLayout) findViewById(R.id.viewAbout);

        tvTitle.setText(context.getString(R.string.lbl_home));
        // Collapses the charging panel to zero height at once and hides it.
        // checkAndShowViewChargingInfo can then grow it from 0 to 80dp when charging is reported.
        Utils.startResizeHeightViewAnimation(viewBatteryChargingInfo, 0, 0);
        viewBatteryChargingInfo.setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The drawer toggle rebuilds the navigation menu if it is missing before using it. It then
        // plays the menu's show animation when the drawer opens and hides the menu's items when it
        // closes.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (navigationMenuView == null)
                    setupNavigationMenu();
                navigationMenuView.showAnimation();
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (navigationMenuView == null)
                    setupNavigationMenu();
                navigationMenuView.hiddenMenu();
            }
        };

        // syncState matches the toolbar's drawer icon to the drawer's current open or closed state
        // once the listener is attached.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Builds the menu right away, so later calls such as performLoginGooglePlus and
        // loginWithGoogle normally find it. They still rebuild it if it is null.
        setupNavigationMenu();

        //region setup Options
        buildOptionsList();
        // Four columns for the eight options, which gives two rows.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 4);
        recyclerViewOptions.setLayoutManager(mLayoutManager);
        recyclerViewOptions.setItemAnimator(new DefaultItemAnimator());

        // Must be created after buildOptionsList and before setStateOptions, whose background
        // result is published through this adapter.
        optionsStateAdapter = new OptionsStateAdapter(context, arrOptions);
        recyclerViewOptions.setAdapter(optionsStateAdapter);

        setStateOptions();
        //endregion

        closeAllView();
        // getDefaultValue fills the fields that setDataForView and setBatteryPercent display, so
        // it has to run first. closeAllView, just before it, hides every slide-in frame and
        // unlocks the drawer.
        getDefaultValue();
        setDataForView();
        setBatteryPercent();
    }

    /**
     * When the "PV" flag is false, this initialises the StartApp SDK and turns off its splash.
     * hiddenAds then shows or hides the banner by the same flag. signOutGooglePlus calls this
     * again after clearing "PV".
     */
    public void initStartApp() {
        boolean isSynced = SharedPreference.getBoolean(context, "PV", false);
        if (!isSynced) {
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
            StartAppAd.disableSplash();
        }
        hiddenAds();
    }

    /**
     * With "PV" true, the banner is hidden and automatic interstitials are turned off; otherwise
     * the banner is shown. Any exception in either branch is ignored and leaves the banner as it
     * was.
     */
    public void hiddenAds() {
        try {
            boolean isSynced = SharedPreference.getBoolean(context, "PV", false);
            if (isSynced) {
                Banner startAppBanner = (Banner) findViewById(R.id.startAppBanner);
                startAppBanner.hideBanner();

                StartAppAd.disableAutoInterstitial();
            } else {
                Banner startAppBanner = (Banner) findViewById(R.id.startAppBanner);
                startAppBanner.showBanner();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Always builds a fresh NavigationMenuView and replaces whatever the frame held, so any state
     * in the previous instance is dropped.
     */
    private void setupNavigationMenu() {
        navigationMenuView = new NavigationMenuView(context);
        frNavMenu.removeAllViews();
        frNavMenu.addView(navigationMenuView);
    }

    //    true: disable, false: enable
    public void disableSwipeNavigationDrawer(boolean disable) {
        // LOCK_MODE_LOCKED_CLOSED both closes the drawer and stops swipes from opening it;
        // LOCK_MODE_UNLOCKED allows both again. The drawer is looked up by id here instead of
        // through the field.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (disable) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    //region Login Google
    private void initGoogleApiClient() {
        // Only logs when the client ID lacks the expected suffix; sign-in setup goes on either
        // way.
        validateServerClientID();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // enableAutoManage makes the client connect and disconnect with this activity's lifecycle
        // and reports unresolved connection errors to onConnectionFailed here. The ID token
        // request uses the same client ID string that validateServerClientID checks.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Being offline only produces a toast. The client is still built, so sign-in can be tried
        // later.
        if (!UtilLibs.isNetworkConnect(context))
            UtilLibs.showToast(context, context.getString(R.string.lbl_alert_not_connect));
    }

    /**
     * Logs the client ID, and logs an error message if it does not end with the googleusercontent
     * suffix. It never throws and returns nothing.
     */
    private void validateServerClientID() {
        String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
        DebugLog.loge("serverClientId: " + serverClientId);
        String suffix = ".apps.googleusercontent.com";

        if (!serverClientId.trim().endsWith(suffix)) {
            String message = "Invalid server client ID in strings.xml, must end with " + suffix;
            DebugLog.loge(message);
        }
    }


    /**
     * Logs the connection error text and shows it as a toast; no resolution is attempted.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        DebugLog.loge(connectionResult.getErrorMessage());
        UtilLibs.showToast(context, connectionResult.getErrorMessage());
    }

    /**
     * Simulates a tap on the menu's sign-in button, so the sign-in path is whatever that button's
     * handler runs.
     */
    public void performLoginGooglePlus() {
        if (navigationMenuView == null)
            setupNavigationMenu();
        navigationMenuView.getBtnSignIn().performClick();
    }

    /**
     * Shows a progress dialog and launches the sign-in intent with Constants.RC_SIGN_IN. The
     * dialog is dismissed in handleSignInResult after an OK result, in onActivityResult for any
     * other result, or here if launching throws. Offline, only a toast is shown.
     */
    public void signInGooglePlus() {
        if (!UtilLibs.isNetworkConnect(context)) {
            UtilLibs.showToast(context, context.getString(R.string.lbl_alert_not_connect));
        } else {
            Utils.showIndeterminateProgressDialog(context, true);
            try {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, Constants.RC_SIGN_IN);
            } catch (Exception e) {
                DebugLog.loge(e);
                Utils.dismissCurrentIndeterminateProgressDialog();
            }
        }
    }

    /**
     * The steps run in this order. First, FireBaseHelper disables sync while UserPreferenceHelper
     * still holds the user ID. Then the "PV" and "DS" flags are cleared, the menu is reset to an
     * empty User, and initStartApp runs with "PV" now false so ads are set up again. Stored user
     * details are cleared only later, in the sign-out callback.
     */
    public void signOutGooglePlus() {
        if (!UtilLibs.isNetworkConnect(context)) {
            UtilLibs.showToast(context, context.getString(R.string.lbl_alert_not_connect));
        } else {
            try {
                FireBaseHelper.getInstance().disableSynced(UserPreferenceHelper.getUserId(context));

                SharedPreference.setBoolean(context, "PV", false);
                SharedPreference.setBoolean(context, "DS", false);

                if (navigationMenuView != null) {
                    navigationMenuView.setUser(new User());
                    navigationMenuView.refreshMenu();
                }

                initStartApp();

                DebugLog.loge("signOutGooglePlus");
                // The callback runs later. The stored user details are cleared and the sign-in
                // view shown only when the status succeeds and the menu exists; otherwise they
                // stay in place.
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {
                                if (status.isSuccess() && navigationMenuView != null) {
                                    UserPreferenceHelper.clearUserInformation(context);

                                    navigationMenuView.showSignInView();
                                }
                            }
                        });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Expects googleSignInResult to have been set by onActivityResult. The status message is read
     * in its own try, so a failure there only leaves errorMsg empty; a failed sign-in then shows
     * that message as a toast.
     */
    private void handleSignInResult() {
        Utils.dismissCurrentIndeterminateProgressDialog();
        String errorMsg = "";
        try {
            errorMsg = googleSignInResult.getStatus().getStatusMessage();
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        if (googleSignInResult.isSuccess()) {
            GoogleSignInAccount acct = googleSignInResult.getSignInAccount();
            loginWithGoogle(acct);
        } else {
            DebugLog.loge("errorMsg:\n" + errorMsg);
            UtilLibs.showToast(context, errorMsg);
        }
    }

    /**
     * Saves the account through UserPreferenceHelper and shows it in the navigation menu. When the
     * donate view exists and the "DS" flag is set, the same user is also passed to
     * donateView.saveUser.
     */
    public void loginWithGoogle(GoogleSignInAccount acct) {
        String ggId = acct.getId();
        String image = "";
        // String.valueOf turns a null display name into "null", which is then mapped to an empty
        // name. A display name that literally reads "null" in any letter case is treated the same
        // way.
        String ggDisplayName = String.valueOf(acct.getDisplayName()).equalsIgnoreCase("null") ? "" : acct.getDisplayName();
        String name = ggDisplayName.trim();
        String email = acct.getEmail();
        // A missing photo URL makes toString throw; the exception is caught and leaves image
        // empty.
        try {
            image = acct.getPhotoUrl().toString();
        } catch (Exception e) {
        }

        DebugLog.loge("ggDisplayName: " + name);
        DebugLog.loge("ggId: " + ggId);
        DebugLog.loge("email: " + email);

        UserPreferenceHelper.saveUserInformation(context, ggId, email, name, image);

        if (navigationMenuView == null)
            setupNavigationMenu();
        navigationMenuView.showUserInformation();

        if (donateView != null && SharedPreference.getBoolean(context, "DS", false)) {
            User user = new User(ggId, email, name, image);
            donateView.saveUser(user);
        }
    }
    //endregion

    private void buildOptionsList() {
        // These type strings are the keys that changeStateOptions, the receivers and
        // setStateOptions match, ignoring case. Each entry also takes a label and two icon
        // resources.
        arrOptions.add(new Options("WIFI", context.getString(R.string.lbl_wifi), R.drawable.wifi, R.drawable.wifi_active));
        arrOptions.add(new Options("MOBILE_DATA", context.getString(R.string.lbl_mobile_data), R.drawable.mobile_data, R.drawable.mobile_data_active));
        arrOptions.add(new Options("BLUETOOTH", context.getString(R.string.lbl_bluetooth), R.drawable.bluetooth, R.drawable.bluetooth_active));
        arrOptions.add(new Options("AIRPLANE", context.getString(R.string.lbl_airplane), R.drawable.airplane, R.drawable.airplane_active));
        // Brightness passes the same icon twice. Its entry is updated through setBrightness
        // instead of setActive.
        arrOptions.add(new Options("BRIGHTNESS", context.getString(R.string.lbl_brightness), R.drawable.brightness_auto, R.drawable.brightness_auto));
        arrOptions.add(new Options("SOUND", context.getString(R.string.lbl_sound), R.drawable.volume, R.drawable.volume_active));
        arrOptions.add(new Options("VIBRATE", context.getString(R.string.lbl_vibrate), R.drawable.vibrate, R.drawable.vibrate_active));
        arrOptions.add(new Options("GPS", context.getString(R.string.lbl_gps), R.drawable.gps, R.drawable.gps_active));
    }

    /**
     * Sets the active flag of the first entry whose type matches, ignoring case, and redraws. An
     * unknown type changes nothing and triggers no redraw.
     */
    private void changeStateOptions(String type, boolean enable) {
        for (int i = 0; i < arrOptions.size(); i++) {
            if (arrOptions.get(i).getType().equalsIgnoreCase(type)) {
                arrOptions.get(i).setActive(enable);
                optionsStateAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    //region BroadcastReceiver

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The battery broadcast's extras go straight to processBundle, which ignores a null
            // bundle.
            Bundle bundle = intent.getExtras();
            processBundle(bundle);
        }
    };

    /**
     * On each Wi-Fi state change, reads the current state from WifiManager.isWifiEnabled instead
     * of from the broadcast's extras.
     */
    BroadcastReceiver receiverWifi = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (mWifi.isWifiEnabled()) {
                    changeStateOptions("WIFI", true);
                } else {
                    changeStateOptions("WIFI", false);
                }
            }
        }
    };

    /**
     * Any connectivity change re-reads the mobile data state through Utils.getMobileDataState,
     * whichever network changed.
     */
    BroadcastReceiver receiverNetworkConnection = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                changeStateOptions("MOBILE_DATA", Utils.getMobileDataState(context));
            }
        }
    };

    /**
     * The action is matched by its literal string. The state comes from Utils.getBluetoothState
     * rather than from the intent.
     */
    BroadcastReceiver receiverBluetooth = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                changeStateOptions("BLUETOOTH", Utils.getBluetoothState());
            }
        }
    };

    /**
     * Airplane mode is re-read through Utils.getAirplaneState on each toggle broadcast.
     */
    BroadcastReceiver receiverAirplaneMode = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.AIRPLANE_MODE")) {
                changeStateOptions("AIRPLANE", Utils.getAirplaneState(context));
            }
        }
    };

    /**
     * Listens for the non-platform "BROADCAST_RECEIVER_BRIGHTNESS_CHANGE" action. It stores the
     * value from Utils.getCurrentBrightness in the first brightness entry and then redraws.
     */
    BroadcastReceiver receiverBrightness = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("BROADCAST_RECEIVER_BRIGHTNESS_CHANGE")) {
                for (int i = 0; i < arrOptions.size(); i++) {
                    if (arrOptions.get(i).getType().equalsIgnoreCase("BRIGHTNESS")) {
                        arrOptions.get(i).setBrightness(Utils.getCurrentBrightness(context));
                        optionsStateAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Any location provider change re-reads the GPS state, so a change to a different provider
     * also triggers a refresh.
     */
    BroadcastReceiver receiverGPS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.location.PROVIDERS_CHANGED")) {
                changeStateOptions("GPS", Utils.getGPSState(context));
            }
        }
    };

    BroadcastReceiver receiverRingerMode = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                boolean isSound = SharedPreference.getBoolean(context, "SOUND_STATE", true);
                boolean isVibrate = SharedPreference.getBoolean(context, "VIBRATE_STATE", true);

                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Maps the ringer mode onto the two toggles. Silent turns both off; vibrate gives
                // sound off and vibrate on; normal turns sound on but keeps the stored vibrate
                // value. Any other mode keeps both stored values. The results are saved before the
                // grid is updated, so this receiver and setStateOptions share one stored state.
                switch (am.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        isSound = false;
                        isVibrate = false;
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        isSound = false;
                        isVibrate = true;
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        isSound = true;
                        break;
                }

                SharedPreference.setBoolean(context, "SOUND_STATE", isSound);
                SharedPreference.setBoolean(context, "VIBRATE_STATE", isVibrate);

                changeStateOptions("SOUND", isSound);
                changeStateOptions("VIBRATE", isVibrate);
            }
        }
    };

    //endregion

    private void getDefaultValue() {
        // Restores the last saved snapshot with zero defaults. On a first run, level is therefore
        // 0 and both estimates are derived below.
        temperature = SharedPreference.getFloat(context, "EXTRA_TEMPERATURE", 0);
        voltage = SharedPreference.getFloat(context, "EXTRA_VOLTAGE", 0);
        level = SharedPreference.getInt(context, "EXTRA_LEVEL", 0);
        status = SharedPreference.getInt(context, "EXTRA_STATUS", 0);
        plugged = SharedPreference.getInt(context, "EXTRA_PLUGGED", 0);
        health = SharedPreference.getInt(context, "EXTRA_HEALTH", 0);
        charging = SharedPreference.getBoolean(context, "CHARGING", false);
        timeLeft = SharedPreference.getLong(context, "TIME_LEFT", 0);
        timeChargingRemaining = SharedPreference.getLong(context, "TIME_CHARGE_LEFT", 0);

        // A zero saved time left is replaced by level times Constants.timeLostOnLevel. For
        // example, level 60 gives 60 such units.
        if (timeLeft == 0) {
            DebugLog.loge("level: " + level);
            timeLeft = level * Constants.timeLostOnLevel; //level*15 minutes
        }
        // A zero charge estimate becomes the missing percentage times the default charge time for
        // the saved plug type, taken as AC when none is saved. At level 60 that is 40 times
        // Utils.getTimeChargeDefault for that plug.
        if (timeChargingRemaining == 0)
            timeChargingRemaining = (100 - level) * Utils.getTimeChargeDefault(SharedPreference.getInt(context, "EXTRA_INTEGER_PLUGGED", BatteryManager.BATTERY_PLUGGED_AC));

        // Both timers start from these values now. processBundle rebuilds them when newer times
        // arrive.
        countDownTimeBatteryRemaining();
        countDownTimeBatteryChargingRemaining();

        // Shows or collapses the charging panel according to the restored flag. The saved charging
        // speed is shown only while charging, as the stored string without reformatting.
        checkAndShowViewChargingInfo();
        if (charging)
            tvSpeed.setText(SharedPreference.get(context, "CHARGING_SPEED", "0") + context.getString(R.string.format_speed_charging));

    }

    /**
     * Rewrites every info label from the fields. Temperature and voltage get one decimal place and
     * capacity gets none. The technology, health and status texts pass through Html.fromHtml, so
     * markup in those format strings is rendered.
     */
    public void setDataForView() {
        tvTemperature.setText(String.format(context.getString(R.string.format_temperature), String.format("%.1f", temperature)));
        tvVoltage.setText(String.format(context.getString(R.string.format_voltage), String.format("%.1f", voltage)));
        // Capacity is looked up again by reflection on every call, including each broadcast
        // handled by processBundle. A failed lookup shows 0.
        tvCapacity.setText(String.format(context.getString(R.string.format_capacity), String.format("%.0f", getBatteryCapacity())));
        tvTechnology.setText(Html.fromHtml(String.format(context.getString(R.string.format_battery_technology), SharedPreference.get(context, "EXTRA_TECHNOLOGY", ""))));
        tvHealth.setText(Html.fromHtml(String.format(context.getString(R.string.format_battery_heath), Utils.getBatteryHealth(context, health))));
        tvStatus.setText(Html.fromHtml(String.format(context.getString(R.string.format_battery_status), Utils.getBatteryStatus(context, status))));
        tvPlugged.setText(Utils.getPlugType(context, plugged));
    }

    /**
     * A launch carrying the "NOTIFICATION_CLEAN_ACTION" extra opens OptimizeActivity right away.
     * It uses the same request code as btnOptimize, so onActivityResult handles both results
     * alike.
     */
    public void checkBundle() {
        if (bundle != null && bundle.containsKey("NOTIFICATION_CLEAN_ACTION")) {
            Intent intent = new Intent(context, OptimizeActivity.class);
            startActivityForResult(intent, Constants.REQUEST_CODE_OPTIMIZE_BATTERY);
        }
    }

    /**
     * When charging, the panel is made visible before its height is animated up to 80dp. When not
     * charging, the height is animated down to 0 and the panel is hidden only after the animation.
     */
    public void checkAndShowViewChargingInfo() {
        DebugLog.loge("charging: " + charging);
        if (charging) {
            viewBatteryChargingInfo.setVisibility(View.VISIBLE);
            Utils.startResizeHeightViewAnimation(viewBatteryChargingInfo, durationScaleView, UtilLibs.convertDPtoPixel(context, 80));
        } else {
            Utils.startResizeHeightViewAnimation(viewBatteryChargingInfo, durationScaleView, 0);

            // Runs after durationScaleView milliseconds and checks charging again, so a charger
            // plugged back in during the collapse leaves the panel visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!charging)
                        viewBatteryChargingInfo.setVisibility(View.GONE);

                }
            }, durationScaleView);
        }
    }

    /**
     * Reads the rated capacity by reflection: it builds the internal PowerProfile class and asks
     * its getAveragePower for "battery.capacity". Each step has its own catch, and any failure
     * leaves the result at 0.
     */
    public double getBatteryCapacity() {
        Object mPowerProfile = null;
        double batteryCapacity = 0;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {
            mPowerProfile = Class
                    .forName(POWER_PROFILE_CLASS).getConstructor(Context.class)
                    .newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            batteryCapacity = (Double) Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower", String.class)
                    .invoke(mPowerProfile, "battery.capacity");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return batteryCapacity;
    }

    public void setBatteryPercent() {
        circleProgress.setProgress(level);
        waveLoadingView.setProgressValue(level);
        waveLoadingView.setCenterTitle(level + "%");

        // Picks the color by level: below 20 is red, 20 to 40 inclusive is yellow, and above 40 is
        // dark green. For example, 40 is yellow and 41 is green.
        if (level < 20) {
            circleProgress.setFinishedColor(getResources().getColor(R.color.red));
            waveLoadingView.setWaveColor(getResources().getColor(R.color.red));
        } else if (level <= 40 && level >= 20) {
            circleProgress.setFinishedColor(getResources().getColor(R.color.yellow));
            waveLoadingView.setWaveColor(getResources().getColor(R.color.yellow));
        } else {
            circleProgress.setFinishedColor(getResources().getColor(R.color.dark_green));
            waveLoadingView.setWaveColor(getResources().getColor(R.color.dark_green));
        }

        // A full battery gets a nearly flat wave with amplitude ratio 1; any lower level uses 15.
        if (level < 100) {
            waveLoadingView.setAmplitudeRatio(15);
        } else {
            waveLoadingView.setAmplitudeRatio(1);
        }
    }

    /**
     * On every tick, shows the hours and minutes of remaining battery time in two separate labels.
     */
    private MyCountDownTimer.OnTickCountDownTime callBackCountDownTimeBatteryRemaining = new MyCountDownTimer.OnTickCountDownTime() {
        @Override
        public void onTick(int hours, int minutes) {
            tvHours.setText(String.valueOf(hours));
            tvMinutes.setText(String.valueOf(minutes));
        }
    };

    /**
     * Picks the charging text by value. 1 hour 5 minutes uses the hours-and-minutes format, 0
     * hours 5 minutes uses the minutes-only format, and 0 and 0 uses the unknown label, which
     * overrides the minutes-only text set just before it.
     */
    private MyCountDownTimer.OnTickCountDownTime callBackCountDownTimeBatteryChargingRemaining = new MyCountDownTimer.OnTickCountDownTime() {
        @Override
        public void onTick(int hours, int minutes) {
            String timeChargingRemainingText = String.format(context.getString(R.string.format_hours_minutes), String.valueOf(hours), String.valueOf(minutes));
            if (hours == 0)
                timeChargingRemainingText = String.format(context.getString(R.string.format_minutes), String.valueOf(minutes));

            if (hours == 0 && minutes == 0)
                timeChargingRemainingText = context.getString(R.string.lbl_unknown);
            tvChargingTimeRemaining.setText(timeChargingRemainingText);
        }
    };

    /**
     * Stops any running timer first, so the old one no longer updates the labels. The extra time
     * saved under "OPTIMIZE_EXTENDED_TIME" is added to timeLeft, and each part is capped
     * separately.
     */
    private void countDownTimeBatteryRemaining() {
        if (countDownTimerBatteryRemaining != null)
            countDownTimerBatteryRemaining.stop();

        long standByExtendedTime = SharedPreference.getLong(context, "OPTIMIZE_EXTENDED_TIME", 0);

        // The saved extra time is capped at 129600000 before it is added.
        if(standByExtendedTime>129600000){
            standByExtendedTime=129600000;
        }

        // Example: timeLeft 200000000 plus an extra time of 100000000 (under its cap) gives
        // 300000000, which the check below lowers to 244800000.
        long totalCountDownTime=timeLeft+standByExtendedTime;
        //Max countdown 68 hours
        if(totalCountDownTime>244800000){
            totalCountDownTime=244800000;
        }

        countDownTimerBatteryRemaining = new MyCountDownTimer.Builder(context)
                .setCountDownTime(totalCountDownTime)
                .setCallBack(callBackCountDownTimeBatteryRemaining)
                .build();
        countDownTimerBatteryRemaining.start();
    }

    /**
     * Rebuilds the charging timer from timeChargingRemaining after stopping the previous one. It
     * is rebuilt whether or not the device is charging.
     */
    public void countDownTimeBatteryChargingRemaining() {
        if (countDownTimerBatteryChargingRemaining != null)
            countDownTimerBatteryChargingRemaining.stop();

        countDownTimerBatteryChargingRemaining = new MyCountDownTimer.Builder(context)
                .setCountDownTime(timeChargingRemaining)
                .setCallBack(callBackCountDownTimeBatteryChargingRemaining)
                .build();

        countDownTimerBatteryChargingRemaining.start();
    }

    /**
     * Applies only the keys that are present, so a partial bundle updates only those fields. Level
     * and charging trigger redraws only when they differ from the current value. "TIME_LEFT" and
     * "TIME_CHARGE_LEFT" rebuild their timers on every bundle that carries them. An exception
     * stops the remaining keys, but setDataForView below still runs.
     */
    public void processBundle(Bundle bundle) {
        if (bundle != null) {
            try {
                if (bundle.containsKey("EXTRA_LEVEL") && bundle.getInt("EXTRA_LEVEL") != level) {
                    level = bundle.getInt("EXTRA_LEVEL");
                    setBatteryPercent();
                }

                if (bundle.containsKey("EXTRA_TEMPERATURE"))
                    temperature = bundle.getFloat("EXTRA_TEMPERATURE");

                if (bundle.containsKey("EXTRA_VOLTAGE"))
                    voltage = bundle.getFloat("EXTRA_VOLTAGE");

                if (bundle.containsKey("EXTRA_STATUS"))
                    status = bundle.getInt("EXTRA_STATUS");

                if (bundle.containsKey("TIME_LEFT")) {
                    timeLeft = bundle.getLong("TIME_LEFT");
                    DebugLog.loge("timeLeft: " + timeLeft);
                    countDownTimeBatteryRemaining();
                }

                // Comparing against the stored flag stops the panel animation from restarting on
                // every broadcast while the state stays the same.
                if (bundle.containsKey("CHARGING") && charging != bundle.getBoolean("CHARGING")) {
                    charging = bundle.getBoolean("CHARGING");
                    checkAndShowViewChargingInfo();
                }

                if (bundle.containsKey("EXTRA_PLUGGED"))
                    plugged = bundle.getInt("EXTRA_PLUGGED");

                if (bundle.containsKey("EXTRA_HEALTH"))
                    health = bundle.getInt("EXTRA_HEALTH");

                if (bundle.containsKey("TIME_CHARGE_LEFT")) {
                    timeChargingRemaining = bundle.getLong("TIME_CHARGE_LEFT");
                    countDownTimeBatteryChargingRemaining();
                }

                // The live speed arrives as a double and is formatted with one decimal place; at
                // startup, getDefaultValue shows the stored string instead.
                if (bundle.containsKey("CHARGING_SPEED")) {
                    tvSpeed.setText(formatter.format(bundle.getDouble("CHARGING_SPEED")) + context.getString(R.string.format_speed_charging));
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            setDataForView();
        }
    }

    /**
     * The first show creates and adds the view once, and later shows reuse it. Hiding leaves
     * tvTitle as it is, so callers reset it, as menuSelected and onBackPressed do. The other show
     * methods below follow the same pattern.
     */
    public void showSettingView(boolean isShow) {
        isShowingSettingView = isShow;
        if (isShow) {
            if (settingView == null) {
                settingView = new SettingView(context);
                viewSettings.addView(settingView);
            }
            tvTitle.setText(context.getString(R.string.action_settings));
            Utils.showViewFromRight(context, viewSettings, duration, true);
        } else
            Utils.showViewFromRight(context, viewSettings, duration, false);
    }

    /**
     * Opening locks the drawer closed, so a swipe cannot open it over this screen. Closing unlocks
     * the drawer and, when the settings view exists, refreshes it through setDataForView. Neither
     * branch changes tvTitle.
     */
    public void showSettingAlertDialogView(boolean isShow) {
        isShowingSettingAlertDialogView=isShow;
        if (isShow){
            if(settingsAlertDialogView==null){
                settingsAlertDialogView=new SettingsAlertDialogView(context);
                viewSettingsAlertDialog.addView(settingsAlertDialogView);
            }

            disableSwipeNavigationDrawer(true);
            Utils.showViewFromRight(context,viewSettingsAlertDialog,duration,true);
        }else{
            disableSwipeNavigationDrawer(false);
            Utils.showViewFromRight(context,viewSettingsAlertDialog,duration,false);
            if (settingView != null)
                settingView.setDataForView();
        }
    }

    /**
     * onDestroy later calls removeCallBack on the view created here.
     */
    public void showBatteryDrainView(boolean isShow) {
        isShowingBatteryDrainView = isShow;
        if (isShow) {
            if (batteryDrainView == null) {
                batteryDrainView = new BatteryDrainView(context);
                viewBatteryDrain.addView(batteryDrainView);
            }
            tvTitle.setText(context.getString(R.string.action_battery_drain));
            Utils.showViewFromRight(context, viewBatteryDrain, duration, true);
        } else
            Utils.showViewFromRight(context, viewBatteryDrain, duration, false);
    }

    public void showBatteryChargeView(boolean isShow) {
        isShowingBatteryChargeView = isShow;
        if (isShow) {
            if (batteryChargeView == null) {
                batteryChargeView = new BatteryChargeView(context);
                viewBatteryCharge.addView(batteryChargeView);
            }
            tvTitle.setText(context.getString(R.string.action_battery_charge));
            Utils.showViewFromRight(context, viewBatteryCharge, duration, true);
        } else
            Utils.showViewFromRight(context, viewBatteryCharge, duration, false);
    }

    /**
     * The donate view created here is the one onActivityResult and onDestroy use for billing
     * results and cleanup, and the one loginWithGoogle passes the signed-in user to.
     */
    public void showDonateView(boolean isShow) {
        isShowingDonateView = isShow;
        if (isShow) {
            if (donateView == null) {
                donateView = new DonateView(context);
                viewDonate.addView(donateView);
            }
            tvTitle.setText(context.getString(R.string.action_donate));
            Utils.showViewFromRight(context, viewDonate, duration, true);
        } else
            Utils.showViewFromRight(context, viewDonate, duration, false);
    }

    public void showFAQsView(boolean isShow) {
        isShowingFAQsView = isShow;
        if (isShow) {
            if (faQsView == null) {
                faQsView = new FAQsView(context);
                viewFAQs.addView(faQsView);
            }
            tvTitle.setText(context.getString(R.string.action_faq));
            Utils.showViewFromRight(context, viewFAQs, duration, true);
        } else
            Utils.showViewFromRight(context, viewFAQs, duration, false);
    }

    public void showAboutView(boolean isShow) {
        isShowingAboutView = isShow;
        if (isShow) {
            if (aboutView == null) {
                aboutView = new AboutView(context);
                viewAbout.addView(aboutView);
            }
            tvTitle.setText(context.getString(R.string.action_about));
            Utils.showViewFromRight(context, viewAbout, duration, true);
        } else
            Utils.showViewFromRight(context, viewAbout, duration, false);
    }

    /**
     * Hides all seven frames. This also unlocks the drawer and refreshes the settings view through
     * showSettingAlertDialogView(false). Views are hidden, not removed, so each keeps its state
     * for its next show.
     */
    public void closeAllView() {
        showSettingView(false);
        showSettingAlertDialogView(false);
        showBatteryDrainView(false);
        showBatteryChargeView(false);
        showDonateView(false);
        showFAQsView(false);
        showAboutView(false);
    }

    /**
     * Every known tag closes all screens before opening one. An unknown tag changes nothing on
     * screen, but the drawer is still closed below. "SHARE" resets the title to home and hands a
     * fixed link to Utils.shareLink.
     */
    public void menuSelected(String tag) {
        switch (tag) {
            case "HOME":
                closeAllView();
                tvTitle.setText(context.getString(R.string.lbl_home));
                break;
            case "BATTERY_DRAIN":
                closeAllView();
                showBatteryDrainView(true);
                break;
            case "BATTERY_CHARGE":
                closeAllView();
                showBatteryChargeView(true);
                break;
            case "SETTINGS":
                closeAllView();
                showSettingView(true);
                break;
            case "SHARE":
                closeAllView();
                tvTitle.setText(context.getString(R.string.lbl_home));
                Utils.shareLink(context, "https://play.google.com/store/apps/details?id=velvarel.batteryalert");
                break;
            case "DONATE":
                closeAllView();
                showDonateView(true);
                break;
            case "FAQs":
                closeAllView();
                showFAQsView(true);
                break;
            case "ABOUT":
                closeAllView();
                showAboutView(true);
                break;
        }
        // Closes the drawer after any selection; the drawer is looked up by id, as in
        // onBackPressed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Reads every toggle's system state on a background thread, writes it into the shared list,
     * and then redraws through the adapter in onPostExecute on the UI thread. It also saves the
     * sound and vibrate states that receiverRingerMode starts from.
     */
    private void setStateOptions() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                boolean isWifi = Utils.getWifiState(context);
                boolean isMobileData = Utils.getMobileDataState(context);
                boolean isBluetooth = Utils.getBluetoothState();
                boolean isAirplane = Utils.getAirplaneState(context);
                boolean isSound = Utils.getSoundState(context);
                // With sound on, vibrate keeps the stored preference, which defaults to true. With
                // sound off, vibrate is read from Utils.getVibrateState.
                boolean isVibrate = isSound ? SharedPreference.getBoolean(context, "VIBRATE_STATE", true) : Utils.getVibrateState(context);
                SharedPreference.setBoolean(context, "SOUND_STATE", isSound);
                SharedPreference.setBoolean(context, "VIBRATE_STATE", isVibrate);
                boolean isGPS = Utils.getGPSState(context);

                for (int i = 0; i < arrOptions.size(); i++) {
                    if (arrOptions.get(i).getType().equalsIgnoreCase("WIFI")) {
                        arrOptions.get(i).setActive(isWifi);
                    }

                    if (arrOptions.get(i).getType().equalsIgnoreCase("MOBILE_DATA")) {
                        arrOptions.get(i).setActive(isMobileData);
                    }

                    if (arrOptions.get(i).getType().equalsIgnoreCase("BLUETOOTH")) {
                        arrOptions.get(i).setActive(isBluetooth);
                    }

                    if (arrOptions.get(i).getType().equalsIgnoreCase("AIRPLANE")) {
                        arrOptions.get(i).setActive(isAirplane);
                    }

                    if (arrOptions.get(i).getType().equalsIgnoreCase("SOUND")) {
                        arrOptions.get(i).setActive(isSound);
                    }

                    if (arrOptions.get(i).getType().equalsIgnoreCase("VIBRATE")) {
                        arrOptions.get(i).setActive(isVibrate);
                    }

                    if (arrOptions.get(i).getType().equalsIgnoreCase("GPS")) {
                        arrOptions.get(i).setActive(isGPS);
                    }

                    if (arrOptions.get(i).getType().equalsIgnoreCase("BRIGHTNESS")) {
                        arrOptions.get(i).setBrightness(Utils.getCurrentBrightness(context));
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                optionsStateAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Resolves a content URI to a file path through the DATA column. It returns an empty string
     * when the cursor is null or empty, lacks the column, or holds null. managedQuery ties the
     * cursor's lifetime to the activity.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.MediaColumns.DATA) < 0)
            return "";
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.isNull(column_index) ? "" : cursor.getString(column_index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The donate view's billing helper sees each result first. Only results it does not
        // handle, or every result when no donate view exists, go to the superclass; the checks
        // below still run for every request code.
        if (donateView != null) {
            if (!donateView.mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);

        DebugLog.loge("requestCode: " + requestCode);
        DebugLog.loge("resultCode: " + resultCode);

        // Only OK results carry an image path, an optimize return or a sign-in result. Any other
        // result closes the progress dialog, for example when sign-in is cancelled.
        if (resultCode == Activity.RESULT_OK) {
            String picturePath = "";
            if (requestCode == Constants.REQUEST_CODE_CHOOSE_IMAGE_GALLERY) {
                //from gallery
                Uri selectedImageUri = data.getData();
                // A gallery pick is turned into a file path, which may be empty if getPath cannot
                // resolve it.
                picturePath = getPath(selectedImageUri, HomeActivity.this);
            }

            // A camera result with no saved capture URI returns at once, which also skips the
            // overlay check at the end.
            if (requestCode == Constants.REQUEST_CODE_OPEN_CAMERA) {
                //from capture camera
                if (CacheData.getInstance().getmImageCaptureUri() == null)
                    return;
                picturePath = CacheData.getInstance().getmImageCaptureUri().getPath();
            }

            // Returning from OptimizeActivity rebuilds the remaining-time countdown, so a new
            // value under "OPTIMIZE_EXTENDED_TIME" is picked up.
            if(requestCode==Constants.REQUEST_CODE_OPTIMIZE_BATTERY){
                countDownTimeBatteryRemaining();
            }

            // A gallery or camera path goes to the alert dialog view only if that view exists; an
            // empty path is dropped.
            if (settingsAlertDialogView != null && !picturePath.isEmpty()) {
                settingsAlertDialogView.setPathImagesDialog(picturePath);
            }

            if (requestCode == Constants.RC_SIGN_IN) {
                // SignIn Google
                googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult();
            }

        } else
            Utils.dismissCurrentIndeterminateProgressDialog();

        // The overlay result is judged by canDrawOverlays rather than by resultCode, so the check
        // runs for any result. A refusal is recorded in deniedPermissionOverlay so that onResume
        // stops asking.
        if (requestCode == Constants.REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                deniedPermissionOverlay = true;
                UtilLibs.showToast(context, context.getString(R.string.lbl_alert_manager_over_lay_denied));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Receivers are registered on every resume. The storage and overlay checks also run each
        // time, so a refused storage permission ends the activity through
        // onRequestPermissionsResult.
        registerReceiver();
        checkAccessStoragePermission();
        checkAccessAlertWindowPermission();
    }

    @Override
    protected void onDestroy() {
        // Releases receivers, view callbacks, both timers, and the menu and about views before the
        // superclass call. Billing cleanup runs after it inside its own try, so a failure there is
        // only logged.
        unregisterReceiver();

        if (batteryDrainView != null)
            batteryDrainView.removeCallBack();

        if (batteryChargeView != null)
            batteryChargeView.removeCallBack();

        if (countDownTimerBatteryRemaining != null)
            countDownTimerBatteryRemaining.stop();

        if (countDownTimerBatteryChargingRemaining != null)
            countDownTimerBatteryChargingRemaining.stop();

        if (navigationMenuView != null)
            navigationMenuView.detachView();

        if (aboutView != null)
            aboutView.detachView();

        super.onDestroy();

        // release the billing helper and service of the donate view
        try {
            if (donateView != null) {
                if (donateView.mHelper != null)
                    donateView.mHelper.dispose();

                donateView.mHelper = null;

                if (donateView.mService != null) {
                    unbindService(donateView.mServiceConn);
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then the alert dialog view, then one slide-in screen in
        // the order drain, charge, settings, donate, FAQs, about, resetting the title each time.
        // Only with nothing open does it finish the activity. The alert dialog view is checked
        // before settings, so one press closes it while settings stays open.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }else if(isShowingSettingAlertDialogView){
            // Unlike the branches below, this one leaves the title unchanged.
            showSettingAlertDialogView(false);
            disableSwipeNavigationDrawer(false);
        }else if (isShowingBatteryDrainView) {
            showBatteryDrainView(false);
            tvTitle.setText(context.getString(R.string.lbl_home));
        } else if (isShowingBatteryChargeView) {
            showBatteryChargeView(false);
            tvTitle.setText(context.getString(R.string.lbl_home));
        } else if (isShowingSettingView) {
            showSettingView(false);
            tvTitle.setText(context.getString(R.string.lbl_home));
        } else if (isShowingDonateView) {
            showDonateView(false);
            tvTitle.setText(context.getString(R.string.lbl_home));
        } else if (isShowingFAQsView) {
            showFAQsView(false);
            tvTitle.setText(context.getString(R.string.lbl_home));
        } else if (isShowingAboutView) {
            showAboutView(false);
            tvTitle.setText(context.getString(R.string.lbl_home));
        } else
            finish();
    }

    @Override
    public void onColorSelection(@NonNull ColorChooserDialog dialog, @ColorInt int selectedColor) {
        if (settingsAlertDialogView != null) {
            settingsAlertDialogView.setColorForView(selectedColor);
        }
    }

    @Override
    public void onClick(View view) {
        // btnOptimize is the only id handled; any other id falls through. It uses the same request
        // code as checkBundle.
        switch (view.getId()) {
            case R.id.btnOptimize:
                Intent intent = new Intent(context, OptimizeActivity.class);
                startActivityForResult(intent,Constants.REQUEST_CODE_OPTIMIZE_BATTERY);
                break;
        }
    }

    /**
     * All eight receivers are registered inside one try. If one registration throws, the rest are
     * skipped and the exception is logged. The battery and brightness actions are plain strings
     * not defined by the platform.
     */
    public void registerReceiver() {
        try {
            registerReceiver(receiver, new IntentFilter("BROADCAST_RECEIVER_BATTERY_CHANGE"));
            registerReceiver(receiverWifi, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            registerReceiver(receiverNetworkConnection, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registerReceiver(receiverBluetooth, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
            registerReceiver(receiverAirplaneMode, new IntentFilter("android.intent.action.AIRPLANE_MODE"));
            registerReceiver(receiverBrightness, new IntentFilter("BROADCAST_RECEIVER_BRIGHTNESS_CHANGE"));
            registerReceiver(receiverRingerMode, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
            registerReceiver(receiverGPS, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Unregisters in the same order. An exception, for example for a receiver that was never
     * registered, stops the remaining unregistrations.
     */
    public void unregisterReceiver() {
        try {
            unregisterReceiver(receiver);
            unregisterReceiver(receiverWifi);
            unregisterReceiver(receiverNetworkConnection);
            unregisterReceiver(receiverBluetooth);
            unregisterReceiver(receiverAirplaneMode);
            unregisterReceiver(receiverBrightness);
            unregisterReceiver(receiverRingerMode);
            unregisterReceiver(receiverGPS);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    //check permission
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkAccessStoragePermission() {
        // Returns true below Android M, or when both read and write storage are granted. Otherwise
        // it requests both together and returns false; the outcome arrives under
        // REQUEST_CODE_GRANT_STORAGE_PERMISSIONS.
        boolean accessStorage = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasAccessWriteStoragePermission = ContextCompat
                    .checkSelfPermission(
                            getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

            int hasAccessReadStoragePermission = ContextCompat
                    .checkSelfPermission(
                            getApplicationContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE);

            if (hasAccessWriteStoragePermission != PackageManager.PERMISSION_GRANTED
                    || hasAccessReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(
                                HomeActivity.this,
                                new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE},
                                Constants.REQUEST_CODE_GRANT_STORAGE_PERMISSIONS);

                accessStorage = false;
            }
        }
        return accessStorage;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkAccessCameraPermission() {
        boolean accessCamera = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasAccessCameraPermission = ContextCompat
                    .checkSelfPermission(
                            getApplicationContext(),
                            Manifest.permission.CAMERA);

            if (hasAccessCameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(
                                HomeActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                Constants.REQUEST_CODE_GRANT_CAMERA_PERMISSIONS);

                accessCamera = false;
            }
        }
        return accessCamera;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkAccessMicroPermission() {
        boolean accessMicro = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasRecordAudioPermission = ContextCompat
                    .checkSelfPermission(
                            getApplicationContext(),
                            Manifest.permission.RECORD_AUDIO);

            if (hasRecordAudioPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(
                                HomeActivity.this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                Constants.REQUEST_CODE_GRANT_RECORD_AUDIO_PERMISSIONS);

                accessMicro = false;
            }
        }

        return accessMicro;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkAccessAlertWindowPermission() {
        // Opens the system overlay settings screen for this package when drawing over other apps
        // is not allowed and no refusal has been recorded. The outcome returns through
        // onActivityResult.
        if (!deniedPermissionOverlay && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, Constants.REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS);
            }
        }
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array leaves the result as denied. Only the first entry is checked, so
        // for the two-permission storage request the write permission alone decides.
        int grantResult = PackageManager.PERMISSION_DENIED;
        try {
            grantResult = grantResults[0];
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        switch (requestCode) {
            // A refusal under the overlay code is handled the same way as in onActivityResult,
            // setting deniedPermissionOverlay and showing a toast.
            case Constants.REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS:
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissionOverlay = true;
                    UtilLibs.showToast(context, context.getString(R.string.lbl_alert_manager_over_lay_denied));
                }
                break;

            case Constants.REQUEST_CODE_GRANT_RECORD_AUDIO_PERMISSIONS: {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    if (isShowingSettingAlertDialogView && settingsAlertDialogView != null)
                        settingsAlertDialogView.showDialogRecordAudio();
                } else {
                    UtilLibs.showToast(context, context.getString(R.string.lbl_alert_access_micro_denied));
                }

                break;
            }

            case Constants.REQUEST_CODE_GRANT_CAMERA_PERMISSIONS:
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    if (isShowingSettingAlertDialogView && settingsAlertDialogView != null)
                        settingsAlertDialogView.captureImage();
                } else {
                    UtilLibs.showToast(context, context.getString(R.string.lbl_alert_access_camera_denied));
                }
                break;

            // A granted accounts permission goes straight on to signInGooglePlus, which still
            // checks the network first.
            case Constants.REQUEST_CODE_GRANT_GET_ACCOUNTS_PERMISSIONS:
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    signInGooglePlus();
                } else {
                    UtilLibs.showToast(context, context.getString(R.string.lbl_alert_get_account_permission_denied));
                }
                break;

            // Refusing storage closes the activity. Because checkAccessStoragePermission runs on
            // every resume, the next launch asks again.
            case Constants.REQUEST_CODE_GRANT_STORAGE_PERMISSIONS:
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    UtilLibs.showToast(context, context.getString(R.string.lbl_alert_storage_permission_denied));
                    finish();
                }
                break;
        }
    }

}
