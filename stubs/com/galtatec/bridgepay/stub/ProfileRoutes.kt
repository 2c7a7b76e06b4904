/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 14's features. */
package com.galtatec.bridgepay.stub

object ProfileRoutes {
    fun install(s: StandInServer) {
    }
}
