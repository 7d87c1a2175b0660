/*
 * Checks that Form01Activity posts the form from its menu parameter to the backend's render URL,
 * that it resumes its WebView when the user comes back, and that an entry with no form shows an
 * alert. Posting is observed by swapping the WebView's provider for a proxy that records postUrl.
 */
package com.garronia.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.module.form.Form01Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** Form01: the form that the screen's WebView posts for its page, and the alert for a missing form. */
public class FormTest extends ModuleTest {

	@Test
	public void theScreenPostsItsFormForThePage() {
		// Robolectric's WebView loads nothing: its provider records what the screen posts.
		String[] posted = new String[2];
		ActivityController<Form01Activity> controller = Robolectric.buildActivity(Form01Activity.class,
				menuIntent("Feedback form"));
		// The factory has to be set before setup() inflates the layout; it builds only WebView
		// tags and returns null for the rest, leaving those to the default inflation.
		controller.get().getLayoutInflater().setFactory((String name, Context context, AttributeSet attrs) -> {
			if (!name.equals("WebView"))
				return null;
			WebView webView = new WebView(context, attrs);
			Object provider = ReflectionHelpers.getField(webView, "mProvider");
			// The proxy copies postUrl's URL and body and then forwards every call to the original
			// provider, so the WebView behaves as it would without the proxy.
			ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
					new Class<?>[] {WebViewProvider.class}, (proxy, method, args) -> {
						if (method.getName().equals("postUrl")) {
							posted[0] = (String) args[0];
							// The posted body is a byte array, read back as UTF-8 to compare with
							// the expected form field.
							posted[1] = new String((byte[]) args[1], StandardCharsets.UTF_8);
						}
						return method.invoke(provider, args);
					}));
			return webView;
		});
		controller.setup();
		assertEquals(BackendServer.baseUrl() + "/api/renderForm/demo-shop-key/token", posted[0]);
		assertEquals("form=form-0001", posted[1]);
	}

	@Test
	public void thePageStartsAgainWhenTheUserComesBack() {
		ActivityController<Form01Activity> controller = Robolectric.buildActivity(Form01Activity.class, menuIntent("Feedback form")).setup();
		// This drives the full pause, stop, restart, start and resume cycle; wasOnResumeCalled
		// shows that the screen resumed its WebView on return.
		controller.pause().stop().restart().start().resume();
		assertTrue(shadowOf((WebView) controller.get().findViewById(R.id.webView)).wasOnResumeCalled());
	}

	@Test
	public void aMenuEntryWithoutAFormSaysSo() {
		// An empty JSON parameter has no form id, which must end in the "Form not found" alert.
		open(menuIntent("Feedback form").putExtra("layout_param", "{}"));
		assertEquals("Form not found", alert("Please contact the administrator."));
	}
}
