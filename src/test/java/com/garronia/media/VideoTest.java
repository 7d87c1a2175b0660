package com.garronia.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.module.playlist.Playlist01Activity;
import com.garronia.module.video.Video01Activity;
import com.garronia.single_theme.YoutubePlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import backend.BackendServer;

/**
 * Checks the video and playlist screens. A video row opens a detail screen whose play button goes
 * through the in-app player to a view intent for the device. The playlist test runs that path once
 * for each of four menus, each of which opens its own grid screen. Two tests change the backend
 * data before opening a menu, to cover a playlist without images and an unknown channel.
 */
public class VideoTest extends MediaScreens {

	/** Taps the shown video's play button and follows it to the player: the intent it starts. */
	private Intent play(Activity video) {
		// Two hops: play starts the player screen, and opening that screen starts the view intent
		// that is returned.
		video.findViewById(R.id.btnPlay).performClick();
		Intent player = nextStarted();
		assertEquals(YoutubePlayerActivity.class.getName(), player.getComponent().getClassName());
		open(player);
		Intent viewing = nextStarted();
		assertEquals(Intent.ACTION_VIEW, viewing.getAction());
		return viewing;
	}

	@Test
	public void videosMenuOpensAVideoThatThePlayerHandsToTheDevice() {
		Video01Activity videos = openMenu("Videos");
		idleUntil("the videos", () -> list(videos).getAdapter().getCount() == 3);
		tapRow(videos, 1);
		Activity video = follow();
		assertTrue(texts(video).contains("How we make our candles"));

		assertEquals("https://www.youtube.com/watch?v=demoVideo02", play(video).getDataString());
	}

	@Test
	public void playlistMenusOpenAPlaylistInEachGridThatPagesOnAndOpensAVideo() {
		String[] menus = {"Playlists 02", "Playlists 03", "Playlists 04", "Playlists 05"};
		for (int i = 0; i < menus.length; i++) {
			Playlist01Activity playlists = openMenu(menus[i]);
			idleUntil("the playlists", () -> list(playlists).getAdapter().getCount() == 3);
			assertTrue(texts(playlists).contains("Shop tours\nThe demo shop's shop tours videos.\nHow-to\n"));
			tapRow(playlists, 0);
			Activity grid = follow();
			// Menus Playlists 02 to 05 open VideoFeed02 to VideoFeed05, so index i maps to feed
			// number i + 2.
			assertEquals("com.garronia.module.video_feed.VideoFeed0" + (i + 2) + "Activity", grid.getClass().getName());
			View cells = grid.findViewById(R.id.grid);
			idleUntil("the first page", () -> texts(grid).contains("Shop tours 1\n"));
			// The drag is repeated on every check until item 23 is shown, rather than relying on
			// one drag landing after the first page has arrived.
			idleUntil("the second page", () -> {
				dragToEnd(cells);
				return texts(grid).contains("Shop tours 23\n");
			});

			tap(grid, "Shop tours 23");
			Activity video = follow();
			assertTrue(texts(video).contains("Shop tours 23\n"));
			// Playing is checked only in the last grid, where the expected address ends in the id
			// of item 23.
			if (i == menus.length - 1)
				assertEquals("https://www.youtube.com/watch?v=0001-v23", play(video).getDataString());
		}
	}

	@Test
	public void aPlaylistWithoutThumbnailsIsListedToo() throws Exception {
		BackendServer.data().getJSONArray("youtube_playlists").getJSONObject(0).remove("image");
		Playlist01Activity playlists = openMenu("Playlists 02");
		idleUntil("the playlists", () -> list(playlists).getAdapter().getCount() == 3);
	}

	@Test
	public void playlistMenuOfAnUnknownYouTubeUserSaysSo() throws Exception {
		JSONArray menu = BackendServer.data().getJSONObject("theme").getJSONArray("spec_tab");
		// The menu entry is changed before openMenu, so the screen reads the unknown user from its
		// parameters.
		for (int i = 0; i < menu.length(); i++)
			if (menu.getJSONObject(i).getString("tab_name").equals("Playlists 05"))
				menu.getJSONObject(i).put("tab_parameter", new JSONObject().put("username", "nobody"));
		openMenu("Playlists 05");
		alert("The YouTube channel was not found.");
	}
}
