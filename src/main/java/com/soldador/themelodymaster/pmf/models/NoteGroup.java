package com.soldador.themelodymaster.pmf.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Notes that sound together, such as the three notes of a chord in a lick.
 */
public class NoteGroup {
    private List<Note> notes;

    /**
     * Starts with an empty list; setNotes replaces it.
     */
    public NoteGroup() {
        this.notes = new ArrayList<Note>();
    }

    /**
     * Stores the caller's list itself, not a copy, as Lick does.
     */
    public NoteGroup(List<Note> notes) {
        this.notes = notes;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }
}
