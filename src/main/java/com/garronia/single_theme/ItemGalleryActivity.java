/*
 * Shows a full-screen, swipeable gallery of the images passed in the launching intent, starting at
 * the image whose id matches the one passed as "gallery". onCreate reads both extras before
 * calling _outletObject. _outletObject binds the pager and indicator, installs the fragment
 * adapter, picks the starting page and then links the indicator. The pager's touch listener
 * records each gesture's start and end points and keeps the parent from stealing the touches.
 */
package com.garronia.single_theme;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.fragment.adapter.GalleryImageFullscreenFragmentAdapter;
import com.garronia.model.GalleryImage;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

public class ItemGalleryActivity extends AbstractFragmentActivity {
	
    private List<GalleryImage> mGalleries;
    private com.garronia.fragment.adapter.GalleryImageFullscreenFragmentAdapter mAdapter;
    private GalleryImage mInitialImage;
    ViewPager mPager;
    PageIndicator mIndicator;
    
    Point startPoint = new Point();
	Point endPoint = new Point();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_gallery);

        Bundle data = getIntent().getExtras();
        if (data != null) {
        	mGalleries = data.getParcelableArrayList("galleries");
        	mInitialImage = data.getParcelable("gallery");
        }
        
        _outletObject();
    }

	@Override
	protected void _outletObject() {
		super._outletObject();
		
		mPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        
        mPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent views from intercepting this gesture, so horizontal swipes reach
				// the pager even inside a scrolling container.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				
				 if(event.getAction() == MotionEvent.ACTION_DOWN) {  
					 startPoint = new Point((int) event.getX(), (int) event.getY());
			     } else if(event.getAction() == MotionEvent.ACTION_UP) {  
			    	 endPoint = new Point((int) event.getX(), (int) event.getY());  
			     }  
		         // Returning false leaves the event unconsumed, so the ViewPager still performs
		         // its own paging.
		         return false;  
			}
        	
        });
        
        mAdapter = new GalleryImageFullscreenFragmentAdapter(getSupportFragmentManager(), this, mGalleries);
        mPager.setAdapter(mAdapter);
        
		// Matches by id, not by reference, because the unparcelled objects are separate instances.
		// For example, ids [4, 9, 12] with an initial id of 9 select page 1; with no match the
		// pager stays on page 0.
		if (mInitialImage != null) {
			int maxGallery = mGalleries.size();
			for (int i=0; i<maxGallery; i++) {
				if (mGalleries.get(i).id == mInitialImage.id) {
					mPager.setCurrentItem(i);
					break;
				}
			}
		}
		
        // Attached last, so the indicator sees the adapter and the starting page already in place.
        mIndicator.setViewPager(mPager);
	}
}
