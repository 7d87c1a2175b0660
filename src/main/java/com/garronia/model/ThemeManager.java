/*
 * Assembles a theme from one JSON object: the spec first, then three menu lists and two button
 * settings that depend on it. It also copies the button settings onto the spec.
 * allThemeFilesExists then asks ThemeSpec and ThemeSpecTab whether the files each part refers to
 * are present. It combines their answers into one boolean and logs which parts are missing files.
 */
package com.garronia.model;

import android.content.Context;
import android.util.Log;

import com.garronia.application.MyApplication;

import java.util.List;

import org.json.JSONObject;

public class ThemeManager {
    public ThemeSpec spec;
    public List<ThemeSpecTab> tabMenus;
    public List<ThemeSpecTab> moreMenus;
    public List<ThemeSpecTab> memberMenus;
    public ThemeButtonBar buttonBar;
    public ThemeButtonBar buttonBack;

    /**
     * Returns null for null JSON. If "spec" is missing, it returns a manager whose other fields
     * stay null, because every menu needs spec.type. The tab menus pass spec.is_icon and true,
     * while the more and member menus always pass 1 and false.
     */
    public static ThemeManager convertToObject(Context context, JSONObject json) {
        ThemeManager manager = null;
        if (json != null) {
            final MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            manager = new ThemeManager();
            manager.spec = ThemeSpec.convertToObject(context, json.optJSONObject("spec"));
            if (manager.spec != null) {
                manager.tabMenus = ThemeSpecTab.convertToArray(context, json.optJSONArray("spec_tab"), applicationContext.SHOP_ID, manager.spec.type, manager.spec.is_icon, true);
                manager.moreMenus = ThemeSpecTab.convertToArray(context, json.optJSONArray("spec_more"), applicationContext.SHOP_ID, manager.spec.type, 1, false);
                manager.memberMenus = ThemeSpecTab.convertToArray(context, json.optJSONArray("member_menu"), applicationContext.SHOP_ID, manager.spec.type, 1, false);

                manager.buttonBar = ThemeButtonBar.convertToObject(json.optJSONObject("spec_button_bar"));
                manager.buttonBack = ThemeButtonBar.convertToObject(json.optJSONObject("spec_button_back"));

                // The button settings are copied onto spec so that code holding only the spec sees
                // them. When a button object is absent, the spec keeps what
                // ThemeSpec.convertToObject gave it.
                if (manager.buttonBar != null) {
                    // mapping
                    manager.spec.button_bar_image = manager.buttonBar.button_image;
                    manager.spec.button_bar_modify = manager.buttonBar.modify;
                    manager.spec.button_bar_color = manager.buttonBar.color;
                }

                if (manager.buttonBack != null) {
                    // mapping
                    manager.spec.back_button_image = manager.buttonBack.button_image;
                    manager.spec.back_button_modify = manager.buttonBack.modify;
                    manager.spec.back_button_color = manager.buttonBack.color;
                }

            }
        }
        return manager;
    }

    /**
     * manager must not be null, because its fields are read directly. A null menu list is skipped
     * and counts as present.
     */
    public static boolean allThemeFilesExists(final Context context, final ThemeManager manager) {
        boolean isFilesExists = true;
        isFilesExists &= ThemeSpec.themeFileExists(context, manager.spec);
        if (ThemeSpec.themeFileExists(context, manager.spec) == false)
            Log.i("TAG", "SPEC SOME FILE HIDE");
        if (manager.tabMenus != null) {
            // && short-circuits, so once a part has failed the result stays false, while the
            // separate if below still runs the check again to decide whether to log.
            isFilesExists = isFilesExists && ThemeSpecTab.themeFileExists(context, manager.tabMenus);
            if (ThemeSpecTab.themeFileExists(context, manager.tabMenus) == false)
                Log.i("TAG", "TAB MENUS SOME FILE HIDE");
        }
        if (manager.moreMenus != null) {
            isFilesExists = isFilesExists && ThemeSpecTab.themeFileExists(context, manager.moreMenus);
            if (ThemeSpecTab.themeFileExists(context, manager.moreMenus) == false)
                Log.i("TAG", "MORE MENUS SOME FILE HIDE");
        }
        if (manager.memberMenus != null) {
            isFilesExists = isFilesExists && ThemeSpecTab.themeFileExists(context, manager.memberMenus);
            if (ThemeSpecTab.themeFileExists(context, manager.memberMenus) == false) {
            }
        }
        return isFilesExists;
    }
}
