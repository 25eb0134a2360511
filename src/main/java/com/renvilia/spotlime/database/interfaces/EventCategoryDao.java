/*
 * Types the ORMLite DAO for EventCategory rows, keyed by a Long id.
 */
package com.renvilia.spotlime.database.interfaces;

import com.renvilia.spotlime.model.EventCategory;
import com.j256.ormlite.dao.Dao;

public interface EventCategoryDao extends Dao<EventCategory, Long> {}
