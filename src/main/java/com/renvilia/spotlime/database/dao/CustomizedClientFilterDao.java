/*
 * Stores client filters together with their event categories, venue categories and two optional
 * images. Before a filter row is written, generateDateTimes and generateOffset are called on it,
 * both category objects are written with create-or-update, and each image is pointed back at the
 * filter and written. Only then is the filter row saved, so it can refer to rows already stored.
 * Deleting removes both images and then the filter, and leaves the category rows in place.
 */
package com.renvilia.spotlime.database.dao;

import com.renvilia.spotlime.model.CategoryOfEvent;
import com.renvilia.spotlime.model.CategoryOfVenue;
import com.renvilia.spotlime.model.ClientFilter;
import com.renvilia.spotlime.model.MultimediaResource;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomizedClientFilterDao extends BaseDaoImpl<ClientFilter, Long> {

    private static final String LOG_TAG = CustomizedClientFilterDao.class.getSimpleName();
    /**
     * All three helper DAOs share the connection source given to the constructor, so every write
     * in one call goes to the same database.
     */
    private final Dao<CategoryOfEvent, Long> categoriesOfEventDao;
    private final Dao<CategoryOfVenue, Long> categoriesOfVenueDao;
    private final Dao<MultimediaResource, Long> multimediaResourceDao;


    public CustomizedClientFilterDao(ConnectionSource connectionSource, Class<ClientFilter> dataClass)
            throws SQLException
    {
        super(connectionSource, dataClass);
        this.categoriesOfEventDao = DaoManager.createDao(connectionSource, CategoryOfEvent.class);
        this.categoriesOfVenueDao = DaoManager.createDao(connectionSource, CategoryOfVenue.class);
        this.multimediaResourceDao = DaoManager.createDao(connectionSource, MultimediaResource.class);
    }

    @Override
    public int create(ClientFilter clientFilter) throws SQLException {
        return super.create(clientFilter);
    }

    @Override
    public ClientFilter createIfNotExists(ClientFilter clientFilter) throws SQLException {
        // Both generate calls run before anything is written, so the rows saved below reflect
        // whatever they set on the filter.
        clientFilter.generateDateTimes();
        clientFilter.generateOffset();

        // Categories are created or updated even on this path, so an existing category row is
        // overwritten with the values the filter holds.
        if (clientFilter.getCategoriesOfEvent() != null)
            categoriesOfEventDao.createOrUpdate(clientFilter.getCategoriesOfEvent());
        if (clientFilter.getCategoriesOfVenue() != null)
            categoriesOfVenueDao.createOrUpdate(clientFilter.getCategoriesOfVenue());


        // The back-reference is set before the image is written, so the stored resource carries
        // its filter link. On this path an image whose id already exists keeps its stored values.
        if (clientFilter.getImageIcon() != null) {
            clientFilter.getImageIcon().setFilter(clientFilter);
            multimediaResourceDao.createIfNotExists(clientFilter.getImageIcon());
        }
        if (clientFilter.getImagePicture() != null) {
            clientFilter.getImagePicture().setFilter(clientFilter);
            multimediaResourceDao.createIfNotExists(clientFilter.getImagePicture());
        }

        return super.createIfNotExists(clientFilter);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(ClientFilter clientFilter) throws SQLException {
        clientFilter.generateDateTimes();
        clientFilter.generateOffset();

        if (clientFilter.getCategoriesOfEvent() != null)
            categoriesOfEventDao.createOrUpdate(clientFilter.getCategoriesOfEvent());
        if (clientFilter.getCategoriesOfVenue() != null)
            categoriesOfVenueDao.createOrUpdate(clientFilter.getCategoriesOfVenue());


        // Unlike createIfNotExists, images are created or updated here, so changed image data
        // replaces the stored row.
        if (clientFilter.getImageIcon() != null) {
            clientFilter.getImageIcon().setFilter(clientFilter);
            multimediaResourceDao.createOrUpdate(clientFilter.getImageIcon());
        }
        if (clientFilter.getImagePicture() != null) {
            clientFilter.getImagePicture().setFilter(clientFilter);
            multimediaResourceDao.createOrUpdate(clientFilter.getImagePicture());
        }

        return super.createOrUpdate(clientFilter);
    }

    @Override
    public int delete(ClientFilter clientFilter) throws SQLException {

        if (clientFilter.getImageIcon() != null) {
            multimediaResourceDao.delete(clientFilter.getImageIcon());
        }

        if (clientFilter.getImagePicture() != null) {
            multimediaResourceDao.delete(clientFilter.getImagePicture());
        }

        return super.delete(clientFilter);
    }
}
