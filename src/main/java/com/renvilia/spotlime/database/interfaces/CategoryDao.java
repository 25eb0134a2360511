/*
 * Types the ORMLite DAO for Category rows, keyed by a String, not a Long.
 */
package com.renvilia.spotlime.database.interfaces;

import com.renvilia.spotlime.model.Category;
import com.j256.ormlite.dao.Dao;

public interface CategoryDao extends Dao<Category, String> {}
