package com.renvilia.spotlime.database.dao;

import com.renvilia.spotlime.database.interfaces.EventCategoryDao;
import com.renvilia.spotlime.model.EventCategory;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite DAO for EventCategory. Every override forwards to BaseDaoImpl unchanged, so saving or
 * deleting an event category touches only its own table. The log tag is a fixed string, not the
 * class name.
 */
public class CustomizedEventCategoryDao extends BaseDaoImpl<EventCategory, Long> implements EventCategoryDao {

    private static final String LOG_TAG = "CustomEventCategoryDao";
    public CustomizedEventCategoryDao(ConnectionSource connectionSource)
            throws SQLException
    {
        super(connectionSource, EventCategory.class);
    }

    @Override
    public EventCategory createIfNotExists(EventCategory eventCategory) throws SQLException {
        return super.createIfNotExists(eventCategory);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(EventCategory eventCategory) throws SQLException {
        return super.createOrUpdate(eventCategory);
    }

    @Override
    public int delete(EventCategory eventCategory) throws SQLException {


        return super.delete(eventCategory);
    }
}
