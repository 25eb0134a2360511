/*
 * Both public methods pass a size word to one rewriter, which either replaces the type query
 * parameter or appends it.
 */
package com.renvilia.spotlime.utils;

/**
 * Rewrites a Facebook graph picture URL (…/{id}/picture) to ask for a given size.
 */
public class FacebookGraphUtils {

    public static String getSmallProfilePicture(String url) {
        return withPictureType(url, "small");
    }

    public static String getLargeProfilePicture(String url) {
        return withPictureType(url, "large");
    }

    private static String withPictureType(String url, String type) {
        if (url == null) {
            return null;
        }
        // ?type=normal becomes ?type=large. Every existing type parameter is replaced, and its ?
        // or & separator is kept through the captured group.
        if (url.matches(".*[?&]type=[^&]*.*")) {
            return url.replaceAll("([?&])type=[^&]*", "$1type=" + type);
        }
        // Without a type parameter one is appended, after & when the URL already has a query and
        // after ? when it has none.
        return url + (url.contains("?") ? "&" : "?") + "type=" + type;
    }
}
