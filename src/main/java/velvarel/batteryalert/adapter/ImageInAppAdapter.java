/*
 * RecyclerView adapter that shows a list of image strings through Utils.displayImageWithPicasso
 * and lets the user pick one. A tap stores the row's position and redraws every row, so the chosen
 * image is fully opaque and the others are at half alpha. The caller reads the choice back with
 * getSelectPosition.
 */
package velvarel.batteryalert.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import velvarel.batteryalert.R;
import velvarel.batteryalert.utils.Utils;

public class ImageInAppAdapter extends RecyclerView.Adapter<ImageInAppAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<String> arrImages;
    /**
     * The value starts at 0, so the first image counts as chosen before any tap; with an empty
     * list it points at no row.
     */
    private int selectPosition = 0;

    public ImageInAppAdapter(Context context, ArrayList<String> arrImages) {
        this.context = context;
        this.arrImages = arrImages;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_image_in_app, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Utils.displayImageWithPicasso(context, arrImages.get(position), holder.imgImage);
        holder.imgImage.setAlpha(position == selectPosition ? 1f : 0.5f);
        holder.imgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time; notifyDataSetChanged rebinds
                // every row so the previous choice dims.
                selectPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrImages.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgImage = (ImageView) itemView.findViewById(R.id.imgImage);
        }
    }
}
