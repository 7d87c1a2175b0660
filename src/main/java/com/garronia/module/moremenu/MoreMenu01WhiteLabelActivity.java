/*
 * Draws the theme's "more" menu entries in a grid using the white-label screen layout, and routes
 * each tap to a contact action or to a screen named by the entry's layout code. The grid adapter
 * and the click listener read myApplication.themeManager.moreMenus by position, so they agree only
 * while that list is left unchanged. The title arrives as an intent extra, and views are wired in
 * _outletObject unless forceStartSplashscreen is set. onResume logs a page impression under the
 * title. Click-to-action entries act on the type and value in their parameter JSON. Other entries
 * split layout_code on commas into a chain whose head picks the activity and whose tail is
 * forwarded.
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

public class MoreMenu01WhiteLabelActivity extends AbstractActivity{

    private GridView mGridView;
    private MoreMenuAdapter mAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the screen layout is white-label; each cell still inflates cell_moremenu_01.
        setContentView(R.layout.activity_moremenu_01_white_label);

        // The "layout_name" extra is required. It titles the screen and names it for analytics.
        layout_name = getIntent().getExtras().getString("layout_name");

        // With forceStartSplashscreen set, nothing here is wired and the grid stays without
        // adapter or listener.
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

                // The position is used directly as the list index, the same index the adapter used
                // to draw this cell.
                ThemeSpecTab more = myApplication.themeManager.moreMenus.get(position);

                // Quick contact menu item
                if (more.feature == ThemeSpecTab.FEATURE_CLICK_TO_ACTION) {
                    // A parameter that is not valid JSON is logged and the tap has no effect.
                    try {
                        JSONObject param = new JSONObject(more.parameter);
                        String value = param.optString("value");
                        // Tracking runs before dispatch, even when the type matches no branch.
                        sendActionEventTracker("ui_action", param.optString("type"), value);

                        // A missing type reads as "", which equals none of the branch names.
                        if (param.optString("type").equals("calling")) {
                            try
                            {
                                String uri = "tel:" + value;
                                // ACTION_CALL dials at once and needs the CALL_PHONE permission. A
                                // missing permission or handler makes startActivity throw, which
                                // shows the toast.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                                startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                Toast.makeText(view.getContext(), "This device doesn't support call phone feature", Toast.LENGTH_LONG).show();
                            }
                        } else if (param.optString("type").equals("dial")) {
                            try
                            {
                                String uri = "tel:" + value;
                                // ACTION_DIAL just fills the dialer, so it does not need the call
                                // permission.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                                startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                Toast.makeText(view.getContext(), "This device doesn't support call phone feature", Toast.LENGTH_LONG).show();
                            }
                        } else if (param.optString("type").equals("email")) {
                            // The value is the recipient of a mailto link, and the chooser asks
                            // which app sends it.
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto",value, null));
                            startActivity(Intent.createChooser(intent, "Send email..."));
                        } else if (param.optString("type").equals("website")) {
                            // The page is shown in the app's WebsiteActivity, titled with the
                            // entry name.
                            Intent a = new Intent(MoreMenu01WhiteLabelActivity.this, WebsiteActivity.class);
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
                    String[] codes = more.layout_code.split(",");

                    // headPointer selects which code in the chain opens. It starts at the first
                    // code.
                    int headPointer = 0;
                    // This is a case-insensitive substring check over the whole layout_code
                    // string.
                    if ((more.layout_code.toLowerCase().contains("productcategory")
                            || more.layout_code.toLowerCase().contains("informationcategory")
                            || more.layout_code.toLowerCase().contains("ebookcategory")
                            || more.layout_code.toLowerCase().contains("eventcategory")
                            || more.layout_code.toLowerCase().contains("radiocategory"))) {
                        // A null or empty parameter keeps the first code as the target.
                        if ((more.parameter != null) && (!more.parameter.equals(""))) {
                            try {
                                JSONObject param = new JSONObject(more.parameter);
                                // A missing "category" key throws here, is caught below, and
                                // leaves headPointer at 0.
                                String category = param.getString("category");
                                String[] categories = category.split(",");

                                // A single specific category skips the category layout, when
                                // a screen follows it
                                if ((categories.length == 0 || (categories.length == 1 && !categories[0].equals("0"))) && codes.length > 1) {
                                    // For example, category "12" with codes [A,B] opens B. "0",
                                    // "4,9" or a single code open A. "" splits to [""] and
                                    // advances. Only strings made of commas give length 0, because
                                    // split drops trailing empty strings.
                                    headPointer++;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    String layout_code = "";

                    // This rebuilds the tail after the head. [A,B,C] gives "B,C" at headPointer 0
                    // and "C" at headPointer 1. A head at the last code gives "".
                    for (int i = headPointer + 1; i < codes.length; i++) {
                        if (!layout_code.equals("")) {
                            layout_code += ",";
                        }

                        layout_code += codes[i];
                    }

                    // The test ignores case. The external browser is used only when "outside"
                    // equals 1; everything else falls through to the in-app screen.
                    if (codes[headPointer].toLowerCase().equals("website")) {

                        try {
                            JSONObject param = new JSONObject(more.parameter);

                            // "outside" defaults to 0 when missing, which keeps the page in-app.
                            int atBlank = param.optInt("outside", 0);

                            if (atBlank == 1) {

                                String url = param.optString("url");

                                if (!url.startsWith("http")) {
                                    url = "http://" + url;
                                }

                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);

                                // Returning here stops the in-app activity from starting as well.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // The class name is the head code plus "Activity", resolved through
                    // getClassPackage. The extras forward the tail codes, the entry name and the
                    // raw parameter.
                    Intent showContent = new Intent().setClassName(MoreMenu01WhiteLabelActivity.this, ApplicationInstance.getClassPackage(codes[headPointer] + "Activity"));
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

        // The screen name is prefixed "Menu - ", for example "Menu - More".
        sendPageImpressionWithScreenName("Menu - " + layout_name);
    }

    @Override
    public void logoutAction(View view) {
        super.logoutAction(view);
    }

    @Override
    protected void logoutSuccess() {
        super.logoutSuccess();
    }


    /**
     * The grid's data comes straight from the shared moreMenus list, read on every call.
     */
    private class MoreMenuAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public MoreMenuAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // When the list is null, the grid shows no cells rather than failing.
            return (myApplication.themeManager.moreMenus == null ? 0 : myApplication.themeManager.moreMenus.size());
        }

        @Override
        public ThemeSpecTab getItem(int i) {
            return myApplication.themeManager.moreMenus.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are always 0. The click listener uses only the position.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            View v = view;
            // A new cell and holder are made only when nothing is recycled. Otherwise the holder
            // comes from the view's tag.
            if (view == null) {
                v = mInflater.inflate(R.layout.cell_moremenu_01, viewGroup, false);

                holder = new ViewHolder();

                holder.lblItem = (TextView) v.findViewById(R.id.lblItem);
                holder.imgItem = (ImageView) v.findViewById(R.id.imgItem);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // This runs on both paths, so a recycled cell just gets its own holder back.
            v.setTag(holder);

            ThemeSpecTab more = myApplication.themeManager.moreMenus.get(i);
            holder.lblItem.setText(more.name);
            // The text color is the app-wide contentDetailColor.
            holder.lblItem.setTextColor(myApplication.contentDetailColor);
            // Each bind loads the icon through BitmapHelper from themeDir plus the entry's
            // icon_image file name.
            holder.imgItem.setImageBitmap(BitmapHelper.getBitmapFromFile(myApplication.themeDir + File.separator + more.icon_image));

            return v;
        }

        private class ViewHolder {
            public TextView lblItem;
            public ImageView imgItem;
        }
    }
}
