/*
 * Shows each note's text in a row, reading straight from the list it was given. The same list
 * object is held, so whoever changes it must also call the matching notify method before rows
 * update.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmetra.clock.digital.alarm.clock.stop.watch.R;
import com.obmetra.clock.digital.alarm.clock.stop.watch.model.Note;

import java.util.List;

/**
 * Rows of the notes list; the list itself is owned and changed by PersonalNotesActivity.
 */
public class PersonalNotesAdapter extends RecyclerView.Adapter<PersonalNotesAdapter.ViewHolder> {
    private final Context context;
    /**
     * Held by reference, so binding and getItemCount always see the caller's current contents.
     */
    private final List<Note> notesList;

    public PersonalNotesAdapter(Context context, List<Note> notesList) {
        this.context = context;
        this.notesList = notesList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.note_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.note.setText(notesList.get(position).getNote());
    }

    @Override
    public int getItemCount() {
        return notesList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView note;

        ViewHolder(View itemView) {
            super(itemView);
            note = itemView.findViewById(R.id.note_text);
        }
    }
}
