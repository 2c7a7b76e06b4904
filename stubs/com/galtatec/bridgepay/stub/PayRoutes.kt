/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 5's features. */
package com.galtatec.bridgepay.stub

object PayRoutes {
    fun install(s: StandInServer) {
    }
}
