/*
 * Shows a list of OurApplication entries with an icon, name, version, description and a status
 * label. Tapping a row calls Utils.gotoStore with the entry's package name. The status comes from
 * Utils.isPackageExisted and then isOldVersion, which compares the installed versionCode from the
 * PackageManager with the entry's version_code. The label reads free, installed or update.
 */
package velvarel.batteryalert.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.niw.utility.DebugLog;

import java.util.ArrayList;

import velvarel.batteryalert.R;
import velvarel.batteryalert.model.OurApplication;
import velvarel.batteryalert.utils.Utils;

public class OurApplicationsAdapter extends RecyclerView.Adapter<OurApplicationsAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<OurApplication> arrOurApplications;

    public OurApplicationsAdapter(Context context, ArrayList<OurApplication> arrOurApplications) {
        this.context = context;
        this.arrOurApplications = arrOurApplications;
    }

    @Override
    public OurApplicationsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_our_application, parent, false));
    }

    @Override
    public void onBindViewHolder(OurApplicationsAdapter.MyViewHolder holder, int position) {
        final OurApplication ourApplication = arrOurApplications.get(position);
        holder.tvName.setText(ourApplication.name);
        holder.tvVersion.setText(ourApplication.version);
        holder.tvDescription.setText(ourApplication.description);
        // The icon is loaded from the entry's image value through Utils.displayImage, using the
        // options from Utils.getOptions.
        Utils.displayImage(ourApplication.image, holder.imgIcon, Utils.getOptions());
        // The listener captures this row's entry, so a recycled holder always opens the store page
        // for the entry bound to it last.
        holder.viewMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.gotoStore(context, ourApplication.package_name);
            }
        });

        // Not installed shows free; installed shows installed, which is replaced by update when
        // the installed version is older.
        if (Utils.isPackageExisted(context, ourApplication.package_name)) {
            holder.tvInstalled.setText(context.getString(R.string.lbl_installed));
            if (isOldVersion(ourApplication)){
                holder.tvInstalled.setText(context.getString(R.string.lbl_update));
            }
        } else {
            holder.tvInstalled.setText(context.getString(R.string.lbl_free));
        }
    }

    /**
     * Returns true only when the installed versionCode is lower than version_code; for example, 5
     * against 7 is true, and 7 against 7 is false. Any exception, such as the package not being
     * found, is logged and gives false, so the row keeps the installed label.
     */
    private boolean isOldVersion(OurApplication ourApplication) {
        boolean isOld = false;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(ourApplication.package_name, 0);

            int verCode = pInfo.versionCode;
            DebugLog.loge("verCode: " + verCode);
            DebugLog.loge("ourApplication version_code: " + ourApplication.version_code);
            if (verCode < ourApplication.version_code) {
                isOld = true;
            }

        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return isOld;
    }

    @Override
    public int getItemCount() {
        return arrOurApplications.size();
    }

    /**
     * Looks up the row's views once per inflated layout so each bind reuses them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View viewMain;
        public ImageView imgIcon;
        public TextView tvName, tvVersion, tvDescription, tvInstalled;

        public MyViewHolder(View itemView) {
            super(itemView);
            viewMain = itemView.findViewById(R.id.viewMain);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvVersion = (TextView) itemView.findViewById(R.id.tvVersion);
            tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
            tvInstalled = (TextView) itemView.findViewById(R.id.tvInstalled);
        }
    }
}
