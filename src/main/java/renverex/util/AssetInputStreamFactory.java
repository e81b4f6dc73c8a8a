package renverex.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens an asset for EncryptedWebViewClient: the stream it returns gives the asset's plain content.
 */
public interface AssetInputStreamFactory {
    /**
     * Any IOException from opening the asset goes to the caller.
     */
    InputStream createInputStream(AssetManager assets, String assetName) throws IOException;
}
