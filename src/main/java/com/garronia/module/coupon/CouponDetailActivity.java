/*
 * Shows one coupon's details and lets the user receive or redeem it. onCreate either takes a
 * Coupon parcelled in the intent extras, or takes only a ref_id, hides the scroll view and fetches
 * the coupon through getCouponInfo. Both paths end in _updateUI, which fills the views from
 * mCoupon and the isMyCoupon and isHistory flags. The single action button either receives the
 * coupon at once or starts a barcode scan, whose text returns through onActivityResult to
 * useCoupon or receiveCoupon. A successful use switches the screen into history mode and redraws
 * it; a successful receive hands the coupon back to the caller with result code 1000.
 */
package com.garronia.module.coupon;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import co.th.nister.libraryproject.StringHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Coupon;
import com.garronia.model.RadioOnline;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.SplashActivity;
import com.garronia.view.ContentWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CouponDetailActivity extends AbstractActivity {

    /**
     * When HTML text is supported the coupon detail is shown in this view. Its tag holds a
     * RadioOnline that carries the coupon's image and name.
     */
    private ContentWebView mWebView;
    private NetworkImageView mImgItem;
    private TextView mLblName;
    private TextView mLblValueDate;

    private TextView mLblDetail;
    private TextView mLblLimited;
    private TextView mLblGot;
    private TextView mLblAvailable;
    private TextView mLblFieldDate;
    private Button mBtnUseCoupon;
    private ImageView mImgOneTimeStatus;

    /**
     * Null until the intent supplies a coupon or the fetch succeeds. While it stays null,
     * _updateUI draws nothing and refresh fetches again.
     */
    private Coupon mCoupon;
    private ScrollView mScrollView;

    /**
     * The coupon is already owned, so the button scans a redeem code. When this flag and isHistory
     * are both false, the coupon can still be received.
     */
    private boolean isMyCoupon = false;
    /**
     * The coupon has been used: the action button is hidden and the date row shows the used date
     * instead of the expiry date.
     */
    private boolean isHistory = false;
    private ProgressBar mProgressBar;
    private View mResultContainer;

    /**
     * Set only when the screen is opened by ref_id. A non-empty value makes closeAction check
     * whether this screen is alone in its task.
     */
    private String mCouponUUID;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);

        // When forceStartSplashscreen is true, no views are bound and nothing is filled in.
        if(forceStartSplashscreen == false){
            this._outletObject();
            this.setTitleApplication(getString(R.string.coupon_detail));

            Bundle data = getIntent().getExtras();
            // Both flags default to false when the extras leave them out.
            isMyCoupon = data.getBoolean("is_my_coupon", false);
            isHistory = data.getBoolean("is_history", false);

            if (data.containsKey("coupon")) {
                mCoupon = data.getParcelable("coupon");

                if(mCoupon != null){
                    RadioOnline radioOnline = new RadioOnline();
                    radioOnline.image = mCoupon.image;
                    radioOnline.name = mCoupon.name;
                    // Tags the web view with the coupon's image and name, the same way
                    // getCouponInfo does on the fetch path.
                    mWebView.setTag(radioOnline);
                }

                _updateUI();
            }
            else{
                // Without a parcelled coupon, the screen stays hidden until getCouponInfo returns
                // and _updateUI shows the scroll view again.
                mCouponUUID = data.getString("ref_id");
                mScrollView.setVisibility(View.GONE);
                getCouponInfo();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(mCoupon != null)
        {
            // On the ref_id path mCoupon is still null at the first resume, so getCouponInfo sends
            // that impression itself once the fetch returns.
            sendPageImpressionWithScreenName("Coupon Detail - " + mCoupon.name);
        }
    }

    /**
     * On the ref_id path this screen may be the only activity in its task. Finishing it would then
     * leave no screen, so SplashActivity is started instead. In every other case the screen simply
     * finishes.
     */
    public void closeAction(View v){
        if(mCouponUUID != null && mCouponUUID.isEmpty() == false){
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Reads up to 10 running tasks and takes the first, which is the current task. A
            // numActivities of 1 means this screen is alone in it.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
            ActivityManager.RunningTaskInfo firstTask = taskInfo.get(0);

            if(firstTask.numActivities == 1){
                Intent mainIntent = new Intent(this, SplashActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    // FLAG_ACTIVITY_CLEAR_TASK exists from API 11 and clears the current task
                    // before the splash screen starts. Older versions get only CLEAR_TOP and
                    // NEW_TASK.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                else
                {
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                this.startActivity(mainIntent);
            }
            else{
                finish();
            }

        }
        else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rules as the close button, so a lone screen opened by ref_id leads
        // to the splash screen.
        closeAction(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan result is parsed before resultCode is checked. Only a RESULT_OK outcome is
        // acted on.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK)
        {
            // For an owned coupon the scanned text is a redeem code, either plain or inside a
            // URL's query string. For example, text containing "http" with the query part
            // "redeem_code=AB12&x=1" yields the pairs redeem_code→AB12 and x→1, so "AB12" is used.
            if(isMyCoupon)
            {
                String qrText = result.getContents();
                String redeem_code;

                if(qrText.contains("http")){
                    String[] strURLParse = qrText.split("\\?");

                    if(strURLParse.length > 1){
                        Map<String, String> queryStringDict = new HashMap<String, String>();

                        String[] queryStringParam = strURLParse[1].split("&");
                        for(String query : queryStringParam){
                            // A piece that does not split into exactly two parts, such as "a" or
                            // "a=b=c", is skipped.
                            String[] valuePair = query.split("=");
                            if(valuePair.length == 2){
                                queryStringDict.put(valuePair[0], valuePair[1]);
                            }
                        }

                        if(queryStringDict.containsKey("redeem_code")){
                            redeem_code = queryStringDict.get("redeem_code");
                        }
                        else{
                            // If there is no "http", no "?" or no redeem_code key, the whole
                            // scanned text is sent as the code.
                            redeem_code = qrText;
                        }
                    }
                    else{
                        redeem_code = qrText;
                    }
                }
                else{
                    redeem_code = qrText;
                }

                useCoupon(redeem_code);
            }
            else{
                // For a coupon not yet owned, the scanned text must equal the coupon's own code.
                // receiveCoupon checks this before calling the server.
                String couponCode = result.getContents();
                receiveCoupon(couponCode);
            }
        }
    }

    private void useCoupon(String code){
        String uuid = mCoupon.uuid;
        // Shops below VERSION_4 identify the coupon by its numeric id rather than its uuid.
        if(myApplication.shop.version < MyApplication.VersionCode.VERSION_4)
            uuid = String.valueOf(mCoupon.id);

        Coupon.use(this, code, uuid, new Coupon.OnUseCouponResponseListener() {
            @Override
            public void onUseListener(Coupon coupon, ServerResponse error) {
                if(error == null){
                    sendActionEventTracker("ui_action", "Used Coupon", coupon.name);

                    // On success the server's coupon replaces the old one, and the screen switches
                    // to history mode. _updateUI then hides the button and shows the used date.
                    // The result panel is made visible, and RESULT_OK tells the caller that
                    // something changed.
                    mCoupon = coupon;
                    isHistory = true;
                    isMyCoupon = false;
                    mResultContainer.setVisibility(View.VISIBLE);
                    setResult(RESULT_OK);
                    _updateUI();
                }
                else{
                    simpleAlert("Error", error.detail);
                }
            }
        });
    }

    private void receiveCoupon(String code)
    {
        // A mismatch raises an alert without contacting the server. The direct-click path passes
        // mCoupon.code itself, so it always matches.
        if(mCoupon.code.equals(code) == false)
        {
            simpleAlert(getString(R.string.coupon_code_mismatch), getString(R.string.coupon_code_mismatch_desc));
        }
        else
        {
            Coupon.receive(this, code, new Coupon.OnReceiveCouponResponseListener()
            {
                @Override
                public void onReceiveListener(Coupon coupon, ServerResponse error)
                {
                    if (error == null)
                    {
                        Intent data = new Intent();
                        data.putExtra("coupon", coupon);

                        sendActionEventTracker("ui_action", "Received Coupon", coupon.name);

                        // Result code 1000 with the received coupon in the "coupon" extra hands
                        // the new coupon back to the caller, then the screen closes.
                        setResult(1000, data);
                        finish();
                    }
                    else
                    {
                        simpleAlert("Error", error.detail);
                    }

                }
            });
        }
    }

    /**
     * Hides the result panel that useCoupon shows after a successful use.
     */
    @SuppressWarnings("unused")
    public void closeResultAction(View v){
        mResultContainer.setVisibility(View.GONE);
    }

    @Override
    protected void _outletObject(){
        super._outletObject();

        // mNetworkFailedLayout is a field of the base activity, and it is bound here.
        this.mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);

        this.findViewById(R.id.rootLayout).setBackgroundColor(Color.WHITE);

        this.mWebView = (ContentWebView) this.findViewById(R.id.webViewDetail);
        // A fully transparent background lets the white root layout show through the web view.
        this.mWebView.setBackgroundColor(0x00000000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // LAYER_TYPE_NONE exists from API 11, so the call is guarded by the version check.
            this.mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        this.mImgItem = (NetworkImageView) this.findViewById(R.id.imgItem);
        this.mLblName = (TextView) this.findViewById(R.id.lblName);
        this.mLblDetail = (TextView) this.findViewById(R.id.lblDetail);
        this.mLblLimited = (TextView) this.findViewById(R.id.lblLimited);
        this.mLblGot = (TextView) this.findViewById(R.id.lblGot);
        this.mLblAvailable = (TextView) this.findViewById(R.id.lblAvailable);
        this.mLblFieldDate = (TextView) this.findViewById(R.id.lblFieldDate);
        this.mLblValueDate = (TextView) this.findViewById(R.id.lblValueDate);
        this.mScrollView = (ScrollView) this.findViewById(R.id.scrollView);
        this.mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        this.mProgressBar.setVisibility(View.GONE);

        this.mResultContainer = this.findViewById(R.id.resultContainer);
        this.mResultContainer.setVisibility(View.GONE);

        this.mBtnUseCoupon = (Button) this.findViewById(R.id.btnUseCoupon);
        this.mBtnUseCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In history mode a tap does nothing. A coupon that is not owned and has
                // is_scan_receive 0 is received straight away. In every other case, owned coupons
                // and scan-to-receive coupons, the barcode scanner starts.
                if(isHistory == false)
                {
                    if(!isMyCoupon && mCoupon.is_scan_receive == 0)
                    {
                        CouponDetailActivity.this.receiveCoupon(mCoupon.code);
                    }
                    else
                    {
                        IntentIntegrator integrator = new IntentIntegrator(CouponDetailActivity.this);
                        integrator.initiateScan();
                    }
                }
            }
        });

        this.mImgOneTimeStatus = (ImageView) this.findViewById(R.id.imgOneTimeStatus);

        // Only one of the two detail views is visible, depending on whether HTML text is
        // supported. _updateUI fills the same one.
        if(myApplication.HTML_TEXT_SUPPORTED){
            this.mWebView.setVisibility(View.VISIBLE);
            this.mLblDetail.setVisibility(View.GONE);
        }
        else{
            this.mWebView.setVisibility(View.GONE);
            this.mLblDetail.setVisibility(View.VISIBLE);
        }

        // The long-press save option exists only when the shop's can_save_image is 1.
        if (myApplication.shop.can_save_image == 1)
        {
            mImgItem.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View arg0)
                {
                    new AlertDialog.Builder(CouponDetailActivity.this).setTitle(R.string.save_photo).setMessage(getString(R.string.save_photo_ask)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Bitmap bitmap = mImgItem.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) mImgItem.getDrawable()).getBitmap() : null;
                            // Nothing is saved while the image has not loaded.
                            if (bitmap == null) return;
                            // The file is written on a separate thread, so the long press and
                            // dialog stay responsive.
                            SaveImageLauncher launcher = new SaveImageLauncher(bitmap);
                            launcher.start();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }

                    }).show();

                    return true;
                }
            });
        }

    }

    /**
     * Does nothing while mCoupon is null. Every value comes from mCoupon and the two mode flags,
     * so the method is called again after each change to them.
     */
    private void _updateUI(){
        if(mCoupon != null) {
            mScrollView.setVisibility(View.VISIBLE);

            // With fit_image set to 1 the whole image fits inside the view. Any other value crops
            // the image to fill the view.
            if(mCoupon.fit_image == 1){
                mImgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else{
                mImgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            this.mLblName.setText(mCoupon.name);

            if(myApplication.HTML_TEXT_SUPPORTED){
                WebSettings webSettings = mWebView.getSettings();
                DisplayMetrics metrics = getResources().getDisplayMetrics();

                Display display;
                int screenWidth;

                display = getWindowManager().getDefaultDisplay();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                    Point size = new Point();
                    display.getSize(size);
                    screenWidth = size.x;
                }
                else{
                    screenWidth = display.getWidth();
                }


                // Wraps the detail HTML in a page that declares two font faces, regular and bold,
                // from font files in the app assets. The text colour comes from the theme's
                // content_detail_color, with "#" added in front.
                String content = "<html> <head> <style ='text/css'> @font-face { font-family: 'CustomFont'; font-weight: normal; font-style: normal; src: url('NotoSansThai-Regular.ttf' ); } @font-face { font-family: 'CustomFont'; font-weight: bold; font-style: normal; src: url('NotoSansThai-Bold.ttf' ); } body {background: white; margin: 0px; font-family: CustomFont; color: #"+myApplication.themeManager.spec.content_detail_color+";} a, a:hover, a:active { color: #1E90FF; text-decoration: underline;} </style></head><body>"
                        + mCoupon.detail + "</body></html>";
                // The android_asset base URL lets the relative font URLs in the style block load
                // from the app's asset folder.
                mWebView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
            }
            else
            {
                mLblDetail.setText(mCoupon.detail);
            }



            mLblLimited.setText(String.valueOf(mCoupon.quantity));
            mLblGot.setText(String.valueOf(mCoupon.used));
            // The available count is quantity minus used. For example, 100 and 37 give 63.
            mLblAvailable.setText(String.valueOf(mCoupon.quantity - mCoupon.used));

            if(mCoupon.image != null){
                // The HD image loads through the application's shared Volley image loader. A
                // coupon without an image shows the placeholder drawable.
                mImgItem.setImageUrl(mCoupon.image.hdURL, MyApplication.getInstance().getImageLoader());
            }
            else{
                mImgItem.setImageResource(R.drawable.noimage_3column);
            }

            // A check mark means the coupon is one-time use (oneTimeUse 1). Any other value shows
            // a cross.
            if(mCoupon.oneTimeUse == 1){
                mImgOneTimeStatus.setImageResource(R.drawable.check);
            }
            else{
                mImgOneTimeStatus.setImageResource(R.drawable.cross);
            }

            // An owned coupon shows the button with its layout text. History mode hides it.
            // Otherwise the label tells whether the coupon is received by scanning or by tapping.
            if(isMyCoupon){
                mBtnUseCoupon.setVisibility(View.VISIBLE);
            }
            else if(isHistory){
                mBtnUseCoupon.setVisibility(View.GONE);
            }
            else{
                mBtnUseCoupon.setVisibility(View.VISIBLE);
                if(mCoupon.is_scan_receive == 1){
                    mBtnUseCoupon.setText(R.string.coupon_get_by_scan);
                }
                else{
                    mBtnUseCoupon.setText(R.string.coupon_get_by_click);
                }
            }

            if(isHistory){
                mLblFieldDate.setText(R.string.coupon_used_date);

                // The used date arrives as "yyyy-MM-dd HH:mm:ss" and is shown as "dd MMM yyyy -
                // HH:mm" in the device locale. If parsing fails, the raw string is shown.
                SimpleDateFormat inDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                SimpleDateFormat outDateFormatter = new SimpleDateFormat("dd MMM yyyy - HH:mm", Locale.getDefault());
                try {
                    mLblValueDate.setText(outDateFormatter.format(inDateFormatter.parse(mCoupon.usedDate)));
                } catch (Exception e) {
                    mLblValueDate.setText(mCoupon.usedDate);
                }
            }
            else{
                mLblFieldDate.setText(R.string.coupon_expired_date);

                // The expiry date arrives as "yyyy-MM-dd" and is shown as "dd MMM yyyy". The raw
                // text is the fallback when parsing fails.
                SimpleDateFormat inDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                SimpleDateFormat outDateFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                try {
                    mLblValueDate.setText(outDateFormatter.format(inDateFormatter.parse(mCoupon.date_use_expire)));
                } catch (Exception e) {
                    mLblValueDate.setText(mCoupon.date_use_expire);
                }
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void refresh(View v)
    {
        // Fetches again only when no coupon has loaded yet, as on the ref_id path after a failed
        // request. A loaded coupon is left as it is.
        if(this.mCoupon == null){
            getCouponInfo();
        }
    }

    private void getCouponInfo(){
        // Looks the coupon up by mCouponUUID, which only the ref_id path sets.
        Coupon.getByID(this, mCouponUUID, new Coupon.OnResponseGetInfoListener() {
            @Override
            public void onGetListener(Coupon coupon, ServerResponse error) {
                if (error == null) {
                    // A successful response with a null coupon leaves the screen hidden, because
                    // _updateUI draws nothing.
                    mCoupon = coupon;

                    if (mCoupon != null) {
                        RadioOnline radioOnline = new RadioOnline();
                        radioOnline.image = mCoupon.image;
                        radioOnline.name = mCoupon.name;
                        mWebView.setTag(radioOnline);

                        if (mCoupon != null) {
                            sendPageImpressionWithScreenName("Coupon Detail - " + mCoupon.name);
                        }
                    }

                    _updateUI();
                } else if(error.code.equals(myApplication.SHOP_CLOSE_CODE)){
                    errorShopClose(error.detail);
                }
                else {
                    errorRetry(getString(R.string.error), error.detail);
                }
            }
        });
    }

    /**
     * A one-shot thread that writes a bitmap to external storage as a PNG. It shows a progress
     * dialog while working and ends with a success or failure alert.
     */
    private class SaveImageLauncher extends Thread
    {
        private Bitmap mImageBitmap;
        private ProgressDialog mProgressDialog;

        public SaveImageLauncher(Bitmap imageBitmap)
        {
            mImageBitmap = imageBitmap;
            // The dialog is built in the constructor, which runs from the dialog button click on
            // the UI thread.
            mProgressDialog = new ProgressDialog(CouponDetailActivity.this);
            mProgressDialog.setTitle(R.string.saving);
            mProgressDialog.setMessage(getString(R.string.wait_a_sec));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                }
            });
        }
        @Override
        public void run()
        {
            // run executes off the UI thread, so showing the dialog is posted back to the UI
            // thread.
            CouponDetailActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mProgressDialog.show();
                }
            });

            MyApplication myApplication = (MyApplication) getApplication();
            boolean success = false;
            // The file goes in the application's EXTERNAL_STORAGE_FOLDER under the external
            // storage root. Its name is a 10-character random string plus ".png".
            File rootsd = Environment.getExternalStorageDirectory();
            File dcim = new File(rootsd.getAbsolutePath() + File.separator
                    + myApplication.EXTERNAL_STORAGE_FOLDER);
            File fileToSaveImage = new File(dcim, StringHelper.randomString(10) + ".png");

            // Try-with-resources closes the stream even when compress or flush throws.
            try (FileOutputStream outStream = new FileOutputStream(fileToSaveImage))
            {
                // PNG compression is lossless, and Bitmap.compress ignores the quality value for
                // it.
                mImageBitmap.compress(Bitmap.CompressFormat.PNG, 70, outStream);
                outStream.flush();

                // The flag is set once the bytes are written and before the media broadcast, so
                // the broadcast does not affect the outcome dialog.
                success = true;

                // From API 19 a media-scan request for the new file is broadcast, and older
                // versions get ACTION_MEDIA_MOUNTED for the folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.parse("file://" + fileToSaveImage);
                    mediaScanIntent.setData(contentUri);
                    CouponDetailActivity.this.sendBroadcast(mediaScanIntent);
                }
                else
                {
                    CouponDetailActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + dcim)));
                }

            }
            catch (IOException e)
            {
                // An IOException leaves success false, and the failure alert is shown.
                e.printStackTrace();
            }
            // Both outcomes dismiss the progress dialog on the UI thread before showing their
            // alert.
            if (success)
            {
                CouponDetailActivity.this.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        mProgressDialog.dismiss();
                        new AlertDialog.Builder(CouponDetailActivity.this).setTitle(R.string.photo_was_saved).setPositiveButton(R.string.ok, null).show();
                    }
                });

            }
            else
            {
                CouponDetailActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mProgressDialog.dismiss();
                        new AlertDialog.Builder(CouponDetailActivity.this).setTitle(R.string.photo_cannot_saved).setPositiveButton(R.string.ok, null).show();

                    }
                });

            }
        }
    }
}
