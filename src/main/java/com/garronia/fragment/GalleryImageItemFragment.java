/*
 * A pager page that shows one GalleryImage's hd picture through the application's Volley loader.
 * When tapped, it starts ItemGalleryActivity with the whole picture list and the tapped picture.
 * newInstance stores both in the fragment arguments, and onCreateView and the click listener read
 * them back from there rather than from fields.
 */
package com.garronia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.GalleryImage;
import com.garronia.single_theme.ItemGalleryActivity;

import java.util.ArrayList;

/**
 * Shows one picture of a detail screen's pager. A tap opens ItemGalleryActivity on this picture,
 * with all the pictures of the pager to swipe through.
 */
public class GalleryImageItemFragment extends AbstractFragment {

	/**
	 * The class-name prefix keeps these keys apart from any other entries in the arguments bundle.
	 */
	private static final String KEY_GALLERIES = "GalleryImageItemFragment:galleries";
	private static final String KEY_GALLERY = "GalleryImageItemFragment:gallery";

	/**
	 * Both are kept in the arguments, so a fragment that the system recreates has them again.
	 */
	public static GalleryImageItemFragment newInstance(
			ArrayList<GalleryImage> galleries, GalleryImage gallery) {
		GalleryImageItemFragment fragment = new GalleryImageItemFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelableArrayList(KEY_GALLERIES, galleries);
		arguments.putParcelable(KEY_GALLERY, gallery);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_gallery_item,
				container, false);

		// Read once per view. The listener captures it, so a tap always sends the same picture the
		// page shows.
		final GalleryImage gallery = getArguments().getParcelable(KEY_GALLERY);

		NetworkImageView imgGallery = (NetworkImageView) layout
				.findViewById(R.id.imgGallery);
		// Pages load the hdURL size, while list rows load mediumURL.
		imgGallery.setImageUrl(gallery.image.hdURL, MyApplication
				.getInstance().getImageLoader());

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ItemGalleryActivity.class);
				// ItemGalleryActivity gets the full list under "galleries" and the tapped picture
				// under "gallery", so it can open on that picture.
				intent.putParcelableArrayListExtra("galleries", getArguments()
						.<GalleryImage> getParcelableArrayList(KEY_GALLERIES));
				intent.putExtra("gallery", gallery);
				startActivity(intent);
			}
		});
		return layout;
	}
}
