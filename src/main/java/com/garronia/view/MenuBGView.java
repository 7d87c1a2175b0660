/*
 * Builds one menu tile, an icon with a title, for a ThemeSpecTab and paints its background from
 * the theme spec held by MyApplication. When menu_background_active is 1, the bgColor layer of the
 * bg_menu_line drawable is tinted with the theme colour at the theme alpha, with a darker 1px
 * outline on the tile and none behind the title; otherwise the layer is made transparent with no
 * outline. The icon is read from a file in the theme directory and the title uses the
 * application's tab colour, hidden when the spec turns menu text off. All work happens in the
 * constructor.
 */
package com.garronia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.th.nister.libraryproject.BitmapHelper;
import co.th.nister.libraryproject.ColorHelper;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ThemeSpecTab;

public class MenuBGView extends RelativeLayout {

	private Context mContext;
	private View customView;
	private ImageView mImgView;
	private TextView mLblTitle;
	private RelativeLayout rootView;
	private MyApplication myApplication;

	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	public MenuBGView(Context context, ThemeSpecTab menu) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myApplication = (MyApplication) mContext.getApplicationContext();
		
		customView = inflater.inflate(R.layout.view_menu_background, this);

		rootView = (RelativeLayout) customView.findViewById(R.id.rootView);
		mImgView = (ImageView) customView.findViewById(R.id.imgView);
		mLblTitle = (TextView) customView.findViewById(R.id.lblTitle);

		if (myApplication.themeManager.spec.menu_background_active == 1) {
			LayerDrawable layerDrawable;
			LayerDrawable textLayerDrawable;

			// ContextCompat.getDrawable is used from API 22 and the deprecated
			// Resources.getDrawable below it; both load the bg_menu_line layer list.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				layerDrawable = (LayerDrawable) ContextCompat.getDrawable(mContext, R.drawable.bg_menu_line);
				// A second drawable is requested for the title so it can be given its own stroke
				// setting below.
				textLayerDrawable = (LayerDrawable) ContextCompat.getDrawable(mContext, R.drawable.bg_menu_line);
			} else {
				layerDrawable = (LayerDrawable) this.getResources().getDrawable(R.drawable.bg_menu_line);
				textLayerDrawable = (LayerDrawable) this.getResources().getDrawable(R.drawable.bg_menu_line);
			}

			if (rootView != null) {

				if (layerDrawable != null) {
					GradientDrawable shape = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.bgColor);

					// The alpha is a 0..1 fraction scaled to a byte and padded to two hex digits:
					// 0.5 gives round(127.5) = 128 = "80", 0.02 gives 5 = "05".
					String alphahex = Integer.toHexString((int) Math.round(255.0 * myApplication.themeManager.spec.menu_background_alpha));
					if (alphahex.length() == 0) {
						alphahex = "00";
					} else if (alphahex.length() == 1) {
						alphahex = "0" + alphahex;
					}
					// Color.parseColor reads #AARRGGBB here, so menu_background_color is expected
					// to be six hex digits without a leading #.
					String colorStringHex = "#" + alphahex + myApplication.themeManager.spec.menu_background_color;

					shape.setColor(Color.parseColor(colorStringHex));
					// The tile outline is the same colour darkened by ColorHelper with factor 0.2.
					shape.setStroke(1, ColorHelper.darker(Color.parseColor(colorStringHex), 0.2f));
				}
				
				if(textLayerDrawable != null) {
					GradientDrawable shape = (GradientDrawable) textLayerDrawable.findDrawableByLayerId(R.id.bgColor);
					String alphahex = Integer.toHexString((int) Math.round(255.0 * myApplication.themeManager.spec.menu_background_alpha));
					if (alphahex.length() == 0) {
						alphahex = "00";
					} else if (alphahex.length() == 1) {
						alphahex = "0" + alphahex;
					}
					String colorStringHex = "#" + alphahex + myApplication.themeManager.spec.menu_background_color;

					shape.setColor(Color.parseColor(colorStringHex));
					// Zero width removes the outline behind the title.
					shape.setStroke(0, 0);
				}

				// setBackground exists from API 16; older releases use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					rootView.setBackground(layerDrawable);
					mLblTitle.setBackground(textLayerDrawable);
				} else {
					rootView.setBackgroundDrawable(layerDrawable);
					mLblTitle.setBackgroundDrawable(textLayerDrawable);
				}
			}
		} else {
			LayerDrawable layerDrawable;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				layerDrawable = (LayerDrawable) ContextCompat.getDrawable(mContext, R.drawable.bg_menu_line);
			} else {
				layerDrawable = (LayerDrawable) this.getResources().getDrawable(R.drawable.bg_menu_line);
			}

			if (rootView != null) {

				if (layerDrawable != null) {
					GradientDrawable shape = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.bgColor);

					// Colour 0 is fully transparent, so the tile shows no fill and no outline; the
					// same drawable instance is set on both views.
					shape.setColor(0);
					shape.setStroke(0, 0);
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					rootView.setBackground(layerDrawable);
					mLblTitle.setBackground(layerDrawable);
				} else {
					rootView.setBackgroundDrawable(layerDrawable);
					mLblTitle.setBackgroundDrawable(layerDrawable);
				}

			}
		}

		// The click handler does nothing; after it, the icon is decoded from themeDir + "/" +
		// icon_image and the title gets the tab name and the tab colour.
		customView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		// set value
		mImgView.setImageBitmap(BitmapHelper.getBitmapFromFile(myApplication.themeDir + "/" + menu.icon_image));
		mLblTitle.setText(menu.name);
		mLblTitle.setTextColor(myApplication.tabColor);
		// is_show_menu_text of 0 removes the title from layout entirely; any other value leaves it
		// visible.
		if(myApplication.themeManager.spec.is_show_menu_text == 0){
			mLblTitle.setVisibility(View.GONE);
		}

	}

}
