/*
 * One Robolectric test of PrivacyActivity: it shows a WebView as the first child of the content
 * view, asks it to load the privacy page, and finishes when the action bar's up button is clicked.
 */
package com.velvavo.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.AppTest;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest extends AppTest {

    @Test
    public void showsThePrivacyPageInAWebViewAndUpCloses() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // Relies on the WebView being the first child of the content view.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's WebView loads nothing: the test only sees which page it was asked for.
        assertEquals("https://app.example/privacy/", shadowOf(page).getLastLoadedUrl());

        // The action bar's up button (its toolbar's navigation button) closes the screen.
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        ImageButton up = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The up button has no id to look it up by, so it is found by type; if the toolbar
            // held more than one ImageButton, the last one would be kept.
            if (bar.getChildAt(i) instanceof ImageButton) up = (ImageButton) bar.getChildAt(i);
        }
        // If no ImageButton was found, up is null and the test fails here.
        assertTrue(up.isShown());
        up.performClick();
        assertTrue(activity.isFinishing());
    }
}
