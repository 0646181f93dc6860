/*
 * Lists the notes from MyDatabaseHelper in a RecyclerView and lets the user add, edit and delete
 * them. notesList is the one list the adapter draws from, so each change goes to the database
 * first, then to notesList, then to the adapter through a notify call. Tapping a row opens an
 * Edit/Delete chooser keyed by that row's position. The add menu item and Edit both go through
 * showNoteDialog, which calls createNote or updateNote once non-empty text is entered.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obmetra.clock.digital.alarm.clock.stop.watch.R;
import com.obmetra.clock.digital.alarm.clock.stop.watch.adapter.PersonalNotesAdapter;
import com.obmetra.clock.digital.alarm.clock.stop.watch.database.MyDatabaseHelper;
import com.obmetra.clock.digital.alarm.clock.stop.watch.helper.DividerItemDecoration;
import com.obmetra.clock.digital.alarm.clock.stop.watch.model.Note;
import com.obmetra.clock.digital.alarm.clock.stop.watch.utils.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PersonalNotesActivity extends AppCompatActivity {
    private RecyclerView notesRecyclerView;
    /**
     * Shared with the adapter; its indices are the row positions passed to every handler.
     */
    private List<Note> notesList = new ArrayList<>();
    private PersonalNotesAdapter personalNotesAdapter;
    private MyDatabaseHelper db;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.notes);
        notesRecyclerView = findViewById(R.id.notes_recycler_view);

        // The list is filled once here, and later changes are applied to it directly instead of
        // being reloaded.
        db = new MyDatabaseHelper(this);
        notesList.addAll(db.getAllNotes());
        personalNotesAdapter = new PersonalNotesAdapter(this, notesList);
        notesRecyclerView.setAdapter(personalNotesAdapter);
        notesRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        notesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        notesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        notesRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, notesRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The position is captured at tap time and used when an option in the chooser is
                // picked.
                showActionsDialog(position);

            }

            // Long presses do nothing.
            @Override
            public void onLongClick(View view, int position) {
            }
        }));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add:
                // Add mode passes no note and position -1. showNoteDialog never uses that
                // position, because its update branch needs a non-null note.
                showNoteDialog(false, null, -1);

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The new note goes to index 0, so every existing row moves down one position, and the whole
     * list is redrawn.
     */
    private void createNote(String note) {
        // inserting note in db and getting
        // newly inserted note id
        long id = db.insertNote(note);

        // get the newly inserted note from db
        Note n = db.getNote(id);

        // When the read-back note is null the list is left unchanged, so the inserted row shows
        // only on the next full load in onCreate.
        if (n != null) {
            // adding new note to array list at 0 position
            notesList.add(0, n);

            // refreshing the list
            personalNotesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Updating a note
     */
    private void updateNote(String note, int position) {
        // The same Note object is edited in place, and the set call below stores it back at its
        // index. position must be a valid index into notesList.
        Note n = notesList.get(position);
        // updating note text
        n.setNote(note);

        // updating note in db
        db.updateNote(n);

        // refreshing the list
        notesList.set(position, n);
        personalNotesAdapter.notifyItemChanged(position);
    }

    /**
     * Deleting a note
     */
    private void deleteNote(int position) {
        // deleting the note from db
        db.deleteNote(notesList.get(position));

        // removing the note from the list
        notesList.remove(position);
        // The database delete needs the Note, so it runs before the list removal. After this call,
        // every later row's position drops by one.
        personalNotesAdapter.notifyItemRemoved(position);
    }

    /**
     * Shows alert dialog with EditText options to enter / edit
     * a note.
     * when shouldUpdate=true, it automatically displays old note and changes the
     * button text to UPDATE
     */
    private void showNoteDialog(final boolean shouldUpdate, final Note note, final int position) {
        // Used both to add and to edit a note; position matters only when an existing note is
        // updated.
        View view = LayoutInflater.from(this).inflate(R.layout.note_dialog, null);

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(view);

        final EditText inputNote = view.findViewById(R.id.note);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        dialogTitle.setText(getString(shouldUpdate ? R.string.lbl_edit_note_title : R.string.lbl_new_note_title));

        // The field is prefilled only when the flag is set and a note is given; add mode starts
        // empty.
        if (shouldUpdate && note != null) {
            inputNote.setText(note.getNote());
        }
        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton(shouldUpdate ? "update" : "save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {

                    }
                })
                .setNegativeButton("cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        // The positive handler is replaced after show(), because getButton returns the button only
        // once the dialog is shown. Returning early on empty text keeps the dialog open.
        final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show toast message when no text is entered
                if (TextUtils.isEmpty(inputNote.getText().toString())) {
                    Toast.makeText(PersonalNotesActivity.this, "Enter note!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    alertDialog.dismiss();
                }

                // check if user updating note
                if (shouldUpdate && note != null) {
                    // update note by it's id
                    updateNote(inputNote.getText().toString(), position);
                } else {
                    // Any case that is not a full update, including shouldUpdate with a null note,
                    // creates a new note instead.
                    createNote(inputNote.getText().toString());
                }
            }
        });

    }

    /**
     * Opens dialog with Edit - Delete options
     * Edit - 0
     * Delete - 1
     */
    private void showActionsDialog(final int position) {
        // Delete removes the note at once, with no second confirmation. Edit reopens
        // showNoteDialog with the note currently at this position.
        CharSequence options[] = new CharSequence[]{"Edit", "Delete"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose option");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showNoteDialog(true, notesList.get(position), position);
                } else {
                    deleteNote(position);
                }
            }
        });
        builder.show();
    }
}
