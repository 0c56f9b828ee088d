/*
 * Pairs weak references to an activity and a fragment; the constructor sets only the activity,
 * leaving the fragment reference holding null.
 */
package app.media.player;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public final class ActivityFragmentRef {
	
	public final WeakReference<Activity> activity;
	
	public final WeakReference<Fragment> fragment;
	
	public ActivityFragmentRef( Activity activity ) {
		this.activity = new WeakReference<>( activity );
		fragment = new WeakReference<>( null );
	}
	
}
