/*
 * Holds an id, a user id, note text and an int type, all public and assigned in constructor
 * argument order.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.request;

public class SubmitNoteEntity {

    public String id;
    public String userId;
    public String note;
    public int type;

    public SubmitNoteEntity(String id, String userId, String note, int type) {
        this.id = id;
        this.userId = userId;
        this.note = note;
        this.type = type;
    }
}
