/*
 * Shows one image full screen and closes when it is tapped. onCreate inflates the layout, wires
 * the zoom view's click listener, then reads the "url" and "state" extras to pick a source. With
 * no state, or with state "L", the image is read from ImageLoader's cache and stretched to the
 * screen width. Any other state treats the URL as a local path and first restores a ".d" copy if
 * only that exists. Cache misses, I/O errors and empty URLs fall back to the default avatar
 * resource.
 */
package com.sylarix.cs.ui.main;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;
import com.sylarix.cs.ui.main.views.ZoomImageView;

import java.io.File;
import java.io.IOException;

import unnamed.CommonUtil;
import unnamed.ImageLoader;

public class BigImgActivity extends BaseActivity implements View.OnClickListener {

    public ZoomImageView photoView;
    public ImageLoader imageCache;

    /**
     * Restoring only happens when the plain file is missing and "<path>.d" exists, so the plain
     * path can be read afterwards. The string itself goes to Uri.parse unchanged, so callers pass
     * a local path rather than a remote address.
     */
    public final Uri resolveUri(String imageUrl) {
        File file = new File(imageUrl);
        File disguisedFile = new File(imageUrl + ".d");
        if (!file.exists()) {
            if (disguisedFile.exists()) {
                CommonUtil.restoreFile(imageUrl + ".d");
            }
        } else if (!file.exists() && !disguisedFile.exists()) {
            return null;
        }
        return Uri.parse(imageUrl);
    }

    public final void initViews() {
        photoView = (ZoomImageView) findViewById(R.id.iv_photo);
        photoView.setOnClickListener(this);
    }

    /**
     * Must run after initViews, because every branch writes into photoView; the loader is created
     * here, before showImage reads from it. A null state sends any URL, even a null one, to
     * showImage, which handles null and empty. With a state set, a null or empty URL leaves the
     * view as the layout defined it.
     */
    public final void loadIntentImage() {
        imageCache = new ImageLoader(this);
        String imageUrl = getIntent().getStringExtra("url");
        String state = getIntent().getStringExtra("state");
        if (state != null) {
            if (imageUrl != null && !imageUrl.equals("")) {
                if (state.equals("L")) {
                    showImage(imageUrl);
                } else {
                    Uri imageUri = resolveUri(imageUrl);
                    photoView.setImageURI(imageUri);
                }
            }
        } else {
            showImage(imageUrl);
        }
    }

    /**
     * The cache key is the decimal text of String.hashCode, so each URL maps to one entry; for
     * example "abc" hashes to 96354 and is looked up under "96354".
     */
    public final void showImage(String imageUrl) {
        try {
            if (imageUrl != null && !imageUrl.equals("")) {
                String key = "" + imageUrl.hashCode();
                Bitmap bitmap = imageCache.loadCachedBitmap(key);
                if (bitmap != null) {
                    fitBitmapToScreen(photoView, bitmap);
                } else {
                    Toast.makeText(this, "获取图片失败。", Toast.LENGTH_LONG).show();
                    photoView.setImageResource(R.mipmap.touxiang);
                }
            } else {
                photoView.setImageResource(R.mipmap.touxiang);
            }
        } catch (IOException e) {
            Toast.makeText(this, "获取图片失败。", Toast.LENGTH_LONG).show();
            photoView.setImageResource(R.mipmap.touxiang);
        }
    }

    /**
     * The image view is the only view registered here, so any tap on the picture ends the
     * activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_photo) {
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigimg);
        initViews();
        loadIntentImage();
    }

    /**
     * Sizes the view to the full display width and keeps the bitmap's aspect ratio; for example, a
     * 540x300 bitmap on a 1080-pixel-wide display gives scale 2.0 and a view height of 600. FIT_XY
     * then stretches the bitmap to exactly those bounds. The source must be non-null with a
     * nonzero width, and the view must already have layout params.
     */
    public void fitBitmapToScreen(ImageView targetView, Bitmap source) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scale = ((float) metrics.widthPixels) / source.getWidth();
        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        layoutParams.width = metrics.widthPixels;
        layoutParams.height = (int) (source.getHeight() * scale);
        targetView.setScaleType(ImageView.ScaleType.FIT_XY);
        targetView.setAdjustViewBounds(true);
        targetView.setLayoutParams(layoutParams);
        targetView.setImageBitmap(source);
        if (source != null && source.isRecycled()) {
            source.recycle();
        }
    }
}
