/*
 * Robolectric tests for the personal notes screen, reached as a user reaches it: from the app's
 * start through the timer screen's notes button. Each test seeds notes straight into the database,
 * opens the screen, and acts through the add menu, the note dialog or a tapped row. It then checks
 * both the rows on screen and what the database holds. The dialog helpers act on the most recently
 * shown dialog, and each UI step idles the main looper so posted work has run before anything is
 * read.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmetra.clock.digital.alarm.clock.stop.watch.activity.MainActivityPuraani;
import com.obmetra.clock.digital.alarm.clock.stop.watch.activity.PersonalNotesActivity;
import com.obmetra.clock.digital.alarm.clock.stop.watch.database.MyDatabaseHelper;
import com.obmetra.clock.digital.alarm.clock.stop.watch.model.Note;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * JUnit makes a new instance for each test, so each test opens its own helper on the
     * application's database, which the notes screen is expected to share; closeDatabase releases
     * it afterwards.
     */
    private final MyDatabaseHelper db = new MyDatabaseHelper(RuntimeEnvironment.getApplication());

    @After
    public void closeDatabase() {
        db.close();
    }

    /** From the app's start: the timer screen's notes button opens the notes screen. */
    private static PersonalNotesActivity openNotes() {
        MainActivityPuraani main = AppStartTest.launch();
        AppStartTest.showScreen(main, R.id.nav_timer).getView().findViewById(R.id.button_right).performClick();
        // Robolectric records a started activity instead of launching it, so the intent is checked
        // here and then used to build the activity by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalNotesActivity.class.getName(), intent.getComponent().getClassName());
        PersonalNotesActivity notes = Robolectric.buildActivity(PersonalNotesActivity.class, intent).setup().get();
        idle();
        return notes;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the rows shown, top to bottom. */
    private static List<String> rows(PersonalNotesActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.notes_recycler_view);
        List<String> texts = new ArrayList<>();
        // Only attached children are read, in child order, so a row scrolled out of view would be
        // missing.
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(R.id.note_text)).getText().toString());
        }
        return texts;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void typeAndSave(String text) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.note)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps row `row`, then picks `choice` (0 Edit, 1 Delete) in the dialog that opens. */
    private static void tapRowAndChoose(PersonalNotesActivity activity, int row, int choice) {
        RecyclerView rv = activity.findViewById(R.id.notes_recycler_view);
        View child = rv.getChildAt(row);
        // The centre of the row: a row with top 200 and height 100 gives y = 250.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // A down and an up 10 ms later at one point go to the RecyclerView rather than to the
        // child view, so the list's own touch handling sees a tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        ListView choices = dialog().getListView();
        // performItemClick needs a row view, so the adapter builds one; the position and the id
        // are both the choice index.
        choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
        idle();
    }

    private List<String> stored() {
        List<String> texts = new ArrayList<>();
        for (Note note : db.getAllNotes()) {
            texts.add(note.getNote());
        }
        return texts;
    }

    @Test
    public void listShowsStoredNotesNewestFirstAndAgainWhenReopened() {
        db.insertNote("older");
        db.insertNote("newer");
        // The note inserted last shows first. Each openNotes call starts the app and a new notes
        // activity, so the second check shows that the list is read back again.
        assertEquals(Arrays.asList("newer", "older"), rows(openNotes()));
        assertEquals(Arrays.asList("newer", "older"), rows(openNotes()));
    }

    @Test
    public void addRefusesEmptyNoteThenSavesNoteAtTop() {
        db.insertNote("old");
        PersonalNotesActivity activity = openNotes();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        idle();
        typeAndSave("");
        assertEquals("Enter note!", ShadowToast.getTextOfLatestToast());
        // An empty note keeps the dialog open and stores nothing.
        assertTrue(dialog().isShowing());
        assertEquals(Arrays.asList("old"), stored());

        typeAndSave("new");
        assertFalse(dialog().isShowing());
        assertEquals(Arrays.asList("new", "old"), rows(activity));
        assertEquals(Arrays.asList("new", "old"), stored());
    }

    @Test
    public void editOpensDialogWithNoteAndSaveChangesListAndDatabase() {
        db.insertNote("first");
        db.insertNote("second");
        PersonalNotesActivity activity = openNotes();
        // The rows are [second, first], so row 1 holds "first"; choice 0 is Edit.
        tapRowAndChoose(activity, 1, 0);
        assertEquals("first", ((EditText) dialog().findViewById(R.id.note)).getText().toString());
        typeAndSave("changed");
        // The edited note keeps its place, so the order does not follow when a note last changed.
        assertEquals(Arrays.asList("second", "changed"), rows(activity));
        assertEquals(Arrays.asList("second", "changed"), stored());
    }

    @Test
    public void deleteRemovesNoteFromListAndDatabase() {
        db.insertNote("keep");
        db.insertNote("drop");
        PersonalNotesActivity activity = openNotes();
        // Row 0 is the newest note, "drop"; choice 1 is Delete.
        tapRowAndChoose(activity, 0, 1);
        assertEquals(Arrays.asList("keep"), rows(activity));
        assertEquals(Arrays.asList("keep"), stored());
    }
}
