/*
 * Supplies the navigation drawer list: each Menu becomes a row showing its name and icon, and
 * tapping a row passes the menu's tag to the hosting HomeActivity's menuSelected. While the
 * animation flag is on, every bind hides the row and posts a delayed task on a Handler. That task
 * reveals the row and plays a left-to-right slide, so the rows appear one after another. Detaching
 * a row from the window clears any animation still on it.
 */
package velvarel.batteryalert.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.HomeActivity;
import velvarel.batteryalert.model.Menu;

public class NavigationMenuAdapter extends RecyclerView.Adapter<NavigationMenuAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<Menu> arrMenus;
    /**
     * Starts true, so rows animate until setAnimation(false) is called; the flag is read at bind
     * time, so changing it only affects rows bound afterwards.
     */
    private boolean isAnimation = true;

    public NavigationMenuAdapter(Context context, ArrayList<Menu> arrMenus) {
        this.context = context;
        this.arrMenus = arrMenus;
    }

    public void setAnimation(boolean animation) {
        isAnimation = animation;
    }

    @Override
    public NavigationMenuAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_navigation_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Menu menu = arrMenus.get(position);
        holder.tvMenuName.setText(menu.getName());
        holder.imgIcon.setImageResource(menu.getIcon());
        // The constructor's context must be a HomeActivity because the click handler casts it; any
        // other Context throws ClassCastException on tap.
        holder.viewMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) context).menuSelected(menu.getTag());
            }
        });

        // When animating, the row is hidden first so it does not show in place before its delayed
        // reveal.
        holder.viewMain.setVisibility(isAnimation ? View.GONE : View.VISIBLE);
        if (isAnimation) {
            // Stagger each item's appearance by its position
            long delayMenuAnimation = 0;
            // The delay is 100 ms per position: row 0 starts at once and row 3 after 300 ms.
            if (position > 0) {
                delayMenuAnimation = position * 100;
            }
            // new Handler() attaches to the calling thread's looper, and binding happens on the
            // main thread, so the reveal runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.viewMain.setVisibility(View.VISIBLE);
                    // Calls the private overload that takes a holder, not the public flag setter.
                    setAnimation(holder);
                }
            }, delayMenuAnimation);
        }
    }

    @Override
    public int getItemCount() {
        return arrMenus.size();
    }

    @Override
    public void onViewDetachedFromWindow(MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any slide still running when the row leaves the window, so a recycled view does
        // not carry on the old animation.
        holder.itemView.clearAnimation();
    }

    private void setAnimation(MyViewHolder holder) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.transition_left_to_right);
        holder.itemView.startAnimation(animation);
    }

    /**
     * Looks up the row's child views once per inflated row so each bind reuses them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View viewMain;
        public ImageView imgIcon;
        public TextView tvMenuName;

        public MyViewHolder(View itemView) {
            super(itemView);
            viewMain = itemView.findViewById(R.id.viewMain);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            tvMenuName = (TextView) itemView.findViewById(R.id.tvMenuName);
        }
    }
}
