/*
 * Sets up process-wide services once at start-up and keeps the last known device location in a
 * static field. The constructor publishes the instance for getInstance. onCreate initialises the
 * REST helper, the image loader and the database helper, then asks SearchLocation for a location
 * whose callback fills the static field that getLocation returns. On KitKat and older it also
 * replaces the default HTTPS socket factory, and onTerminate releases the database helper.
 */
package com.cynovia.ukraine;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.android.volley.NoSSLv3SocketFactory;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.cynovia.ukraine.database.HelperFactory;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.utils.SearchLocation;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class Shell extends Application {

    /**
     * Set in the constructor, so it is non-null as soon as the system has created the application
     * object.
     */
    private static Shell instance;
    /**
     * Shared by all callers; stays null until the location callback or setLocation supplies a
     * value.
     */
    private static Location mLocation;

    public Shell() {
        instance = this;
    }

    public static Shell getInstance() {
        return instance;
    }

    public static Location getLocation() {
        return mLocation;
    }

    public static void setLocation(Location location) {
        mLocation = location;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApiHelper.init(this);
        initImageLoader(this);
        HelperFactory.setHelper(getApplicationContext());
        SearchLocation.getInstance().getLocation(this, new SearchLocation.LocationResultListener() {
            @Override
            public void gotLocation(Location location) {
                // A null result keeps the previous location instead of clearing it.
                if (location != null) {
                    mLocation = location;
                }
            }
        });
        appVersionCompat();
    }

    private void appVersionCompat() {

        /*on KitKat and older, use a default HTTPS socket factory without SSLv3*/
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            SSLContext sslcontext = null;
            try {
                // Passing null for the key managers, trust managers and random source makes the
                // TLSv1 context use the platform defaults for all three.
                sslcontext = SSLContext.getInstance("TLSv1");
                sslcontext.init(null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SSLSocketFactory noSSLv3Factory = new NoSSLv3SocketFactory(
                    sslcontext.getSocketFactory());
            // Affects HttpsURLConnection instances created after this call in this process, not
            // connections already open.
            HttpsURLConnection.setDefaultSSLSocketFactory(noSSLv3Factory);
        }

    }

    private void initImageLoader(Context context) {
        ImageLoaderConfiguration config = null;
        try {
            // The lowered thread priority keeps image loading behind other work, MD5 hashes of the
            // URI name the disk cache files, and LIFO order serves the most recently queued image
            // first.
            config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
        } catch (IllegalArgumentException e) {

            // If the tuned builder throws IllegalArgumentException, a default configuration is
            // tried; if that fails as well, config stays null and the loader is not initialised.
            try {
                config = new ImageLoaderConfiguration.Builder(this)
                        .build();
            } catch (Exception e1) {
                Log.e(Application.class.getName(), e1.getMessage(), e1);
            }
        }
        // Initialize ImageLoader with configuration.
        if (config != null)
            ImageLoader.getInstance().init(config);
    }

    @Override
    public void onTerminate() {
        // The platform does not call onTerminate on production devices, so this release runs only
        // where the method is actually invoked.
        HelperFactory.releaseHelper();
        super.onTerminate();
    }
}
