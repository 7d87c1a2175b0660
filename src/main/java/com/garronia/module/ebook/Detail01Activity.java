/*
 * Shows one ebook: its name, its detail as styled HTML in a web view, and its cover image. The
 * ebook either arrives whole as the "ebook" parcelable extra, or only its id arrives as "ref_id"
 * and getEBookInfo fetches it. Both paths end in updateData, which fills the views and needs
 * _outletObject to have bound them first. When the shop allows it, a long press on the cover saves
 * the bitmap as a PNG on external storage on a background thread. Back and close go through
 * closeAction, which reopens the splash screen instead of leaving the app when a "ref_id" screen
 * is the only one in its task.
 */
package com.garronia.module.ebook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import co.th.nister.libraryproject.StringHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.EBook;
import com.garronia.model.RadioOnline;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.SplashActivity;
import com.garronia.view.ContentWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Detail01Activity extends AbstractActivity {

    //Models
    private EBook mEBook;

    //Views
    private NetworkImageView mImageView;
    private ContentWebView mWebView;
    private ScrollView mScrollView;
    private TextView mLabelName,mLabelNotiMessage;
    private View mViewNotification;
    private String mEBookUUID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebook_detail);

        // When the base class flag forceStartSplashscreen is set, nothing on this screen is set up
        // and the fields stay null.
        if(!forceStartSplashscreen){

            setTitleApplication(getString(R.string.ebook_detail));
            _outletObject();
            Bundle data = getIntent().getExtras();

            if(data!=null){

                if(data.containsKey("ebook")){

                    mEBook = data.getParcelable("ebook");
                    if(mEBook!=null){
                        // The web view's tag carries the ebook's cover and name as a RadioOnline
                        // object; the fetch callback in getEBookInfo sets the same tag, so the tag
                        // holds these values whichever way the ebook arrived.
                        RadioOnline radioOnline=new RadioOnline();
                        radioOnline.image=mEBook.image;
                        radioOnline.name=mEBook.name;
                        mWebView.setTag(radioOnline);
                    }
                    updateData();
                } else{
                    mEBookUUID = data.getString("ref_id");
                    // The content stays hidden until updateData makes it visible, so a failed
                    // fetch leaves an empty screen rather than blank fields.
                    mScrollView.setVisibility(View.GONE);
                    getEBookInfo();
                }
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // On the "ref_id" path mEBook is still null at the first resume, so the impression for
        // that path is sent from the fetch callback instead.
        if(!forceStartSplashscreen && mEBook!=null){
            sendPageImpressionWithScreenName("EBook Detail - "+mEBook.name);
        }
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        mViewNotification = findViewById(R.id.viewNotification);
        mLabelNotiMessage = (TextView) findViewById(R.id.lblNotiMessage);

        mWebView = (ContentWebView) findViewById(R.id.webViewDetail);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        mImageView = (NetworkImageView) findViewById(R.id.imgView);

        getResources().getDisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        int displaywidth;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point sizeDisplay = new Point();
            display.getSize(sizeDisplay);
            displaywidth = sizeDisplay.x;
        } else
            displaywidth = display.getWidth(); // deprecated

        ViewGroup.LayoutParams imageLayoutParam = mImageView.getLayoutParams();
        // The cover takes two fifths of the screen width at a fixed 0.71 width-to-height ratio;
        // for a 1080 px wide display the width is 432 and the height 432 / 0.71 = 608.45,
        // truncated to 608.
        imageLayoutParam.width=(int)(displaywidth/2.5f);
        imageLayoutParam.height=(int)(imageLayoutParam.width/0.71f);
        mImageView.setLayoutParams(imageLayoutParam);

        // The save-on-long-press option exists only when the shop's can_save_image flag is exactly
        // 1.
        if(myApplication.shop.can_save_image==1){
            mImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    new AlertDialog.Builder(Detail01Activity.this)
                            .setTitle(R.string.save_photo)
                            .setMessage(R.string.save_photo_ask)

                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Bitmap bitmap = mImageView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) mImageView.getDrawable()).getBitmap() : null;
                                    // Nothing is saved while the cover has not loaded.
                                    if (bitmap == null) return;

                                    SaveImageLauncher launcher = new SaveImageLauncher(bitmap);
                                    launcher.start();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })

                            .show();

                    // Returning true consumes the long press, so no ordinary click is delivered
                    // after it.
                    return true;
                }
            });
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(View.LAYER_TYPE_NONE,null);
        }

        mLabelName = (TextView)findViewById(R.id.lblName);
        mScrollView = (ScrollView)findViewById(R.id.scrollView);

        mLabelName.setTextColor(myApplication.contentTopicColor);

        // updateData reads themeManager.spec for the text color, so when shop or theme data is
        // missing the app restarts from the splash screen in a fresh task.
        if(myApplication.shop==null || myApplication.themeManager==null || myApplication.themeManager.spec==null) {
            Intent i = new Intent(this,SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }

    }

    /**
     * Only screens opened with a "ref_id" get special handling. The first entry of getRunningTasks
     * is the current task; if this activity is its only one, finishing would leave the app, so the
     * splash screen is started instead. FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb, which
     * is why older versions get the flags without it.
     */
    public void closeAction(View v){
        if(mEBookUUID!=null && !mEBookUUID.isEmpty()) {
            android.app.ActivityManager am = (android.app.ActivityManager)getSystemService(android.content.Context.ACTIVITY_SERVICE);
            List< android.app.ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(10);
            if(taskInfo.get(0).numActivities == 1) {
                Intent mainIntent = new Intent(this, SplashActivity.class);
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP ) ;
                }
                startActivity(mainIntent);
            }else{
                finish();
            }
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        // Back is routed through closeAction so it gets the same splash-screen handling as the
        // close button.
        closeAction(null);
    }

    /**
     * Does nothing while no ebook is loaded; it is called both straight from onCreate and from the
     * fetch callback.
     */
    private void updateData(){
        if(mEBook!=null) {

            mScrollView.setVisibility(View.VISIBLE);

            mLabelName.setText(mEBook.name);

            mWebView.getSettings();
            getResources().getDisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            int displaywidth;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point sizeDisplay = new Point();
                display.getSize(sizeDisplay);
                displaywidth = sizeDisplay.x;
            } else
                displaywidth = display.getWidth(); // deprecated

            String cssContent = "<html> <head> " +
                    "<style ='text/css'> " +
                    "@font-face { font-family: 'CustomFont'; font-weight: normal; font-style: normal; src: url('NotoSansThai-Regular.ttf' ); } "+
                    "@font-face { font-family: 'CustomFont'; font-weight: bold; font-style: normal; src: url('NotoSansThai-Bold.ttf' ); } "+
                    "body {background: white; margin: 0px; font-family: 'CustomFont'; color: #"+myApplication.themeManager.spec.content_detail_color+";} " +
                    "a, a:hover, a:active { color: #1E90FF; text-decoration: underline;} " +
                    "</style>" +
                    "</head><body>";

            // The ebook detail is inserted as raw HTML inside the body.
            cssContent=cssContent+ mEBook.detail +"</body></html>";

            mWebView.loadDataWithBaseURL("file:///android_asset/", cssContent, "text/html", "utf-8", null);

            // A fit_image of 1 shows the whole cover letterboxed; any other value fills the frame
            // and crops the edges.
            if(mEBook.fit_image==1){
                mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }else{
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            if(mEBook.image != null) {
                // The detail screen loads the high-resolution cover, while the list uses the
                // medium one; an ebook without an image gets the local placeholder.
                mImageView.setImageUrl(mEBook.image.hdURL, MyApplication.getInstance().getImageLoader());
            }else{
                mImageView.setImageResource(R.drawable.noimage_3column);
            }

        }
    }

    @Override
    public void refresh(View v){
        if(mEBook == null){
            getEBookInfo();
        }
    }

    private void getEBookInfo(){
        // A null serverResponse means success. A response code equal to SHOP_CLOSE_CODE shows the
        // shop-closed error; any other code offers a retry.
        EBook.getByID(this, mEBookUUID, new EBook.OnResponseGetInfoListener() {
            @Override
            public void onGetListener(EBook ebook, ServerResponse serverResponse) {
                if(serverResponse==null){
                    mEBook = ebook;
                    if(mEBook!=null){
                        RadioOnline radioOnline=new RadioOnline();
                        radioOnline.image=mEBook.image;
                        radioOnline.name=mEBook.name;
                        mWebView.setTag(radioOnline);
                        sendPageImpressionWithScreenName("EBook Detail - "+mEBook.name);
                    }
                    updateData();
                }else{
                    if(serverResponse.code.equals( myApplication.SHOP_CLOSE_CODE) ){
                        errorShopClose(serverResponse.detail);
                    }else{
                        errorRetry(getString(R.string.error), serverResponse.detail);
                    }
                }
            }
        });
    }

    /**
     * Logs the download event and then hands the ebook link to whichever app handles ACTION_VIEW
     * for that URI.
     */
    public void downloadAction(View v) {
        sendActionEventTracker("ui_action", "Download EBook", mEBook.name);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mEBook.link));
        startActivity(intent);
    }

    /**
     * Writes the cover to storage off the UI thread. It is built inside the dialog's click handler
     * on the UI thread, which is where the progress dialog has to be created; every later dialog
     * change is posted back with runOnUiThread.
     */
    private class SaveImageLauncher extends Thread {
        private Bitmap mImageBitmap;
        private ProgressDialog mProgressDialog;

        public SaveImageLauncher(Bitmap imageBitmap) {
            mImageBitmap = imageBitmap;
            mProgressDialog = new ProgressDialog(Detail01Activity.this);
            mProgressDialog.setTitle(R.string.saving);
            mProgressDialog.setMessage(getString(R.string.wait_a_sec));
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Cancelling only closes the progress dialog; the thread keeps writing and still shows
            // its result alert.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                }
            });
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.show();
                }
            });

            MyApplication myApplication = (MyApplication) getApplication();

            File rootsd = Environment.getExternalStorageDirectory();
            // The target folder is named by EXTERNAL_STORAGE_FOLDER under the external storage
            // root and is not created here; if it does not exist, the FileOutputStream constructor
            // throws FileNotFoundException and the user sees the cannot-save alert.
            File dcim = new File(rootsd.getAbsolutePath() + File.separator + myApplication.EXTERNAL_STORAGE_FOLDER);

            // Each save gets a random 10-character name, so repeated saves of the same cover
            // produce separate files.
            File fileToSaveImage = new File(dcim, StringHelper.randomString(10) + ".png");

            boolean success = false;
            try (FileOutputStream outStream = new FileOutputStream(fileToSaveImage)) {
                // PNG is lossless, so the quality value 70 is ignored by compress.
                mImageBitmap.compress(Bitmap.CompressFormat.PNG, 70, outStream);
                outStream.flush();
                // success means only that the file was written; the stream is closed however the
                // writing ends, and the gallery broadcast below does not affect success.
                success = true;

                // Asks the media scanner to pick up the new file so the image shows in galleries.
                // Apps may no longer send ACTION_MEDIA_MOUNTED from KitKat on, which is why the
                // scan intent is used there; older versions rescan the folder.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.parse("file://"+fileToSaveImage);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+dcim)));
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Either branch first dismisses the progress dialog, then reports the outcome in an
            // alert.
            if(success){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        new AlertDialog.Builder(Detail01Activity.this)
                                .setTitle(R.string.photo_was_saved)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                });
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        new AlertDialog.Builder(Detail01Activity.this)
                                .setTitle(R.string.photo_cannot_saved)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                });
            }
        }
    }
}
