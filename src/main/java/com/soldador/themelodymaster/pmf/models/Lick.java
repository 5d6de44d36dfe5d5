/*
 * Pairs a lick's title with an ordered list of note groups. The constructor and setNotes store the
 * passed list itself, not a copy, so later edits to that list show through getNoteGroups.
 */
package com.soldador.themelodymaster.pmf.models;

import java.util.List;

public class Lick {
    private String title;
    private List<NoteGroup> noteGroups;

    public Lick(String title, List<NoteGroup> noteGroups) {
        setTitle(title);
        this.noteGroups = noteGroups;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setNotes(List<NoteGroup> noteGroups) {
        this.noteGroups = noteGroups;
    }

    public List<NoteGroup> getNoteGroups() {
        return noteGroups;
    }
}
