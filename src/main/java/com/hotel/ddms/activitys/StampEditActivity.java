/*
 * Hosts StampEditFm either to create a stamp from a template or to re-edit an existing one,
 * choosing the mode from the intent both on first setup and on each new intent. The back key and
 * activity results are handed on to the current fragment.
 */
package com.hotel.ddms.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.hotel.ddms.R;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.fragments.CouponAddFm;
import com.hotel.ddms.fragments.StampEditFm;
import com.hotel.ddms.models.TemplateModel;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;

import java.util.List;

public class StampEditActivity extends BaseFragmentActivity {
    private TemplateModel templateModel;
    private String stampModelJsonStr;
    private boolean editOrCreate;
    private List<String> path;
    private String defaultActivityId;
    private String activityId;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);

    }

    @Override
    protected int initLayoutId() {
        return R.layout.stamp_preview_activity;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void setData() {
        initData(getIntent());
    }

    private void initData(Intent intent) {
        // editOrCreate defaults to true, so an intent without the flag opens create mode with the
        // template, image paths and activity id.
        editOrCreate = intent.getBooleanExtra("editOrCreate", true);
        if (editOrCreate) {
            templateModel = intent.getParcelableExtra("templateModel");
            path = intent.getStringArrayListExtra("path");
            activityId = intent.getStringExtra("activityId");
            addFragment(new StampEditFm(), "StampEditFm", true, templateModel, path, activityId);
        } else {
            stampModelJsonStr = intent.getStringExtra("stampModelJsonStr");
            // With no JSON in the intent, the cached re-edit data is used and then cleared, so it
            // is consumed only once.
            if (StringUtils.isEmpty(stampModelJsonStr)) {
                stampModelJsonStr = StampCacheUtil.getStampReEditData(this);
                StampCacheUtil.setStampReEditDataToNull(this);
            }
            defaultActivityId = intent.getStringExtra("defaultActivityId");
            addFragment(new StampEditFm(), "StampEditFm", false, stampModelJsonStr, defaultActivityId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed to StampEditFm or CouponAddFm when either is current; returning
            // without calling super skips the default back handling.
            Fragment currFragment = AppFragmentManager.getAppManager().currentFragment();
            if (currFragment instanceof StampEditFm) {
                ((StampEditFm) currFragment).onBackPressed();
                return false;
            } else if (currFragment instanceof CouponAddFm){
                ((CouponAddFm) currFragment).onBackPressed();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the fragment registered under currFragmentTag; nothing happens
        // if no fragment has that tag.
        Fragment currFragment = getSupportFragmentManager().findFragmentByTag(currFragmentTag);
        if (currFragment != null)
            currFragment.onActivityResult(requestCode, resultCode, data);
    }


}
