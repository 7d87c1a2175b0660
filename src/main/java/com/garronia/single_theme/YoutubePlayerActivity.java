/*
 * Hands the video named by the "videoID" extra to another app as a YouTube watch address, then
 * closes this screen at once.
 */
package com.garronia.single_theme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Plays the YouTube video named by the "videoID" extra. No YouTube player runs inside the app:
 * the video's watch address is handed to the device's player.
 */
public class YoutubePlayerActivity extends AbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the splash screen forced, no video is opened and the screen stays.
        if (!forceStartSplashscreen) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + getIntent().getStringExtra("videoID")));
            startActivity(intent);
            // The device's player has the video now; back from it returns to the video's detail.
            finish();
        }
    }
}
