/*
 * Builds the app's tab bar from the theme held by the application object. onCreate sends the user
 * to the splash screen when the theme spec or tab list is missing. Otherwise it adds one tab per
 * theme entry through addTabBySpec. Each tab's container, label and icon views, plus its normal
 * and active icon bitmaps, go into five parallel lists filled in the same order, so index i in
 * every list belongs to tab i. The tab-change listener walks these lists to restyle the tabs. Play
 * Services is checked before GCM registration starts, and the registration receiver is registered
 * in onResume and removed in onPause.
 */
package com.garronia.menulayout;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import co.th.nister.libraryproject.BitmapHelper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.gcm.RegistrationIntentService;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.ThemeSpecTab;
import com.garronia.single_theme.SplashActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends TabActivity {

    private LayoutInflater mInflater;
    private TabHost mTabHost;
    /**
     * Tab bar bitmaps loaded from the theme directory; the selected one also becomes the
     * background of whichever tab is active.
     */
    Bitmap tabbarSelectedBitmap = null;
    Bitmap tabbarBGBitmap = null;
    /**
     * Parallel per-tab lists, indexed by the tab's position in the tab host.
     */
    private List<LinearLayout> tabItemViews;
    private List<TextView> lblNameViews;
    private List<ImageView> tabItemIconViews;
    private MyApplication myApplication;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    String GCM_SENDER_ID;
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Normal and active icons, at the same index as the view lists above.
     */
    private List<Bitmap> tabItemIcon;
    private List<Bitmap>  tabItemActiveIcon;
    public static final String NEWS_TAB_ID = "news";
    public static final String PRODUCT_CATEGORY_PAGING_TAB_ID = "product_category_paging";
    public static final String FACEBOOK_TAB_ID = "fb";
    public static final String LOCATION_TAB_ID = "location";
    public static final String MOREMENU_TAB_ID = "moremenu";
    public static final String YOUTUBE_CHANNEL_ID = "youtube";
    public static final String CHAT_TAB_ID = "chat";
    public static final String COUPON_TAB_ID = "coupon";
    SharedPreferences prefs;
    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_tab);
        // The theme manager, theme directory and tab colours used below all come from this
        // application object.
        myApplication = (MyApplication) getApplicationContext();

        mTracker = myApplication.getDefaultTracker();
        GCM_SENDER_ID = myApplication.GCM_SENDER_ID;
        mTabHost = getTabHost();
        mInflater = LayoutInflater.from(this);
        ApplicationInstance.checkUserLogin(this);
        // Listens for the local "registrationComplete" broadcast; it is only registered while the
        // activity is resumed.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer",false);
            }
        };
        // checkPlayServices may already have shown a dialog or finished the activity when it
        // returns false, and registration is skipped then.
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

        TabWidget tabWidget = (TabWidget) this.findViewById(android.R.id.tabs);
        // Any missing piece of the theme (manager, spec or tab menus) restarts from the splash
        // screen, and finish removes this activity so no empty tab host is left behind.
        if (myApplication.themeManager == null || (myApplication.themeManager != null && (myApplication.themeManager.spec == null || myApplication.themeManager.tabMenus == null))) {
            Intent i = new Intent(this, SplashActivity.class);
            this.startActivity(i);
            finish();
        } else {

            if (myApplication.themeManager.spec != null) {
                // Theme file paths are the theme directory, the platform separator and the file
                // name from the spec.
                tabbarBGBitmap = BitmapHelper.getBitmapFromFile(myApplication.themeDir + File.separator + myApplication.themeManager.spec.tab_bg);
                tabbarSelectedBitmap = BitmapHelper.getBitmapFromFile(myApplication.themeDir + File.separator + myApplication.themeManager.spec.tab_bg_active);
            }

            // The lists must exist before addTabBySpec runs, because it appends to each of them.
            tabItemViews = new ArrayList<LinearLayout>();
            lblNameViews = new ArrayList<TextView>();
            tabItemIconViews =  new ArrayList<ImageView>();
            tabItemIcon  = new ArrayList<Bitmap> ();
            tabItemActiveIcon  = new ArrayList<Bitmap> ();
            if (myApplication.themeManager.tabMenus != null) {
                int maxTab = myApplication.themeManager.tabMenus.size();
                for (int i = 0; i < maxTab; i++) {
                    ThemeSpecTab tab = myApplication.themeManager.tabMenus.get(i);
                    // The index is passed so addTabBySpec can read back the icon it just appended
                    // at that position.
                    this.addTabBySpec(i, tab);
                }
            }
            tabWidget.setBackgroundDrawable(new BitmapDrawable(tabbarBGBitmap));
            // The listener is attached after the tabs are added, so it never runs for the initial
            // tab 0; its active look is applied here by hand. The size check avoids an index error
            // when the theme has no tabs.
            if (tabItemViews.size() > 0) {
                tabItemViews.get(0).setBackgroundDrawable(new BitmapDrawable(tabbarSelectedBitmap));
                tabItemIconViews.get(0).setImageBitmap(tabItemActiveIcon.get(0));
                lblNameViews.get(0).setTextColor(myApplication.tabColorActive);
            }

            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    // The tabId string is ignored; the numeric index matches the lists because
                    // tabs were added in list order.
                    int tabIndexSelected = mTabHost.getCurrentTab();
                    int maxItemView = tabItemViews.size();
                    // Every other tab is reset to the normal colour, no background and its normal
                    // icon, then the selected one is styled.
                    for (int i = 0; i < maxItemView; i++) {
                        if (i != tabIndexSelected) {
                            lblNameViews.get(i).setTextColor(myApplication.tabColor);
                            tabItemViews.get(i).setBackgroundDrawable(null);
                            tabItemIconViews.get(i).setImageBitmap(tabItemIcon.get(i));
                        }
                    }

                    lblNameViews.get(tabIndexSelected).setTextColor(myApplication.tabColorActive);
                    tabItemViews.get(tabIndexSelected).setBackgroundDrawable(new BitmapDrawable(tabbarSelectedBitmap));
                    tabItemIconViews.get(tabIndexSelected).setImageBitmap(tabItemActiveIcon.get(tabIndexSelected));
                }
            });
        }
    }

    /**
     * Inflates one tab indicator, records its views and icons, then picks which code in the
     * comma-separated layout_code to launch and passes the remaining codes on. Example:
     * "ProductCategory,ProductList,ProductDetail" with parameter {"category":"5"} gives a start of
     * 1, so the class name that ApplicationInstance.getClassPackage returns for
     * "ProductListActivity" is launched with layout_code "ProductDetail".
     */
    public void addTabBySpec(int index, ThemeSpecTab tab) {
        LinearLayout tabIndicator = (LinearLayout)mInflater.inflate( R.layout.tab_item, null);
        LinearLayout tabItemView = (LinearLayout)tabIndicator.findViewById(R.id.tabItemView);
        ImageView imgItem = (ImageView) tabIndicator.findViewById(R.id.imgTab);
        TextView lblName = (TextView) tabIndicator.findViewById(R.id.lblName);
        if (lblName != null) {
            lblName.setText(tab.name);
        }
        lblNameViews.add(lblName);
        lblName.setTextColor(myApplication.tabColor);
        tabItemViews.add(tabItemView);
        tabItemIconViews.add(imgItem);
        // Icons are appended before being read by index, so index must equal the list size at
        // entry, which the loop in onCreate guarantees.
        tabItemIcon.add(BitmapHelper.getBitmapFromFile(myApplication.themeDir + File.separator + tab.icon_image));
        tabItemActiveIcon.add(BitmapHelper.getBitmapFromFile(myApplication.themeDir + File.separator + tab.active_icon_image));
        imgItem.setImageBitmap(tabItemIcon.get(index));
        String layout_code = tab.layout_code;
        // A code with no comma yields one element, so only that layout is launched and
        // nextLayoutCode stays empty.
        String[] splitCodes = layout_code.split(",");
        int featureLayoutStart = 0;
        // The match is a case-insensitive substring test on the whole layout_code, not just its
        // first code.
        if (tab.layout_code.toLowerCase().contains("productcategory") || tab.layout_code.toLowerCase().contains("informationcategory") || tab.layout_code.toLowerCase().contains("ebookcategory")) {
            // A null or empty parameter leaves the start at 0, so the category layout is shown.
            if (tab.parameter != null && !tab.parameter.equals("")) {
                try {
                    JSONObject param = new JSONObject(tab.parameter);
                    String category = param.getString("category");
                    String[] ids = category.split(",");
                    // "5", "0" and "" all split into one element, so each skips the category
                    // layout when a screen follows it. A missing "category" key throws, which
                    // leaves the start at 0.
                    if (ids.length <= 1 && splitCodes.length > 1) {
                        featureLayoutStart = 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String nextLayoutCode = "";
        int max = splitCodes.length;
        // Rejoins the codes after the launched one with commas; the launched code and anything
        // before it are dropped.
        for (int i = featureLayoutStart + 1; i < max; i++) {
            if (!nextLayoutCode.equals("")) {
                nextLayoutCode += ",";
            }
            nextLayoutCode += splitCodes[i];
        }
        // The tab's content is this Intent, so the tab host runs the resolved activity inside the
        // tab.
        Intent i = new Intent().setClassName(this,ApplicationInstance.getClassPackage(splitCodes[featureLayoutStart] + "Activity"));
        // The is_tab flag depends on the first code, whatever featureLayoutStart is.
        if (splitCodes[0].equals("RadioStationDetail01")) {
            i.putExtra("is_tab", true);
        }
        i.putExtra("layout_code", nextLayoutCode);
        i.putExtra("layout_name", tab.name);
        i.putExtra("layout_param", tab.parameter);
        // The launched layout code doubles as the tab's tag.
        mTabHost.addTab(mTabHost.newTabSpec(splitCodes[featureLayoutStart]).setIndicator(tabIndicator).setContent(i));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps each registration paired with one
        // removal.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        // A "Homepage" screen view is sent on every resume, not only the first.
        mTracker.setScreenName("Homepage");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A recoverable error shows the
     * resolution dialog, and any other error finishes the activity; both return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }
}
