/*
 * Drives MainActivity under Robolectric and checks the result against a separate BridgePolicy
 * built on the application, so assertions see what the activity saved. Each test gets a fresh
 * activity through setup, which creates, starts and resumes it. The tests cover keyboard status
 * after Settings.Secure changes, the buttons and switches, a simulated scan through the started
 * service, and saving the log URL.
 */
package com.seldaren.scankit.poscenter

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.seldaren.scankit.poscenter.scan.BridgePolicy
import com.seldaren.scankit.poscenter.ui.MainActivity
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The component string the keyboard status compares against; the test writes it into secure
     * settings below.
     */
    private val ime = "${app.packageName}/.ime.ScanBridgeIme"
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val policy = BridgePolicy(app)

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = activity.findViewById<Button>(id).performClick()

    @Test
    fun showsImeStateAfterSystemSettings() {
        assertEquals("Keyboard: off", text(R.id.textImeStatus))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bannerIme).visibility)

        // Enabled input methods are colon-separated, so ours still counts as enabled when it is
        // listed second.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_INPUT_METHODS, "other/.Ime:$ime")
        // Pausing then resuming reruns onResume, the only place where keyboard status is
        // refreshed.
        controller.pause().resume()
        assertEquals("Keyboard: enabled, not selected", text(R.id.textImeStatus))

        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, ime)
        controller.pause().resume()
        assertEquals("Keyboard: in use", text(R.id.textImeStatus))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bannerIme).visibility)
    }

    @Test
    fun setupButtonsAndSwitchesSaveToPolicy() {
        click(R.id.btnEnableIme)
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals("Turn on the ScanKit Bridge keyboard in the list", ShadowToast.getTextOfLatestToast())
        // Only checks that the picker click is handled.
        assertTrue(click(R.id.btnPickIme))

        // The bridge starts on, so one click turns it off and the listener saves false.
        assertEquals("Bridge: on", text(R.id.textBridgeStatus))
        activity.findViewById<Switch>(R.id.switchBridge).performClick()
        assertFalse(policy.bridgeEnabled)
        assertEquals("Bridge: off", text(R.id.textBridgeStatus))
        activity.findViewById<Switch>(R.id.switchAutoEnter).performClick()
        assertFalse(policy.autoEnterEnabled)
    }

    @Test
    fun testSectionSimulatesScanAndClearsField() {
        // The app has asked for the service; starting it registers the receiver that the simulated
        // broadcast needs.
        startBridgeService(app)
        click(R.id.btnSimulateScan)
        // Delivers the queued broadcast and runs the ScanBus collector on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        // 32 chars: 25 before the GS, the GS itself, and 6 after.
        assertEquals("DATAMATRIX, 32 chars, GS: yes\n0104601234567893215abcDEF\u001D93Ab1c", text(R.id.textLastScan))

        activity.findViewById<EditText>(R.id.editTest).setText("typed")
        click(R.id.btnClearTest)
        assertEquals("", text(R.id.editTest))
        // The hint is built from the receiver's ACTION and EXTRA_CODE constants.
        assertEquals("Scanner broadcast: com.kte.scan.result, extra \"code\"", text(R.id.textHintBroadcast))
    }

    @Test
    fun savesTrimmedLogServerUrlButNotBlank() {
        val field = activity.findViewById<EditText>(R.id.editLogUrl)
        // At first the field shows the policy's default URL.
        assertEquals("https://logs.example/server", field.text.toString())
        val lines = LinkedBlockingQueue<String>()
        val server = startLogSink(lines)
        try {
            val url = "http://127.0.0.1:${server.address.port}/"
            // Spaces around the URL exercise the trim; both the saved value and the server line
            // use the trimmed form.
            field.setText("  $url  ")
            click(R.id.btnSaveLogUrl)
            assertEquals(url, policy.logServerUrl)
            assertEquals("POST I/ScanKit.Poscenter: Log server set to $url", lines.poll(10, TimeUnit.SECONDS))
            // Blank input changes neither the policy nor the field, apart from the saved URL being
            // written back.
            field.setText("   ")
            click(R.id.btnSaveLogUrl)
            assertEquals(url, policy.logServerUrl)
            assertEquals(url, field.text.toString())
        } finally {
            server.stop(0)
        }
    }
}
