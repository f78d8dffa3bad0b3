/*
 * Basic create, read, update and delete operations over entities keyed by a long id, plus bulk
 * delete and read-all.
 */
package com.training.db.dao;

import com.training.model.db.Entity;

import java.util.Collection;
import java.util.List;

public interface DAO<T extends Entity> {

    long create(T entity);

    T read(long id);

    void update(T entity);

    void delete(long id);

    void deleteByIds(Collection<Long> ids);

    List<T> readAll();
}
