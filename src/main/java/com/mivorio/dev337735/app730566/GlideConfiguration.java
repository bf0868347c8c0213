package com.mivorio.dev337735.app730566;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {

    @Override
    public void a(GlideBuilder builder) {
        // Stores ARGB_8888 as the preferred DecodeFormat on the Glide builder.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
