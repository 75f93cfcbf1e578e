/*
 * Runs the editor screen in order. initView attaches the keyboard workaround, setData reads the
 * two intent extras and adds RichEditorFm with them, and the fragment ends the screen by calling
 * setResultData. Back ends the screen with no result. Results of screens the fragment starts are
 * passed on to the fragment under the current tag.
 */
package jp.wasabeef.richeditor.activitys;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.AndroidBug5497Workaround;

import jp.wasabeef.richeditor.R;
import jp.wasabeef.richeditor.fragments.RichEditorFm;

/**
 * Hosts RichEditorFm, the rich text editor for one text block of a stamp. StampEditFm starts it for
 * result (request 1006) with the int extras "position" and "addOrUpdate"; the texts themselves are
 * handed over through the cache that RichEditorFm reads. The edited text goes back through
 * {@link #setResultData(Intent)}.
 */
public class RichEditorActivity extends BaseFragmentActivity {

    /**
     * The keyboard workaround of this window. RichEditorFm listens to it to move its bottom bar
     * when the keyboard opens or closes.
     */
    public AndroidBug5497Workaround androidBug5497Workaround;

    @Override
    protected int initLayoutId() {
        // Uses the stamp_preview_activity layout as this screen's frame.
        return R.layout.stamp_preview_activity;
    }

    @Override
    protected void initView() {
        // Attached before the fragment is added, since RichEditorFm reads it in its initView.
        androidBug5497Workaround = AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void setData() {
        // Both extras default to 0 when absent.
        int position = getIntent().getIntExtra("position", 0);
        int addOrUpdate = getIntent().getIntExtra("addOrUpdate", 0);
        // position and addOrUpdate are handed to the fragment through addFragment under the tag
        // "RichEditorFm".
        addFragment(new RichEditorFm(), "RichEditorFm", position, addOrUpdate);
    }

    /**
     * Returns the edited text block to the screen that started the editor and closes the editor.
     */
    public void setResultData(Intent intent) {
        // The result is set before finish so that it is delivered when the screen closes.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the editor without a result, whatever fragment is on top (RichEditorFm
        // drops out of AppFragmentManager on every pause, so it is not looked up here).
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish is called and the event still goes on to the superclass, so its back handling
            // runs as well.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the fragment tagged as current, if it exists.
        Fragment currFragment = getSupportFragmentManager().findFragmentByTag(currFragmentTag);
        // currFragmentTag comes from BaseFragmentActivity; when no fragment has that tag, the
        // result goes no further.
        if (currFragment != null)
            currFragment.onActivityResult(requestCode, resultCode, data);
    }

}
