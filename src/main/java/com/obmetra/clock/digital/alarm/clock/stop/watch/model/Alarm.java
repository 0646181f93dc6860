/*
 * Holds one alarm's settings and flattens them into a Parcel so an alarm can be passed between
 * Android components. writeToParcel and the private Parcel constructor must handle the fields in
 * the same order and with the same types, and CREATOR is how Android rebuilds an instance from
 * that Parcel. Only id is fixed after construction; every other field is changed through its
 * setter.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One alarm as stored in the alarms table. Days are numbered 1 (Monday) to 7 (Sunday).
 */
public class Alarm implements Parcelable {
    private final long id;
    private long time;
    private String label;
    private String sound;
    private String soundUri;
    /**
     * Eight slots let days 1 to 7 be used directly as indexes, which leaves index 0 outside that
     * numbering.
     */
    private final boolean[] days = new boolean[8];
    private boolean isEnabled;

    /**
     * A new alarm not yet stored: the current time, with the label and sound name the editor
     * first shows.
     */
    public Alarm() {
        this(0);
    }

    /**
     * soundUri and isEnabled start as null and false until a setter is called.
     */
    public Alarm(long id) {
        this.id = id;
        this.time = System.currentTimeMillis();
        this.label = "Alarm";
        this.sound = "Default";
    }

    private Alarm(Parcel in) {
        id = in.readLong();
        time = in.readLong();
        label = in.readString();
        sound = in.readString();
        soundUri = in.readString();
        // Reads into the existing eight-slot array, so the length written at writeToParcel must
        // also be 8, which holds because the array is never replaced.
        in.readBooleanArray(days);
        // The flag travels as an int, where 1 means enabled and 0 means disabled.
        isEnabled = in.readInt() == 1;
    }

    public long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getSoundUri() {
        return soundUri;
    }

    public void setSoundUri(String soundUri) {
        this.soundUri = soundUri;
    }

    /**
     * A day outside 0 to 7 throws ArrayIndexOutOfBoundsException, and setDay behaves the same way.
     */
    public boolean getDay(int day) {
        return days[day];
    }

    public void setDay(int day, boolean isAlarmed) {
        days[day] = isAlarmed;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(time);
        dest.writeString(label);
        dest.writeString(sound);
        // soundUri may still be null here, and Parcel writes it as null and reads it back as null.
        dest.writeString(soundUri);
        dest.writeBooleanArray(days);
        dest.writeInt(isEnabled ? 1 : 0);
    }

    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
