/*
 * Builds its only view in code: onCreate makes one WebView, makes it the whole content view and
 * then loads the intent's url, so a recreated activity loads the page again.
 */
package com.belvoro.xyx;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page that jsbridge.openUrl names: the "url" extra in a WebView, titled with the
 * "title" extra.
 */
public class PrivacyActivity extends Activity {
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setTitle( getIntent().getStringExtra( "title" ) );
        WebView webview = new WebView( this );
        setContentView( webview );
        webview.loadUrl( getIntent().getStringExtra( "url" ) );
    }
}
