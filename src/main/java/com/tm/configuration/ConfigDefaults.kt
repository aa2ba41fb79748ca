package com.tm.configuration

/**
 * The built-in configurations per host package, keyed by the scrambled package name that
 * ConfigProvider looks up. The app's own is plain JSON, which ConfigLoader hands to the parser as it
 * is (ConfigLoader.parseAndValidate): its report (core.lz.01), configuration and speed-test URLs
 * point at this machine, where the backend stand-in's NetPerformArea answers the reports and the
 * speed test. The speed test's windows are short enough for a slow machine: the download ends on
 * its file or after 2 s, the upload after 6 s; its ICMP ping runs the system's ping on 127.0.0.1.
 */
object ConfigDefaults {

    class ConfigEntry(val prodConfig: String?, val preProdConfig: String?)

    private const val APP_CONFIG = """{
  "header.os": "android",
  "header.version": 3,
  "core.config.id": 1,
  "core.config.sdk.compat": "9.0",
  "core.lz.01": "http://127.0.0.1:18481",
  "core.url.cfg": "http://127.0.0.1:18481",
  "core.url.cfg.speedtest": "http://127.0.0.1:18481",
  "core.conntest.url": "http://127.0.0.1:18481/favicon.ico",
  "core.st.config": {
    "core.st.urls": ["0;http://127.0.0.1:18481;0;xx"],
    "tm.core.st.requestmapping": 0,
    "tm.core.st.flag.dl": 1,
    "tm.core.st.flag.ul": 1,
    "tm.core.st.flag.httping": 1,
    "tm.core.st.flag.ping": 1,
    "tm.core.st.flag.dnsrequest": 0,
    "tm.core.st.flag.feedback": 0,
    "tm.core.st.flag.exitonerror": 1,
    "core.st.ping.icmp.cust.enabled": 1,
    "core.st.ping.icmp.url": "127.0.0.1",
    "core.st.dl.file.wifi": "/testfolder/testvec_002M.bin",
    "core.st.dl.file.cell.2g3g": "/testfolder/testvec_002M.bin",
    "core.st.dl.file.cell.4g5g": "/testfolder/testvec_002M.bin",
    "core.st.dl.timeout.ms": 2000,
    "core.st.ul.timeout.ms": 6000,
    "core.st.ul.mb.max.wifi": 1000,
    "core.st.ul.mb.max.cell.2g3g": 1000,
    "core.st.ul.mb.max.cell.4g5g": 1000
  }
}"""

    val configs: Map<String, ConfigEntry> =
        mapOf(ConfigProvider.encode("com.ixvoza.mCare") to ConfigEntry(APP_CONFIG, APP_CONFIG))
}
