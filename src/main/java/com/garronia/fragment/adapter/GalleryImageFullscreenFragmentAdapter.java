/*
 * Builds one full-screen page per picture on demand. As a state adapter, it drops pages that
 * scroll out of range and keeps only their saved state.
 */
package com.garronia.fragment.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garronia.fragment.GalleryImageFullscreenItemFragment;
import com.garronia.model.GalleryImage;

import java.util.List;

/**
 * Pages of ItemGalleryActivity: one full-screen GalleryImageFullscreenItemFragment a picture.
 */
public class GalleryImageFullscreenFragmentAdapter extends FragmentStatePagerAdapter {

	private List<GalleryImage> mGalleries;

	public GalleryImageFullscreenFragmentAdapter(FragmentManager fm, Context context, List<GalleryImage> galleries) {
		super(fm);
		// The caller's list is held, not copied, so changing it while the pager is showing makes
		// getCount and the built pages disagree.
		mGalleries = galleries;
	}

	@Override
	public Fragment getItem(int position) {
		return GalleryImageFullscreenItemFragment.newInstance(mGalleries.get(position));
	}

	@Override
	public int getCount() {
		return mGalleries.size();
	}
}
