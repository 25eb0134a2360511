/*
 * Types the ORMLite DAO for Locality rows, keyed by a Long id.
 */
package com.renvilia.spotlime.database.interfaces;

import com.renvilia.spotlime.model.Locality;
import com.j256.ormlite.dao.Dao;

public interface LocalityDao extends Dao<Locality, Long> {}
