/*
 * Swaps the app's one-argument Fresco.initialize for a setup that can run on a JVM. The shadow
 * turns on SoLoader's test mode, then hands the real two-argument initialize a pipeline config
 * with heap buffers, native code off and its own image decoder.
 */
package com.hotel.ddms.host;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco in a JVM host: the app's Fresco.initialize(context) runs with SoLoader in test mode,
 * byte buffers on the Java heap and the native transcoder off (Fresco's .so files are Android ELF
 * files), and images decode through plain BitmapFactory (Robolectric's native graphics), which
 * can't decode into the pooled bitmaps that Fresco's platform decoder hands it.
 */
@Implements(Fresco.class)
public class ShadowFresco {
    @Implementation
    protected static void initialize(Context context) {
        // Must come before Fresco.initialize, which loads its libraries through SoLoader.
        SoLoader.setInTestMode();
        // This is the two-argument overload, which this class doesn't shadow, so the call reaches
        // the real Fresco instead of looping back here.
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(
                        BitmapFactory.decodeStream(image.getInputStream()),
                        SimpleBitmapReleaser.getInstance(), quality, image.getRotationAngle()))
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
