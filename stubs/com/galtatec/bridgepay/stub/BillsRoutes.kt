/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 6's features. */
package com.galtatec.bridgepay.stub

object BillsRoutes {
    fun install(s: StandInServer) {
    }
}
