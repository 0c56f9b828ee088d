/*
 * Immutable width and height with an aspect ratio. The two-argument constructor derives the ratio,
 * so 1920x1080 gives about 1.778, while a height of 0 gives an infinite or NaN ratio. Equality
 * also compares aspectRatio.
 */
package app.effect;

public class Size implements Comparable<Object> {
	public final int width;
	public final int height;
	public final float aspectRatio;
	
	public Size(int width, int height, float aspectRatio)
	{
		this.width = width;
		this.height = height;
		this.aspectRatio = aspectRatio;
	}
	
	public Size(int width, int height)
	{
		this.width = width;
		this.height = height;
		this.aspectRatio = ((float)width) / ((float)height);
	}

	public Size(int square) {
		this.width = square;
		this.height = square;
		this.aspectRatio = 1.0f;
	}

	@Override
	public int compareTo(Object arg0) {
		Size another = (Size) arg0;
		// Orders by area only. Any argument that is not a Size throws ClassCastException, and
		// very large areas overflow int.
		return (width * height) - (another.width * another.height);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (this == o) {
			return true;
		}
		if (o instanceof Size) {
			Size that = (Size) o;
			return (this.width == that.width && this.height == that.height
					&& (this.aspectRatio == that.aspectRatio));
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Rotates width by 16 bits and XORs it with height. aspectRatio is ignored, which stays
		// consistent with equals.
		return height ^ ((width << 16) | (width >>> 16));
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
