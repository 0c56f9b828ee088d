/*
 * Hosts a VideoPlayerFragment in the activity's content area and passes the launching intent's
 * extras to it as arguments. The fragment is added only on first creation; after a recreation the
 * fragment manager restores it and it is found again by its tag.
 */
package com.velvavo.videoeditor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.editor.VideoPlayerFragment;

/**
 * A simple view to watch media.
 */
public class PlayerActivity extends AppCompatActivity {

    public VideoPlayerFragment playerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            playerFragment = new VideoPlayerFragment();
            playerFragment.setArguments(getIntent().getExtras());
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(android.R.id.content, playerFragment, "watch_me");
            t.commit();
        } else {
            playerFragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentByTag("watch_me");
        }
    }
}
