package com.training.model.db;

/**
 * Cached private message (table message). The id is the server id, 0 until the message is sent;
 * the local id is the row key given by the insert.
 */
public class Message extends OwnerEntity {

    /**
     * Stored by name, so the constant names must stay as they are.
     */
    public enum Type {
        MESSAGE, STICKER
    }

    /**
     * Stored by name, so the constant names must stay as they are.
     */
    public enum Status {
        NOT_SENT, SENT, READ
    }

    private long localId;
    private Profile sender;
    private Profile recipient;
    private String content;
    private String data;
    private String time;
    private Type type;
    private Status status;

    public long getLocalId() {
        return this.localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public Profile getSender() {
        return this.sender;
    }

    public void setSender(Profile sender) {
        this.sender = sender;
    }

    public Profile getRecipient() {
        return this.recipient;
    }

    public void setRecipient(Profile recipient) {
        this.recipient = recipient;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Type getType() {
        return this.type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Status getStatus() {
        return this.status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
