/*
 * Lists sound files by name and highlights one selected row. Tapping a name plays the file through
 * Utils.playMedia, records that row as selected and redraws the list, so the previous highlight is
 * hidden. Callers read the choice with getPositionSelected, which starts at 0, so the first file
 * counts as selected before any tap.
 */
package velvarel.batteryalert.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import velvarel.batteryalert.R;
import velvarel.batteryalert.utils.Utils;

public class MusicFileAdapter extends ArrayAdapter<File> {
    private Context context;
    private ArrayList<File> arrMusicFile;
    /**
     * Index into arrMusicFile of the highlighted row; it stays 0 until a name is tapped.
     */
    private int positionSelected = 0;

    public MusicFileAdapter(Context context, int resource, ArrayList<File> arrMusicFile) {
        super(context, resource, arrMusicFile);
        this.context = context;
        this.arrMusicFile = arrMusicFile;
    }

    public int getPositionSelected() {
        return positionSelected;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is given; a reused view is safe because both
            // highlight states are set below.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ringtone, null);
        }
        final File file = arrMusicFile.get(position);
        View bgSelected = convertView.findViewById(R.id.bgSelected);
        TextView tvSoundName = (TextView) convertView.findViewById(R.id.tvSoundName);

        tvSoundName.setText(file.getName());
        if (position == positionSelected) {
            bgSelected.setVisibility(View.VISIBLE);
        } else {
            bgSelected.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind, capturing this row's file and position.
        tvSoundName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.playMedia(context, file.getAbsolutePath());
                positionSelected = position;
                // Redraws every row so that only the new position shows the highlight.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
