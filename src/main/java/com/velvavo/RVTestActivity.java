/*
 * Shows a horizontal strip of FrameAdapter frames, padded on each side by half the content width,
 * so the first frame starts at the horizontal centre. Setup runs in a posted runnable that waits
 * until the content view has been laid out with a nonzero width.
 */
package com.velvavo;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.R;

public class RVTestActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rv_test);

        final RecyclerView frameList = findViewById(R.id.frame_list_rv);
        final FrameAdapter adapter = new FrameAdapter();

        frameList.post(new Runnable() {
            @Override
            public final void run() {
                final View contentView = findViewById(android.R.id.content);
                int width = contentView.getWidth();
                // Width is 0 before the first layout pass, so the runnable reposts itself until it
                // is positive; the adapter and layout manager are attached only once. For example,
                // a 1080-pixel content view gives 540 pixels of padding on each side.
                if (width > 0) {
                    frameList.setPadding(width / 2, 0, width / 2, 0);
                    frameList.setAdapter(adapter);
                    frameList.setLayoutManager(new LinearLayoutManager(RVTestActivity.this, LinearLayoutManager.HORIZONTAL, false));
                } else {
                    frameList.post(this);
                }
            }
        });

        frameList.addOnScrollListener(new FrameScrollListener());
    }

    /**
     * A bare holder with no view lookups; FrameAdapter creates one around each ImageView.
     */
    public static final class FrameHolder extends RecyclerView.ViewHolder {
        public FrameHolder(View itemView) {
            super(itemView);
        }
    }
}
