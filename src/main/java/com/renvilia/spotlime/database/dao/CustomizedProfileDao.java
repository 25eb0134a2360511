/*
 * Stores profiles together with their profile pictures. Every write first creates or updates the
 * picture and then writes the profile, so the profile row can refer to a stored picture. Deleting
 * removes the picture before the profile.
 */
package com.renvilia.spotlime.database.dao;

import com.renvilia.spotlime.model.Profile;
import com.renvilia.spotlime.model.ProfilePic;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomizedProfileDao extends BaseDaoImpl<Profile, Long> {

    private final Dao<ProfilePic, Long> profilePicDao;

    public CustomizedProfileDao(ConnectionSource connectionSource, Class<Profile> dataClass)
            throws SQLException
    {
        super(connectionSource, dataClass);
        profilePicDao = DaoManager.createDao(connectionSource, ProfilePic.class);
    }

    @Override
    public int create(Profile profile) throws SQLException {
        // Plain create still uses create-or-update for the picture, so an existing picture row is
        // refreshed rather than inserted again.
        profilePicDao.createOrUpdate(profile.getProfilePic());
        return super.create(profile);
    }

    @Override
    public Profile createIfNotExists(Profile profile) throws SQLException {
        // Even when the profile row already exists and is left as stored, the picture is still
        // created or updated.
        profilePicDao.createOrUpdate(profile.getProfilePic());
        return super.createIfNotExists(profile);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(Profile profile) throws SQLException {
        profilePicDao.createOrUpdate(profile.getProfilePic());
        return super.createOrUpdate(profile);
    }

    @Override
    public int delete(Profile profile) throws SQLException {
        profilePicDao.delete(profile.getProfilePic());
        return super.delete(profile);
    }
}
