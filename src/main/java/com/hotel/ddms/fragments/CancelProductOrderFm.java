/*
 * Lets the user send a cancellation request for one product order, with an optional free-text
 * remark. The caller passes the order id and a prompt text through setData(Object...), and
 * setData() puts the prompt into its text view. The confirm tap runs cancelOrder, which sends the
 * request on an I/O thread and handles the reply on the main thread. A 200 reply refreshes the
 * screen that opened this one, chosen by this fragment's tag, and then pops it. Any other reply
 * shows the server message and leaves the screen open.
 */
package com.hotel.ddms.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.tasks.RefreshTask;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CancelProductOrderFm extends BaseFragment implements
        View.OnClickListener{

    private EditText cancelOrderEt;
    //取消提示
    private TextView productPromptTv, confirmCancelTv;
    /**
     * Order id taken from datas[0] and sent as the order to cancel.
     */
    private String productOrderId;
    /**
     * Text taken from datas[1] and shown in productPromptTv by setData().
     */
    private String cancelPrompt;
    @Override
    public void initView(View view) {
        setTitleText(((TextView) view.findViewById(R.id.title_tv)), getResources().
                getString(R.string.apply_cancel_order));
        cancelOrderEt = (EditText)view.findViewById(R.id.cancel_order_et);
        productPromptTv = (TextView)view.findViewById(R.id.product_prompt_tv);
        confirmCancelTv = (TextView)view.findViewById(R.id.confirm_cancel_tv);
    }

    @Override
    public void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(this);
        confirmCancelTv.setOnClickListener(this);
    }

    @Override
    public void setData(Object... datas) {
        super.setData(datas);
        // datas must hold at least two String entries, order id first and then the prompt; fewer
        // entries throw ArrayIndexOutOfBoundsException, and other types throw ClassCastException.
        productOrderId = (String) datas[0];
        cancelPrompt = (String) datas[1];
    }

    @Override
    protected void setData() {
        productPromptTv.setText(cancelPrompt);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.common_back:
                // The keyboard is hidden before popping, so it does not stay open over the
                // previous screen.
                KeyboardUtils.setHideInputMethod(mainGroup);
                getFragmentManager().popBackStack();
                break;
            case R.id.confirm_cancel_tv:
                cancelOrder(productOrderId);
                break;
            default:
                break;
        }
    }

    public void cancelOrder(String id) {
        // The remark is trimmed, so input of only spaces is sent as an empty string; an empty
        // remark is not rejected here.
        String productRemarks = cancelOrderEt.getText().toString().trim();
        showProgressDialog(getString(R.string.requesting));
        // Any earlier request held in subscription is dropped first, so repeated taps leave only
        // the latest request's callbacks active.
        unsubscribe();
        subscription = Network.getProductApi().cancelProductOrderById(RequestUtil.
                cancelProductOrder
                (mainGroup,id,productRemarks)).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        // The error screen is added only when none is on the stack or the one
                        // found is not visible, so repeated failures do not stack duplicate error
                        // screens.
                        if(AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class)==null
                                ||!AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()){
                            mainGroup.addFragment(new NetWorkErrorFm(),
                                    new Object[]{e.getMessage(), 1});
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        // Only code 200 counts as success; every other code is treated as a
                        // rejection carrying the server's message.
                        if(baseModel.getCode() == 200) {
                            ToastUtils.showToast(mainGroup, getString(R.string.cancel_success));
                            // The tag this fragment was added under tells which screen opened it:
                            // tag ProductOrderDetailsFm refreshes the details screen, and any
                            // other unlisted tag refreshes nothing before the screen closes.
                            if ("ProductOrderManagementFm".equals(getTag())) {
                                //刷新数据
                                RefreshTask.refreshProductOrderListFm();
                            }else if ("ProductOrderDetailsFm".equals(getTag())){
                                //刷新数据
                                RefreshTask.refreshProductOrderDetailsFm();
                            }
                            KeyboardUtils.setHideInputMethod(mainGroup);
                            getFragmentManager().popBackStack();
                        }else {
                            // Falls back to the generic server_error text when the message is
                            // empty, so the toast still says something.
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage())?
                                    mainGroup.getString(R.string.server_error):baseModel.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this class's entry from AppFragmentManager when the fragment is destroyed.
        AppFragmentManager.getAppManager().removeFragment(CancelProductOrderFm.class);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.cancel_product_order ;
    }
}
