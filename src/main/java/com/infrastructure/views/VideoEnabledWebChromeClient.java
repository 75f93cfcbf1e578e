/*
 * Holds at most one full-screen video at a time. onShowCustomView stores the view and its
 * callback, hides the non-video view and adds the video over it, and onHideCustomView undoes these
 * steps and clears both fields. onBackPressed lets the host send back presses here first. The
 * optional toggle callback hears true after the video is added and false after it is removed.
 */
package com.infrastructure.views;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * A WebChromeClient that shows an HTML5 video full screen: the video view the page hands over is
 * laid over the web view inside the video container, and the web view is hidden until the video
 * leaves full screen.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Told when the video enters or leaves full screen.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View nonVideoView;
    private final ViewGroup videoContainer;
    /**
     * Non-null exactly while a video is full screen; the show, hide and back methods all test it.
     */
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    /**
     * @param nonVideoView   the view hidden while a video is full screen (the web view)
     * @param videoContainer the group the video view is added to, full size
     */
    public VideoEnabledWebChromeClient(View nonVideoView, ViewGroup videoContainer) {
        this.nonVideoView = nonVideoView;
        this.videoContainer = videoContainer;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second show request while a video is up is refused at once by telling its callback the
        // view is hidden, so the first video stays.
        if (videoView != null) {
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        // INVISIBLE rather than GONE keeps the web view's layout size, so the page is not laid out
        // again beneath the video.
        nonVideoView.setVisibility(View.INVISIBLE);
        videoContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // A hide call with no shown video, such as a repeated one, does nothing.
        if (videoView == null) {
            return;
        }
        videoContainer.removeView(videoView);
        nonVideoView.setVisibility(View.VISIBLE);
        if (videoViewCallback != null) {
            // Tells the page that full screen has ended, before the fields are cleared.
            videoViewCallback.onCustomViewHidden();
        }
        videoView = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    /**
     * Leaves full screen if a video is shown so.
     *
     * @return true when back was used up that way
     */
    public boolean onBackPressed() {
        if (videoView != null) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
