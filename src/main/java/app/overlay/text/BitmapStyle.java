/*
 * Adds the bitmap's relative file path and its LayerStyle to the saved element fields.
 */
package app.overlay.text;

import com.google.gson.annotations.SerializedName;

public class BitmapStyle extends ElementStyle{

	@SerializedName("bFilePath")
	public String filePath;
	
	@SerializedName("bStyle")
    public LayerStyle style;
	
}
