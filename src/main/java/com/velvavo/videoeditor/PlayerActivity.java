package com.velvavo.videoeditor;

import android.os.Bundle;

import b.b.k.j_2;
import b.l.a.q;

import app.editor.VideoPlayerFragment;

/**
 * A simple view to watch media.
 */
public class PlayerActivity extends j_2 {

    public VideoPlayerFragment playerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After recreation the restored instance is
        // found by its "watch_me" tag, so no duplicate is added.
        if (savedInstanceState == null) {
            playerFragment = new VideoPlayerFragment();
            playerFragment.setArguments(getIntent().getExtras());
            q t = new b.l.a.a_2((b.l.a.j_2) t());
            t.a(android.R.id.content, playerFragment, "watch_me", 1);
            t.b();
        } else {
            playerFragment = (VideoPlayerFragment) t().a("watch_me");
        }
    }
}
