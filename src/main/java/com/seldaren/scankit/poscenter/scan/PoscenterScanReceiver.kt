/*
 * Turns a scanner's result broadcast into a ScanEvent and publishes it on the shared scan bus.
 * Only the expected action is accepted. The code is read from the primary extra or, failing that,
 * from two alternative extra names, and the broadcast is dropped if all of them are empty. The
 * type defaults to unknown, and the raw byte extra may be absent.
 */
package com.seldaren.scankit.poscenter.scan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.seldaren.scankit.poscenter.utils.Logger

/**
 * Receives decoded barcodes via:
 * - Broadcast: com.kte.scan.result
 * - Extras: code (string), type (string), code_src (byte array)
 */
class PoscenterScanReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action
        Logger.d("Broadcast received: action=$action", TAG)
        
        // The action is logged before this filter, so broadcasts with the wrong action still show
        // up in the log.
        if (intent == null || action != ACTION) return
        
        var code = intent.getStringExtra(EXTRA_CODE) ?: ""
        if (code.isEmpty()) {
            code = intent.getStringExtra("data") ?: intent.getStringExtra("barcode") ?: ""
            if (code.isEmpty()) {
                Logger.w("Empty code in $ACTION. Check Scanner settings 'Extra Name' is 'code'", TAG)
                return
            }
            Logger.i("Found code in alternative extra: $code", TAG)
        }

        val type = intent.getStringExtra(EXTRA_TYPE) ?: "unknown"
        val rawSrc = intent.getByteArrayExtra(EXTRA_CODE_SRC)
        val event = ScanEvent(
            code,
            type,
            rawSrc
        )
        
        Logger.i("Scan type=$type len=${event.length} gs=${event.hasGroupSeparator}", TAG)
        ScanBus.publish(event)
    }

    companion object {
        private const val TAG = "ScanKit.Poscenter"
        const val ACTION = "com.kte.scan.result"
        const val EXTRA_CODE = "code"
        const val EXTRA_TYPE = "type"
        const val EXTRA_CODE_SRC = "code_src"
    }
}
