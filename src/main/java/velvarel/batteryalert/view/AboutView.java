/*
 * Builds a panel that shows an about text and a list of applications, both read from the Firebase
 * Realtime Database under a node chosen by the saved language setting. Construction inflates the
 * layout, wires the RecyclerView to a shared list and starts loading at once, so data arrives
 * through two value listeners rather than a return value. The application listener rebuilds the
 * list and closes the progress dialog, while the about listener fills the text view. Both keep
 * firing on remote changes until detachView removes them.
 */
package velvarel.batteryalert.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;

import java.util.ArrayList;

import velvarel.batteryalert.R;
import velvarel.batteryalert.adapter.OurApplicationsAdapter;
import velvarel.batteryalert.controller.FireBaseHelper;
import velvarel.batteryalert.model.About;
import velvarel.batteryalert.model.OurApplication;
import velvarel.batteryalert.utils.Utils;

public class AboutView extends FrameLayout implements View.OnClickListener {
    private View rootView;
    private Context context;

    private OurApplicationsAdapter ourApplicationsAdapter;
    private ArrayList<OurApplication> arrOurApplications = new ArrayList<>();

    private View layoutMain;
    private TextView tvAbout;
    private RecyclerView recyclerView;
    /**
     * Overwritten with the saved language code when loading starts and read again by detachView,
     * so both calls address the same child nodes.
     */
    String language = "en";

    public AboutView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_about, null);
        addView(rootView);
        getControls();
        layoutMain.setOnClickListener(this);
        Utils.overrideFonts(context, layoutMain);
    }


    private void getControls() {
        layoutMain = findViewById(R.id.layoutMain);
        tvAbout = findViewById(R.id.tvAbout);
        recyclerView = findViewById(R.id.recyclerView);
        // The adapter is built over arrOurApplications itself and attached before
        // getOurApplications runs, so the listeners below can refill that list and notify the
        // adapter.
        ourApplicationsAdapter = new OurApplicationsAdapter(context, arrOurApplications);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(ourApplicationsAdapter);
        getOurApplications();
    }

    @Override
    public void onClick(View v) {
    }

    ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Children are collected into a fresh list first, skipping any that map to null, so
            // the shown list changes in one step.
            ArrayList<OurApplication> applications = new ArrayList<>();
            for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                OurApplication ourApplication = snapshot.getValue(OurApplication.class);
                if(ourApplication != null) {
                    applications.add(ourApplication);
                }
            }
            // Refilled in place rather than reassigned, because the adapter was handed this same
            // list object.
            arrOurApplications.clear();
            arrOurApplications.addAll(applications);
            ourApplicationsAdapter.notifyDataSetChanged();
            // Only this listener closes the progress dialog opened in getOurApplications, here on
            // success or below on cancellation; the about listener never touches it.
            Utils.dismissCurrentIndeterminateProgressDialog();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Utils.dismissCurrentIndeterminateProgressDialog();
        }
    };

    private void getOurApplications(){
        language = SharedPreference.get(context, "LANGUAGES_DEFAULT", "en");
        // keep only the language part of a locale such as "en_US"
        if(language.contains("_")){
            // For example, a stored "en_US" splits into "en" and "US" and index 0 gives "en"; a
            // value without an underscore is used as stored.
            language = language.split("\\_")[0];
        }
        Utils.showIndeterminateProgressDialog(context, true);
        try {
            // Both registrations share one try block, so if the first throws, the second is
            // skipped and the failure is only logged.
            FireBaseHelper.getInstance().getDatabaseReferenceOurApplication().child(language).addValueEventListener(valueEventListener);
            FireBaseHelper.getInstance().getDatabaseReferenceAbout().child(language).addValueEventListener(valueEventListenerAbout);
        } catch (Exception e){
            DebugLog.loge(e);
        }
    }

    ValueEventListener valueEventListenerAbout = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            try {
                About about = dataSnapshot.getValue(About.class);
                // If the node has no data, getValue returns null and the resulting exception is
                // caught and logged, leaving the previous text in place.
                tvAbout.setText(about.content);
            }catch (Exception e){
                DebugLog.loge(e);
            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Removes the two listeners from the same language nodes they were added to; until this runs
     * they keep delivering updates to this view.
     */
    public void detachView(){
        try {
            FireBaseHelper.getInstance().getDatabaseReferenceOurApplication().child(language).removeEventListener(valueEventListener);
            FireBaseHelper.getInstance().getDatabaseReferenceAbout().child(language).removeEventListener(valueEventListenerAbout);
        } catch (Exception e){
            DebugLog.loge(e);
        }
    }



}
