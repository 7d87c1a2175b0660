/*
 * Shows one event, either passed in parcelled as "event" or fetched by its "ref_id" UUID, and
 * fills in its name, date range, image and HTML detail. mEvent is the shared state: it stays null
 * until an event is known, updateData does nothing while it is null, and refresh fetches only in
 * that case. A header button offers to open the calendar editor prefilled from the event. When the
 * shop allows it, a long press on the image saves the bitmap to external storage on a background
 * thread that reports back on the UI thread. Closing returns to the splash screen when the event
 * was opened by UUID and this is the only activity in the task.
 */
package com.garronia.module.event;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.th.nister.libraryproject.StringHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Event;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.SplashActivity;
import com.garronia.view.ContentWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Detail01Activity extends AbstractActivity {

    private TextView mLabelName;
    private TextView mLabelDuration;
    private ContentWebView mWebView;
    /**
     * Set only when the screen is opened without an "event" extra; closeAction uses it to decide
     * how to leave.
     */
    private String mEventUUID;
    private Event mEvent;
    private View mLayoutButton;
    private ScrollView mScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        if (!forceStartSplashscreen) {
            setTitleApplication(getString(R.string.event_detail));

            _outletObject();

            Bundle data = getIntent().getExtras();

            if (data != null) {

                // Two launch forms: a parcelled event is shown at once, while a bare UUID hides
                // the content and buttons until the fetch returns and updateData makes them
                // visible.
                if (data.containsKey("event")) {
                    mEvent = data.getParcelable("event");
                    updateData();
                } else {
                    mEventUUID = data.getString("ref_id");
                    mScrollView.setVisibility(View.GONE);
                    mLayoutButton.setVisibility(View.GONE);
                    getEventInfo();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!forceStartSplashscreen) {
            // Only an event that is already loaded is reported here; the fetch path reports its
            // own impression in getEventInfo's callback.
            if (mEvent != null) sendPageImpressionWithScreenName("Event Detail - "+mEvent.name);
        }
    }

    /**
     * The button is built in code and added to the header's RelativeLayout, sized to the
     * action-bar dimensions, pinned right and vertically centred.
     */
    private void _installAddToCalendarButton() {
        RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.headerLayout);

        ImageButton imgAddToCal = new ImageButton(this);
        imgAddToCal.setBackgroundResource(R.drawable.actionbar_btn);
        headerLayout.addView(imgAddToCal);

        imgAddToCal.setColorFilter(myApplication.navColor);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.actionbar_item_width),
                (int)getResources().getDimension(R.dimen.actionbar_height));
        layoutParams.setMargins(1, 0, 0, 0);
        imgAddToCal.setPadding(5,5,5,5);

        imgAddToCal.setImageResource(R.drawable.add_to_calendar);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        imgAddToCal.setLayoutParams(layoutParams);

        imgAddToCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog ad = new AlertDialog.Builder(Detail01Activity.this)
                        .setTitle(getString(R.string.event_add_to_calendar))
                        .setMessage(getString(R.string.event_add_to_calendar_ask))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The button exists before any event is loaded: with none, nothing
                                // is added.
                                if (mEvent == null) return;
                                sendActionEventTracker("ui_action", "Add event to calendar", mEvent.name);

                                Intent calIntent = new Intent(Intent.ACTION_EDIT);
                                calIntent.setType("vnd.android.cursor.item/event");
                                calIntent.putExtra("title", mEvent.name);
                                // The location is given as the latitude and longitude joined by a
                                // single space.
                                calIntent.putExtra("eventLocation", String.format("%s %s", mEvent.latitude, mEvent.longitude));
                                calIntent.putExtra("description", StringHelper.stripHTML(mEvent.detail));

                                // Date and times are joined as "yyyy-MM-dd HH:mm", so a startTime
                                // of "09:30" must be hours and minutes; if either parse fails, the
                                // invalid-datetime alert is shown and no calendar screen opens.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                                try {
                                    Date startDateTime = simpleDateFormat.parse(String.format("%s %s", mEvent.eventDate, mEvent.startTime));
                                    Date endDateTime = simpleDateFormat.parse(String.format("%s %s", mEvent.eventDate, mEvent.endTime));
                                    // Begin and end are passed as epoch milliseconds, read in the
                                    // device's default time zone.
                                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDateTime.getTime());
                                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDateTime.getTime());

                                    startActivity(calIntent);

                                } catch (ParseException e) {
                                    simpleAlert(getString(R.string.error), getString(R.string.event_invalid_datetime));
                                    e.printStackTrace();
                                }

                            }
                        })
                        .setNegativeButton(getString(R.string.no), null).show();
            }
        });
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        _installAddToCalendarButton();

        mWebView = (ContentWebView)findViewById(R.id.webViewDetail);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // On API 11 and later the web view uses no extra rendering layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mWebView.setLayerType(View.LAYER_TYPE_NONE, null);

        mLabelName = (TextView)findViewById(R.id.lblName);
        mLabelDuration = (TextView)findViewById(R.id.lblDuration);
        mScrollView = (ScrollView)findViewById(R.id.scrollView);

        mLayoutButton = findViewById(R.id.layoutButton);

        mLabelName.setTextColor(myApplication.contentTopicColor);

        // Restart from the splash screen when the application state was lost
        if (myApplication.shop == null || myApplication.themeManager == null || myApplication.themeManager.spec == null) {
            Intent i = new Intent(this, SplashActivity.class);
            // These flags clear the current task, so the splash screen starts a fresh one.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    /**
     * A screen opened from a list (no UUID) just finishes. One opened by UUID checks the most
     * recent task: if it holds only this activity, finishing would leave no screen of the app, so
     * the splash screen is started instead.
     */
    public void closeAction(View v) {
        if (mEventUUID == null || mEventUUID.isEmpty()) {
            finish();
        } else {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (manager.getRunningTasks(10).get(0).numActivities == 1) {
                Intent mainIntent = new Intent(this, SplashActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                else mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            } else finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit rules as the close button.
        closeAction(null);
    }

    private void updateData() {
        if (mEvent != null) {
            mScrollView.setVisibility(View.VISIBLE);
            mLayoutButton.setVisibility(View.VISIBLE);

            mLabelName.setText(mEvent.name);

            SimpleDateFormat inDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat outDateFormatter = new SimpleDateFormat("MMM dd, yyyy");

            try {
                // eventDate is reformatted from "yyyy-MM-dd" to "MMM dd, yyyy" and followed by
                // "start - end"; if it does not parse, the raw eventDate is shown with the same
                // times.
                mLabelDuration.setText(String.format("%s %s - %s",
                        outDateFormatter.format(inDateFormatter.parse(mEvent.eventDate)), mEvent.startTime, mEvent.endTime));
            } catch (ParseException e) {
                mLabelDuration.setText(String.format("%s %s - %s",
                        mEvent.eventDate, mEvent.startTime, mEvent.endTime));
                e.printStackTrace();
            }

            final NetworkImageView img = (NetworkImageView) findViewById(R.id.imgView);

            // Long-press saving is attached only when the shop's can_save_image is 1; returning
            // true consumes the long press.
            if (myApplication.shop.can_save_image == 1) {
                img.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        AlertDialog alertDialog = new AlertDialog.Builder(Detail01Activity.this)
                                .setTitle(R.string.save_photo)
                                .setMessage(R.string.save_photo_ask)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // A bitmap is available only when the image view holds a
                                        // BitmapDrawable.
                                        Bitmap imageBitmap = img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable)img.getDrawable()).getBitmap() : null;
                                        // Nothing is saved while the image has not loaded.
                                        if (imageBitmap == null) return;
                                        // The saver is constructed here on the UI thread, so its
                                        // progress dialog is built there; the file work then runs
                                        // on the new thread.
                                        SaveImageLauncher launcher = new SaveImageLauncher(imageBitmap);
                                        launcher.start();
                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).show();
                        return true;
                    }
                });
            }

            // A fit_image of 1 shows the whole image inside the view; any other value crops it to
            // fill the view.
            if (mEvent.fit_image == 1) img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            else img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (mEvent.image != null) {
                // The HD image is loaded through the application's shared image loader; an event
                // without an image gets a placeholder.
                img.setImageUrl(mEvent.image.hdURL, MyApplication.getInstance().getImageLoader());
            } else img.setImageResource(R.drawable.noimage_3column);

            WebSettings settings = mWebView.getSettings();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();

            int screenWidth = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                screenWidth = size.x;
            } else {
                screenWidth = display.getWidth();
            }

            // The event's HTML is wrapped in a page whose fonts are referenced by bare file names,
            // whose text colour is the theme's hex value with "#" prepended, and whose links are
            // blue and underlined.
            String detail = "<html> <head> <style ='text/css'> " +
                    "@font-face { font-family: 'CustomFont'; font-weight: normal; font-style: normal; src: url('NotoSansThai-Regular.ttf' ); } " +
                    "@font-face { font-family: 'CustomFont'; font-weight: bold; font-style: normal; src: url('NotoSansThai-Bold.ttf' ); } " +
                    "body {background: white; margin: 0px; font-family: 'CustomFont'; color: #"+myApplication.themeManager.spec.content_detail_color+";} " +
                    "a, a:hover, a:active { color: #1E90FF; text-decoration: underline;} </style></head><body>"+mEvent.detail+"</body></html>";

            // The asset base URL lets the relative font names in the page load from the app's
            // assets.
            mWebView.loadDataWithBaseURL("file:///android_asset/", detail, "text/html", "utf-8", null);
        }
    }

    @Override
    public void refresh(View v) {
        // Once an event is shown, refresh does nothing; before that it retries the fetch by UUID.
        if (mEvent == null) getEventInfo();
    }

    private void getEventInfo() {
        Event.getByID(this, mEventUUID, new Event.OnResponseGetInfoListener() {
            @Override
            public void onGetListener(Event aEvent, ServerResponse error) {

                // A successful response with a null event leaves the content hidden; errors go to
                // the shop-closed screen or a retry prompt.
                if (error == null) {
                    mEvent = aEvent;
                    if (mEvent != null) {
                        sendPageImpressionWithScreenName("Event Detail - "+mEvent.name);
                        updateData();
                    }
                } else {
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) errorShopClose(error.detail);
                    else errorRetry(getString(R.string.error), error.detail);
                }
            }
        });
    }


    public void viewLocationAction(View v) {
        // Opens the map directions page for the event's coordinates with ACTION_VIEW, so mEvent
        // must already be loaded.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?f=d&daddr=" + mEvent.latitude + "," + mEvent.longitude));
        startActivity(intent);
    }


    /**
     * Runs off the UI thread, and every dialog change is posted back with runOnUiThread.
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

            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling the progress dialog only closes it; the save already running is
                    // not stopped.
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                }
            });
        }

        @Override
        public void run() {

            Detail01Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.show();
                }
            });

            // This local shadows the activity's field and is used only to read the storage folder
            // name.
            MyApplication myApplication = (MyApplication)getApplication();

            File rootsd = Environment.getExternalStorageDirectory();
            // The image goes into a folder named by EXTERNAL_STORAGE_FOLDER under the external
            // storage root, as ten random characters plus ".png"; if the folder is missing,
            // opening the stream throws FileNotFoundException and the failure alert is shown.
            File dcim = new File(rootsd.getAbsolutePath() + File.separator + myApplication.EXTERNAL_STORAGE_FOLDER);
            File fileToSaveImage = new File(dcim, StringHelper.randomString(10)+".png");

            boolean success = false;

            try (FileOutputStream outStream = new FileOutputStream(fileToSaveImage)) {
                // PNG is lossless, so Bitmap.compress ignores the quality value 70.
                mImageBitmap.compress(Bitmap.CompressFormat.PNG, 70, outStream);
                outStream.flush();
                // success is set before the broadcast, and try-with-resources closes the stream
                // whichever way the block exits.
                success = true;

                // API 19 and up request a media scan of the new file; older versions send
                // ACTION_MEDIA_MOUNTED for the folder instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.parse("file://" + fileToSaveImage);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                } else {
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + dcim)));
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Both branches dismiss the progress dialog on the UI thread, then show a one-button
            // alert saying whether the photo was saved.
            if (success) {
                Detail01Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        new AlertDialog.Builder(Detail01Activity.this)
                                .setTitle(R.string.photo_was_saved)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                });
            } else {
                Detail01Activity.this.runOnUiThread(new Runnable() {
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
