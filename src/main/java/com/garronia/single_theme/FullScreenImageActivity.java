/*
 * Shows the image at the "image_url" intent extra in a NetworkImageView through the shared image
 * loader, unless the inherited forceStartSplashscreen flag is set.
 */
package com.garronia.single_theme;

import android.os.Bundle;

import com.android.volley.toolbox.NetworkImageView;
import com.garronia.application.MyApplication;

/**
 * Full Screen image Activity Class
 * */
public class FullScreenImageActivity extends AbstractActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.layout.activity_full_image);
		if(!forceStartSplashscreen) {
			String image_url = getIntent().getExtras().getString("image_url");
			NetworkImageView imageView= (NetworkImageView)findViewById(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.id.img);
			imageView.setImageUrl(image_url, MyApplication.getInstance().getImageLoader());
		}
	}
}
