/*
 * Gives the three TabLayout.OnTabSelectedListener callbacks empty bodies, so tab selection,
 * unselection and reselection are all ignored.
 */
package app.editor.color;

import com.google.android.material.tabs.TabLayout;

public class EmptyTabSelectedListener implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

}
