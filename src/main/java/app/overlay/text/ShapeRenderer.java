/*
 * Keeps a fill Paint and a shape drawer in step with a ShapeStyle.
 */
package app.overlay.text;

import android.graphics.Paint;

import app.shape.BaseShape;
import app.shape.ShapeFactory;

public class ShapeRenderer{
    public final Paint paint;
    public BaseShape drawer;
    public String shapeName;
    public ShapeStyle shape;

    public ShapeRenderer(ShapeStyle shape) {
        super();
        this.shape = shape;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        this.drawer = ShapeFactory.create(shapeName = this.shape.shapeType);
        update(shape);
    }

    /**
     * Recreates the drawer only when shapeType differs from the last one built, then sets the fill
     * colour and resets the drawer. shapeType must be non-null because equals is called on it.
     */
    public void update(ShapeStyle newShape) {
        this.shape = newShape;
        if(!this.shape.shapeType.equals(shapeName)){
            this.drawer = ShapeFactory.create(shapeName = this.shape.shapeType);
        }    
        paint.setColor(newShape.color);
        drawer.reset();
    }
    
}
