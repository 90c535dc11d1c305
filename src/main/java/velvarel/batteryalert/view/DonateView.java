/*
 * Shows a donation screen with three radio-selected amounts and runs an in-app billing purchase
 * for the chosen one. Construction inflates the layout, binds the billing service and starts
 * IabHelper setup, whose callback sets billing_setup. The donate button launches a purchase only
 * once that flag is true. A finished purchase leads to an inventory query, then consumption of the
 * selected item, then a check that the purchase's payload equals the one generated for this
 * attempt. On a match the user record is marked premium and written to the Firebase users node; if
 * no login ID is stored, a login prompt is shown instead and saveUser completes the save later.
 */
package velvarel.batteryalert.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;

import java.util.Random;

import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.HomeActivity;
import velvarel.batteryalert.controller.FireBaseHelper;
import velvarel.batteryalert.controller.UserPreferenceHelper;
import velvarel.batteryalert.model.User;
import velvarel.batteryalert.utils.Utils;

public class DonateView extends FrameLayout implements View.OnClickListener {

    //[ITEMS FOR BILLING]**
    private static final String ITEM_SKU_SMALL = "velvarel.batteryalert.smalldonation";
    /**
     * Together with the small SKU above, these are the product IDs launched in donation() and
     * matched in the purchase and inventory callbacks; each one belongs to one radio button.
     */
    private static final String ITEM_SKU_NORMAL = "velvarel.batteryalert.normaldonation";
    private static final String ITEM_SKU_LARGE = "velvarel.batteryalert.largedonation";
    /**
     * Holds the bound billing service proxy while the connection is up; mServiceConn sets and
     * clears it.
     */
    public IInAppBillingService mService;
    /**
     * Created in initInAppBilling and used for setup, purchase launch, the inventory query and
     * consumption.
     */
    public IabHelper mHelper;
    //[PUBLIC KEY]
    private static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr4SenuLGXKS+hcQSSekOLJoQmSaLfYZ1Ki89HnWH8Exn7nyzqDQbywnAR7STquDqMUrYlxDjEnNeacZ035KFQl0o1vYqCfMre4BXdbBHtb9RL9blCeSS/m94oXtXnAVs4rYJkzmUgnCkPZ+vBuz+NpBU+NAi8iC6vfr4a4A+l/8kyP7v3Y91nwqvkWjYWayZV7CyOS+zjy49/jjG7vvsEyv7vJeERBuGXgj7uGuKaNIt2LoqBa9LeUVO+NI+QGLhFeGriYizJxHUbsVsFNGg3YqzRI7eAjwkqPgtvTESJCUq8B0T/01BM9Xsb1FHKW19109xIKmNRejY23ltjJP5twIDAQAB";
    /**
     * Regenerated on every donate tap, so it holds only the latest attempt's value;
     * verifyDeveloperPayload and saveUser compare returned purchases against it.
     */
    private String developerPayload = "";
    /**
     * Stays false until the asynchronous setup callback reports success; donation() does nothing
     * while it is false.
     */
    private boolean billing_setup = false;
    //[END PUBLIC KEY]

    //[VIEW]
    private View rootView;
    private View layoutMain;
    private TextView tvDonateDescription;

    private Button btnDonate;
    private RadioButton rbSmallDonate;
    private RadioButton rbNormalDonate;
    private RadioButton rbLargeDonate;
    private View btnAboutDonationInterest;
    //[END VIEW]

