// Stand-in for KeychainPackage of the npm package react-native-keychain (secure credential storage), which is not served on Maven.
// The containers only construct it and hand it to ReactInstanceManager; it registers no modules or views.
package com.oblador.keychain;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class KeychainPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The real package returns KeychainModule; this stub returns none.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
