/*
 * Types the ORMLite DAO for ReservedEvent rows, keyed by a Long id.
 */
package com.renvilia.spotlime.database.interfaces;

import com.renvilia.spotlime.model.ReservedEvent;
import com.j256.ormlite.dao.Dao;

public interface ReservedEventDao extends Dao<ReservedEvent, Long> {}
