// Stand-in for com.veinhorn.scrollgalleryview.ScrollGalleryView (the scroll-gallery library,
// served by no registry): a pager of images above a strip of their thumbnails; a tap on a
// thumbnail shows its image, and the strip follows the pager.
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class ScrollGalleryView extends LinearLayout {

	private final List<MediaInfo> mMedia = new ArrayList<MediaInfo>();
	private final ViewPager mViewPager;
	private final HorizontalScrollView mThumbnailStrip;
	private final LinearLayout mThumbnails;
	private int mThumbnailSize = 100;

	private final PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mMedia.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout page = new FrameLayout(getContext());
			ImageView imageView = new ImageView(getContext());
			page.addView(imageView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			final ProgressBar progressBar = new ProgressBar(getContext());
			page.addView(progressBar, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			mMedia.get(position).getLoader().loadImage(imageView, false, new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
				}
			});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	public ScrollGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		mViewPager = new ViewPager(context);
		mViewPager.setId(View.generateViewId());
		addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		mThumbnailStrip = new HorizontalScrollView(context);
		mThumbnails = new LinearLayout(context);
		mThumbnails.setOrientation(HORIZONTAL);
		mThumbnailStrip.addView(mThumbnails);
		addView(mThumbnailStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				View thumbnail = mThumbnails.getChildAt(position);
				// the selected thumbnail is brought to the middle of the strip
				mThumbnailStrip.smoothScrollTo(thumbnail.getLeft()
						- (mThumbnailStrip.getWidth() - thumbnail.getWidth()) / 2, 0);
			}
		});
	}

	/** The side of a thumbnail, in pixels. */
	public ScrollGalleryView setThumbnailSize(int thumbnailSize) {
		mThumbnailSize = thumbnailSize;
		return this;
	}

	/** The plain pages have no zoom to turn on. */
	public ScrollGalleryView setZoom(boolean zoom) {
		return this;
	}

	/**
	 * Puts the pager to work. Its pages here are plain views, so the manager itself is not
	 * needed.
	 */
	public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
		mViewPager.setAdapter(mPagerAdapter);
		return this;
	}

	/** Adds the items after those shown: a page each, and a thumbnail each in the strip. */
	public ScrollGalleryView addMedia(List<MediaInfo> media) {
		for (MediaInfo info : media) {
			final int position = mMedia.size();
			mMedia.add(info);

			final ImageView thumbnail = new ImageView(getContext());
			thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumbnail.setBackgroundColor(Color.DKGRAY);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mThumbnailSize, mThumbnailSize);
			params.setMargins(2, 2, 2, 2);
			mThumbnails.addView(thumbnail, params);
			thumbnail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position, true);
				}
			});
			info.getLoader().loadImage(thumbnail, true, new Runnable() {
				@Override
				public void run() {
					// the grey stands for the thumbnail until it has loaded
					thumbnail.setBackgroundColor(Color.TRANSPARENT);
				}
			});
		}
		mPagerAdapter.notifyDataSetChanged();
		return this;
	}
}
