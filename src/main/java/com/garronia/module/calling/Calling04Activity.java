/*
 * Requests contact entries through ContactUs.get, lists them, and turns a tap on a row into an
 * action chosen by the entry's type. onCreate reads the screen code and name from the launching
 * intent and creates two typefaces. Unless the inherited splash flag is set, it then binds the
 * list view, adapter and click listener in _outletObject before refresh asks for data. The
 * response callback assigns mContactUsList, the list both CallingAdapter and the click listener
 * work from. The type string selects each row's icon and whether a tap calls, dials, emails, shows
 * an in-app page, launches the browser or opens a profile URL.
 */
package com.garronia.module.calling;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.ContactUs;
import com.garronia.model.ServerResponse;
import com.garronia.module.website.WebsiteActivity;
import com.garronia.single_theme.AbstractActivity;

import java.util.List;

public class Calling04Activity extends AbstractActivity {

    private LayoutInflater mInflater;
    private ListView mListView;
    private CallingAdapter mAdapter;
    /**
     * Remains null until a fetch succeeds; getCount maps null to zero rows, so no row is drawn or
     * clicked before data arrives.
     */
    private List<ContactUs> mContactUsList;


    private Typeface tfBold;
    private Typeface tfNormal;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);
        mInflater = LayoutInflater.from(this);
        // getExtras() is used unchecked, so callers must start this screen with extras.
        layout_code = getIntent().getExtras().getString("layout_code");
        layout_name = getIntent().getExtras().getString("layout_name");


        tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
        tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");


        // _outletObject must come before refresh because the fetch callback calls
        // notifyDataSetChanged on mAdapter, which is created there.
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
    protected void _outletObject() {
        super._outletObject();

        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new CallingAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                ContactUs contact = mAdapter.getItem(position);
                // Every tap is reported here, before the type checks, even for types no branch
                // below acts on.
                sendActionEventTracker("contactus", contact.type, contact.value);

                if (contact.type.equals("calling")) {
                    try {
                        String uri = "tel:" + contact.value;
                        // '#' would otherwise be taken by Uri.parse as the start of a fragment and
                        // lost from the number; e.g. *123# becomes tel:*123%23.
                        uri = uri.replace("#", "%23");
                        Intent _intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                        startActivity(_intent);
                    } catch (Exception exception) {
                        // Exceptions from the call attempt, such as no handling app or no call
                        // permission, become a toast rather than a crash.
                        Toast.makeText(view.getContext(), R.string.error_device_not_supported_call, Toast.LENGTH_LONG).show();

                    }
                } else if (contact.type.equals("dial")) {
                    try {
                        String uri = "tel:" + contact.value;
                        uri = uri.replace("#", "%23");
                        // ACTION_DIAL only shows the dialer with the number filled in; the user
                        // still places the call.
                        Intent _intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                        startActivity(_intent);
                    } catch (Exception exception) {
                        Toast.makeText(view.getContext(), R.string.error_device_not_supported_call, Toast.LENGTH_LONG).show();

                    }
                } else if (contact.type.equals("email")) {
                    // Uri.fromParts escapes the address as the scheme-specific part rather than
                    // parsing it.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contact.value, null));
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                } else if (contact.type.equals("website")) {
                    Intent intentWebsite = new Intent(Calling04Activity.this, WebsiteActivity.class);
                    intentWebsite.putExtra("website_url", contact.value);
                    intentWebsite.putExtra("layout_name", contact.name);
                    startActivity(intentWebsite);
                } else if (contact.type.equals("browser")) {
                    String uri = contact.value;
                    if (!uri.startsWith("http")) {
                        uri = "http://" + uri;
                    }

                    Intent _intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(_intent);
                } else if (contact.type.equals("line")) {
                    // The value fills a fixed http profile URL pattern and is opened with a view
                    // intent, so the system picks the app.
                    String uri = String.format("http://line.me/ti/p/%s", contact.value);
                    Intent _intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(_intent);
                }


            }
        });


        setTitleApplication(layout_name);

    }

    @Override
    protected void onResume() {
        super.onResume();
        sendPageImpressionWithScreenName("Menu - " + layout_name);
    }

    @Override
    public void refresh(View view) {
        ContactUs.get(this, new ContactUs.OnResponseListener() {
            @Override
            public void onGetListener(List<ContactUs> contactUsList, final ServerResponse error) {
                // On success the list is replaced as a whole and then redrawn; on error
                // mContactUsList keeps its last contents.
                if (error == null) {
                    normalState();
                    mContactUsList = contactUsList;
                    mAdapter.notifyDataSetChanged();

                } else {

                    // A closed-shop code leads to errorShopClose; any other code leads to
                    // errorRetry with the server's detail text.
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                        errorShopClose(error.detail);
                    } else {
                        errorRetry(getString(R.string.error), error.detail);
                    }

                }


            }
        });
    }

    private class CallingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mContactUsList == null ? 0 : mContactUsList.size();
        }

        @Override
        public ContactUs getItem(int position) {
            return mContactUsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder vHolder;
            // Inflation and child lookups run only when no recycled view is given; the holder
            // saved as the tag lets recycled rows skip findViewById and typeface setup.
            if (v == null) {
                v = mInflater.inflate(R.layout.cell_calling_04, parent, false);
                vHolder = new ViewHolder();
                vHolder.imgView = (ImageView) v.findViewById(R.id.imgCalling);
                vHolder.lblTelephone = (TextView) v.findViewById(R.id.lblTelephone);
                vHolder.lblName = (TextView) v.findViewById(R.id.lblName);

                vHolder.lblName.setTypeface(tfBold);
                vHolder.lblTelephone.setTypeface(tfNormal);


                if (vHolder.lblTelephoneLabel != null) {
                    vHolder.lblTelephoneLabel.setTypeface(tfBold);
                }
            } else {
                vHolder = (ViewHolder) v.getTag();
            }
            v.setTag(vHolder);
            ContactUs currentItem = getItem(position);

            // Labels and icon are written on each bind because a recycled view still carries the
            // previous row's content.
            vHolder.lblName.setText(currentItem.name);
            vHolder.lblTelephone.setText(currentItem.value);

            // Calling and dial share the blue phone icon, website and browser share one icon, and
            // other gets an icon though no tap branch handles it.
            if (currentItem.type.equals("calling")) {
                vHolder.imgView.setImageResource(R.drawable.smart_phone_blue);
            } else if (currentItem.type.equals("dial")) {
                vHolder.imgView.setImageResource(R.drawable.smart_phone_blue);
            } else if (currentItem.type.equals("email")) {
                vHolder.imgView.setImageResource(R.drawable.contactus_email);
            } else if (currentItem.type.equals("website") || currentItem.type.equals("browser")) {
                vHolder.imgView.setImageResource(R.drawable.contactus_website);
            } else if (currentItem.type.equals("line")) {
                vHolder.imgView.setImageResource(R.drawable.contactus_line);
            } else if (currentItem.type.equals("other")) {
                vHolder.imgView.setImageResource(R.drawable.contactus_other);
            } else {
                // Unknown types clear the icon so a recycled row cannot keep an image from another
                // entry.
                vHolder.imgView.setImageDrawable(null);
            }

            return v;
        }

        private class ViewHolder {
            ImageView imgView;
            TextView lblName;
            TextView lblTelephone;
            TextView lblTelephoneLabel;
        }
    }

}
