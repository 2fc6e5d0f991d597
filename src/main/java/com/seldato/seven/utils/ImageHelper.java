/*
 * Loads images from app assets or from a URL, either as a `Drawable` or as a `Bitmap`. It also
 * converts dp to pixels, turns drawables into bitmaps, rescales drawables relative to a 480-pixel
 * baseline, and builds pressed/normal state drawables for buttons. The public `loadDrawable` and
 * `loadBitmap` choose between the asset loader and the network loader from the `url` argument.
 * `scaleDrawable` relies on `toBitmap` to obtain its pixels. Load failures are printed and give
 * null.
 */
package com.seldato.seven.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageHelper {

    private static ImageHelper instance = null;

    /**
     * 私有构造方法
     */
    private ImageHelper() {
    }

    /**
     * 获取Drawable图片
     */
    private Drawable loadAssetDrawable(Context context, String fileName) {
        Drawable drawable = null;
        AssetManager assetManager = context.getResources().getAssets();

        try {
            InputStream is = assetManager.open(fileName);
            drawable = Drawable.createFromStream(is, fileName);
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * 从网络获取Drawable图片
     */
    private Drawable loadUrlDrawable(String url) {
        Drawable drawable = null;

        try {
            int lastSlashIndex = url.lastIndexOf("/");
            int lastDotIndex = url.lastIndexOf(".");
            /* 获取图片名称 */
            String srcName = url.substring(lastSlashIndex + 1, lastDotIndex > lastSlashIndex ? lastDotIndex : url.length());
            URL m = new URL(url);
            URLConnection connection = m.openConnection();
            // The connect timeout is 30 seconds and the read timeout is 50 seconds. A timeout is
            // caught and gives null.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(50000);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            drawable = Drawable.createFromStream(inputStream, srcName);
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Lazy singleton with no locking. The class holds no per-call state.
     */
    public static ImageHelper getInstance() {
        if (ImageHelper.instance == null) {
            ImageHelper.instance = new ImageHelper();
        }
        return ImageHelper.instance;
    }

    /**
     * 根据资源文件路径获取Bitmap图片
     */
    private Bitmap loadAssetBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getResources().getAssets();
        try {
            InputStream is = assetManager.open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 从网络获取Bitmap图片
     */
    private Bitmap loadUrlBitmap(String url) {
        Bitmap bitmap = null;

        try {
            URL m = new URL(url);
            URLConnection connection = m.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(50000);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 像素密度转换
     * *
     */
    public int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        int px = (int) (dp * density + 0.5f);
        return px;
    }

    /**
     * 将darwable图片转换成Bitmap图片 *
     */
    public Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        // A `BitmapDrawable` returns its own bitmap. A `NinePatchDrawable` is drawn onto a new
        // bitmap at its intrinsic size, using ARGB_8888 unless it is opaque, in which case it uses
        // RGB_565. Any other drawable type gives null.
        if (drawable instanceof BitmapDrawable)
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        else if (drawable instanceof NinePatchDrawable) {
            Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * 将darwable图片转换，以屏幕短边相对480的比例进行缩放 *
     */
    public Drawable scaleDrawable(Context context, Drawable drawable, int width,
                                  int height) {
        int screenW = context.getResources().getDisplayMetrics().widthPixels;
        int screenH = context.getResources().getDisplayMetrics().heightPixels;
        // Scales by the shorter screen side relative to 480. A 720x1280 screen gives a rate of
        // 1.5, whatever the orientation.
        float scaleRate = (screenW < screenH) ? screenW / 480.0F
                : screenH / 480.0F;

        // `drawable` must be a `BitmapDrawable` or a `NinePatchDrawable`. For any other type
        // `toBitmap` returns null and `getWidth` throws.
        Bitmap BitmapOrg = this.toBitmap(drawable);
        /* 获取这个图片的宽和高 */
        int w = BitmapOrg.getWidth();
        int h = BitmapOrg.getHeight();

        /* 设置宽高 缩放比例 */
        float scaleWidth = scaleRate * width / w;
        // Each factor maps the source size to the requested size times the rate. With a rate of
        // 1.5, width 100 and a 50-pixel source, the factor is 3 and the result is 150 pixels wide.
        float scaleHeight = scaleRate * height / h;

        /* 设置Matrix对象 */
        Matrix matrix = new Matrix();
        /* 设置缩放比例 */
        matrix.postScale(scaleWidth, scaleHeight);
        /* 创建缩放后的Bitmap位图 */
        Bitmap bitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, w, h, matrix, true);
        Drawable d = new BitmapDrawable(bitmap);
        return d;
    }

    /**
     * 根据url是否为空决定加载网络图片还是资源文件图片
     * *
     */
    public Drawable loadDrawable(Context context, String fileName, String url) {
        /* url字段为空 */
        if (url == null || url.trim().length() <= 0 || url.equals("")) {
            // A null, empty or whitespace-only `url` loads `fileName` from assets. Anything else
            // is fetched over the network.
            return this.loadAssetDrawable(context, fileName);
        } else {
            return this.loadUrlDrawable(url);
        }
    }

    /**
     * 创建按钮的状态样式 *
     */
    public StateListDrawable createStateDrawable(Drawable pressDrawable,
                                                 Drawable normalDrawable) {
        StateListDrawable drawable = new StateListDrawable();
        // `StateListDrawable` uses the first entry whose states all match. The pressed entries
        // therefore come first, enabled-only after them, and the empty set last as a catch-all for
        // normal.
        drawable.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, pressDrawable);
        drawable.addState(new int[]{android.R.attr.state_pressed},
                pressDrawable);
        drawable.addState(new int[]{android.R.attr.state_enabled},
                normalDrawable);
        drawable.addState(new int[]{}, normalDrawable);
        return drawable;
    }

    /**
     * 根据url是否为空决定加载网络图片还是资源文件图片
     */
    public Bitmap loadBitmap(Context context, String fileName, String url) {
        if (url == null || url.trim().length() <= 0 || url.equals("")) {
            return this.loadAssetBitmap(context, fileName);
        } else {
            return this.loadUrlBitmap(url);
        }
    }

}
