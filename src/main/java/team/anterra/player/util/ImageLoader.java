/*
 * Wraps the Universal Image Loader library behind a lazily created object whose first construction
 * configures the library's global loader once and keeps it in a static field shared by every
 * wrapper. The configuration decodes RGB_565 bitmaps at exact scale, caches in memory and in a 20
 * MB disk cache, runs five download threads in FIFO order and downloads through
 * HeaderImageDownloader. Instance methods forward to that loader, and callback loads use a
 * view-less target so results reach an ImageLoadingListener rather than an ImageView.
 */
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

public class ImageLoader {


    static ImageLoader instance;
    /**
     * Null until initImageLoader runs; the null check there makes configuration happen once.
     */
    private static volatile com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    public ImageLoader() {

        initImageLoader();
    }

    /**
     * Going through getInstance configures the loader first if that has not happened yet.
     */
    public static void clearAllCaches() {
        getInstance().imageLoader.clearMemoryCache();
        getInstance().imageLoader.clearDiskCache();
    }

    /**
     * Returns null if the disk cache directory cannot be read, since any exception is caught.
     */
    public static File getDiskCacheFile() {

        File f = null;

        try {
            f = getInstance().imageLoader.getDiskCache().getDirectory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    public static ImageLoader getInstance() {
        // Lazy creation without synchronization; concurrent first calls can build two wrappers,
        // and the shared loader is published only once configured (its first configuration holds).
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    public void initImageLoader() {
        if (imageLoader == null) {
            Context applicationContext = ApplicationBase.getContext();

            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builderOpt = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
            // RGB_565 uses two bytes per pixel and has no alpha channel, half the memory of
            // ARGB_8888.
            builderOpt.bitmapConfig(Bitmap.Config.RGB_565);
            builderOpt.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
            builderOpt.cacheInMemory(true);
            builderOpt.cacheOnDisk(true);
            builderOpt.showImageOnLoading(DeviceUtils.getDefaultImageRes(applicationContext));

            com.nostra13.universalimageloader.core.DisplayImageOptions options = builderOpt.build();

            com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(ApplicationBase.getContext());
            builder.defaultDisplayImageOptions(options);

            // Decoded images kept in memory are limited to 600 by 900, and the same bound is given
            // for the disk cache with no processor.
            builder.memoryCacheExtraOptions(600, 900);
            builder.diskCacheExtraOptions(600, 900, null);
            builder.threadPoolSize(5);

            builder.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());

            // 20 * 1024 * 1024 is 20,971,520 bytes.
            builder.diskCacheSize(20 * 1024 * 1024);
            builder.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO);

            builder.imageDownloader(new HeaderImageDownloader(applicationContext));

            com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = builder.build();

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
            imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        }
    }

    public void displayImage(ImageView imageView, String url) {
        imageLoader.displayImage(url, imageView);
    }

    /**
     * Drops the URL's entries from both caches, so the next load of it downloads again.
     */
    public void removeFromCache(String url) {

        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(url, imageLoader.getDiskCache());
    }

    public void loadImage(String imageUrl, ImageView imageHolder) {
        imageLoader.displayImage(imageUrl, imageHolder);
    }

    public void loadImageWithCallback(String url, final ImageLoadingListener listener) {
        loadImageWithCallbackClearingMemory(url, false, listener);
    }

    public void loadImageWithCallbackClearingMemory(String url,
                                                    boolean clearMemory,
                                                    final ImageLoadingListener listener) {

        // clearMemory empties the whole memory cache, not only this URL's entry.
        if (clearMemory) {
            imageLoader.clearMemoryCache();
        }

        // Each request gets a target of its own (the 600 by 900 cap): loads of one URL sharing the
        // URL's target would cancel all but one of them, and their callbacks would never come.
        imageLoader.displayImage(url, new com.nostra13.universalimageloader.core.imageaware.NonViewAware(new com.nostra13.universalimageloader.core.assist.ImageSize(600, 900), com.nostra13.universalimageloader.core.assist.ViewScaleType.CROP),
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {
                        listener.onLoadingStarted(s, view);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        listener.onLoadingFailed(s, view);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        listener.onLoadingComplete(s, view, bitmap);
                    }

                    // Cancellation reaches no listener method, as ImageLoadingListener declares
                    // none.
                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }

                });
    }

    public void clearMemoryCache() {
        imageLoader.clearMemoryCache();
    }

    public interface ImageLoadingListener {
        void onLoadingStarted(String imageUri, View view);

        void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

        void onLoadingFailed(String imageUri, View view);
    }

    /**
     * Inner class, so each instance holds a reference to the enclosing wrapper.
     */
    public class HeaderImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {
        public HeaderImageDownloader(Context context) {
            super(context);
        }

        // Applies the header pairs passed as the download extra to the connection.
        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            HttpURLConnection connection = super.createConnection(url, extra);
            // The extra must be an ArrayList of name and value pairs or null; any other type makes
            // this cast throw ClassCastException. setRequestProperty replaces a value already set
            // for the same name.
            ArrayList<Pair<String, String>> headers = (ArrayList<Pair<String, String>>) extra;
            if (headers != null) {
                for (Pair<String, String> header : headers) {
                    connection.setRequestProperty(header.first, header.second);
                }
            }
            return connection;
        }

    }
}
