package com.garronia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.ProductCategory;

/**
 * The rows of a category's product list (ProductFeed02Activity): the first product is drawn large,
 * as in InformationFeed2Adapter, and the others as in ProductFeed1Adapter.
 */
public class ProductFeed2Adapter extends ProductFeed1Adapter {

	private static final int TYPE_ROW = 0;
	private static final int TYPE_HIGHLIGHT = 1;

	public ProductFeed2Adapter(Context context, ProductCategory category) {
		super(context, category);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HIGHLIGHT : TYPE_ROW;
	}

	/**
	 * The first row's image spans the screen at 3:2.
	 */
	@Override
	protected View inflateRow(int position, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_ROW)
			return super.inflateRow(position, parent);

		View row = mInflater.inflate(R.layout.cell_list_highlight_layout, parent, false);

		View imgItem = row.findViewById(R.id.imgItem);
		ViewGroup.LayoutParams imageLayoutParam = imgItem.getLayoutParams();
		imageLayoutParam.height = (int) (parent.getResources().getDisplayMetrics().widthPixels / 1.5f);
		imgItem.setLayoutParams(imageLayoutParam);

		return row;
	}
}
