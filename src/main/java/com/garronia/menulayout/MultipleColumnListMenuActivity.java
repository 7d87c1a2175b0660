/*
 * Shows the theme's menu entries as a grid over a background image. A tap either runs a
 * click-to-action (call, dial, email, in-app web page, external browser or a profile link) or
 * opens the activity named by the entry's layout code. onCreate falls back to the splash screen
 * when the theme is incomplete. Otherwise it starts GCM registration after the Play Services check
 * and calls _outletObject, which binds the views and click handling. The adapter reads straight
 * from the application's theme tab list, so grid position equals list index. Layout-code
 * resolution follows the tab screen's, but it accepts more category kinds and decides when to skip
 * the category layout differently.
 */
package com.garronia.menulayout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.th.nister.libraryproject.BitmapHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.gcm.RegistrationIntentService;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.ThemeSpecTab;
import com.garronia.module.website.WebsiteActivity;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipleColumnListMenuActivity extends AbstractActivity {

    private GridView mGridView;
    private MenuAdapter mAdapter;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    String GCM_SENDER_ID;
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menulayout_multiple_column_list);
        GCM_SENDER_ID = myApplication.GCM_SENDER_ID;
        // Same fallback as the tab screen: any missing theme part sends the user to the splash
        // screen and ends this activity.
        if (myApplication.themeManager == null || (myApplication.themeManager != null && (myApplication.themeManager.spec == null || myApplication.themeManager.tabMenus == null))) {
            Intent i = new Intent(this, SplashActivity.class);
            this.startActivity(i);
            finish();
        } else {
            ApplicationInstance.checkUserLogin(this);
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    SharedPreferences sharedPreferences =
                            PreferenceManager.getDefaultSharedPreferences(context);
                    boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer",false);
                }
            };
            if (checkPlayServices()) {
                // Start IntentService to register this application with GCM.
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            }
            // Called only on the complete-theme branch, because _outletObject dereferences
            // themeManager.spec and the tab list.
            _outletObject();
        }
    }
    /**
     * Runs the base hook first, then loads the background, sets up the white-label badge and wires
     * the grid adapter and its item clicks.
     */
    @Override
    protected void _outletObject() {
        super._outletObject();
        ImageView screenImageView = (ImageView) this.findViewById(R.id.screenImageView);
        // The bitmap is stored on the shared application object, replacing whatever dashboardBG
        // held before.
        myApplication.dashboardBG = BitmapHelper.getBitmapFromFile(myApplication.themeDir + "/" +  myApplication.themeManager.spec.content_menu_image);
        ImageView mImgWhiteLabel = (ImageView) this.findViewById(R.id.viewWhiteLabel);
        // A value of 1 hides the badge; any other value shows it and makes it open an external web
        // page.
        if (myApplication.shop.is_white_label == 1) {
            mImgWhiteLabel.setVisibility(View.GONE);
        } else {
            mImgWhiteLabel.setVisibility(View.VISIBLE);
            mImgWhiteLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-maker.example"));
                    startActivity(browserIntent);
                }
            });
        }
        screenImageView.setImageBitmap(myApplication.dashboardBG);
        mGridView = (GridView) findViewById(R.id.gridView);
        mAdapter = new MultipleColumnListMenuActivity.MenuAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ThemeSpecTab tab = mAdapter.getItem(position);
                // Click-to-action entries carry a JSON parameter with "type" and "value"; an
                // unrecognised type only sends the tracking event.
                if (tab.feature == ThemeSpecTab.FEATURE_CLICK_TO_ACTION) {
                    try {
                        JSONObject parameter = new JSONObject(tab.parameter);
                        String value = parameter.optString("value");
                        // The event is sent before acting, so it is recorded even when the launch
                        // below fails.
                        sendActionEventTracker("ui_action", parameter.optString("type"), value);
                        if (parameter.optString("type").equals("calling")) {
                            try {
                                String url = "tel:" + value;
                                // ACTION_CALL dials at once and needs the call permission; a
                                // failure such as a security error or no handler is caught and
                                // shown as a toast.
                                Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(view.getContext(), "This device doesn't support call phone feature", Toast.LENGTH_LONG).show();
                            }
                        } else if (parameter.optString("type").equals("dial")) {
                            try {
                                String url = "tel:" + value;
                                // ACTION_DIAL only opens the dialer with the number filled in, so
                                // it needs no call permission.
                                Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(view.getContext(), "This device doesn't support call phone feature", Toast.LENGTH_LONG).show();
                            }
                        } else if (parameter.optString("type").equals("email")) {
                            // The value becomes the mailto address, and the chooser lets the user
                            // pick the mail app.
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", value, null));
                            startActivity(Intent.createChooser(emailIntent, "Send email..."));
                        } else if (parameter.optString("type").equals("website")) {
                            // The "website" type opens the page inside the app, titled with the
                            // entry's name.
                            Intent i = new Intent(MultipleColumnListMenuActivity.this, WebsiteActivity.class);
                            i.putExtra("website_url", value);
                            i.putExtra("layout_name", tab.name);
                            startActivity(i);
                        } else if (parameter.optString("type").equals("browser")) {
                            String url = value;
                            if (!url.startsWith("http")) {
                                url = "http://" + url;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } else if (parameter.optString("type").equals("line")) {
                            // The value is inserted as the last path segment of a fixed profile
                            // URL.
                            String url = String.format("http://line.me/ti/p/%s", value);
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-action entries resolve their layout chain the same way the tab screen
                    // does.
                    String layout_code = tab.layout_code;
                    String[] splitCodes = layout_code.split(",");
                    int featureLayoutStart = 0;
                    if (tab.layout_code.toLowerCase().contains("productcategory") || tab.layout_code.toLowerCase().contains("informationcategory") || tab.layout_code.toLowerCase().contains("ebookcategory") || tab.layout_code.toLowerCase().contains("eventcategory") || tab.layout_code.toLowerCase().contains("radiocategory")) {
                        if (tab.parameter != null && !tab.parameter.equals("")) {
                            try {
                                JSONObject param = new JSONObject(tab.parameter);
                                String category = param.getString("category");
                                String[] ids = category.split(",");
                                // A single real category (or none) skips the category list
                                // layout, when a screen follows it
                                if (splitCodes.length > 1 && ids.length == 1 && !ids[0].equals("0")) {
                                    featureLayoutStart = 1;
                                } else if (splitCodes.length > 1 && ids.length == 0) {
                                    featureLayoutStart = 1;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String nextLayoutCode = "";
                    int max = splitCodes.length;
                    for (int i = featureLayoutStart + 1; i < max; i++) {
                        if (!nextLayoutCode.equals("")) {
                            nextLayoutCode += ",";
                        }
                        nextLayoutCode += splitCodes[i];
                    }
                    // A website layout with "outside" set to 1 opens the URL in an external
                    // browser and returns before the activity launch. A missing flag, or a JSON
                    // error, falls through to the normal launch.
                    if (splitCodes[featureLayoutStart].toLowerCase().equals("website")) {
                        try {
                            JSONObject param = new JSONObject(tab.parameter);
                            int openOutside = param.optInt("outside", 0);
                            if (openOutside == 1) {
                                String url = param.optString("url");
                                if (!url.startsWith("http")) {
                                    url = "http://" + url;
                                }
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Launches the resolved activity with the remaining codes, name and raw
                    // parameter, but without the is_tab extra the tab screen can add.
                    Intent i = new Intent().setClassName(MultipleColumnListMenuActivity.this, ApplicationInstance.getClassPackage(splitCodes[featureLayoutStart] + "Activity"));
                    i.putExtra("layout_code", nextLayoutCode);
                    i.putExtra("layout_name", tab.name);
                    i.putExtra("layout_param", tab.parameter);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, the same as in the tab screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        // The page impression goes through the base class helper rather than a tracker field.
        sendPageImpressionWithScreenName("Homepage");
    }
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
    /**
     * Same contract as in the tab screen: true only on SUCCESS, otherwise a dialog or finish, then
     * false.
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

    /**
     * Count and items are read live from themeManager.tabMenus, so grid position always maps to
     * the same index in that list. Every item id is 0.
     */
    private class MenuAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MenuAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myApplication.themeManager.tabMenus.size();
        }

        @Override
        public ThemeSpecTab getItem(int position) {
            return myApplication.themeManager.tabMenus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;
            // The background is set only when a row is first inflated; reused rows keep it, since
            // it depends only on the theme spec and not on position.
            if (row == null) {
                row = mInflater.inflate(R.layout.cell_menulayout_textlist, parent, false);
                holder = new ViewHolder();
                holder.lblItem = (TextView) row.findViewById(R.id.lblItem);
                holder.imgItem = (ImageView) row.findViewById(R.id.imgItem);
                View rootView = row.findViewById(R.id.rootView);
                if (myApplication.themeManager.spec.menu_background_active == 1) {
                    // Converts the alpha fraction to a hex byte. For example, 0.5 gives
                    // round(127.5) = 128, which is "80", and 0.02 gives 5, which is "5" and is
                    // padded to "05". The result is prefixed to the spec colour to form #AARRGGBB
                    // for Color.parseColor.
                    String alphahex =  Integer.toHexString((int) Math.round(255 * myApplication.themeManager.spec.menu_background_alpha));
                    if (alphahex.length() == 0) {
                        alphahex = "00";
                    } else if (alphahex.length() == 1) {
                        alphahex = "0" + alphahex;
                    }
                    String colorStringHex = "#" + alphahex + myApplication.themeManager.spec.menu_background_color;

                    rootView.setBackgroundColor(Color.parseColor(colorStringHex));
                }
                else {
                    rootView.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                // Reuses the holder stored in the row's tag further down, avoiding repeat view
                // lookups.
                holder = (ViewHolder) row.getTag();
            }
            ThemeSpecTab tab = getItem(position);
            holder.lblItem.setText(tab.name);
            holder.lblItem.setTextColor(myApplication.tabColor);
            // The icon is decoded from its file on every getView call, including for reused rows.
            holder.imgItem.setImageBitmap(BitmapHelper.getBitmapFromFile(myApplication.themeDir + "/" + tab.icon_image));
            // The tag must be set at least when the row is first created so that reused rows can
            // retrieve their holder.
            row.setTag(holder);
            return row;
        }
        /**
         * Caches a row's label and icon views so that reused rows skip findViewById.
         */
        private class ViewHolder {
            public TextView lblItem;
            public ImageView imgItem;

        }
    }

}
