/*
 * Shows a static FAQ screen. The constructor inflates view_faqs into this FrameLayout, finds
 * layoutMain, registers this view as its click listener and applies Utils.overrideFonts. onClick
 * is empty, so taps on layoutMain have no effect.
 */
package velvarel.batteryalert.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import velvarel.batteryalert.R;
import velvarel.batteryalert.utils.Utils;

public class FAQsView extends FrameLayout implements View.OnClickListener {
    //[VIEW]
    private View rootView;
    private View layoutMain;

    //[END VIEW]

    //[ACTION]

    private Context context;
    //[END ACTION]

    public FAQsView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_faqs, null);
        addView(rootView);
        getControls();
        layoutMain.setOnClickListener(this);
        Utils.overrideFonts(context, layoutMain);
    }

    private void getControls() {
        // This lookup needs rootView to be attached first, because it searches this view's
        // children.
        layoutMain = findViewById(R.id.layoutMain);
    }

    @Override
    public void onClick(View v) {

    }
}
