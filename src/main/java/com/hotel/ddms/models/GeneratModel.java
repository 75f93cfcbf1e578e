/*
 * Holds only the generated note's id, which has no setter in this class.
 */
package com.hotel.ddms.models;

/**
 * The note made from a link (note/generate).
 */
public class GeneratModel {
    private String noteId;

    public GeneratModel() {
    }

    public String getNoteId() {
        return noteId;
    }
}
