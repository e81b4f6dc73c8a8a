package com.fennofen.hiaccount.platform.web.plugins.executors

import com.google.android.gms.analytics.GoogleAnalytics

import org.junit.Assert.assertEquals
import org.junit.Test

/** UniversalAnalytics: nothing is tracked before startTrackerWithId; then hits go to that tracker. */
class AnalyticsServiceTest : WebExecutorTest() {

    @Test
    fun universalAnalyticsTracksOnceTheTrackerIsStarted() {
        val analytics = { json: String -> AnalyticsExecutor(activity, webView).execute(request(json)) }
        analytics("""{"callbackId":"u1","service":"UniversalAnalytics","action":"trackView","args":["Home"]}""")
        assertEquals(error("u1", """["Tracker not started"]"""), lastJs())

        analytics("""{"callbackId":"u2","service":"UniversalAnalytics","action":"startTrackerWithId","args":["UA-1234-1",30]}""")
        assertEquals(success("u2", """["tracker started"]"""), lastJs())
        analytics("""{"callbackId":"u3","service":"UniversalAnalytics","action":"trackEvent","args":["payment","topup","card",20]}""")
        assertEquals(success("u3", """["Track Event: payment"]"""), lastJs())
        val hit = GoogleAnalytics.getInstance(activity).newTracker("UA-1234-1").sentHits.last()
        assertEquals(listOf("event", "payment", "topup", "card", "20"), listOf("&t", "&ec", "&ea", "&el", "&ev").map { hit[it] })

        analytics("""{"callbackId":"u4","service":"UniversalAnalytics","action":"trackEverything","args":[]}""")
        assertEquals(error("u4", """["Invalid action: trackEverything"]"""), lastJs())
    }
}
