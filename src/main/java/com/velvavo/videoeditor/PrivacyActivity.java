/*
 * Shows the privacy policy web page in a full-screen WebView, with an up arrow in the action bar
 * that closes the screen. Creating the WebView can throw AndroidRuntimeException, for example when
 * no system WebView is available; in that case a failure toast is shown and no content view is
 * set, but the up arrow is still enabled. Only the home item is handled here, and every other menu
 * item goes to the superclass.
 */
package com.velvavo.videoeditor;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A simple view to show current privacy policy to the user.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            WebView innerView = new WebView(this);
            innerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            setContentView(innerView);
            innerView.loadUrl("https://app.example/privacy/");
        } catch (AndroidRuntimeException e) {
            Toast.makeText(this, R.string.gen_failed, Toast.LENGTH_SHORT).show();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home)
            return super.onOptionsItemSelected(item);
        finish();
        return true;
    }
}
