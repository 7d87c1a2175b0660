package com.garronia.single_theme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;

/**
 * Plays the YouTube video named by the "videoID" extra. No YouTube player runs inside the app:
 * the video's watch address is handed to the device's player, and this screen shows the video's
 * title (the "title" extra) while it does.
 */
public class YoutubePlayerActivity extends AbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);

        if (!forceStartSplashscreen) {
            _outletObject();

            String title = getIntent().getStringExtra("title");
            setTitleApplication(title);
            ((TextView) findViewById(R.id.lblName)).setText(title);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + getIntent().getStringExtra("videoID")));
            startActivity(intent);
            // The device's player has the video now; back from it returns to the video's detail.
            finish();
        }
    }
}
