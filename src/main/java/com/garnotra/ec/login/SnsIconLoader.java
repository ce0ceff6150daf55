/*
 * Receives the HTTP reply for one SNS button icon and places the image as the left drawable of
 * that button's text view. Decoding happens in the callback, and each view change is posted to the
 * main looper, because views may only be touched on the UI thread. A failed call or an
 * unsuccessful status shows a fallback image instead.
 */
package com.garnotra.ec.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import app.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class SnsIconLoader implements Callback {

    final LoginView loginView;
    final TextView iconView;

    SnsIconLoader(final LoginView loginView, final TextView iconView) {
        this.loginView = loginView;
        this.iconView = iconView;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Nothing is shown once the activity is finishing.
        if (!((Activity) loginView.context).isFinishing()) {
            showFallbackIcon();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // While the activity is finishing, the body is left undecoded, but the response is still
        // closed below.
        if (!((Activity) loginView.context).isFinishing()) {
            if (response.isSuccessful()) {
                // Only the drawable update is posted; the decoding itself stays on the callback
                // thread.
                Bitmap bmp = BitmapFactory.decodeStream(response.body().byteStream());
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new SnsIconLoader.SetBitmap(bmp));
            } else {
                showFallbackIcon();
            }
        }
        // Releases the connection whichever way the answer went.
        response.close();
    }

    private void showFallbackIcon() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ShowFallback());
    }

    class SetBitmap implements Runnable {
        Bitmap bitmap;

        SetBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @SuppressLint("NewApi")
        public void run() {
            iconView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(loginView.context.getResources(), bitmap), null, null, null);
        }
    }

    class ShowFallback implements Runnable {
        ShowFallback() {
        }

        @SuppressLint("NewApi")
        public void run() {
            // getDrawable with a theme argument, here null, needs API 21; the annotation
            // suppresses that lint check.
            Drawable fallback = loginView.context.getResources().getDrawable(R.drawable.br_imgfail, null);
            iconView.setCompoundDrawablesWithIntrinsicBounds(fallback, null, null, null);
          }
    }
}
