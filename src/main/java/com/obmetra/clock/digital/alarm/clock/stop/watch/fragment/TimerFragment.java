/*
 * Runs a countdown timer screen built on a CountdownView. Tapping the time frame opens a minute
 * picker, whose onValueChange stores the length in time and enables the start button. That button
 * steps through three states held in isTimeRunning and isTimePaused: idle to running, running to
 * paused, and paused back to running. If an interstitial ad shows on pause, the paused state is
 * applied only when the ad closes. The end button, usable only while paused, and the onEnd
 * callback both call endTime to return to idle, and onEnd then posts a notification through
 * orio_Notifi.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.fragment;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obmetra.clock.digital.alarm.clock.stop.watch.R;
import com.obmetra.clock.digital.alarm.clock.stop.watch.activity.MainActivityPuraani;
import com.obmetra.clock.digital.alarm.clock.stop.watch.activity.PersonalNotesActivity;
import com.obmetra.clock.digital.alarm.clock.stop.watch.dialogFragment.NumberPickerDialog;

public class TimerFragment extends Fragment implements View.OnClickListener, NumberPicker.OnValueChangeListener, CountdownView.OnCountdownEndListener {
    FrameLayout frameTime;
    CountdownView countdownView;
    Button btnStart, btnEnd;
    /**
     * Countdown length in milliseconds; 0 means none is chosen, and endTime sets it back to 0 so
     * each countdown needs a new pick.
     */
    long time = 0L;
    /**
     * Only three combinations occur: both false is idle, running alone is counting, and paused
     * alone is stopped partway; startCountDown picks its branch from them.
     */
    boolean isTimeRunning = false;
    boolean isTimePaused = false;
    View rootView;
    AdView adView;
    /**
     * Used by orio_Notifi; the channel is created only on API 26 and above, where notifications
     * need one.
     */
    String channelId = "channel-01";
    String channelName = "Channel Name";
    /**
     * Reused for every completion notice, so a new one replaces the previous one rather than
     * stacking.
     */
    int notificationId = 1;
    InterstitialAd interstitialAd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_timer, container, false);
        // Needs rootView already inflated, since BannerAD looks up the banner inside it.
        BannerAD();
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial));
        reqNewInterstitial();

        TextView textView = rootView.findViewById(R.id.text_title);
        textView.setText(R.string.timer);

        Button writing = rootView.findViewById(R.id.button_right);
        writing.setVisibility(View.VISIBLE);
        writing.setBackground(getResources().getDrawable(R.drawable.writing));
        writing.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(getActivity(), PersonalNotesActivity.class));
            }
        });
        // The frame around the countdown is the only way to open the picker; it is made
        // unclickable while a countdown is running or paused.
        frameTime = rootView.findViewById(R.id.frame_time);
        frameTime.setOnClickListener(this);

        countdownView = rootView.findViewById(R.id.cv_countdown_time);
        countdownView.setTag("CountDown");
        btnStart = rootView.findViewById(R.id.btn_start);
        btnStart.setOnClickListener(this);
        btnEnd = rootView.findViewById(R.id.btn_end);
        btnEnd.setOnClickListener(this);
        // These calls must come after setOnClickListener, which makes a view clickable again; both
        // buttons stay inert until a time is picked.
        btnEnd.setClickable(false);
        btnStart.setClickable(false);

        countdownView.setOnCountdownEndListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.frame_time:
                setTime();
                break;
            case R.id.btn_start:
                startCountDown();
                break;
            case R.id.btn_end:
               endTime();
                break;
            default:
                break;
        }
    }

    /**
     * Loads a banner into the view in rootView, making it visible only once an ad arrives and
     * removing it from the layout with GONE if loading fails.
     */
    public void BannerAD()
    {
        adView = rootView.findViewById(R.id.timer_banner);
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
     * An interstitial shows once, so this runs on create and again from each onAdClosed to have
     * the next ad ready.
     */
    public void reqNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    private void setTime()
    {
        // The dialog reports the chosen value back through this fragment's onValueChange.
        NumberPickerDialog picker = new NumberPickerDialog();
        picker.setValueChangeListener(this);
        picker.show(getFragmentManager(), "time picker");
    }

    private void startCountDown()
    {
        // Guards a click with no length chosen; the toast asks the user to pick one first.
        if (time == 0)
        {
            Toast.makeText(getActivity(), "Select Time", Toast.LENGTH_SHORT).show();
        }
        else if (!isTimeRunning && !isTimePaused)
        {
            // Idle branch: starts a fresh countdown of time milliseconds and locks the end button
            // and the picker frame.
            countdownView.start(time);

            btnStart.setText(getResources().getString(R.string.pause));
            btnStart.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
            btnStart.setTextColor(getResources().getColor(R.color.divider));

            btnEnd.setClickable(false);
            btnEnd.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));
            btnEnd.setTextColor(getResources().getColor(R.color.divider));

            frameTime.setClickable(false);
            countdownView.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));

            isTimeRunning = true;
        }
        else if (isTimeRunning && !isTimePaused)
        {
            // The countdown pauses at once in both cases; only the button and flag changes wait
            // for the ad when one is showing.
            countdownView.pause();

            if(interstitialAd.isLoaded())
            {
                interstitialAd.show();
            }
            else
                {
                btnStart.setText(getResources().getString(R.string.resume));
                btnStart.setBackground(getResources().getDrawable(R.drawable.rounded_button));
                btnStart.setTextColor(getResources().getColor(R.color.colorWhite));

                btnEnd.setClickable(true);
                btnEnd.setBackground(getResources().getDrawable(R.drawable.rounded_button));
                btnEnd.setTextColor(getResources().getColor(R.color.colorWhite));

                frameTime.setClickable(false);
                countdownView.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));

                isTimePaused = true;
                isTimeRunning = false;
            }

            // Attached after show, which is still before the user can close the ad; closing it
            // requests a new ad and applies the same paused state as the no-ad branch.
            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    reqNewInterstitial();
                    btnStart.setText(getResources().getString(R.string.resume));
                    btnStart.setBackground(getResources().getDrawable(R.drawable.rounded_button));
                    btnStart.setTextColor(getResources().getColor(R.color.colorWhite));

                    btnEnd.setClickable(true);
                    btnEnd.setBackground(getResources().getDrawable(R.drawable.rounded_button));
                    btnEnd.setTextColor(getResources().getColor(R.color.colorWhite));

                    frameTime.setClickable(false);
                    countdownView.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));

                    isTimePaused = true;
                    isTimeRunning = false;
                }
            });

        }
        else if (!isTimeRunning && isTimePaused)
        {
            // Paused branch: resumes from the remaining time instead of starting over from time.
            countdownView.restart();

            btnStart.setText(getResources().getString(R.string.pause));
            btnStart.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
            btnStart.setTextColor(getResources().getColor(R.color.divider));

            btnEnd.setClickable(false);
            btnEnd.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));
            btnEnd.setTextColor(getResources().getColor(R.color.divider));

            frameTime.setClickable(false);
            countdownView.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));

            isTimeRunning = true;
            isTimePaused = false;
        }
    }

    /**
     * Shared by the end button and onEnd: stops the view, shows zeros, disables both buttons and
     * reopens the picker frame, so the only next step is picking a new length.
     */
    private void endTime()
    {
        countdownView.stop();
        countdownView.allShowZero();

        btnStart.setText(getResources().getString(R.string.start));
        btnStart.setClickable(false);
        btnStart.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));
        btnStart.setTextColor(getResources().getColor(R.color.divider));

        btnEnd.setClickable(false);
        btnEnd.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));
        btnEnd.setTextColor(getResources().getColor(R.color.divider));

        frameTime.setClickable(true);
        countdownView.setBackground(getResources().getDrawable(R.drawable.rounded_button));

        isTimeRunning = false;
        isTimePaused = false;
        // Cleared so the time check in startCountDown blocks a start until onValueChange sets a
        // new length.
        time = 0L;
    }

    private void createNotification()
    {
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getActivity(), MainActivityPuraani.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity());
        builder.setSmallIcon(R.drawable.timer);
        builder.setContentTitle("Timer");
        builder.setContentText("Time is completed");
        builder.setContentIntent(pendingIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setFullScreenIntent(pendingIntent, true);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(alarmSound);

        manager.notify(0, builder.build());
    }

    /**
     * Builds and posts a high-importance completion notice on the channelId channel, with the
     * given title and text, the default notification sound, and a tap action that opens nintent.
     * On API 26 and above the channel is created first, because a notification posted to a missing
     * channel is not shown there; creating an existing channel again leaves it as it is.
     */
    public void orio_Notifi(Context context, String title, String description, Intent nintent)
    {
        NotificationManager mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher))
                .setColor(ContextCompat.getColor(context,R.color.colorPrimary))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                .setOngoing(true)
                .setContentText(description);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(nintent);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the tap
        // always carries the intent passed to this call.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setLights(Color.BLUE, 500, 500);

        mBuilder.setContentIntent(pendingIntent);
        Notification notification = mBuilder.build();
        // FLAG_INSISTENT repeats the sound until the notification is opened or dismissed, and
        // FLAG_AUTO_CANCEL removes it once tapped.
        notification.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(notificationId, notification);
    }
    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        // The picker value is in minutes: 5 gives 5 × 60 × 1000 = 300,000 ms, and the long
        // literals keep the product in long arithmetic.
        time = picker.getValue() * 60L * 1000L;
        // Shows the chosen length on the view without starting it.
        countdownView.updateShow(time);

        btnStart.setClickable(true);
        btnStart.setBackground(getResources().getDrawable(R.drawable.rounded_button));
        btnStart.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    @Override
    public void onEnd(CountdownView cdv)
    {
        // Resets the screen to idle first, so the timer is already cleared when the notification
        // is posted.
        endTime();
        // Tapping the notification opens MainActivityPuraani.
        Intent nIntent = new Intent(getActivity(), MainActivityPuraani.class);
        orio_Notifi(getActivity(), "Timer", "Time is Completed", nIntent);
    }
}
