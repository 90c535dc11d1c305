/*
 * Shows charging log entries from Realm in a list, starting at local midnight three days before
 * today. Construction inflates the layout, wires the adapter to arrBatteryCharge and loads once,
 * then attaches a change listener to the live results that refills the same list whenever matching
 * data changes. The listener stays attached until removeCallBack is called.
 */
package velvarel.batteryalert.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.niw.utility.DebugLog;
import com.niw.utility.UtilLibs;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import velvarel.batteryalert.R;
import velvarel.batteryalert.adapter.BatteryChargeAdapter;
import velvarel.batteryalert.realmdb.BatteryCharge;
import velvarel.batteryalert.realmdb.RealmDBController;
import velvarel.batteryalert.utils.Utils;

public class BatteryChargeView extends FrameLayout implements View.OnClickListener {
    private View rootView;
    private Context context;

    private BatteryChargeAdapter batteryChargeAdapter;
    private ArrayList<BatteryCharge> arrBatteryCharge = new ArrayList<>();

    private View layoutMain;
    private RecyclerView recyclerView;
    private RealmResults<BatteryCharge> realmResults;


    public BatteryChargeView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_battery_drain, null);
        addView(rootView);
        getControls();
        layoutMain.setOnClickListener(this);
        Utils.overrideFonts(context, layoutMain);
    }


    private void getControls() {
        layoutMain = findViewById(R.id.layoutMain);
        recyclerView = findViewById(R.id.recyclerView);
        // The adapter is built over arrBatteryCharge itself, so clearing and refilling that list
        // is what the adapter shows after each notify.
        batteryChargeAdapter = new BatteryChargeAdapter(context, arrBatteryCharge);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(batteryChargeAdapter);
        getBatteryCharge();
    }

    @Override
    public void onClick(View v) {
    }

    public void getBatteryCharge(){
        // Today's date is formatted and re-parsed with a zero time so that date holds local
        // midnight; if parsing fails, date keeps the current instant and the window starts three
        // days before now instead.
        String currentDate = UtilLibs.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        try {
            date = simpleDateFormat.parse(currentDate + " 00:00:00");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // logs from three days before today's midnight onwards
        realmResults = RealmDBController.getInstance(context).getBatteryChargingRemainingLog(date.getTime() - 259200000L, 0L);
        // The start bound is date minus 259200000 ms, which is 3 × 86,400,000, so from today's
        // midnight it reaches midnight three days earlier; the matching rows are then copied into
        // the adapter's list.
        arrBatteryCharge.clear();

        for (int i = 0; i < realmResults.size(); i++) {
            arrBatteryCharge.add(realmResults.get(i));
        }
        batteryChargeAdapter.notifyDataSetChanged();
        // Added after the first copy, so later changes to the query's rows reach onChange, which
        // repeats the same copy.
        realmResults.addChangeListener(callback);
    }

    private RealmChangeListener callback = new RealmChangeListener<RealmResults<BatteryCharge>>() {
        @Override
        public void onChange(RealmResults<BatteryCharge> element) {
            arrBatteryCharge.clear();
            for (int i = 0; i < element.size(); i++) {
                arrBatteryCharge.add(element.get(i));
            }
            // setRefreshing(true) is called only on these later updates, not on the first load in
            // getBatteryCharge.
            batteryChargeAdapter.setRefreshing(true);
            batteryChargeAdapter.notifyDataSetChanged();
        }
    };

    public void removeCallBack(){
        // Guards against a call before any results were assigned; otherwise the listener is
        // detached from the same results it was added to.
        if(realmResults != null){
            realmResults.removeChangeListener(callback);
        }
    }
}
