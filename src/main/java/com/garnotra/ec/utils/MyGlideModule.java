package com.garnotra.ec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.target.CustomTarget;

/**
 * The app's Glide module, and the one way the app loads a remote image as a bitmap.
 */
@GlideModule
public final class MyGlideModule extends AppGlideModule {

    public static void loadImage(Context context, String url, Drawable placeholder, Drawable error, CustomTarget<Bitmap> target) {
        Glide.with(context).asBitmap().load(url).placeholder(placeholder).error(error).into(target);
    }
}
