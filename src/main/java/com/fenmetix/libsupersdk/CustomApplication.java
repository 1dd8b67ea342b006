/*
 * Forwards each lifecycle callback to AppManager after the parent class has run its own handling,
 * so AppManager gets the base context first, then onCreate, and later sees configuration changes
 * and termination.
 */
package com.fenmetix.libsupersdk;

import android.content.Context;
import android.content.res.Configuration;

import com.fenmetix.libsupersdk.manager.AppManager;
import com.yunchang.plugin.YunchangPluginApplication;

public class CustomApplication extends YunchangPluginApplication {

	@Override
	public void attachBaseContext(Context base) {
	    super.attachBaseContext(base);
		AppManager.initApplication(base, this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		AppManager.onCreate(this);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		AppManager.onTerminate();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		AppManager.onConfigurationChanged(newConfig);
	}
}
