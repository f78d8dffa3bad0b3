/*
 * Runs each database operation as one locked pass: take a lock shared by every service instance,
 * open a transaction lazily, build the DAO from the class given to the constructor, do the read or
 * write, then commit or close through clearTransaction and release the lock. Subclasses supply
 * loadRelations, which the read paths call inside the same transaction to fill in related
 * entities. Failures never reach the caller: the base reads return null and the writes are
 * dropped, with the transaction closed either way.
 */
package com.training.db.service;

import android.content.Context;

import com.training.db.Transaction;
import com.training.db.TransactionFactory;
import com.training.db.dao.DAO;
import com.training.model.db.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseDBService<T extends Entity> {
    protected Context context;
    /**
     * The DAO class that every base operation passes to createDao; the constructor's bound keeps
     * it a DAO of T or of a subtype, which the unchecked casts below rely on.
     */
    protected Class<? extends DAO<?>> daoClass;

    /**
     * Static, so one lock serializes work across all service instances and subclasses, not just
     * this object; being reentrant, a thread that already holds it can lock again without
     * blocking.
     */
    private static Lock lock = new ReentrantLock();

    /**
     * Per instance; getTransaction sets it and clearTransaction resets it to null, and every
     * caller in these services reaches it while holding the lock.
     */
    private Transaction transaction;

    public BaseDBService(Context context, Class<? extends DAO<? extends T>> daoClass) {
        this.context = context;
        this.daoClass = daoClass;
    }

    @SuppressWarnings("unchecked")
    public T getModel(long id) {
        T entity;

        try {
            lock();

            // The cast is unchecked because daoClass is stored with a wildcard; it holds because
            // the constructor only accepts DAOs of T.
            DAO<T> readDao = (DAO<T>) getTransaction().createDao(daoClass);
            entity = readDao.read(id);

            // A missing row skips relation loading and gives null, the same result a failure
            // gives.
            if (entity != null) {
                loadRelations(entity);
            }

            // Read only, so the transaction is closed without a commit.
            clearTransaction(false);
        } catch (Exception e) {
            // Any exception, including one thrown by loadRelations, makes the result null.
            clearTransaction(false);

            entity = null;
        } finally {
            unlock();
        }

        return entity;
    }

    public List<T> getAllModels() {
        List<T> entities;
        try {
            lock();
            DAO<T> readDAO = (DAO<T>) getTransaction().createDao(daoClass);
            entities = readDAO.readAll();

            loadRelations(entities);

            clearTransaction(false);
        } catch (Exception e) {
            clearTransaction(false);

            entities = null;
        } finally {
            unlock();
        }
        return entities;
    }

    public void saveModel(T model) {
        try {
            lock();
            DAO<T> dao = (DAO<T>) getTransaction().createDao(daoClass);
            // The lookup by id decides between create and update, and both run in the one
            // transaction committed below.
            T existModel = dao.read(model.getId());
            if (existModel == null) {
                dao.create(model);
            } else {
                dao.update(model);
            }
            // The commit happens only when the write returned normally; the catch closes the
            // transaction without committing.
            clearTransaction(true);
        } catch (Exception e) {
            clearTransaction(false);
        } finally {
            unlock();
        }
    }

    public void removeModels(Collection<T> models) {
        try {
            lock();
            DAO<T> dao = (DAO<T>) getTransaction().createDao(daoClass);
            // Ids are collected first so the whole collection goes out in a single deleteByIds
            // call; an empty collection passes an empty list.
            List<Long> idsForDelete = new ArrayList<Long>(models.size());

            for (T model : models) {
                idsForDelete.add(model.getId());
            }

            dao.deleteByIds(idsForDelete);
            clearTransaction(true);
        } catch (Exception e) {
            clearTransaction(false);
        } finally {
            unlock();
        }
    }

    public void removeModel(T model) {
        try {
            lock();
            DAO<T> dao = (DAO<T>) getTransaction().createDao(daoClass);
            // Deletes by server id; MessageDBService overrides this to delete by local id instead.
            dao.delete(model.getId());
            clearTransaction(true);
        } catch (Exception e) {
            clearTransaction(false);
        } finally {
            unlock();
        }
    }

    // Not synchronized on the instance: a thread blocked in lock() would otherwise keep
    // the holder of the static lock from ever reaching unlock().
    protected void lock() {
        lock.lock();
    }

    protected void unlock() {
        lock.unlock();
    }

    /**
     * Opens a transaction on first use and returns the same one until clearTransaction drops it,
     * so every DAO made during one operation, including those made in loadRelations, shares it.
     */
    protected Transaction getTransaction() {
        if (transaction == null) {
            transaction = TransactionFactory.createTransaction(context);
        }

        return transaction;
    }

    /**
     * Exceptions here are swallowed, including the NullPointerException when no transaction was
     * ever opened, so catch blocks can call this unconditionally. The transaction is closed and
     * dropped even when the commit fails, so the next operation opens a fresh one.
     */
    protected void clearTransaction(boolean commit) {
        try {
            try {
                if (commit) {
                    transaction.commit();
                }
            } finally {
                transaction.close();
            }
        } catch (Exception e) {
            //do nothing
        } finally {
            transaction = null;
        }
    }

    /**
     * Both hooks run inside the caller's locked transaction and may create further DAOs through
     * getTransaction.
     */
    protected abstract void loadRelations(List<T> entitys);
    protected abstract void loadRelations(T entity);
}
