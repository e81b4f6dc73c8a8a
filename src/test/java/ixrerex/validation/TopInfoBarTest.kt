package ixrerex.validation

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.view.View
import com.ixrerex.bam.enums.CreditCardType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TopInfoBarTest {

    @Test
    fun scannedCardIsShownGroupedAndMaskedWithItsSchemeLogo() {
        val card = CardData2()
        card.setCardType(CreditCardType.AMERICAN_EXPRESS)
        val number = StringBuilder("378282246310005")
        card.setCardNumber(number)
        card.setCardHolderName(StringBuilder("  JOHN   DOE "))
        assertEquals("378282246310005", String(card.cardNumber))
        assertEquals("3782 822463 10005", String(card.getCardNumberFormatted(false)))
        assertEquals("3782 82XXXX X0005", String(card.getCardNumberFormatted(true)))

        val bar = TopInfoBar(RuntimeEnvironment.getApplication())
        bar.setCardType(card.cardType, bar.resources)
        bar.setCreditCardNumber(String(card.getCardNumberFormatted(true)))
        bar.setCardHolderName(String(card.cardHolderName))
        assertNotNull((bar.cardLogoView.drawable as BitmapDrawable).bitmap)
        assertEquals("3782 82XXXX X0005", bar.cardNumberView.text.toString())
        assertEquals("JOHN DOE", bar.cardHolderNameView.text.toString())
        assertEquals(View.VISIBLE, bar.cardHolderNameView.visibility)
        assertEquals(View.GONE, bar.expiryView.visibility)

        card.clear()
        assertEquals(null, card.cardNumber)
    }
}
