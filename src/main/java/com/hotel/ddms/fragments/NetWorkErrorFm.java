/*
 * Shows a full-screen network error notice and removes itself when there is nothing to show.
 * setData(Object...) stores a message and a type, and setData() builds the view from them; type 1
 * hides the title spacer. The close icon pops the back stack. onDestroy unregisters the fragment
 * from AppFragmentManager, so callers that look it up can add a new one.
 */
package com.hotel.ddms.fragments;

import android.view.View;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.utils.StringUtils;

public class NetWorkErrorFm extends BaseFragment implements View.OnClickListener, Runnable {
    private TextView tipTextShow;
    private View titleHeight;
    private String message;
    private int type;

    @Override
    protected int initLayoutId() {
        return R.layout.network_error;
    }

    @Override
    protected void initView(View view) {
        tipTextShow = view.findViewById(R.id.tip_text_show);
        titleHeight = view.findViewById(R.id.title_height);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.delete_icon).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        if (getActivity() != null && isAdded()) {
            if (type ==1) {
                titleHeight.setVisibility(View.GONE);
            }
            // The fixed no_http text is shown rather than the message itself; with no message the
            // screen pops itself at once.
            if (!StringUtils.isEmpty(message)) {
                tipTextShow.setText(getString(R.string.no_http));
            } else {
                try {
                    getFragmentManager().popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setData(Object... params) {
        super.setData(params);
        // At least two parameters are needed. The message is kept only when the first is
        // non-empty, and the second must be an Integer for the cast to succeed.
        if (params != null && params.length > 1) {
            if (params[0] != null && !StringUtils.isEmpty(params[0].toString())) {
                message = params[0].toString();
            }
            type = (int) params[1];
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_icon:
                getFragmentManager().popBackStackImmediate();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppFragmentManager.getAppManager().removeFragment(NetWorkErrorFm.class);
    }

    @Override
    public void run() {
    }

}
