/*
 * Lets the user pick a shipping country and returns it to the calling activity as a result. The
 * full list comes from MyApplication.shippingCountries. Each change to the search text filters it
 * into mFilteredCountries, the only list the adapter reads. With one country or none, the screen
 * finishes at once without setting a result.
 */
package com.garronia.module.product_feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Country;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

public class ShippingCountryListActivity extends AbstractActivity {

    private EditText mTxtSearch;
    private ListView mListView;
    private ShippingCountryAdapter mAdapter;

    /**
     * Holds either the shared country list itself (when there is no query) or a new filtered list.
     * It starts empty so the adapter can count before the first search.
     */
    private List<Country> mFilteredCountries = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shipping_country_list);
        if (!forceStartSplashscreen) {
            setTitleApplication(getString(R.string.shipping_country));
            // A null list or a list with a single entry leaves nothing to choose, so the screen
            // closes before any views are bound.
            if (MyApplication.shippingCountries == null || MyApplication.shippingCountries.size() <= 1) {
                finish();
                return;
            }
            _outletObject();
            // The first search is called with no query, which shows every country.
            searchCountry();
        }
    }

    private void searchCountry() {
        searchCountry(null);
    }

    /**
     * A null or empty query points at the shared list without copying it. Otherwise both the name
     * and the query are lowercased and matched as a substring, so "in" matches "India" and
     * "Finland". The adapter is refreshed once it exists.
     */
    private void searchCountry(String message) {
        if (message == null || message.equals("")) {
            mFilteredCountries = MyApplication.shippingCountries;
        } else {
            mFilteredCountries = new ArrayList<>();
            for (int i = 0; i < MyApplication.shippingCountries.size(); i++) {
                Country country = MyApplication.shippingCountries.get(i);
                if (country.getName().toLowerCase().contains(message.toLowerCase())) {
                    mFilteredCountries.add(country);
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        mTxtSearch = (EditText) findViewById(R.id.txtSearch);
        mTxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change runs a full filter over all countries.
                searchCountry(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new ShippingCountryAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position refers to the current filtered list, so the chosen country matches the
                // visible row. It is returned under "shipping_country" with RESULT_OK.
                Country country = mAdapter.getItem(position);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("shipping_country", country);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    private class ShippingCountryAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Typeface tfBold;

        public ShippingCountryAdapter() {
            mInflater = LayoutInflater.from(ShippingCountryListActivity.this);
            tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
        }

        @Override
        public int getCount() {
            return mFilteredCountries.size();
        }

        @Override
        public Country getItem(int position) {
            return mFilteredCountries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are always 0, so nothing may rely on item ids.
            return 0;
        }

        private class ViewHolder {
            public TextView lblName;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            if (row == null) {
                row = mInflater.inflate(R.layout.cell_item_single_label_with_chevron, parent, false);
                holder = new ViewHolder();
                holder.lblName = (TextView) row.findViewById(R.id.lblName);
                holder.lblName.setTypeface(tfBold);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // The tag is set on every bind, both for new rows and for recycled ones, so a recycled
            // row always carries a holder.
            row.setTag(holder);

            Country country = getItem(position);
            holder.lblName.setText(country.getName());

            return row;
        }
    }
}
