/*
 * Types the ORMLite DAO for Bonus rows, keyed by a Long id.
 */
package com.renvilia.spotlime.database.interfaces;

import com.renvilia.spotlime.model.Bonus;
import com.j256.ormlite.dao.Dao;

public interface BonusDao extends Dao<Bonus, Long> {}
