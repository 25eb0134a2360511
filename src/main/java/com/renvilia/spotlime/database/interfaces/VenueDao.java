/*
 * Types the ORMLite DAO for Venue rows, keyed by a Long id.
 */
package com.renvilia.spotlime.database.interfaces;

import com.renvilia.spotlime.model.Venue;
import com.j256.ormlite.dao.Dao;

public interface VenueDao extends Dao<Venue, Long> {}
