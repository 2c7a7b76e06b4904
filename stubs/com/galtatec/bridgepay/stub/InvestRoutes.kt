/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 10's features. */
package com.galtatec.bridgepay.stub

object InvestRoutes {
    fun install(s: StandInServer) {
    }
}
