/*
 * Checks the app through the real broadcast path. The Application is ScanBridgeApp, which has
 * asked for ScanBridgeService. Once started, the service shows its foreground notification and
 * forwards scans to ScanBus. After onDestroy, later broadcasts are no longer received.
 */
package com.seldaren.scankit.poscenter

import android.content.Intent
import android.os.Looper
import com.seldaren.scankit.poscenter.scan.PoscenterScanReceiver
import com.seldaren.scankit.poscenter.scan.ScanBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanBridgeAppTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun broadcast(code: String) {
        app.sendBroadcast(Intent(PoscenterScanReceiver.ACTION).putExtra(PoscenterScanReceiver.EXTRA_CODE, code))
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startsForegroundServiceThatTakesScansWhileItRuns() {
        assertTrue(app is ScanBridgeApp)
        val service = startBridgeService(app)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Scan bridge is running", shadowOf(notification).contentTitle)
        assertEquals(R.drawable.ic_scan, notification.smallIcon.resId)

        broadcast("4006381333931")
        assertEquals("4006381333931", ScanBus.last.value?.code)

        // onDestroy unregisters the receiver, so the next broadcast leaves the earlier code in
        // place.
        service.onDestroy()
        broadcast("after-stop")
        assertEquals("4006381333931", ScanBus.last.value?.code)
    }
}
