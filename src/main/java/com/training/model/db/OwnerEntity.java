/*
 * Extends Entity with an owner Profile, which stays null until setOwner is called.
 */
package com.training.model.db;

public class OwnerEntity extends Entity {
    private Profile owner;

    public Profile getOwner() {
        return this.owner;
    }

    public void setOwner(Profile owner) {
        this.owner = owner;
    }
}
