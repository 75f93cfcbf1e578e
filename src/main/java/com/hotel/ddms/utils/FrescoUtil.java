/*
 * Loads images into Fresco SimpleDraweeView widgets and works out a display height from an image
 * file's size. The URI overloads funnel into one method. That method builds an ImageRequest with
 * auto-rotation and optional resizing, then wraps it in a controller that reuses the view's old
 * controller. getImageHeightByImageWidth reads only the image bounds and its orientation to scale
 * a height to a given width.
 */
package com.hotel.ddms.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.hotel.ddms.R;
import com.hotel.moudle.map.utils.LonLatUtil;
import com.huaerlala.cu.utils.BigDecimalUtils;

/**
 * 图片加载
 */

public class FrescoUtil {
    private static final String TAG = "ImageUtil";

    /**
     * A null URI clears the current image so only the placeholder colour R.color.image_loading
     * shows; context is unused.
     */
    public static void displayImage(Context context, final SimpleDraweeView draweeView) {
        draweeView.getHierarchy().setPlaceholderImage(R.color.image_loading);
        draweeView.setImageURI((Uri) null);
    }


    public static void displayImage(Context context, final SimpleDraweeView draweeView, int imageLoaderId) {
        Uri uri = Uri.parse("res://" + context.getPackageName() + "/" + imageLoaderId);
        draweeView.setImageURI(uri);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
        //必须使用 .setOldController(draweeView.getController())
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .build();
        draweeView.setController(controller);
    }
    public static void displayImage(final SimpleDraweeView draweeView, Uri uri) {
        // Defaults to playing animations automatically with no resizing.
        displayImage(draweeView, uri, true, null);
    }
    public static void displayImage(final SimpleDraweeView draweeView, Uri uri, ResizeOptions resizeOptions) {
        displayImage(draweeView, uri, true, resizeOptions);
    }
    public static void displayImage(final SimpleDraweeView draweeView, Uri uri, boolean autoPlayAnimations, ResizeOptions resizeOptions) {
        ImageRequestBuilder requestBuilder = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setAutoRotateEnabled(true);
        // Resizing applies only when options are given; otherwise the request keeps Fresco's
        // default size handling.
        if(resizeOptions!=null){
            requestBuilder.setResizeOptions(resizeOptions);
        }

        ImageRequest request = requestBuilder .build();
        //必须使用 .setOldController(draweeView.getController())
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setImageRequest(request)
                .setAutoPlayAnimations(autoPlayAnimations)
                .build();
        draweeView.setController(controller);
    }

    public static int getImageHeightByImageWidth(int imageWidth, String fullPath){
        // 获取原图height
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fullPath, options);

        // A file that fails to decode leaves both sizes at zero. Returning 0 here also avoids
        // dividing by zero.
        if(options.outWidth==0||options.outHeight==0){
            return 0;
        }
        // At 90 or 270 degrees the stored width and height swap on screen, so the ratio inverts.
        // For width 300 and a 1200x800 file: 300*800/1200 = 200, or 300*1200/800 = 450 when
        // rotated. The int cast drops any fraction.
        int degress = LonLatUtil.getImageInfo(fullPath).getOrientation();

        return (int) ((degress == 90 || degress == 270) ?BigDecimalUtils.div(BigDecimalUtils.mul(imageWidth,options.outWidth),options.outHeight) : BigDecimalUtils.div(BigDecimalUtils.mul(imageWidth,options.outHeight),options.outWidth));
    }
}
