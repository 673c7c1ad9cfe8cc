package com.torravel.sandiegotrolleybus.app.di

import android.content.Context
import com.bumptech.glide.GlideBuilder
import k5.a_2
import m5.g_2
import p5.b_2
import y4.f_2

class CustomAppGlideModule : a_2() {
    override fun b(context: Context, builder: GlideBuilder) {
        // 1024 * 1024 * 5 = 5,242,880 bytes for the glideCache disk cache.
        val diskCacheSize = 1024L * 1024L * 5 // 5 Mb
        val diskCacheName = "glideCache"
        builder.d(f_2(context, diskCacheName, diskCacheSize))
            .c(g_2().i0(b_2(System.currentTimeMillis())))
    }
}
