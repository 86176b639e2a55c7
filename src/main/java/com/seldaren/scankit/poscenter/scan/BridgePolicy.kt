/*
 * Stores the bridge settings in private shared preferences and decides whether a scan may be typed
 * into a given package. Each property reads or writes preferences directly on every access, so all
 * instances in the process see the same values, and setters persist asynchronously through apply.
 * The input method calls shouldInject for each scan. imeSelected and imeEnabledInSystem read
 * system secure settings to report whether this app's input method is active or enabled.
 */
package com.seldaren.scankit.poscenter.scan

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings

/**
 * Persistent bridge configuration. Blocklist prevents injecting into the Seldaren native
 * scanner apps.
 */
class BridgePolicy(context: Context) {

    private val appContext = context.applicationContext
    /**
     * The application context is kept so the policy does not hold on to the activity or service it
     * was built from.
     */
    private val prefs: SharedPreferences = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    var bridgeEnabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, true)
        set(value) = prefs.edit().putBoolean(KEY_ENABLED, value).apply()

    var logServerUrl: String
        get() = prefs.getString(KEY_LOG_URL, "https://logs.example/server") ?: "https://logs.example/server"
        set(value) = prefs.edit().putString(KEY_LOG_URL, value).apply()

    var smartInjectionEnabled: Boolean
        get() = prefs.getBoolean(KEY_SMART_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_SMART_ENABLED, value).apply()

    var cameraInterceptEnabled: Boolean
        get() = prefs.getBoolean(KEY_CAMERA_INTERCEPT, false)
        set(value) = prefs.edit().putBoolean(KEY_CAMERA_INTERCEPT, value).apply()

    var autoEnterEnabled: Boolean
        get() = prefs.getBoolean(KEY_AUTO_ENTER, true)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_ENTER, value).apply()

    /**
     * Checks run in order: a disabled bridge refuses, a null or blank package refuses, and this
     * app's own package is accepted before the blocklist is consulted. That order matters because
     * this app's package starts with a blocked prefix and would otherwise be refused. Any other
     * package is accepted unless it is a native scanner app.
     */
    fun shouldInject(foregroundPackage: String?): Boolean {
        if (!bridgeEnabled) return false
        if (foregroundPackage.isNullOrBlank()) return false
        // Always inject into our own app
        if (foregroundPackage == appContext.packageName) return true
        return !isNativeScannerApp(foregroundPackage)
    }

    /** True for Seldaren/mobileSMARTS native scanner packages. */
    fun isNativeScannerApp(packageName: String): Boolean {
        // Lowercasing the package makes the match case-insensitive, since every list entry is
        // already lowercase.
        val pkg = packageName.lowercase()
        return BLOCKLIST_PREFIXES.any { pkg.startsWith(it) } ||
            BLOCKLIST_EXACT.any { pkg == it }
    }

    fun imeSelected(): Boolean {
        val current = Settings.Secure.getString(
            appContext.contentResolver,
            Settings.Secure.DEFAULT_INPUT_METHOD
        ) ?: return false
        // The setting holds a flattened component name made of the package and the service class,
        // so a substring test on the package name is used.
        return current.contains(appContext.packageName)
    }

    fun imeEnabledInSystem(): Boolean {
        val enabled = Settings.Secure.getString(
            appContext.contentResolver,
            Settings.Secure.ENABLED_INPUT_METHODS
        ) ?: return false
        // ENABLED_INPUT_METHODS is a colon-separated list of such component names, so this returns
        // true if any entry contains this package name.
        return enabled.contains(appContext.packageName)
    }

    companion object {
        private const val PREFS = "scankit_bridge"
        private const val KEY_ENABLED = "bridge_enabled"
        private const val KEY_LOG_URL = "log_server_url"
        private const val KEY_SMART_ENABLED = "smart_injection_enabled"
        private const val KEY_CAMERA_INTERCEPT = "camera_intercept_enabled"
        private const val KEY_AUTO_ENTER = "auto_enter_enabled"

        /**
         * Matched with startsWith against the lowercased package name.
         */
        val BLOCKLIST_PREFIXES = listOf(
            "com.seldaren.",
            "com.mobilesmarts",
            "ru.seldaren."
        )

        val BLOCKLIST_EXACT = listOf(
            "com.mobilesmarts.v3.freescanner",
            "com.seldaren.primary",
            "com.seldaren.freescanner"
        )
    }
}
