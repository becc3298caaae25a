/*
 * Keeps a static reference to the running Application, set in onCreate. It also creates a shared
 * fixed pool of five threads the first time getPool finds none.
 */
package com.dalrabex;

import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends Application {
	
	public static String token = null;
	public static String umeng_deviceid = null;
	private static MyApplication instance;
	private ExecutorService mPool = null;

	public ExecutorService getPool() {
		if (mPool == null)
			initPool();
		return mPool;
	}

	public void setPool(ExecutorService pool) {
		this.mPool = pool;
	}

	public void initPool() {
		this.mPool = Executors.newFixedThreadPool(5);
	}
	
	public static MyApplication getInstance() {
	    // Returns null until onCreate has run.
	    return instance;
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
	
}
