package com.renvilia.spotlime.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvilia.R;
import com.renvilia.spotlime.model.EventSocialProfile;
import com.renvilia.spotlime.model.Profile;
import com.renvilia.spotlime.model.SocialUser;
import com.renvilia.spotlime.parsing.ResponseParser;
import com.j256.ormlite.dao.CloseableIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Utilities for managing the social following states.
 */
public class SocialFollowing {

    /**
     * A private preferences file used only for social data; clearSocialData wipes all of it.
     */
    private static SharedPreferences getSocialPreferences(Context ctx) {
        return ctx.getSharedPreferences("SOCIAL_PREFERENCE", Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty string when nothing has been saved yet; that value goes straight to
     * parseUsers.
     */
    private static String getFollowingUsersJson(Context ctx) {
        SharedPreferences pref = SocialFollowing.getSocialPreferences(ctx);
        if (pref.contains("FOLLOWING_USERS")) {
            return pref.getString("FOLLOWING_USERS", "");

        } else {
            return "";
        }
    }

    private static void saveFollowingUsers(Context ctx, Collection<SocialUser> followedUsers) {
        SharedPreferences pref = SocialFollowing.getSocialPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("FOLLOWING_USERS", serializeUsers(followedUsers));
        editor.apply();
    }

    /**
     * Clears every key in the social file, not just the followed list. It then drops all three
     * caches so the next getFollowedUsers reloads from the emptied store.
     */
    public static void clearSocialData(Context ctx) {
        SharedPreferences pref = SocialFollowing.getSocialPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear().apply();
        socialUsersById = null;
        socialUsersByUserId = null;
        socialUsersByFacebookId = null;
    }

    /**
     * Produces {"followedUsers": [...]} with one element per user, in the collection's iteration
     * order.
     */
    private static String serializeUsers(Collection<SocialUser> users) {
        Gson gson = new GsonBuilder().create();
        JsonArray usersJson = new JsonArray();

        for (SocialUser user : users) {
            usersJson.add(gson.toJsonTree(user));
        }

        JsonObject usersObject = new JsonObject();
        usersObject.add("followedUsers", usersJson);

        return usersObject.toString();
    }

    private static List<SocialUser> parseUsers(String usersAsJson) {
        return ResponseParser.parseFollowedUsers(usersAsJson);
    }

    /**
     * @return Gets the list of users that we are following.
     */
    public static Map<Long, SocialUser> getFollowedUsers(Context ctx) {
        // The maps are a process-wide cache. Only the first call, or the first after
        // clearSocialData, reads preferences. Later calls return the cached map without rereading.
        // indexUsers always assigns the map, so the result is never null.
        if (socialUsersById != null) {
            return socialUsersById;

        } else {
            String usersJson = getFollowingUsersJson(ctx);
            List<SocialUser> followedUsers = parseUsers(usersJson);

            indexUsers(followedUsers);

            if (socialUsersById != null) {
                return socialUsersById;

            } else {
                socialUsersById = new LinkedHashMap<>();
                return socialUsersById;
            }
        }
    }

    /**
     * Three views of the followed users, keyed by id, user id and Facebook id. Only the values of
     * socialUsersById are saved by followUser and unfollowUser. LinkedHashMap keeps insertion
     * order, so the saved order matches follow order.
     */
    private static Map<Long, SocialUser> socialUsersById, socialUsersByUserId, socialUsersByFacebookId;

    /**
     * @param ctx The Context from which to retrieve the preferences.
     * @param p The profile we want to check if we follow.
     * @return {@code true} if the profile is in our list of followed users, {@code false} otherwise.
     */
    public static boolean isProfileFollowing(Context ctx, Profile p) {
        // Called to load the caches. The key is the user id if positive, otherwise the Facebook id
        // if positive, otherwise -1. That one key is looked up in both the user-id and Facebook-id
        // maps.
        SocialFollowing.getFollowedUsers(ctx);
        long key = -1;

        if (p.getUserId() > 0) {
            key = p.getUserId();
        } else if (p.getFacebookId() > 0) {
            key = p.getFacebookId();
        }

        return (socialUsersByUserId != null && socialUsersByUserId.containsKey(key)) ||
                (socialUsersByFacebookId != null && socialUsersByFacebookId.containsKey(key));
    }

    /**
     * Searches existing followed users by the user ID of the profile, or by its Facebook ID
     * when it has no user ID.
     *
     * @param ctx The Context from which to retrieve the preferences.
     * @param p   The profile to search for.
     * @return The user if it is being followed, otherwise <code>null</code>.
     */
    public static SocialUser findFollowedUser(Context ctx, Profile p) {
        // Uses the same key choice as isProfileFollowing. An entry in the user-id map wins;
        // otherwise the Facebook-id map is used, giving null when neither holds the key.
        SocialFollowing.getFollowedUsers(ctx);
        long key = -1;

        if (p.getUserId() > 0) {
            key = p.getUserId();
        } else if (p.getFacebookId() > 0) {
            key = p.getFacebookId();
        }

        return socialUsersByUserId.containsKey(key) ?
                socialUsersByUserId.get(key) :
                socialUsersByFacebookId.get(key);
    }

    /**
     * @param ctx  The Context from which to retrieve the preferences.
     * @param user The user that we want to check if we follow.
     * @return {@code true} if the user is in our list of followed users, {@code false} otherwise.
     */
    public static boolean isFollowing(Context ctx, SocialUser user) {
        // Matches user.getId() against the user-id and Facebook-id maps, not against
        // socialUsersById.
        SocialFollowing.getFollowedUsers(ctx);

        return (socialUsersByUserId != null && socialUsersByUserId.containsKey(user.getId())) ||
                (socialUsersByFacebookId != null && socialUsersByFacebookId.containsKey(user.getId()));
    }

    @SuppressLint("UseSparseArrays")
    private static void indexUsers(List<SocialUser> users) {
        // Always replaces all three maps, even for a null or empty list, so the previous cache is
        // discarded. A later user with the same key overwrites the earlier one but keeps its
        // position. A null key only leaves that user out of that one map.
        socialUsersById = new LinkedHashMap<>();
        socialUsersByUserId = new LinkedHashMap<>();
        socialUsersByFacebookId = new LinkedHashMap<>();

        if (users != null && !users.isEmpty()) {
            for (SocialUser u : users) {
                if (u.getId() != null) {
                    socialUsersById.put(u.getId(), u);
                }

                if (u.getUserId() != null) {
                    socialUsersByUserId.put(u.getUserId(), u);
                }

                if (u.getFacebookId() != null) {
                    socialUsersByFacebookId.put(u.getFacebookId(), u);
                }
            }
        }
    }

    /**
     * Saves an entire list of users and replaces the user list currently used.
     *
     * @param ctx           The Context from which to retrieve the preferences.
     * @param followedUsers List of users to save.
     */
    public static void saveFollowedUsers(Context ctx, List<SocialUser> followedUsers) {
        // Persists first, then rebuilds all three caches from the same list.
        saveFollowingUsers(ctx, followedUsers);

        indexUsers(followedUsers);
    }

    /**
     * Saves an entire list of users and adds it to the user list currently used.
     *
     * @param ctx           The Context from which to retrieve the preferences.
     * @param followedUsers List of users to add.
     */
    public static void addFollowedUsers(Context ctx, List<SocialUser> followedUsers) {
        // Keeps the existing users in order and appends only those whose id is not in
        // socialUsersById yet. The stored list and the cached maps are both updated with the
        // merged users.
        Map<Long, SocialUser> old = getFollowedUsers(ctx);
        List<SocialUser> newUnique = new ArrayList<>();

        if (old != null) {
            newUnique.addAll(old.values());
            for (SocialUser u : followedUsers) {
                if (!old.containsKey(u.getId())) {
                    newUnique.add(u);
                }
            }

            saveFollowingUsers(ctx, newUnique);
            indexUsers(newUnique);

        } else {
            saveFollowingUsers(ctx, followedUsers);
        }
    }

    /**
     * Adds a user to the list of followed users.
     *
     * @param ctx  The Context from which to retrieve the preferences.
     * @param user The user to add.
     * @return <code>true</code> if the user has been correctly followed,
     * and <code>false</code> if the user was already followed.
     */
    public static boolean followUser(Context ctx, SocialUser user) {
        boolean ok = false;

        // isFollowing loads the caches, so socialUsersById is non-null below. Returns true only
        // when the user was newly added. The user-id and Facebook-id maps gain missing keys even
        // when the user was already followed.
        if (!isFollowing(ctx, user)) {
            socialUsersById.put(user.getId(), user);
            saveFollowingUsers(ctx, getFollowedUsers(ctx).values());
            ok = true;
        }

        if (user.getUserId() != null && !socialUsersByUserId.containsKey(user.getUserId())) {
            socialUsersByUserId.put(user.getUserId(), user);
        }

        if (user.getFacebookId() != null && !socialUsersByFacebookId.containsKey(user.getFacebookId())) {
            socialUsersByFacebookId.put(user.getFacebookId(), user);
        }

        return ok;
    }

    /**
     * Deletes a user from the list of followed users.
     *
     * @param ctx  The Context from which to retrieve the preferences.
     * @param user The user to delete.
     * @return <code>true</code> if the user has been correctly unfollowed,
     * and <code>false</code> if the user was not being previously followed.
     */
    public static boolean unfollowUser(Context ctx, SocialUser user) {
        boolean ok = false;

        // Mirror of followUser. Returns true only if the user was followed. The secondary maps
        // lose the user's keys either way.
        if (isFollowing(ctx, user)) {
            socialUsersById.remove(user.getId());
            saveFollowingUsers(ctx, getFollowedUsers(ctx).values());
            ok = true;
        }

        if (user.getUserId() != null && socialUsersByUserId.containsKey(user.getUserId())) {
            socialUsersByUserId.remove(user.getUserId());
        }

        if (user.getFacebookId() != null && socialUsersByFacebookId.containsKey(user.getFacebookId())) {
            socialUsersByFacebookId.remove(user.getFacebookId());
        }

        return ok;
    }

    /**
     * Get a count of the followed users, if any.
     *
     * @param ctx The Context from which to retrieve the preferences.
     * @return The count of existing followed users.
     */
    public static int getFollowedCount(Context ctx) {
        return (SocialFollowing.getFollowedUsers(ctx) != null ? SocialFollowing.getFollowedUsers(ctx).size() : 0);
    }

    /**
     * Capitalize first name
     */
    public static String capitalizeFirstName(String name) {
        // Takes the first space-separated word and uppercases its first character: "anna maria
        // rossi" gives "Anna". An empty first word is returned as is.
        String firstName = name.split(" ")[0];
        return (!firstName.isEmpty() ? firstName.substring(0, 1).toUpperCase() + firstName.substring(1) : firstName);
    }

    /**
     * Get remaining name
     */
    public static String getRemainingName(String name) {
        String remaining;
        // Cuts after the first word and the single space that follows it: "anna maria rossi" gives
        // "maria rossi". A one-word name gives "".
        if (capitalizeFirstName(name).length() != name.length()) {
            remaining = name.substring(capitalizeFirstName(name).length() + 1, name.length());
        } else {
            remaining = "";
        }

        return remaining;
    }

    /**
     * Empty for FRESH profiles, for a missing collection, and when no followed attender is found.
     * A random followed profile's first name is shown. One or two followed attenders pick their
     * own strings. Otherwise the count shown is total minus one, so 5 gives the name plus 4. Any
     * exception leaves the label empty, because the assignment is the last step.
     */
    public static String buildFollowingLabel(Context ctx, EventSocialProfile tmpSocialProfile) {
        List<Profile> followedProfiles = new ArrayList<>();
        String followedUserBox = "";

        if (tmpSocialProfile != null && !tmpSocialProfile.getType().equals("FRESH")) {
            if (tmpSocialProfile.getProfilesForeignCollection() != null) {
                try {
                    CloseableIterator<Profile> it = tmpSocialProfile.getProfilesForeignCollection().closeableIterator();
                    while (it.hasNext()) {
                        Profile p = it.next();
                        if (p != null && isProfileFollowing(ctx, p)) {
                            followedProfiles.add(p);
                        }
                    }
                    it.close();


                    if (followedProfiles.size() > 0 && tmpSocialProfile.getNumberOfFollowedAttenders() > 0) {
                        // Get a random profile form our follows
                        Random r = new Random();
                        // The bound is at least 1 because the list was checked to be non-empty.
                        int index = r.nextInt(followedProfiles.size());
                        // Set follow label

                        if (tmpSocialProfile.getNumberOfFollowedAttenders() == 1) {
                            followedUserBox = String.format(ctx.getString(R.string.social_box_following_label_single), capitalizeFirstName(findFollowedUser(ctx, followedProfiles.get(index)).getName()));

                        } else if (tmpSocialProfile.getNumberOfFollowedAttenders() == 2) {
                            followedUserBox = String.format(ctx.getString(R.string.social_box_following_label_double), capitalizeFirstName(findFollowedUser(ctx, followedProfiles.get(index)).getName()));

                        } else {
                            followedUserBox = String.format(ctx.getString(R.string.social_box_following_label_multiple), capitalizeFirstName(findFollowedUser(ctx, followedProfiles.get(index)).getName()), tmpSocialProfile.getNumberOfFollowedAttenders()-1);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return followedUserBox;
    }
}
