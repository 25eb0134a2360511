/*
 * Gives SpotcoinLightPocket rows an ORMLite DAO under the SpotcoinDao interface. Its create,
 * update and delete overrides pass straight through to BaseDaoImpl and cascade to no related rows,
 * so the class behaves like a plain DAO for that table.
 */
package com.renvilia.spotlime.database.dao;

import com.renvilia.spotlime.database.interfaces.SpotcoinDao;
import com.renvilia.spotlime.model.SpotcoinLightPocket;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomizedSpotcoinDao extends BaseDaoImpl<SpotcoinLightPocket, Long> implements SpotcoinDao {
    private static final String LOG_TAG = "CustomizedSpotcoinDao";

    /**
     * No helper DAOs are built, because a pocket is saved on its own.
     */
    public CustomizedSpotcoinDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SpotcoinLightPocket.class);

    }

    @Override
    public SpotcoinLightPocket createIfNotExists(final SpotcoinLightPocket lightPocket) throws SQLException {

        return super.createIfNotExists(lightPocket);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(final SpotcoinLightPocket data) throws SQLException {
        return super.createOrUpdate(data);
    }

    @Override
    public int delete(final SpotcoinLightPocket data) throws SQLException {
        return super.delete(data);
    }
}
