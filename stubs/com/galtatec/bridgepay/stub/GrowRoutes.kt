/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 8's features. */
package com.galtatec.bridgepay.stub

object GrowRoutes {
    fun install(s: StandInServer) {
    }
}
