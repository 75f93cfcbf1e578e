/*
 * Reacts to every global layout of the activity's content frame by comparing the window's visible
 * bottom with the root view's height. When more than a quarter of the height is hidden, it ends
 * the frame at the visible bottom; otherwise it restores MATCH_PARENT. In both cases it then
 * reports the hidden height to the optional listener.
 */
package com.infrastructure.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.infrastructure.interfaces.OnAndroidBug5497WorkaroundLinstener;

/**
 * Keeps the content above the soft keyboard in windows where adjustResize does not work (full
 * screen or translucent status bar, Android issue 5497): the content frame (which holds the
 * layout and the added fragments) is shrunk to the visible part of the window while the keyboard
 * is open, and given back its full height when it closes.
 */
public class AndroidBug5497Workaround {
    private final View content;
    /**
     * -1 never matches a real bottom, so the first layout always runs.
     */
    private int visibleBottomPrevious = -1;
    private OnAndroidBug5497WorkaroundLinstener listener;

    public static AndroidBug5497Workaround assistActivity(Activity activity) {
        return new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });
    }

    public void setOnAndroidBug5497WorkaroundLinstener(OnAndroidBug5497WorkaroundLinstener listener) {
        this.listener = listener;
    }

    private void resizeContent() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        // The same bottom as last time means nothing changed. Skipping here also keeps the
        // requestLayout below from repeating on every layout pass.
        if (visible.bottom == visibleBottomPrevious) {
            return;
        }
        visibleBottomPrevious = visible.bottom;
        int totalHeight = content.getRootView().getHeight();
        int hidden = totalHeight - visible.bottom;
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // Example: a window of 2000 px with a visible bottom of 1200 hides 800, which is over 500,
        // so the keyboard counts as open. A bottom of 1900 hides 100, which is treated as closed
        // and reported as 0.
        if (hidden > totalHeight / 4) {
            // keyboard open: end the content where the visible part ends
            int[] location = new int[2];
            content.getLocationOnScreen(location);
            // The height is measured from the frame's own top on screen, so anything above the
            // frame is not counted twice.
            params.height = visible.bottom - location[1];
        } else {
            hidden = 0;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        content.requestLayout();
        if (listener != null) {
            listener.onChangeListener(hidden, totalHeight);
        }
    }
}
