/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 7's features. */
package com.galtatec.bridgepay.stub

object RecordsRoutes {
    fun install(s: StandInServer) {
    }
}
