package com.training.model.db;

import java.io.Serializable;

/**
 * Base of every cached row: the id is the row key (_id) of its table. Serializable, so that a
 * screen's arguments can keep one.
 */
public class Entity implements Serializable {
    private long id;

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
