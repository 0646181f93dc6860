/*
 * Binds each alarm to a row showing its time in 12-hour form, its label and the short names of its
 * enabled weekdays. A tap on a row starts the editor in EDIT_ALARM mode with that Alarm as an
 * extra. The data is replaced all at once by setAlarms, which redraws every row. There is no
 * per-item change notification.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmetra.clock.digital.alarm.clock.stop.watch.R;
import com.obmetra.clock.digital.alarm.clock.stop.watch.activity.EditAddAlarmActivityAppShaap;
import com.obmetra.clock.digital.alarm.clock.stop.watch.model.Alarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of the alarm list: time, label and days. Tapping a row opens the editor on that alarm.
 */
public class AlarmCollectionAdapter extends RecyclerView.Adapter<AlarmCollectionAdapter.ViewHolder> {
    /**
     * Index day - 1 gives the name, so day 1 is "Mon" and day 7 is "Sun", the same numbering
     * Alarm.getDay uses here.
     */
    private static final String[] DAY_NAMES = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    /**
     * Starts empty, so getItemCount is 0 until the first setAlarms.
     */
    private ArrayList<Alarm> mAlarms = new ArrayList<>();

    public AlarmCollectionAdapter() {
    }

    public void setAlarms(ArrayList<Alarm> alarms) {
        // The caller's list is kept by reference, not copied. Later changes to it appear only
        // after another notify.
        mAlarms = alarms;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Alarm alarm = mAlarms.get(position);
        // Example: an alarm at 19:05 shows as "07:05 PM". The AM/PM text follows the default
        // locale.
        holder.time.setText(new SimpleDateFormat("hh:mm a").format(new Date(alarm.getTime())));
        holder.label.setText(alarm.getLabel());
        StringBuilder days = new StringBuilder();
        for (int day = 1; day <= 7; day++) {
            if (alarm.getDay(day)) {
                // A space is added only before the second and later names. Monday, Wednesday and
                // Friday on gives "Mon Wed Fri", and no days gives an empty text.
                days.append(days.length() == 0 ? "" : " ").append(DAY_NAMES[day - 1]);
            }
        }
        holder.days.setText(days);
        // The listener is set on every bind because a recycled row must open the alarm now bound
        // to it, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = EditAddAlarmActivityAppShaap.buildAddEditAlarmActivityIntent(context, EditAddAlarmActivityAppShaap.EDIT_ALARM);
                // The alarm captured at bind time is the one sent, even if setAlarms replaces the
                // list before the tap.
                intent.putExtra(EditAddAlarmActivityAppShaap.ALARM_EXTRA, alarm);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAlarms.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView label;
        final TextView days;

        ViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.ar_time);
            label = itemView.findViewById(R.id.ar_label);
            days = itemView.findViewById(R.id.ar_days);
        }
    }
}
