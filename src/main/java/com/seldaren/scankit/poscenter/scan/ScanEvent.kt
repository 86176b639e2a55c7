package com.seldaren.scankit.poscenter.scan

/** One decoded barcode as the scanner sent it. */
class ScanEvent(
    val code: String,
    val type: String,
    val rawSrc: ByteArray?
) {
    val length: Int
        get() = code.length

    /** True when the code or its raw bytes hold the GS separator (0x1D). */
    val hasGroupSeparator: Boolean
        get() = code.contains(GS.toInt().toChar()) || rawSrc?.contains(GS) == true

    companion object {
        private const val GS: Byte = 0x1D
    }
}
