/*
 * Turns a playlist video into a YoutubeVideo so that the inherited video detail screen can show
 * and play it. The only work is done in onCreate, before super.onCreate: when the "video" extra is
 * a VideoFeed, it is replaced in the same intent with a YoutubeVideo holding the same title,
 * detail, video id and image.
 */
package com.garronia.module.video_feed;

import android.os.Bundle;
import android.os.Parcelable;

import com.garronia.model.VideoFeed;
import com.garronia.model.YoutubeVideo;
import com.garronia.module.video.VideoDetailActivity;

/**
 * Shows one video of a YouTube playlist, taken from the "video" parcelable extra (a VideoFeed):
 * its title, detail and picture, and plays it through YoutubePlayerActivity. The screen is the
 * shop video's detail screen, given the playlist video as a YoutubeVideo.
 */
public class VideoFeedDetailActivity extends VideoDetailActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Parcelable extra = getIntent().getParcelableExtra("video");
        // A screen recreated in the same process gets this intent back with the YoutubeVideo.
        if (extra instanceof VideoFeed) {
            VideoFeed feed = (VideoFeed) extra;
            // Only these four fields are copied, so any other YoutubeVideo field is left at its
            // default.
            YoutubeVideo video = new YoutubeVideo();
            video.name = feed.title;
            video.detail = feed.detail;
            video.youtube_key = feed.videoID;
            video.image = feed.image;
            getIntent().putExtra("video", video);
        }
        // This runs after the swap so that the inherited setup finds a YoutubeVideo under "video"
        // and never the VideoFeed.
        super.onCreate(savedInstanceState);
    }
}
