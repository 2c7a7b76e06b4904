/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 11's features. */
package com.galtatec.bridgepay.stub

object TradeRoutes {
    fun install(s: StandInServer) {
    }
}
