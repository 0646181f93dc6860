// Small replacement for the kevalpatel ring tone picker library, written for this app.
package com.kevalpatel.ringtonepicker;

import android.net.Uri;
import android.support.annotation.NonNull;

/** Hears the sound chosen in a RingtonePickerDialog. */
public interface RingtonePickerListener {

    /** Called with the chosen sound's name and Uri; the Uri is never null (Uri.EMPTY for silent). */
    void OnRingtoneSelected(@NonNull String ringtoneName, Uri ringtoneUri);
}
