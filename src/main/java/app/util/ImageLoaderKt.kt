/*
 * Glide extensions that load a URL into an ImageView, with the request tied to a Context or a
 * Fragment. The avatar variants build circle-crop options with the default avatar placeholder and
 * a fixed dp target size. They then pass those options to loadImageWithOptions or its Fragment
 * counterpart. The other variants build their own request. Null or empty URLs are handled in three
 * ways: some helpers return and leave the view untouched, some show the default avatar, and the
 * options-based helpers hand the URL to Glide unchecked.
 */
@file:JvmName("ImageLoaderKt")

package app.util

import android.content.Context
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.common.BlurTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import net.prilevel.app.R

fun ImageView.loadLargeAvatar(mContext: Context, url: String?) {
    val options = RequestOptions.bitmapTransform(CircleCrop())
            .placeholder(R.drawable.common_default_avatar_normal)
            .override(86.dp)
    loadImageWithOptions(mContext, url, options)
}

fun ImageView.loadImage(mContext: Context, url: String?) {
    // A null or empty URL returns before any request, so the view keeps whatever drawable it
    // already shows.
    if (url.isNullOrEmpty()) {
        return
    }

    Glide.with(mContext)
            .load(url)
            .apply(RequestOptions.bitmapTransform(BlurTransformation()))
            .into(this)
}

fun ImageView.loadImageWithPlaceholder(mContext: Context, url: String?) {
    if (url.isNullOrEmpty()) {
        // The default avatar is set directly, with no Glide request, so an avatar row without a
        // URL still shows the placeholder.
        setImageResource(R.drawable.common_default_avatar_normal)
        return
    }

    Glide.with(mContext)
            .load(url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .placeholder(R.drawable.common_default_avatar_normal)
            .into(this)
}

fun ImageView.loadImageFromFragment(mContext: Fragment, url: String?) {
    if (url.isNullOrEmpty()) {
        setImageResource(R.drawable.common_default_avatar_normal)
        return
    }

    // Using the Fragment ties the request to that fragment's lifecycle rather than to a Context.
    Glide.with(mContext)
            .load(url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .placeholder(R.drawable.common_default_avatar_normal)
            .into(this)
}

fun ImageView.loadRoundedCornerImage(mContext: Context, url: String?, radiusDp: Int = 0) {
    if (url.isNullOrEmpty()) {
        return
    }
    // A radius of 0 or less keeps only the optional center crop. A positive radius crops, then
    // rounds the corners; for example, 8 dp at density 3 gives 24 px corners.
    var options = RequestOptions().optionalCenterCrop()

    if (radiusDp > 0) {
        options = options.transform(CenterCrop(), RoundedCorners(radiusDp.dp))
    }

    Glide.with(mContext)
            .load(url)
            .apply(options)
            .into(this)
}

fun ImageView.loadRoundedCornerImageFromFragment(fragment: Fragment, url: String?, radiusDp: Int) {
    if (url.isNullOrEmpty()) {
        return
    }
    // Unlike the Context variant, a radius of 0 or less applies no transformation at all.
    var options = RequestOptions()

    if (radiusDp > 0) {
        options = options.transform(CenterCrop(), RoundedCorners(radiusDp.dp))
    }

    Glide.with(fragment)
            .load(url)
            .apply(options)
            .into(this)
}

fun ImageView.loadAvatar(mContext: Context, url: String?) {
    val options = RequestOptions.bitmapTransform(CircleCrop())
            .placeholder(R.drawable.common_default_avatar_normal)
            .override(56.dp)
    loadImageWithOptions(mContext, url, options)
}

fun ImageView.loadAvatarFromFragment(mContext: Fragment, url: String?) {
    val options = RequestOptions.bitmapTransform(CircleCrop())
            .placeholder(R.drawable.common_default_avatar_normal)
            .override(56.dp)
    loadImageWithOptionsFromFragment(mContext, url, options)
}

fun ImageView.loadSmallAvatar(mContext: Context, url: String?) {
    val options = RequestOptions.bitmapTransform(CircleCrop())
            .placeholder(R.drawable.common_default_avatar_normal)
            .override(26.dp)
    loadImageWithOptions(mContext, url, options)
}

fun ImageView.loadSmallAvatarFromFragment(fragment: Fragment, url: String?) {
    val options = RequestOptions.bitmapTransform(CircleCrop())
            .placeholder(R.drawable.common_default_avatar_normal)
            .override(26.dp)
    loadImageWithOptionsFromFragment(fragment, url, options)
}

/**
 * The URL is not checked here, so a null or empty value still goes to Glide. A null options
 * argument loads the image with Glide defaults.
 */
fun ImageView.loadImageWithOptions(mContext: Context, url: String?, options: RequestOptions?) {
    val builder = Glide.with(mContext)
            .load(url)
    if (options != null) {
        builder.apply(options)
    }
    builder.into(this)
}

fun ImageView.loadImageWithOptionsFromFragment(mFragment: Fragment, url: String?, options: RequestOptions?) {
    val builder = Glide.with(mFragment)
            .load(url)
    if (options != null) {
        builder.apply(options)
    }
    builder.into(this)
}
