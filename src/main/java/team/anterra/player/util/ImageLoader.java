package team.anterra.player.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import team.anterra.player.ApplicationBase;

/**
 * Lazily created single wrapper around one static image loader configured once per process.
 */
public class ImageLoader {


    static ImageLoader instance;
    private static a.c.a.b.d_2 imageLoader;

    public ImageLoader() {

        initImageLoader();
    }

    public static void clearAllCaches() {
        getInstance().imageLoader.a();
        getInstance().imageLoader.b();
    }

    public static File getDiskCacheFile() {

        File f = null;

        try {
            f = getInstance().imageLoader.c().a();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    public static ImageLoader getInstance() {
        // Lazy creation without synchronization; concurrent first calls can build two wrappers,
        // while the null check in initImageLoader still configures the shared loader once.
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    public void initImageLoader() {
        // The loader is static, so later wrapper instances reuse the first configuration.
        if (imageLoader == null) {
            imageLoader = a.c.a.b.d_2.g();

            Context applicationContext = ApplicationBase.getContext();

            a.c.a.b.c_2.b_2 builderOpt = new a.c.a.b.c_2.b_2();
            builderOpt.a(Bitmap.Config.RGB_565);
            builderOpt.a(a.c.a.b.j.d_2.EXACTLY);
            builderOpt.a(true);
            builderOpt.b(true);
            builderOpt.a(DeviceUtils.getDefaultImageRes(applicationContext));

            a.c.a.b.c_2 options = builderOpt.a();

            a.c.a.b.e_2.b_2 builder = new a.c.a.b.e_2.b_2(ApplicationBase.getContext());
            builder.a(options);

            // Caps decoded image size at 600 by 900 pixels for both memory and disk caching.
            builder.a(600, 900);
            builder.a(600, 900, null);
            builder.b(5);

            builder.a(new a.c.a.a.a.c.c_2());

            // Sets a 20 MB limit (20 * 1024 * 1024 bytes).
            builder.a(20 * 1024 * 1024);
            builder.a(a.c.a.b.j.g.FIFO);

            // Downloads go through HeaderImageDownloader so per-request header pairs reach the
            // HTTP connection.
            builder.a(new HeaderImageDownloader(applicationContext));

            a.c.a.b.e_2 config = builder.a();

            imageLoader.a(config);
        }
    }

    public void displayImage(ImageView imageView, String url) {
        imageLoader.a(url, imageView);
    }

    public void removeFromCache(String url) {

        // Drops the URL from both the memory cache and the disk cache so the next load fetches it
        // again.
        a.c.a.c.e_2.a(url, imageLoader.d());
        a.c.a.c.a_2.a(url, imageLoader.c());
    }

    public void loadImage(String imageUrl, ImageView imageHolder) {
        imageLoader.a(imageUrl, imageHolder);
    }

    public void loadImageWithCallback(String url, final ImageLoadingListener listener) {
        loadImageWithCallbackClearingMemory(url, false, listener);
    }

    public void loadImageWithCallbackClearingMemory(String url,
                                                    boolean clearMemory,
                                                    final ImageLoadingListener listener) {

        // Clearing memory first frees cached bitmaps before a possibly large new image is decoded.
        if (clearMemory) {
            imageLoader.e();
        }

        imageLoader.a(url,
                new a.c.a.b.o.a_2() {

                    @Override
                    public void a(String s, View view) {
                        listener.onLoadingStarted(s, view);
                    }

                    @Override
                    public void a(String s, View view, a.c.a.b.j.b_2 failReason) {
                        listener.onLoadingFailed(s, view);
                    }

                    @Override
                    public void a(String s, View view, Bitmap bitmap) {
                        listener.onLoadingComplete(s, view, bitmap);
                    }

                    @Override
                    public void b(String s, View view) {

                    }

                });
    }

    public void clearMemoryCache() {
        imageLoader.e();
    }

    public interface ImageLoadingListener {
        void onLoadingStarted(String imageUri, View view);

        void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

        void onLoadingFailed(String imageUri, View view);
    }

    public class HeaderImageDownloader extends a.c.a.b.m.a_2 {
        public HeaderImageDownloader(Context context) {
            super(context);
        }

        // Applies the header pairs passed as the download extra to the connection.
        @Override
        protected HttpURLConnection b(String url, Object extra) throws IOException {
            HttpURLConnection connection = super.b(url, extra);
            // The extra must be a list of header pairs or null; any other type raises
            // ClassCastException.
            ArrayList<Pair<String, String>> headers = (ArrayList<Pair<String, String>>) extra;
            if (headers != null) {
                for (Pair<String, String> header : headers) {
                    connection.setRequestProperty((String) header.first, (String) header.second);
                }
            }
            return connection;
        }

    }
}
