/*
 * Types the ORMLite DAO for MultimediaResource rows, keyed by a Long id.
 */
package com.renvilia.spotlime.database.interfaces;

import com.renvilia.spotlime.model.MultimediaResource;
import com.j256.ormlite.dao.Dao;

public interface MultimediaResourceDao extends Dao<MultimediaResource, Long> {}
