/*
 * Shows the images of one gallery category in a swipeable, zoomable ScrollGalleryView. onCreate
 * builds the category from the first extra present among a parcelled "category", a "ref_id", or
 * the "item" key of layout_param. A category with no name on a shop at VERSION_5 or later is first
 * completed with getCategoryInformation, which then calls getGalleryImages. Otherwise
 * getGalleryImages runs at once, and with no category the activity finishes. Back and the close
 * button both go through closeAction, which behaves differently when the screen was opened by
 * ref_id.
 */
package com.garronia.module.gallery;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.helper.PicassoImageLoader;
import com.garronia.model.Gallery;
import com.garronia.model.GalleryCategory;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractFragmentActivity;
import com.garronia.single_theme.SplashActivity;
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryViewer01Activity extends AbstractFragmentActivity {

    private ScrollGalleryView scrollGalleryView;
    private String mCategoryUUID;

    // Data
    private GalleryCategory mCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_viewer_01);
        // Without a loaded shop the base class has started the splash screen instead.
        if (forceStartSplashscreen)
            return;

        Bundle data = getIntent().getExtras();
        if( data != null )
        {
            if( data.containsKey( "category" )) { //Parcel able
                mCategory = data.getParcelable( "category" );
            } else if( data.containsKey( "ref_id" )) {
                mCategory = new GalleryCategory();
                // Only this path sets mCategoryUUID, which closeAction uses to decide how to
                // leave.
                mCategoryUUID = data.getString("ref_id");
                mCategory.setUuid( data.getString("ref_id") );
            } else if( data.containsKey( "layout_param" )) {
                String layout_param = data.getString("layout_param");
                try {
                    JSONObject layoutObject = new JSONObject(layout_param);
                    mCategory = new GalleryCategory();
                    mCategory.setUuid( layoutObject.optString( "item" ) );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        // Example: the ref_id path gives a category holding only a uuid, so its name is null. On a
        // VERSION_5 shop the information is fetched first; on an older one the images are
        // requested straight from the uuid.
        if ( mCategory != null && (mCategory.getName() == null || mCategory.getName().equals("")) && myApplication.shop.version >= MyApplication.VersionCode.VERSION_5 ) {
            getCategoryInformation();
        } else if ( mCategory != null ) {
            getGalleryImages();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A category without a name sends no impression here; getCategoryInformation sends it once
        // the name is known.
        if (mCategory != null && mCategory.getName() != null && !mCategory.getName().equals("")) {
            sendPageImpressionWithScreenName("Gallery - " + mCategory.getName());
        }
    }

    private Bitmap toBitmap(int image) {
        return ((BitmapDrawable) getResources().getDrawable(image)).getBitmap();
    }

    private void getCategoryInformation() {
        GalleryCategory.getByID(this, mCategory.getUuid(), new GalleryCategory.OnResponseGetInfoListener() {
            @Override
            public void onGetListener(GalleryCategory category, ServerResponse error) {
                if (error == null) {
                    // The fetched category, when there is one, replaces the one built from the id,
                    // so the image request uses its data.
                    if (category != null) mCategory = category;
                    if (mCategory != null && mCategory.getName() != null && !mCategory.getName().equals("")) {
                        sendPageImpressionWithScreenName("Gallery - " + mCategory.getName());
                    }
                    getGalleryImages();
                } else {
                    // On failure the alert is shown and no images are requested.
                    simpleAlert("Not found an information!", error.detail);
                }
            }
        });
    }

    private void getGalleryImages() {
        Gallery.get(this, mCategory.getUuid(), new Gallery.OnResponseListener() {
            @Override
            public void onGetListener(List<Gallery> aGallery, ServerResponse error) {
                // A failure shows the server's detail. An empty list shows an alert and closes
                // the activity.
                if (error != null) {
                    simpleAlert("Not found an information!", error.detail);
                } else if (aGallery != null) {
                    if (aGallery.size() == 0) {
                        simpleAlert("Image not found", "Not found any image in this gallery!");
                        finish();
                    } else {
                        // Each gallery item becomes one media entry, in list order, that Picasso
                        // loads from its HD URL. getImage must be non-null for every item.
                        final List<MediaInfo> infos = new ArrayList<>(aGallery.size());
                        for (int i = 0; i < aGallery.size(); i++) {
                            Gallery oneImage = aGallery.get(i);
                            infos.add(MediaInfo.mediaLoader(new PicassoImageLoader(oneImage.getImage().hdURL)));
                        }
                        scrollGalleryView = (ScrollGalleryView) findViewById(R.id.scroll_gallery_view);
                        scrollGalleryView
                                .setThumbnailSize(100)
                                .setZoom(true)
                                .setFragmentManager(getSupportFragmentManager())
                                .addMedia(infos);
                    }
                }
            }
        });
    }

    /**
     * System back takes the same path as the close button.
     */
    @Override
    public void onBackPressed() {
        this.closeAction(null);
    }

    /**
     * Opened without a ref_id, the screen simply finishes. Opened by ref_id with no other activity
     * in the top task, finishing would empty the task, so SplashActivity is started in a fresh
     * task instead.
     */
    public void closeAction(View v) {
        if( mCategoryUUID == null || mCategoryUUID.isEmpty() )
            this.finish();
        else {
            ActivityManager activityManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
            if(activityManager.getRunningTasks(10).get(0).numActivities == 1) {
                Intent mainIntent = new Intent(this, SplashActivity.class);
                // FLAG_ACTIVITY_CLEAR_TASK exists from API 11 and also clears the existing task;
                // older versions rely on CLEAR_TOP alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(mainIntent);
            } else
                this.finish();
        }
    }

}
