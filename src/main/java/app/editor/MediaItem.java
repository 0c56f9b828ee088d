/*
 * Plain mutable holder for one media entry's URI, name, duration and title, all public fields
 * filled by the constructors.
 */
package app.editor;

import android.net.Uri;

public class MediaItem {
	
	public Uri uri;
	public String name;
	public long duration;
	public String title;
	
	public MediaItem(Uri uri, String name, long duration, String title){
		this.uri = uri;
		this.name = name;
		this.duration = duration;
		this.title = title;
	}
	
	public MediaItem(Uri uri, String name, long duration, String title, String artist){
		this.uri = uri;
		this.name = name;
		this.duration = duration;
		this.title = title;
	}
}
