/*
 * Runs the member screen, which shows either a login form or a member panel depending on whether
 * `ApplicationInstance.user` is set. Below it is a grid of menu cells: theme-configured menus
 * first, then built-in entries (coupon, cart, orders, logout). `_outletObject` computes the grid
 * positions of the built-in entries once the theme menus are counted. `MenuAdapter.getView` and
 * the grid's click listener both compare a position against those same indices, so both must agree
 * on the order. Login and forgot-password go through `User` static calls with listeners, and a
 * successful login stores the user globally and refreshes the UI. `openMenu` either fires an
 * intent described by a menu's JSON parameter or starts an activity resolved from the menu's
 * layout code chain.
 */
package com.garronia.module.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.th.nister.libraryproject.BitmapHelper;
import co.th.nister.libraryproject.InputHelper;
import co.th.nister.libraryproject.ValidateHelper;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.ServerResponse;
import com.garronia.model.ThemeSpecTab;
import com.garronia.model.User;
import com.garronia.module.coupon.Coupon05Activity;
import com.garronia.module.order.OrderHistoryActivity;
import com.garronia.module.product_feed.ProductCartActivity;
import com.garronia.module.website.WebsiteActivity;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.view.CustomNetworkImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Member01Activity extends AbstractActivity {

	/**
	 * Request code for registration; only this code is handled in `onActivityResult`, where
	 * `RESULT_OK` refreshes the login/member views.
	 */
	private static final int REQUEST_REGISTER = 1000;
	private static final int REQUEST_EDIT_PROFILE = 1001;

	private View mViewLogin;
	private View mViewMember;

	private CustomNetworkImageView mImgMember;

	private TextView mLblWelcome;
	private EditText mTxtEmail;
	private EditText mTxtPassword;

	private GridView mGridView;
	private MenuAdapter mAdapter;

	/**
	 * Total grid cells: theme menus plus enabled built-in entries. It is recomputed in
	 * `_outletObject` and returned by `getCount`, so it stays 0 until then.
	 */
	private int numMenus = 0;

	/**
	 * Grid positions of built-in entries, with -1 meaning absent. Being static, they are shared by
	 * every instance of this activity and are reset before each recomputation.
	 */
	private static int MENU_COUPON = -1;
	private static int MENU_SHOPPING_CART = -1;
	private static int MENU_ORDER = -1;
	private static int MENU_LOGOUT = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member01);

		// When the base class flags a splash restart, views are not bound; `onResume` checks the
		// same flag, so `_updateUI` never runs against unbound fields.
		if (!forceStartSplashscreen) {
			_outletObject();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_REGISTER) {
			if (resultCode == Activity.RESULT_OK) {
				_updateUI();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!forceStartSplashscreen) {
			_updateUI();

			// Analytics screen name uses the configured layout name when it is non-empty and falls
			// back to "Member" otherwise.
			if (layout_name != null && !layout_name.equals("")) {
				sendPageImpressionWithScreenName("Menu - " + layout_name);
			} else {
				sendPageImpressionWithScreenName("Member");
			}
		}
	}

	@Override
	protected void _outletObject() {
		super._outletObject();

		mViewLogin = findViewById(R.id.viewLogin);
		mViewMember = findViewById(R.id.viewMember);

		mImgMember = (CustomNetworkImageView) findViewById(R.id.imgMember);

		mLblWelcome = (TextView) findViewById(R.id.lblWelcome);
		mTxtEmail = (EditText) findViewById(R.id.txtEmail);
		mTxtPassword = (EditText) findViewById(R.id.txtPassword);

		mGridView = (GridView) findViewById(R.id.gridView);

		mAdapter = new MenuAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {

				// Positions at or past the theme menu count belong to built-in entries and are
				// matched against the computed indices; lower positions index directly into
				// `memberMenus`.
				if (position >= myApplication.themeManager.memberMenus.size()) {
					if (position == MENU_LOGOUT) {
						logoutAction(null);
					} else if (position == MENU_COUPON) {
						myCouponAction(null);
					} else if (position == MENU_SHOPPING_CART) {
						Intent i = new Intent(Member01Activity.this, ProductCartActivity.class);
						startActivity(i);
					} else if (position == MENU_ORDER) {
						Intent i = new Intent(Member01Activity.this, OrderHistoryActivity.class);
						startActivity(i);
					}
				} else {
					ThemeSpecTab memberMenu = myApplication.themeManager.memberMenus.get(position);
					openMenu(memberMenu);
				}
			}
		});

		setTitleApplication("Member");

		// `_updateUI` only toggles the login/member views and does not read the menu indices, so
		// it can run before they are computed.
		_updateUI();

		// A null list is replaced with an empty one so that `size()` here, in the click listener
		// and in the adapter cannot throw.
		if (myApplication.themeManager.memberMenus == null) {
			myApplication.themeManager.memberMenus = new ArrayList<ThemeSpecTab>();
		}

		numMenus = myApplication.themeManager.memberMenus.size();
		// Resetting first keeps an entry disabled in this pass from keeping a stale position from
		// an earlier instance.
		MENU_COUPON = MENU_SHOPPING_CART = MENU_ORDER = MENU_LOGOUT = -1;

		// Built-ins are appended in fixed order: coupon, cart, orders, logout. For example, with 3
		// theme menus and both coupon and cart enabled, coupon is 3, cart 4, orders 5, logout 6,
		// and `numMenus` ends at 7.
		if (myApplication.COUPON_ENABLED) {
			MENU_COUPON = numMenus++;
		}
		// Cart and order history are enabled together, only when `enable_cart` is exactly 1.
		if (myApplication.shop.enable_cart == 1) {
			MENU_SHOPPING_CART = numMenus++;
			MENU_ORDER = numMenus++;
		}

		// Logout is always present and always last.
		MENU_LOGOUT = numMenus++;

		// Refreshes the grid so it rereads `getCount` after `numMenus` changes.
		mAdapter.notifyDataSetChanged();
	}

	private void _updateUI() {
		// Register prompts are hidden only when the flag is 0; any other value shows them.
		if (myApplication.shop.enable_member_register == 0) {
			findViewById(R.id.lblRegisterMessage).setVisibility(View.GONE);
			findViewById(R.id.viewRegisterButton).setVisibility(View.GONE);
		} else {
			findViewById(R.id.lblRegisterMessage).setVisibility(View.VISIBLE);
			findViewById(R.id.viewRegisterButton).setVisibility(View.VISIBLE);
		}

		// A logged-in user swaps the login form for the member panel with a name and avatar.
		if (ApplicationInstance.user != null) {
			mViewLogin.setVisibility(View.GONE);
			mViewMember.setVisibility(View.VISIBLE);

			mLblWelcome.setText(String.format("%s %s", ApplicationInstance.user.name, ApplicationInstance.user.lastname));

			// Falls back to the bundled avatar drawable when the user has no image or no medium
			// URL.
			if (ApplicationInstance.user.image != null && ApplicationInstance.user.image.mediumURL != null) {
				mImgMember.setImageUrl(ApplicationInstance.user.image.mediumURL, MyApplication.getInstance().getImageLoader());
			} else {
				Bitmap memberAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.member_avatar);
				mImgMember.setLocalImageBitmap(memberAvatar);
			}
		} else {
			mViewLogin.setVisibility(View.VISIBLE);
			mViewMember.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void logoutSuccess() {
		_updateUI();
	}

	public void myCouponAction(View v) {
		Intent i = new Intent(this, Coupon05Activity.class);
		i.putExtra("layout_name", "Coupon");
		i.putExtra("default_mycoupon", true);
		startActivity(i);
	}

	public void loginAction(View v) {
		// Email is checked before password, so an empty form reports only the missing email.
		if (TextUtils.isEmpty(mTxtEmail.getText())) {
			simpleAlert("Invalid login information", "Please enter your email address.");
			return;
		}

		if (TextUtils.isEmpty(mTxtPassword.getText())) {
			simpleAlert("Invalid login information", "Please enter your password.");
			return;
		}

		// Keyboard is dismissed before the request so the result alert is not covered.
		InputHelper.hiddenKeyboard(this);

		User.login(this, mTxtEmail.getText().toString(),
				mTxtPassword.getText().toString(),
				new User.OnLoginListener() {

					public void onEventListener(final User user, ServerResponse error) {

						if (error == null) {
							// login success
							ApplicationInstance.user = user;
							// Marks the result OK so any screen that started this one for a result
							// learns that a login happened.
							setResult(Activity.RESULT_OK);

							simpleAlert("Success", "Login success!");
							_updateUI();
						} else {
							// The shop-closed code is routed to `errorShopClose`; any other error
							// shows the server's detail text.
							if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
								errorShopClose(error.detail);
							} else {
								simpleAlert(getString(R.string.error), error.detail);
							}
						}
					}
				});
	}

	public void registerAction(View v) {
		Intent i = new Intent(this, RegisterActivity.class);
		startActivityForResult(i, REQUEST_REGISTER);
	}

	public void changePwdAction(View v) {
		Intent i = new Intent(this, ChangePasswordActivity.class);
		startActivity(i);
	}

	public void editProfileAction(View v) {
		Intent i = new Intent(this, EditProfileActivity.class);
		startActivityForResult(i, REQUEST_EDIT_PROFILE);
	}

	public void forgotPasswordAction(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.forgot_password);
		builder.setMessage(getString(R.string.forgot_password_required_email));

		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// `setMargins` takes pixel values, so the spacing is not scaled by screen density.
		params.setMargins(15, 10, 15, 10);

		final EditText input = new EditText(this);
		input.setHint("yourname@email.com");
		input.setLayoutParams(params);
		input.setInputType(InputType.TYPE_CLASS_TEXT);

		layout.addView(input);

		builder.setView(layout);

		// Set up the buttons
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// Keyboard hiding is wrapped so that any failure is only logged and the
						// dialog flow continues.
						try {
							InputHelper.hiddenKeyboard(Member01Activity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// check email format
						String email = input.getText().toString();

						// The email is validated locally; an invalid address shows an alert and no
						// request is sent.
						if (!ValidateHelper.isEmailValid(email)) {
							simpleAlert(getString(R.string.error_invalid_email_address),
									getString(R.string.error_invalid_email_address_desc));
						} else {

							User.forgotPassword(Member01Activity.this, email,
									new User.OnForgotPasswordListener() {

										public void onEventListener(ServerResponse error) {

											if (error == null) {

												simpleAlert(getString(R.string.forgot_password_success),
														getString(R.string.forgot_password_success_desc));
											} else {
												if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
													errorShopClose(error.detail);
												} else {
													simpleAlert(getString(R.string.error),
															error.detail);
												}
											}

										}
									});
						}

					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

						try {
							InputHelper.hiddenKeyboard(Member01Activity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		builder.show();
	}

	private void openMenu(ThemeSpecTab memberMenu) {
		// Click-to-action menus carry JSON with a "type" that picks the intent and a "value" that
		// supplies its data. The tracker event is sent before dispatch for any type, even an
		// unmatched one. Malformed JSON is logged and nothing opens.
		if (memberMenu.feature == ThemeSpecTab.FEATURE_CLICK_TO_ACTION) { // Link
			try {
				JSONObject parameter = new JSONObject(memberMenu.parameter);

				String value = parameter.optString("value");
				sendActionEventTracker("ui_action", parameter.optString("type"), value);

				// "calling" places the call directly, while "dial" only opens the dialer; any
				// exception from either start shows the same toast.
				if (parameter.optString("type").equals("calling")) {
					try {
						String url = "tel:" + value;
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(this,
								"This device doesn't support call phone feature",
								Toast.LENGTH_LONG).show();
					}
				} else if (parameter.optString("type").equals("dial")) {
					try {
						String url = "tel:" + value;
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(this,
								"This device doesn't support call phone feature",
								Toast.LENGTH_LONG).show();
					}
				} else if (parameter.optString("type").equals("email")) {
					Intent emailIntent = new Intent(
							Intent.ACTION_SENDTO,  Uri.fromParts(
									"mailto", value, null));
					// Wraps the mailto intent in a chooser so the user picks the mail app.
					startActivity(Intent.createChooser(emailIntent, "Send email..."));
				} else if (parameter.optString("type").equals("website")) {
					Intent i = new Intent(this, WebsiteActivity.class);
					i.putExtra("website_url", value);
					i.putExtra("layout_name", memberMenu.name);
					startActivity(i);
				} else if (parameter.optString("type").equals("browser")) {
					String url = value;

					if (!url.startsWith("http")) {
						url = "http://" + url;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} else if (parameter.optString("type").equals("line")) {
					// The value is inserted into a fixed URL pattern and opened with a view
					// intent.
					String url = String.format("http://line.me/ti/p/%s", value);
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {

			// Non-action menus hold a comma-separated chain of layout codes. One code is launched
			// and the codes after it are forwarded to the started screen.
			String layout_code = memberMenu.layout_code;
			String[] splitCodes = layout_code.split(",");

			int featureLayoutStart = 0;

			// For category layouts whose parameter lists at most one category, the first code is
			// skipped and launching starts at the second, if there is one. With no "category" key,
			// the start stays at 0.
			if ((memberMenu.layout_code.toLowerCase().contains("productcategory") || memberMenu.layout_code.toLowerCase().contains("informationcategory") || memberMenu.layout_code.toLowerCase().contains("ebookcategory") || memberMenu.layout_code.toLowerCase().contains("eventcategory") || memberMenu.layout_code.toLowerCase().contains("radiocategory"))
					&& memberMenu.parameter != null && !memberMenu.parameter.equals("")) {
				// contain category
				try {
					JSONObject param = new JSONObject(memberMenu.parameter);
					String category = param.getString("category");

					String[] splitCategory = category.split(",");

					// Example: codes "ProductCategory,ProductDetail" with category "12" gives
					// start 1, so ProductDetail launches with an empty chain; "12,15" keeps start
					// 0.
					if (splitCategory.length <= 1 && splitCodes.length > 1) {
						featureLayoutStart = 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Joins the codes after the launched one. For "A,B,C", a start of 0 forwards "B,C" and
			// a start of 1 forwards "C".
			String nextLayoutCode = "";
			int max = splitCodes.length;
			for (int i = featureLayoutStart + 1; i < max; i++) {
				if (!nextLayoutCode.equals("")) {
					nextLayoutCode += ",";
				}
				nextLayoutCode += splitCodes[i];
			}

			// A website code with "outside" set to 1 opens its URL in an external viewer and
			// returns early. Otherwise, or on malformed JSON, it falls through to the in-app
			// screen.
			if (splitCodes[featureLayoutStart].toLowerCase().equals("website") && memberMenu.parameter != null) {
				// check open outside
				try {
					JSONObject param = new JSONObject(memberMenu.parameter);
					int openOutside = param.optInt("outside", 0);

					if (openOutside == 1) {
						String url = param.optString("url");

						if (!url.startsWith("http")) {
							url = "http://" + url;
						}

						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// The class name is the chosen code plus "Activity", resolved to a full name by
			// `getClassPackage`. The raw parameter is forwarded unparsed.
			Intent i = new Intent().setClassName(Member01Activity.this, ApplicationInstance.getClassPackage(splitCodes[featureLayoutStart] + "Activity"));
			i.putExtra("layout_code", nextLayoutCode);
			i.putExtra("layout_name", memberMenu.name);
			i.putExtra("layout_param", memberMenu.parameter);
			startActivity(i);
		}
	}

	/**
	 * GRID VIEW ADAPTER
	 */
	public class MenuAdapter extends BaseAdapter {

		/**
		 * Caches a row's views in its tag so recycled rows skip repeated `findViewById` lookups.
		 */
		public class ViewHolder {
			public TextView lblName;
			public ImageView imgMenu;
		}

		private LayoutInflater mInflater;
		/**
		 * Loaded once per adapter from assets and applied only when a row is first inflated.
		 */
		private Typeface tfBold;

		public MenuAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
		}

		@Override
		public int getCount() {
			return numMenus;
		}

		@Override
		public Object getItem(int position) {
			// Item and id are placeholders; the click listener and `getView` work from the
			// position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;

			// Only a row with no recycled view is inflated and styled; a recycled row already
			// carries its holder and typeface.
			if (row == null) {
				row = mInflater.inflate(R.layout.cell_member_menu, parent, false);

				holder = new ViewHolder();
				holder.lblName = (TextView) row.findViewById(R.id.lblName);

				holder.imgMenu = (ImageView) row.findViewById(R.id.imgMenu);

				holder.lblName.setTypeface(tfBold);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			row.setTag(holder);

			// Uses the same split as the click listener, so each cell's label matches the action
			// it triggers.
			if (position >= myApplication.themeManager.memberMenus.size()) {
				if (position == MENU_COUPON) {
					holder.lblName.setText(R.string.my_coupon);
					holder.imgMenu.setImageResource(R.drawable.my_coupon);
				} else if (position == MENU_SHOPPING_CART) {
					holder.lblName.setText(R.string.shopping_cart);
					holder.imgMenu.setImageResource(R.drawable.shopping_cart);
				} else if (position == MENU_ORDER) {
					holder.lblName.setText(R.string.my_order);
					holder.imgMenu.setImageResource(R.drawable.my_order);
				} else if (position == MENU_LOGOUT) {
					holder.lblName.setText(R.string.logout);
					holder.imgMenu.setImageResource(R.drawable.menu_logout);
				}
			} else {

				ThemeSpecTab memberMenu = myApplication.themeManager.memberMenus.get(position);

				holder.lblName.setText(memberMenu.name);
				// Theme menu icons are decoded from a file under the theme directory, named by the
				// menu's `icon_image`.
				holder.imgMenu.setImageBitmap(BitmapHelper.getBitmapFromFile(myApplication.themeDir
						+ File.separator + memberMenu.icon_image));
			}

			return row;
		}

	}
}
