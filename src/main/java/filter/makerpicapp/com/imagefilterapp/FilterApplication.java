/*
 * Application subclass that installs MultiDex when its base context is attached, initializes a
 * crash-reporting kit in onCreate and publishes itself as the static instance.
 */
package filter.makerpicapp.com.imagefilterapp;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import unnamed.KitInitializer;

/**
 * MultiDex application that exposes a static instance and lazily builds the Volley RequestQueue.
 */
public class FilterApplication extends MultiDexApplication {
    /**
     * Set in onCreate, so getInstance returns null until the application's onCreate has run.
     */
    public static FilterApplication instance;
    public RequestQueue requestQueue;
    /**
     * Only the setter changes this count; nothing in this class reads it besides the getter.
     */
    public int activeCount = 0;

    public static synchronized FilterApplication getInstance () {
        return instance;
    }

    public int getActiveCount () {
        return this.activeCount;
    }

    public void setActiveCount (int count) {
        this.activeCount = count;
    }

    @Override
    public void attachBaseContext (Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public RequestQueue getRequestQueue () {
        if (this.requestQueue == null) {
            // Built from the application context on the first call and reused afterwards; the
            // check is not synchronized.
            this.requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return this.requestQueue;
    }

    @Override
    public void onCreate () {
        super.onCreate();
        KitInitializer.initialize(FilterApplication.this, new Crashlytics());
        instance = this;
    }
}
