/*
 * Shows the shop's payment instructions as HTML in a zoomable WebView, with an action that opens
 * the bank account list. onCreate must call _outletObject before getHowToPayment, because the
 * response callback writes into mWebView, and refresh repeats the same request.
 */
package com.garronia.module.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.Order;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;

public class HowToPaymentActivity extends AbstractActivity {
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_how_to_payment);

        if (!forceStartSplashscreen) {
            _outletObject();
            setTitleApplication("How to payment");

            getHowToPayment();
        }
    }

    public void bankAccountAction(View v) {
        // No "selectable" extra is passed, so BankListActivity opens view-only and returns
        // nothing.
        Intent i = new Intent(HowToPaymentActivity.this, BankListActivity.class);
        startActivity(i);
    }

    @Override
    public void refresh(View v) {
        getHowToPayment();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (layout_name != null && !layout_name.equals(""))
            sendPageImpressionWithScreenName("Menu - " + layout_name);
        else
            sendPageImpressionWithScreenName("How to payment");
    }

    protected void _outletObject() {
        super._outletObject();

        mWebView = (WebView) findViewById(R.id.webView);
        // Zoom is enabled because the server-supplied HTML may be wider than the screen.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
    }

    private void getHowToPayment() {
        Order.howToPayment(this, new Order.OnHowToPaymentResponseListener() {
            @Override
            public void onEventListener(String aResponse, ServerResponse error) {
                if (error == null) {
                    // The response is loaded as an HTML string in UTF-8, with empty strings as
                    // both the base URL and the history URL.
                    mWebView.loadDataWithBaseURL("", aResponse, "text/html", "UTF-8", "");
                } else {
                    // A shop-closed code gets its own handling; any other error goes to errorRetry
                    // with the server's detail.
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                        errorShopClose(error.detail);

                    } else {
                        errorRetry(getString(R.string.error), error.detail);
                    }
                }
            }
        });
    }
}
