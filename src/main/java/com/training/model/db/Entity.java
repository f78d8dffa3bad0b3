package com.training.model.db;

/**
 * Base of every cached row: the id is the row key (_id) of its table.
 */
public class Entity {
    private long id;

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
