/*
 * Gives a FragmentStatePagerAdapter one GalleryImageItemFragment per picture, each built on demand
 * from a private copy of the list. Every page also gets that whole copy, so a tap can open all the
 * pictures.
 */
package com.garronia.fragment.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garronia.fragment.GalleryImageItemFragment;
import com.garronia.model.GalleryImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture pager of the news, information and product detail screens: one
 * GalleryImageItemFragment a picture, each of which opens the pictures full screen when tapped.
 */
public class GalleryImageFragmentAdapter extends FragmentStatePagerAdapter {

	private ArrayList<GalleryImage> mGalleries;

	public GalleryImageFragmentAdapter(FragmentManager fm, Context context, List<GalleryImage> galleries) {
		super(fm);
		// The list is copied into an ArrayList because newInstance needs one for
		// putParcelableArrayList. The copy also means later changes to the caller's list never
		// change the page count under the pager.
		mGalleries = new ArrayList<GalleryImage>(galleries);
	}

	@Override
	public Fragment getItem(int position) {
		return GalleryImageItemFragment.newInstance(mGalleries, mGalleries.get(position));
	}

	@Override
	public int getCount() {
		return mGalleries.size();
	}

	public void clearCache() {
	}
}
