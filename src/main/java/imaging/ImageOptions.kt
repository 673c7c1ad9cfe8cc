package imaging

import com.bumptech.glide.request.RequestOptions
import com.torravel.sandiegotrolleybus.R

/**
 * Glide options shared by the screens.
 */
object ImageOptions {

    /** A round avatar; a grey disc while loading and for users without a photo. */
    fun avatarOptions(): RequestOptions = RequestOptions.circleCropTransform()
        .placeholder(R.drawable.main_avatar_placeholder)
        .fallback(R.drawable.main_avatar_placeholder)
        .error(R.drawable.main_avatar_placeholder)
}
