/*
 * Shows ringtones as list rows, highlighting only the row at the selected position. Tapping a
 * row's name plays its sound, stores that position as selected and redraws the list so the
 * highlight moves. The selected position is state shared by getView, which reads it, and by the
 * click listener and setPositionSelected, which write it.
 */
package velvarel.batteryalert.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import velvarel.batteryalert.R;
import velvarel.batteryalert.model.Ringtone;
import velvarel.batteryalert.utils.Utils;

public class RingtoneAdapter extends ArrayAdapter<Ringtone> {

    private Context context;
    private ArrayList<Ringtone> arrRingtone;
    /**
     * Starts at 0, so the first row is highlighted until something changes it; the value is not
     * checked against the list size.
     */
    private int positionSelected = 0;

    public RingtoneAdapter(Context context, int resourceId,
                           ArrayList<Ringtone> objects) {
        super(context, resourceId, objects);
        this.context = context;
        this.arrRingtone = objects;
    }

    public void setPositionSelected(int positionSelected) {
        this.positionSelected = positionSelected;
    }

    public int getPositionSelected() {
        return positionSelected;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_ringtone, null);

        }
        final Ringtone ringtone = arrRingtone.get(position);
        View bgSelected = convertView.findViewById(R.id.bgSelected);
        TextView tvSoundName = (TextView) convertView.findViewById(R.id.tvSoundName);
        tvSoundName.setText(ringtone.getName());
        // Recycled rows keep their old visibility, so both branches must set it or a reused row
        // could stay highlighted.
        if (position == positionSelected) {
            bgSelected.setVisibility(View.VISIBLE);
        } else {
            bgSelected.setVisibility(View.GONE);
        }
        // Each bind sets a new listener that captures this row's position and ringtone, replacing
        // the one from the view's earlier use.
        tvSoundName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.playRingtone(context, ringtone.getUri());
                positionSelected = position;
                // Makes the visible rows rebind, so the old row hides its highlight and the tapped
                // row shows it.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

}
