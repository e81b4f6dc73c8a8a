// Stand-in for RNCameraPackage of the npm package react-native-camera (camera view), which is not served on Maven.
// The containers only construct it and hand it to ReactInstanceManager; it registers no modules or views.
package org.reactnative.camera;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Unlike the library's package, which returns its camera module and view manager, this stub
 * returns neither.
 */
public class RNCameraPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
