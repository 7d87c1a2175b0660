/*
 * Tests the news list and detail screens. newsList opens the list from the menu and waits for its
 * first page; the tests go on to paging, the detail's HTML, the contact dialog's call and mail
 * actions, and a tap on a gallery picture that opens the item gallery at that picture. Other tests
 * open a detail by ref_id with the HTML setting off or with an unknown id. The last test opens
 * three detail screens before the shop is loaded, and each must send the user to the splash screen
 * instead.
 */
package com.garronia.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.GalleryImage;
import com.garronia.model.News;
import com.garronia.module.gallery.GalleryViewer01Activity;
import com.garronia.module.information_feed.InformationDetail01Activity;
import com.garronia.module.news_feed.Detail01Activity;
import com.garronia.module.news_feed.NewsFeed02Activity;
import com.garronia.single_theme.ItemGalleryActivity;
import com.garronia.single_theme.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import backend.BackendServer;

public class NewsTest extends ContentTest {

	/** The news list from the menu, its first page shown. */
	private ListView newsList() {
		Activity list = openMenu("News");
		assertTrue(list instanceof NewsFeed02Activity);
		ListView rows = (ListView) list.findViewById(R.id.listView);
		idleUntil("page 1", () -> rows.getAdapter().getCount() == 10);
		return rows;
	}

	@Test
	public void newsListPagesOnAndOpensItsDetail() {
		ListView rows = newsList();
		// The list's context is the activity that hosts it, so its texts can be read without
		// keeping the activity.
		assertTrue(texts((Activity) rows.getContext()).contains("Summer sale starts\nEverything in the shop is 20% off"));
		scrollToEnd(rows, 10);
		// Lets page 2 load after the scroll; 10 plus 2 gives the 12 asserted next.
		idleFor(300);
		assertEquals(12, rows.getAdapter().getCount());

		tap(rows, 0);
		Intent intent = nextStarted();
		assertEquals(Detail01Activity.class.getName(), intent.getComponent().getClassName());
		assertEquals("news-0001", intent.<News>getParcelableExtra("news").uuid);
		Activity detail = open(intent);
		// The title is followed by a line giving when the news was created.
		assertTrue(texts(detail).contains("Summer sale starts\nCreated: 2024-05-12 09:00:00\n"));
		assertTrue(texts(detail).contains("Contact the shop"));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.webViewDetail)).getLastLoadDataWithBaseURL().data
				.contains("<body><p>Everything in the shop is <b>20% off</b>"));
	}

	@Test
	public void newsDetailContactsTheShopAndShowsAPictureFullScreen() {
		ListView rows = newsList();
		tap(rows, 0);
		FragmentActivity detail = follow();

		detail.findViewById(R.id.btnContact).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Contact us for more information.", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The positive button dials the shop's number through ACTION_CALL.
		assertEquals("tel:021234567", call.getDataString());
		detail.findViewById(R.id.btnContact).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The neutral button starts a chooser; the mail intent itself is nested in it under
		// EXTRA_INTENT.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getScheme());
		assertEquals("contact@demo-shop.example", mail.getData().getSchemeSpecificPart());
		// The subject is a fixed prefix followed by the news title.
		assertEquals("News & Promotion: Summer sale starts", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// the main image and the two of the news' gallery; the third is tapped
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Jumping without smooth scrolling selects page 2 at once; idleFor then lets the pager
		// update which fragment is visible.
		pager.setCurrentItem(2, false);
		idleFor(100);
		// The pager marks only the current page's fragment as visible to the user, so only the
		// third picture gets the click.
		for (Fragment page : detail.getSupportFragmentManager().getFragments())
			if (page.getUserVisibleHint())
				page.getView().performClick();
		Intent intent = nextStarted();
		assertEquals(ItemGalleryActivity.class.getName(), intent.getComponent().getClassName());
		List<GalleryImage> galleries = intent.getParcelableArrayListExtra("galleries");
		assertEquals(3, galleries.size());
		// The tapped picture has id 2 and is the third of three, so the gallery opens at position
		// 2.
		assertEquals(2, intent.<GalleryImage>getParcelableExtra("gallery").id);
		ItemGalleryActivity gallery = open(intent);
		assertEquals(2, ((ViewPager) gallery.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void newsDetailByRefIdShowsTheNewsAsTextOrTheServersError() throws Exception {
		BackendServer.shop().put("enable_html_detail", 0);
		launch();
		Activity detail = open(new Intent(app(), Detail01Activity.class).putExtra("ref_id", "news-0003"));
		idleUntil("the news", () -> texts(detail).contains("Free delivery weekend\nCreated: 2024-05-10 09:00:00"));
		assertTrue(texts(detail).contains("<p>Orders placed on Saturday and Sunday are delivered free.</p>"));

		// An unknown ref_id ends in an alert carrying that id.
		open(new Intent(app(), Detail01Activity.class).putExtra("ref_id", "news-0099"));
		alert("No news with id news-0099.");
	}

	@Test
	public void detailsOpenedBeforeTheShopIsLoadedGoToTheLauncher() {
		// launch() is never called, so the shop is not loaded. Each screen is built directly, and
		// each must start the splash screen with FLAG_ACTIVITY_CLEAR_TASK set, so the old task is
		// cleared.
		for (Class<? extends Activity> screen : List.of(Detail01Activity.class, InformationDetail01Activity.class, GalleryViewer01Activity.class)) {
			Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra("ref_id", "0001")).setup();
			Intent started = nextStarted();
			assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
			assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		}
	}
}
