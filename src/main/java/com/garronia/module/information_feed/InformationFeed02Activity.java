/*
 * Shows a paged list of one category's information items through InformationFeed2Adapter. onCreate
 * takes the category from a parcelable "category" extra or builds it from "layout_param" JSON.
 * Before loading, it may fetch the category's details with getCategoryInformation on VERSION_5 or
 * later shops. getData requests page currentPage, appends the rows and advances the page, and
 * onScroll repeats the request when the list is scrolled to its end, unless a request is pending
 * or the last page was short. Row taps start the activity named by layout_code and pass it the
 * item.
 */
package com.garronia.module.information_feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garronia.adapter.InformationFeed2Adapter;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Information;
import com.garronia.model.InformationCategory;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationFeed02Activity
        extends AbstractActivity
        implements AbsListView.OnScrollListener {


    private InformationFeed2Adapter mAdapter;
    private ListView mListView;

    private InformationCategory mCategory;

    /**
     * Page number sent with the next request; it increases only when a full page comes back.
     */
    private int currentPage = 0;
    /**
     * Begins true so that scrolling cannot trigger a request before the first one answers; only a
     * successful response sets it false.
     */
    private boolean loadingMore = true;
    /**
     * Becomes true when a response holds fewer than PER_PAGE items, ending loading on scroll.
     */
    private boolean loadedAllData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_feed1);

        if(!forceStartSplashscreen)
        {

            // Unlike the extras in onCreate of the other feed, these are read only when no splash
            // start is forced.
            Bundle data = getIntent().getExtras();

            mCategory = data.getParcelable("category");
            layout_code = data.getString("layout_code");

            if (mCategory == null) {
                setTitleApplication(data.getString("layout_name"));
                String param = data.getString("layout_param");

                mCategory = new InformationCategory();
                try {
                    JSONObject paramObj = new JSONObject(param);
                    // Shops before VERSION_4 identify the category by an integer, so {"category":
                    // 7} sets id to 7; newer shops store the string as uuid.
                    if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4)
                        mCategory.id = paramObj.getInt("category");
                    else
                        mCategory.uuid = paramObj.getString("category");
                } catch (JSONException e) {
                    // A parse failure only logs, and the list still loads with the blank category.
                    e.printStackTrace();
                }

            } else
                setTitleApplication( mCategory.name );

            // The adapter is built with mCategory here, so the category must already be resolved.
            _outletObject();

            // A category without a name on VERSION_5 or later is looked up first; any other
            // category loads its first page straight away.
            if(mCategory != null && (mCategory.name == null || mCategory.name.equals( "" )) && myApplication.shop.version >= MyApplication.VersionCode.VERSION_5)
                getCategoryInformation();
            else if(mCategory != null)
                getData();
            else
                finish();

        }



    }

    public void onResume()
    {
        super.onResume();
        // Reports the category screen only when its name is known; the lookup callback covers
        // categories named later.
        if(!forceStartSplashscreen)
            if(mCategory != null && mCategory.name != null && !mCategory.name.equals("")) { sendPageImpressionWithScreenName("Information Category - " + mCategory.name); }
    }

    public void onDestroy()
    {
        if(mAdapter != null) mAdapter.clearCache();

        super.onDestroy();
    }

    private void getCategoryInformation()
    {
        InformationCategory.getByID(this, mCategory.uuid, new InformationCategory.OnResponseGetInfoListener() {
            @Override
            public void onGetListener(InformationCategory informationCategory, ServerResponse error) {
                if(error == null) {
                    // A null category in a successful response leaves the current one in place,
                    // and getData still runs. An error shows an alert and loads nothing.
                    if (informationCategory != null) mCategory = informationCategory;
                    if(mCategory != null && mCategory.name != null && !mCategory.name.equals(""))
                        sendPageImpressionWithScreenName("Information Category - " + mCategory.name);
                    getData();
                }
                else
                    InformationFeed02Activity.this.simpleAlert("Not found an information category!", error.detail);
            }
        });
    }

    /**
     * Because an error leaves currentPage as it was, this requests the failed page again.
     */
    public void refresh(View v)
    {
        getData();
    }

    private void getData()
    {
        loadingMore = true;

        String uuid = mCategory.uuid;
        // Older shops take the numeric id, turned into a string, where newer ones take the uuid.
        if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4)
            uuid = String.valueOf( mCategory.id );

        Information.get(this, uuid, currentPage, new Information.OnResponseListener() {
            @Override
            public void onGetListener(List<Information> aInformation, ServerResponse error) {
                if(error == null)
                {
                    normalState();

                    // If PER_PAGE is 10, a response of ten items advances currentPage from 2 to 3;
                    // a response of four items sets loadedAllData, and currentPage stays at 2.
                    if(aInformation.size() < MyApplication.PER_PAGE) {
                        loadedAllData = true;
                    }
                    else {
                        loadedAllData = false;
                        currentPage++;
                    }

                    mAdapter.addAllItems(aInformation);

                    // Cleared only here, so after an error no page is requested on scroll until
                    // refresh runs getData again.
                    loadingMore = false;
                }else{

                    if(error.code.equals(myApplication.SHOP_CLOSE_CODE))
                        errorShopClose(error.detail);
                    else
                        errorRetry(getString(R.string.error), error.detail);
                }
            }
        });
    }
    /**
     * Puts a search button into the header at runtime, right-aligned and tinted with the
     * navigation colour; it opens InformationSearchActivity.
     */
    private void _installSearchButton()
    {
        RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.headerLayout);

        ImageButton imgSearch = new ImageButton(this);
        imgSearch.setBackgroundResource(R.drawable.actionbar_btn);
        headerLayout.addView(imgSearch);
        imgSearch.setColorFilter(myApplication.navColor);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(getResources().getDimension(R.dimen.actionbar_item_width)), (int)(getResources().getDimension(R.dimen.actionbar_height)) );
        layoutParams.setMargins(1,0,0,0);
        imgSearch.setPadding(5,5,5,5);

        imgSearch.setImageResource(R.drawable.action_search);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imgSearch.setLayoutParams(layoutParams);

        imgSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(InformationFeed02Activity.this, InformationSearchActivity.class);
                startActivity(intent);
            }
        });

    }

    protected void _outletObject()
    {
        super._outletObject();

        _installSearchButton();

        mListView = (ListView)findViewById(R.id.listView);
        // Fills the inherited failure layout field; the inherited networkFailed flag is checked in
        // onScroll.
        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);

        mAdapter = new InformationFeed2Adapter(this, mCategory);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Information information = mAdapter.getItem(position);

                // Builds the class name from this package, layout_code and "Activity"; for example
                // "InformationDetail01" resolves to InformationDetail01Activity, which expects the
                // "information" extra.
                Intent i = new Intent().setClassName(view.getContext(), "com.garronia.module.information_feed." + layout_code + "Activity");
                i.putExtra("information", information);
                startActivity(i);
            }
        });

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // lastInScreen is one past the last visible row. With firstVisibleItem 15, visibleItemCount
        // 5 and totalItemCount 20, lastInScreen is 20 and the next page is requested. lastInScreen
        // is 0 while the list has no rows.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // The next page loads only if rows exist, the last row is on screen, data may remain, no
        // request is pending and the network is not flagged as failed.
        if (lastInScreen != 0 && !loadedAllData && lastInScreen == totalItemCount && !loadingMore && !networkFailed) {
            getData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
