// Stand-in for the plugin framework's Application base that CustomApplication extends; it adds
// nothing but makes attachBaseContext public, as CustomApplication overrides it.
package com.yunchang.plugin;

import android.app.Application;
import android.content.Context;

public class YunchangPluginApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
