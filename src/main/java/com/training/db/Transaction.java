/*
 * Unit of work whose DAOs share one database transaction, committed or discarded together.
 */
package com.training.db;

import com.training.db.dao.DAO;
import com.training.model.db.Entity;

public interface Transaction {

    <T extends DAO<? extends Entity>> T createDao(Class<T> classDAO);

    void commit();

    void rollback();

    void close();
}
