/*
 * Runs the launch sequence: it loads the locally stored shop and theme and asks the server whether
 * they are still current. It downloads any missing or changed theme images into themeDir, then
 * opens the menu activity named by the theme alias or the target of a pushed notification. Control
 * flows from onCreate to ThemeTask (shop record), then _getThemeConfig and ThemeConfigTask (spec
 * and menus), then DownloadTask (files, rescaling, storage), and ends in _finishConfig; each stage
 * can jump straight to _finishConfig when nothing needs refreshing. The stages share the error
 * flags, forceUpdate, contentFiles and MyApplication's fields, and each task reference is cleared
 * when its task ends so the stage can be started again.
 */
package com.garronia.single_theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import co.th.nister.libraryproject.BitmapHelper;
import co.th.nister.libraryproject.DateHelper;
import co.th.nister.libraryproject.ScreenDeviceHelper;
import co.th.nister.libraryproject.StringHelper;
import co.th.nister.libraryproject.http.JsonHttpHelper;

import com.garronia.application.MyApplication;
import com.garronia.instance.ApplicationInstance;
import com.garronia.manager.LoginManagerUserPasswordActivity;
import com.garronia.menulayout.BGBottomColumnScrollActivity;
import com.garronia.menulayout.DashboardMenuLayoutActivity;
import com.garronia.menulayout.DashboardPortalMenuLayoutActivity;
import com.garronia.menulayout.DashboardSingleLineMenuLayoutActivity;
import com.garronia.menulayout.LineMenuLayoutActivity;
import com.garronia.menulayout.LineRightMenuLayoutActivity;
import com.garronia.menulayout.MainTabActivity;
import com.garronia.menulayout.MultipleColumnListMenuActivity;
import com.garronia.menulayout.SmartListCenterMenuActivity;
import com.garronia.menulayout.SmartListMenuActivity;
import com.garronia.menulayout.SmartListRightMenuActivity;
import com.garronia.menulayout.SportListMenuActivity;
import com.garronia.menulayout.TextListMenuLayoutActivity;
import com.garronia.model.Notification;
import com.garronia.model.Order;
import com.garronia.model.OrderItem;
import com.garronia.model.ServerResponse;
import com.garronia.model.ShippingMethod;
import com.garronia.model.Shop;
import com.garronia.model.ThemeManager;
import com.garronia.model.ThemeSpec;
import com.garronia.model.ThemeSpecTab;
import com.garronia.model.da.ShopDA;
import com.garronia.model.da.ThemeManagerDA;
import com.garronia.model.da.ThemeSpecDA;
import com.garronia.model.da.ThemeSpecMemberMenuDA;
import com.garronia.model.da.ThemeSpecMoreDA;
import com.garronia.model.da.ThemeSpecTabDA;
import com.garronia.model.da.UserDA;
import com.garronia.module.coupon.CouponDetailActivity;
import com.garronia.module.gallery.GalleryViewer01Activity;
import com.garronia.module.information_feed.InformationDetail01Activity;
import com.garronia.module.order.OrderDetailActivity;
import com.garronia.system.SystemManagerActivity;
import com.veinhorn.scrollgalleryview.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns up to one ThemeTask, one ThemeConfigTask and one DownloadTask at a time through the m*Task
 * fields; each field is set when its task starts and set back to null when it finishes or is
 * cancelled, which is what the "== null" guards test before starting another.
 */
public class SplashActivity extends Activity {

    // Set the duration of the splash screen(second)
    private static String TAG = SplashActivity.class.getName();
    /**
     * IntentLauncher multiplies this by 1000, so the value 1 gives a 1000 ms pause before
     * _finishConfig runs on the locally stored theme.
     */
    private static long SLEEP_TIME = 1;

    // MODE FOR FORCE UPDATE
    private boolean forceUpdate = false;

    // NOTIFICATION TYPE
    private boolean forceOpenApp = false;
    /**
     * Zero means no notification to open; any other value is compared against the
     * Notification.TYPE_* constants in openNotification, and _finishConfig only calls
     * openNotification when this is non-zero and notificationItemID is non-empty.
     */
    private int notificationType = 0;
    /**
     * Sent to the detail activity as the "ref_id" extra, or used as the order id for
     * TYPE_ORDER_STATUS; it is reset to "" together with notificationType whenever no target can
     * be opened, so the normal menu is used instead.
     */
    private String notificationItemID = "";

    // GLOBAL VARIABLE
    private ServerResponse serverResponse;
    /**
     * Set when the server answers with status 0 or the JSON cannot be parsed; each task's
     * onPreExecute resets it on the UI thread before its background work can set it again.
     */
    private boolean serverError = false;
    /**
     * Set on IOException during a fetch or download and read in onPostExecute to choose between
     * the retry dialog and _finishConfig with the stored theme.
     */
    private boolean networkFailed = false;
    /**
     * Rebuilt by ThemeConfigTask on each successful response and read by DownloadTask by index; it
     * stays null until the first successful config fetch, and ThemeConfigTask treats null or empty
     * as nothing to download.
     */
    private List<ContentFile> contentFiles;

    // THEME TASK
    private ThemeTask mThemeTask = null;
    private boolean loadedShopTask = false;

    // THEME CONFIG TASK
    private ThemeConfigTask mThemeConfigTask = null;

    // DOWNLOAD TASK
    private DownloadTask mDownloadTask = null;

    /**
     * Application-wide holder of SHOP_ID, the directory paths, shop, themeManager, bitmaps and
     * colours; the results computed here are written into it so the menu activities started later
     * can read them.
     */
    private MyApplication myApplication;
    /**
     * Created by onCreateDialog for progress_bar_type and shown while DownloadTask runs, through
     * showDialog in onPreExecute and dismissDialog in onPostExecute.
     */
    private ProgressDialog pDialog;

    /**
     * Dialog id passed to showDialog, dismissDialog and matched in onCreateDialog; all three must
     * use the same value.
     */
    public static final int progress_bar_type = 0;

    /**
     * Pairs the local file name under themeDir with the URL to fetch it from; the name is resolved
     * through themeFile before writing, so a name that would leave themeDir is not written.
     */
    private class ContentFile {
        public String name;
        public String url;

