/*
 * Adds an owner-scoped bulk delete and list read to the base pattern by casting daoClass to
 * OwnerDAO. A DAO class that does not implement OwnerDAO makes each call fail into its catch.
 */
package com.training.db.service;

import android.content.Context;

import com.training.db.dao.DAO;
import com.training.db.dao.OwnerDAO;
import com.training.model.db.OwnerEntity;

import java.util.Collections;
import java.util.List;

public abstract class OwnerDBService<T extends OwnerEntity> extends BaseDBService<T> {

    public OwnerDBService(Context context, Class<? extends DAO<? extends T>> daoClass) {
        super(context, daoClass);
    }

    @SuppressWarnings("unchecked")
    public void deleteAll(long onwerId) {
        try {
            lock();

            OwnerDAO<T> dao = (OwnerDAO<T>) getTransaction().createDao(daoClass);
            dao.deleteByOwnerId(onwerId);
            clearTransaction(true);
        } catch (Exception e) {
            clearTransaction(false);
        } finally {
            unlock();
        }
    }

    @SuppressWarnings("unchecked")
    public List<T> getAllModels(long ownerId) {
        List<T> entities;
        try {
            lock();
            OwnerDAO<T> readDAO = (OwnerDAO<T>) getTransaction().createDao(daoClass);
            entities = readDAO.readAllByOwnerId(ownerId);
            loadRelations(entities);
            clearTransaction(false);
        } catch (Exception e) {
            clearTransaction(false);
            // Unlike the base getAllModels, failure returns an empty immutable list instead of
            // null, so callers can iterate without a null check.
            entities = Collections.emptyList();
        } finally {
            unlock();
        }

        return entities;
    }
}
