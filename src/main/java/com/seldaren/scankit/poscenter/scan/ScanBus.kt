/*
 * Process-wide hub between the scan receiver and the input method: publish records each scan as
 * the latest value and emits it to live collectors.
 */
package com.seldaren.scankit.poscenter.scan

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

object ScanBus {
    private val _events = MutableSharedFlow<ScanEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<ScanEvent> = _events.asSharedFlow()

    private val _last = MutableStateFlow<ScanEvent?>(null)
    val last: StateFlow<ScanEvent?> = _last.asStateFlow()

    fun publish(event: ScanEvent) {
        _last.value = event
        // tryEmit never suspends. If the 16-slot buffer is full, the event is dropped from the
        // stream, although last still holds it.
        _events.tryEmit(event)
    }
}
