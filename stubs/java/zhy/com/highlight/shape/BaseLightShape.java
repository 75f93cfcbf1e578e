package zhy.com.highlight.shape;

import android.graphics.Bitmap;
import android.graphics.RectF;

import zhy.com.highlight.HighLight;

/**
 * Stand-in for the Highlight guide library's shape base (not served). A shape first adjusts the
 * highlighted view's rectangle, then draws itself opaque on the light bitmap; the overlay cuts
 * what is drawn out of its dim mask.
 */
public abstract class BaseLightShape implements HighLight.LightShape {

    /** The two values handed to resetRectF4Shape, in dp by the app's use. */
    protected float dx;
    protected float dy;

    protected BaseLightShape() {
    }

    @Override
    public void shape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
        resetRectF4Shape(viewPosInfo.rectF, dx, dy);
        drawShape(bitmap, viewPosInfo);
    }

    /**
     * Adjusts the view's rectangle (relative to the overlay) before it is drawn.
     */
    protected abstract void resetRectF4Shape(RectF rectF, float dx, float dy);

    /**
     * Draws the lit area on the bitmap; anything drawn opaque is left undimmed.
     */
    protected abstract void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo);
}
