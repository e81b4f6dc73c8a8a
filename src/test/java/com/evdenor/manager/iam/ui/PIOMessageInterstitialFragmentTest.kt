package com.evdenor.manager.iam.ui

import android.app.Application
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PIOMessageInterstitialFragmentTest {

    @Test
    fun showsTheMessageHtmlWithItsCloseButton() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = PIOMessageInterstitialFragment().apply {
            arguments = Bundle().apply { putString("content", "<h1>Rates</h1>") }
        }
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment, "PIOMessageInterstitialFragment").commitNow()

        val root = fragment.requireView() as ViewGroup
        val webView = root.getChildAt(0) as EvdeNorWebView
        assertEquals("<h1>Rates</h1>", shadowOf(webView).lastLoadDataWithBaseURL.data)
        var closed: String? = null
        fragment.registerOnFragmentInteractionListener { closed = it }
        (root.getChildAt(1) as ImageButton).performClick()
        assertEquals("PIOMessageInterstitialFragment", closed)
    }
}
