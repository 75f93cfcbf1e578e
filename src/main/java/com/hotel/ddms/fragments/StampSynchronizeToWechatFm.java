/*
 * Screen that sends one photo gallery to a WeChat public account in three ways: sync to the
 * material library, preview to one account, or publish now. Each button runs a request built from
 * photoGalleryId, which must first be set through setData(Object...). The three request methods
 * share the inherited subscription field, and each replaces it. Each has its own observer, which
 * closes the progress dialog and shows a toast or an error fragment. Only the preview path reads
 * the account field, and it checks it first.
 */
package com.hotel.ddms.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StampSynchronizeToWechatFm extends BaseFragment implements View.OnClickListener {

    private EditText publicPreviewWechatNumberEt;
    /**
     * Set only by setData(Object...) from its first argument; every request sends it unchanged, so
     * it stays null if a button is tapped before that call.
     */
    private String photoGalleryId;

    @Override
    protected int initLayoutId() {
        return R.layout.stamp_synchronize_to_wechat;
    }

    @Override
    public void initView(View rootView) {
        setTitleText((TextView) rootView.findViewById(R.id.title_tv), getString(R.string.synchronize_to_wechat_public_number));
        publicPreviewWechatNumberEt = (EditText) rootView.findViewById(R.id.public_preview_wechat_number_et);
    }

    @Override
    public void initEvent(View rootView) {
        rootView.findViewById(R.id.synchronize_to_material_library_bt).setOnClickListener(this);
        rootView.findViewById(R.id.public_now_bt).setOnClickListener(this);
        rootView.findViewById(R.id.public_preview_tv).setOnClickListener(this);

        rootView.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
    }

    @Override
    protected void setData() {
    }

    @Override
    public void setData(Object... objects) {
        super.setData(objects);
        // Expects a String first: an empty array throws ArrayIndexOutOfBoundsException and any
        // other type throws ClassCastException.
        photoGalleryId = (String) objects[0];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.synchronize_to_material_library_bt:
                synchronizeToMaterialLibraryRequest();
                break;
            case R.id.public_preview_tv:
                // Trimmed so that whitespace-only input counts as empty in the check below.
                String publicPreview = publicPreviewWechatNumberEt.getText().toString().trim();
                // Only the preview request needs an account; the other two buttons send just the
                // gallery id.
                if (veriftWechatAccont(publicPreview)) {
                    publicAndPerviewRequest(publicPreview);
                }
                break;
            case R.id.public_now_bt:
                sendWechatMessageRequest();
                break;
        }
    }

    private boolean veriftWechatAccont(String wechatAccount) {

        // An empty account shows a toast and returns false, and onClick then skips the request.
        if (StringUtils.isEmpty(wechatAccount)) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.none_wechat_account));
            return false;
        } else {
            return true;
        }
    }

    private void publicAndPerviewRequest(String wechatAccount) {
        // unsubscribe() runs before subscription is overwritten, so the handle of an earlier
        // request from any of the three buttons is not lost when a new one starts.
        unsubscribe();
        showProgressDialog(getString(R.string.loading));
        // subscribeOn(io) makes the call off the main thread; observeOn(mainThread) is needed
        // because the observer shows toasts, dismisses the dialog and adds fragments.
        subscription = Network.getWechatApi()
                .publicAndPerview(RequestUtil.getPublicAndPerview(mainGroup, photoGalleryId, wechatAccount))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(publicAndPerviewObserver);

    }

    private void synchronizeToMaterialLibraryRequest() {

        unsubscribe();
        showProgressDialog(getString(R.string.loading));
        subscription = Network.getWechatApi()
                .synchronizeToMaterialLibrary(RequestUtil.getSynchronizeWechatPublicNumber(mainGroup, photoGalleryId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(synchronizeToMaterialLibraryObserver);

    }

    private void sendWechatMessageRequest() {

        unsubscribe();
        showProgressDialog(getString(R.string.loading));
        subscription = Network.getWechatApi()
                .sendWechatMessage(RequestUtil.getSendWechatMessage(mainGroup, photoGalleryId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sendWechatMessageRequest);
    }

    /**
     * Handles the sync-to-material-library reply. Both onNext and onCompleted close the dialog, so
     * it closes as soon as the reply arrives.
     */
    Observer<BaseModel> synchronizeToMaterialLibraryObserver = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();

            // NetWorkErrorFm is added only when none is on the stack or the one there is not
            // visible, so repeated failures don't pile up copies on screen.
            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                    || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
            }
        }

        @Override
        public void onNext(BaseModel baseModel) {

            cancelProgressDialog();
            // Only code 200 counts as success. The server message wins whenever it is non-empty.
            // For example, code 200 with an empty message shows synchronize_success, and code 500
            // with the message "x" shows "x".
            if (baseModel.getCode() == 200) {
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? mainGroup.getString(R.string.synchronize_success) : baseModel.getMessage());
            } else {
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
            }
        }
    };

    /**
     * Handles the preview reply with the same rules as the sync observer; only the fallback
     * success text, preview_success, differs.
     */
    Observer<BaseModel> publicAndPerviewObserver = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();

            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                    || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
            }
        }

        @Override
        public void onNext(BaseModel baseModel) {
            cancelProgressDialog();
            if (baseModel.getCode() == 200) {
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? mainGroup.getString(R.string.preview_success) : baseModel.getMessage());
            } else {
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
            }
        }
    };

    /**
     * This field is an observer despite its name. It is the one subscribed by the method
     * sendWechatMessageRequest(), and it handles the publish-now reply.
     */
    Observer<BaseModel> sendWechatMessageRequest = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();

            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                    || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
            }
        }

        @Override
        public void onNext(BaseModel baseModel) {
            cancelProgressDialog();
            if (baseModel.getCode() == 200) {
                // On success with an empty server message this falls back to send_success. Any
                // other code uses the server message or server_error.
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? mainGroup.getString(R.string.send_success) : baseModel.getMessage());
            } else {
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
            }
        }
    };
}
