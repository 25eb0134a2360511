/*
 * Types the ORMLite DAO for Event rows, keyed by a Long id.
 */
package com.renvilia.spotlime.database.interfaces;

import com.renvilia.spotlime.model.Event;
import com.j256.ormlite.dao.Dao;

public interface EventDao extends Dao<Event, Long> {}
