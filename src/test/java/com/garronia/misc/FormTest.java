package com.garronia.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import com.garronia.module.form.Form01Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/** Form01: the page that the screen's WebView posts for, and the submit of that page's form. */
public class FormTest extends ModuleTest {

	/** What a browser sends: body posted to url (GET when body is null), and the page it gets. */
	private static String post(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			in.transferTo(page);
			return page.toString("UTF-8");
		}
	}

	@Test
	public void theFormPageLoadsAndItsSubmitReachesTheServer() throws Exception {
		// The stand-in WebView loads nothing: its provider records what the screen posts.
		String[] posted = new String[2];
		ActivityController<Form01Activity> controller = Robolectric.buildActivity(Form01Activity.class,
				menuIntent("Feedback form"));
		controller.get().getLayoutInflater().setFactory((String name, Context context, AttributeSet attrs) -> {
			if (!name.equals("WebView"))
				return null;
			WebView webView = new WebView(context, attrs);
			Object provider = ReflectionHelpers.getField(webView, "mProvider");
			ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
					new Class<?>[] {WebViewProvider.class}, (proxy, method, args) -> {
						if (method.getName().equals("postUrl")) {
							posted[0] = (String) args[0];
							posted[1] = new String((byte[]) args[1], StandardCharsets.UTF_8);
						}
						return method.invoke(provider, args);
					}));
			return webView;
		});
		controller.setup();
		assertEquals(BackendServer.baseUrl() + "/api/renderForm/demo-shop-key/token", posted[0]);
		assertEquals("form=form-0001", posted[1]);

		String page = post(posted[0], posted[1]);
		assertTrue(page, page.contains("Feedback form") && page.contains("Your name"));
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\">").matcher(page);
		assertTrue(action.find());
		String thanks = post(action.group(1), "form=form-0001&name=Ann&email=ann%40example.com&topic=Delivery&message=Fast%21");
		assertTrue(thanks, thanks.contains("Thank you"));

		JSONArray kept = BackendServer.data().getJSONArray("form_submissions");
		assertEquals(1, kept.length());
		JSONObject fields = kept.getJSONObject(0).getJSONObject("fields");
		assertEquals("ann@example.com", fields.getString("email"));
		assertEquals("Fast!", fields.getString("message"));
	}
}
