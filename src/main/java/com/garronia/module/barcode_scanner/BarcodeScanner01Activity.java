/*
 * Shows a button that starts a ZXing barcode scan through IntentIntegrator and opens
 * WebsiteActivity with the result. The layout_param extra is parsed once in onCreate into
 * mParamObj, and it decides the target. When is_website_scan is 1, the scanned text is the URL.
 * Otherwise the text is sent as field_name=value to the configured url, with POST or GET chosen by
 * method. Page views are reported in onResume and each scan is reported as a ui_action event.
 */
package com.garronia.module.barcode_scanner;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.module.website.WebsiteActivity;
import com.garronia.single_theme.AbstractActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeScanner01Activity extends AbstractActivity {
	private JSONObject mParamObj;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_info_scanner01);
        
        // Reads the launcher's extras; getExtras() must be non-null here, since every read below
        // uses it without a check.
        layout_code = this.getIntent().getExtras().getString("layout_code");
        layout_name = this.getIntent().getExtras().getString("layout_name");
        
        try {
			// If layout_param is not valid JSON, mParamObj stays null, and onActivityResult
			// then opens nothing after a scan.
			mParamObj = new JSONObject(this.getIntent().getExtras().getString("layout_param"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
      	// When the parent's forceStartSplashscreen flag is set, the title and views are not set up
      	// in this call.
      	if (!forceStartSplashscreen) {
      		setTitleApplication(layout_name);
      		
            _outletObject();
      	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null for request codes that IntentIntegrator did not start,
		// so those results go straight to super.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
			String value = scanResult.getContents();
			// A cancelled scan (null contents) or an empty one opens nothing and is not tracked.
			if (value != null && !value.equals("") && mParamObj != null) {
				sendActionEventTracker("ui_action", "scanned_barcode", value);
				
				Intent i = new Intent(this, WebsiteActivity.class);
				if (mParamObj.has("is_website_scan") && mParamObj.optInt("is_website_scan") == 1) {
					if (value.startsWith("http")) {
						i.putExtra("website_url", value);
					}
					else {
						i.putExtra("website_url", "http://" + value);
					}
				}
				else {
					i.putExtra("website_url", mParamObj.optString("url", ""));
					// With field_name "code" and scanned "12345", param becomes "code=12345"; a
					// missing url gives an empty website_url.
					i.putExtra("param", mParamObj.optString("field_name") + "=" + value);
				}
				i.putExtra("layout_name", "Website");
				
				// optString returns "" when method is absent, so only "post" in any letter case
				// sets is_post to true.
				if (mParamObj.optString("method").toLowerCase().equals("post")) {
					i.putExtra("is_post", true);
				} else i.putExtra("is_post", false);
				
				startActivity(i);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		sendPageImpressionWithScreenName("Menu - " + layout_name);
	}
	
	@Override
	protected void _outletObject() {
		super._outletObject();
		
		 TextView mLblScanLabel = (TextView) findViewById(R.id.lblScanLabel);
		 Button mBtnScanner = (Button) findViewById(R.id.btnScanner);
		 
		 Typeface tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
		 mLblScanLabel.setText(getString(R.string.barcode_qrcode_scanner));
		 mLblScanLabel.setTypeface(tfBold); 
		 mBtnScanner.setTypeface(tfBold); 
	}
	
	/**
	 * Has the View-argument shape of an onClick handler; starts the scan, and the scan's result
	 * comes back through onActivityResult.
	 */
	public void scanAction(View v) {
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.initiateScan();
	}
}
