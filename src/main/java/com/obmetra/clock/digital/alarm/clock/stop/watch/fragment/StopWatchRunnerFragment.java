/*
 * Runs a stopwatch screen whose single start button toggles between running and paused. While
 * running, the runnable re-posts itself on the handler, and each tick sets the display from
 * TimeBuff, the total of earlier runs, plus the time since StartTime. Pausing folds the current
 * run into TimeBuff and stops the ticks. Lap copies the displayed text into the list, and reset
 * zeroes every counter and clears the laps, showing an interstitial ad first when one is loaded.
 * onCreateView must run before any click or lifecycle callback, since it creates the handler,
 * adapter and view references they all use.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obmetra.clock.digital.alarm.clock.stop.watch.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StopWatchRunnerFragment extends Fragment implements View.OnClickListener {

    /**
     * All four are milliseconds: StartTime is the elapsedRealtime mark of the current run,
     * MillisecondTime the span of that run, TimeBuff the sum of paused runs, and UpdateTime their
     * total as shown on screen.
     */
    long MillisecondTime, StartTime, TimeBuff, UpdateTime = 0L ;
    /**
     * Scratch values recomputed from UpdateTime on every tick.
     */
    int Seconds, Minutes, MilliSeconds;
    TextView textView;
    Button start, reset, lap;
    ListView listView;
    Handler handler;
    View rootView;

    /**
     * Empty, so the lap list starts with no rows.
     */
    String[] ListElements = new String[] { };
    List<String> ListElementsArrayList ;
    ArrayAdapter<String> adapter ;

    /**
     * True between a start and the next pause; it is left set across onStop so onStart can resume
     * the ticks.
     */
    private boolean isTimeRunning = false;
    InterstitialAd interstitialAd;

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public StopWatchRunnerFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_stop_watch, container, false);
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial));
        reqNewInterstitial();

        // This local shadows the field and only sets the header title; the field is bound to the
        // timer display next.
        TextView textView = rootView.findViewById(R.id.text_title);
        textView.setText(R.string.stop_watch);

        this.textView = rootView.findViewById(R.id.timer);

        this.start = rootView.findViewById(R.id.button_start);
        this.lap = rootView.findViewById(R.id.button_lap);
        this.reset = rootView.findViewById(R.id.button_reset);

        this.listView = rootView.findViewById(R.id.list_view);

        this.start.setOnClickListener(this);
        this.lap.setOnClickListener(this);
        this.reset.setOnClickListener(this);

        // Reset and lap stay disabled until the first start.
        reset.setEnabled(false);
        lap.setEnabled(false);

        // A Handler built without a Looper binds to the calling thread, here the main thread, so
        // the runnable may update views directly.
        handler = new Handler() ;

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and would
        // reject the add in lap and the clear in resetTime.
        ListElementsArrayList = new ArrayList<>(Arrays.asList(ListElements));

        adapter = new ArrayAdapter<>(getActivity(), R.layout.listview_text, ListElementsArrayList);

        listView.setAdapter(adapter);

        return rootView;
    }

    public void reqNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_start:
                startTime();
                break;
            case R.id.button_reset:
                // The reset runs right away. If an ad is shown, onAdClosed resets again, which
                // changes nothing because resetTime only sets fixed values.
                if(interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                }

                // Replaces any listener from an earlier reset click; closing the ad also requests
                // the next one so a later reset can show it.
                interstitialAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdClosed()
                    {
                        reqNewInterstitial();
                        resetTime();
                    }
                });
                resetTime();
                break;
            case R.id.button_lap:
                lap();
                break;
            default:
                break;

        }

    }

    private void resetTime()
    {
        MillisecondTime = 0L ;
        StartTime = 0L ;
        TimeBuff = 0L ;
        UpdateTime = 0L ;
        Seconds = 0 ;
        Minutes = 0 ;
        MilliSeconds = 0 ;

        textView.setText("00:00:00");
        ListElementsArrayList.clear();
        adapter.notifyDataSetChanged();

        reset.setEnabled(false);
        reset.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));
        reset.setTextColor(getResources().getColor(R.color.colorBlack));

        lap.setEnabled(false);
        lap.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));
        lap.setTextColor(getResources().getColor(R.color.colorBlack));
    }
    private void lap()
    {

        // Records the text drawn by the most recent tick, such as "2:05:678", not a freshly
        // computed time.
        ListElementsArrayList.add(textView.getText().toString());

        adapter.notifyDataSetChanged();

    }
    public Runnable runnable = new Runnable() {

        public void run() {

            // elapsedRealtime keeps advancing during deep sleep, so that time is counted.
            MillisecondTime = SystemClock.elapsedRealtime() - StartTime;

            // Example: after one earlier run of 60,000 ms and 65,678 ms into this one, UpdateTime
            // is 125,678.
            UpdateTime = TimeBuff + MillisecondTime;

            // 125,678 ms gives 125 seconds, split below into 2 minutes and 5 seconds, with 678
            // milliseconds left over.
            Seconds = (int) (UpdateTime / 1000);

            Minutes = Seconds / 60;

            Seconds = Seconds % 60;

            MilliSeconds = (int) (UpdateTime % 1000);

            // Minutes are not padded, while seconds get two digits and milliseconds three, so
            // 125,678 ms shows as "2:05:678".
            textView.setText("" + Minutes + ":"
                    + String.format("%02d", Seconds) + ":"
                    + String.format("%03d", MilliSeconds));

            // Re-posts itself with no delay, so the display refreshes as often as the looper
            // allows until removeCallbacks is called on pause or when the screen stops.
            handler.postDelayed(this, 0);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // A running watch kept counting from StartTime while stopped, so the ticks just resume.
        if (isTimeRunning) {
            handler.post(runnable);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the ticks while hidden but leaves isTimeRunning set, so onStart posts the runnable
        // again.
        handler.removeCallbacks(runnable);
    }

    private void startTime()
    {

        if (!isTimeRunning)
        {
            // A new mark for each run; time already counted stays in TimeBuff.
            StartTime = SystemClock.elapsedRealtime();
            // Cleared so that a pause before the first tick adds nothing, rather than adding the
            // previous run's span a second time.
            MillisecondTime = 0L;
            handler.postDelayed(runnable, 0);

            isTimeRunning = true;

            start.setText(R.string.pause);
            start.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
            start.setTextColor(getResources().getColor(R.color.colorBlack));

            reset.setEnabled(false);
            reset.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));
            reset.setTextColor(getResources().getColor(R.color.colorBlack));

            lap.setEnabled(true);
            lap.setBackground(getResources().getDrawable(R.drawable.rounded_button));
            lap.setTextColor(getResources().getColor(R.color.colorWhite));

        }
        else
            {
            // Adds this run's span to the buffer so the next start continues from the combined
            // total.
            TimeBuff += MillisecondTime;

            handler.removeCallbacks(runnable);

            isTimeRunning = false;

            start.setText(R.string.start);
            start.setBackground(getResources().getDrawable(R.drawable.rounded_button));
            start.setTextColor(getResources().getColor(R.color.colorWhite));

            // Reset becomes clickable only in this paused state.
            reset.setEnabled(true);
            reset.setBackground(getResources().getDrawable(R.drawable.rounded_button));
            reset.setTextColor(getResources().getColor(R.color.colorWhite));

            lap.setEnabled(false);
            lap.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));
            lap.setTextColor(getResources().getColor(R.color.colorBlack));
        }
    }
}
