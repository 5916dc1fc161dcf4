/*
 * Glide module that asks Glide to decode images in the ARGB_8888 pixel format and leaves Glide's
 * registered components unchanged.
 */
package com.brirenex.lagugheayoubi;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Configures Glide to prefer the ARGB_8888 pixel format.
 */
public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * The empty body registers no custom loaders or decoders, so Glide keeps its default
     * components.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
