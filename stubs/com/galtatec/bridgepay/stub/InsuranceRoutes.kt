/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 12's features. */
package com.galtatec.bridgepay.stub

object InsuranceRoutes {
    fun install(s: StandInServer) {
    }
}
