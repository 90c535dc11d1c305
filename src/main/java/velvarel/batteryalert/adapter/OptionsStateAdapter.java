/*
 * Shows a list of device toggles (Wi-Fi, mobile data, Bluetooth, airplane mode, brightness, sound,
 * vibrate and GPS), each drawn with its active or normal icon. A tap checks the option's type
 * string, case-insensitively, and calls the matching ChangeStateOptions method. Only sound,
 * vibrate and brightness also update the Options object here and refresh the list; for the other
 * types this handler leaves the item unchanged. Brightness steps through fixed levels on each tap.
 * Its icon is chosen from the stored level and the system auto-brightness setting.
 */
package velvarel.batteryalert.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.niw.utility.UtilLibs;

import java.util.ArrayList;

import velvarel.batteryalert.R;
import velvarel.batteryalert.controller.ChangeStateOptions;
import velvarel.batteryalert.model.Options;
import velvarel.batteryalert.utils.Constants;
import velvarel.batteryalert.utils.Utils;

public class OptionsStateAdapter extends RecyclerView.Adapter<OptionsStateAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<Options> arrOptions;

    public OptionsStateAdapter(Context context, ArrayList<Options> arrOptions) {
        this.context = context;
        this.arrOptions = arrOptions;
    }

    @Override
    public OptionsStateAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_options_state, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Options options = arrOptions.get(position);
        holder.tvName.setText(options.getName());
        // The active flag picks the base icon; for brightness this icon is then replaced below.
        if (options.isActive()) {
            holder.imgIcon.setImageResource(options.getActive_icon());
        } else {
            holder.imgIcon.setImageResource(options.getNormal_icon());
        }
        // A type string matched nowhere below still gets its name and icon but does nothing on
        // tap.
        if (options.getType().equalsIgnoreCase("BRIGHTNESS")) {
            setStateImageBrightness(holder.imgIcon, options.getBrightness());
        }
        holder.viewMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These are separate ifs rather than else-if, but the type strings are distinct,
                // so at most one branch runs for an option.
                if (options.getType().equalsIgnoreCase("WIFI")) {
                    // Wi-Fi and Bluetooth pass the inverse of the stored flag as the target state;
                    // the mobile data, airplane and GPS calls take no target state.
                    ChangeStateOptions.getInstance().changeWifiState(context, !options.isActive());
                }
                if (options.getType().equalsIgnoreCase("MOBILE_DATA")) {
                    ChangeStateOptions.getInstance().setMobileDataState(context);
                }
                if (options.getType().equalsIgnoreCase("BLUETOOTH")) {
                    ChangeStateOptions.getInstance().changeBluetoothState(context, !options.isActive());
                }
                if (options.getType().equalsIgnoreCase("AIRPLANE")) {
                    ChangeStateOptions.getInstance().changeAirplaneState(context);
                }
                if (options.getType().equalsIgnoreCase("BRIGHTNESS")) {
                    changeStateBrightness(options);
                }
                if (options.getType().equalsIgnoreCase("SOUND")) {
                    ChangeStateOptions.getInstance().changeSoundState(context, !options.isActive());
                    // The flag is flipped only after the call has received the new value
                    // !isActive(); notifyDataSetChanged then rebinds so the icon follows it.
                    options.setActive(!options.isActive());
                    notifyDataSetChanged();
                }

                if (options.getType().equalsIgnoreCase("VIBRATE")) {
                    ChangeStateOptions.getInstance().changeVibrateState(context, !options.isActive());
                    options.setActive(!options.isActive());
                    notifyDataSetChanged();
                }

                if (options.getType().equalsIgnoreCase("GPS")) {
                    ChangeStateOptions.getInstance().changeGPSState(context);
                }
            }
        });
    }

    // Cycles brightness 10% -> 30% -> 50% -> 100% -> auto
    private void changeStateBrightness(Options options) {
        // Each branch uses >=, so a stored level between two steps moves up to the next step. At
        // the top step, if auto brightness is off, it is turned on and the stored level stays at
        // 100. The next tap then sees auto on, drops to 10 and shows that toast. This method never
        // calls setAutoBrightness(false) itself.
        if (options.getBrightness() >= Constants.BRIGHTNESS_100) {
            if (!Utils.isAutoBrightnessMode(context)) {
                UtilLibs.showToast(context, context.getString(R.string.lbl_msg_enable_auto_brightness));
                ChangeStateOptions.getInstance().setAutoBrightness(context, true);
            } else {
                UtilLibs.showToast(context, context.getString(R.string.lbl_msg_change_brightness_to_10_percent));
                ChangeStateOptions.getInstance().changeBrightness(context, Constants.BRIGHTNESS_10);
                options.setBrightness(Constants.BRIGHTNESS_10);
            }
        } else if (options.getBrightness() >= Constants.BRIGHTNESS_50) {
            UtilLibs.showToast(context, context.getString(R.string.lbl_msg_change_brightness_to_100_percent));
            ChangeStateOptions.getInstance().changeBrightness(context, Constants.BRIGHTNESS_100);
            options.setBrightness(Constants.BRIGHTNESS_100);
        } else if (options.getBrightness() >= Constants.BRIGHTNESS_30) {
            UtilLibs.showToast(context, context.getString(R.string.lbl_msg_change_brightness_to_50_percent));
            ChangeStateOptions.getInstance().changeBrightness(context, Constants.BRIGHTNESS_50);
            options.setBrightness(Constants.BRIGHTNESS_50);
        } else {
            UtilLibs.showToast(context, context.getString(R.string.lbl_msg_change_brightness_to_30_percent));
            ChangeStateOptions.getInstance().changeBrightness(context, Constants.BRIGHTNESS_30);
            options.setBrightness(Constants.BRIGHTNESS_30);
        }
        // Refreshes every row so the brightness icon is rebuilt from the new level and the auto
        // mode.
        notifyDataSetChanged();
    }

    private void setStateImageBrightness(ImageView imageView, int brightness) {
        // Levels map to four icons by descending thresholds: BRIGHTNESS_100 first, then the raw
        // values 110 and 65. For example, a level of 80 that is below BRIGHTNESS_100 gets
        // brightness_1, and 40 gets brightness_0.
        if (brightness >= Constants.BRIGHTNESS_100) {
            imageView.setImageResource(R.drawable.brightness_3);
        } else if (brightness >= 110) {
            imageView.setImageResource(R.drawable.brightness_2);
        } else if (brightness >= 65) {
            imageView.setImageResource(R.drawable.brightness_1);
        } else if (brightness < 65) {
            imageView.setImageResource(R.drawable.brightness_0);
        }
        // Checked last so auto mode replaces whichever level icon was set, while the stored level
        // is kept for the next tap.
        if (Utils.isAutoBrightnessMode(context)) {
            imageView.setImageResource(R.drawable.brightness_auto);
        }
    }

    @Override
    public int getItemCount() {
        return arrOptions.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View viewMain;
        public TextView tvName;
        public ImageView imgIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            viewMain = itemView.findViewById(R.id.viewMain);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
        }
    }
}
