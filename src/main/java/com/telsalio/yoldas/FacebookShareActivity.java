/*
 * Builds a plain-text send intent from share_app_text, shows it through a system chooser titled
 * share_app_title, and finishes at once, so no screen of its own stays open.
 */
package com.telsalio.yoldas;

import android.content.Intent;
import android.os.Bundle;

/**
 * Shares the app's link with an ACTION_SEND intent and closes.
 */
public class FacebookShareActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app_title)));

        finish();
    }
}
