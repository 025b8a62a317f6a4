/*
 * Shows short toasts with the context held by DisplayToast, which must be initialised first or
 * that context is null.
 */
package com.drarara.cmskit.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MToast {

    public static void showToast(int resId) {
        showToast(DisplayToast.getInstance().context.getString(resId));
    }

    public static void showToast(final String text) {
        // Posting to the main looper lets callers on any thread show a toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DisplayToast.getInstance().context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
