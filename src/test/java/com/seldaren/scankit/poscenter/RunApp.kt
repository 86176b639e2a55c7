package com.seldaren.scankit.poscenter

import android.app.Application
import android.content.Intent
import android.inputmethodservice.InputMethodService
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.seldaren.scankit.poscenter.ime.ScanBridgeIme
import com.seldaren.scankit.poscenter.scan.PoscenterScanReceiver
import com.seldaren.scankit.poscenter.service.ScanBridgeService
import com.seldaren.scankit.poscenter.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app in its host, Robolectric, doing only what the phone and the scanner would:
 * mvn -B -q test -Dtest=RunApp -Dscan=CODE1,CODE2 [-Dtype=TYPE] [-Dlog.url=http://127.0.0.1:PORT/]
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {

    @Test
    fun run() {
        // The platform has created ScanBridgeApp from the manifest; it asked for its service.
        val app = RuntimeEnvironment.getApplication()
        startBridgeService(app)

        // The launcher opens the main screen; the user may set the log server.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        System.getProperty("log.url")?.let { url ->
            activity.findViewById<EditText>(R.id.editLogUrl).setText(url)
            activity.findViewById<Button>(R.id.btnSaveLogUrl).performClick()
        }

        // The system binds the IME to the test field and shows its panel.
        val ime = Robolectric.setupService(ScanBridgeIme::class.java)
        val panel = ime.onCreateInputView()
        val field = activity.findViewById<EditText>(R.id.editTest)
        field.requestFocus()
        bindIme(ime, field, app.packageName)

        // The scanner broadcasts each code.
        for (code in System.getProperty("scan", "").split(',').filter { it.isNotEmpty() }) {
            val intent = Intent(PoscenterScanReceiver.ACTION).putExtra(PoscenterScanReceiver.EXTRA_CODE, code)
            System.getProperty("type")?.let { intent.putExtra(PoscenterScanReceiver.EXTRA_TYPE, it) }
            app.sendBroadcast(intent)
            shadowOf(Looper.getMainLooper()).idle()
        }

        for (id in listOf(R.id.textImeStatus, R.id.textBridgeStatus, R.id.textDevice, R.id.textLastScan)) {
            println(activity.findViewById<TextView>(id).text)
        }
        println("Test field: ${field.text}")
        println("IME panel: ${panel.findViewById<TextView>(R.id.imeStatus).text}")
    }
}

/** The platform's part: creates and starts the service that the app asked for. */
fun startBridgeService(app: Application): ScanBridgeService {
    val intent = shadowOf(app).nextStartedService
    return Robolectric.buildService(ScanBridgeService::class.java, intent).create().startCommand(0, 1).get()
}

/** The platform's part: binds the IME to a field as if it had focus in the app [packageName]. */
fun bindIme(
    ime: InputMethodService,
    field: EditText,
    packageName: String,
    wrap: (InputConnection) -> InputConnection = { it }
) {
    val info = EditorInfo()
    val connection = wrap(field.onCreateInputConnection(info))
    info.packageName = packageName
    InputMethodService::class.java
        .getDeclaredMethod("doStartInput", InputConnection::class.java, EditorInfo::class.java, Boolean::class.javaPrimitiveType)
        .apply { isAccessible = true }
        .invoke(ime, connection, info, false)
}
