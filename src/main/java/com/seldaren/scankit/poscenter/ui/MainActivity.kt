/*
 * Drives the bridge's setup screen: device line, keyboard status, the bridge and auto-enter
 * switches, a test field and the log server URL, all read from and saved to a BridgePolicy.
 * Buttons open the system's input method settings or picker. The simulate button sends the
 * scanner's broadcast to this package, so a sample takes the same receiver path as a real scan. A
 * main-thread coroutine collects ScanBus.last and redraws the last-scan line. onResume rereads
 * keyboard and bridge state because system settings can change them while the screen is away, and
 * onDestroy cancels the coroutine scope.
 */
package com.seldaren.scankit.poscenter.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.seldaren.scankit.poscenter.R
import com.seldaren.scankit.poscenter.scan.BridgePolicy
import com.seldaren.scankit.poscenter.scan.PoscenterScanReceiver
import com.seldaren.scankit.poscenter.scan.ScanBus
import com.seldaren.scankit.poscenter.scan.ScanEvent
import com.seldaren.scankit.poscenter.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MainActivity : Activity() {

    /**
     * SupervisorJob stops one failed child from cancelling the whole scope; Main.immediate keeps
     * collection on the UI thread, which showLastScan needs because it touches views.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private lateinit var policy: BridgePolicy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setTitle(R.string.title_main)
        // Built here because it needs a Context; every listener and onResume read it after this
        // point.
        policy = BridgePolicy(this)

        findViewById<TextView>(R.id.textDevice).text =
            getString(R.string.device_line, Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE)
        findViewById<TextView>(R.id.textHintBroadcast).text =
            getString(R.string.hint_broadcast, PoscenterScanReceiver.ACTION, PoscenterScanReceiver.EXTRA_CODE)

        findViewById<Button>(R.id.btnEnableIme).setOnClickListener {
            startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS))
            Toast.makeText(this, R.string.toast_enable_ime, Toast.LENGTH_LONG).show()
        }
        findViewById<Button>(R.id.btnPickIme).setOnClickListener {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showInputMethodPicker()
        }

        val switchBridge = findViewById<Switch>(R.id.switchBridge)
        // The saved value is loaded before the listener is attached, so loading it neither writes
        // it back nor refreshes the status.
        switchBridge.isChecked = policy.bridgeEnabled
        switchBridge.setOnCheckedChangeListener { _, checked ->
            policy.bridgeEnabled = checked
            updateBridgeStatus()
        }
        val switchAutoEnter = findViewById<Switch>(R.id.switchAutoEnter)
        switchAutoEnter.isChecked = policy.autoEnterEnabled
        switchAutoEnter.setOnCheckedChangeListener { _, checked -> policy.autoEnterEnabled = checked }

        val editTest = findViewById<EditText>(R.id.editTest)
        findViewById<Button>(R.id.btnClearTest).setOnClickListener { editTest.setText("") }
        findViewById<Button>(R.id.btnSimulateScan).setOnClickListener {
            // setPackage limits delivery to receivers in this app, so the sample scan goes nowhere
            // else.
            sendBroadcast(
                Intent(PoscenterScanReceiver.ACTION)
                    .setPackage(packageName)
                    .putExtra(PoscenterScanReceiver.EXTRA_CODE, SAMPLE_CODE)
                    .putExtra(PoscenterScanReceiver.EXTRA_TYPE, SAMPLE_TYPE)
            )
        }

        val editLogUrl = findViewById<EditText>(R.id.editLogUrl)
        editLogUrl.setText(policy.logServerUrl)
        findViewById<Button>(R.id.btnSaveLogUrl).setOnClickListener {
            val url = editLogUrl.text.toString().trim()
            // Blank or whitespace-only input is ignored: for example, "   " trims to empty and the
            // saved URL stays. Logger.init runs before the log call, so that line already goes to
            // the new server.
            if (url.isNotEmpty()) {
                policy.logServerUrl = url
                Logger.init(url)
                Logger.i("Log server set to $url")
            }
            // Runs in both cases, so the field shows the trimmed URL after a save, or the old URL
            // again after blank input.
            editLogUrl.setText(policy.logServerUrl)
        }

        scope.launch {
            // Each new value of ScanBus.last, which may be null, replaces the last-scan text.
            ScanBus.last.collect { showLastScan(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        updateImeStatus()
        updateBridgeStatus()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun updateImeStatus() {
        val selected = policy.imeSelected()
        findViewById<TextView>(R.id.textImeStatus).setText(
            when {
                selected -> R.string.ime_status_ok
                // Checked only when our keyboard is not selected, so "enabled but not selected"
                // ranks between "in use" and "disabled".
                policy.imeEnabledInSystem() -> R.string.ime_status_enabled_not_selected
                else -> R.string.ime_status_disabled
            }
        )
        // The banner prompts only while another keyboard is in use.
        findViewById<View>(R.id.bannerIme).visibility = if (selected) View.GONE else View.VISIBLE
    }

    private fun updateBridgeStatus() {
        findViewById<TextView>(R.id.textBridgeStatus).setText(
            if (policy.bridgeEnabled) R.string.bridge_on else R.string.bridge_off
        )
    }

    private fun showLastScan(event: ScanEvent?) {
        // For the sample scan this shows type DATAMATRIX, 32 chars and GS yes, then the code
        // itself.
        findViewById<TextView>(R.id.textLastScan).text = if (event == null) {
            getString(R.string.last_scan_none)
        } else {
            getString(
                R.string.last_scan_fmt,
                event.type,
                event.length,
                getString(if (event.hasGroupSeparator) R.string.yes else R.string.no),
                event.code
            )
        }
    }

    companion object {
        /**
         * 25 characters, then the GS control character 0x1D, then 6 more: 32 in all. The GS makes
         * hasGroupSeparator true.
         */
        private const val SAMPLE_CODE = "0104601234567893215abcDEF\u001D93Ab1c"
        private const val SAMPLE_TYPE = "DATAMATRIX"
    }
}
