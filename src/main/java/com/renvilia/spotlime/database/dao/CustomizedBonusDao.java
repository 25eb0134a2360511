/*
 * Bonus rows are stored with ORMLite through this DAO, keyed by a Long id. Its create,
 * create-or-update and delete overrides hand each call straight to the base implementation and do
 * no related-table work.
 */
package com.renvilia.spotlime.database.dao;

import com.renvilia.spotlime.database.interfaces.BonusDao;
import com.renvilia.spotlime.model.Bonus;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomizedBonusDao extends BaseDaoImpl<Bonus, Long> implements BonusDao {

    private static final String LOG_TAG = CustomizedBonusDao.class.getSimpleName();

    public CustomizedBonusDao(ConnectionSource connectionSource)
            throws SQLException
    {
        super(connectionSource, Bonus.class);
    }

    /**
     * Kept as an override point; behaviour is exactly that of the base class.
     */
    @Override
    public Bonus createIfNotExists(Bonus bonus) throws SQLException {
        return super.createIfNotExists(bonus);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(Bonus bonus) throws SQLException {
        return super.createOrUpdate(bonus);
    }

    @Override
    public int delete(Bonus bonus) throws SQLException {
        return super.delete(bonus);
    }
}
