/*
 * Reads and prunes chats, filling in each chat's last message, that message's sender and
 * recipient, and the chat user from the message and profile tables, all inside the transaction the
 * base class opened. For lists, the last message falls back to the dialog history and is
 * overridden by the newest undelivered message. The chats are then sorted newest first.
 */
package com.training.db.service;

import android.content.Context;

import com.training.db.dao.ChatDAO;
import com.training.db.dao.MessageDAO;
import com.training.db.dao.ProfileDAO;
import com.training.model.db.Chat;
import com.training.model.db.Message;
import com.training.utils.TempData;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatDBService extends OwnerDBService<Chat> {
    public ChatDBService(Context context) {
        super(context, ChatDAO.class);
    }

    /**
     * Bulk deletion is left to ChatDAO under the same lock, commit and close pattern as the base
     * writes; the range bounds and kept ids pass through unchanged.
     */
    public void clearRemovedChats(long minChatId, long maxChatId, Collection<Long> idsWhereNotDelete) {
        try {
            lock();
            ChatDAO chatDAO = getTransaction().createDao(ChatDAO.class);
            chatDAO.deleteRemovedChats(minChatId, maxChatId, idsWhereNotDelete);
            clearTransaction(true);
        } catch (Exception e) {
            clearTransaction(false);
        } finally {
            unlock();
        }
    }

    @Override
    protected void loadRelations(Chat entity) {
        ProfileDAO profileDAO = getTransaction().createDao(ProfileDAO.class);
        MessageDAO messageDAO = getTransaction().createDao(MessageDAO.class);
        // No null checks here: a missing last message makes the next line throw, which getModel
        // turns into a null result.
        Message lastMessage = messageDAO.read(entity.getLastMessage().getId());
        lastMessage.setSender(profileDAO.read(lastMessage.getSender().getId()));
        lastMessage.setRecipient(profileDAO.read(lastMessage.getRecipient().getId()));
        entity.setLastMessage(lastMessage);
        entity.setUser(profileDAO.read(entity.getUser().getId()));
    }

    @Override
    protected void loadRelations(List<Chat> entitys) {
        ProfileDAO profileDAO = getTransaction().createDao(ProfileDAO.class);
        MessageDAO messageDAO = getTransaction().createDao(MessageDAO.class);

        // The owner is the current profile from TempData, used for both the history and the
        // undelivered lookups below.
        long ownerId = TempData.getInstance().getMyProfile().getId();

        for (Chat entity : entitys) {
            Message lastMessage = messageDAO.read(entity.getLastMessage().getId());

            // Takes the final element of the dialog history as the last message; an empty history
            // leaves it null.
            if (lastMessage == null) {
                List<Message> messagesHistory = messageDAO.readDialogMessages(ownerId,
                        entity.getUser().getId());

                lastMessage = messagesHistory.isEmpty() ? null :
                        messagesHistory
                                .get(messagesHistory.size() - 1);
            }

            List<Message> notDeliveredMessages = messageDAO.readAllNotDeliveredMessages(ownerId,
                    entity.getUser().getId());

            Message lastNotDeliveredMessage = notDeliveredMessages.isEmpty() ? null :
                    notDeliveredMessages.get(notDeliveredMessages.size() - 1);

            // A pending undelivered message wins over the stored or history one, so a chat with
            // one shows it.
            if (lastNotDeliveredMessage != null) {
                lastMessage = lastNotDeliveredMessage;
            }
            // If no route found a message, lastMessage is still null here and this throws, so the
            // caller returns its failure value.
            lastMessage.setSender(profileDAO.read(lastMessage.getSender().getId()));
            lastMessage.setRecipient(profileDAO.read(lastMessage.getRecipient().getId()));
            entity.setLastMessage(lastMessage);
            entity.setUser(profileDAO.read(entity.getUser().getId()));
        }
        // Sorts the caller's list in place after every relation is set, since the comparator reads
        // each chat's final last message.
        Collections.sort(entitys, new ChatComparator());
    }

    /**
     * Chats with the larger last message id come first. For example, ids 120 and 95 give signum(95
     * - 120) = -1, so the chat with 120 sorts first. A last message not yet sent (id 0) is newer
     * than any the server numbered, so its chat comes before those; two such chats compare their
     * local ids the same way.
     */
    private class ChatComparator implements Comparator<Chat> {
        @Override
        public int compare(Chat lhs, Chat rhs) {
            long lhsMessageId = lhs.getLastMessage().getId();
            long rhsMessageId = rhs.getLastMessage().getId();

            if (lhsMessageId != 0 && rhsMessageId != 0) {
                return (int) Math.signum(rhsMessageId - lhsMessageId);
            } else if (lhsMessageId != 0 || rhsMessageId != 0) {
                return lhsMessageId == 0 ? -1 : 1;
            } else {
                // For example, local ids 3 and 7 give signum(7 - 3) = 1, so the chat with 7 comes
                // first.
                long lhsLocalId = lhs.getLastMessage().getLocalId();
                long rhsLocalId = rhs.getLastMessage().getLocalId();

                return (int) Math.signum(rhsLocalId - lhsLocalId);
            }
        }
    }
}