    //[ACTION]
    public android.content.ServiceConnection mServiceConn = new android.content.ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL proxy so billing calls can be made through it.
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };
    /**
     * On success, a purchase of any of the three SKUs starts the same consume path; a purchase
     * with any other SKU is ignored.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                if (result != null) {
                    DebugLog.loge(result.getMessage());
                }
            } else {
                if (purchase.getSku().equals(ITEM_SKU_SMALL)) {
                    consumeItem();
                } else if (purchase.getSku().equals(ITEM_SKU_NORMAL)) {
                    consumeItem();
                } else if (purchase.getSku().equals(ITEM_SKU_LARGE)) {
                    consumeItem();
                }
            }
        }
    };
    /**
     * The item to consume is chosen from whichever radio button is checked when the query returns,
     * not from the purchase that was just made, so the selection has to stay the same between
     * purchase and this callback.
     */
    private IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            if (result.isFailure()) {
                if (result != null) {
                    DebugLog.loge(result.getMessage());
                }
            } else {
                if (rbSmallDonate.isChecked()) {
                    mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU_SMALL), mConsumeFinishedListener);
                } else if (rbNormalDonate.isChecked()) {
                    mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU_NORMAL), mConsumeFinishedListener);
                } else if (rbLargeDonate.isChecked()) {
                    mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU_LARGE), mConsumeFinishedListener);
                }
            }
        }

    };
    /**
     * Final step of the purchase chain. After a successful consume, the payload is checked; a
     * match stores the purchase, saves the premium state and shows the success alert. A mismatch
     * shows the authentication-failed alert, and a failed consume shows the billing result's
     * message.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener
            = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                DebugLog.logd("DeveloperPayload: " + developerPayload);
                DebugLog.logd("mDeveloperPayload response: " + purchase.getDeveloperPayload());

                if (verifyDeveloperPayload(purchase)) {
                    // Kept so saveUser can finish the save after a login that happens later.
                    purchaseResult = purchase;
                    saveTransactionSuccess(purchase);
                    showAlert(context.getString(R.string.lbl_purchase_success));

                } else {
                    showAlert(context.getString(R.string.lbl_purchase_authenticate_failed));
                }
            } else {
                if (result != null) {
                    DebugLog.loge(result.getMessage());
                    showAlert(result.getMessage());
                }
            }
        }
    };
    /**
     * Null until a consumed purchase passes the payload check.
     */
    private Purchase purchaseResult;
    private Context context;
    //[END ACTION]

    public DonateView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * addView must run before getControls, because getControls calls this view's own findViewById,
     * which only finds children already attached.
     */
    private void initView() {
        // Inflating with a null parent means the layout_* attributes of the root element are not
        // applied; addView gives it default FrameLayout parameters.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_donate, null);
        addView(rootView);
        getControls();
        initInAppBilling();
        layoutMain.setOnClickListener(this);
        btnDonate.setOnClickListener(this);
        btnAboutDonationInterest.setOnClickListener(this);
        Utils.overrideFonts(context, layoutMain);
    }

    private void getControls() {
        layoutMain = (View) findViewById(R.id.layoutMain);
        btnAboutDonationInterest = findViewById(R.id.btnAboutDonationInterest);
        tvDonateDescription = (TextView) findViewById(R.id.tvDonateDescription);
        rbSmallDonate = (RadioButton) findViewById(R.id.rbSmallDonate);
        rbNormalDonate = (RadioButton) findViewById(R.id.rbNormalDonate);
        rbLargeDonate = (RadioButton) findViewById(R.id.rbLargeDonate);
        btnDonate = (Button) findViewById(R.id.btnDonate);
    }

    /**
     * The bind intent names the store package explicitly, because recent Android versions reject
     * implicit intents for bindService. Setup then runs asynchronously, and its result arrives in
     * the listener below.
     */
    private void initInAppBilling() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true, "Battery Alert");

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    billing_setup = false;
                    DebugLog.loge("In-app Billing setup failed: " + result);
                } else {
                    billing_setup = true;
                    DebugLog.loge("In-app Billing is set up OK\n" + result.toString());
                }
            }
        });

    }

    /**
     * The payload is regenerated before the setup check, so it changes on each tap even when
     * billing is not ready. Each SKU uses its own request code. The context must be a
     * HomeActivity, or the cast throws ClassCastException. If no radio button is checked, nothing
     * is launched.
     */
    private void donation() {

        getDeveloperPayload();
        if (billing_setup) {
            if (rbSmallDonate.isChecked()) {
                mHelper.launchPurchaseFlow((HomeActivity) context, ITEM_SKU_SMALL, 10001, mPurchaseFinishedListener, developerPayload);
            } else if (rbNormalDonate.isChecked()) {
                mHelper.launchPurchaseFlow((HomeActivity) context, ITEM_SKU_NORMAL, 10002, mPurchaseFinishedListener, developerPayload);
            } else if (rbLargeDonate.isChecked()) {
                mHelper.launchPurchaseFlow((HomeActivity) context, ITEM_SKU_LARGE, 10003, mPurchaseFinishedListener, developerPayload);
            }
        }

    }

    /**
     * Starts an asynchronous query of owned items; consumption continues in
     * mReceivedInventoryListener.
     */
    public void consumeItem() {
        try {
            mHelper.queryInventoryAsync(mReceivedInventoryListener);
        } catch (Exception e) {
        }
    }

    /**
     * Exact string comparison: the purchase must echo back exactly the payload generated at the
     * latest donate tap.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        DebugLog.loge("Purchase payload: " + payload);
        DebugLog.loge("Developer payload: " + developerPayload);
        return payload.equals(developerPayload);
    }

    /**
     * Loads the Trebuchet font from assets on each call and shows a centered message with a single
     * dismiss button.
     */
    private void showAlert(String message) {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "Trebuchet_MS.ttf");
        new MaterialDialog.Builder(context)
                .dividerColor(context.getResources().getColor(R.color.gray))
                .typeface(type, type)
                .contentGravity(GravityEnum.CENTER)
                .content(message)
                .positiveColor(getResources().getColor(R.color.blue))
                .positiveText(context.getString(R.string.lbl_dismiss))
                .show();
    }

    /**
     * Builds "BatteryAlert-" + current millis + 32 characters picked at random from the key string
     * + "-" + millis again. With a clock reading of 1000, for example, the result is
     * "BatteryAlert-1000" followed by the 32 picked characters and "-1000". The second reading can
     * differ if the clock moves between the two calls.
     */
    private void getDeveloperPayload() {
        String s = String.valueOf(System.currentTimeMillis());
        for (int i = 0; i < 32; i++) {
            Random rnd = new Random();
            s += base64EncodedPublicKey.charAt(rnd.nextInt(base64EncodedPublicKey.length()));
        }
        developerPayload = "BatteryAlert-" + s + "-" + System.currentTimeMillis();
        DebugLog.loge("developerPayload: \n" + developerPayload);
    }

    /**
     * With no stored ID, the DS flag is set and the user is sent to log in. Otherwise the stored
     * user is marked premium with this order's ID and payload and written under user.id. The
     * navigation menu then re-checks premium state, and the screen is closed with onBackPressed.
     * If the stored user has an empty id, nothing is written.
     */
    private void saveTransactionSuccess(Purchase purchase) {
//        if user did not login, push them to login first
        if (SharedPreference.get(context, "ID", "").isEmpty()) {
            SharedPreference.setBoolean(context, "DS", true);
            showDialogShouldLogin();
        } else {
            User user = UserPreferenceHelper.getUserData(context);
            user.premium = true;
            user.order_id = purchase.getOrderId();
            user.order_payload = purchase.getDeveloperPayload();
            if (!user.id.isEmpty()) {
                FireBaseHelper.getInstance().getDatabaseReferenceUsers().child(user.id).setValue(user);
                ((HomeActivity) context).navigationMenuView.validateUserPremium();
                ((HomeActivity) context).onBackPressed();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so its only way out is the login button, which calls
     * performLoginGooglePlus on HomeActivity.
     */
    private void showDialogShouldLogin() {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "Trebuchet_MS.ttf");
        new MaterialDialog.Builder(context)
                .dividerColor(context.getResources().getColor(R.color.gray))
                .typeface(type, type)
                .cancelable(false)
                .contentGravity(GravityEnum.CENTER)
                .content(context.getString(R.string.lbl_purchase_success_should_login))
                .positiveColor(getResources().getColor(R.color.blue))
                .positiveText(context.getString(R.string.lbl_login))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ((HomeActivity) context).performLoginGooglePlus();
                    }
                })
                .show();
    }

    /**
     * Completes a premium save that was deferred for login. It acts only when a verified purchase
     * is held, a user is given, and the purchase's payload still equals the current
     * developerPayload. It then clears DS, sets PV, writes the user under user.id, and refreshes
     * the menu header if the navigation view exists.
     */
    public void saveUser(User user) {
        if (purchaseResult != null && user != null) {
            if (purchaseResult.getDeveloperPayload().equals(developerPayload)) {
                SharedPreference.setBoolean(context, "DS", false);
                SharedPreference.setBoolean(context, "PV", true);
                user.premium = true;
                user.order_id = purchaseResult.getOrderId();
                user.order_payload = purchaseResult.getDeveloperPayload();
                FireBaseHelper.getInstance().getDatabaseReferenceUsers().child(user.id).setValue(user);
                if (((HomeActivity) context).navigationMenuView != null) {
                    ((HomeActivity) context).navigationMenuView.showUserInformation();
                }
            }
        }
    }

    /**
     * layoutMain also routes here but matches no case, so clicks on it are consumed without any
     * action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDonate:
                donation();
                break;
            case R.id.btnAboutDonationInterest:
                showAlert(context.getString(R.string.lbl_purchase_interest));
                break;
        }
    }
}
