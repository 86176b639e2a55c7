/*
 * Calls PoscenterScanReceiver.onReceive directly and reads ScanBus.last to see what was published.
 * It covers the code and type extras, the GS check on both text and raw bytes, fallbacks to other
 * extras, and inputs that publish nothing. ScanBus keeps its value between calls, so "nothing
 * published" shows up as the previous event remaining.
 */
package com.seldaren.scankit.poscenter

import android.content.Intent
import com.seldaren.scankit.poscenter.scan.PoscenterScanReceiver
import com.seldaren.scankit.poscenter.scan.ScanBus
import com.seldaren.scankit.poscenter.scan.ScanEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PoscenterScanReceiverTest {

    /**
     * Puts ByteArray values as byte extras and everything else as strings. Returns whatever
     * ScanBus.last holds afterwards, which is the earlier event if nothing new was published.
     */
    private fun receive(vararg extras: Pair<String, Any>): ScanEvent? {
        val intent = Intent(PoscenterScanReceiver.ACTION)
        for ((name, value) in extras) {
            if (value is ByteArray) intent.putExtra(name, value) else intent.putExtra(name, value as String)
        }
        PoscenterScanReceiver().onReceive(RuntimeEnvironment.getApplication(), intent)
        return ScanBus.last.value
    }

    @Test
    fun publishesCodeTypeAndGroupSeparator() {
        val event = receive("code" to "01046\u001D93ab", "type" to "DATAMATRIX")!!
        assertEquals("DATAMATRIX", event.type)
        assertEquals(10, event.length)
        assertTrue(event.hasGroupSeparator)

        val plain = receive("code" to "4006381333931")!!
        // Without a type extra the type becomes "unknown".
        assertEquals("unknown", plain.type)
        assertFalse(plain.hasGroupSeparator)
        // The code text has no GS; it is found only in the code_src bytes.
        assertTrue(receive("code" to "0104", "code_src" to byteArrayOf(0x30, 0x1D, 0x39))!!.hasGroupSeparator)
    }

    @Test
    fun fallsBackToDataAndBarcodeExtras() {
        assertEquals("from-data", receive("data" to "from-data")?.code)
        // An empty code extra counts as missing, so the barcode extra is used.
        assertEquals("from-barcode", receive("code" to "", "barcode" to "from-barcode")?.code)
    }

    @Test
    fun emptyCodeOrOtherActionPublishesNothing() {
        val before = receive("code" to "kept")
        // assertSame shows that the type-only intent published nothing.
        assertSame(before, receive("type" to "QR"))
        // An intent with another action is ignored even when it carries a code.
        PoscenterScanReceiver().onReceive(RuntimeEnvironment.getApplication(), Intent("other").putExtra("code", "x"))
        assertSame(before, ScanBus.last.value)
    }
}
