/*
 * Bedtime screen that keeps two alarm rows, one for bedtime and one for wake time, in step with
 * its controls. onCreate finds or creates the pair's ids. onCreateView restores text, hidden
 * pickers, day flags and sounds and wires the listeners. onStart reapplies the switch through
 * enableDisable. Every edit to a time, a day or a sound ends in alarmOn for both alarms, which
 * rebuilds each Alarm from the fields, writes it and schedules it. Turning the switch off cancels
 * both schedules through alarmOff. The in-memory Alarm objects, the day flags and the static sound
 * URIs are the state every path reads.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.fragment;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.kevalpatel.ringtonepicker.RingtonePickerDialog;
import com.kevalpatel.ringtonepicker.RingtonePickerListener;
import com.obmetra.clock.digital.alarm.clock.stop.watch.R;
import com.obmetra.clock.digital.alarm.clock.stop.watch.database.MyDatabaseHelper;
import com.obmetra.clock.digital.alarm.clock.stop.watch.model.Alarm;
import com.obmetra.clock.digital.alarm.clock.stop.watch.service.MyAlarmReceiver;
import com.obmetra.clock.digital.alarm.clock.stop.watch.service.MyLoadAlarmsReceiver;
import com.obmetra.clock.digital.alarm.clock.stop.watch.service.MyLoadAlarmsService;
import com.obmetra.clock.digital.alarm.clock.stop.watch.utils.ViewUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Bedtime screen where one switch drives two alarms, bedtime and wake time, which share a single
 * set of weekdays. Times, days, sound names and URIs, the pair's ids and the switch state are
 * kept in the "bedtime" preferences.
 */
public class BedtimeWakeTimeFragment extends Fragment implements MyLoadAlarmsReceiver.OnAlarmsLoadedListener {

    View rootView;
    private MyLoadAlarmsReceiver mReceiver;
    /**
     * Built from the kept ids only. alarmOn sets every other value before each write, so no row is
     * read back from the database.
     */
    private Alarm alarmBed;
    private Alarm alarmWake;

    private TimePicker bedTimePicker;
    private TimePicker wakeTimePicker;

    private TextView wakeTime;
    private TextView bedTime;

    private int alarmBedId;
    private int alarmWakeId;

    private LinearLayout llBedtime;
    private LinearLayout llWaketime;

    private TextView tvBedtime;
    private TextView tvWaketime;

    /**
     * Its checked state decides whether the pair is active. The preferences copy it under
     * "isBedtimeOn" for the next start.
     */
    private Switch switchBedTime;

    private Button buttonMon;
    private Button buttonTue;
    private Button buttonWed;
    private Button buttonThur;
    private Button buttonFri;
    private Button buttonSat;
    private Button buttonSun;

    /**
     * The current time, captured only to open the time dialogs. It is not the time the user
     * chooses.
     */
    private int mHour;
    private int mMinute;

    private boolean isMon = true;
    private boolean isTue = true;
    private boolean isWed = true;
    private boolean isThur = true;
    private boolean isFri = false;
    private boolean isSat = false;
    private boolean isSun = true;

    private SharedPreferences preferences;

    private TextView bedSoundText;
    private TextView wakeSoundText;
    private TextView bedSoundTitle;
    private TextView wakeSoundTitle;
    private TextView endSoundBed;
    private TextView endSoundWake;

    private RelativeLayout soundBed;
    private RelativeLayout soundWake;

    /**
     * Static, so they are shared by every instance of this class in the process. They stay null
     * until a sound is picked or read from preferences, and alarmOn passes null on as the alarm's
     * sound URI.
     */
    private static String bedSoundUri;
    private static String wakeSoundUri;

