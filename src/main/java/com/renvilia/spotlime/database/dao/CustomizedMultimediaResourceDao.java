/*
 * Multimedia resources are stored with ORMLite through this DAO. Create-if-not-exists,
 * create-or-update and delete are overridden, but each only forwards to the base implementation,
 * so the behaviour is ORMLite's own.
 */
package com.renvilia.spotlime.database.dao;

import com.renvilia.spotlime.database.interfaces.MultimediaResourceDao;
import com.renvilia.spotlime.model.MultimediaResource;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomizedMultimediaResourceDao extends BaseDaoImpl<MultimediaResource, Long>
        implements MultimediaResourceDao {

    private static final String LOG_TAG = CustomizedMultimediaResourceDao.class.getSimpleName();

    public CustomizedMultimediaResourceDao(ConnectionSource connectionSource)
            throws SQLException
    {
        super(connectionSource, MultimediaResource.class);
    }

    @Override
    public MultimediaResource createIfNotExists(MultimediaResource multimediaResource)
            throws SQLException
    {
        return super.createIfNotExists(multimediaResource);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(MultimediaResource multimediaResource)
            throws SQLException
    {
        return super.createOrUpdate(multimediaResource);
    }

    /**
     * Deleting a resource here removes only its own row; any event, locality or filter that
     * pointed at it is not changed.
     */
    @Override
    public int delete(MultimediaResource multimediaResource) throws SQLException {
       return super.delete(multimediaResource);
    }


}
