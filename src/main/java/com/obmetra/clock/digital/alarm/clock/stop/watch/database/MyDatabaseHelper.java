/*
 * Stores alarms and notes in two SQLite tables behind one shared helper reached through
 * getInstance. Alarm rows are written only through toValues and read back by getAlarms, both using
 * the same column names and day array. A new alarm row is inserted with a default Alarm's values
 * and filled in later by updateAlarm, matched on _id. The bedtime column is set only at insert and
 * is not part of toValues, so an update never changes which kind of alarm a row is. Notes are
 * plain text rows, read newest first.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obmetra.clock.digital.alarm.clock.stop.watch.model.Alarm;
import com.obmetra.clock.digital.alarm.clock.stop.watch.model.Note;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarms and the notes. The bedtime pair lives in the alarms table too, so its ids never equal
 * a listed alarm's id, but is marked bedtime and left out of the alarm list.
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "alarm_clock.db";
    /**
     * onUpgrade does nothing, so raising this number would run an upgrade that changes no tables.
     */
    private static final int SCHEMA = 1;

    private static final String TABLE_ALARMS = "alarms";
    private static final String TABLE_NOTES = "notes";
    private static final String COL_ID = "_id";
    private static final String COL_TIME = "time";
    private static final String COL_LABEL = "label";
    private static final String COL_SOUND = "sound";
    private static final String COL_SOUND_URI = "sound_uri";
    private static final String COL_IS_ENABLED = "is_enabled";
    private static final String COL_IS_BEDTIME = "is_bedtime";
    private static final String COL_NOTE = "note";
    /**
     * Index day - 1 gives the column for day 1 (Monday) to 7. The same array builds the table,
     * toValues and getAlarms, so the three stay in step.
     */
    private static final String[] COL_DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    private static MyDatabaseHelper sInstance;

    /**
     * Synchronized so two threads cannot each create a helper. The application context is kept, so
     * the static field holds no activity.
     */
    public static synchronized MyDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MyDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public MyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder days = new StringBuilder();
        for (String day : COL_DAYS) {
            // Each day becomes a column such as ", mon INTEGER NOT NULL DEFAULT 0". The leading
            // comma joins the first one after sound_uri in the statement below.
            days.append(", ").append(day).append(" INTEGER NOT NULL DEFAULT 0");
        }
        db.execSQL("CREATE TABLE " + TABLE_ALARMS + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_TIME + " INTEGER NOT NULL, " + COL_LABEL + " TEXT, " + COL_SOUND + " TEXT, "
                + COL_SOUND_URI + " TEXT" + days + ", " + COL_IS_ENABLED + " INTEGER NOT NULL DEFAULT 0, "
                + COL_IS_BEDTIME + " INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_NOTES + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_NOTE + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts a listed alarm with the values of a new Alarm and returns its id.
     */
    public long insertAlarm() {
        return insertAlarm(false);
    }

    /**
     * Inserts one alarm of the bedtime pair, which the alarm list leaves out, and returns its id.
     */
    public long insertBedtimeAlarm() {
        return insertAlarm(true);
    }

    private long insertAlarm(boolean isBedtime) {
        ContentValues values = toValues(new Alarm());
        values.put(COL_IS_BEDTIME, isBedtime ? 1 : 0);
        // Returns the new row's _id, or -1 when SQLiteDatabase.insert fails.
        return getWritableDatabase().insert(TABLE_ALARMS, null, values);
    }

    /**
     * Returns the number of rows updated: 1 when the alarm's row exists.
     */
    public int updateAlarm(Alarm alarm) {
        // Matched on _id alone. A row that no longer exists gives 0 and nothing is written.
        return getWritableDatabase().update(TABLE_ALARMS, toValues(alarm), COL_ID + " = ?",
                new String[]{String.valueOf(alarm.getId())});
    }

    public int deleteAlarm(Alarm alarm) {
        // Returns the number of rows deleted, 0 when the id is not stored.
        return getWritableDatabase().delete(TABLE_ALARMS, COL_ID + " = ?",
                new String[]{String.valueOf(alarm.getId())});
    }

    /**
     * The listed alarms, the bedtime pair left out, in the order they were added.
     */
    public ArrayList<Alarm> getAlarms() {
        ArrayList<Alarm> alarms = new ArrayList<>();
        // The cursor closes when the try block ends, even if a column lookup throws.
        try (Cursor c = getReadableDatabase().query(TABLE_ALARMS, null, COL_IS_BEDTIME + " = ?",
                new String[]{"0"}, null, null, COL_ID)) {
            while (c.moveToNext()) {
                Alarm alarm = new Alarm(c.getLong(c.getColumnIndexOrThrow(COL_ID)));
                alarm.setTime(c.getLong(c.getColumnIndexOrThrow(COL_TIME)));
                alarm.setLabel(c.getString(c.getColumnIndexOrThrow(COL_LABEL)));
                alarm.setSound(c.getString(c.getColumnIndexOrThrow(COL_SOUND)));
                alarm.setSoundUri(c.getString(c.getColumnIndexOrThrow(COL_SOUND_URI)));
                for (int day = 1; day <= 7; day++) {
                    // A stored 1 reads as on; any other value reads as off.
                    alarm.setDay(day, c.getInt(c.getColumnIndexOrThrow(COL_DAYS[day - 1])) == 1);
                }
                alarm.setIsEnabled(c.getInt(c.getColumnIndexOrThrow(COL_IS_ENABLED)) == 1);
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /**
     * Leaves out _id and is_bedtime, so an update keeps both as they were.
     */
    private static ContentValues toValues(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put(COL_TIME, alarm.getTime());
        values.put(COL_LABEL, alarm.getLabel());
        values.put(COL_SOUND, alarm.getSound());
        values.put(COL_SOUND_URI, alarm.getSoundUri());
        for (int day = 1; day <= 7; day++) {
            values.put(COL_DAYS[day - 1], alarm.getDay(day) ? 1 : 0);
        }
        values.put(COL_IS_ENABLED, alarm.isEnabled() ? 1 : 0);
        return values;
    }

    public long insertNote(String note) {
        ContentValues values = new ContentValues();
        values.put(COL_NOTE, note);
        return getWritableDatabase().insert(TABLE_NOTES, null, values);
    }

    /**
     * The stored note with this id, or null when there is none.
     */
    public Note getNote(long id) {
        try (Cursor c = getReadableDatabase().query(TABLE_NOTES, new String[]{COL_ID, COL_NOTE}, COL_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            // Columns are read by position, matching the projection order: _id, then note.
            return c.moveToFirst() ? new Note(c.getLong(0), c.getString(1)) : null;
        }
    }

    /**
     * All notes, newest first.
     */
    public List<Note> getAllNotes() {
        List<Note> notes = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE_NOTES, new String[]{COL_ID, COL_NOTE}, null,
                null, null, null, COL_ID + " DESC")) {
            while (c.moveToNext()) {
                notes.add(new Note(c.getLong(0), c.getString(1)));
            }
        }
        return notes;
    }

    public int updateNote(Note note) {
        ContentValues values = new ContentValues();
        values.put(COL_NOTE, note.getNote());
        // Returns the rows changed, 0 when the note's id is not stored.
        return getWritableDatabase().update(TABLE_NOTES, values, COL_ID + " = ?",
                new String[]{String.valueOf(note.getId())});
    }

    public void deleteNote(Note note) {
        getWritableDatabase().delete(TABLE_NOTES, COL_ID + " = ?", new String[]{String.valueOf(note.getId())});
    }
}
