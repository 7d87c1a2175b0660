/*
 * Shows one coupon's result card (image, name, detail, formatted expiry date and a one-time-use
 * check or cross icon) and forwards its close and view-detail buttons to an
 * OnCouponResultListener. The constructor inflates the layout and looks up the child views once in
 * _outletObject, so setCoupon can fill them at any later time. Clicks are dropped until
 * setOnCouponResultListener supplies a listener.
 */
package com.garronia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Coupon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CouponResultView extends LinearLayout {

    /**
     * Null until setOnCouponResultListener is called; both button handlers check it before
     * calling.
     */
    private OnCouponResultListener mListener;

    private NetworkImageView imgItem;
    private TextView lblName;
    private TextView lblDetail;
    private TextView lblExpired;
    private ImageView imgOneTimeStatus;

    private View customView;


    public CouponResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this attaches the layout as a child, so the returned customView is this
        // view itself.
        customView = layoutInflater.inflate(R.layout.view_coupon_result, this);

        _outletObject();
    }

    private void _outletObject() {
        ImageView imgClose = (ImageView) customView.findViewById(R.id.imgClose);
        Button btnViewDetail = (Button) customView.findViewById(R.id.btnViewDetail);
        imgItem = (NetworkImageView) customView.findViewById(R.id.img);
        lblName= (TextView) customView.findViewById(R.id.lblName);
        lblDetail = (TextView) customView.findViewById(R.id.lblDetail);
        lblExpired = (TextView) customView.findViewById(R.id.lblExpired);
        imgOneTimeStatus = (ImageView) customView.findViewById(R.id.imgOneTimeStatus);


        // The listener fields are initialised before the constructor body runs, so they are
        // non-null when assigned here.
        imgClose.setOnClickListener(closeListener);
        btnViewDetail.setOnClickListener(viewDetailListener);
    }

    public void setCoupon(Coupon coupon) {
        lblName.setText(coupon.name);
        lblDetail.setText(coupon.detail);

        // fit_image of 1 shows the whole image fitted inside the frame; any other value fills the
        // frame and crops the overflow.
        if (coupon.fit_image == 1) {
            imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // The expiry arrives as year-month-day text and is shown as day, short month name and year
        // in the device locale; if parsing fails the raw string is shown unchanged.
        final SimpleDateFormat inDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final SimpleDateFormat outDateFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        try {
            Date expiredDate = inDateFormatter.parse(coupon.date_use_expire);
            lblExpired.setText(outDateFormatter.format(expiredDate));
        } catch (ParseException e) {
            lblExpired.setText(coupon.date_use_expire);
            e.printStackTrace();
        }

        // Without an image the local placeholder is shown; with one, the hdURL is loaded through
        // the application's shared Volley ImageLoader.
        if (coupon.image != null) {
            imgItem.setImageUrl(coupon.image.hdURL, MyApplication.getInstance().getImageLoader());
        } else {
            imgItem.setImageResource(R.drawable.noimage_3column);
        }

        // oneTimeUse of 1 shows the check icon, any other value the cross.
        if (coupon.oneTimeUse == 1) {
            imgOneTimeStatus.setImageResource(R.drawable.check);
        } else {
            imgOneTimeStatus.setImageResource(R.drawable.cross);
        }

    }

    /*
        Handles Close button click
     */
    private View.OnClickListener closeListener = new OnClickListener() {

        public void onClick(View v) {
            if (mListener != null) {
                mListener.OnClose();
            }
        }
    };

    /*
        Handles View Detail button click
    */
    private OnClickListener viewDetailListener = new OnClickListener() {

        public void onClick(View v) {
            if (mListener != null) {
                mListener.OnViewMyCoupon();
            }
        }
    };

    public void setOnCouponResultListener(final OnCouponResultListener listener) {
        mListener = listener;
    }


    /*
        Listener for the close and view-my-coupon actions
     */
    public interface OnCouponResultListener {
        /**
         * Called from the close image's click handler.
         */
        void OnClose();

        /**
         * Called from the View Detail button's click handler.
         */
        void OnViewMyCoupon();
    }
}
