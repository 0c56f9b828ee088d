package app.effect;

public class Size2 implements Comparable<Object> {
	public final int width;
	public final int height;
	public final float aspectRatio;
	
	public Size2(int width, int height, float aspectRatio)
	{
		this.width = width;
		this.height = height;
		this.aspectRatio = aspectRatio;
	}
	
	public Size2(int width, int height)
	{
		this.width = width;
		this.height = height;
		// Height 0 gives an infinite ratio, or NaN when width is also 0.
		this.aspectRatio = ((float)width) / ((float)height);
	}

	public Size2(int square) {
		this.width = square;
		this.height = square;
		this.aspectRatio = 1.0f;
	}

	@Override
	public int compareTo(Object arg0) {
		Size2 another = (Size2) arg0;
		// Orders by area only. Any argument that is not a Size2 throws ClassCastException, and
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
		if (o instanceof Size2) {
			Size2 that = (Size2) o;
			// The ratio counts, so a three-argument size with a different ratio is not equal.
			return (this.width == that.width && this.height == that.height
					&& (this.aspectRatio == that.aspectRatio));
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Width rotated 16 bits, XOR height. The ratio is left out, which stays consistent with
		// equals.
		return height ^ ((width << 16) | (width >>> 16));
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
