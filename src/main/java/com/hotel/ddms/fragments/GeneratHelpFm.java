/*
 * Shows an animated usage guide: Fresco loads a remote GIF into the drawee view, a progress dialog
 * covers the load, and the close button uses the base fragment's back listener.
 */
package com.hotel.ddms.fragments;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.hotel.ddms.R;
import com.infrastructure.fragments.BaseFragment;

/**
 * 使用帮助
 */
public class GeneratHelpFm extends BaseFragment {

    private SimpleDraweeView generatHelpSdv;

    @Override
    protected int initLayoutId() {
        return R.layout.generat_help;
    }

    @Override
    protected void initView(View v) {
        generatHelpSdv = (SimpleDraweeView) v.findViewById(R.id.generat_help_sdv);
    }

    @Override
    protected void initEvent(View v) {
        v.findViewById(R.id.close_tv).setOnClickListener(onClickListenerBack);
    }

    @Override
    protected void setData() {
        // The dialog opens before the controller is built and attached; only onFailure or
        // onFinalImageSet dismiss it, while intermediate images leave it showing.
        showProgressDialog(getString(R.string.loading));

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<ImageInfo>() {

                    @Override
                    public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                        cancelProgressDialog();
                    }
                })
                .setUri(Uri.parse("http://cdn.example/generat_android.gif"))
                .setAutoPlayAnimations(true)
                .build();
        // Attaching the controller is what starts the image request and its listener callbacks.
        generatHelpSdv.setController(controller);
    }

}
