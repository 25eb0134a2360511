/*
 * Types the ORMLite DAO for SpotcoinLightPocket rows, keyed by a Long id.
 */
package com.renvilia.spotlime.database.interfaces;

import com.renvilia.spotlime.model.SpotcoinLightPocket;
import com.j256.ormlite.dao.Dao;

public interface SpotcoinDao extends Dao<SpotcoinLightPocket, Long> {}
