/*
 * Persists Venue rows through ORMLite and keeps the venue's Address row and its derived category
 * names in step. Every create path calls generateCategoryNames on the venue before writing, so
 * that computed field is stored with the row. The address is saved before the venue and deleted
 * along with it.
 */
package com.renvilia.spotlime.database.dao;

import com.renvilia.spotlime.database.interfaces.VenueDao;
import com.renvilia.spotlime.model.Address;
import com.renvilia.spotlime.model.Venue;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomizedVenueDao extends BaseDaoImpl<Venue, Long> implements VenueDao
{
    private static final String LOG_TAG = "CustomizedVenueDao";

    /**
     * Created from the same connection source as the venue DAO.
     */
    private final Dao<Address, Long> addressDao;

    public CustomizedVenueDao(ConnectionSource connectionSource) throws SQLException
    {
        super(connectionSource, Venue.class);

        this.addressDao = DaoManager.createDao(connectionSource, Address.class);
    }

    @Override
    public int create(final Venue data) throws SQLException {

        // Plain create only refreshes the category names. Unlike createIfNotExists and
        // createOrUpdate, it does not save the address.
        if (data != null) {
            data.generateCategoryNames();
        }

        return super.create(data);
    }

    @Override
    public Venue createIfNotExists(final Venue data) throws SQLException {

        if (data != null)
        {
            data.generateCategoryNames();

            // The address is saved before the venue row so that the venue's reference points at a
            // stored address.
            addressDao.createIfNotExists(data.getAddress());
        }

        return super.createIfNotExists(data);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(final Venue data) throws SQLException {

        if (data != null)
        {
            data.generateCategoryNames();

            addressDao.createOrUpdate(data.getAddress());
        }

        return super.createOrUpdate(data);
    }

    @Override
    public int delete(final Venue data) throws SQLException {

        // A venue with no address skips straight to deleting its own row.
        if (data != null && data.getAddress() != null)
        {
            addressDao.delete(data.getAddress());
        }

        return super.delete(data);
    }
}
