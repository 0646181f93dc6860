/*
 * Edits an existing alarm or builds a new one, depending on the mode int in the launching intent,
 * then saves it to the database and schedules its reminder. onCreate gets the alarm through
 * getAlarm and fills the time picker, the label, the sound name and seven day buttons from it.
 * From then on the views, the is* day fields and the static soundUri hold the edit state. The day
 * buttons, the label dialog and the ringtone picker change only that state. Nothing is written
 * until save or a confirmed delete, and in add mode save is where the new row is inserted.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.kevalpatel.ringtonepicker.RingtonePickerDialog;
import com.kevalpatel.ringtonepicker.RingtonePickerListener;
import com.obmetra.clock.digital.alarm.clock.stop.watch.R;
import com.obmetra.clock.digital.alarm.clock.stop.watch.database.MyDatabaseHelper;
import com.obmetra.clock.digital.alarm.clock.stop.watch.model.Alarm;
import com.obmetra.clock.digital.alarm.clock.stop.watch.service.MyAlarmReceiver;
import com.obmetra.clock.digital.alarm.clock.stop.watch.service.MyLoadAlarmsService;
import com.obmetra.clock.digital.alarm.clock.stop.watch.utils.ViewUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditAddAlarmActivityAppShaap extends AppCompatActivity implements View.OnClickListener {
    /**
     * Mode values carried in MODE_EXTRA. UNKNOWN (0) is also what getMode returns when the extra
     * is absent, and both getAlarm and getToolbarTitle throw for it.
     */
    public static final int UNKNOWN = 0;
    public static final int EDIT_ALARM = 1;
    public static final int ADD_ALARM = 2;
    /**
     * The open alarm's ringtone URI: onCreate starts it from the alarm (null for a new one) and a
     * pick in this editor replaces it; save() writes whatever it holds at that moment.
     */
    static String soundUri;
    /**
     * Intent keys: MODE_EXTRA holds one Mode int, and ALARM_EXTRA holds the Parcelable alarm that
     * edit mode reads.
     */
    public static String ALARM_EXTRA = "alarm_extra";
    public static String MODE_EXTRA = "mode_extra";
    /**
     * Selected state of each weekday button, Monday to Sunday. setDayButtons replaces the initial
     * true with the alarm's days, onClick flips them, and save copies them to day indices 1 to 7.
     */
    private Boolean isMon = true;
    private Boolean isTue = true;
    private Boolean isWed = true;
    private Boolean isThur = true;
    private Boolean isFri = true;
    private Boolean isSat = true;
    private Boolean isSun = true;
    private TimePicker mTimePicker;
    private TextView labelText;
    private TextView sound;
    private Alarm alarm;
    /**
     * Switches getAlarm in add mode from an unsaved new Alarm() to inserting a database row. Only
     * save sets it, and nothing resets it.
     */
    private boolean isSaveClick = false;

    AdView adView;
    private Button mMon, mTues, mWed, mThurs, mFri, mSat, mSun;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_alarm);
        // getToolbarTitle throws for an unknown mode here, before any alarm is read.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getToolbarTitle());
        // In add mode isSaveClick is still false, so this yields an unsaved Alarm, and no row
        // exists if the user leaves without saving.
        alarm = getAlarm();
        soundUri = alarm.getSoundUri();
        mTimePicker = findViewById(R.id.alarm_time_picker_a);
        ViewUtils.setTimePickerTime(mTimePicker, alarm.getTime());

        RelativeLayout labelSelect = findViewById(R.id.label);
        labelText = findViewById(R.id.label_text);
        labelText.setText(alarm.getLabel());
        // The dialog is opened with false, so only its new-label form is reachable from this
        // screen.
        labelSelect.setOnClickListener(view -> showLabelDialog(false));

        sound = findViewById(R.id.sound);
        sound.setText(alarm.getSound());


        mMon = findViewById(R.id.button_mon_a);
        mTues = findViewById(R.id.button_tue_a);
        mWed = findViewById(R.id.button_wed_a);
        mThurs = findViewById(R.id.button_thur_a);
        mFri = findViewById(R.id.button_fri_a);
        mSat = findViewById(R.id.button_sat_a);
        mSun = findViewById(R.id.button_sun_a);
        // Must run after all seven buttons are found, because it styles each of them.
        setDayButtons(alarm);

        mMon.setOnClickListener(this);
        mTues.setOnClickListener(this);
        mWed.setOnClickListener(this);
        mThurs.setOnClickListener(this);
        mFri.setOnClickListener(this);
        mSat.setOnClickListener(this);
        mSun.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Edit mode reads a fresh copy from ALARM_EXTRA on each call, so save works on a different
     * object from the one onCreate showed. Once isSaveClick is set, add mode inserts an empty row,
     * starts MyLoadAlarmsService through launchLoadAlarmsService and wraps the new id; before that
     * it returns an unsaved Alarm. Any other mode throws.
     */
    private Alarm getAlarm() {
        Alarm alarm;
        switch (getMode()) {
            case EDIT_ALARM:
                alarm = getIntent().getParcelableExtra(ALARM_EXTRA);
                break;
            case ADD_ALARM:
                if (isSaveClick) {
                    MyDatabaseHelper dbHelper = MyDatabaseHelper.getInstance(this);
                    long id = dbHelper.insertAlarm();
                    MyLoadAlarmsService.launchLoadAlarmsService(this);
                    alarm = new Alarm(id);
                } else
                    alarm = new Alarm();
                break;
            default:
                throw new IllegalStateException("Mode supplied as intent extra for " + EditAddAlarmActivityAppShaap.class.getSimpleName() + " must match value in " + Mode.class.getSimpleName());
        }
        return alarm;
    }

    @Mode
    private int getMode() {
        // A missing extra falls back to UNKNOWN, which the callers reject.
        return getIntent().getIntExtra(MODE_EXTRA, UNKNOWN);
    }

    private String getToolbarTitle() {
        int title;
        switch (getMode()) {
            case EDIT_ALARM:
                title = R.string.edit_alarm;
                break;
            case ADD_ALARM:
                title = R.string.add_alarm;
                break;
            default:
                throw new IllegalStateException("Mode supplied as intent extra for " + EditAddAlarmActivityAppShaap.class.getSimpleName() + " must match value in " + Mode.class.getSimpleName());
        }

        return getString(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only add mode inflates add_alarm_menu; edit mode and any other value inflate
        // edit_alarm_menu.
        if (getMode() == ADD_ALARM)
            getMenuInflater().inflate(R.menu.add_alarm_menu, menu);
        else
            getMenuInflater().inflate(R.menu.edit_alarm_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // save and the home button finish the activity themselves. delete finishes only after
            // a confirmed delete that removed exactly one row.
            case R.id.action_save:
                save();
                break;
            case R.id.action_delete:
                delete();

                break;
            case android.R.id.home:
                finish();

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets only the mode. For EDIT_ALARM the caller must also put the alarm under ALARM_EXTRA, or
     * onCreate gets null from getParcelableExtra.
     */
    public static Intent buildAddEditAlarmActivityIntent(Context context, @Mode int mode) {
        Intent intent = new Intent(context, EditAddAlarmActivityAppShaap.class);
        intent.putExtra(MODE_EXTRA, mode);
        return intent;
    }

    /**
     * Marks today as a selected day on the given alarm, then reads all seven days back, so today's
     * button shows as selected when the screen opens. The weekday name follows the default locale
     * and is matched against English names. A name not listed here leaves the alarm's days as they
     * were. Example: opened on a Wednesday, day 3 is set true, then every field is copied from the
     * alarm and styled.
     */
    private void setDayButtons(Alarm alarm) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        String currentDay = sdf.format(new Date());
        switch (currentDay) {
            case "Monday":
                alarm.setDay(1, true);
                isMon = true;
                break;
            case "Tuesday":
                alarm.setDay(2, true);
                isTue = true;
                break;
            case "Wednesday":
                alarm.setDay(3, true);
                isWed = true;
                break;
            case "Thursday":
                alarm.setDay(4, true);
                isThur = true;
                break;
            case "Friday":
                alarm.setDay(5, true);
                isFri = true;
                break;
            case "Saturday":
                alarm.setDay(6, true);
                isSat = true;
                break;
            case "Sunday":
                alarm.setDay(7, true);
                isSun = true;
                break;
            default:
                break;
        }

        // Days are read by index, 1 for Monday through 7 for Sunday, the same mapping that the
        // switch and save use.
        isMon = alarm.getDay(1);
        isTue = alarm.getDay(2);
        isWed = alarm.getDay(3);
        isThur = alarm.getDay(4);
        isFri = alarm.getDay(5);
        isSat = alarm.getDay(6);
        isSun = alarm.getDay(7);

        buttonCondition(mMon, isMon);
        buttonCondition(mTues, isTue);
        buttonCondition(mWed, isWed);
        buttonCondition(mThurs, isThur);
        buttonCondition(mFri, isFri);
        buttonCondition(mSat, isSat);
        buttonCondition(mSun, isSun);
    }

    /**
     * A selected button gets the pressed drawable with black text, and any other button gets the
     * plain drawable with white text. isPressed is unboxed, so it must not be null.
     */
    private void buttonCondition(Button button, Boolean isPressed) {
        if (isPressed) {
            button.setBackground(getResources().getDrawable(R.drawable.rounded_button_pressed));
            button.setTextColor(getResources().getColor(R.color.colorBlack));
        } else if (!isPressed) {
            button.setBackground(getResources().getDrawable(R.drawable.rounded_button));
            button.setTextColor(getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * Copies the whole edit state into the alarm returned by getAlarm and persists it. isSaveClick
     * is set first so that add mode inserts the row here, giving the update below a row to change.
     */
    private void save() {
        isSaveClick = true;
        alarm = getAlarm();

        alarm.setIsEnabled(true);

        // Only hour and minute come from the picker; the date, seconds and milliseconds stay those
        // of now. Example: saved at 10:15:42.500 with the picker on 07:30, this gives today at
        // 07:30:42.500.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, ViewUtils.getTimePickerMinute(mTimePicker));
        calendar.set(Calendar.HOUR_OF_DAY, ViewUtils.getTimePickerHour(mTimePicker));
        alarm.setTime(calendar.getTimeInMillis());

        alarm.setLabel(labelText.getText().toString());
        // The shown sound name and the static soundUri come either from the original alarm or from
        // the last ringtone pick.
        alarm.setSound(sound.getText().toString());
        alarm.setSoundUri(soundUri);

        alarm.setDay(1, isMon);
        alarm.setDay(2, isTue);
        alarm.setDay(3, isWed);
        alarm.setDay(4, isThur);
        alarm.setDay(5, isFri);
        alarm.setDay(6, isSat);
        alarm.setDay(7, isSun);

        // Exactly 1 shows the success text and any other count shows the failure text. The
        // reminder is scheduled and the activity closes in both cases.
        int updated = MyDatabaseHelper.getInstance(this).updateAlarm(alarm);
        Toast.makeText(this, updated == 1 ? R.string.update_complete : R.string.update_failed, Toast.LENGTH_SHORT).show();
        MyAlarmReceiver.setReminderAlarm(this, alarm);

        // Writes isBedTime = true to the private bedTime preferences on every save.
        SharedPreferences sharedPreferences = getSharedPreferences("bedTime", MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("isBedTime", true).apply();
        finish();
    }

    /**
     * Asks before deleting. On yes, the reminder is cancelled before the row is removed. Only a
     * count of 1 shows success, relaunches MyLoadAlarmsService and closes the screen; any other
     * count leaves the screen open with a failure toast.
     */
    private void delete() {
        final Alarm alarm = getAlarm();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DeleteAlarmDialogTheme);
        builder.setTitle(R.string.delete_dialog_title);
        builder.setMessage(R.string.delete_dialog_content);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyAlarmReceiver.cancelReminderAlarm(EditAddAlarmActivityAppShaap.this, alarm);
                int deleted = MyDatabaseHelper.getInstance(EditAddAlarmActivityAppShaap.this).deleteAlarm(alarm);
                if (deleted == 1) {
                    Toast.makeText(EditAddAlarmActivityAppShaap.this, R.string.delete_complete, Toast.LENGTH_SHORT).show();
                    MyLoadAlarmsService.launchLoadAlarmsService(EditAddAlarmActivityAppShaap.this);
                    finish();
                } else
                    Toast.makeText(EditAddAlarmActivityAppShaap.this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // A null listener means No only dismisses the dialog.
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    /**
     * Asks for a label and writes it into labelText; the alarm receives it only at save.
     * shouldUpdate preloads the current label and changes the title, but both branches store the
     * text the same way.
     */
    private void showLabelDialog(final boolean shouldUpdate) {
        View view = LayoutInflater.from(this).inflate(R.layout.label_dialog, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(view);
        final EditText inputLabel = view.findViewById(R.id.label_input);
        TextView textView = view.findViewById(R.id.dialog_title_label);
        textView.setText(getString(shouldUpdate ? R.string.lbl_edit_label_title : R.string.lbl_new_label_title));
        if (shouldUpdate) {
            inputLabel.setText(labelText.getText().toString());
        }
        // The dialog is not cancelable, so it closes only through cancel or a non-empty save.
        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton(shouldUpdate ? "update" : "save", new DialogInterface.OnClickListener() {
                    // Left empty; the button gets its real listener after show().
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {

                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {
                        dialogBox.cancel();
                    }
                });

        // getButton returns the positive button only after show(), so show has to come first.
        final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.show();
        // Replaces the default positive handler so an empty label keeps the dialog open
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(inputLabel.getText().toString())) {
                    Toast.makeText(EditAddAlarmActivityAppShaap.this, "Enter Label!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    alertDialog.dismiss();
                }
                if (shouldUpdate) {
                    labelText.setText(inputLabel.getText().toString());
                } else {
                    labelText.setText(inputLabel.getText().toString());
                }
            }
        });
    }


    /**
     * Source-only annotation that limits mode parameters and getMode's result to the three
     * constants for lint checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({UNKNOWN, EDIT_ALARM, ADD_ALARM})
    @interface Mode {
    }

    /**
     * Toggles the tapped day. The style and the matching field flip together, so what save stores
     * matches what the buttons show. Clicks from any other view fall to default and change
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_mon_a:
                if (isMon) {
                    buttonCondition(mMon, false);
                    isMon = false;
                } else {
                    buttonCondition(mMon, true);
                    isMon = true;
                }
                break;
            case R.id.button_tue_a:
                if (isTue) {
                    buttonCondition(mTues, false);
                    isTue = false;
                } else {
                    buttonCondition(mTues, true);
                    isTue = true;
                }
                break;
            case R.id.button_wed_a:
                if (isWed) {
                    buttonCondition(mWed, false);
                    isWed = false;
                } else {
                    buttonCondition(mWed, true);
                    isWed = true;
                }
                break;
            case R.id.button_thur_a:
                if (isThur) {
                    buttonCondition(mThurs, false);
                    isThur = false;
                } else {
                    buttonCondition(mThurs, true);
                    isThur = true;
                }
                break;
            case R.id.button_fri_a:
                if (isFri) {
                    buttonCondition(mFri, false);
                    isFri = false;
                } else {
                    buttonCondition(mFri, true);
                    isFri = true;
                }
                break;
            case R.id.button_sat_a:
                if (isSat) {
                    buttonCondition(mSat, false);
                    isSat = false;
                } else {
                    buttonCondition(mSat, true);
                    isSat = true;
                }
                break;
            case R.id.button_sun_a:
                if (isSun) {
                    buttonCondition(mSun, false);
                    isSun = false;
                } else {
                    buttonCondition(mSun, true);
                    isSun = true;
                }
                break;


            
            default:
                break;
        }
    }

    /**
     * Opens a ringtone picker with alarm and ringtone sounds plus default and silent entries, with
     * no current selection preset. A pick updates the shown name and soundUri, which save reads
     * later.
     */
    public void selectSound(View view) {
        RingtonePickerDialog.Builder ringtonePickerBuilder = new RingtonePickerDialog.Builder(EditAddAlarmActivityAppShaap.this, getSupportFragmentManager()).setTitle("Select ringtone").setCurrentRingtoneUri(null).displayDefaultRingtone(true).displaySilentRingtone(true).setPositiveButtonText("SET RINGTONE").setCancelButtonText("CANCEL").setPlaySampleWhileSelection(true).setListener(new RingtonePickerListener() {
            @Override
            public void OnRingtoneSelected(@NonNull String ringtoneName, Uri ringtoneUri) {

                sound.setText(ringtoneName);
                // Stored in the static field, so the value outlasts this activity instance until
                // the next onCreate resets it from an alarm.
                soundUri = ringtoneUri.toString();
            }
        });
        //Add some of the ringtone types to the dialog.
        ringtonePickerBuilder.addRingtoneType(RingtoneManager.TYPE_ALARM);
        ringtonePickerBuilder.addRingtoneType(RingtoneManager.TYPE_RINGTONE);

        //Display the dialog
        ringtonePickerBuilder.show();
    }


}
