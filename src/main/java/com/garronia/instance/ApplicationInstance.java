/*
 * Holds the signed-in user as one static field shared across the app, and turns a bare class name
 * into a fully qualified one. getClassPackage tries each module package in a fixed order and asks
 * isClassExists, which loads the class by reflection. It returns the first match, or an empty
 * string when no package has the class.
 */
package com.garronia.instance;

import android.content.Context;

import com.garronia.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationInstance {

    /**
     * Null until setMemberObject or LoginManagerActivity.checkThemeModify assigns it, so every
     * reader must handle null.
     */
    public static User user = null;

    /**
     * The field is assigned only after conversion returns, so a JSONException leaves the previous
     * user in place.
     */
    public static void setMemberObject(Context context, JSONObject memberObj)  throws JSONException {
        user = User.convertToObject(memberObj);
    }

    public static void checkUserLogin(Context context) {
    }

    /**
     * For example, if a class with this name exists in both coupon and gallery, the coupon name is
     * returned because coupon is tried first. An empty string means no listed package holds the
     * class.
     */
    public static String getClassPackage(String className) {
        String packageName = "";
        String[] packageModules = {
                "com.garronia.module.coupon",
                "com.garronia.module.location",
                "com.garronia.module.moremenu",
                "com.garronia.module.news_feed",
                "com.garronia.module.playlist",
                "com.garronia.module.product_category",
                "com.garronia.module.product_feed",
                "com.garronia.module.information_category",
                "com.garronia.module.information_feed",
                "com.garronia.module.radio_category",
                "com.garronia.module.radio_station",
                "com.garronia.module.poster",
                "com.garronia.module.twitter",
                "com.garronia.module.facebook",
                "com.garronia.module.rssfeed",
                "com.garronia.module.calling",
                "com.garronia.module.contactus",
                "com.garronia.module.website",
                "com.garronia.module.instagram",
                "com.garronia.module.livestream",
                "com.garronia.module.member",
                "com.garronia.module.info_scanner",
                "com.garronia.module.video",
                "com.garronia.module.order",
                "com.garronia.module.form",
                "com.garronia.module.ebook",
                "com.garronia.module.ebook_category",
                "com.garronia.module.event",
                "com.garronia.module.event_category",
                "com.garronia.module.barcode_scanner",
                "com.garronia.module.notification",
                "com.garronia.module.gallery",
        };
        for (String pack : packageModules) {
            if (isClassExists(className, pack)) {
                packageName = pack + "." + className;
                return packageName;
            }
        }
        return packageName;
    }

    /**
     * Class.forName also initializes a class it finds, so its static initializers run on a hit.
     * Only ClassNotFoundException is caught, and any other loading error propagates.
     */
    private static boolean isClassExists(String className, String packageName) {
        boolean isClassExists = false;
        try {
            Class.forName(packageName + "." + className);
            isClassExists = true;
        } catch (ClassNotFoundException e) {}
        return isClassExists;
    }
}
