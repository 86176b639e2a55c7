/*
 * Feeds scans to ScanBridgeIme while it is bound to MainActivity's test field. Checks what reaches
 * the field, which keys are sent, which editor actions fire, and the panel's status text. Each
 * scan binds the IME with a given package name and wraps the connection to record key-down codes.
 * It then publishes an EAN13 event straight to ScanBus and idles the main looper so the IME
 * handles it. Changes made through the separate BridgePolicy take effect from the next scan.
 */
package com.seldaren.scankit.poscenter

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnectionWrapper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.seldaren.scankit.poscenter.ime.ScanBridgeIme
import com.seldaren.scankit.poscenter.scan.BridgePolicy
import com.seldaren.scankit.poscenter.scan.ScanBus
import com.seldaren.scankit.poscenter.scan.ScanEvent
import com.seldaren.scankit.poscenter.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanBridgeImeTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val policy = BridgePolicy(activity)
    private val ime = Robolectric.setupService(ScanBridgeIme::class.java)
    private val panel = ime.onCreateInputView()
    private val field = activity.findViewById<EditText>(R.id.editTest)
    /**
     * Key-down codes and editor action ids collected across every scan in one test.
     */
    private val keys = mutableListOf<Int>()
    private val actions = mutableListOf<Int>()

    private fun scan(code: String, packageName: String = activity.packageName) {
        // Returning true consumes the action; recording the id shows whether auto-enter went
        // through the editor action.
        field.setOnEditorActionListener { _, actionId, _ -> actions += actionId; true }
        bindIme(ime, field, packageName) { connection ->
            object : InputConnectionWrapper(connection, false) {
                override fun sendKeyEvent(event: KeyEvent): Boolean {
                    if (event.action == KeyEvent.ACTION_DOWN) keys += event.keyCode
                    return super.sendKeyEvent(event)
                }
            }
        }
        // Bypasses the receiver and service, so only the IME's handling is exercised.
        ScanBus.publish(ScanEvent(code, "EAN13", null))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun status() = panel.findViewById<TextView>(R.id.imeStatus).text.toString()

    @Test
    fun typesScanIntoOwnFieldAndPressesEnter() {
        // With no editor action set, auto-enter sends an ENTER key instead.
        field.imeOptions = EditorInfo.IME_ACTION_NONE
        scan("4006381333931")
        assertEquals("4006381333931", field.text.toString())
        assertEquals(listOf(KeyEvent.KEYCODE_ENTER), keys)
        // 13 is the code's length, and EAN13 comes from the event's type.
        assertEquals("Injected 13 chars (EAN13)", status())
    }

    @Test
    fun skipsNativeScannerAppAndBridgeOff() {
        // The IME skips this package even while the bridge is on.
        scan("111", "com.mobilesmarts.v3.freescanner")
        assertEquals("Skipped for com.mobilesmarts.v3.freescanner", status())
        // With the bridge off, every package is skipped.
        policy.bridgeEnabled = false
        scan("222", "com.example.shop")
        assertEquals("Skipped for com.example.shop", status())
        // Neither skipped scan typed text or sent a key.
        assertEquals("", field.text.toString())
        assertEquals(emptyList<Int>(), keys)
    }

    @Test
    fun autoEnterUsesEditorActionOrNothingWhenOff() {
        field.imeOptions = EditorInfo.IME_ACTION_DONE
        // With IME_ACTION_DONE, auto-enter runs the editor action and sends no key event.
        scan("333", "com.example.shop")
        assertEquals(listOf(EditorInfo.IME_ACTION_DONE), actions)
        assertEquals(emptyList<Int>(), keys)
        policy.autoEnterEnabled = false
        field.imeOptions = EditorInfo.IME_ACTION_NONE
        scan("444", "com.example.shop")
        // Both codes reach the field in turn, giving "333444"; the second scan, with auto-enter
        // off, adds no action and no key.
        assertEquals("333444", field.text.toString())
        assertEquals(listOf(EditorInfo.IME_ACTION_DONE), actions)
        assertEquals(emptyList<Int>(), keys)
    }

    @Test
    fun panelButtonsOpenPickerAndMainScreen() {
        // The picker is the system's: the click reaches it without failing.
        assertTrue(panel.findViewById<Button>(R.id.btnSwitchIme).performClick())
        panel.findViewById<Button>(R.id.btnOpenApp).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        // The panel starts the activity from outside any activity, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
