/*
 * Persists addresses through ORMLite while keeping each address's GPS position row in step. Every
 * write or delete on an address is first applied to its position through a second DAO on the same
 * connection source, and only then to the address row. Saving the position first lets the address
 * row refer to a position that is already stored.
 */
package com.renvilia.spotlime.database.dao;

import com.renvilia.spotlime.database.interfaces.AddressDao;
import com.renvilia.spotlime.model.Address;
import com.renvilia.spotlime.model.GPSPosition;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomizedAddressDao extends BaseDaoImpl<Address, Long> implements AddressDao {



    private static final String LOG_TAG = CustomizedAddressDao.class.getSimpleName();

    /**
     * Separate DAO for the position table, built from the same connection source as this DAO.
     */
    private final Dao<GPSPosition, Long> gpsPositionDao;


    public CustomizedAddressDao(ConnectionSource connectionSource)
            throws SQLException
    {
        super(connectionSource, Address.class);
        gpsPositionDao = DaoManager.createDao(connectionSource, GPSPosition.class);
    }


    @Override
    public Address createIfNotExists(Address address) throws SQLException {
        if (address != null) {
            gpsPositionDao.createIfNotExists(address.getPosition());
        }
        return super.createIfNotExists(address);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(Address address) throws SQLException {
        if (address != null) {
            gpsPositionDao.createOrUpdate(address.getPosition());
        }
        return super.createOrUpdate(address);
    }

    @Override
    public int delete(Address address) throws SQLException {
        // The position is deleted only when one is attached; the address row is removed afterwards
        // either way.
        if (address != null && address.getPosition() != null) {
            gpsPositionDao.delete(address.getPosition());
        }
        return super.delete(address);
    }
}