    AdView adView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered only between onStart and onStop.
        mReceiver = new MyLoadAlarmsReceiver(this);
        // Every key this class reads or writes is in this private file.
        preferences = getActivity().getSharedPreferences("bedtime", Context.MODE_PRIVATE);
        // Runs before onCreateView, so alarmBed and alarmWake exist before any listener or
        // enableDisable can use them.
        createAlarmsDb();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bed_time, container, false);

        // Needs rootView, so it must follow the inflate.
        BannerAD();

        // These pickers are never added to the layout; they only hold the chosen hour and minute
        // for alarmOn to read. Below they are set from the times the text rows show.
        bedTimePicker = new TimePicker(getActivity());
        wakeTimePicker = new TimePicker(getActivity());

        TextView textView = rootView.findViewById(R.id.text_title);
        textView.setText(R.string.bed_time);

        // These reads replace the field initializers above. On first run the preference defaults
        // decide: Monday to Friday on, Saturday and Sunday off.
        isMon = preferences.getBoolean("mon", true);
        isTue = preferences.getBoolean("tue", true);
        isWed = preferences.getBoolean("wed", true);
        isThur = preferences.getBoolean("thur", true);
        isFri = preferences.getBoolean("fri", true);
        isSat = preferences.getBoolean("sat", false);
        isSun = preferences.getBoolean("sun", false);

        wakeTime = rootView.findViewById(R.id.wake_time);
        bedTime = rootView.findViewById(R.id.bed_time_time);

        llBedtime = rootView.findViewById(R.id.ll_bedtime);
        llWaketime = rootView.findViewById(R.id.ll_waketime);

        tvBedtime = rootView.findViewById(R.id.tv_bedtime);
        tvWaketime = rootView.findViewById(R.id.tv_waketime);

        switchBedTime = rootView.findViewById(R.id.switch_bed_time);

        buttonMon = rootView.findViewById(R.id.button_mon_bed);
        buttonTue = rootView.findViewById(R.id.button_tue_bed);
        buttonWed = rootView.findViewById(R.id.button_wed_bed);
        buttonThur = rootView.findViewById(R.id.button_thur_bed);
        buttonFri = rootView.findViewById(R.id.button_fri_bed);
        buttonSat = rootView.findViewById(R.id.button_sat_bed);
        buttonSun = rootView.findViewById(R.id.button_sun_bed);

        soundBed = rootView.findViewById(R.id.sound_bed);
        soundWake = rootView.findViewById(R.id.sound_wake);

        bedSoundText = rootView.findViewById(R.id.bed_sound_text);
        wakeSoundText = rootView.findViewById(R.id.wake_sound_text);
        bedSoundTitle = rootView.findViewById(R.id.bed_sound_title);
        wakeSoundTitle = rootView.findViewById(R.id.wake_sound_title);
        endSoundBed = rootView.findViewById(R.id.end_sound_bed);
        endSoundWake = rootView.findViewById(R.id.end_sound_wake);

        // The kept times, or the defaults before any time has been picked. The hidden pickers are
        // set from this text, so the scheduled time is the shown one.
        bedTime.setText(preferences.getString("bedtimeText", "12:00 AM"));
        wakeTime.setText(preferences.getString("waketimeText", "07:00 AM"));
        setPickerTime(bedTimePicker, bedTime.getText().toString());
        setPickerTime(wakeTimePicker, wakeTime.getText().toString());

        bedSoundText.setText(preferences.getString("bedSoundText", "Default"));
        wakeSoundText.setText(preferences.getString("wakeSoundText", "Default"));
        // A null here means no sound was ever chosen for that alarm.
        bedSoundUri = preferences.getString("bedSoundUri", null);
        wakeSoundUri = preferences.getString("wakeSoundUri", null);

        // Taps reach getBedTime only while the switch is on, because enableDisable controls the
        // row's clickability.
        llBedtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBedTime();
            }
        });

        llWaketime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getWakeTime();
            }
        });

        buttonMon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMon();
            }
        });

        buttonTue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTue();
            }
        });

        buttonWed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getWed();
            }
        });

        buttonThur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getThur();
            }
        });

        buttonFri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFri();
            }
        });

        buttonSat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSat();
            }
        });

        buttonSun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSun();
            }
        });

        // setOnClickListener makes a view clickable, so these calls must stay after the listeners
        // above. Moved earlier, the time rows and day buttons would react while the switch is off.
        // enableDisable turns them back on.
        llBedtime.setClickable(false);
        llWaketime.setClickable(false);
        buttonMon.setClickable(false);
        buttonTue.setClickable(false);
        buttonWed.setClickable(false);
        buttonThur.setClickable(false);
        buttonFri.setClickable(false);
        buttonSat.setClickable(false);
        buttonSun.setClickable(false);

        // Fires on user toggles, and on setChecked in onStart when that changes the state.
        switchBedTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                enableDisable();
            }
        });

        soundBed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sound rows stay clickable in both states, so the switch is checked here instead.
                if (switchBedTime.isChecked()) {
                    selectBedSound();
                }
            }
        });

        // Same guard as the bedtime sound row.
        soundWake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchBedTime.isChecked()) {
                    selectWakeSound();
                }
            }
        });
        return rootView;
    }

    /**
     * Sets the hidden picker to a time shown as "hh:mm a". Text that does not parse, such as one
     * kept under another locale, leaves the picker as it is.
     */
    private void setPickerTime(TimePicker picker, String text) {
        try {
            // Parsing "07:00 AM" gives 07:00 on the epoch day in the default time zone. Its
            // milliseconds are handed to ViewUtils to set the picker.
            ViewUtils.setTimePickerTime(picker, new SimpleDateFormat("hh:mm a").parse(text).getTime());
        } catch (ParseException e) {
            // The picker keeps its time.
        }
    }

    /**
     * The banner becomes visible only after an ad loads and is removed from layout on failure, so
     * a failed load takes no space.
     */
    public void BannerAD() {
        adView = rootView.findViewById(R.id.bedBanner);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                adView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Applies the switch state to everything at once: the preference, both alarms, colours and
     * clickability. When the switch is on, the day buttons are repainted from the isMon to isSun
     * flags so they match the days sent to the alarms.
     */
    private void enableDisable() {
        if (switchBedTime.isChecked()) {
            // The preference is written first, and then again by each alarmOn call below.
            preferences.edit().putBoolean("isBedtimeOn", true).apply();

            // Both alarms are rebuilt and rescheduled on every call with the switch on, including
            // each onStart.
            alarmOn(alarmBed, bedTimePicker, "Its Bedtime", bedSoundUri);
            alarmOn(alarmWake, wakeTimePicker, "Its Wakeup time", wakeSoundUri);

            llBedtime.setBackground(getResources().getDrawable(R.drawable.rounded_button));
            llWaketime.setBackground(getResources().getDrawable(R.drawable.rounded_button));

            tvBedtime.setTextColor(getResources().getColor(R.color.colorWhite));
            tvWaketime.setTextColor(getResources().getColor(R.color.colorWhite));

            bedTime.setTextColor(getResources().getColor(R.color.divider));
            wakeTime.setTextColor(getResources().getColor(R.color.divider));

            bedSoundText.setTextColor(getResources().getColor(R.color.colorOffWhite));
            wakeSoundText.setTextColor(getResources().getColor(R.color.colorOffWhite));

            bedSoundTitle.setTextColor(getResources().getColor(R.color.colorWhite));
            wakeSoundTitle.setTextColor(getResources().getColor(R.color.colorWhite));

            endSoundBed.setTextColor(getResources().getColor(R.color.colorOffWhite));
            endSoundWake.setTextColor(getResources().getColor(R.color.colorOffWhite));

            // The pressed style with black text marks a selected day; the plain rounded style with
            // white text marks an unselected one. The same pairs are used by the day toggles.
            if (isMon) {
                buttonMon.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
                buttonMon.setTextColor(getResources().getColor(R.color.colorBlack));
            } else {
                buttonMon.setBackground(getResources().getDrawable(R.drawable.rounded_button));
                buttonMon.setTextColor(getResources().getColor(R.color.colorWhite));
            }

            if (isTue) {
                buttonTue.setTextColor(getResources().getColor(R.color.colorBlack));
                buttonTue.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
            } else {
                buttonTue.setBackground(getResources().getDrawable(R.drawable.rounded_button));
                buttonTue.setTextColor(getResources().getColor(R.color.colorWhite));
            }
            if (isWed) {
                buttonWed.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
                buttonWed.setTextColor(getResources().getColor(R.color.colorBlack));
            } else {
                buttonWed.setBackground(getResources().getDrawable(R.drawable.rounded_button));
                buttonWed.setTextColor(getResources().getColor(R.color.colorWhite));
            }

            if (isThur) {
                buttonThur.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
                buttonThur.setTextColor(getResources().getColor(R.color.colorBlack));
            } else {
                buttonThur.setBackground(getResources().getDrawable(R.drawable.rounded_button));
                buttonThur.setTextColor(getResources().getColor(R.color.colorWhite));
            }

            if (isFri) {
                buttonFri.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
                buttonFri.setTextColor(getResources().getColor(R.color.colorBlack));
            } else {
                buttonFri.setBackground(getResources().getDrawable(R.drawable.rounded_button));
                buttonFri.setTextColor(getResources().getColor(R.color.colorWhite));
            }

            if (isSat) {
                buttonSat.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
                buttonSat.setTextColor(getResources().getColor(R.color.colorBlack));
            } else {
                buttonSat.setBackground(getResources().getDrawable(R.drawable.rounded_button));
                buttonSat.setTextColor(getResources().getColor(R.color.colorWhite));
            }

            if (isSun) {
                buttonSun.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
                buttonSun.setTextColor(getResources().getColor(R.color.colorBlack));
            } else {
                buttonSun.setBackground(getResources().getDrawable(R.drawable.rounded_button));
                buttonSun.setTextColor(getResources().getColor(R.color.colorWhite));
            }

            // Turns back on the clicks that onCreateView and the off branch turn off.
            llBedtime.setClickable(true);
            llWaketime.setClickable(true);
            buttonMon.setClickable(true);
            buttonTue.setClickable(true);
            buttonWed.setClickable(true);
            buttonThur.setClickable(true);
            buttonFri.setClickable(true);
            buttonSat.setClickable(true);
            buttonSun.setClickable(true);
        } else {
            // Both alarms are cancelled together, since one switch controls the pair.
            preferences.edit().putBoolean("isBedtimeOn", false).apply();
            // Both Alarm objects are only marked disabled in memory; the next alarmOn enables them
            // again.
            alarmOff(alarmBed);
            alarmOff(alarmWake);

            llBedtime.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));
            llWaketime.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));

            tvBedtime.setTextColor(getResources().getColor(R.color.colorBlack));
            tvWaketime.setTextColor(getResources().getColor(R.color.colorBlack));

            bedTime.setTextColor(getResources().getColor(R.color.colorBlack));
            wakeTime.setTextColor(getResources().getColor(R.color.colorBlack));

            // Off paints every day the same, so the selection is not visible. The flags themselves
            // are kept and repainted on the next switch on.
            buttonMon.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));
            buttonTue.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));
            buttonWed.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));
            buttonThur.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));
            buttonFri.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));
            buttonSat.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));
            buttonSun.setBackground(getResources().getDrawable(R.drawable.rounded_button_off));

            buttonMon.setTextColor(getResources().getColor(R.color.colorBlack));
            buttonTue.setTextColor(getResources().getColor(R.color.colorBlack));
            buttonWed.setTextColor(getResources().getColor(R.color.colorBlack));
            buttonThur.setTextColor(getResources().getColor(R.color.colorBlack));
            buttonFri.setTextColor(getResources().getColor(R.color.colorBlack));
            buttonSat.setTextColor(getResources().getColor(R.color.colorBlack));
            buttonSun.setTextColor(getResources().getColor(R.color.colorBlack));

            bedSoundText.setTextColor(getResources().getColor(R.color.colorToolbar));
            wakeSoundText.setTextColor(getResources().getColor(R.color.colorToolbar));
            bedSoundTitle.setTextColor(getResources().getColor(R.color.colorToolbar));
            wakeSoundTitle.setTextColor(getResources().getColor(R.color.colorToolbar));
            endSoundBed.setTextColor(getResources().getColor(R.color.colorToolbar));
            endSoundWake.setTextColor(getResources().getColor(R.color.colorToolbar));

            // Mirrors the state set at the end of onCreateView.
            llBedtime.setClickable(false);
            llWaketime.setClickable(false);
            buttonMon.setClickable(false);
            buttonTue.setClickable(false);
            buttonWed.setClickable(false);
            buttonThur.setClickable(false);
            buttonFri.setClickable(false);
            buttonSat.setClickable(false);
            buttonSun.setClickable(false);
        }
    }

    /**
     * Opens a 12-hour time dialog. On OK it saves and schedules the new bedtime, unless its text
     * equals the wake time text.
     */
    private void getBedTime() {
        final Calendar calendar = Calendar.getInstance();
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

        // The dialog opens at the current time, not at the saved bedtime. The false argument
        // selects the 12-hour view, matching the "hh:mm a" text.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                Calendar calendarA = Calendar.getInstance();
                // Example: picking 23:30 at 14:37 sets calendarA to today at 23:30, keeping the
                // current seconds, and it is formatted as "11:30 PM". Only this text and the raw
                // hour and minute are used afterwards.
                calendarA.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendarA.set(Calendar.MINUTE, minute);
                Date date = calendarA.getTime();
                DateFormat sdf = new SimpleDateFormat("hh:mm a");

                // Times are compared as their "hh:mm a" text, so only an exact minute match with
                // the wake time is refused. Example: with wake at "07:00 AM", 07:00 is refused but
                // 07:01 is accepted. The AM/PM marker comes from the default locale, so text saved
                // under another locale may not match.
                if (!sdf.format(date).equals(wakeTime.getText().toString())) {
                    bedTime.setText(sdf.format(date));

                    // Saved as text, so the next onCreateView restores it through setPickerTime's
                    // parsing.
                    preferences.edit().putString("bedtimeText", sdf.format(date)).apply();

                    // alarmOn reads the time from this hidden picker. The text view and the
                    // preference only serve display and restore.
                    bedTimePicker.setCurrentHour(hourOfDay);
                    bedTimePicker.setCurrentMinute(minute);

                    // Reachable only while the switch is on, because the row is not clickable
                    // otherwise, so scheduling here agrees with the switch.
                    alarmOn(alarmBed, bedTimePicker, "Its Bedtime", bedSoundUri);
                    alarmOn(alarmWake, wakeTimePicker, "Its Wakeup time", wakeSoundUri);
                } else {
                    // When the time is refused, nothing is saved, no picker changes and nothing is
                    // scheduled.
                    Toast.makeText(getActivity(), "Invalid Time", Toast.LENGTH_SHORT).show();
                }
            }
        }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    /**
     * Same as getBedTime for the wake alarm, checking against the bedtime text instead.
     */
    private void getWakeTime() {
        final Calendar calendar = Calendar.getInstance();
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                Calendar calendarA = Calendar.getInstance();
                calendarA.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendarA.set(Calendar.MINUTE, minute);
                Date date = calendarA.getTime();
                DateFormat sdf = new SimpleDateFormat("hh:mm a");

                // Same rule as for bedtime: the new wake time is refused only if its text equals
                // the bedtime text.
                if (!sdf.format(date).equals(bedTime.getText().toString())) {
                    // Same order as the bedtime path: text, preference, then the hidden wake
                    // picker that alarmOn reads.
                    wakeTime.setText(sdf.format(date));

                    preferences.edit().putString("waketimeText", sdf.format(date)).apply();

                    wakeTimePicker.setCurrentHour(hourOfDay);
                    wakeTimePicker.setCurrentMinute(minute);

                    alarmOn(alarmBed, bedTimePicker, "Its Bedtime", bedSoundUri);
                    alarmOn(alarmWake, wakeTimePicker, "Its Wakeup time", wakeSoundUri);
                } else {
                    Toast.makeText(getActivity(), "Invalid Time", Toast.LENGTH_SHORT).show();
                }
            }
        }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    /**
     * Flips Monday, saves it under "mon" and resends both alarms, because they share one day set.
     * The other day methods follow the same pattern with their own key.
     */
    private void getMon() {
        // The flag is read before it changes, so each click flips it exactly once. If Monday was
        // on, the button repaints as unselected and "mon" becomes false.
        if (!isMon) {
            buttonMon.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
            buttonMon.setTextColor(getResources().getColor(R.color.colorBlack));
            isMon = true;

            preferences.edit().putBoolean("mon", true).apply();
        } else {
            buttonMon.setBackground(getResources().getDrawable(R.drawable.rounded_button));
            buttonMon.setTextColor(getResources().getColor(R.color.colorWhite));
            isMon = false;

            preferences.edit().putBoolean("mon", false).apply();
        }
        // Runs even if this leaves no day selected. Both alarms then carry seven false day flags.
        alarmOn(alarmBed, bedTimePicker, "Its Bedtime", bedSoundUri);
        alarmOn(alarmWake, wakeTimePicker, "Its Wakeup time", wakeSoundUri);
    }

    /**
     * Tuesday version of getMon, key "tue".
     */
    private void getTue() {
        if (!isTue) {
            buttonTue.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
            buttonTue.setTextColor(getResources().getColor(R.color.colorBlack));
            isTue = true;

            preferences.edit().putBoolean("tue", true).apply();
        } else {
            buttonTue.setBackground(getResources().getDrawable(R.drawable.rounded_button));
            buttonTue.setTextColor(getResources().getColor(R.color.colorWhite));
            isTue = false;

            preferences.edit().putBoolean("tue", false).apply();
        }
        alarmOn(alarmBed, bedTimePicker, "Its Bedtime", bedSoundUri);
        alarmOn(alarmWake, wakeTimePicker, "Its Wakeup time", wakeSoundUri);
    }

    private void getWed() {
        if (!isWed) {
            buttonWed.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
            buttonWed.setTextColor(getResources().getColor(R.color.colorBlack));
            isWed = true;

            preferences.edit().putBoolean("wed", true).apply();
        } else {
            buttonWed.setBackground(getResources().getDrawable(R.drawable.rounded_button));
            buttonWed.setTextColor(getResources().getColor(R.color.colorWhite));
            isWed = false;

            preferences.edit().putBoolean("wed", false).apply();
        }
        alarmOn(alarmBed, bedTimePicker, "Its Bedtime", bedSoundUri);
        alarmOn(alarmWake, wakeTimePicker, "Its Wakeup time", wakeSoundUri);
    }

    /**
     * The key is "thur", the same spelling onCreateView reads back. The database column for this
     * day is named separately in MyDatabaseHelper.
     */
    private void getThur() {
        if (!isThur) {
            buttonThur.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
            buttonThur.setTextColor(getResources().getColor(R.color.colorBlack));
            isThur = true;

            preferences.edit().putBoolean("thur", true).apply();
        } else {
            buttonThur.setBackground(getResources().getDrawable(R.drawable.rounded_button));
            buttonThur.setTextColor(getResources().getColor(R.color.colorWhite));
            isThur = false;

            preferences.edit().putBoolean("thur", false).apply();
        }
        alarmOn(alarmBed, bedTimePicker, "Its Bedtime", bedSoundUri);
        alarmOn(alarmWake, wakeTimePicker, "Its Wakeup time", wakeSoundUri);
    }

    private void getFri() {
        if (!isFri) {
            buttonFri.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
            buttonFri.setTextColor(getResources().getColor(R.color.colorBlack));
            isFri = true;

            preferences.edit().putBoolean("fri", true).apply();
        } else {
            buttonFri.setBackground(getResources().getDrawable(R.drawable.rounded_button));
            buttonFri.setTextColor(getResources().getColor(R.color.colorWhite));
            isFri = false;

            preferences.edit().putBoolean("fri", false).apply();
        }
        alarmOn(alarmBed, bedTimePicker, "Its Bedtime", bedSoundUri);
        alarmOn(alarmWake, wakeTimePicker, "Its Wakeup time", wakeSoundUri);
    }

    private void getSat() {
        if (!isSat) {
            buttonSat.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
            buttonSat.setTextColor(getResources().getColor(R.color.colorBlack));
            isSat = true;

            preferences.edit().putBoolean("sat", true).apply();
        } else {
            buttonSat.setBackground(getResources().getDrawable(R.drawable.rounded_button));
            buttonSat.setTextColor(getResources().getColor(R.color.colorWhite));
            isSat = false;

            preferences.edit().putBoolean("sat", false).apply();
        }
        alarmOn(alarmBed, bedTimePicker, "Its Bedtime", bedSoundUri);
        alarmOn(alarmWake, wakeTimePicker, "Its Wakeup time", wakeSoundUri);
    }

    /**
     * Sunday version of getMon, key "sun", which is day 7 in alarmOn.
     */
    private void getSun() {
        if (!isSun) {
            buttonSun.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
            buttonSun.setTextColor(getResources().getColor(R.color.colorBlack));
            isSun = true;

            preferences.edit().putBoolean("sun", true).apply();
        } else {
            buttonSun.setBackground(getResources().getDrawable(R.drawable.rounded_button));
            buttonSun.setTextColor(getResources().getColor(R.color.colorWhite));
            isSun = false;

            preferences.edit().putBoolean("sun", false).apply();
        }
        alarmOn(alarmBed, bedTimePicker, "Its Bedtime", bedSoundUri);
        alarmOn(alarmWake, wakeTimePicker, "Its Wakeup time", wakeSoundUri);
    }

    /**
     * Rebuilds the whole alarm from the current fields and hidden picker, then stores and
     * schedules it. This is why every change calls it for both alarms, not only the one that
     * changed: they share the day flags. It also marks bedtime as on.
     */
    private void alarmOn(Alarm alarm, TimePicker timePicker, String message, String soundUri) {
        // Set before the write, so the stored row and the schedule both see it enabled.
        alarm.setIsEnabled(true);

        // Only hour and minute are replaced; the date, seconds and milliseconds stay those of now.
        // Example: at 14:37:22 with the picker on 07:00, the stored time is today at 07:00:22,
        // which is already in the past.
        Calendar calendar = Calendar.getInstance();
        // Neither set rolls over into another field, so setting minute before hour gives the same
        // result as the reverse order.
        calendar.set(Calendar.MINUTE, ViewUtils.getTimePickerMinute(timePicker));
        calendar.set(Calendar.HOUR_OF_DAY, ViewUtils.getTimePickerHour(timePicker));

        alarm.setTime(calendar.getTimeInMillis());
        alarm.setLabel(message);
        // May be null when no sound has been chosen.
        alarm.setSoundUri(soundUri);

        // Days are numbered 1 (Monday) to 7 (Sunday)
        alarm.setDay(1, isMon);
        alarm.setDay(2, isTue);
        alarm.setDay(3, isWed);
        alarm.setDay(4, isThur);
        alarm.setDay(5, isFri);
        alarm.setDay(6, isSat);
        alarm.setDay(7, isSun);

        // The update matches on id only. It returns 0 if the row is gone, and the schedule call
        // below still runs.
        MyDatabaseHelper.getInstance(getActivity()).updateAlarm(alarm);
        // Scheduled from the in-memory Alarm, not from the row just written.
        MyAlarmReceiver.setReminderAlarm(getActivity(), alarm);
        // Written here too, so a time, day or sound change also records the switch as on.
        preferences.edit().putBoolean("isBedtimeOn", true).apply();
    }

    /**
     * Only the scheduled alarm is cancelled here; no database update is made in this method.
     */
    private void alarmOff(Alarm alarm) {
        // Only the in-memory flag changes; the next alarmOn sets it back to true.
        alarm.setIsEnabled(false);
        preferences.edit().putBoolean("isBedtimeOn", false).apply();
        MyAlarmReceiver.cancelReminderAlarm(getActivity(), alarm);
    }

    /**
     * Runs from onCreate. The app has one bedtime pair: its two rows are inserted only when no ids
     * are kept in the preferences, and every later creation reuses the kept ids.
     */
    private void createAlarmsDb() {
        // 0 is the "not created" marker, since AUTOINCREMENT ids start at 1.
        long id = preferences.getLong("alarmBedId", 0);
        long id2 = preferences.getLong("alarmWakeId", 0);
        // Only the bedtime id is tested. The wake id is saved in the same edit below, so the two
        // are present together.
        if (id == 0) {
            id = MyDatabaseHelper.getInstance(getActivity()).insertBedtimeAlarm();
            // A load is launched after each insert so the service picks up the new row.
            MyLoadAlarmsService.launchLoadAlarmsService(getActivity());

            id2 = MyDatabaseHelper.getInstance(getActivity()).insertBedtimeAlarm();
            MyLoadAlarmsService.launchLoadAlarmsService(getActivity());
            // Both ids go into one apply, so neither is kept without the other.
            preferences.edit().putLong("alarmBedId", id).putLong("alarmWakeId", id2).apply();
        }

        // Only the id is set here. Time, days, label and sound are filled by the first alarmOn.
        alarmBed = new Alarm(id);
        alarmBedId = (int) id;

        alarmWake = new Alarm(id2);
        alarmWakeId = (int) id2;
    }

    /**
     * Reached only while the switch is on. The picker opens with no current ringtone marked and
     * offers the default and silent entries.
     */
    private void selectBedSound() {
        // The picker is hosted through the fragment's manager. The Builder needs the activity for
        // context as well.
        RingtonePickerDialog.Builder ringtonePickerBuilder = new RingtonePickerDialog.Builder(getActivity(), getFragmentManager())
                .setTitle("Select ringtone")
                .setCurrentRingtoneUri(null)
                .displayDefaultRingtone(true)
                .displaySilentRingtone(true)
                .setPositiveButtonText("SET RINGTONE")
                .setCancelButtonText("CANCEL")
                .setPlaySampleWhileSelection(true)
                .setListener(new RingtonePickerListener() {
                    @Override
                    public void OnRingtoneSelected(@NonNull String ringtoneName, Uri ringtoneUri) {
                        bedSoundText.setText(ringtoneName);

                        // The URI is kept beside the name, so a new process reads both back.
                        bedSoundUri = ringtoneUri.toString();
                        preferences.edit().putString("bedSoundText", ringtoneName).putString("bedSoundUri", bedSoundUri).apply();

                        // Both alarms are resent: bedtime takes the new URI and wake keeps its
                        // own.
                        alarmOn(alarmBed, bedTimePicker, "Its Bedtime", bedSoundUri);
                        alarmOn(alarmWake, wakeTimePicker, "Its Wakeup time", wakeSoundUri);
                    }
                });

        //Add the ringtone types.
        ringtonePickerBuilder.addRingtoneType(RingtoneManager.TYPE_ALARM);
        // Alarm and ringtone sounds are listed. No other ringtone type is added.
        ringtonePickerBuilder.addRingtoneType(RingtoneManager.TYPE_RINGTONE);

        // The choice arrives later through the listener, which sends it to the alarms.
        ringtonePickerBuilder.show();
    }

    /**
     * Same picker as for bedtime; the choice goes into the wake text, field and keys.
     */
    private void selectWakeSound() {
        RingtonePickerDialog.Builder ringtonePickerBuilder = new RingtonePickerDialog.Builder(getActivity(), getFragmentManager())
                .setTitle("Select ringtone")
                .setCurrentRingtoneUri(null)
                .displayDefaultRingtone(true)
                .displaySilentRingtone(true)
                .setPositiveButtonText("SET RINGTONE")
                .setCancelButtonText("CANCEL")
                .setPlaySampleWhileSelection(true)
                .setListener(new RingtonePickerListener() {
                    @Override
                    public void OnRingtoneSelected(@NonNull String ringtoneName, Uri ringtoneUri) {
                        wakeSoundText.setText(ringtoneName);

                        // Static, so every later alarmOn for wake uses this URI until another is
                        // picked.
                        wakeSoundUri = ringtoneUri.toString();
                        preferences.edit().putString("wakeSoundText", ringtoneName).putString("wakeSoundUri", wakeSoundUri).apply();

                        alarmOn(alarmBed, bedTimePicker, "Its Bedtime", bedSoundUri);
                        alarmOn(alarmWake, wakeTimePicker, "Its Wakeup time", wakeSoundUri);
                    }
                });

        //Add the ringtone types.
        ringtonePickerBuilder.addRingtoneType(RingtoneManager.TYPE_ALARM);
        ringtonePickerBuilder.addRingtoneType(RingtoneManager.TYPE_RINGTONE);

        ringtonePickerBuilder.show();
    }

    /**
     * The two alarms are held in alarmBed and alarmWake, so the loaded list is not used. The
     * callback is still required by the listener interface.
     */
    @Override
    public void onAlarmsLoaded(ArrayList<Alarm> alarms) {
    }

    /**
     * Runs on every start, including returns from other activities, so the pair is rescheduled
     * from the current state each time the switch is on.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Registered here and removed in onStop, so load results that arrive while the fragment is
        // stopped are not delivered to it.
        IntentFilter intentFilter = new IntentFilter(MyLoadAlarmsService.ACTION_COMPLETE);
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mReceiver, intentFilter);
        // The load is started even though onAlarmsLoaded here ignores the list.
        MyLoadAlarmsService.launchLoadAlarmsService(getContext());

        // setChecked fires the change listener only when the state actually changes, so
        // enableDisable is also called explicitly. That way the screen and alarms are applied on
        // every start. When the state does change, enableDisable runs twice in a row and rebuilds
        // the same alarms and colours.
        if (preferences.getBoolean("isBedtimeOn", false)) {
            switchBedTime.setChecked(true);
            enableDisable();
        } else {
            switchBedTime.setChecked(false);
            enableDisable();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(mReceiver);
    }
}
