/*
 * Binds BatteryDrain records into rows that show the level, the time and the hourly loss rate,
 * using the same row layout as the charge list. onBindViewHolder picks colours from level and
 * loss-rate thresholds, and marks start records with the end-of-charging label. setAnimation
 * shares lastPosition and refreshing with setRefreshing: in normal scrolling every bound row
 * slides in, while after setRefreshing(true) only row 0 animates until the last index is bound.
 * Animations are cleared when a row detaches.
 */
package velvarel.batteryalert.adapter;

import android.content.Context;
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
import velvarel.batteryalert.realmdb.BatteryDrain;

public class BatteryDrainAdapter extends RecyclerView.Adapter<BatteryDrainAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<BatteryDrain> arrBatteryDrain;
    /**
     * Index of the last row bound outside refresh mode; starting at -1 makes position 0 slide up
     * from the bottom.
     */
    private int lastPosition = -1;
    /**
     * Set by setRefreshing and cleared in setAnimation once the last index binds.
     */
    private boolean refreshing = false;

    public BatteryDrainAdapter(Context context, ArrayList<BatteryDrain> arrBatteryDrain) {
        this.context = context;
        this.arrBatteryDrain = arrBatteryDrain;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public BatteryDrainAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_battery_drain, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        BatteryDrain batteryDrain = arrBatteryDrain.get(position);
        int level = batteryDrain.realmGet$level();
        double lostLevelSpeed = batteryDrain.realmGet$lostLevelSpeed();
        NumberFormat formatter = new DecimalFormat("#0.0");

        holder.tvBatteryLevel.setText(level + "%");
        holder.tvDateTime.setText(UtilLibs.getDateTime(batteryDrain.realmGet$time(), "dd/MM - HH:mm:ss"));
        // The rate is shown with a leading minus; for example, 4.26 gives "-4.3%/h".
        holder.tvPercentLevelOnHour.setText("-" + formatter.format(lostLevelSpeed) + "%/h");

        // Same level thresholds as the charge list: above 50 is green, 21 to 50 is yellow, 20 or
        // below is red.
        if (level > 50) {
            holder.tvBatteryLevel.setTextColor(context.getResources().getColor(R.color.dark_green));
        } else if (level > 20) {
            holder.tvBatteryLevel.setTextColor(context.getResources().getColor(R.color.pure_yellow));
        } else {
            holder.tvBatteryLevel.setTextColor(context.getResources().getColor(R.color.firebrick));
        }
        // The default colour is set first; the three branches below cover every number, so it
        // remains only for NaN.
        holder.tvPercentLevelOnHour.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        // Loss-rate bands: above 15 is red, above 3 up to 15 is yellow, 3 or below is green; for
        // example, 15 is yellow and 3 is green.
        if (lostLevelSpeed > 15) {
            holder.tvPercentLevelOnHour.setTextColor(context.getResources().getColor(R.color.firebrick));
        } else if (lostLevelSpeed > 3 && lostLevelSpeed <= 15) {
            holder.tvPercentLevelOnHour.setTextColor(context.getResources().getColor(R.color.yellow));
        } else if (lostLevelSpeed <= 3) {
            holder.tvPercentLevelOnHour.setTextColor(context.getResources().getColor(R.color.dark_green));
        }
        // Start records override both colours and the rate text with the end-of-charging label;
        // this list has no full-battery case.
        if (batteryDrain.realmGet$start()) {
            holder.tvPercentLevelOnHour.setTextColor(context.getResources().getColor(R.color.dark));
            holder.tvBatteryLevel.setTextColor(context.getResources().getColor(R.color.dark));
            holder.tvPercentLevelOnHour.setText(context.getString(R.string.lbl_end_charging));
        }
        setAnimation(holder, position);
    }

    @Override
    public int getItemCount() {
        return arrBatteryDrain.size();
    }

    @Override
    public void onViewDetachedFromWindow(MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    private void setAnimation(MyViewHolder holder, int position) {
        // A higher position than the last bound row slides up from the bottom, otherwise the row
        // slides down from the top, and the position is then recorded.
        if (!refreshing) {
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        } else {
            // During a refresh only the top row animates.
            if (position == 0) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.down_from_top);
                holder.itemView.startAnimation(animation);
            }
            // Binding the last index turns refresh mode off, so later scrolling animates again.
            if (position == arrBatteryDrain.size() - 1) {
                refreshing = false;
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View viewMain;
        public TextView tvBatteryLevel, tvDateTime, tvPercentLevelOnHour;

        public MyViewHolder(View itemView) {
            super(itemView);
            viewMain = itemView.findViewById(R.id.viewMain);
            tvBatteryLevel = (TextView) itemView.findViewById(R.id.tvBatteryLevel);
            tvDateTime = (TextView) itemView.findViewById(R.id.tvDateTime);
            tvPercentLevelOnHour = (TextView) itemView.findViewById(R.id.tvPercentLevelOnHour);
        }
    }
}
