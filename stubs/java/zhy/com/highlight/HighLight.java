package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.interfaces.HighLightInterface;

/**
 * Stand-in for the Highlight guide library (not served). Dims the activity's content, lights up
 * the chosen views through their shapes and shows a tip layout beside each one. A click on the
 * overlay takes it away when autoRemove is on.
 */
public class HighLight implements HighLightInterface {

    /** The dim laid over everything but the lit shapes. */
    private static final int MASK_COLOR = 0xCC000000;

    private final Context context;
    private final List<ViewPosInfo> viewPosInfos = new ArrayList<>();
    private boolean autoRemove = true;
    private boolean intercept = true;
    private OnRemoveCallback onRemoveCallback;
    private ViewGroup anchor;
    private HighLightView hightLightView;
    private boolean showing;

    /**
     * The context must be the Activity whose content gets the overlay.
     */
    public HighLight(Context context) {
        this.context = context;
    }

    /**
     * Whether a click on the overlay removes it.
     */
    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    /**
     * Whether the overlay keeps touches from the views under it.
     */
    public HighLight intercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    /**
     * Lights up the view with the given id and shows the tip layout where the callback puts it.
     */
    public HighLight addHighLight(int viewId, int decorLayoutId, OnPosCallback onPosCallback, LightShape lightShape) {
        ViewPosInfo info = new ViewPosInfo();
        info.viewId = viewId;
        info.layoutId = decorLayoutId;
        info.onPosCallback = onPosCallback;
        info.lightShape = lightShape;
        viewPosInfos.add(info);
        return this;
    }

    public HighLight setOnRemoveCallback(OnRemoveCallback onRemoveCallback) {
        this.onRemoveCallback = onRemoveCallback;
        return this;
    }

    /**
     * Shows the overlay once the content has been laid out. Views that are not found are left
     * out; when none is found nothing is shown.
     */
    @Override
    public HighLight show() {
        if (showing) {
            return this;
        }
        anchor = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        if (anchor.getWidth() > 0 && anchor.getHeight() > 0) {
            attach();
        } else {
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (anchor.getWidth() > 0 && anchor.getHeight() > 0) {
                        anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (!showing) {
                            attach();
                        }
                    }
                }
            });
        }
        return this;
    }

    @Override
    public HighLight remove() {
        if (!showing) {
            return this;
        }
        showing = false;
        anchor.removeView(hightLightView);
        hightLightView = null;
        if (onRemoveCallback != null) {
            onRemoveCallback.onRemove();
        }
        return this;
    }

    private void attach() {
        int width = anchor.getWidth();
        int height = anchor.getHeight();
        int[] anchorLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);

        List<ViewPosInfo> found = new ArrayList<>();
        for (ViewPosInfo info : viewPosInfos) {
            View view = anchor.findViewById(info.viewId);
            if (view == null) {
                continue;
            }
            int[] location = new int[2];
            view.getLocationInWindow(location);
            RectF rectF = new RectF(location[0] - anchorLocation[0], location[1] - anchorLocation[1],
                    location[0] - anchorLocation[0] + view.getWidth(), location[1] - anchorLocation[1] + view.getHeight());
            info.view = view;
            info.marginInfo = new MarginInfo();
            if (info.onPosCallback != null) {
                // The callback gets the view's own rectangle; the shape adjusts a copy of it.
                info.onPosCallback.getPos(width - rectF.right, height - rectF.bottom, new RectF(rectF), info.marginInfo);
            }
            info.rectF = rectF;
            found.add(info);
        }
        if (found.isEmpty()) {
            return;
        }

        hightLightView = new HighLightView(context, maskBitmap(width, height, found));
        for (ViewPosInfo info : found) {
            View tip = LayoutInflater.from(context).inflate(info.layoutId, hightLightView, false);
            hightLightView.addView(tip, tipParams(info.marginInfo));
        }
        hightLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoRemove) {
                    remove();
                }
            }
        });
        hightLightView.setClickable(intercept);
        anchor.addView(hightLightView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
    }

    /**
     * The dim mask with each shape cut out of it.
     */
    private Bitmap maskBitmap(int width, int height, List<ViewPosInfo> infos) {
        Bitmap light = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (ViewPosInfo info : infos) {
            if (info.lightShape != null) {
                info.lightShape.shape(light, info);
            }
        }
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        canvas.drawColor(MASK_COLOR);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(light, 0, 0, paint);
        light.recycle();
        return mask;
    }

    /**
     * A set right margin with no left one places the tip from the right edge; a set bottom margin
     * with no top one places it from the bottom.
     */
    private static FrameLayout.LayoutParams tipParams(MarginInfo marginInfo) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int horizontal = marginInfo.rightMargin != 0 && marginInfo.leftMargin == 0 ? Gravity.RIGHT : Gravity.LEFT;
        int vertical = marginInfo.bottomMargin != 0 && marginInfo.topMargin == 0 ? Gravity.BOTTOM : Gravity.TOP;
        params.gravity = horizontal | vertical;
        params.leftMargin = (int) marginInfo.leftMargin;
        params.topMargin = (int) marginInfo.topMargin;
        params.rightMargin = (int) marginInfo.rightMargin;
        params.bottomMargin = (int) marginInfo.bottomMargin;
        return params;
    }

    /**
     * Where the tip layout goes, as margins inside the overlay (pixels).
     */
    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    /**
     * One highlighted view: its rectangle relative to the overlay (as the shape left it), its tip
     * layout and where that goes.
     */
    public static class ViewPosInfo {
        public int viewId;
        public int layoutId;
        public RectF rectF;
        public MarginInfo marginInfo;
        public View view;
        public OnPosCallback onPosCallback;
        public LightShape lightShape;
    }

    public interface OnPosCallback {
        /**
         * @param rightMargin  distance from the view's right edge to the overlay's right edge
         * @param bottomMargin distance from the view's bottom edge to the overlay's bottom edge
         * @param rectF        the view's rectangle relative to the overlay
         * @param marginInfo   to be filled with the tip layout's margins
         */
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    public interface LightShape {
        void shape(Bitmap bitmap, ViewPosInfo viewPosInfo);
    }

    /**
     * The overlay: draws the mask under the tip layouts.
     */
    private static class HighLightView extends FrameLayout {

        private final Bitmap mask;

        HighLightView(Context context, Bitmap mask) {
            super(context);
            this.mask = mask;
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mask, 0, 0, null);
            super.onDraw(canvas);
        }
    }
}
