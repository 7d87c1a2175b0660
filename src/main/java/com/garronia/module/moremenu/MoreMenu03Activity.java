/*
 * Shows the theme's extra menu entries as a list and turns a tap on an entry into navigation. The
 * rows come straight from the shared myApplication.themeManager.moreMenus list, which both the
 * adapter and the click handler index by position. Click-to-action entries parse their JSON
 * parameter and open a call, the dialer, an email chooser, an in-app web page, a browser or a LINE
 * link. Any other entry splits its comma-separated layout_code into a chain of screen codes,
 * starts the first (or second) one by class name and hands the rest of the chain on as an extra.
 * The list is wired in _outletObject, which onCreate runs only when forceStartSplashscreen is not
 * set.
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
import android.widget.ImageView;
import android.widget.ListView;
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

public class MoreMenu03Activity extends AbstractActivity {
    private ListView mListView;

    private MoreMenuAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moremenu_03);

        // getExtras() is dereferenced at once, so the starting intent must carry a bundle holding
        // "layout_name".
        Bundle extras = getIntent().getExtras();
        layout_name = extras.getString("layout_name");

        // With the inherited forceStartSplashscreen flag set, the title and list are not wired
        // here.
        if (!forceStartSplashscreen) {
            _outletObject();
        }
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        // SET TITLE APPLICATION
        setTitleApplication(layout_name);

        mListView = (ListView) findViewById(R.id.listView);

        // The adapter keeps no list of its own and reads themeManager.moreMenus on every call, so
        // positions in the click handler match the rows shown.
        mAdapter = new MoreMenuAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click-to-action entry is handled entirely from its JSON parameter; any other
                // feature is treated as a chain of screens described by layout_code.
                ThemeSpecTab more = mAdapter.getItem(position);

                if(more.feature == ThemeSpecTab.FEATURE_CLICK_TO_ACTION){
                    try {
                        // If parameter is not valid JSON, the catch below only prints the trace,
                        // so no event is tracked and nothing opens.
                        JSONObject parameter = new JSONObject(more.parameter);
                        String value = parameter.optString("value");
                        // optString gives "" for a missing key, so the event is sent even when
                        // type or value is absent; an unknown type is tracked and then matches no
                        // branch.
                        sendActionEventTracker("ui_action", parameter.optString("type"), value);

                        if (parameter.optString("type").equals("calling")) {
                            // ACTION_CALL places the call directly; catching Exception turns any
                            // failure from startActivity, such as no handler or a refused call
                            // permission, into a toast.
                            try {
                                String uri = "tel:" + value;
                                final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(view.getContext(), "This device doesn't support call phone feature", Toast.LENGTH_LONG).show();
                            }

                        } else if (parameter.optString("type").equals("dial")) {
                            // ACTION_DIAL only opens the dialer with the number filled in, but its
                            // failures get the same toast.
                            try {
                                String uri = "tel:" + value;
                                final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(view.getContext(), "This device doesn't support call phone feature", Toast.LENGTH_LONG).show();
                            }

                        } else if (parameter.optString("type").equals("email")) {
                            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", value, null));
                            startActivity(Intent.createChooser(emailIntent, "Send email..."));

                        } else if (parameter.optString("type").equals("website")) {
                            final Intent mainIntent = new Intent(MoreMenu03Activity.this, WebsiteActivity.class);
                            mainIntent.putExtra("website_url", value);
                            mainIntent.putExtra("layout_name", more.name);
                            startActivity(mainIntent);
                        } else if (parameter.optString("type").equals("browser")) {
                            if(!value.startsWith("http")){
                                value = "http://" + value;
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                            startActivity(intent);
                        } else if (parameter.optString("type").equals("line")) {
                            String urlLine = String.format("http://line.me/ti/p/%s", value);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLine));
                            startActivity(intent);
                        }
                    } catch(JSONException ex){
                        ex.printStackTrace();
                    }
                } else {
                    String tempLayoutCode = "";
                    // For example "ProductCategory,ProductList,ProductDetail" splits into three
                    // codes; the one at fIndex is started and those after it are passed on.
                    String[] arrLayoutCode = more.layout_code.split(",");
                    // The category step is skipped (fIndex 1) only when layout_code mentions one
                    // of these codes anywhere, in any case. The parameter's "category" must also
                    // hold one id other than "0", or none, and another code must follow.
                    int fIndex = 0;
                    // สำหรับตรวจสอบ ว่าจะไม่ถูก Redirect ไปเลือกหมวดหมู่ +++++++++++++++++++++++++++++++++++++
                    if (more.layout_code.toLowerCase().contains("productcategory") || more.layout_code.toLowerCase().contains("informationcategory")
                            || more.layout_code.toLowerCase().contains("ebookcategory") || more.layout_code.toLowerCase().contains("eventcategory")
                            || more.layout_code.toLowerCase().contains("radiocategory")) {
                        // A null or empty parameter leaves fIndex at 0, so the category screen is
                        // shown first.
                        if (more.parameter != null && !more.parameter.equals("")) {
                            try {
                                JSONObject jsonObj = new JSONObject(more.parameter);
                                // getString throws when "category" is absent, which lands in the
                                // catch and keeps fIndex at 0.
                                String strCategory = jsonObj.getString("category");
                                String[] arrCategories = strCategory.split(",");

                                // Traced: category "12" gives one element that is not "0", so
                                // fIndex becomes 1; "0" or "3,4" keep 0; an empty string splits
                                // into one empty element, which is not "0", so it also skips.
                                if ((arrCategories.length == 0 || (arrCategories.length == 1 && !arrCategories[0].equals("0"))) && arrLayoutCode.length > 1) {
                                    fIndex = 1;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // With the example chain, fIndex 0 gives "ProductList,ProductDetail" and
                    // fIndex 1 gives "ProductDetail"; a single-code chain gives "".
                    for (int i = fIndex + 1; i < arrLayoutCode.length; i++) {
                        if (!tempLayoutCode.equals("")) {
                            tempLayoutCode += ",";
                        }

                        tempLayoutCode += arrLayoutCode[i];
                    }

                    // PLATFORM WEBSITE +++++++++++++++++++++++
                    if(arrLayoutCode[fIndex].toLowerCase().equals("website")){
                        // A parameter that fails to parse, or whose "outside" is not 1, falls
                        // through to the normal screen launch below.
                        try {
                            JSONObject jsonObject = new JSONObject(more.parameter);
                            int isOutside = jsonObject.optInt("outside", 0);

                            if(isOutside == 1){
                                String url = jsonObject.optString("url");

                                if(!url.startsWith("http")){
                                    url = "http://" + url;
                                }

                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                                return;
                            }

                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    // PLATFORM WEBSITE +++++++++++++++++++++++

                    final Intent mainIntent = new Intent().setClassName(MoreMenu03Activity.this, ApplicationInstance.getClassPackage(arrLayoutCode[fIndex] + "Activity"));
                    // The started class is what ApplicationInstance.getClassPackage returns for
                    // the chosen code with "Activity" appended, e.g. "ProductListActivity"; the
                    // extras carry the remaining chain, the entry name and the raw parameter.
                    mainIntent.putExtra("layout_code", tempLayoutCode);
                    mainIntent.putExtra("layout_name", more.name);
                    mainIntent.putExtra("layout_param", more.parameter);

                    startActivity(mainIntent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so coming back to the menu counts as another impression.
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

    /***********************************************************************************************
     * CLASS MoreMenu ADAPTER
     */

    private class MoreMenuAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MoreMenuAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return ((myApplication.themeManager.moreMenus == null) ? 0 : myApplication.themeManager.moreMenus.size());
        }

        @Override
        public ThemeSpecTab getItem(int position) {
            return myApplication.themeManager.moreMenus.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler relies on position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;

            // A cell is inflated only when no recycled view is offered; recycled cells keep their
            // ViewHolder in the tag, so the child lookups happen once per cell.
            if (v == null) {
                // Passing parent with attachToRoot false applies the cell root's layout params
                // without adding it to the list.
                v = mInflater.inflate(R.layout.cell_moremenu_03, parent, false);

                holder = new ViewHolder();
                holder.lblItem = (TextView) v.findViewById(R.id.lblItem);
                holder.imgItem = (ImageView) v.findViewById(R.id.imgItem);

            } else {
                holder = (ViewHolder) v.getTag();
            }

            v.setTag(holder);

            final ThemeSpecTab moreMenu = myApplication.themeManager.moreMenus.get(position);

            holder.lblItem.setText(moreMenu.name);
            holder.lblItem.setTextColor(myApplication.contentDetailColor);

            // The icon is decoded from a file under themeDir on every bind, on the UI thread, with
            // no caching in this adapter.
            holder.imgItem.setImageBitmap(BitmapHelper.getBitmapFromFile(myApplication.themeDir + File.separator + moreMenu.icon_image));

            return v;
        }

        private class ViewHolder {
            public TextView lblItem;
            public ImageView imgItem;
        }
    }
}
