package com.fennofen.hiaccount.platform.reactnative

/**
 * The remittance screens (page service "Remittance"): the remittance bundle with the app's
 * modules, RemittanceModule and RNMAFSecurity among them.
 */
class RemittanceContainerActivity : ReactContainerActivity() {
    /**
     * Must match a bundle file in the APK assets.
     */
    override val bundleAssetName = "index.android.bundle.remittance"
    /**
     * Must match the component name the remittance bundle registers.
     */
    override val mainComponentName = "RNRemittance"
}
