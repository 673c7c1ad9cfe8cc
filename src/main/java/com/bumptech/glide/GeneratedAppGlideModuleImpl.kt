// Glide's generated entry point, written by hand in the form Glide's annotation processor gives (the
// processor is not run here): Glide.get() loads this class by name and applies the app's AppGlideModule.
package com.bumptech.glide

import android.content.Context
import com.torravel.sandiegotrolleybus.app.di.CustomAppGlideModule

internal class GeneratedAppGlideModuleImpl(@Suppress("UNUSED_PARAMETER") context: Context) : GeneratedAppGlideModule() {

    private val appGlideModule = CustomAppGlideModule()

    override fun applyOptions(context: Context, builder: GlideBuilder) = appGlideModule.applyOptions(context, builder)

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) =
        appGlideModule.registerComponents(context, glide, registry)

    override fun isManifestParsingEnabled(): Boolean = appGlideModule.isManifestParsingEnabled

    override fun getExcludedModuleClasses(): Set<Class<*>> = emptySet()
}
