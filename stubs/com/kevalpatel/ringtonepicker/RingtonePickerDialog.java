// Small replacement for the kevalpatel ring tone picker library, written for this app.
package com.kevalpatel.ringtonepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-choice list of sounds shown in an AlertDialog: optional "Default" and "Silent"
 * entries, then the sounds of each added RingtoneManager type. The positive button hands the
 * checked entry to the listener; the cancel button just closes.
 */
public final class RingtonePickerDialog {

    private final Context context;
    private final Builder builder;
    private final List<String> names = new ArrayList<>();
    private final List<Uri> uris = new ArrayList<>();
    private int checked = -1;
    private Ringtone sample;

    private RingtonePickerDialog(Builder builder) {
        this.context = builder.context;
        this.builder = builder;
    }

    private void show() {
        loadEntries();
        if (builder.currentUri != null) {
            checked = uris.indexOf(builder.currentUri);
        }

        AlertDialog alert = new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setSingleChoiceItems(names.toArray(new CharSequence[0]), checked,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checked = which;
                                if (builder.playSample) {
                                    playSample(uris.get(which));
                                }
                            }
                        })
                .setPositiveButton(builder.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopSample();
                        if (checked >= 0 && builder.listener != null) {
                            builder.listener.OnRingtoneSelected(names.get(checked), uris.get(checked));
                        }
                    }
                })
                .setNegativeButton(builder.cancelText, null)
                .create();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopSample();
            }
        });
        alert.show();
    }

    private void loadEntries() {
        if (builder.showDefault) {
            int type = builder.types.isEmpty() ? RingtoneManager.TYPE_ALARM : builder.types.get(0);
            Uri uri = RingtoneManager.getDefaultUri(type);
            if (uri == null) {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            }
            names.add("Default");
            uris.add(uri);
        }
        if (builder.showSilent) {
            names.add("Silent");
            uris.add(Uri.EMPTY);
        }
        for (int type : builder.types) {
            RingtoneManager manager = new RingtoneManager(context);
            manager.setType(type);
            // The manager owns this cursor and reuses it, so it is not closed here.
            Cursor cursor = manager.getCursor();
            if (cursor == null) {
                continue;
            }
            for (int i = 0; i < cursor.getCount(); i++) {
                if (!cursor.moveToPosition(i)) {
                    break;
                }
                String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                Uri uri = manager.getRingtoneUri(i);
                if (uri != null) {
                    names.add(title != null ? title : uri.toString());
                    uris.add(uri);
                }
            }
        }
    }

    private void playSample(Uri uri) {
        stopSample();
        if (uri == null || Uri.EMPTY.equals(uri)) {
            return;
        }
        sample = RingtoneManager.getRingtone(context, uri);
        if (sample != null) {
            sample.play();
        }
    }

    private void stopSample() {
        if (sample != null) {
            sample.stop();
            sample = null;
        }
    }

    /** Collects the settings, then opens the dialog with show(). */
    public static class Builder {

        private final Context context;
        private final List<Integer> types = new ArrayList<>();
        private String title;
        private Uri currentUri;
        private boolean showDefault;
        private boolean showSilent;
        private String positiveText = "OK";
        private String cancelText = "Cancel";
        private boolean playSample;
        private RingtonePickerListener listener;

        /** The fragment manager is not needed: the dialog is shown directly on the context. */
        public Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCurrentRingtoneUri(Uri uri) {
            this.currentUri = uri;
            return this;
        }

        public Builder displayDefaultRingtone(boolean display) {
            this.showDefault = display;
            return this;
        }

        public Builder displaySilentRingtone(boolean display) {
            this.showSilent = display;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setCancelButtonText(String text) {
            this.cancelText = text;
            return this;
        }

        public Builder setPlaySampleWhileSelection(boolean play) {
            this.playSample = play;
            return this;
        }

        public Builder setListener(RingtonePickerListener listener) {
            this.listener = listener;
            return this;
        }

        /** Adds a RingtoneManager type (TYPE_ALARM, TYPE_RINGTONE, TYPE_NOTIFICATION) to list. */
        public Builder addRingtoneType(int type) {
            if (!types.contains(type)) {
                types.add(type);
            }
            return this;
        }

        public void show() {
            new RingtonePickerDialog(this).show();
        }
    }
}
