/*
 * Types the ORMLite DAO for Seat rows, keyed by a Long id.
 */
package com.renvilia.spotlime.database.interfaces;

import com.renvilia.spotlime.model.Seat;
import com.j256.ormlite.dao.Dao;

public interface SeatDao extends Dao<Seat, Long> {}
