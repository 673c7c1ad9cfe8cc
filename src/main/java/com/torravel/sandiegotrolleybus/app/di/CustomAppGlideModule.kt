/*
 * Configures Glide at startup: images are cached on disk in the app's internal cache directory,
 * and every request gets a default signature.
 */
package com.torravel.sandiegotrolleybus.app.di

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey

@GlideModule
class CustomAppGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 1024 * 1024 * 5 = 5,242,880 bytes.
        val diskCacheSize = 1024L * 1024L * 5 // 5 Mb
        val diskCacheName = "glideCache"
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, diskCacheName, diskCacheSize))
            .setDefaultRequestOptions(RequestOptions().signature(ObjectKey(System.currentTimeMillis())))
    }
}
