/*
 * Shows the theme's "more" menu entries as a grid of icon-and-label cells, and sends a tap either
 * to a quick-contact action or to a screen picked from the entry's layout code. The adapter and
 * the click listener both index myApplication.themeManager.moreMenus by position, so a tap matches
 * the drawn cell only while that list stays unchanged. onCreate takes the title from the launching
 * intent and wires the grid through _outletObject unless forceStartSplashscreen is set, and
 * onResume reports a page impression under that title. Click-to-action entries read a type and
 * value from their parameter JSON. Other entries split layout_code on commas, open one code's
 * activity and pass the remaining codes on.
 */
package com.garronia.module.moremenu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.ThemeSpecTab;
import com.garronia.module.website.WebsiteActivity;
import com.garronia.single_theme.AbstractActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreMenu01Activity extends AbstractActivity{

    private GridView mGridView;
    private MoreMenuAdapter mAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moremenu_01);

        // The launching intent must carry extras with "layout_name". That value becomes the screen
        // title and the analytics screen name.
        layout_name = getIntent().getExtras().getString("layout_name");

        // When forceStartSplashscreen is set, the grid, adapter and click listener are not set up
        // here.
        if (!forceStartSplashscreen) {
            _outletObject();
        }
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        setTitleApplication(layout_name);



        mGridView = (GridView)findViewById(R.id.gridView);

        mAdapter = new MoreMenuAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The grid position indexes the same list the adapter draws, so cell i and entry i
                // are the same object.
                ThemeSpecTab more = myApplication.themeManager.moreMenus.get(position);

                // Quick contact menu item
                if (more.feature == ThemeSpecTab.FEATURE_CLICK_TO_ACTION) {
                    // Invalid parameter JSON is only logged, and the tap then does nothing.
                    try {
                        JSONObject param = new JSONObject(more.parameter);
                        // optString yields "" for a missing key, so an entry without a type
                        // matches no branch below.
                        String value = param.optString("value");
                        // The event is tracked before dispatch, including for types that no branch
                        // handles.
                        sendActionEventTracker("ui_action", param.optString("type"), value);

                        if (param.optString("type").equals("calling")) {
                            // ACTION_CALL starts a call directly and needs the CALL_PHONE
                            // permission. startActivity throws without that permission or without
                            // a handler, and that case becomes a toast.
                            try
                            {
                                String uri = "tel:" + value;
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                                startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                Toast.makeText(view.getContext(), "This device doesn't support call phone feature", Toast.LENGTH_LONG).show();
                            }
                        } else if (param.optString("type").equals("dial")) {
                            // ACTION_DIAL only opens the dialer with the number filled in, so no
                            // call permission is involved.
                            try
                            {
                                String uri = "tel:" + value;
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                                startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                Toast.makeText(view.getContext(), "This device doesn't support call phone feature", Toast.LENGTH_LONG).show();
                            }
                        } else if (param.optString("type").equals("email")) {
                            // The value is used as the mailto address, and the chooser lets the
                            // user pick the mail app.
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto",value, null));
                            startActivity(Intent.createChooser(intent, "Send email..."));
                        } else if (param.optString("type").equals("website")) {
                            // The page opens inside the app's WebsiteActivity, titled with the
                            // entry name.
                            Intent a = new Intent(MoreMenu01Activity.this, WebsiteActivity.class);
                            a.putExtra("website_url", value);
                            a.putExtra("layout_name", more.name);
                            startActivity(a);
                        } else if (param.optString("type").equals("browser")) {

                            if (!value.startsWith("http"))
                            {
                                value = "http://" + value;
                            }

                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                            startActivity(i);
                        } else if (param.optString("type").equals("line")) {

                            value = String.format("http://line.me/ti/p/%s", value);
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                            startActivity(i);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    // Codes form a chain: the code at headPointer picks the activity to open, and
                    // the codes after it are forwarded to that activity.
                    String[] codes = more.layout_code.split(",");

                    int headPointer = 0;
                    // The match is a case-insensitive substring test anywhere in layout_code, not
                    // only on the first code.
                    if ((more.layout_code.toLowerCase().contains("productcategory")
                            || more.layout_code.toLowerCase().contains("informationcategory")
                            || more.layout_code.toLowerCase().contains("ebookcategory")
                            || more.layout_code.toLowerCase().contains("eventcategory")
                            || more.layout_code.toLowerCase().contains("radiocategory"))) {
                        // With a null or empty parameter, headPointer stays 0 and the first code
                        // opens.
                        if ((more.parameter != null) && (!more.parameter.equals(""))) {
                            try {
                                JSONObject param = new JSONObject(more.parameter);
                                // getString throws when "category" is absent. The catch below then
                                // leaves headPointer at 0.
                                String category = param.getString("category");
                                String[] categories = category.split(",");

                                // A single specific category skips the category layout, when
                                // a screen follows it
                                if ((categories.length == 0 || (categories.length == 1 && !categories[0].equals("0"))) && codes.length > 1) {
                                    // For example, category "7" with codes [A,B] gives headPointer
                                    // 1, so B opens. "0", "3,4" or a single code keep it at 0. An
                                    // empty category splits to [""], which also advances. Length 0
                                    // arises only from all-comma strings such as ",", since split
                                    // drops trailing empty strings.
                                    headPointer++;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    String layout_code = "";

                    // This joins the codes after headPointer back together. For [A,B,C],
                    // headPointer 0 gives "B,C" and headPointer 1 gives "C". When the head is the
                    // last code, the result is "".
                    for (int i = headPointer + 1; i < codes.length; i++) {
                        if (!layout_code.equals("")) {
                            layout_code += ",";
                        }

                        layout_code += codes[i];
                    }

                    // The comparison ignores case. Only a "website" head code with "outside" equal
                    // to 1 leaves the app; any other case falls through to the in-app activity
                    // below.
                    if (codes[headPointer].toLowerCase().equals("website")) {

                        try {
                            JSONObject param = new JSONObject(more.parameter);

                            // When "outside" is missing, it defaults to 0 and the page opens
                            // in-app.
                            int atBlank = param.optInt("outside", 0);

                            if (atBlank == 1) {

                                String url = param.optString("url");

                                if (!url.startsWith("http")) {
                                    url = "http://" + url;
                                }

                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);

                                // The return skips starting the in-app activity, so only the
                                // browser opens.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // The target class name comes from the head code plus "Activity". The extras
                    // carry the remaining chain, the entry's name and its raw parameter, so the
                    // next screen can continue.
                    Intent showContent = new Intent().setClassName(MoreMenu01Activity.this, ApplicationInstance.getClassPackage(codes[headPointer] + "Activity"));
                    showContent.putExtra("layout_code", layout_code);
                    showContent.putExtra("layout_name", more.name);
                    showContent.putExtra("layout_param", more.parameter);
                    startActivity(showContent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen name gets a fixed prefix. For example, the title "More" is reported as "Menu
        // - More".
        sendPageImpressionWithScreenName("Menu - " + layout_name);
    }

    /*
    Logout
     */
    @Override
    public void logoutAction(View view) {
        super.logoutAction(view);
    }

    @Override
    protected void logoutSuccess() {
        super.logoutSuccess();
    }



    /**
     * The adapter feeds the grid from the shared moreMenus list and reads it afresh on each call.
     */
    private class MoreMenuAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public MoreMenuAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list shows an empty grid instead of failing.
            return (myApplication.themeManager.moreMenus == null ? 0 : myApplication.themeManager.moreMenus.size());
        }

        @Override
        public ThemeSpecTab getItem(int i) {
            return myApplication.themeManager.moreMenus.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every id is 0. The click handler relies on position only.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            View v = view;
            // A cell is inflated only when there is no recycled view. Recycled cells reuse the
            // holder stored in their tag.
            if (view == null) {
                v = mInflater.inflate(R.layout.cell_moremenu_01, viewGroup, false);

                holder = new ViewHolder();

                holder.lblItem = (TextView) v.findViewById(R.id.lblItem);
                holder.imgItem = (ImageView) v.findViewById(R.id.imgItem);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // The tag is set on both paths. For a recycled cell it stores the same holder again.
            v.setTag(holder);

            ThemeSpecTab more = myApplication.themeManager.moreMenus.get(i);
            holder.lblItem.setText(more.name);
            // Label color comes from the app-wide contentDetailColor, not from the layout.
            holder.lblItem.setTextColor(myApplication.contentDetailColor);
            // The icon path is themeDir joined with the entry's icon_image file name, and it is
            // loaded through BitmapHelper on every bind.
            holder.imgItem.setImageBitmap(BitmapHelper.getBitmapFromFile(myApplication.themeDir + File.separator + more.icon_image));

            return v;
        }

        private class ViewHolder {
            public TextView lblItem;
            public ImageView imgItem;
        }
    }
}
