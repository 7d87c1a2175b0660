/*
 * Shows one product's detail screen: an image gallery pager, name, code, prices, description and
 * the add-to-cart and contact buttons. The product comes either as a Parcelable in the intent
 * extras or as a reference id. With only an id, getProductInfo fetches it, and its callback stores
 * mProduct and calls updateData. onCreate binds views through _outletObject, and onResume renders
 * whatever product is known. updateData always ends in updateAddToCartButton, which checks stock
 * against the shared MyApplication.cartItems to decide whether the buttons carry the addToCart
 * listener or read out of stock. A successful add replaces the shared cart state and re-runs that
 * button check.
 */
package com.garronia.module.product_feed;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.fragment.adapter.GalleryImageFragmentAdapter;
import com.garronia.model.Cart;
import com.garronia.model.CartItem;
import com.garronia.model.Country;
import com.garronia.model.Product;
import com.garronia.model.RadioOnline;
import com.garronia.model.ServerResponse;
import com.garronia.model.ShippingMethod;
import com.garronia.model.Shop;
import com.garronia.single_theme.AbstractFragmentActivity;
import com.garronia.single_theme.SplashActivity;
import com.garronia.view.CartView;
import com.garronia.view.ContentWebView;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class Detail01Activity extends AbstractFragmentActivity
{
	/**
	 * Pager of gallery images; its adapter is set in updateData and the indicator is bound to it
	 * afterwards.
	 */
	ViewPager mPager;
	PageIndicator mIndicator;

	/**
	 * Created only when the product has galleries, so it may stay null; onDestroy clears its cache
	 * when present.
	 */
	private GalleryImageFragmentAdapter mAdapter;


	/**
	 * Banner shown for four seconds after a successful add to cart.
	 */
	private View mViewNotification;
	private TextView mLabelNotiMessage;

	private TextView mLabelName, mLabelProductCode, mLabelPrice, mLabelNormalprice, mLabelDescription;
	private ScrollView mScrollView;

	private ContentWebView mWebView;

	/**
	 * Product being rendered; null until it arrives in the extras or from getProductInfo, and
	 * every render step checks for that.
	 */
	private Product mProduct;
	/**
	 * Reference id used to fetch the product; onResume also copies the product's uuid here for a
	 * stock refresh, and closeAction treats a non-empty value as the signal to check the task
	 * stack.
	 */
	private String mProductUUID;

	/**
	 * Created in onCreate only when the shop's enable_cart is 1, otherwise stays null.
	 */
	private CartView cartView;

	/**
	 * Price block, hidden by updateData when the promotion price is null, non-numeric or not above
	 * zero.
	 */
	private View mPriceLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);

		// When the base activity's forceStartSplashscreen flag is set, setup stops right after the
		// layout is inflated.
		if (forceStartSplashscreen)
			return;

		setTitleApplication(getString(R.string.product_detail));
		// Runs before the extras are read, so mProduct is still null here; the webview tag is
		// therefore set again in onResume once the product is known.
		this._outletObject();

		Bundle data = this.getIntent().getExtras();
		if (data != null)
		{
			// A "product" extra takes precedence; "ref_id" is read only when it is absent, so the
			// screen either renders at once or has to fetch.
			if (data.containsKey("product"))
				mProduct = data.getParcelable("product");
			else
				mProductUUID = data.getString("ref_id");
		}

		// The floating cart view is added on top of the root layout only for shops with the cart
		// enabled.
		if (myApplication.shop.enable_cart == 1)
		{
			cartView = new CartView(this);
			ViewGroup viewGroup = (ViewGroup) findViewById(R.id.rootLayout);
			viewGroup.addView(cartView);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (forceStartSplashscreen)
			return;

		// Refreshes the cart overlay on every resume, when one exists.
		if (cartView != null)
			cartView.updateView();

		if (mProduct != null)
		{
			sendPageImpressionWithScreenName("Product Detail - " + mProduct.name);

			if (mProduct != null)
			{
				// The webview's tag carries the product image and name in a RadioOnline holder.
				RadioOnline radioOnline = new RadioOnline();
				radioOnline.image = mProduct.image;
				radioOnline.name = mProduct.name;
				mWebView.setTag(radioOnline);
			}

			updateData();

			// With stock tracking on, a stock value of 2 is the case where the quantity counts
			// (see updateAddToCartButton), so the product is refetched by uuid; the passed copy is
			// shown first and updateData runs again when the fetch returns.
			if (myApplication.shop.stock_type == Shop.STOCK_TYPE_ENABLE && mProduct.stock == 2)
			{
				mProductUUID = mProduct.uuid;
				getProductInfo();
			}
		} else if (mProductUUID != null && !mProductUUID.equals(""))
		{
			// The content stays hidden until the fetched product arrives; updateData makes it
			// visible again.
			mScrollView.setVisibility(View.GONE);
			getProductInfo();
		}
	}

	@Override
	public void onDestroy()
	{
		if (mAdapter != null)
			mAdapter.clearCache();
		super.onDestroy();
	}

	/**
	 * Adds a tinted search button, aligned right and centred vertically, to the header; tapping it
	 * opens ProductSearchActivity.
	 */
	private void _installSearchButton()
	{
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);

		ImageButton imgSearch = new ImageButton(this);
		imgSearch.setBackgroundResource(R.drawable.actionbar_btn);
		headerLayout.addView(imgSearch);
		imgSearch.setColorFilter(myApplication.navColor);
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.actionbar_item_width), (int) getResources().getDimension(R.dimen.actionbar_height));
		layoutParams.setMargins(1, 0, 0, 0);
		imgSearch.setPadding(5, 5, 5, 5);
		imgSearch.setImageResource(R.drawable.action_search);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		imgSearch.setLayoutParams(layoutParams);

		imgSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Detail01Activity.this, ProductSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Last down and up positions on the pager, replaced by a new Point on each matching event.
	 */
	Point touchDownPoint = new Point();
	Point touchUpPoint = new Point();

	@SuppressLint("NewApi")
	@Override
	protected void _outletObject()
	{
		super._outletObject();

		this._installSearchButton();

		mPager = (ViewPager) findViewById(R.id.pager);

		mViewNotification = findViewById(R.id.viewNotification);
		mLabelNotiMessage = (TextView) findViewById(R.id.lblNotiMessage);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mWebView = (ContentWebView) findViewById(R.id.webViewDetail);
		mWebView.setBackgroundColor(0x00000000);

		if (mProduct != null)
		{
			RadioOnline radioOnline = new RadioOnline();
			radioOnline.image = mProduct.image;
			radioOnline.name = mProduct.name;
			mWebView.setTag(radioOnline);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
		}

		// Each pager touch stops the parent scroll container from taking the gesture, so
		// horizontal swipes go to the gallery; returning false lets the pager still handle the
		// event itself.
		mPager.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// tell the father, don't sniff the touch events!
				v.getParent().requestDisallowInterceptTouchEvent(true);

				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					touchDownPoint = new Point((int) event.getX(), (int) event.getY());
				} else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					touchUpPoint = new Point((int) event.getX(), (int) event.getY());
				}

				return false;
			}
		});

		mPriceLayout = findViewById(R.id.priceLayout);

		mLabelName = (TextView) findViewById(R.id.lblName);
		mLabelProductCode = (TextView) findViewById(R.id.lblProductCode);
		mLabelPrice = (TextView) findViewById(R.id.lblPrice);
		mLabelNormalprice = (TextView) findViewById(R.id.lblNormalPrice);
		mLabelDescription = (TextView) findViewById(R.id.lblDescription);
		TextView lblHeadDescription = (TextView) findViewById(R.id.lblHeadDescription);

		// The scroll view's id comes from the scrollgalleryview library's R class.
		mScrollView = (ScrollView) findViewById(com.veinhorn.scrollgalleryview.R.id.scrollView);

		final Button btnContact = (Button) findViewById(R.id.btnContact);
		Button btnContact2 = (Button) findViewById(R.id.btnContact2);

		// Undoes the pager's request whenever the scroll view is touched, so vertical scrolling
		// works again after a swipe on the gallery.
		mScrollView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// let the pager's parent intercept touch events again
				View parent = Detail01Activity.this.findViewById(R.id.pager);

				parent.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}

		});

		mLabelName.setTextColor(myApplication.contentTopicColor);
		mLabelProductCode.setTextColor(myApplication.contentTopicColor);
		mLabelPrice.setTextColor(myApplication.contentDetailColor);
		mLabelDescription.setTextColor(myApplication.contentDetailColor);
		lblHeadDescription.setTextColor(myApplication.contentTopicColor);

		// If the shop or the theme spec is missing, the app restarts at the splash screen in a
		// cleared task.
		if (myApplication.shop == null || myApplication.themeManager == null || myApplication.themeManager.spec == null)
		{
			Intent i = new Intent(this, SplashActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}

		// contact_show 0 hides the main contact button; any other value shows it and gives both
		// contact buttons the shop's label.
		if (myApplication.shop.contact_show == 0)
			btnContact.setVisibility(View.GONE);
		else
		{
			btnContact.setVisibility(View.VISIBLE);
			btnContact.setText(myApplication.shop.contact_label);
			btnContact2.setText(myApplication.shop.contact_label);
		}

		// Only one description view is visible: the webview for HTML text, otherwise the plain
		// label.
		if (myApplication.HTML_TEXT_SUPPORTED)
		{
			mWebView.setVisibility(View.VISIBLE);
			mLabelDescription.setVisibility(View.GONE);
		} else
		{
			mWebView.setVisibility(View.GONE);
			mLabelDescription.setVisibility(View.VISIBLE);
		}
	}

	public void closeAction(View v)
	{
		// A screen reached by reference id may be the only activity in its task; in that case the
		// splash screen is started in a fresh cleared task instead of just finishing, otherwise
		// the activity finishes normally.
		if (mProductUUID != null && !mProductUUID.isEmpty())
		{
			ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);

			// The first entry from getRunningTasks is the current task, so numActivities counts
			// this screen's stack.
			ActivityManager.RunningTaskInfo task = taskInfo.get(0);
			int count = task.numActivities;

			if (count == 1)
			{
				Intent mainIntent = new Intent(this, SplashActivity.class);
				// FLAG_ACTIVITY_CLEAR_TASK needs Honeycomb or later; older builds use CLEAR_TOP
				// with NEW_TASK alone.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else
				{
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				startActivity(mainIntent);

			} else
			{
				this.finish();
			}
		} else
			this.finish();
	}

	@Override
	public void onBackPressed()
	{
		// Back goes through closeAction so the same task-stack handling applies.
		closeAction(null);

	}

	private void updateData()
	{
		if (mProduct != null)
		{
			// Reveals the content that onResume hid while the fetch was pending.
			mScrollView.setVisibility(View.VISIBLE);

			if (mProduct != null && mProduct.galleries != null)
			{
				mAdapter = new GalleryImageFragmentAdapter(getSupportFragmentManager(), this, mProduct.galleries);
				mPager.setAdapter(mAdapter);
			}

			mLabelName.setText(mProduct.name);
			// Produces text such as "Product code: A12", using the localized label and a ": "
			// separator.
			mLabelProductCode.setText(String.format("%s: %s", getString(R.string.product_code), mProduct.code));

			// A promotion price of 0 means no price is shown: the label reads "Price: -" and the
			// normal price is hidden. A null or non-numeric one counts as 0, and the price block
			// is hidden below.
			double pricePromotion = 0;
			try
			{
				pricePromotion = Double.parseDouble(mProduct.price_promotion);
			} catch (NullPointerException | NumberFormatException e)
			{
				e.printStackTrace();
			}
			if (pricePromotion == 0)
			{
				mLabelPrice.setText(String.format("%s: -", getString(R.string.price)));

				mLabelNormalprice.setVisibility(View.INVISIBLE);
			} else
			{
				// The pattern groups thousands and drops decimals by rounding, e.g. 1234567.6
				// formats as "1,234,568", giving "Price: " plus the shop currency and that number.
				NumberFormat formatter = new DecimalFormat("###,###,###");

				mLabelPrice.setText(String.format("%s: %s%s", getString(R.string.price), myApplication.shop.currency, formatter.format(pricePromotion)));

				// The check compares the raw strings, so "100" and "100.0" count as different and
				// the normal price stays shown; when it is shown it is struck through by adding
				// STRIKE_THRU_TEXT_FLAG to the existing paint flags.
				if (mProduct.price_promotion.equals(mProduct.price))
					mLabelNormalprice.setVisibility(View.INVISIBLE);

				mLabelNormalprice.setText(String.format("(%s%s)", myApplication.shop.currency, formatter.format(Double.parseDouble(mProduct.price))));
				mLabelNormalprice.setPaintFlags(mLabelNormalprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}

			if (myApplication.shop.show_product_code == 1)
				mLabelProductCode.setVisibility(View.VISIBLE);
			else
				mLabelProductCode.setVisibility(View.GONE);

			if (myApplication.HTML_TEXT_SUPPORTED)
			{

				WebSettings settings = mWebView.getSettings();
				DisplayMetrics metrics = getResources().getDisplayMetrics();

				Display display = getWindowManager().getDefaultDisplay();
				int width;
				// Screen width comes from Display.getSize on API 13 and later, otherwise from the
				// deprecated getWidth.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
				{
					Point size = new Point();
					display.getSize(size);
					width = size.x;
				} else
				{
					width = display.getWidth(); // deprecated
				}

				// Wraps the product's HTML detail in a page with two @font-face rules (regular and
				// bold) under one family, a white body coloured with the theme's
				// content_detail_color after a '#', and blue underlined links.
				String detail = "<html> " + "<head> <style ='text/css'> " + "@font-face { " + "font-family: 'CustomFont'; " + "font-weight: normal; " + "font-style: normal; " + "src: url('NotoSansThai-Regular.ttf' ); " + "} " + "@font-face { " + "font-family: 'CustomFont'; " + "font-weight: bold; " + "font-style: normal; " + "src: url('NotoSansThai-Bold.ttf' ); " + "} "
						+ "body {" + "background: white; " + "margin: 0px; " + "font-family: 'CustomFont'; " + "color: #" + myApplication.themeManager.spec.content_detail_color + ";" + "} " + "a, a:hover, a:active { " + "color: #1E90FF; " + "text-decoration: underline;" + "} " + "</style></head>" + "<body>" + mProduct.detail + "</body>" + "</html>";

				Log.i("TAG", "DETAIL: " + detail);

				// The asset base URL lets the relative font urls in the style block resolve to
				// files in the app's assets.
				mWebView.loadDataWithBaseURL("file:///android_asset/", detail, "text/html", "utf-8", null);
			} else
				mLabelDescription.setText(mProduct.detail);

			// Bound after the adapter is set so the dots match the gallery pages.
			mIndicator.setViewPager(mPager);

			// The price block is hidden when the promotion price is null, fails to parse or is not
			// above zero, e.g. "0" or "-5" hide it and "49" shows it.
			boolean hiddenPriceLayout = false;

			if (mProduct.price_promotion == null)
			{
				hiddenPriceLayout = true;
			} else
			{
				try
				{
					if (Double.parseDouble(mProduct.price_promotion) <= 0)
					{
						hiddenPriceLayout = true;

					}
				} catch (NumberFormatException e)
				{
					e.printStackTrace();
					hiddenPriceLayout = true;
				}
			}


			if(hiddenPriceLayout) {
				mPriceLayout.setVisibility(View.GONE);
			}
			else
				mPriceLayout.setVisibility(View.VISIBLE);

			// At most one button row is visible: both flags at 1 show the combined row, one flag
			// shows its own row, and neither hides all three.
			if (myApplication.shop.enable_cart == 1 && myApplication.shop.contact_show == 1)
			{
				findViewById(R.id.viewBothButton).setVisibility(View.VISIBLE);
				findViewById(R.id.viewContactButton).setVisibility(View.GONE);
				findViewById(R.id.viewAddToCartButton).setVisibility(View.GONE);
			} else if (myApplication.shop.enable_cart == 1)
			{
				findViewById(R.id.viewAddToCartButton).setVisibility(View.VISIBLE);
				findViewById(R.id.viewContactButton).setVisibility(View.GONE);
				findViewById(R.id.viewBothButton).setVisibility(View.GONE);
			} else if (myApplication.shop.contact_show == 1)
			{
				findViewById(R.id.viewContactButton).setVisibility(View.VISIBLE);
				findViewById(R.id.viewAddToCartButton).setVisibility(View.GONE);
				findViewById(R.id.viewBothButton).setVisibility(View.GONE);
			} else
			{
				findViewById(R.id.viewContactButton).setVisibility(View.GONE);
				findViewById(R.id.viewAddToCartButton).setVisibility(View.GONE);
				findViewById(R.id.viewBothButton).setVisibility(View.GONE);
			}

			// Every render finishes by setting the add-to-cart buttons from current stock and cart
			// contents.
			updateAddToCartButton();
		}
	}

	private void updateAddToCartButton()
	{
		// With stock tracking on, stock 0, or stock 2 with quantity 0, means out of stock;
		// removing the listeners makes taps on both buttons do nothing.
		if (myApplication.shop.stock_type == Shop.STOCK_TYPE_ENABLE && (mProduct.stock == 0 || (mProduct.stock == 2 && mProduct.quantity == 0)))
		{
			((Button) findViewById(R.id.btnAddToCart)).setText(R.string.out_of_stock);
			((Button) findViewById(R.id.btnAddToCart2)).setText(R.string.out_of_stock);

			((Button) findViewById(R.id.btnAddToCart)).setOnClickListener(null);
			((Button) findViewById(R.id.btnAddToCart2)).setOnClickListener(null);
		} else
		{
			boolean isOutOfStock = false;
			// For counted stock, the cart line with the same uuid is compared with the stock, e.g.
			// quantity 3 with 3 in the cart leaves 0 and blocks the button, while 2 in the cart
			// leaves 1 and keeps it active.
			if (MyApplication.cartItems != null && myApplication.shop.stock_type == Shop.STOCK_TYPE_ENABLE && mProduct.stock == 2)
			{
				for (int i = 0; i < MyApplication.cartItems.size(); i++)
				{
					CartItem item = MyApplication.cartItems.get(i);

					if (mProduct.uuid.equals(item.uuid))
					{
						if (mProduct.quantity - item.quantity <= 0)
						{
							isOutOfStock = true;
							((Button) findViewById(R.id.btnAddToCart)).setText(R.string.out_of_stock);
							((Button) findViewById(R.id.btnAddToCart2)).setText(R.string.out_of_stock);
							((Button) findViewById(R.id.btnAddToCart)).setOnClickListener(null);
							((Button) findViewById(R.id.btnAddToCart2)).setOnClickListener(null);
							break;
						}
					}
				}
			}

			// Text and listener are set again here because an earlier pass may have switched the
			// buttons to out of stock.
			if (!isOutOfStock)
			{
				((Button) findViewById(R.id.btnAddToCart)).setText(R.string.add_to_cart);
				((Button) findViewById(R.id.btnAddToCart2)).setText(R.string.add_to_cart);
				((Button) findViewById(R.id.btnAddToCart)).setOnClickListener(addToCart);
				((Button) findViewById(R.id.btnAddToCart2)).setOnClickListener(addToCart);
			}
		}
	}

	private View.OnClickListener addToCart = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Repeats the stock check so a tap on a stale button adds nothing.
			if (myApplication.shop.stock_type == Shop.STOCK_TYPE_ENABLE && (mProduct.stock == 0 || (mProduct.stock == 2 && mProduct.quantity == 0)))
			{
				return;
			}

			sendActionEventTracker("ui_action", "Add product to cart", mProduct.name);
			String uuid = mProduct.uuid;
			// Shops below VERSION_4 identify products by their numeric id as a string rather than
			// by uuid.
			if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4)
				uuid = String.valueOf(mProduct.id);

			Cart.addToCart(Detail01Activity.this, "", uuid, -1, new Cart.OnCartResponseListener()
			{
				@Override
				public void onEventListener(Cart cart, List<CartItem> shoppingItems, List<ShippingMethod> shippingChoices, List<Country> shippingCountries, String additionMessage, ServerResponse serverResponse)
				{
					// A null server response means success; the shared cart, items, shipping
					// choices and countries are all replaced with the returned ones.
					if (serverResponse == null)
					{
						MyApplication.cart = cart;
						MyApplication.cartItems = shoppingItems;
						MyApplication.shippingChoices = shippingChoices;
						MyApplication.shippingCountries = shippingCountries;

						if (MyApplication.cart != null)
							cartView.updateBadge(MyApplication.cart.total_quantity);

						// Re-checks the buttons because the cart now holds more of this product
						// and may have used up the stock.
						updateAddToCartButton();

						// A message from the server is shown as a warning in place of the sound,
						// banner and shake.
						if (additionMessage != null)
						{
							Detail01Activity.this.simpleAlert(getString(R.string.warning), additionMessage);
						} else
						{
							// The player releases itself once the click sound finishes.
							MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.click_sound);
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
							{
								@Override
								public void onCompletion(MediaPlayer player)
								{
									player.release();
								}
							});
							mp.start();

							// Notification
							mLabelNotiMessage.setText(String.format("%s %s", mProduct.name, getString(R.string.product_was_add_to_cart)));
							mViewNotification.setVisibility(View.VISIBLE);

							// The banner hides after 4000 ms, and the cart shake below is cleared
							// after 2000 ms.
							new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									mViewNotification.setVisibility(View.GONE);
								}
							}, 4000L);

							Animation shakeAnimator = AnimationUtils.loadAnimation(Detail01Activity.this, R.anim.shake);
							cartView.startAnimation(shakeAnimator);
							
							new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									cartView.clearAnimation();
								}
							}, 2000L);
						}
					} else
					{
						// The shop-closed code gets its own handler; any other error shows its
						// detail in an alert.
						if (serverResponse.code.equals(myApplication.SHOP_CLOSE_CODE))
							errorShopClose(serverResponse.detail);
						else
							Detail01Activity.this.simpleAlert(getString(R.string.warning), serverResponse.detail);
					}
				}
			});
		}
	};

	public void contactSales(View v)
	{
		// An email or phone counts as missing when it is null or empty; with neither, only a
		// cannot-contact dialog appears.
		boolean hasEmail = true, hasPhone = true;

		if (myApplication.shop.email == null || myApplication.shop.email.equals(""))
			hasEmail = false;
		if (myApplication.shop.telephone == null || myApplication.shop.telephone.equals(""))
			hasPhone = false;

		if (!hasEmail && !hasPhone)
		{
			new AlertDialog.Builder(Detail01Activity.this).setTitle(R.string.contact_sales_cannot).setMessage(getString(R.string.try_again_please)).setPositiveButton(R.string.ok, null).show();
		} else
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.contact_sales).setMessage("Please remember product code: " + mProduct.code + " for contact sales");

			// Both available: call is the positive button, email the neutral one and cancel the
			// negative; with one available, only that action and cancel are offered.
			if (hasEmail && hasPhone)
			{
				alert.setPositiveButton(R.string.phone_call, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						phoneCall(null);

					}
				});

				alert.setNeutralButton(R.string.send_email, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						sendMail(null);
					}
				});

				alert.setNegativeButton(R.string.cancel, null);
			} else if (hasEmail && !hasPhone)
			{
				alert.setPositiveButton(R.string.send_email, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						sendMail(null);
					}
				});

				alert.setNegativeButton(R.string.cancel, null);
			} else if (!hasEmail && hasPhone)
			{
				alert.setPositiveButton(R.string.phone_call, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						phoneCall(null);
					}
				});

				alert.setNegativeButton(R.string.cancel, null);
			}

			alert.show();
		}
	}

	public void phoneCall(View v)
	{
		sendActionEventTracker("ui_action", "Product - Contact Sales - Phone Call", mProduct.name);
		// ACTION_CALL dials the shop's number directly; any exception from starting it shows a
		// not-supported toast.
		try
		{
			String url = "tel:" + myApplication.shop.telephone;
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
			startActivity(intent);
		} catch (Exception e)
		{
			Toast.makeText(this, getString(R.string.error_device_not_supported_call), Toast.LENGTH_LONG).show();
		}
	}

	public void sendMail(View v)
	{
		sendActionEventTracker("ui_action", "Product - Contact Sales - Email", mProduct.name);

		// Opens a mailto chooser addressed to the shop, with the product code as subject and the
		// product name in the body.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", myApplication.shop.email, null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Product Code: " + mProduct.code);
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Give me more information about product " + mProduct.name);
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}

	@Override
	public void refresh(View v)
	{
		// Refetches only while no product has loaded, e.g. after a failed fetch.
		if (mProduct == null)
			this.getProductInfo();
	}

	private void getProductInfo()
	{
		// Fetches by mProductUUID; on success the result replaces mProduct, the tag and page
		// impression are set, and updateData renders it, doing nothing if the result is null.
		Product.getByID(this, mProductUUID, new Product.OnResponseGetInfoListener()
		{
			@Override
			public void onGetListener(final Product product, ServerResponse serverResponse)
			{
				if (serverResponse == null)
				{
					mProduct = product;

					if (mProduct != null)
					{
						RadioOnline radioOnline = new RadioOnline();
						radioOnline.image = mProduct.image;
						radioOnline.name = mProduct.name;
						mWebView.setTag(radioOnline);

						sendPageImpressionWithScreenName("Product Detail - " + mProduct.name);
					}

					updateData();
				} else
				{
					// The shop-closed code goes to errorShopClose; other errors offer a retry with
					// the server's detail.
					if (serverResponse.code.equals(myApplication.SHOP_CLOSE_CODE))
						errorShopClose(serverResponse.detail);
					else
						errorRetry(getString(R.string.error), serverResponse.detail);
				}
			}
		});

	}
}
