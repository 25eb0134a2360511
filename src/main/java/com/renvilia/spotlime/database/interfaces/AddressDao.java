/*
 * Types the ORMLite DAO for Address rows, keyed by a Long id.
 */
package com.renvilia.spotlime.database.interfaces;

import com.renvilia.spotlime.model.Address;
import com.j256.ormlite.dao.Dao;

public interface AddressDao extends Dao<Address, Long> {}
