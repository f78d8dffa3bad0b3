/*
 * Ties the chat partner's profile to the last message and the count of unread messages; each is
 * set and read alone, so keeping them in step is left to callers.
 */
package com.training.model.db;

/**
 * Cached conversation with one user (table chat). The id equals the partner's user id.
 */
public class Chat extends OwnerEntity {
    private Profile user;
    private Message lastMessage;
    /**
     * Stored as given; nothing here resets it or keeps it non-negative.
     */
    private int newMessagesCount;

    public Profile getUser() {
        return this.user;
    }

    public void setUser(Profile user) {
        this.user = user;
    }

    public Message getLastMessage() {
        return this.lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getNewMessagesCount() {
        return this.newMessagesCount;
    }

    public void setNewMessagesCount(int newMessagesCount) {
        this.newMessagesCount = newMessagesCount;
    }
}
