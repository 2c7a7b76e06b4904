/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 9's features. */
package com.galtatec.bridgepay.stub

object LoanRoutes {
    fun install(s: StandInServer) {
    }
}