        public ContentFile(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    /**
     * These three flags start true so that, when no stored theme spec exists, ThemeConfigTask
     * skips the timestamp comparisons and queues every image; they are fields, so a retry starts
     * from the values left by the previous run.
     */
    boolean topUpdated = true;
    boolean tabUpdated = true;
    boolean contentUpdated = true;
    /**
     * Screen density from onCreate, multiplied into the target sizes in DownloadTask; with a
     * 720-pixel-wide screen and density 2 the top background is scaled to 1440 pixels wide.
     */
    private float density = 1;

    /**
     * Shown while ThemeConfigTask runs; cancelling it with the back key finishes the activity.
     */
    protected ProgressDialog progressDialog;

    /**
     * Shows or hides progressDialog only when its state differs, so repeated calls are harmless;
     * any exception thrown by show or dismiss is printed and swallowed rather than ending the
     * activity.
     */
    public void showProgress(boolean isShow) {

        // The dialog is created in onCreate, so a call before that point does nothing.
        if (progressDialog != null) {

            try {

                if (isShow) {

                    if (!progressDialog.isShowing()) {

                        progressDialog.show();
                    }

                } else {

                    if (progressDialog.isShowing()) {

                        progressDialog.dismiss();
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the launch extras, prepares the theme directories, diverts to the login or system tool
     * when no shop is set, loads the local user, theme and shop, and then starts either
     * IntentLauncher or ThemeTask.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object must be a MyApplication, or this cast throws ClassCastException.
        myApplication = (MyApplication) getApplicationContext();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.loading);
        progressDialog.setMessage(getString(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.wait_a_sec));
        // Outside taps cannot dismiss the dialog; only a cancel, such as the back key, does, and
        // that finishes the splash.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        showProgress(false);
                        // Finishing here ends the launch flow; onDestroy then cancels whatever
                        // task is still running.
                        finish();
                    }
                });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Kept as a field because DownloadTask multiplies the target bitmap sizes by it long after
        // onCreate.
        density = metrics.density;

        setContentView(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.layout.activity_splash);

        // Extras are null when the app is started without any, for example from the launcher,
        // which is why both reads check data first.
        Bundle data = getIntent().getExtras();
        // The item id is read only together with the type; if the key is absent from the extras
        // the id may be null, which TextUtils.isEmpty in _finishConfig treats as empty.
        if (data != null && data.containsKey("notification_type")) {
            notificationType = data.getInt("notification_type");
            notificationItemID = data.getString("notification_item_id");
        }

        if (data != null) {
            // Defaults to false, so only an explicit true skips the server check.
            forceOpenApp = data.getBoolean("force_open_app", false);
        }

        File sdRootDir = new File(myApplication.sdRootDir);
        // File.mkdir creates a single directory level and its result is ignored; sdRootDir is
        // created first so that a themeDir placed under it can be created next.
        if (!sdRootDir.exists()) {
            sdRootDir.mkdir();
        }

        File themeDir = new File(myApplication.themeDir);
        if (!themeDir.exists()) {
            themeDir.mkdir();
        }

        // SHOP_ID 0 means no shop has been chosen yet: preview builds go to the login screen and
        // system-tool builds go to the system manager; finish runs before startActivity so the
        // splash is not left on the back stack, and return skips all theme loading.
        if (myApplication.SHOP_ID == 0 && myApplication.IS_APP_PREVIEW) {
            Intent i = new Intent(SplashActivity.this, LoginManagerUserPasswordActivity.class);
            finish();
            startActivity(i);
            return;
        } else if (myApplication.SHOP_ID == 0 && myApplication.IS_SYSTEM_TOOL) {
            Intent i = new Intent(SplashActivity.this, SystemManagerActivity.class);
            finish();
            startActivity(i);
            return;
        }

        // Restores the signed-in user for this shop from local storage into
        // ApplicationInstance.user before any screen that reads it is opened.
        ApplicationInstance.user = UserDA.checkLogin(this, myApplication.SHOP_ID);

        // LOAD LOCAL DATA
        myApplication.themeManager = ThemeManagerDA.initialWithShop(this,
                myApplication.SHOP_ID);

        // Null on first launch, when nothing has been stored yet; ThemeTask then forces a full
        // theme download.
        myApplication.shop = ShopDA.initWithShop(this, myApplication.SHOP_ID);

        // forceUpdate is still false at this point, so IntentLauncher waits SLEEP_TIME and then
        // calls _finishConfig with whatever theme is stored, without contacting the server.
        if (forceOpenApp) {

            Log.i("TAG", "FORCE OPEN APP");
            IntentLauncher launcher = new IntentLauncher();
            launcher.start();

        } else if (myApplication.themeManager != null && myApplication.themeManager.spec != null) {
            // CHECK FILE THEME
            boolean allFileThemeExists = ThemeManager.allThemeFilesExists(this,
                    myApplication.themeManager);

            // Both branches start the same ThemeTask; the preset forceUpdate is recomputed there
            // after the shop record arrives, including a second check of the theme files.
            if (!allFileThemeExists) {
                Log.i(TAG, "FORCE UPDATE SOME FILE WAS DELETED");
                forceUpdate = true;

                mThemeTask = new ThemeTask();
                mThemeTask.execute((Void) null);
            } else {
                Log.i(TAG, "OPEN APPLICATION");
                mThemeTask = new ThemeTask();
                mThemeTask.execute((Void) null);
            }

        } else {
            // With no stored spec there is nothing to compare against, so the whole theme must be
            // fetched once the shop record arrives.
            forceUpdate = true;
            Log.i(TAG, "FORCE UPDATE THEME NULL");
            mThemeTask = new ThemeTask();
            mThemeTask.execute((Void) null);
        }
    }

    /**
     * Cancelling with interruption lets background work stop early, and AsyncTask then calls
     * onCancelled instead of onPostExecute, so no dialog or activity start is attempted from a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {

        if (mThemeTask != null) {
            mThemeTask.cancel(true);
            mThemeTask = null;
        }

        if (mThemeConfigTask != null) {
            mThemeConfigTask.cancel(true);
            mThemeConfigTask = null;
        }

        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }

        super.onDestroy();
    }

    /**
     * Thread that fetches the theme config when an update is forced,
     * otherwise sleeps for the time set before and finishes the configuration.
     */

    private class IntentLauncher extends Thread {
        /**
         * Runs on its own thread: a forced update is posted to the UI thread because
         * AsyncTask.execute must be called there, while the normal path sleeps on this thread and
         * calls _finishConfig, whose error dialog is itself posted with runOnUiThread.
         */
        @Override
        public void run() {

            if (forceUpdate) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        _getThemeConfig();

                    }
                });

            } else {

                try {
                    Thread.sleep(SLEEP_TIME * 1000);

                } catch (Exception e) {
                    // An interrupted sleep is only logged; _finishConfig still runs afterwards.
                    Log.e(TAG, e.getMessage());
                }

                _finishConfig();
            }
        }
    }

    /**
     * Fetches the shop record, copies its feature flags into the application, and decides whether
     * the theme needs refreshing; the Shop is returned to onPostExecute, or null when the request
     * failed or the server refused it.
     */
    private class ThemeTask extends AsyncTask<Void, Void, Shop> {

        @Override
        protected Shop doInBackground(Void... params) {

            Shop objShop = null;

            // Builds host/shop/key/token from the three application settings, for example a host
            // value followed by "/shop/", the key, "/" and the token.
            String url = String.format("%s/shop/%s/%s",
                    myApplication.API_HOSTNAME, myApplication.API_KEY,
                    myApplication.API_TOKEN);

            try {

                String responseString = JsonHttpHelper.getMethod(url);

                JSONObject responseObject = new JSONObject(responseString);

                // Status 0 is the server's refusal; ServerResponse keeps its code and detail so
                // onPostExecute can recognise a closed shop and show the server's message.
                int status = responseObject.getInt("status");
                if (status == 0) {

                    serverError = true;
                    serverResponse = new ServerResponse(responseObject);

                } else {

                    JSONObject data = responseObject.getJSONObject("data");

                    objShop = Shop.convertToObject(data);
                    Log.i("TAG", "IS RADIO LOCKSCREEN (ASYNC): " + objShop.is_radio_lockscreen_supported);

                    if (objShop != null) {
                        // The server sends these as integers, and only the value 1 turns the
                        // feature on.
                        myApplication.HTML_TEXT_SUPPORTED = objShop.enable_html_detail == 1;
                        myApplication.COUPON_ENABLED = objShop.enable_coupon == 1;
                    }

                    // Without a local shop there is nothing to compare against, so the full theme
                    // is downloaded.
                    if (myApplication.shop == null) {
                        forceUpdate = true;
                    } else {

                        // The theme counts as unchanged only when the stored and received
                        // theme_modify timestamps are equal and theme_doing is 0; equal timestamps
                        // with theme_doing 1 still force an update.
                        boolean themeUnchanged = DateHelper.isEqual(
                                myApplication.shop.theme_modify, objShop.theme_modify,
                                "yyyy-MM-dd HH:mm:ss")
                                && objShop.theme_doing == 0;
                        forceUpdate = !themeUnchanged;

                        if (!forceUpdate) {

                            // CHECK FILE THEME
                            boolean allFileThemeExists = ThemeManager
                                    .allThemeFilesExists(SplashActivity.this,
                                            myApplication.themeManager);

                            // Even with matching timestamps, a deleted local image forces the full
                            // theme fetch so it can be downloaded again.
                            if (!allFileThemeExists) {

                                forceUpdate = true;
                            }
                        }
                    }
                }

            } catch (IOException e) {

                // IOException from the HTTP call is treated as a network failure, which
                // onPostExecute handles by falling back to the stored theme.
                networkFailed = true;
                e.printStackTrace();

            } catch (JSONException e) {

                // A malformed body or a missing "status" or "data" key is reported as a server
                // error rather than a network failure.
                serverError = true;
                e.printStackTrace();
            }
            return objShop;
        }

        @Override
        protected void onPreExecute() {

            // The flags are fields shared with the other tasks, so they are cleared on the UI
            // thread before this run's background work can set them.
            networkFailed = false;
            serverError = false;
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {

            mThemeTask = null;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final Shop objShop) {

            // Cleared first so that a retry started from any dialog below can create a fresh
            // ThemeTask.
            mThemeTask = null;

            // On any error the closed-shop case is handled first; every other error continues with
            // whatever theme is stored, and _finishConfig shows its own retry dialog if none is.
            if (serverError || networkFailed) {

                // Only a refusal whose code equals SHOP_CLOSE_CODE shows the server's detail text;
                // other refusals fall through to _finishConfig.
                if (serverError && serverResponse != null && serverResponse.code.equals(myApplication.SHOP_CLOSE_CODE)
                        ) {

                    // SHOP NOT ACCEPTED

                    new AlertDialog.Builder(SplashActivity.this)
                            .setTitle(
                                    com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.warning)
                            .setMessage(serverResponse.detail)
                            .setPositiveButton(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {

                                            // OK sends the user to the home screen; the splash is
                                            // not finished here, and the return below keeps the
                                            // stored theme from being opened.
                                            Intent startMain = new Intent(
                                                    Intent.ACTION_MAIN);
                                            startMain
                                                    .addCategory(Intent.CATEGORY_HOME);
                                            startMain
                                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(startMain);
                                        }
                                    }).show();

                    return;
                }

                _finishConfig();

            } else {

                loadedShopTask = true;

                // An update is fetched when forceUpdate was set above or nothing is stored in
                // memory; a newer app version is checked first and, if found, blocks the theme
                // fetch.
                if (forceUpdate || myApplication.themeManager == null) {

                    // The version strings are compared as decimal numbers, so a server
                    // version_name of "2.1" against an APP_VERSION of "2.0" shows the update
                    // dialog; an empty version_name skips the check.
                    if (!(objShop.version_name.equals(""))
                            && Double.parseDouble(objShop.version_name) > Double
                            .parseDouble(myApplication.APP_VERSION)) {

                        new AlertDialog.Builder(SplashActivity.this)
                                .setTitle("Version " + objShop.version_name
                                        + " available to updated!")
                                .setMessage("Please update an application!")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Only a link starting with "http" is opened in the
                                        // browser; any other value finishes the splash instead.
                                        if (objShop.android_link.startsWith("http")) {
                                            Intent browserIntent = new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse(objShop.android_link));
                                            startActivity(browserIntent);
                                        } else {
                                            finish();
                                        }
                                    }
                                }).show();

                    } else {

                        // The new shop is kept in memory only; it is written to storage by
                        // ShopDA.updateShop later, in ThemeConfigTask or DownloadTask, once the
                        // theme has been processed.
                        myApplication.shop = objShop;
                        _getThemeConfig();
                    }

                    return;

                } else {

                    // No theme refresh is needed here, but the version check still runs before the
                    // stored theme is opened.
                    if (objShop != null) {

                        if (!(objShop.version_name.equals(""))
                                && Double.parseDouble(objShop.version_name) > Double
                                .parseDouble(myApplication.APP_VERSION)) {

                            // Unlike the branch above, this dialog always tries to open
                            // android_link as a URI, whatever its prefix.
                            new AlertDialog.Builder(SplashActivity.this)
                                    .setTitle("Version " + objShop.version_name
                                            + " available to updated!")
                                    .setMessage("Please update an application!")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {

                                            Intent browserIntent = new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse(objShop.android_link));
                                            startActivity(browserIntent);
                                        }
                                    }).show();

                            return;
                        }

                        // The latest shop record is stored before _finishConfig, because
                        // _finishConfig reloads the shop from ShopDA rather than using the
                        // in-memory one.
                        myApplication.shop = objShop;
                        ShopDA.updateShop(SplashActivity.this, objShop);
                    }

                    _finishConfig();
                }
            }
            super.onPostExecute(objShop);
        }
    }

    /**
     * Fetches the full theme (spec, tab, "more" and member menus), decides per image whether it
     * must be downloaded, deletes icons and stored rows that no longer exist, and replaces
     * themeManager in memory; storage is written later on the UI thread by onPostExecute or
     * DownloadTask.
     */
    private class ThemeConfigTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Same host, key and token as the shop request, with the "getTheme" path.
            String url = String.format("%s/getTheme/%s/%s",
                    myApplication.API_HOSTNAME, myApplication.API_KEY,
                    myApplication.API_TOKEN);

            try {
                String responseString = JsonHttpHelper.getMethod(url);

                JSONObject responseObject = new JSONObject(responseString);

                int status = responseObject.getInt("status");

                if (status == 0) {

                    serverError = true;
                    serverResponse = new ServerResponse(responseObject);

                } else {

                    // A fresh list on each successful response keeps a retry from downloading
                    // entries queued by an earlier run.
                    contentFiles = new ArrayList<ContentFile>();

                    // PARSE JSON
                    JSONObject data = responseObject.getJSONObject("data");
                    JSONObject spec = data.getJSONObject("spec");

                    // The spec "type" decides below whether content_menu_image is needed: only
                    // values above 1 queue it.
                    int navigation_type = spec.getInt("type");

                    ThemeSpec themeSpec = ThemeSpec.convertToObject(
                            SplashActivity.this, spec);

                    // Timestamp comparisons need a stored spec; without one the three flags keep
                    // their current values, which start as true.
                    if (myApplication.themeManager != null
                            && myApplication.themeManager.spec != null) {

                        if (themeSpec.top_bg != null
                                && !themeSpec.top_bg.equals("")) {
                            // The top image is refreshed when its timestamp differs, and not at
                            // all when the new spec has no top_bg.
                            topUpdated = !(DateHelper.isEqual(themeSpec.top_modify,
                                    myApplication.themeManager.spec.top_modify,
                                    "yyyy-MM-dd HH:mm:ss"));
                        } else {
                            topUpdated = false;
                        }

                        // isNull is true both for a missing "tab" key and an explicit JSON null,
                        // and either way the tab timestamp is not compared.
                        if (spec.isNull("tab")) {

                            tabUpdated = false;

                        } else {
                            tabUpdated = !(DateHelper.isEqual(themeSpec.tab_modify,
                                    myApplication.themeManager.spec.tab_modify,
                                    "yyyy-MM-dd HH:mm:ss"));
                        }

                        if (spec.isNull("content")) {

                            contentUpdated = false;

                        } else {
                            contentUpdated = !(DateHelper.isEqual(themeSpec.content_modify,
                                    myApplication.themeManager.spec.content_modify,
                                    "yyyy-MM-dd HH:mm:ss"));
                        }

                    }

                    // A missing local file overrides the timestamp result, so an image deleted
                    // from storage is downloaded again even when the server reports no change.
                    if (!(new File(myApplication.themeDir + File.separator + themeSpec.top_bg)
                            .exists())) {

                        topUpdated = true;
                    }

                    // TOP UPDATED
                    if (topUpdated) {

                        if (!themeSpec.top_bg.equals("")) {

                            // A "?" and 10 random characters are appended so every request URL
                            // differs, which stops an HTTP cache from serving an older copy of the
                            // same path; the file is saved under the plain name.
                            contentFiles
                                    .add(new ContentFile(
                                            themeSpec.top_bg,
                                            themeSpec.top_bg_path
                                                    + "?"
                                                    + StringHelper
                                                    .randomString(10)));
                        }
                    }


                    // The normal and active tab images are handled as a pair, so if either file is
                    // missing both are queued.
                    if (!(new File(myApplication.themeDir + File.separator + themeSpec.tab_bg)).exists()
                            || !(new File(myApplication.themeDir + File.separator + themeSpec.tab_bg_active)).exists()) {

                        tabUpdated = true;

                    }

                    if (tabUpdated) {

                        contentFiles
                                .add(new ContentFile(
                                        themeSpec.tab_bg,
                                        themeSpec.tab_bg_path
                                                + "?"
                                                + StringHelper
                                                .randomString(10)));

                        contentFiles
                                .add(new ContentFile(
                                        themeSpec.tab_bg_active,
                                        themeSpec.tab_bg_active_path
                                                + "?"
                                                + StringHelper
                                                .randomString(10)));
                    }

                    if (!(new File(myApplication.themeDir + File.separator + themeSpec.content_bg)).exists()) {

                        contentUpdated = true;
                    }

                    // The content menu image is checked only when is_tab is 0.
                    if (themeSpec.is_tab == 0 && !(new File(myApplication.themeDir + File.separator + themeSpec.content_menu_image)).exists()) {

                        contentUpdated = true;
                    }

                    // CONTENT UPDATED
                    if (contentUpdated) {

                        if (!themeSpec.content_bg.equals("")) {

                            contentFiles
                                    .add(new ContentFile(
                                            themeSpec.content_bg,
                                            themeSpec.content_bg_path
                                                    + "?"
                                                    + StringHelper
                                                    .randomString(10)));
                        }

                        // The content menu image is queued only when the spec type is above 1; for
                        // types 0 and 1 it is never downloaded even when contentUpdated is true.
                        if (navigation_type > 1) {

                            contentFiles
                                    .add(new ContentFile(
                                            themeSpec.content_menu_image,
                                            themeSpec.content_menu_image_path
                                                    + "?"
                                                    + StringHelper
                                                    .randomString(10)));
                        }

                    }

                    // SPEC TAB
                    JSONArray spec_tab = data.getJSONArray("spec_tab");

                    // Builds the new tab list from the JSON; the stored list is loaded next so
                    // tabs beyond the new count can be removed afterwards.
                    List<ThemeSpecTab> themeSpecTabs = ThemeSpecTab.convertToArray(
                            SplashActivity.this, spec_tab,
                            myApplication.SHOP_ID, themeSpec.type, spec.optInt("is_icon"), true);

                    List<ThemeSpecTab> oldThemeSpecTabs = ThemeSpecTabDA.initByShop(
                            SplashActivity.this, myApplication.SHOP_ID);

                    int numOfTab = themeSpecTabs.size();

                    // Tab icons are compared and downloaded only when the spec uses icons;
                    // otherwise no tab icon is queued or deleted.
                    if (themeSpec.is_icon > 0) {

                        for (int i = 0; i < numOfTab; i++) {

                            ThemeSpecTab tab = themeSpecTabs.get(i);
                            boolean forceTabUpdate = false;

                            // Each new tab is matched to the stored tab with the same seq; with no
                            // stored tab menus in memory every icon is queued.
                            if (myApplication.themeManager != null
                                    && myApplication.themeManager.tabMenus != null) {

                                ThemeSpecTab oldTab = ThemeSpecTabDA
                                        .getByShopAtSeq(SplashActivity.this,
                                                myApplication.SHOP_ID,
                                                tab.seq);

                                if (oldTab == null) {
                                    forceTabUpdate = true;

                                } else {
                                    // A changed timestamp deletes the old icon file first, through
                                    // themeFile so only a file inside themeDir can be removed, and
                                    // then queues the new icon.
                                    if (DateHelper.isEqual(tab.modify,
                                            oldTab.modify, "yyyy-MM-dd HH:mm:ss") == false) {

                                        if (!oldTab.icon_image.equals("")) {
                                            File iconImageFile = themeFile(oldTab.icon_image);

                                            if (iconImageFile != null) {
                                                iconImageFile.delete();
                                            }

                                        }

                                        forceTabUpdate = true;

                                    } else {
                                        // An unchanged tab still has its icon queued when the
                                        // stored file is missing.
                                        if (!(new File(myApplication.themeDir
                                                + File.separator
                                                + oldTab.icon_image))
                                                .exists()) {
                                            forceTabUpdate = true;
                                        }
                                    }
                                }
                            } else {

                                forceTabUpdate = true;
                            }

                            if (forceTabUpdate) {

                                if (!tab.icon_image.equals("")) {

                                    contentFiles
                                            .add(new ContentFile(
                                                    tab.icon_image,
                                                    tab.icon_image_path
                                                            + "?"
                                                            + StringHelper
                                                            .randomString(10)));
                                }

                            }
                        }

                        // Stored tabs at positions at or beyond the new count are removed: with 5
                        // stored and 3 new, the entries at indices 3 and 4 lose their icon file
                        // and their stored row by seq. This relies on the stored list being in the
                        // same order as the new one.
                        if (oldThemeSpecTabs != null) {
                            int maxOldTab = oldThemeSpecTabs.size();
                            for (int i = numOfTab; i < maxOldTab; i++) {

                                if (!oldThemeSpecTabs.get(i).icon_image
                                        .equals("")) {

                                    File iconImageFile = themeFile(oldThemeSpecTabs.get(i).icon_image);

                                    if (iconImageFile != null && iconImageFile.exists()) {

                                        iconImageFile.delete();
                                    }
                                }

                                ThemeSpecTabDA.deleteTabByShopAtSeq(
                                        SplashActivity.this, myApplication.SHOP_ID,
                                        oldThemeSpecTabs.get(i).seq);
                            }
                        }

                    }

                    // SPEC MORE
                    JSONArray spec_more = data.getJSONArray("spec_more");

                    // The "more" menus use the same ThemeSpecTab conversion with 1 in the argument
                    // that tabs take from is_icon, so their icons are always processed.
                    List<ThemeSpecTab> themeSpecMore = ThemeSpecTab.convertToArray(
                            SplashActivity.this, spec_more,
                            myApplication.SHOP_ID, themeSpec.type, 1, false);

                    List<ThemeSpecTab> oldThemeSpecMore = ThemeSpecMoreDA.initByShop(
                            SplashActivity.this, myApplication.SHOP_ID);

                    // The loop is bounded by the JSON array length but reads the converted list,
                    // so it relies on convertToArray returning one item per array element.
                    for (int i = 0, maxSpecMore = spec_more.length(); i < maxSpecMore; i++) {

                        ThemeSpecTab more = themeSpecMore.get(i);

                        boolean forceMoreUpdate = false;
                        if (myApplication.themeManager != null
                                && myApplication.themeManager.moreMenus != null) {

                            ThemeSpecTab oldMore = ThemeSpecMoreDA
                                    .getByShopAtSeq(SplashActivity.this,
                                            myApplication.SHOP_ID,
                                            more.seq);

                            if (oldMore == null) {

                                forceMoreUpdate = true;

                            } else {
                                if (DateHelper.isEqual(more.modify,
                                        oldMore.modify, "yyyy-MM-dd HH:mm:ss") == false) {

                                    if (!oldMore.icon_image.equals("")) {
                                        File iconImageFile = themeFile(oldMore.icon_image);

                                        if (iconImageFile != null && iconImageFile.exists()) {
                                            iconImageFile.delete();
                                        }

                                    }
                                    forceMoreUpdate = true;

                                } else {
                                    if (!(new File(myApplication.themeDir
                                            + File.separator
                                            + oldMore.icon_image)).exists()) {
                                        forceMoreUpdate = true;
                                    }
                                }
                            }
                        } else {
                            forceMoreUpdate = true;
                        }

                        if (forceMoreUpdate) {

                            if (!more.icon_image.equals("")) {

                                contentFiles
                                        .add(new ContentFile(
                                                more.icon_image,
                                                more.icon_image_path
                                                        + "?"
                                                        + StringHelper
                                                        .randomString(10)));
                            }

                        }
                    }

                    // Stored "more" entries beyond the new count get the same cleanup as surplus
                    // tabs: icon file deleted, then the row removed by seq.
                    if (oldThemeSpecMore != null) {
                        for (int i = spec_more.length(), maxSpecMore = oldThemeSpecMore
                                .size(); i < maxSpecMore; i++) {

                            if (!oldThemeSpecMore.get(i).icon_image.equals("")) {
                                File iconImageFile = themeFile(oldThemeSpecMore.get(i).icon_image);

                                if (iconImageFile != null && iconImageFile.exists()) {
                                    iconImageFile.delete();
                                }
                            }

                            ThemeSpecMoreDA.deleteByShopAtSeq(
                                    SplashActivity.this,
                                    myApplication.SHOP_ID,
                                    oldThemeSpecMore.get(i).seq);
                        }
                    }

                    // MEMBER MENU
                    List<ThemeSpecTab> themeSpecMemberMenus = new ArrayList<ThemeSpecTab>();
                    // member_menu is optional: when it is absent the list stays empty, stored
                    // member menus are neither compared nor deleted, and the empty list is what
                    // later gets written through updateByShop.
                    if (data.has("member_menu")) {
                        JSONArray member_menu = data.getJSONArray("member_menu");

                        themeSpecMemberMenus = ThemeSpecTab
                                .convertToArray(SplashActivity.this,
                                        member_menu, myApplication.SHOP_ID,
                                        themeSpec.type, 1, false);

                        List<ThemeSpecTab> oldThemeSpecMemberMenus = ThemeSpecMemberMenuDA
                                .initByShop(SplashActivity.this,
                                        myApplication.SHOP_ID);

                        for (int i = 0, maxSpecMemberMenu = member_menu.length(); i < maxSpecMemberMenu; i++) {

                            ThemeSpecTab memberMenu = themeSpecMemberMenus
                                    .get(i);

                            boolean forceMemberMenuUpdate = false;

                            if (myApplication.themeManager != null
                                    && myApplication.themeManager.memberMenus != null) {

                                ThemeSpecTab oldMemberMenu = ThemeSpecMemberMenuDA
                                        .getByShopAtSeq(SplashActivity.this,
                                                myApplication.SHOP_ID,
                                                memberMenu.seq);

                                if (oldMemberMenu == null) {

                                    forceMemberMenuUpdate = true;

                                } else {

                                    if (DateHelper.isEqual(memberMenu.modify,
                                            oldMemberMenu.modify,
                                            "yyyy-MM-dd HH:mm:ss") == false) {

                                        if (!oldMemberMenu.icon_image
                                                .equals("")) {

                                            File iconImageFile = themeFile(oldMemberMenu.icon_image);

                                            if (iconImageFile != null && iconImageFile.exists()) {
                                                iconImageFile.delete();
                                            }

                                        }
                                        forceMemberMenuUpdate = true;

                                    } else {
                                        if (!(new File(
                                                myApplication.themeDir
                                                        + File.separator
                                                        + oldMemberMenu.icon_image))
                                                .exists()) {

                                            forceMemberMenuUpdate = true;
                                        }
                                    }
                                }
                            } else {
                                forceMemberMenuUpdate = true;
                            }

                            if (forceMemberMenuUpdate) {
                                if (!memberMenu.icon_image.equals("")) {
                                    contentFiles
                                            .add(new ContentFile(
                                                    memberMenu.icon_image,
                                                    memberMenu.icon_image_path
                                                            + "?"
                                                            + StringHelper
                                                            .randomString(10)));
                                }
                            }
                        }

                        if (oldThemeSpecMemberMenus != null) {
                            for (int i = member_menu.length(), maxSpecMemberMenu = oldThemeSpecMemberMenus
                                    .size(); i < maxSpecMemberMenu; i++) {

                                if (!oldThemeSpecMemberMenus.get(i).icon_image
                                        .equals("")) {
                                    File iconImageFile = themeFile(oldThemeSpecMemberMenus
                                                    .get(i).icon_image);
                                    if (iconImageFile != null && iconImageFile.exists()) {
                                        iconImageFile.delete();
                                    }
                                }

                                ThemeSpecMemberMenuDA.deleteByShopAtSeq(
                                        SplashActivity.this,
                                        myApplication.SHOP_ID,
                                        oldThemeSpecMemberMenus.get(i).seq);
                            }
                        }

                    }

                    // Replaces the whole in-memory theme even though nothing has been stored yet;
                    // if the download then fails, memory holds the new spec while storage still
                    // holds the old one.
                    myApplication.themeManager = new ThemeManager();
                    myApplication.themeManager.spec = themeSpec;
                    myApplication.themeManager.tabMenus = themeSpecTabs;
                    myApplication.themeManager.moreMenus = themeSpecMore;
                    myApplication.themeManager.memberMenus = themeSpecMemberMenus;
                }

            } catch (IOException e) {

                // As in ThemeTask, IOException marks a network failure and JSONException a server
                // error; in both cases themeManager is not replaced.
                networkFailed = true;
                e.printStackTrace();

            } catch (JSONException e) {

                serverError = true;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {

            mThemeConfigTask = null;
            showProgress(false);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {

            // Cleared before any branch so a retry from the dialogs below can start a new
            // ThemeConfigTask.
            mThemeConfigTask = null;
            showProgress(false);

            // Any queued file hands off to DownloadTask, which stores the theme and calls
            // _finishConfig itself; error flags are not checked in this branch.
            if (contentFiles != null && contentFiles.size() > 0) {

                // Prevents a second DownloadTask from being started while one is still running.
                if (mDownloadTask != null) {
                    return;
                }

                mDownloadTask = new DownloadTask();
                mDownloadTask.execute();

            } else {

                // Nothing to download and an error occurred: a closed shop shows the server
                // message, a usable stored theme is opened, and otherwise the user is offered a
                // retry.
                if (networkFailed || serverError) {

                    if (serverError && serverResponse != null && serverResponse.code.equals(myApplication.SHOP_CLOSE_CODE)
                            ) {

                        // SHOP NOT ACCEPTED

                        new AlertDialog.Builder(SplashActivity.this)
                                .setTitle(
                                        com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.warning)
                                .setMessage(serverResponse.detail)
                                .setPositiveButton(
                                        com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.ok,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                Intent startMain = new Intent(
                                                        Intent.ACTION_MAIN);
                                                startMain
                                                        .addCategory(Intent.CATEGORY_HOME);
                                                startMain
                                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(startMain);
                                            }
                                        }).show();

                        return;
                    }

                    // A stored spec and tab list are enough to open the app offline with the
                    // previous theme.
                    if (myApplication.themeManager != null
                            && myApplication.themeManager.spec != null
                            && myApplication.themeManager.tabMenus != null) {

                        _finishConfig();

                    } else {

                        // Retry runs the config fetch again; cancel only closes the dialog,
                        // leaving the splash open with nothing running.
                        new AlertDialog.Builder(SplashActivity.this)
                                .setTitle(
                                        co.th.nister.libraryproject.R.string.network_unavailable)
                                .setMessage(
                                        getString(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.network_unavailable_desc))
                                .setPositiveButton(
                                        com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.retry,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                _getThemeConfig();
                                            }
                                        })
                                .setNegativeButton(
                                        com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.cancel,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        }

                                ).show();
                    }

                } else {

                    // Success with no images to fetch: the new shop and every theme part held in
                    // memory are written to storage before the app is opened.
                    ShopDA.updateShop(SplashActivity.this,
                            myApplication.shop);

                    if (myApplication.themeManager != null) {

                        if (myApplication.themeManager.spec != null) {

                            ThemeSpecDA
                                    .updateThemeSpecByShop(
                                            SplashActivity.this,
                                            myApplication.SHOP_ID,
                                            myApplication.themeManager.spec);
                        }

                        if (myApplication.themeManager.tabMenus != null) {

                            ThemeSpecTabDA.updateByShop(SplashActivity.this,
                                    myApplication.SHOP_ID,
                                    myApplication.themeManager.tabMenus);
                        }

                        if (myApplication.themeManager.moreMenus != null) {

                            ThemeSpecMoreDA.updateByShop(SplashActivity.this,
                                    myApplication.SHOP_ID,
                                    myApplication.themeManager.moreMenus);
                        }

                        if (myApplication.themeManager.memberMenus != null) {

                            ThemeSpecMemberMenuDA.updateByShop(SplashActivity.this,
                                    myApplication.SHOP_ID,
                                    myApplication.themeManager.memberMenus);
                        }
                    }

                    _finishConfig();
                }
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            networkFailed = false;
            serverError = false;
            // Shown here on the UI thread and hidden in both onPostExecute and onCancelled.
            showProgress(true);
            super.onPreExecute();
        }
    }

    /**
     * Starts a ThemeConfigTask unless one is already running; it must be called on the UI thread,
     * which is why IntentLauncher posts it there with runOnUiThread.
     */
    private void _getThemeConfig() {

        if (mThemeConfigTask == null) {
            mThemeConfigTask = new ThemeConfigTask();
            mThemeConfigTask.execute();
        }
    }

    /**
     * Legacy managed-dialog hook: showDialog calls this the first time progress_bar_type is shown
     * and reuses the returned dialog after that; cancelling it finishes the activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {

            case progress_bar_type:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage(getString(R.string.loading));
                pDialog.setCanceledOnTouchOutside(false);

                pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        showProgress(false);
                        finish();
                    }
                });

                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Downloads every queued ContentFile into themeDir in the background, then on the UI thread
     * rescales the layout images, stores the theme and opens the app, or offers a retry when a
     * download fails.
     */
    class DownloadTask extends AsyncTask<Void, String, String> {

        @Override
        protected void onPreExecute() {

            networkFailed = false;
            serverError = false;
            super.onPreExecute();
            // Called after the flags are reset so that the dialog is visible for the whole
            // download.
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(Void... params) {

            int count;
            String[] files = null;

            try {
                // The URLs are copied in the same order as contentFiles, so files[i] and
                // contentFiles.get(i).name always refer to the same entry.
                files = new String[contentFiles.size()];
                for (int i = 0, max = contentFiles.size(); i < max; i++) {
                    files[i] = contentFiles.get(i).url;
                }

                long total = 0;
                int allTotal = 0;

                for (int i = 0, maxFiles = files.length; i < maxFiles; i++) {

                    if (files[i] != null && !files[i].equals("")) {

                        Log.i("TAG", "FILE: " + files[i]);
                        // Only URLs containing "http" are fetched; any other entry is skipped
                        // without marking a failure.
                        if (files[i].contains("http")) {

                            URL url = new URL(files[i]);
                            try {
                                URLConnection connection = url.openConnection();
                                // Allows up to 120000 ms, two minutes, to connect; no read timeout
                                // is set, so a stalled transfer is bounded only by the platform
                                // default.
                                connection.setConnectTimeout(120000);

                                // themeFile returns null for a name that resolves outside
                                // themeDir; the FileNotFoundException thrown here is caught below,
                                // so that file is skipped and the loop continues.
                                File dest = themeFile(contentFiles.get(i).name);
                                if (dest == null) {
                                    throw new FileNotFoundException(contentFiles.get(i).name);
                                }

                                // try-with-resources closes both streams even when reading or
                                // writing fails.
                                try (InputStream input = new BufferedInputStream(
                                        connection.getInputStream());
                                     OutputStream output = new FileOutputStream(dest)) {
                                    Log.i("TAG", "URL: " + files[i] + " SAVE TO: "
                                            + myApplication.themeDir + File.separator
                                            + contentFiles.get(i).name);

                                    byte data[] = new byte[1024];
                                    total = allTotal;
                                    while ((count = input.read(data)) != -1) {
                                        total += count;
                                        output.write(data, 0, count);
                                    }

                                    allTotal += total;

                                    output.flush();
                                }

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                                networkFailed = true;
                                return null;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Catches what the inner block does not, such as a malformed URL from new URL, and
                // treats it as a network failure.
                networkFailed = true;
                e.printStackTrace();
                Log.i("SplashScreenActivity", "Exception Error: "
                        + e.getMessage());

            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String result) {

            mDownloadTask = null;
            // Closes the managed dialog opened by showDialog in onPreExecute; the task reference
            // is cleared before it so the retry button can start a new task.
            dismissDialog(progress_bar_type);

            // Yes reruns DownloadTask over the same contentFiles list, fetching every queued file
            // again, including those already saved; No finishes the splash.
            if (networkFailed) {

                Log.i("TAG", "NETWORK UNAVAILABLE");

                new AlertDialog.Builder(SplashActivity.this)
                        .setTitle(co.th.nister.libraryproject.R.string.network_unavailable)
                        .setMessage(
                                getString(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.retry_ask))
                        .setPositiveButton(
                                com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        if (mDownloadTask == null) {

                                            mDownloadTask = new DownloadTask();
                                            mDownloadTask.execute();

                                        }
                                    }
                                })
                        .setNegativeButton(
                                com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.no,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        finish();
                                    }
                                }).show();

            } else {

                // Runs on the UI thread: each layout image is loaded from disk, scaled to the
                // screen, and written back under the same name, whether or not it was downloaded
                // in this pass.
                int screenWidth = ScreenDeviceHelper
                        .width(SplashActivity.this);
                int screenHeight = ScreenDeviceHelper
                        .height(SplashActivity.this);

                // NAVIGATION HEIGHT
                int navigation_height = screenWidth / 8;

                // CONTENT TOP HEIGHT
                int content_top_height;
                // The content top height steps with screen width: below 480 gives 50, 480 to 599
                // gives 55, and 600 or more gives 65.
                if (screenWidth < 480) {
                    content_top_height = 50;
                } else if (screenWidth < 600) {
                    content_top_height = 55;
                } else {
                    content_top_height = 65;
                }

                Bitmap top_bg_bitmap, tab_bg_bitmap, content_menu_image, top_bg;

                if (!myApplication.themeManager.spec.top_bg
                        .equals("")) {

                    top_bg = BitmapHelper.getBitmapFromFile(myApplication.themeDir
                            + File.separator
                            + myApplication.themeManager.spec.top_bg);
                    if (top_bg != null) {

                        // Scaled to screenWidth by navigation_height, both multiplied by density:
                        // with 720 pixels and density 2 the result is 1440 by 180.
                        top_bg_bitmap = Bitmap
                                .createScaledBitmap(
                                        top_bg,
                                        Math.round(screenWidth * density),
                                        Math.round(navigation_height * density),
                                        true);
                        top_bg = null;
                        saveFile(top_bg_bitmap,
                                myApplication.themeManager.spec.top_bg);
                        top_bg_bitmap = null;

                    }
                }


                if (!myApplication.themeManager.spec.tab_bg
                        .equals("")) {
                    tab_bg_bitmap = BitmapHelper.getBitmapFromFile(myApplication.themeDir
                            + File.separator
                            + myApplication.themeManager.spec.tab_bg);
                    if (tab_bg_bitmap != null) {

                        // Scaled to screenWidth by content_top_height times density: with 720
                        // pixels, a height of 65 and density 2 the result is 1440 by 130.
                        tab_bg_bitmap = Bitmap.createScaledBitmap(
                                tab_bg_bitmap,
                                Math.round(screenWidth * density),
                                Math.round(content_top_height * density),
                                true);

                        saveFile(tab_bg_bitmap,
                                myApplication.themeManager.spec.tab_bg);
                        tab_bg_bitmap = null;
                    }

                }


                if (!myApplication.themeManager.spec.content_menu_image
                        .equals("")) {
                    content_menu_image = BitmapHelper
                            .getBitmapFromFile(myApplication.themeDir
                                    + File.separator
                                    + myApplication.themeManager.spec.content_menu_image);

                    if (content_menu_image != null) {

                        int imageWidth = content_menu_image.getWidth();
                        int imageHeight = content_menu_image.getHeight();
                        float scale = 1;

                        // The menu image shrinks only when it is wider than the screen and the
                        // shrunk height still reaches the screen height: 1080x2400 on a 720x1280
                        // screen gives scale 0.667 and 720x1600, while 1080x1200 would shrink to
                        // 800 high, below 1280, so scale returns to 1 and it stays 1080x1200.
                        if (imageWidth > screenWidth) {

                            scale = screenWidth / (float) imageWidth;

                            if (imageHeight * scale < screenHeight) {
                                scale = 1;
                            }
                        }

                        Log.i("TAG", "IMAGE WIDTH: " + imageWidth
                                + ", HEIGHT: " + imageHeight + ", SCALE: "
                                + scale + ", WIDTH SCALE: "
                                + ((int) (imageWidth * scale))
                                + ", SCREEN WIDTH:" + screenWidth);

                        // The casts truncate, so 1080 x 0.6667 may become 719 rather than 720.
                        Bitmap image = Bitmap.createScaledBitmap(
                                content_menu_image,
                                (int) (imageWidth * scale),
                                (int) (imageHeight * scale), true);

                        saveFile(image,
                                myApplication.themeManager.spec.content_menu_image);
                        image = null;

                    }

                }


                // Stores the shop and every theme part only after all images are saved, then opens
                // the app with them.
                ShopDA.updateShop(SplashActivity.this,
                        myApplication.shop);

                ThemeSpecDA.updateThemeSpecByShop(SplashActivity.this,
                        myApplication.SHOP_ID,
                        myApplication.themeManager.spec);

                ThemeSpecTabDA.updateByShop(SplashActivity.this,
                        myApplication.SHOP_ID,
                        myApplication.themeManager.tabMenus);

                ThemeSpecMoreDA.updateByShop(SplashActivity.this,
                        myApplication.SHOP_ID,
                        myApplication.themeManager.moreMenus);

                ThemeSpecMemberMenuDA.updateByShop(SplashActivity.this,
                        myApplication.SHOP_ID,
                        myApplication.themeManager.memberMenus);

                _finishConfig();
            }
        }

    }

    /**
     * Opens the screen for the pushed item: content types map straight to their detail activity
     * with the item id as "ref_id", order status needs an asynchronous order lookup first, and any
     * other type clears the notification and falls back to the normal menu.
     */
    private void openNotification() {

        Intent intent = null;

        if (notificationType == Notification.TYPE_PRODUCT) {
            intent = new Intent(this, com.garronia.module.product_feed.Detail01Activity.class);
        } else if (notificationType == Notification.TYPE_NEWS) {
            intent = new Intent(this,
                    com.garronia.module.news_feed.Detail01Activity.class);
        } else if (notificationType == Notification.TYPE_COUPON) {
            intent = new Intent(this,
                    CouponDetailActivity.class);
        } else if (notificationType == Notification.TYPE_INFORMATION) {
            intent = new Intent(this,
                    InformationDetail01Activity.class);
        } else if (notificationType == Notification.TYPE_EBOOK) {
            intent = new Intent(this,
                    com.garronia.module.ebook.Detail01Activity.class);
        } else if (notificationType == Notification.TYPE_EVENT) {
            intent = new Intent(this,
                    com.garronia.module.event.Detail01Activity.class);
        } else if (notificationType == Notification.TYPE_GALLERY) {
            intent = new Intent(this,
                    GalleryViewer01Activity.class);
        }

        if (intent == null) {

            if (notificationType == Notification.TYPE_ORDER_STATUS) {

                // Loads the order by id together with a device-token check; a null order clears
                // the notification so _finishConfig opens the normal menu instead of calling this
                // again.
                Order.getDetailAndCheckDeviceToken(this, notificationItemID, new Order.OnOrderDetailResponseListener() {

                    @Override
                    public void onEventListener(Order order, List<OrderItem> orderItems, ShippingMethod shippingMethod, ServerResponse serverResponse) {

                        if (order == null) {

                            notificationType = 0;
                            notificationItemID = "";

                            _finishConfig();

                        } else {

                            Intent intent = new Intent(SplashActivity.this,
                                    OrderDetailActivity.class);
                            intent.putExtra("order", order);

                            startActivity(intent);
                            finish();
                        }

                    }

                });


            } else {

                notificationType = 0;
                notificationItemID = "";

                _finishConfig();

            }

        } else {

            intent.putExtra("ref_id", notificationItemID);
            // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, Honeycomb, so older systems get
            // NEW_TASK and CLEAR_TOP alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            startActivity(intent);
            finish();
        }
    }

    /**
     * Reloads the stored shop, loads the theme bitmaps and colours into the application, and opens
     * either the notification target or the menu activity for the spec alias. It can run on
     * IntentLauncher's thread, so its error dialog is posted to the UI thread.
     */
    private void _finishConfig() {

        // The shop is read from storage, so a shop that was only held in memory is replaced by the
        // stored record here.
        myApplication.shop = ShopDA.initWithShop(this, myApplication.SHOP_ID);

        if (myApplication.themeManager != null && myApplication.themeManager.spec != null) {

            // Both bitmaps are loaded once here and kept on the application for the menu screens.
            myApplication.topBG = BitmapHelper.getBitmapFromFile(myApplication.themeDir + File.separator + myApplication.themeManager.spec.top_bg);

            // CONTENT BG
            myApplication.contentBG = BitmapHelper.getBitmapFromFile(myApplication.themeDir + File.separator + myApplication.themeManager.spec.content_bg);
            try {
                // The colour is a six-digit hex string; subtracting 0x1000000 sets the alpha to
                // FF: "FF0000" gives 0xFF0000 - 0x1000000 = -65536, which is 0xFFFF0000, opaque
                // red. A value that cannot be parsed, such as one with a leading "#" or eight
                // digits that overflow parseInt, falls back to opaque black, -16777216.
                myApplication.contentTopicColor = (Integer.parseInt(myApplication.themeManager.spec.content_topic_color, 16) - 0x1000000);
            } catch (Exception e) {

                e.printStackTrace();
                myApplication.contentTopicColor = (Integer.parseInt("000000", 16) - 0x1000000);
            }

            try {
                myApplication.contentDetailColor = (Integer.parseInt(myApplication.themeManager.spec.content_detail_color, 16) - 0x1000000);
            } catch (Exception e) {

                e.printStackTrace();
                myApplication.contentDetailColor = (Integer.parseInt("000000", 16) - 0x1000000);
            }

            try {
                myApplication.tabColor = Integer.parseInt(myApplication.themeManager.spec.tab_font_color, 16) - 0x1000000;
            } catch (Exception e) {
                e.printStackTrace();
                myApplication.tabColor = Integer.parseInt("000000", 16) - 0x1000000;
            }


            try {
                myApplication.tabColorActive = Integer.parseInt(myApplication.themeManager.spec.tab_font_color_active, 16) - 0x1000000;
            } catch (Exception e) {
                e.printStackTrace();
                myApplication.tabColorActive = Integer.parseInt("000000", 16) - 0x1000000;
            }

            try {
                myApplication.navColor = Integer.parseInt(myApplication.themeManager.spec.top_font_color, 16) - 0x1000000;
            } catch (Exception e) {

                e.printStackTrace();
                myApplication.navColor = Integer.parseInt("000000", 16) - 0x1000000;
            }


            // A notification is opened only when both the type and the item id were supplied in
            // the launch extras.
            if (!TextUtils.isEmpty(notificationItemID)
                    && notificationType != 0) {

                openNotification();

            } else {

                Intent intent = null;

                // Each alias selects one menu layout activity; an alias not listed leaves intent
                // null, so nothing is started and the splash stays on screen.
                if (myApplication.themeManager.spec.alias.equals("TAB")) {
                    intent = new Intent(SplashActivity.this, MainTabActivity.class);
                } else if (myApplication.themeManager.spec.alias.equals("DASHBOARD")) {
                    intent = new Intent(SplashActivity.this, DashboardMenuLayoutActivity.class);
                } else if (myApplication.themeManager.spec.alias.equals("LINE")) {
                    intent = new Intent(SplashActivity.this, LineMenuLayoutActivity.class);
                } else if (myApplication.themeManager.spec.alias.equals("RIGHT_LINE")) {
                    intent = new Intent(SplashActivity.this, LineRightMenuLayoutActivity.class);
                } else if (myApplication.themeManager.spec.alias.equals("MENU_LIST")) {
                    intent = new Intent(SplashActivity.this, TextListMenuLayoutActivity.class);
                } else if (myApplication.themeManager.spec.alias.equals("DASHBOARD_PORTAL")) {
                    intent = new Intent(SplashActivity.this, DashboardPortalMenuLayoutActivity.class);
                } else if (myApplication.themeManager.spec.alias.equals("SMART_LIST")) {
                    intent = new Intent(SplashActivity.this, SmartListMenuActivity.class);
                } else if (myApplication.themeManager.spec.alias.equals("SMART_LIST_RIGHT")) {
                    intent = new Intent(SplashActivity.this, SmartListRightMenuActivity.class);
                } else if (myApplication.themeManager.spec.alias.equals("SMART_LIST_CENTER")) {
                    intent = new Intent(SplashActivity.this, SmartListCenterMenuActivity.class);
                } else if (myApplication.themeManager.spec.alias.equals("SPORT_LIST")) {
                    intent = new Intent(SplashActivity.this, SportListMenuActivity.class);
                } else if (myApplication.themeManager.spec.alias.equals("DASHBOARD_SINGLE_LINE")) {
                    intent = new Intent(SplashActivity.this, DashboardSingleLineMenuLayoutActivity.class);
                } else if (myApplication.themeManager.spec.alias.equals("MULTI_COLUMN_LIST")) {
                    intent = new Intent(SplashActivity.this, MultipleColumnListMenuActivity.class);
                } else if (myApplication.themeManager.spec.alias.equals("BG_BOTTOM_COLUMN_SCROLL")) {
                    intent = new Intent(SplashActivity.this, BGBottomColumnScrollActivity.class);
                }

                if (intent != null) {
                    startActivity(intent);
                    // Finished after starting the menu so Back from the menu does not return to
                    // the splash.
                    finish();
                }
            }

        } else {

            // Posted to the UI thread because this method may be running on IntentLauncher's
            // thread, where a dialog cannot be shown.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    new AlertDialog.Builder(SplashActivity.this)
                            .setTitle(
                                    com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.error_not_found_application_theme)
                            .setMessage(
                                    getString(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.retry_ask))
                            .setPositiveButton(
                                    com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.yes,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            // Yes restarts the whole sequence from the shop
                                            // request.
                                            mThemeTask = new ThemeTask();
                                            mThemeTask.execute((Void) null);
                                        }
                                    })
                            .setNegativeButton(
                                    com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.no,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            finish();
                                        }
                                    }).show();
                }
            });
        }
    }

    /**
     * Writes a bitmap over the theme file with the given name, as PNG, for which the quality value
     * 85 is ignored because PNG is lossless; a name rejected by themeFile writes nothing, and
     * write errors are only printed.
     */
    private void saveFile(Bitmap bitmap, String filename) {

        File dest = themeFile(filename);
        if (dest == null) {
            return;
        }

        try (FileOutputStream out = new FileOutputStream(dest)) {

            bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
            out.flush();

        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    /**
     * Resolves a name inside themeDir, returning null when the canonical path does not lie
     * strictly under the canonical themeDir: "top.png" yields themeDir/top.png, while
     * "../other.png" resolves outside and yields null. An IOException while resolving also yields
     * null.
     */
    private File themeFile(String name) {

        try {
            File base = new File(myApplication.themeDir).getCanonicalFile();
            File file = new File(myApplication.themeDir + File.separator + name).getCanonicalFile();
            if (file.getPath().startsWith(base.getPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
