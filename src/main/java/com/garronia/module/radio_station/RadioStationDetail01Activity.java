/*
 * Shows one radio station and plays its stream. onCreate reads the station, the station list and
 * is_tab, then either loads a tab's stations through refresh or finds the passed station in the
 * list, shows it and plays it. showStation draws mRadio, and play hands its stream_url to the
 * MediaPlayer kept on myApplication. switchStation moves mPosition round mStations and calls both.
 * The player is reset before every reuse, so one stream plays at a time.
 */
package com.garronia.module.radio_station;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.RadioStation;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Radio player: shows a station's name and picture and plays its stream with the application's
 * MediaPlayer, so the radio goes on playing after the screen is left. The station comes from the
 * "radio" extra, and next and previous go through the "stations" extra. A tab (extra is_tab) has
 * neither: it loads the stations of the category in its layout_param and shows the first one
 * without playing it.
 */
public class RadioStationDetail01Activity extends AbstractActivity {

    /**
     * The shown station; it is null until a tab's load returns, and while it is null showing and
     * playing do nothing.
     */
    private RadioStation mRadio;
    private List<RadioStation> mStations;
    /**
     * Index of mRadio in mStations; it stays 0 when the passed station is not found in the list.
     */
    private int mPosition = 0;
    private boolean isTab;

    private NetworkImageView mImgRadio;
    private TextView mLblName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_station_detail_01);

        Bundle bundle = getIntent().getExtras();
        mRadio = bundle.getParcelable("radio");
        mStations = bundle.getParcelableArrayList("stations");
        isTab = bundle.getBoolean("is_tab");
        layout_name = bundle.getString("layout_name");

        if (!forceStartSplashscreen) {
            _outletObject();
            setTitleApplication(layout_name);

            if (isTab) {
                refresh(null);
            } else {
                // Without the stations extra the list is empty, so next and previous do nothing
                // but the passed station still plays.
                if (mStations == null) mStations = new ArrayList<>();
                // The chosen station is a copy from the parcel, so it is found again by id.
                for (int i = 0; i < mStations.size(); i++) {
                    // Both id and uuid must match; if several entries match, the last one wins.
                    if (mRadio != null && mStations.get(i).id == mRadio.id && TextUtils.equals(mStations.get(i).uuid, mRadio.uuid)) {
                        mPosition = i;
                    }
                }
                showStation();
                // Only this path plays at once; a tab shows its first station and waits for
                // playAction.
                play();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A tab's first resume can come before its load returns, and then no impression is sent.
        if (mRadio != null) {
            sendPageImpressionWithScreenName("Radio Station - " + mRadio.name);
        }
    }

    /**
     * Loads the first page of the stations of the tab's category: {"category": uuid}, or the
     * category id on shops before version 6.
     */
    @Override
    public void refresh(View v) {
        String category = "";
        try {
            // A missing category key leaves an empty string, which is still passed to
            // RadioStation.get.
            category = new JSONObject(getIntent().getExtras().getString("layout_param")).getString("category");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RadioStation.get(this, category, 0, new RadioStation.OnResponseListener() {
            @Override
            public void onGetListener(List<RadioStation> aRadioStation, ServerResponse error) {
                if (error == null) {
                    normalState();
                    mStations = aRadioStation;
                    mPosition = 0;
                    // An empty result leaves mRadio null, so showStation leaves the view as it
                    // was.
                    mRadio = mStations.isEmpty() ? null : mStations.get(0);
                    showStation();
                } else if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                    errorShopClose(error.detail);
                } else {
                    errorRetry(getString(R.string.error), error.detail);
                }
            }
        });
    }

    @Override
    protected void _outletObject() {
        super._outletObject();
        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        mImgRadio = (NetworkImageView) findViewById(R.id.imgRadio);
        mLblName = (TextView) findViewById(R.id.lblName);
        mLblName.setTextColor(myApplication.contentTopicColor);
    }

    private void showStation() {
        if (mRadio == null) return;

        // The title becomes the station name, replacing the layout_name set in onCreate.
        setTitleApplication(mRadio.name);
        mLblName.setText(mRadio.name);
        mImgRadio.setScaleType(mRadio.fit_image == 1 ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        if (mRadio.image != null) {
            mImgRadio.setImageUrl(mRadio.image.hdURL, MyApplication.getInstance().getImageLoader());
        } else {
            mImgRadio.setImageResource(R.drawable.noimage_3column);
        }
    }

    /**
     * Starts the shown station's stream on the application's player, replacing whatever it
     * played before. Playback begins once the stream is prepared.
     */
    private void play() {
        if (mRadio == null) return;

        // The player lives on the application object and outlives this activity; reset returns an
        // existing one to idle so setDataSource can be called again.
        if (myApplication.mRadioPlayer == null) {
            myApplication.mRadioPlayer = new MediaPlayer();
        } else {
            myApplication.mRadioPlayer.reset();
        }
        MediaPlayer player = myApplication.mRadioPlayer;
        // prepareAsync returns at once, and start is called here only once the stream is ready.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the player does not also call a
                // completion listener.
                Toast.makeText(getApplicationContext(), R.string.radio_cannot_play, Toast.LENGTH_LONG).show();
                return true;
            }
        });
        try {
            // The stream type has to be set before the player is prepared.
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(mRadio.stream_url);
            player.prepareAsync();
            // Tracked when preparation starts, not when sound actually begins.
            sendActionEventTracker("ui_action", "Play Radio", mRadio.name);
        } catch (Exception e) {
            // setDataSource or prepareAsync can throw for an unusable stream_url or player state;
            // the user gets an alert instead of a crash.
            e.printStackTrace();
            simpleAlert(getString(R.string.error), getString(R.string.radio_cannot_play));
        }
    }

    public void playAction(View v) {
        play();
    }

    /**
     * reset stops the stream in whatever state the player is, preparing included.
     */
    public void stopAction(View v) {
        // The reset player is kept, and the next play reuses it.
        if (myApplication.mRadioPlayer != null) {
            myApplication.mRadioPlayer.reset();
        }
    }

    public void nextAction(View v) {
        switchStation(1);
    }

    public void previousAction(View v) {
        switchStation(-1);
    }

    /**
     * Shows and plays the station step places away in stations, going round at either end.
     */
    private void switchStation(int step) {
        if (mStations == null || mStations.isEmpty()) return;

        // Adding the size before % keeps the index non-negative: with 5 stations, previous from 0
        // gives (0 - 1 + 5) % 5 = 4, and next from 4 gives 0.
        mPosition = (mPosition + step + mStations.size()) % mStations.size();
        mRadio = mStations.get(mPosition);
        showStation();
        play();
    }
}
