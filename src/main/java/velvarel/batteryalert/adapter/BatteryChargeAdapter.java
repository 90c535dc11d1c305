/*
 * Binds a list of BatteryCharge records into RecyclerView rows. Each row shows the battery level,
 * a timestamp and the charging speed, with colours picked by thresholds. onBindViewHolder fills
 * one row and then calls setAnimation, which shares lastPosition and refreshing with
 * setRefreshing. A caller sets refreshing before reloading so that only the top row animates, and
 * the flag clears itself once the last index is bound. onViewDetachedFromWindow clears running
 * animations so recycled rows start still.
 */
package velvarel.batteryalert.adapter;

import android.content.Context;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.niw.utility.UtilLibs;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import velvarel.batteryalert.R;
import velvarel.batteryalert.realmdb.BatteryCharge;

public class BatteryChargeAdapter extends RecyclerView.Adapter<BatteryChargeAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<BatteryCharge> arrBatteryCharge;
    /**
     * Index of the last row bound outside refresh mode; -1 makes the first bind (position 0) count
     * as moving down, so it slides up from the bottom.
     */
    private int lastPosition = -1;
    /**
     * True from setRefreshing(true) until the row at the last index is bound.
     */
    private boolean refreshing = false;

    public BatteryChargeAdapter(Context context, ArrayList<BatteryCharge> arrBatteryCharge) {
        this.context = context;
        this.arrBatteryCharge = arrBatteryCharge;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public BatteryChargeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_battery_drain, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        BatteryCharge batteryCharge = arrBatteryCharge.get(position);
        int level = batteryCharge.realmGet$level();
        NumberFormat formatter = new DecimalFormat("#0.0");
        double chargingSpeed = batteryCharge.realmGet$chargingSpeed();
        // The AC label is the default, and only the USB and wireless plug codes replace it, so any
        // other plugged value, including 0, shows the AC label.
        String plugged = " (" + context.getString(R.string.lbl_plug_ac) + ")";
        if (batteryCharge.realmGet$plugged() == BatteryManager.BATTERY_PLUGGED_USB) {
            plugged = " (" + context.getString(R.string.lbl_plug_usb) + ")";
        } else if (batteryCharge.realmGet$plugged() == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            plugged = " (" + context.getString(R.string.lbl_plug_wireless) + ")";
        }

        holder.tvBatteryLevel.setText(level + "%");
        holder.tvDateTime.setText(UtilLibs.getDateTime(batteryCharge.realmGet$time(), "dd/MM - HH:mm:ss"));
        // Example: a speed of 12.34 with the "#0.0" pattern gives "12.3%/h (USB)" for a USB
        // record.
        holder.tvPercentLevelOnHour.setText(formatter.format(chargingSpeed) + "%/h" + plugged);


        // Level colour: above 50 is green, 21 to 50 is yellow, 20 or below is red; a level of
        // exactly 50 is yellow.
        if (level > 50) {
            holder.tvBatteryLevel.setTextColor(context.getResources().getColor(R.color.dark_green));
        } else if (level > 20) {
            holder.tvBatteryLevel.setTextColor(context.getResources().getColor(R.color.pure_yellow));
        } else {
            holder.tvBatteryLevel.setTextColor(context.getResources().getColor(R.color.firebrick));
        }
        // Only speeds strictly above 50 %/h are shown in green.
        if (chargingSpeed > 50) {
            holder.tvPercentLevelOnHour.setTextColor(context.getResources().getColor(R.color.dark_green));
        } else {
            holder.tvPercentLevelOnHour.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }
        // Start records override both colours and replace the speed text with the start label.
        if (batteryCharge.realmGet$start()) {
            holder.tvPercentLevelOnHour.setTextColor(context.getResources().getColor(R.color.dark));
            holder.tvBatteryLevel.setTextColor(context.getResources().getColor(R.color.dark));
            holder.tvPercentLevelOnHour.setText(context.getString(R.string.lbl_start_charging));
        }
        // This check runs after the start check, so a start record at 100% shows the full label
        // instead of the start label.
        if (level == 100) {
            holder.tvPercentLevelOnHour.setText(context.getString(R.string.lbl_battery_full));
        }

        setAnimation(holder, position);
    }

    @Override
    public int getItemCount() {
        return arrBatteryCharge.size();
    }

    @Override
    public void onViewDetachedFromWindow(MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops an animation on a row that leaves the window, so the holder is not still moving
        // when it is reused.
        holder.itemView.clearAnimation();
    }

    private void setAnimation(MyViewHolder holder, int position) {
        if (!refreshing) {
            // Moving down the list (a higher position than the last one) slides the row up from
            // the bottom; moving back slides it down from the top.
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        } else {
            // During a refresh only row 0 animates, and lastPosition is left unchanged.
            if (position == 0) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.down_from_top);
                holder.itemView.startAnimation(animation);
            }
            // Refresh mode ends only when the last index is bound; until that row is bound, later
            // binds skip the scroll animation except for row 0.
            if (position == arrBatteryCharge.size() - 1) {
                refreshing = false;
            }
        }
    }

    /**
     * Looks up the three text views once per inflated row so each bind reuses them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvBatteryLevel, tvDateTime, tvPercentLevelOnHour;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvBatteryLevel = (TextView) itemView.findViewById(R.id.tvBatteryLevel);
            tvDateTime = (TextView) itemView.findViewById(R.id.tvDateTime);
            tvPercentLevelOnHour = (TextView) itemView.findViewById(R.id.tvPercentLevelOnHour);
        }
    }
}
