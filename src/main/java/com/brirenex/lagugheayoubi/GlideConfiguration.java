package com.brirenex.lagugheayoubi;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Configures Glide to prefer the ARGB_8888 pixel format.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    /**
     * Only this one field of the builder is changed here.
     */
    @Override
    public final void a(f_2 builder) {
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
