/*
 * Types the ORMLite DAO for Reservation rows, keyed by a Long id.
 */
package com.renvilia.spotlime.database.interfaces;

import com.renvilia.spotlime.model.Reservation;
import com.j256.ormlite.dao.Dao;

public interface ReservationDao extends Dao<Reservation, Long> {}
