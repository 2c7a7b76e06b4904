package com.galtatec.bridgepay

import com.galtatec.bridgepay.stub.StandInServer
import org.junit.rules.ExternalResource

/** Starts the stand-in wallet server on 127.0.0.1 before the activity launches, and stops it after. */
class StandInRule : ExternalResource() {
    lateinit var server: StandInServer
    override fun before() { server = StandInServer.startForApp() }
    override fun after() { server.stop() }
}
