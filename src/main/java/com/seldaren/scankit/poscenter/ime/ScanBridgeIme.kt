/*
 * Input method that types each published scan into the focused text field. While an input session
 * is active, it collects events from the scan bus and updates a status line on its panel. It
 * commits the code through the current input connection when the bridge policy allows the target
 * package, and can follow it with Enter or the field's editor action. Collection starts in
 * onStartInput and is cancelled in onFinishInput, so scans that arrive while no field is focused
 * are not typed anywhere.
 */
package com.seldaren.scankit.poscenter.ime

import android.content.Intent
import android.inputmethodservice.InputMethodService
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import com.seldaren.scankit.poscenter.R
import com.seldaren.scankit.poscenter.scan.BridgePolicy
import com.seldaren.scankit.poscenter.scan.ScanBus
import com.seldaren.scankit.poscenter.scan.ScanEvent
import com.seldaren.scankit.poscenter.ui.MainActivity
import com.seldaren.scankit.poscenter.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ScanBridgeIme : InputMethodService() {

    /**
     * Main.immediate keeps status updates and input connection calls on the main thread.
     * SupervisorJob stops one failed collector from cancelling the scope, which is torn down only
     * in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var collectJob: Job? = null
    private lateinit var policy: BridgePolicy
    /**
     * Null until the panel is inflated, so status writes made before then are silently dropped.
     */
    private var statusView: TextView? = null

    override fun onCreate() {
        super.onCreate()
        policy = BridgePolicy(this)
    }

    override fun onCreateInputView(): View {
        val view = layoutInflater.inflate(R.layout.ime_panel, null)
        statusView = view.findViewById(R.id.imeStatus)
        view.findViewById<Button>(R.id.btnSwitchIme).setOnClickListener {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showInputMethodPicker()
        }
        view.findViewById<Button>(R.id.btnOpenApp).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        // Seeds the panel with the most recent scan, or with the idle text if none has arrived
        // yet.
        updateStatus(ScanBus.last.value)
        return view
    }

    override fun onStartInput(attribute: EditorInfo?, restarting: Boolean) {
        super.onStartInput(attribute, restarting)
        // Restart scan subscription when input starts.
        collectJob?.cancel()
        collectJob = scope.launch {
            ScanBus.events.collect { event ->
                updateStatus(event)
                tryInject(event)
            }
        }
    }

    override fun onFinishInput() {
        collectJob?.cancel()
        collectJob = null
        super.onFinishInput()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun tryInject(event: ScanEvent) {
        // The policy is checked per event against the package of the field that is focused at that
        // moment, not the one focused when collection started.
        val pkg = currentInputEditorInfo?.packageName
        if (!policy.shouldInject(pkg)) {
            Logger.d("Injection skipped for pkg=$pkg")
            statusView?.text = getString(R.string.ime_skipped, pkg ?: "?")
            return
        }
        val ic = currentInputConnection ?: run {
            Logger.w("No input connection")
            return
        }
        // A newCursorPosition of 1 leaves the cursor just after the inserted code.
        ic.commitText(event.code, 1)
        Logger.i("Injected code into $pkg")
        
        // Auto-Enter
        if (policy.autoEnterEnabled) {
            Logger.d("Sending ENTER/Action after injection", "ScanBridgeIme")
            // Masking keeps only the action bits of imeOptions. With no editor info this gives 0,
            // which equals IME_ACTION_UNSPECIFIED, so a raw Enter press is sent. A search field
            // with IME_ACTION_SEARCH instead gets performEditorAction.
            val actionId = (currentInputEditorInfo?.imeOptions ?: 0) and EditorInfo.IME_MASK_ACTION
            if (actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
                ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
            } else {
                ic.performEditorAction(actionId)
            }
        }

        statusView?.text = getString(R.string.ime_injected, event.length, event.type)
    }

    /**
     * A null event means no scan yet. Otherwise the status shows the type and length, plus a GS
     * marker when the event reports a group separator.
     */
    private fun updateStatus(event: ScanEvent?) {
        if (event == null) {
            statusView?.text = getString(R.string.ime_idle)
        } else {
            Logger.d("IME updating status for code: ${event.code.take(10)}...", "ScanBridgeIme")
            statusView?.text = getString(
                R.string.ime_last,
                event.type,
                event.length,
                if (event.hasGroupSeparator) "GS" else "—"
            )
        }
    }
}
