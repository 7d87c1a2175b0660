/*
 * Shows a list of e-book categories whose IDs come from the "category" field of a JSON string
 * passed in the launching intent, and opens a follow-on screen for the tapped category. onCreate
 * reads three intent extras, then wires the views in _outletObject before refresh asks for the
 * categories, so the adapter already exists when the response callback calls notifyDataSetChanged.
 * The inner adapter reads the activity's mCategories list directly instead of keeping its own
 * copy. The next screen is picked from the first entry of the comma-separated layout_code, and the
 * remaining entries are handed on to it.
 */
package com.garronia.module.ebook_category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.EBookCategory;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EBookCategory01Activity extends AbstractActivity {

    private ListView mListView;
    private List<EBookCategory> mCategories = new ArrayList<>();
    private EBookCategoryAdapter mAdapter;
    private String layout_param;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);

        layout_code = getIntent().getExtras().getString("layout_code");
        layout_name = getIntent().getExtras().getString("layout_name");
        layout_param = getIntent().getExtras().getString("layout_param");

        // When the base class has flagged a restart through the splash screen, no views are wired
        // and nothing is requested.
        if (!forceStartSplashscreen) {

            _outletObject();
            refresh(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refresh(View v) {

        String[] ids;
        try {
            // For a layout_param of {"category":"3,7"} the IDs are ["3","7"]; a missing key or
            // malformed JSON leaves an empty array, so the request still runs, with no IDs.
            ids = new JSONObject(layout_param).getString("category").split(",");
        } catch (JSONException e) {
            ids = new String[0];
            e.printStackTrace();
        }

        EBookCategory.getByIDs(this, ids, new EBookCategory.OnResponseListener() {
            @Override
            public void onGetListener(List<EBookCategory> aCategories, ServerResponse error) {

                if (error == null) {
                    normalState();
                    // Rows appear only after notifyDataSetChanged, because the adapter counts and
                    // reads this same list.
                    mCategories.addAll(aCategories);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The shop-closed code gets its own screen; any other error shows a retry
                    // prompt with the server's detail text.
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) errorShopClose(error.detail);
                    else errorRetry(getString(R.string.error), error.detail);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendPageImpressionWithScreenName("Menu - "+layout_name);
    }

    @Override
    protected void _outletObject() {
        super._outletObject();
        mNetworkFailedLayout = (LinearLayout)findViewById(R.id.networkFailedLayout);
        mListView = (ListView)findViewById(R.id.listView);
        mAdapter = new EBookCategoryAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // For a layout_code of "A,B,C", the next activity is resolved from "AActivity" and
                // receives "B,C"; with a single code it receives an empty string.
                String[] splitCodes = layout_code.split(",");
                String nextLayoutCode = "";

                for (int idx=1,max=splitCodes.length; idx<max; idx++) {
                    // A comma is inserted only before the second and later pieces, so the
                    // forwarded list has no leading comma.
                    if (!nextLayoutCode.equals("")) nextLayoutCode += ",";
                    nextLayoutCode += splitCodes[idx];
                }

                Intent i = new Intent().setClassName(view.getContext(),
                        ApplicationInstance.getClassPackage(splitCodes[0]+"Activity"));
                i.putExtra("layout_code", nextLayoutCode);
                i.putExtra("category", mAdapter.getItem(position));
                startActivity(i);
            }
        });

        setTitleApplication(layout_name);
    }


    /**
     * Rows are built from the activity's mCategories, and each row shows only the category name.
     */
    private class EBookCategoryAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private Typeface tfNormal;


        public EBookCategoryAdapter(Context aContext) {
            mContext = aContext;
            mInflater = LayoutInflater.from(mContext);
            // The font is loaded from assets once per adapter and reused by every row.
            tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
        }

        @Override
        public int getCount() {
            return mCategories.size();
        }

        @Override
        public EBookCategory getItem(int i) {
            return mCategories.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so the click handler relies on position rather than the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            // A new row is inflated only when there is no view to recycle; a recycled view already
            // carries its holder as its tag.
            if (vi == null) {
                vi = mInflater.inflate(R.layout.cell_list_layout_textonly, parent, false);
                holder = new ViewHolder();
                holder.lblName = (TextView) vi.findViewById(R.id.lblName);
                holder.lblName.setTypeface(tfNormal);

            } else {
                holder = (ViewHolder) vi.getTag();
            }

            EBookCategory category = mCategories.get(position);

            holder.lblName.setText(category.name);
            holder.lblName.setTextColor(myApplication.contentTopicColor);

            // Setting the tag here makes the holder available to getTag when this view comes back
            // as convertView.
            vi.setTag(holder);
            return vi;
        }

        private class ViewHolder {
            public TextView lblName;
        }
    }

}
