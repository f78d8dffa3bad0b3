/*
 * Stores messages for the current owner, keeping undelivered ones alongside delivered ones: the
 * list reads merge the owner's or dialog's stored messages with the undelivered ones before
 * profiles are filled in. Each public method declared here follows the base pattern of lock, lazy
 * transaction, DAO call, commit or close, unlock, and maps failure to an empty list, null, 0 or a
 * silent no-op. Relation loading replaces sender and recipient references with full profiles read
 * through ProfileDAO.
 */
package com.training.db.service;

import android.content.Context;

import com.training.db.dao.MessageDAO;
import com.training.db.dao.ProfileDAO;
import com.training.model.db.Message;
import com.training.model.db.Profile;
import com.training.utils.TempData;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MessageDBService extends OwnerDBService<Message> {

    public MessageDBService(Context context) {
        super(context, MessageDAO.class);
    }

    @Override
    public void removeModel(Message message) {
        try {
            lock();
            MessageDAO messageDAO = getTransaction().createDao(MessageDAO.class);
            // Deletes by local id rather than the server id the base version uses.
            messageDAO.delete(message.getLocalId());
            clearTransaction(true);
        } catch (Exception e) {
            clearTransaction(false);
        } finally {
            unlock();
        }
    }

    @Override
    protected void loadRelations(Message entity) {
        ProfileDAO profileDAO = getTransaction().createDao(ProfileDAO.class);
        // The single-message version writes the lookups back even when a profile is missing,
        // leaving null; the list version below keeps the existing reference in that case.
        entity.setRecipient(profileDAO.read(entity.getRecipient().getId()));
        entity.setSender(profileDAO.read(entity.getSender().getId()));
    }

    @Override
    protected void loadRelations(List<Message> entitys) {
        ProfileDAO profileDAO = getTransaction().createDao(ProfileDAO.class);
        for (Message entity : entitys) {
            Profile recipient = profileDAO.read(entity.getRecipient().getId());
            Profile sender = profileDAO.read(entity.getSender().getId());

            // A reference is only replaced when the profile row exists, so a message whose sender
            // or recipient is not stored keeps the partial object it was read with.
            if (recipient != null) {
                entity.setRecipient(recipient);
            }

            if (sender != null) {
                entity.setSender(sender);
            }
        }
    }

    public List<Message> getAllNotDeliveredMessages() {
        try {
            lock();
            MessageDAO messageDAO = getTransaction().createDao(MessageDAO.class);
            // The DAO's list comes back as it is, without loadRelations, so sender and recipient
            // are not filled in; failure gives an empty immutable list.
            List<Message> messages = messageDAO.readAllNotDeliveredMessages(TempData.getInstance().getMyProfile().getId());

            clearTransaction(false);

            return messages;
        } catch (Exception e) {
            clearTransaction(false);
            return Collections.emptyList();
        } finally {
            unlock();
        }
    }

    /**
     * Same as the overload above, narrowed to the dialog with the user whose id is passed.
     */
    public List<Message> getAllNotDeliveredMessages(long id) {
        try {
            lock();
            MessageDAO messageDAO = getTransaction().createDao(MessageDAO.class);
            List<Message> messages = messageDAO.readAllNotDeliveredMessages(TempData.getInstance()
                    .getMyProfile().getId(), id);

            clearTransaction(false);

            return messages;
        } catch (Exception e) {
            clearTransaction(false);
            return Collections.emptyList();
        } finally {
            unlock();
        }
    }

    public void clearRemovedMessages(long minMessageId, long maxMessageId, Collection<Long> idsWhereNotDelete) {
        try {
            lock();
            MessageDAO messageDAO = getTransaction().createDao(MessageDAO.class);
            // Commits only when the range deletion returns normally.
            messageDAO.deleteRemovedMessages(minMessageId, maxMessageId, idsWhereNotDelete);
            clearTransaction(true);
        } catch (Exception e) {
            clearTransaction(false);
        } finally {
            unlock();
        }
    }

    @Override
    public List<Message> getAllModels(long ownerId) {
        try {
            lock();
            MessageDAO messageDAO = getTransaction().createDao(MessageDAO.class);
            List<Message> messages = messageDAO.readAllByOwnerId(ownerId);
            // Appends the undelivered messages after the stored ones; addAll needs the DAO's list
            // to be mutable, or the exception turns the whole result into an empty list.
            messages.addAll(messageDAO.readAllNotDeliveredMessages(ownerId));
            loadRelations(messages);
            clearTransaction(false);

            return messages;
        } catch (Exception e) {
            clearTransaction(false);
            return Collections.emptyList();
        } finally {
            unlock();
        }
    }

    public List<Message> getAllModels(long ownerId, long recipientId) {
        try {
            lock();
            MessageDAO messageDAO = getTransaction().createDao(MessageDAO.class);
            // Dialog messages come first, then the undelivered ones for the same pair, and nothing
            // sorts them afterwards.
            List<Message> messages = messageDAO.readDialogMessages(ownerId, recipientId);
            messages.addAll(messageDAO.readAllNotDeliveredMessages(ownerId, recipientId));
            loadRelations(messages);
            clearTransaction(false);

            return messages;
        } catch (Exception e) {
            clearTransaction(false);
            return Collections.emptyList();
        } finally {
            unlock();
        }
    }

    public Message getFirstMessage(long ownerId, long recipientId) {
        try {
            lock();
            MessageDAO messageDAO = getTransaction().createDao(MessageDAO.class);
            Message message = messageDAO.getFirstMessageInChat(ownerId, recipientId);
            // With no message in the chat, loadRelations throws on null and the catch returns
            // null, the same outcome as a failure.
            loadRelations(message);
            clearTransaction(false);

            return message;
        } catch (Exception e) {
            clearTransaction(false);
            return null;
        } finally {
            unlock();
        }
    }

    public Message getLastMessage(long ownerId, long recipientId) {
        try {
            lock();
            MessageDAO messageDAO = getTransaction().createDao(MessageDAO.class);
            Message message = messageDAO.getLastMessageInChat(ownerId, recipientId);
            // Same null handling as getFirstMessage: an empty chat ends in the catch and returns
            // null.
            loadRelations(message);
            clearTransaction(false);

            return message;
        } catch (Exception e) {
            clearTransaction(false);
            return null;
        } finally {
            unlock();
        }
    }

    public void saveNewMessageModel(Message model) {
        try {
            lock();
            MessageDAO dao = getTransaction().createDao(MessageDAO.class);
            // Always inserts, without the existence check saveModel makes, and any error is
            // swallowed.
            dao.create(model);
            clearTransaction(true);
        } catch (Exception e) {
            clearTransaction(false);
        } finally {
            unlock();
        }
    }

    public long getLastMessageId(long ownerId) {
        try {
            lock();
            MessageDAO dao = getTransaction().createDao(MessageDAO.class);
            long id = dao.getLastMessageId(ownerId);
            clearTransaction(false);

            return id;
        } catch (Exception e) {
            clearTransaction(false);
            // 0 is returned on failure, which callers cannot tell apart from a real result of 0.
            return 0;
        } finally {
            unlock();
        }
    }

    public void deleteAllChatMessages(long ownerId, long userId) {
        try {
            lock();
            MessageDAO dao = getTransaction().createDao(MessageDAO.class);
            // Removes the owner's messages in the dialog with userId, committed as one
            // transaction.
            dao.deleteByRecipientId(ownerId, userId);
            clearTransaction(true);
        } catch (Exception e) {
            clearTransaction(false);
        } finally {
            unlock();
        }
    }
}
