/*
 * Adds reading and deleting every entity that belongs to one owner id.
 */
package com.training.db.dao;

import com.training.model.db.OwnerEntity;

import java.util.List;

public interface OwnerDAO<T extends OwnerEntity> extends DAO<T> {

    List<T> readAllByOwnerId(long ownerId);

    void deleteByOwnerId(long ownerId);
}
