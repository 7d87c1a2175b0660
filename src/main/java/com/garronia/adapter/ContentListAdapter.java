/*
 * Turns a growing list of items into ListView rows. Subclasses supply each item's name, detail,
 * image and fit flag through the four abstract getters, and getView fills a new or recycled row
 * from them. Each row is inflated once per view type by inflateRow and keeps its child views in a
 * ViewHolder tag, so later binds skip the lookups. The item list only grows, through addAllItems,
 * which also asks the list to redraw. Subclasses set highlightFirst in their constructor, before
 * any list can read the view type count.
 */
package com.garronia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.th.nister.libraryproject.StringHelper;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.CustomImage;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of content items (news, information) in cell_list_layout rows: the image, the
 * name and the detail without its HTML, cut to 150 characters. The feed screens append each page
 * with addAllItems. Subclasses say where an item keeps those values, and may set highlightFirst to
 * draw the first item large, in cell_list_highlight_layout, as Gallery01Activity draws its first
 * category.
 */
public abstract class ContentListAdapter<T> extends BaseAdapter {

	private static final int TYPE_ROW = 0;
	private static final int TYPE_HIGHLIGHT = 1;

	/**
	 * Decides both getViewTypeCount and which position gets the highlight layout, so the two
	 * answers always agree.
	 */
	protected boolean highlightFirst = false;
	private LayoutInflater mInflater;
	private List<T> mItems;
	private MyApplication myApplication;
	/**
	 * Taken from the application singleton once, when the adapter is built, so every row's
	 * NetworkImageView loads through the same ImageLoader.
	 */
	private ImageLoader mImageLoader = MyApplication.getInstance().getImageLoader();
	private Typeface tfBold;
	private Typeface tfNormal;

	public ContentListAdapter(Context context) {
		myApplication = (MyApplication) context.getApplicationContext();
		mItems = new ArrayList<T>();
		mInflater = LayoutInflater.from(context);

		// Both fonts are created once per adapter and shared by all rows, rather than made again
		// on every getView.
		tfBold = Typeface.createFromAsset(context.getAssets(), "NotoSansThai-Bold.ttf");
		tfNormal = Typeface.createFromAsset(context.getAssets(), "NotoSansThai-Regular.ttf");
	}

	protected abstract String getName(T item);

	protected abstract String getDetail(T item);

	protected abstract CustomImage getImage(T item);

	protected abstract int getFitImage(T item);

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// With two types the recycler keeps highlight rows and plain rows apart, so getView is
		// never handed a convertView of the other layout.
		return highlightFirst ? 2 : 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 can be TYPE_HIGHLIGHT (1). With highlightFirst false every position is
		// TYPE_ROW (0), which stays below the count of 1.
		return highlightFirst && position == 0 ? TYPE_HIGHLIGHT : TYPE_ROW;
	}

	/**
	 * A new row for the item at position. The image keeps 3:2: a row's on the width that the
	 * layout gives it (150 gives 100), the highlighted row's on the screen width (1080 gives 720).
	 */
	private View inflateRow(int position, ViewGroup parent) {
		boolean highlight = getItemViewType(position) == TYPE_HIGHLIGHT;
		View row = mInflater.inflate(highlight ? R.layout.cell_list_highlight_layout : R.layout.cell_list_layout, parent, false);

		View imgItem = row.findViewById(R.id.imgItem);
		ViewGroup.LayoutParams imageLayoutParam = imgItem.getLayoutParams();
		// For a plain row this is the pixel width that cell_list_layout sets on imgItem, so that
		// layout must give it a fixed size. The highlight row takes the full screen width instead.
		int width = highlight ? parent.getResources().getDisplayMetrics().widthPixels : imageLayoutParam.width;
		// The fraction is dropped when cast: a width of 1000 gives 666.67, stored as 666.
		imageLayoutParam.height = (int) (width / 1.5f);
		imgItem.setLayoutParams(imageLayoutParam);

		return row;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		// A convertView only comes from the recycler for the same view type, so its tag is always
		// a ViewHolder built below for the matching layout.
		if (row == null) {
			row = inflateRow(position, parent);

			holder = new ViewHolder();
			holder.lblName = (TextView) row.findViewById(R.id.lblName);
			holder.imgItem = (NetworkImageView) row.findViewById(R.id.imgItem);
			holder.lblDetail = (TextView) row.findViewById(R.id.lblDetail);
			holder.progressBar = (ProgressBar) row.findViewById(R.id.progressBar);

			// Fonts and the hidden progress bar are set only at inflation, because a recycled row
			// keeps them.
			holder.lblName.setTypeface(tfBold);
			holder.lblDetail.setTypeface(tfNormal);
			// NetworkImageView loads the image itself, so the progress bar stays hidden.
			holder.progressBar.setVisibility(View.GONE);

			row.setTag(holder);
		} else
			holder = (ViewHolder) row.getTag();

		T item = mItems.get(position);

		// Only fit_image 1 shows the whole image; any other value crops it to fill the frame.
		if (getFitImage(item) == 1) {
			holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		holder.lblName.setText(getName(item));

		// Text of 150 characters or more keeps its first 150 and gets "...".
		final int maxLength = 150;
		// HTML is stripped before the length is measured, so markup does not count toward the
		// limit. A 200-character text is shown as 153 characters: 150 plus the three dots.
		String detail = StringHelper.stripHTML(getDetail(item));
		if (detail.length() >= maxLength) {
			detail = String.format("%s...", detail.substring(0, maxLength));
		}
		holder.lblDetail.setText(detail);

		// Set on every bind, not only at inflation, so a reused row shows the colours
		// MyApplication holds at that moment.
		holder.lblName.setTextColor(myApplication.contentTopicColor);
		holder.lblDetail.setTextColor(myApplication.contentDetailColor);

		// Both branches set the image, so a recycled row never keeps the previous item's picture.
		CustomImage image = getImage(item);
		if (image != null) {
			holder.imgItem.setImageUrl(image.mediumURL, mImageLoader);
		} else {
			holder.imgItem.setImageResource(R.drawable.noimage_3column);
		}

		return row;
	}

	/**
	 * Appends one page of items and redraws the list.
	 */
	public void addAllItems(List<T> items) {
		// Items are always appended, never merged, so an item that is already in the list appears
		// twice. A null list throws, because ArrayList.addAll needs a collection.
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	public void clearCache() {
	}

	/**
	 * Stored as the row's tag, so each row looks up its child views once and not on every bind.
	 */
	private class ViewHolder {
		public TextView lblName;
		public NetworkImageView imgItem;
		public TextView lblDetail;
		public ProgressBar progressBar;
	}
}
