/*
 * Draws a floating cart button that the user can drag around the screen and tap to open
 * ProductCartActivity, with a badge showing the cart's total quantity. Its position lives in
 * RelativeLayout.LayoutParams stored on the shared MyApplication instance as cartLayoutParams, so
 * each new CartView and each updateView call reuse the last dragged position. onTouch moves the
 * view by rewriting those margins and records on ACTION_UP whether the gesture travelled far
 * enough to count as a drag; the click listener reads and clears that flag, skipping the activity
 * launch after a drag.
 */
package com.garronia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.th.nister.libraryproject.ScreenDeviceHelper;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Product;
import com.garronia.module.product_feed.ProductCartActivity;

@SuppressLint("ClickableViewAccessibility")
public class CartView extends LinearLayout implements View.OnTouchListener {

	private Context mContext;
	private View customView;
	/**
	 * Side length in pixels of the square button; the 90 is replaced in the constructor by the
	 * cart_view_size dimension.
	 */
	private int viewWidth = 90;
	/**
	 * _xDelta and _yDelta hold the offset between the finger's raw position and the view's
	 * left/top margins at ACTION_DOWN, so the view follows the finger instead of jumping its
	 * corner to it.
	 */
	private int _xDelta;
	private int _yDelta;
	private MyApplication myApplication;
	/**
	 * Set by onTouch on ACTION_UP when the gesture was a drag, and consumed by the click listener,
	 * which resets it instead of opening the cart.
	 */
	private boolean ignoreClick = false;
	private int touchDownX;
	private int touchDownY;

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	public CartView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewWidth = (int) mContext.getResources().getDimension(R.dimen.cart_view_size);
		myApplication = (MyApplication) mContext.getApplicationContext();
		
		customView = inflater.inflate(R.layout.view_cart, this);
		// onTouch returns false, so the click listener below still receives taps, and because the
		// touch listener sees ACTION_UP before the click is performed, ignoreClick is already set
		// when onClick reads it.
		customView.setOnTouchListener(this);
		customView.setSoundEffectsEnabled(false);
		customView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ignoreClick == false) {
					Intent i = new Intent(mContext, ProductCartActivity.class);
					mContext.startActivity(i);
				} else {
					ignoreClick = false;
				}
			}
		});
		// Reuse a saved position if one exists; otherwise place the button in the bottom-right
		// corner and store that as the shared position.
		if (myApplication.cartLayoutParams != null) {
			customView.setLayoutParams(myApplication.cartLayoutParams);
		} else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) customView.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewWidth);
			}
			int gapMargin = (int) mContext.getResources().getDimension(R.dimen.small_margin_gap);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int height = metrics.heightPixels;
			layoutParams.rightMargin = gapMargin;
			layoutParams.leftMargin = ScreenDeviceHelper.width(mContext) - viewWidth - gapMargin;
			layoutParams.bottomMargin = gapMargin;
			// Example: heightPixels 1920, viewWidth 180, gap 20 gives topMargin 1920 - 192 - 180 -
			// 20 = 1528, leaving a tenth of the screen height below the button.
			layoutParams.topMargin = height - (height / 10) - viewWidth - gapMargin;
			myApplication.cartLayoutParams = layoutParams;
			customView.setLayoutParams(layoutParams);
		}
	}

	public void updateView() {
		if (myApplication.cartLayoutParams != null) {
			customView.setLayoutParams(myApplication.cartLayoutParams);
		}
		// Shows 0 when no cart is loaded.
		if (MyApplication.cart != null) {
			updateBadge(MyApplication.cart.total_quantity);
		} else {
			updateBadge(0);
		}
	}

	public void addToCart(Product product) {

	}

	public void updateBadge(int totalQuantity) {
		// Find TextView
		TextView lblTotalQuantity = (TextView) customView.findViewById(R.id.lblTotalQuantity);
		lblTotalQuantity.setText(String.valueOf(totalQuantity));
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		// Masking strips the pointer index bits so multi-touch actions compare equal to the base
		// constants.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// Example: raw X 500 over leftMargin 420 gives _xDelta 80; a later move to raw X 300
			// puts leftMargin at 220.
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			touchDownX = X;
			touchDownY = Y;
			break;
		}
		case MotionEvent.ACTION_UP: {
			// A finger that moved more than 15 raw pixels on either axis counts as a drag: moving
			// 10 px still opens the cart, moving 20 px does not.
			if ((Math.abs(X - touchDownX) > 15) || (Math.abs(Y - touchDownY) > 15)) {
				ignoreClick = true;
			} else {
				ignoreClick = false;
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE: {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			int gapMargin = (int) mContext.getResources().getDimension(R.dimen.small_margin_gap);
			int topBarHeight = (int) mContext.getResources().getDimension(R.dimen.actionbar_height);
			// Left and top are clamped so the button stays at least gapMargin from the left edge
			// and below the action bar height plus the gap.
			if ((X - _xDelta) < gapMargin) {
				layoutParams.leftMargin = gapMargin;
			} else {
				layoutParams.leftMargin = X - _xDelta;
			}
			// When the raw finger X plus the button width and gap passes the screen width, the
			// button is pinned flush right, gapMargin from the edge; otherwise rightMargin is set
			// to -viewWidth.
			if ((X + viewWidth + gapMargin) > ScreenDeviceHelper.width(mContext)) {
				layoutParams.rightMargin = gapMargin;
				layoutParams.leftMargin = ScreenDeviceHelper.width(mContext) - viewWidth - gapMargin;
			} else {
				layoutParams.rightMargin = -viewWidth;
			}
			if ((Y - _yDelta) < (topBarHeight + gapMargin)) {
				layoutParams.topMargin = topBarHeight + gapMargin;
			} else {
				layoutParams.topMargin = Y - _yDelta;
			}
			// Likewise at the bottom, where topMargin is computed from the height of the
			// activity's content view, which requires mContext to be an Activity.
			if ((Y + viewWidth + gapMargin) > ScreenDeviceHelper.height(mContext)) {
				View content = ((Activity) mContext).getWindow().findViewById(android.R.id.content);
				layoutParams.bottomMargin = gapMargin;
				layoutParams.topMargin = content.getHeight() - viewWidth - gapMargin;
			} else {
				layoutParams.bottomMargin = -viewWidth;
			}
			// Saving the params on MyApplication lets other CartView instances pick up the dragged
			// position in their constructor or in updateView.
			myApplication.cartLayoutParams = layoutParams;
			view.setLayoutParams(layoutParams);
		}
		}
		// Requires the view to be attached to a parent; returning false leaves the event to the
		// click handling.
		ViewGroup rootLayout = (ViewGroup) getParent();
		rootLayout.invalidate();
		return false;
	}
}
