/*
 * Builds the channel plug-in at process start: the class named by the union_plugin meta-data is
 * created through a public (Context) constructor with this Application and stored in EgSDK.plugin,
 * then started. Any failure in that lookup is rethrown, stopping start-up.
 */
package com.obvadex.union.api;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.obvadex.union.link.AbsSdkPlugin;

/**
 * Creates the channel plug-in named by the "union_plugin" meta-data and hands it to EgSDK.
 */
public class EgApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            String pluginName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("union_plugin");
            EgSDK.plugin = (AbsSdkPlugin) Class.forName(pluginName).getConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            throw new RuntimeException("union plug-in not created", e);
        }
        // Outside the try, so errors from the plug-in's own start-up propagate unwrapped.
        EgSDK.plugin.onApplicationCreate(this);
    }
}
