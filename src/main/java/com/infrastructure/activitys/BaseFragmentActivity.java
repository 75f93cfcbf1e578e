/*
 * Gives subclasses a fixed onCreate order: register in AppManager, set the layout, then run the
 * four init hooks. onDestroy dismisses the progress dialog and undoes the registration. Fragments
 * go through commitFragment, which hands over any data, adds the fragment to the content frame and
 * puts it on the back stack under its tag, the name that AppFragmentManager searches for. The
 * remaining helpers start activities, read intent extras, open a map app, manage one reusable
 * progress dialog and end an Rx subscription.
 */
package com.infrastructure.activitys;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.infrastructure.AppManager;
import com.infrastructure.fragments.BaseFragment;

import rx.Subscription;

/**
 * Base of every activity of the app. onCreate registers the activity in AppManager, sets the
 * layout from initLayoutId() and then calls initView(), setMapView(savedInstanceState),
 * initEvent() and setData(), in that order.
 * <p>
 * Fragments are added full screen over the activity's own layout (into android.R.id.content),
 * each on the support back stack under an entry named after its tag, so back pops them one at a
 * time.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * Tag of the fragment that activity results are forwarded to; the fragments set it before
     * they start an activity for a result.
     */
    public String currFragmentTag;

    /**
     * Set by subclasses; unsubscribe() ends it.
     */
    protected Subscription subscription;

    /**
     * Created on first use and then reused, so there is at most one per activity.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout and hooks run, so AppManager already lists the activity
        // while it sets itself up.
        AppManager.getAppManager().addActivity(this);
        setContentView(initLayoutId());
        initView();
        setMapView(savedInstanceState);
        initEvent();
        setData();
    }

    @Override
    protected void onDestroy() {
        // Dismissed first, since a dialog left showing when its activity is destroyed leaks its
        // window.
        cancelProgressDialog();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * The layout resource of the activity. Asked for before any view exists.
     */
    protected abstract int initLayoutId();

    /**
     * Finds the views of the layout.
     */
    protected abstract void initView();

    /**
     * Sets the listeners on the views found in initView().
     */
    protected abstract void initEvent();

    /**
     * Fills the screen. Runs last in onCreate.
     */
    protected abstract void setData();

    /**
     * Hands the onCreate bundle to a map view found in initView(), before initEvent() and
     * setData(). Does nothing here.
     */
    public void setMapView(Bundle savedInstanceState) {
    }

    /**
     * Adds the fragment under its simple class name as tag. The data, if any, is handed to
     * {@link BaseFragment#setData(Object...)} before the fragment is attached. A null fragment is
     * ignored.
     */
    public void addFragment(BaseFragment fragment, Object... data) {
        if (fragment == null) {
            return;
        }
        // With the simple class name as tag, two instances of one class share a tag and a back
        // stack name.
        commitFragment(fragment, fragment.getClass().getSimpleName(), data, false);
    }

    /**
     * Adds the fragment under the given tag when the tag names the fragment's class (its simple
     * or its full name). Any other String, null included, is the first data item instead, and the
     * simple class name is the tag: addFragment(fm, orderId) hands orderId to the fragment.
     */
    public void addFragment(BaseFragment fragment, String tag, Object... data) {
        if (fragment == null) {
            return;
        }
        // For an OrderFragment, the tag "OrderFragment" is used as the tag, while tag "A12" with
        // data (5) becomes data ("A12", 5).
        if (tag != null && (tag.equals(fragment.getClass().getSimpleName()) || tag.equals(fragment.getClass().getName()))) {
            commitFragment(fragment, tag, data, false);
        } else {
            // One slot more than the data, for the tag in front; a null data array passed
            // explicitly gives just the tag.
            Object[] all = new Object[(data == null ? 0 : data.length) + 1];
            all[0] = tag;
            if (data != null) {
                System.arraycopy(data, 0, all, 1, data.length);
            }
            commitFragment(fragment, fragment.getClass().getSimpleName(), all, false);
        }
    }

    /**
     * Like {@link #addFragment(BaseFragment, Object...)}, but commits allowing state loss and may
     * be called off the main thread (from a JavaScript interface, for instance).
     */
    public void addFragmentCommitASL(final BaseFragment fragment, final Object... data) {
        if (fragment == null) {
            return;
        }
        // runOnUiThread runs the commit at once on the main thread and posts it from any other
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Allowing state loss keeps a commit made after onSaveInstanceState from throwing,
                // though the transaction is lost if the activity is restored.
                commitFragment(fragment, fragment.getClass().getSimpleName(), data, true);
            }
        });
    }

    private void commitFragment(BaseFragment fragment, String tag, Object[] data, boolean allowStateLoss) {
        // The data goes in before the fragment is attached, so its views can read it.
        if (data != null && data.length > 0) {
            fragment.setData(data);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // android.R.id.content is the activity's root content frame, so the fragment covers the
        // layout set in onCreate.
        transaction.add(android.R.id.content, fragment, tag);
        // The back stack entry takes the tag as its name; AppFragmentManager pops by that name,
        // and back pops this one entry.
        transaction.addToBackStack(tag);
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            // commit is asynchronous and throws if the activity has already saved its state.
            transaction.commit();
        }
    }

    public void openActivity(Class<?> cls) {
        openActivity(new Intent(this, cls));
    }

    /**
     * Starts the activity with the bundle as its intent extras.
     */
    public void openActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        openActivity(intent);
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * Starts the activity without a transition animation.
     */
    public void openActivityNoAnim(Intent intent) {
        startActivity(intent);
        // Overriding with 0, 0 straight after startActivity turns the animation off for this
        // transition only.
        overridePendingTransition(0, 0);
    }

    /**
     * Hands a place to an external map app: by coordinates (latitude first) with the address as
     * label when both are given and not "0", otherwise by a search for the address text. Nothing
     * happens when no app takes it.
     */
    public void openMapApp(String lat, String lng, String address) {
        String label = address == null ? "" : address;
        Uri uri;
        // lat 31.2, lng 121.5 and address "A B" give geo:31.2,121.5?q=31.2,121.5(A%20B); a lat of
        // "0" falls through to the address search.
        if (!isMissing(lat) && !isMissing(lng)) {
            uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(label) + ")");
        } else {
            // A null address becomes an empty query.
            uri = Uri.parse("geo:0,0?q=" + Uri.encode(label));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no map app installed
        }
    }

    private static boolean isMissing(String value) {
        // The value is trimmed before the test, so " 0 " counts as missing while "0.0" does not.
        return value == null || value.trim().length() == 0 || "0".equals(value.trim());
    }

    protected String getStringExtra(String key) {
        // Null when the extra is absent.
        return getIntent().getStringExtra(key);
    }

    /**
     * The int extra, or 0 when it is absent.
     */
    protected int getIntExtra(String key) {
        return getIntent().getIntExtra(key, 0);
    }

    /**
     * Sets the text of a title view (a TextView).
     */
    protected void setTitle(View titleView, String title) {
        // Any other view, or null, is ignored.
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    public void showProgressDialog(String message) {
        // A finishing activity gets no new dialog.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Touches outside leave it up; back can still cancel it, as setCancelable is not
            // changed.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // The message is set on every call, so a dialog already showing just gets the new text.
        progressDialog.setMessage(message);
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
    public void unsubscribe() {
        // Only a live subscription is ended; the field keeps its reference.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
