/*
 * Lets the user scan a code with the ZXing scanner and then opens the matching product's detail
 * screen. onCreate reads the layout extras and, unless a splash restart is forced, sets the title
 * and styles the views. scanAction launches the scanner, and its result comes back through
 * onActivityResult. That method rejects an empty code, logs a tracker event and hands the code to
 * getProductInfo. getProductInfo asks Product.scan for the product and either starts
 * Detail01Activity with it or shows an error, sending a shop-closed error to its own handler.
 */
package com.garronia.module.info_scanner;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.Product;
import com.garronia.model.ServerResponse;
import com.garronia.module.product_feed.Detail01Activity;
import com.garronia.single_theme.AbstractActivity;

public class InfoScanner01Activity extends AbstractActivity {

    /* Activity override method */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_scanner01);

        // Both extras are read without a null check, so the launching intent must carry an extras
        // bundle; layout_name later feeds the title and the page-impression screen name.
        layout_code = getIntent().getExtras().getString("layout_code");
        layout_name = getIntent().getExtras().getString("layout_name");

        if(!forceStartSplashscreen){
            setTitleApplication(layout_name);
            _outletObject();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for results that did not come from the scanner, so
        // those go straight to the superclass call.
        if (scanResult != null) {
            String qrcode = scanResult.getContents();
            // A cancelled scan gives null contents; null and "" both show the not-found alert
            // instead of querying the server.
            if(qrcode == null || qrcode.equals("") || qrcode.isEmpty()){
                simpleAlert(getString(R.string.not_found), getString(R.string.not_found_info_match_qrcode));
            }
            else{
                sendActionEventTracker("ui_action", "Product Barcode Scanner", qrcode);

                getProductInfo(qrcode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume(){
        super.onResume();
        sendPageImpressionWithScreenName("Menu - " + layout_name);
    }

    /* outlet object method */
    @Override
    protected void _outletObject(){
        super._outletObject();

        TextView mLblScanLabel = (TextView)findViewById(R.id.lblScanLabel);
        Button mBtnScanner = (Button)findViewById(R.id.btnScanner);

        Typeface tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");

        // The label text comes from the shop settings on the application object, not from the
        // layout.
        mLblScanLabel.setText(myApplication.shop.info_scanner_label);

        mLblScanLabel.setTypeface(tfBold);
        mBtnScanner.setTypeface(tfBold);
    }

    /* logic method */
    public void scanAction(View v){
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan();
    }

    /* helper method */
    private void getProductInfo(String qrcode){
        Product.scan(this, qrcode, new Product.OnResponseGetInfoListener() {
            @Override
            public void onGetListener(final Product product, ServerResponse error) {
                if( error == null ){
                    Intent i = new Intent(InfoScanner01Activity.this, Detail01Activity.class);
                    // On success the product itself travels as the "product" extra to the detail
                    // screen.
                    i.putExtra("product", product);
                    startActivity(i);
                }
                else {
                    // A shop-closed code gets its own handler; any other error shows a plain alert
                    // with the server's detail text.
                    if(error.code.equals(myApplication.SHOP_CLOSE_CODE)){
                        errorShopClose(error.detail);
                    }
                    else {
                        simpleAlert(getString(R.string.error), error.detail);
                    }
                }

            }
        });
    }

}
