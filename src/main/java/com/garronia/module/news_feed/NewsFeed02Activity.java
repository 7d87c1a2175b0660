/*
 * Lists news items page by page and opens the chosen one in a detail activity named after the
 * layout_code extra. getData asks News.get for page currentPage and appends the results to the
 * adapter. onScroll calls getData again once the last row is on screen, so pages load as the user
 * scrolls. The loadingMore and loadedAllData flags stop requests from overlapping or going past
 * the last page.
 */
package com.garronia.module.news_feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garronia.adapter.NewsFeed1Adapter;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.News;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;

import java.util.List;

public class NewsFeed02Activity extends AbstractActivity implements AbsListView.OnScrollListener {

    //view
    private  ListView mListView;
    private NewsFeed1Adapter mAdapter;

    //load data
    private int currentPage = 0;
    /**
     * Starts true so that onScroll cannot send a request before the first getData returns; only a
     * successful page resets it to false. After an error it stays true, so only refresh starts
     * another request.
     */
    private boolean loadingMore = true;
    private boolean loadedAllData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_feed1);
        //bundle
        layout_code = getIntent().getExtras().getString("layout_code");
        layout_name = getIntent().getExtras().getString("layout_name");
        if(!forceStartSplashscreen){

            mListView = (ListView)findViewById(R.id.listView);
            mNetworkFailedLayout = (LinearLayout)findViewById(R.id.networkFailedLayout);
            mAdapter = new NewsFeed1Adapter(this);
            mListView.setAdapter(mAdapter);
            mListView.setOnScrollListener(this);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    News aNews = mAdapter.getItem(position);
                    // The detail screen is chosen by name. For example, layout_code "Detail01"
                    // opens com.garronia.module.news_feed.Detail01Activity. A code with no matching
                    // activity makes startActivity throw.
                    Intent i = new Intent().setClassName(view.getContext(),"com.garronia.module.news_feed."+layout_code+"Activity");
                    i.putExtra("news",  aNews);
                    startActivity(i);
                }
            });

            setTitleApplication(layout_name);

            _outletObject();

            getData();
        }
    }

    @Override
    public void onDestroy(){
        if(mAdapter!=null)
            mAdapter.clearCache();
        super.onDestroy();
    }

    @Override
    public void refresh(View v) {
        // Requests currentPage again, which after an error is still the page that failed; its rows
        // are appended to those already shown.
        getData();
    }

    private void getData() {
        loadingMore = true;
        News.get(this, currentPage, new News.OnResponseListener() {

            @Override
            public void onGetListener(List<News> response, ServerResponse error) {
                if (error == null) {
                    //set interface
                    normalState();

                    // A page shorter than PER_PAGE is taken as the last one, while a full page
                    // advances currentPage. If PER_PAGE were 20, replies of 20, 20 and 7 items
                    // would load pages 0, 1 and 2 and then stop. A last page that is exactly full
                    // costs one more request, which returns fewer items.
                    if(response.size() < MyApplication.PER_PAGE)
                        loadedAllData = true;
                    else{
                        loadedAllData = false;
                        currentPage++;
                    }
                    mAdapter.addAllItems(response);
                    loadingMore = false;
                } else {
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                        errorShopClose(error.detail);
                    } else {
                        errorRetry(getString(R.string.error), error.detail);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //track view
        sendPageImpressionWithScreenName("Menu - " + layout_name);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //load more msg from server
        int lastInScreen = firstVisibleItem + visibleItemCount;

        // lastInScreen is one past the last visible row, so equal to totalItemCount means the end
        // of the list is on screen: rows 10 to 19 visible out of 20 gives 10 + 10 = 20 and loads
        // the next page. The non-zero check skips the callback for an empty list.
        if (lastInScreen != 0 && !loadedAllData  && lastInScreen == totalItemCount && !loadingMore && !networkFailed) {
            getData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
