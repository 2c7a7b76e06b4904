/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 4's features. */
package com.galtatec.bridgepay.stub

object HomeHubRoutes {
    fun install(s: StandInServer) {
    }
}
