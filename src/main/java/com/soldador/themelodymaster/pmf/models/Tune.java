package com.soldador.themelodymaster.pmf.models;

import java.util.List;

/**
 * A tune to play: its title and its notes in playing order, one note at a time.
 */
public class Tune {
    private String title;
    private List<Note> notes;

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getNotes.
     */
    public Tune(String title, List<Note> notes) {
        setTitle(title);
        this.notes = notes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    public List<Note> getNotes() {
        return notes;
    }
}
