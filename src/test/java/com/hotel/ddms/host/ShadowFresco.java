package com.hotel.ddms.host;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco in a JVM host: the app's Fresco.initialize(context) runs with SoLoader in test mode,
 * byte buffers on the Java heap and the native transcoder off, so images decode through
 * BitmapFactory (Robolectric's native graphics). Fresco's .so files are Android ELF files.
 */
@Implements(Fresco.class)
public class ShadowFresco {
    @Implementation
    protected static void initialize(Context context) {
        SoLoader.setInTestMode();
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
