/*
 * Lists the shop's bank accounts and, when started with the "selectable" extra set to true,
 * returns the tapped account to the caller. onCreate reads that flag before _outletObject, which
 * needs it to decide whether to attach the click listener, and then getData loads the accounts.
 * getData replaces the activity's mBanks list and notifies the inner adapter, which reads mBanks
 * directly for its count, items and rows.
 */
package com.garronia.module.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ServerResponse;
import com.garronia.model.ShoppingBank;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

public class BankListActivity extends AbstractActivity {
	private BankAdapter mAdapter;
	private ListView mListView;

	private boolean selectable = false;
	/**
	 * Starts empty so the adapter has zero rows before the first response; each load replaces it
	 * rather than appending.
	 */
	private List<ShoppingBank> mBanks = new ArrayList<ShoppingBank>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list_layout);

		if (!forceStartSplashscreen) {
			// Without extras selectable stays false and the list is view-only.
			if (getIntent().getExtras() != null) selectable = getIntent().getExtras().getBoolean("selectable");

			_outletObject();
			getData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Falls back to a fixed screen name when layout_name is null or empty.
		if (layout_name != null && !layout_name.equals(""))
			sendPageImpressionWithScreenName("Menu - " + layout_name);
		else
			sendPageImpressionWithScreenName("Bank account list");
	}

	protected void _outletObject() {
		super._outletObject();

		View rootLayout = findViewById(R.id.rootLayout);
		// The white background is applied only when the layout has a rootLayout view.
		if (rootLayout != null) rootLayout.setBackgroundColor(Color.WHITE);

		if (selectable) {
			setTitleApplication("Bank Account");
		} else {
			setTitleApplication("Bank Account");
		}

		mListView = (ListView) findViewById(R.id.listView);
		mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);

		mAdapter = new BankAdapter(this);
		mListView.setAdapter(mAdapter);

		// Taps do something only in selectable mode: the chosen ShoppingBank goes back under the
		// "bank" key with RESULT_OK and the screen closes.
		if (selectable) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ShoppingBank bank = mAdapter.getItem(position);

					Intent resultIntent = new Intent();
					// Intent.putExtra accepts an object only through its Serializable or
					// Parcelable overloads, so ShoppingBank must be one of those.
					resultIntent.putExtra("bank", bank);
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				}
			});
		}
	}

	@Override
	public void refresh(View v) {
		// Reloads the whole list, replacing mBanks.
		getData();
	}

	private void getData() {
		ShoppingBank.get(this, new ShoppingBank.OnResponseListener() {
			@Override
			public void onGetListener(List<ShoppingBank> aBanks, ServerResponse error) {
				if (error == null) {
					mBanks = aBanks;
					// The adapter keeps no list of its own, so notifying it after the swap is
					// enough to redraw.
					mAdapter.notifyDataSetChanged();
				} else {
					// A shop-closed code gets its own handling; any other error goes to errorRetry
					// with the server's detail.
					if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
						errorShopClose(error.detail);

					} else {
						errorRetry(getString(R.string.error), error.detail);
					}
				}
			}
		});
	}

	private class BankAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		private ImageLoader mImageLoader = MyApplication.getInstance().getImageLoader();

		private Typeface tfNormal;

		public BankAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);

			tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
		}

		@Override
		public int getCount() {
			return mBanks.size();
		}

		@Override
		public ShoppingBank getItem(int position) {
			return mBanks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private class ViewHolder {
			public View rootCell;
			public NetworkImageView imgItem;
			public ProgressBar progressBar;
			public TextView lblName;
			public TextView lblBranch;
			public TextView lblAccNo;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			final ViewHolder holder;

			// New rows are inflated and get their fonts and hidden progress bar once; recycled
			// rows reuse the holder stored in their tag.
			if (row == null) {
				row = mInflater.inflate(R.layout.cell_list_layout_bank, parent, false);

				holder = new ViewHolder();

				holder.rootCell = row.findViewById(R.id.rootCell);
				holder.imgItem = (NetworkImageView) row.findViewById(R.id.imgItem);
				holder.lblName = (TextView) row.findViewById(R.id.lblName);
				holder.lblBranch = (TextView) row.findViewById(R.id.lblBranch);
				holder.lblAccNo = (TextView) row.findViewById(R.id.lblAccNo);
				holder.progressBar = (ProgressBar) row.findViewById(R.id.progressBar);

				holder.progressBar.setVisibility(View.GONE);

				holder.lblName.setTypeface(tfNormal);
				holder.lblBranch.setTypeface(tfNormal);
				holder.lblAccNo.setTypeface(tfNormal);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			final ShoppingBank bank = getItem(position);

			// The background is set on every bind because rows are recycled: bg_list_gray when
			// selectable, plain white otherwise.
			if (selectable) {
				holder.rootCell.setBackgroundResource(R.drawable.bg_list_gray);
			} else {
				holder.rootCell.setBackgroundColor(Color.WHITE);
			}

			holder.lblName.setText(bank.name);
			holder.lblBranch.setText(bank.branch);
			// Shows the localized account-number abbreviation, a colon and the number, for example
			// "<abbr>: 123".
			holder.lblAccNo.setText(String.format("%s: %s", getString(R.string.acc_no_abbr), bank.number));
			holder.imgItem.setImageUrl(bank.imageURL, mImageLoader);

			row.setTag(holder);
			return row;
		}
	}
}
