/*
 * Stores event social profiles together with the profiles that belong to them. Each save path
 * writes the social profile row first and then walks its profile array, setting the back-reference
 * and creating or updating each profile, so every profile row points at a stored parent. Deleting
 * walks the profiles in the foreign collection, removes each profile's picture and then the
 * profile, and finally removes the parent row.
 */
package com.renvilia.spotlime.database.dao;

import com.renvilia.spotlime.model.EventSocialProfile;
import com.renvilia.spotlime.model.Profile;
import com.renvilia.spotlime.model.ProfilePic;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomizedEventSocialProfileDao extends BaseDaoImpl<EventSocialProfile, Long> {

    private final Dao<Profile, Long> profileDao;
    private final Dao<ProfilePic, Long> profilePicDao;

    public CustomizedEventSocialProfileDao(ConnectionSource connectionSource, Class<EventSocialProfile> dataClass)
            throws SQLException
    {
        super(connectionSource, dataClass);
        profileDao = DaoManager.createDao(connectionSource, Profile.class);
        profilePicDao = DaoManager.createDao(connectionSource, ProfilePic.class);
    }

    @Override
    public int create(EventSocialProfile eventSocialProfile) throws SQLException {
        // The parent row is inserted before the profiles so that it has its id when they reference
        // it.
        int retVal = super.create(eventSocialProfile);
        Profile[] profiles = eventSocialProfile.getProfiles();
        if(profiles != null && profiles.length > 0){
            for(Profile profile : profiles){
                profile.setEventSocialProfile(eventSocialProfile);
                profileDao.createOrUpdate(profile);
            }
        }
        return retVal;
    }

    @Override
    public EventSocialProfile createIfNotExists(EventSocialProfile eventSocialProfile) throws SQLException {
        // When the id already exists, the base class returns the stored row. The profiles written
        // are then those taken from retVal, not from the argument.
        EventSocialProfile retVal = super.createIfNotExists(eventSocialProfile);
        Profile[] profiles = retVal.getProfiles();
        if(profiles != null && profiles.length > 0){
            for(Profile profile : profiles){
                profile.setEventSocialProfile(retVal);
                profileDao.createOrUpdate(profile);
            }
        }
        return retVal;
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(EventSocialProfile eventSocialProfile) throws SQLException {
        CreateOrUpdateStatus retVal = super.createOrUpdate(eventSocialProfile);
        Profile[] profiles = eventSocialProfile.getProfiles();
        if(profiles != null && profiles.length > 0){
            for(Profile profile : profiles){
                profile.setEventSocialProfile(eventSocialProfile);
                profileDao.createOrUpdate(profile);
            }
        }
        return retVal;
    }

    @Override
    public int delete(EventSocialProfile eventSocialProfile) throws SQLException {
        // Deletion uses the profiles foreign collection rather than the profiles array that the
        // save paths use.
        if (eventSocialProfile.getProfilesForeignCollection() != null) {
            for (Profile profile : eventSocialProfile.getProfilesForeignCollection()){
                profilePicDao.delete(profile.getProfilePic());
                profileDao.delete(profile);
            }
        }

        return super.delete(eventSocialProfile);
    }
}
