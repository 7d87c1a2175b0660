/*
 * Exercises the radio module against the test backend: the category grid, a paged station grid,
 * the player screen and its next and stop buttons, and two other ways in (a one-category menu
 * entry and a radio tab). The media player is shared through the application object, so the tests
 * read it from app() rather than from the player screen. Robolectric's ShadowMediaPlayer only
 * prepares data sources it was told about, so every station's stream URL is registered before the
 * player opens.
 */
package com.garronia.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.GridView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.RadioStation;
import com.garronia.module.radio_category.RadioCategory01Activity;
import com.garronia.module.radio_station.RadioStation01Activity;
import com.garronia.module.radio_station.RadioStationDetail01Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;

public class RadioTest extends ModuleTest {

	/**
	 * Stream URL of station number station; stations count from 1, so grid position 11 plays
	 * stream(12) and position 0 plays stream(1).
	 */
	private static String stream(int station) {
		return BackendServer.baseUrl() + "/files/radio.wav?station=" + station;
	}

	@Test
	public void categoriesListStationsPagedAndThePlayerPlaysAndSwitches() {
		Activity categories = openMenu("Radio");
		assertTrue(categories instanceof RadioCategory01Activity);
		GridView grid = (GridView) categories.findViewById(R.id.gridView);
		// The menu's category screen holds exactly two categories, checked as one joined text
		// below.
		idleUntil("the categories", () -> grid.getAdapter().getCount() == 2);
		assertTrue(texts(categories).contains("Music radio\nTalk radio"));

		tap(grid, 0);
		Activity stations = follow();
		assertTrue(stations instanceof RadioStation01Activity);
		GridView stationGrid = (GridView) stations.findViewById(R.id.gridView);
		idleUntil("page 1", () -> stationGrid.getAdapter().getCount() >= 10);
		scrollToEnd(stationGrid, 10);
		// Gives the second page time to load after the scroll; 10 from page 1 plus 2 from page 2
		// gives the 12 asserted next.
		idleFor(300);
		assertEquals(12, stationGrid.getAdapter().getCount());

		// MediaInfo(1000, 0) is a 1000 ms stream with no preparation delay; all twelve are
		// registered because the next button may reach any station.
		for (int i = 1; i <= 12; i++)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream(i)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		tap(stationGrid, 11);
		Intent intent = nextStarted();
		// The tapped station travels as a parcelable, and the whole list of twelve goes with it so
		// the player can step through the stations without loading them again.
		RadioStation chosen = intent.getParcelableExtra("radio");
		assertEquals("Chill FM", chosen.name);
		assertEquals(12, intent.getParcelableArrayListExtra("stations").size());

		RadioStationDetail01Activity player = open(intent);
		// The player lives on the application object, so it can outlive the player screen.
		MediaPlayer radio = app().mRadioPlayer;
		idleUntil("playing", radio::isPlaying);
		assertEquals(DataSource.toDataSource(stream(12)), shadowOf(radio).getDataSource());
		assertTrue(texts(player).contains("Chill FM"));

		player.findViewById(R.id.btnNext).performClick();
		// Next from the last station, number 12, plays stream(1): the player wraps around to the
		// first. isPlaying alone would already be true for the old station, hence the second
		// condition.
		idleUntil("the next station playing", () -> radio.isPlaying() && shadowOf(radio).getDataSource().equals(DataSource.toDataSource(stream(1))));
		assertTrue(texts(player).contains("Pop FM"));
		player.findViewById(R.id.btnStop).performClick();
		// Stop takes effect at once; no idling is needed before checking it.
		assertTrue(!radio.isPlaying());
	}

	@Test
	public void aSingleCategoryEntryLooksTheCategoryUpAndListsItsStations() {
		Activity stations = openMenu("Music radio");
		assertTrue(stations instanceof RadioStation01Activity);
		GridView grid = (GridView) stations.findViewById(R.id.gridView);
		// Exactly 10, because nothing scrolls here and only the first page loads.
		idleUntil("page 1", () -> grid.getAdapter().getCount() == 10);
		assertTrue(texts(stations).contains("Music radio\n"));
		assertTrue(texts(stations).contains("Pop FM\nNon-stop pop"));
	}

	@Test
	public void aRadioTabShowsTheFirstStationOfItsCategory() {
		launch();
		// The player screen is opened directly in tab mode; the layout_param JSON names the
		// category whose first station it shows.
		Activity player = open(new Intent(app(), RadioStationDetail01Activity.class).putExtra("is_tab", true)
				.putExtra("layout_code", "").putExtra("layout_name", "Talk radio")
				.putExtra("layout_param", "{\"category\":\"radio-category-0002\"}"));
		idleUntil("the first station", () -> texts(player).contains("City News"));
		// In tab mode the first station is shown, but the shared player stays null, so nothing
		// starts playing.
		assertNull(app().mRadioPlayer);
	}
}
