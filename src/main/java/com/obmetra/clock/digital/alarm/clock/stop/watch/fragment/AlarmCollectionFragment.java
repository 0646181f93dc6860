/*
 * Alarm list screen with a banner ad and an interstitial ad placed in front of its add button.
 * onCreateView builds the adapter, the ads and the add handler. onStart registers the receiver and
 * starts the load service, and the receiver hands the list to onAlarmsLoaded, which passes it to
 * the current adapter. The add button either shows a ready interstitial, whose close then opens
 * the editor, or checks permissions and opens the editor at once.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obmetra.clock.digital.alarm.clock.stop.watch.R;
import com.obmetra.clock.digital.alarm.clock.stop.watch.activity.EditAddAlarmActivityAppShaap;
import com.obmetra.clock.digital.alarm.clock.stop.watch.adapter.AlarmCollectionAdapter;
import com.obmetra.clock.digital.alarm.clock.stop.watch.helper.DividerItemDecoration;
import com.obmetra.clock.digital.alarm.clock.stop.watch.model.Alarm;
import com.obmetra.clock.digital.alarm.clock.stop.watch.service.MyLoadAlarmsReceiver;
import com.obmetra.clock.digital.alarm.clock.stop.watch.service.MyLoadAlarmsService;
import com.obmetra.clock.digital.alarm.clock.stop.watch.utils.AlarmUtils;

import java.util.ArrayList;

/**
 * Shows the alarm list. Each time the fragment starts it launches the load service and fills the
 * list from the broadcast that service sends when it finishes.
 */
public class AlarmCollectionFragment extends Fragment implements MyLoadAlarmsReceiver.OnAlarmsLoadedListener {

    /**
     * Created in onCreateView and replaced each time the view is rebuilt. onAlarmsLoaded writes
     * into whichever adapter is current.
     */
    private AlarmCollectionAdapter mAdapter;
    private MyLoadAlarmsReceiver mReceiver;
    /**
     * Kept as a field because BannerAD looks the banner up in it after inflation.
     */
    View rootView;
    AdView adView;
    /**
     * One instance per view. It is loaded again by reqNewInterstitial after each close.
     */
    InterstitialAd interstitialAd;

    /**
     * Empty public constructor, so the system can recreate the fragment.
     */
    public AlarmCollectionFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, because onStart registers and onStop unregisters
        // this same object.
        mReceiver = new MyLoadAlarmsReceiver(this);
    }

    /**
     * Loads the next interstitial. It is called again after an ad closes so a later click can show
     * another ad.
     */
    public void reqNewInterstitial()
    {
        // A plain request with no targeting options.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_alarm, container, false);
        // Runs right after the inflate because BannerAD needs rootView.
        BannerAD();

        // The ad unit id is taken from resources and set before the first load below.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial));
        reqNewInterstitial();

        TextView textView = rootView.findViewById(R.id.text_title);
        textView.setText(R.string.alarm);

        // The title bar's right-hand button is made visible here and used as the add control.
        Button add = rootView.findViewById(R.id.button_right);
        add.setVisibility(View.VISIBLE);
        add.setBackground(getResources().getDrawable(R.drawable.add));
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an ad is ready, the editor opens from onAdClosed after the ad is dismissed.
                // Otherwise the editor opens right away.
                if(interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                }
                else
                    {
                    // Permissions are checked before the editor opens, on this path and on the
                    // ad-closed path alike.
                    AlarmUtils.checkAlarmPermissions(getActivity());
                    // ADD_ALARM mode, with no alarm extra, unlike the adapter's edit path.
                    Intent editAlarmIntent = EditAddAlarmActivityAppShaap.buildAddEditAlarmActivityIntent(getContext(), EditAddAlarmActivityAppShaap.ADD_ALARM);
                    startActivity(editAlarmIntent);
                }

                // Each click replaces the listener, so only the most recently set callback runs
                // when an ad closes.
                interstitialAd.setAdListener(new AdListener()
                {
                    // The listener is set after show() in the same click. The close event comes
                    // later, after the user dismisses the ad, so it is already in place.
                    @Override
                    public void onAdClosed()
                    {
                        // The next ad is requested before the editor opens, so one may be ready
                        // when the user returns.
                        reqNewInterstitial();
                        AlarmUtils.checkAlarmPermissions(getActivity());
                        Intent editAlarmIntent = EditAddAlarmActivityAppShaap.buildAddEditAlarmActivityIntent(getContext(), EditAddAlarmActivityAppShaap.ADD_ALARM);
                        startActivity(editAlarmIntent);
                    }
                });
            }
        });

        // Get a reference to the RecyclerView
        RecyclerView recyclerView = rootView.findViewById(R.id.alarm_recycler_view);

        // Create an adapter
        mAdapter = new AlarmCollectionAdapter();

        // Set the adapter on the recycler view
        recyclerView.setAdapter(mAdapter);

        // Add the divider between list rows
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        // set a LinearLayoutManager to handle android
        // RecyclerView behavior
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // A vertical list, one alarm per row.
        recyclerView.setLayoutManager(layoutManager);

        // set the item animator to the default
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        return rootView;
    }

    /**
     * The banner becomes visible only after an ad loads and is removed from the layout on failure,
     * so no empty space is left behind.
     */
    public void BannerAD()
    {
         // Looked up on each call, so this must run after rootView is inflated.
         adView = rootView.findViewById(R.id.alarmMainBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i)
            {
                adView.setVisibility(View.GONE);
            }
        });
    }
    /**
     * The host only hides and shows this fragment, which does not call onStart. The list therefore
     * reloads when the activity starts again, not on each tab tap.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Register the receiver to listen for when the load alarms service has finished
        IntentFilter intentFilter = new IntentFilter(MyLoadAlarmsService.ACTION_COMPLETE);
        // Registered before the service is launched so its completion broadcast cannot arrive
        // unheard.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, intentFilter);

        // Launch the IntentService to load the alarms
        MyLoadAlarmsService.launchLoadAlarmsService(getContext());
    }

    /**
     * A load that completes after this point is ignored. The list is refreshed by the next
     * onStart.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Unregister the receiver - we are no longer interested in updates to alarms
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }

    /**
     * Callback to tell us that the alarms have been loaded and we can update the UI
     */
    @Override
    public void onAlarmsLoaded(ArrayList<Alarm> alarms) {
        // Replaces the adapter's contents with the freshly loaded list.
        mAdapter.setAlarms(alarms);
    }
}
