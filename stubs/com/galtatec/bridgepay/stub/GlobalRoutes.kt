/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 13's features. */
package com.galtatec.bridgepay.stub

object GlobalRoutes {
    fun install(s: StandInServer) {
    }
}
