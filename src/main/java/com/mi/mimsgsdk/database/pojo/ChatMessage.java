/*
 * Maps one group_call_message row to public fields and back. The Cursor constructor reads the
 * cursor's current row by column name, and toContentValues builds the values for an insert.
 */
package com.mi.mimsgsdk.database.pojo;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One stored chat message: body is the text, or the voice clip's URL with its length in ms.
 */
public class ChatMessage {
    public long msgId;
    public long msgSeq;
    public int sendTime;
    public String from;
    public String to;
    public int bodyType;
    public String body;
    public long length;
    public byte[] content;

    public ChatMessage() {
    }

    public ChatMessage(Cursor c) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a column the cursor lacks, so
        // queries must select all nine columns.
        msgId = c.getLong(c.getColumnIndexOrThrow("msg_id"));
        msgSeq = c.getLong(c.getColumnIndexOrThrow("msg_seq"));
        sendTime = c.getInt(c.getColumnIndexOrThrow("send_time"));
        from = c.getString(c.getColumnIndexOrThrow("from_uid"));
        to = c.getString(c.getColumnIndexOrThrow("to_uid"));
        bodyType = c.getInt(c.getColumnIndexOrThrow("body_type"));
        body = c.getString(c.getColumnIndexOrThrow("body"));
        length = c.getLong(c.getColumnIndexOrThrow("length"));
        content = c.getBlob(c.getColumnIndexOrThrow("content"));
    }

    /**
     * _id is left out, so the database assigns it on insert.
     */
    public ContentValues toContentValues() {
        ContentValues cs = new ContentValues();
        cs.put("msg_id", msgId);
        cs.put("msg_seq", msgSeq);
        cs.put("send_time", sendTime);
        cs.put("from_uid", from);
        cs.put("to_uid", to);
        cs.put("body_type", bodyType);
        cs.put("body", body);
        cs.put("length", length);
        cs.put("content", content);
        return cs;
    }
}
