/*
 * At process start, reads the stored log server setting, initialises the logger with it, and then
 * starts the bridge service as a foreground service so it keeps running alongside the input
 * method.
 */
package com.seldaren.scankit.poscenter

import android.app.Application
import android.content.Intent
import com.seldaren.scankit.poscenter.scan.BridgePolicy
import com.seldaren.scankit.poscenter.service.ScanBridgeService
import com.seldaren.scankit.poscenter.utils.Logger

class ScanBridgeApp : Application() {

    override fun onCreate() {
        super.onCreate()
        
        // Initialize Logger with the configured log server
        val policy = BridgePolicy(this)
        Logger.init(policy.logServerUrl)
        Logger.i("Application onCreate, log server: ${policy.logServerUrl}")
        
        startBridgeService()
    }

    fun startBridgeService() {
        val intent = Intent(this, ScanBridgeService::class.java)
        startForegroundService(intent)
    }
}
