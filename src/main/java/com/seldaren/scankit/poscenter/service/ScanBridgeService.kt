/*
 * Runs as a foreground service that keeps one PoscenterScanReceiver registered for the scanner's
 * action from onCreate until onDestroy. onCreate creates the notification channel, posts the
 * ongoing notification through startForeground, then registers the receiver. onDestroy unregisters
 * that same receiver, so broadcasts sent after it reach no one. Nothing binds to the service.
 */
package com.seldaren.scankit.poscenter.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import com.seldaren.scankit.poscenter.R
import com.seldaren.scankit.poscenter.scan.PoscenterScanReceiver
import com.seldaren.scankit.poscenter.utils.Logger

/** Keeps the bridge alive in the foreground and listens for the scanner's broadcast while it runs. */
class ScanBridgeService : Service() {

    /**
     * A single instance kept in a field, so onDestroy unregisters exactly the object that onCreate
     * registered.
     */
    private val receiver = PoscenterScanReceiver()

    override fun onCreate() {
        super.onCreate()
        val manager = getSystemService(NotificationManager::class.java)
        // The channel must exist before the notification below names CHANNEL_ID; low importance
        // keeps the ongoing notification silent.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW)
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.notification_title))
            .setContentText(getString(R.string.notification_text))
            .setSmallIcon(R.drawable.ic_scan)
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        // Exported: the scanner is another app.
        registerReceiver(receiver, IntentFilter(PoscenterScanReceiver.ACTION), RECEIVER_EXPORTED)
        Logger.i("Scan bridge service started")
    }

    /**
     * START_STICKY asks the system to recreate the service after its process is killed, which runs
     * onCreate again and registers the receiver again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        unregisterReceiver(receiver)
        Logger.i("Scan bridge service stopped")
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val CHANNEL_ID = "scan_bridge"
        private const val NOTIFICATION_ID = 1
    }
}
