package com.renvilia.spotlime.manager;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class WebPageChecker {

    /**
     * @param assetManager Requires a context for getting the asset manager
     * @param filename Relative to the "web_pages/" assets folder, for example "login.html"
     * @return true if the filename exists on bundled html pages
     */
    public static boolean webPageExists(AssetManager assetManager, String filename){
        // Existence is tested by opening the asset. An IOException means absent and leaves false.
        // The stream is closed in finally, and a close failure does not change the result.
        boolean isPresent = false;
        InputStream ims = null;
        try
        {
            ims = assetManager.open("web_pages/" + filename);
            isPresent = true;

        }
        catch(IOException ex)
        {


        }
        finally {
            if (ims != null){
                try {
                    ims.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isPresent;
    }
}
