package com.kooky

import java.io.File
import stubserver.StoreServer

/** Runs with the effects store's server, whatever the app names it, reached through this machine's HTTP proxy setting. */
fun withStore(use: () -> Unit) {
    val store = StoreServer(0, File("stubs/stubserver/store")).apply { start() }
    System.setProperty("http.proxyHost", "127.0.0.1")
    System.setProperty("http.proxyPort", store.port.toString())
    try {
        use()
    } finally {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
        store.stop()
    }
}
