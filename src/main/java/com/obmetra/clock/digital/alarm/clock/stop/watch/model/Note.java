/*
 * Holds one note's text under an id that is fixed at construction, while the text can be replaced
 * at any time through setNote.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.model;

/**
 * One personal note, a row of the notes table.
 */
public class Note {
    private final long id;
    private String note;

    public Note(long id, String note) {
        this.id = id;
        this.note = note;
    }

    public long getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
