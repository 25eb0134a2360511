/*
 * Stores localities with an optional image held as a multimedia resource. On each save the image's
 * event link is cleared and the image is written before the locality row, so the locality refers
 * to a stored image not tied to any event. Delete removes the image and then the locality.
 */
package com.renvilia.spotlime.database.dao;

import com.renvilia.spotlime.database.interfaces.LocalityDao;
import com.renvilia.spotlime.model.Locality;
import com.renvilia.spotlime.model.MultimediaResource;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomizedLocalityDao extends BaseDaoImpl<Locality, Long> implements LocalityDao {

    private static final String LOG_TAG = CustomizedLocalityDao.class.getSimpleName();
    private final Dao<MultimediaResource, Long> multimediaDao;


    public CustomizedLocalityDao(ConnectionSource connectionSource)
            throws SQLException
    {
        super(connectionSource, Locality.class);
        this.multimediaDao = DaoManager.createDao(connectionSource, MultimediaResource.class);
    }

    @Override
    public Locality createIfNotExists(Locality locality) throws SQLException {
        if (locality != null && locality.getImage() != null) {
            MultimediaResource multimediaResource = locality.getImage();
            // The event link is set to null before every write, so an image that was linked to an
            // event loses that link when saved through a locality.
            multimediaResource.setEvent(null);
                multimediaDao.createIfNotExists(multimediaResource);
        }
        return super.createIfNotExists(locality);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(Locality locality) throws SQLException {
        // Same order as createIfNotExists, but an existing image row is updated with the current
        // values.
        if (locality != null && locality.getImage() != null) {
            MultimediaResource multimediaResource = locality.getImage();
            multimediaResource.setEvent(null);
                multimediaDao.createOrUpdate(multimediaResource);
        }
        return super.createOrUpdate(locality);
    }

    @Override
    public int delete(Locality locality) throws SQLException {
        if (locality != null && locality.getImage() != null) {
            multimediaDao.delete(locality.getImage());
        }
        return super.delete(locality);
    }
}
