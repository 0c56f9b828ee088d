package app.editor.color;

import com.google.android.material.tabs.TabLayout;

/**
 * No-op implementation, so subclasses override only the tab callbacks they use.
 */
public class EmptyTabSelectedListener implements TabLayout.d_2 {

    @Override
    public void a(TabLayout.g_2 tab) {
    }

    @Override
    public void b(TabLayout.g_2 tab) {
    }

}
