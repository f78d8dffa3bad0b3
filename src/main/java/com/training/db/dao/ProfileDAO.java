/*
 * Profile access with only the basic DAO operations and no owner scoping.
 */
package com.training.db.dao;

import com.training.model.db.Profile;

public interface ProfileDAO extends DAO<Profile> {
}
