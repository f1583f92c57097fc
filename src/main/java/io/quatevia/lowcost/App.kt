package io.quatevia.lowcost

import io.quatevia.lowcost.location.Gps

/**
 * Process-wide state shared by the web view screen and the plugins. WebviewActivity keeps the
 * latest GPS fix here, and QuateVia reads it for the OCR answer.
 */
class App private constructor() {
    var lastGps: Gps = Gps(null, null)

    companion object {
        private val instance = App()

        @JvmStatic
        fun getInstance(): App = instance
    }
}
