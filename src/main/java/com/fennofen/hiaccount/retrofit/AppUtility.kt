package com.fennofen.hiaccount.retrofit

/**
 * Gives the app's server API; AppModule provides it as AppServiceModuleImpl.
 */
interface AppUtility {
    /**
     * AppServiceModuleImpl returns the same instance on every call.
     */
    fun getInstance(): AppService
}
