// Stand-in for RNCWebViewPackage of the npm package react-native-webview (web view component), which is not served on Maven.
// The containers only construct it and hand it to ReactInstanceManager; it registers no modules or views.
package com.reactnativecommunity.webview;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RNCWebViewPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The real package returns RNCWebViewManager; this stub returns none.
        return Collections.emptyList();
    }
}
