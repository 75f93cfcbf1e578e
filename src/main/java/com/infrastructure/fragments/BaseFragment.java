/*
 * Common base for the app's fragments: it binds the host activity, registers the fragment with
 * AppFragmentManager for as long as it is attached, and builds the view through a fixed series of
 * hooks that the subclass fills in. It also owns one reusable progress dialog, which is closed
 * when the fragment is destroyed. It provides a back listener that hides the keyboard and pops the
 * back stack, and an RxJava subscription slot that unsubscribe() releases.
 */
package com.infrastructure.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.infrastructure.AppFragmentManager;
import com.infrastructure.activitys.BaseFragmentActivity;

import rx.Subscription;

/**
 * Base of every fragment of the app. setData(Object...) gets the data before the fragment is
 * attached. On attach, mainGroup is set and the fragment registers itself in AppFragmentManager;
 * onCreateView inflates initLayoutId() and calls initView(root), setMapView(savedInstanceState),
 * initEvent(root) and setData(), in that order.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The host activity, set on attach.
     */
    protected BaseFragmentActivity mainGroup;

    /**
     * Holds a pending RxJava request. Nothing in this class assigns it, and unsubscribe() releases
     * it only when it is set and still active.
     */
    protected Subscription subscription;

    /**
     * Created on the first showProgressDialog call and reused afterwards; onDestroy dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Closes this fragment (pops the back stack), hiding the soft keyboard first.
     */
    protected View.OnClickListener onClickListenerBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden first, while v is still in its window, because the window
            // token comes from v.
            hideSoftInput(v);
            // There is no fragment manager while the fragment is not attached, and then the click
            // does nothing.
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    };

    public BaseFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On any other host mainGroup stays null, and the dialog and keyboard helpers then do
        // nothing.
        if (context instanceof BaseFragmentActivity) {
            mainGroup = (BaseFragmentActivity) context;
        }
        // Registered on every attach; onDetach removes the same instance.
        AppFragmentManager.getAppManager().addFragment(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the view to container itself.
        View view = inflater.inflate(initLayoutId(), container, false);
        initView(view);
        // setMapView sits between initView and initEvent, so it can use views already found and
        // runs before any listener is set.
        setMapView(savedInstanceState);
        initEvent(view);
        setData();
        return view;
    }

    @Override
    public void onDestroy() {
        // Dismissed before super, so a dialog still showing closes together with the fragment.
        cancelProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Only this instance's own entry, if the app has not removed it already.
        AppFragmentManager.getAppManager().removeFragment(this);
        super.onDetach();
    }

    /**
     * The layout resource of the fragment.
     */
    protected abstract int initLayoutId();

    /**
     * Finds the views in the inflated root.
     */
    protected abstract void initView(View view);

    /**
     * Sets the listeners on the views.
     */
    protected abstract void initEvent(View view);

    /**
     * Fills the screen. Runs last when the view is built.
     */
    protected abstract void setData();

    /**
     * Takes the data handed to addFragment (or a web view's setFragment), before the fragment is
     * attached. Does nothing here.
     */
    public void setData(Object... data) {
    }

    /**
     * Hands the saved state to a map view found in initView(), before initEvent(). Does nothing
     * here.
     */
    public void setMapView(Bundle savedInstanceState) {
    }

    /**
     * Called by the activities on back. Does nothing here; subclasses go back or pop themselves.
     */
    public void onBackPressed() {
    }

    /**
     * A null view is ignored, so callers can pass a title view that the layout may lack.
     */
    protected void setTitleText(TextView titleView, String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Sets the text of a title view (a TextView).
     */
    protected void setTitle(View titleView, String text) {
        // instanceof is false for null, so a null view or a view that is not a TextView is
        // ignored.
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(text);
        }
    }

    public void showProgressDialog(String message) {
        // Defaults to a dialog the user can cancel with back.
        showProgressDialog(message, true);
    }

    public void showProgressDialog(String message, boolean cancelable) {
        // No dialog is shown without a host, or while the host is finishing.
        if (mainGroup == null || mainGroup.isFinishing()) {
            return;
        }
        // Built once per fragment; touching outside never closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mainGroup);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Cancelable and message are applied on every call, so a second call updates a dialog that
        // is already showing.
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(message);
        // show() runs only when the dialog is hidden, so repeated calls keep a single dialog.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Dismisses the progress dialog; does nothing when none is showing.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Releases the pending request in subscription, if there is one.
     */
    protected void unsubscribe() {
        // Repeat calls do nothing, because an already released subscription is left alone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private void hideSoftInput(View view) {
        if (mainGroup == null || view == null) {
            return;
        }
        // The call is skipped when the service is missing; flags 0 put no restriction on hiding.
        InputMethodManager manager = (InputMethodManager) mainGroup.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
