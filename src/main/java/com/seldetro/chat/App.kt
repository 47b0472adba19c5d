/*
 * Sets up process-wide services when the application starts: it stores itself as a static
 * instance, starts Firebase and the Facebook SDK, forwards connectivity broadcasts to registered
 * ChatCallback listeners, and configures a WebView resource cache. Listeners added through
 * addNetworkListener get onShow each time a broadcast finds an available active network, and
 * onHide otherwise. The cache builder is filled in step by step and then passed to the shared
 * interceptor instance, whose assets data is loaded only after init.
 */
package com.seldetro.chat

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import java.io.File
import ren.yale.android.cachewebviewlib.ResourceInterceptor
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig

class App : Application() {

    /**
     * Answers true for every URL it is asked about; it is installed on the cache builder near the
     * end of onCreate.
     */
    object AcceptAllInterceptor : ResourceInterceptor {
        override fun interceptor(url: String): Boolean {
            return true
        }
    }

    companion object {
        /**
         * Only onCreate sets this, so getInstance returns null until the Application has been
         * created.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: App? = null
        fun getInstance(): App? {
            return instance
        }

    }

    /**
     * Backed by an ArrayList, so the same listener can be added twice, and remove drops only the
     * first match.
     */
    private val networkListeners: MutableList<ChatCallback> = ArrayList()

    private fun initFacebookSdk() {
        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.setAutoLogAppEventsEnabled(true)
        FacebookSdk.fullyInitialize()
        FacebookSdk.setAdvertiserIDCollectionEnabled(true)
    }

    fun addNetworkListener(networkListener: ChatCallback) {
        networkListeners.add(networkListener)
    }

    fun removeNetworkListener(networkListener: ChatCallback) {
        networkListeners.remove(networkListener)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before any other setup, so code reached from the later steps can already use
        // getInstance.
        instance = this
        //firebase
        FirebaseApp.initializeApp(this)
        //facebook init sdk
        initFacebookSdk()

        val network = IntentFilter()
        network.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val connectivityManager =
                    getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                // A null result means there is no active network and, like an unavailable one,
                // leads to onHide for every listener.
                val info = connectivityManager.activeNetworkInfo
                if (info != null && info.isAvailable) {
                    for (networkListener in networkListeners) {
                        networkListener.onShow()
                    }
                } else {
                    for (networkListener in networkListeners) {
                        networkListener.onHide()
                    }
                }
            }
        }, network)

        val builder = WebViewCacheInterceptor
            .Builder(this)
        // Cached files and dynamic cache data go to two separate directories under cacheDir, with
        // a size limit and 20-second connect and read timeouts.
        builder.setCachePath(File(cacheDir, "webview_cache_ok"))
            .setDynamicCachePath(
                File(
                    cacheDir,
                    "webview_cache_dy"
                )
            )
            .setCacheSize(104857600L)
            .setConnectTimeoutSecond(20)
            .setReadTimeoutSecond(20)
        val extensionConfig = CacheExtensionConfig()
        // Each addExtension returns the config, which is what lets the calls chain.
        extensionConfig.addExtension("json")
            .addExtension("html").addExtension("htm").addExtension("mp4")
            .addExtension("org").addExtension("avi").addExtension("wmv")
            .addExtension("flv").addExtension("rmvb").addExtension("3gp")
        builder.setCacheExtensionConfig(extensionConfig)
        builder.setAssetsDir("static") //设置assets目录
        builder.isAssetsSuffixMod(true)
        builder.setDebug(false)
        builder.setResourceInterceptor(AcceptAllInterceptor)
        // init consumes the finished builder, so it has to run before initAssetsData.
        WebViewCacheInterceptorInst.getInstance().init(builder)
        WebViewCacheInterceptorInst.getInstance().initAssetsData()
    }
}
