/*
 * Builds the card data bar from a layout and shows the card logo, number, expiry, holder name and
 * sort code with account number. The constructor inflates the layout into this view, caches the
 * child views and hides the three optional lines. Each setter for an optional line sets its text,
 * makes that line visible and resets the bottom padding of the sub-container. The card number
 * setter only changes text.
 */
package ixrerex.validation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.bam.R;
import com.ixrerex.bam.enums.CreditCardType;
import com.ixrerex.bam.environment.BamEnvironment;
import com.ixrerex.commons.utils.ScreenUtil;

/**
 * Info bar showing the card logo and the card data
 */
public class TopInfoBar extends RelativeLayout {
    public ImageView cardLogoView;
    public TextView cardNumberView;
    public TextView expiryView;
    public TextView cardHolderNameView;
    public TextView sortCodeAccountNumberView;

    public LinearLayout subContainer;

    public TopInfoBar(Context context) {
        super(context);

        // The layout is inflated with this view as its parent, so the findViewById calls below
        // look up the inflated children.
        inflate(getContext(), R.layout.bam_top_cc_data_bar, this);
        setId(R.id.topInfoBar);

        cardLogoView = (ImageView) findViewById(R.id.bam_top_bar_cc_logo);
        subContainer = (LinearLayout) findViewById(R.id.bam_top_bar_sub_container);

        cardNumberView = (TextView) findViewById(R.id.bam_top_bar_cc_number);
        // Sets the card number view's typeface from BamEnvironment.loadOcraFontTypeface.
        cardNumberView.setTypeface(BamEnvironment.loadOcraFontTypeface(context));

        expiryView = (TextView) findViewById(R.id.bam_top_bar_cc_expiry);
        // The expiry, holder name and sort code lines stay GONE, taking up no space, until their
        // setters are called.
        expiryView.setVisibility(View.GONE);

        cardHolderNameView = (TextView) findViewById(R.id.bam_top_bar_cc_holder_name);
        cardHolderNameView.setVisibility(View.GONE);

        sortCodeAccountNumberView = (TextView) findViewById(R.id.bam_top_bar_cc_sort_code_and_account_number);
        sortCodeAccountNumberView.setVisibility(View.GONE);
    }

    /**
     * set the card logo depending on the type
     *
     * @param cardType  the card type of the current card
     * @param resources unused
     */
    public void setCardType(CreditCardType cardType, Resources resources) {
        Bitmap bitmap = null;

        // A null cardType throws a NullPointerException at this switch. Any type not listed leaves
        // bitmap null, so the logo is cleared. Icons are decoded through the view's own
        // getResources(), and a new bitmap is decoded on each call.
        switch (cardType) {
            case VISA:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bam_icon_visa);
                break;
            case MASTER_CARD:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bam_icon_mastercard);
                break;
            case AMERICAN_EXPRESS:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bam_icon_amex);
                break;
            case DINERS_CLUB:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bam_icon_diners);
                break;
            case DISCOVER:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bam_icon_discover);
                break;
            case CHINA_UNIONPAY:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bam_icon_cup);
                break;
            case JCB:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bam_icon_jcb);
                break;
        }
        cardLogoView.setImageBitmap(bitmap);
    }

    /**
     * set the card holder name
     *
     * @param name the card holder name
     */
    public void setCardHolderName(CharSequence name) {
        // Setting the name also makes the line visible. No call in this class hides it again.
        cardHolderNameView.setText(name);
        cardHolderNameView.setVisibility(View.VISIBLE);

        updatePadding();
    }

    /**
     * set the card number
     *
     * @param number the card number
     */
    public void setCreditCardNumber(CharSequence number) {
        // Unlike the other setters, this one changes neither visibility nor padding, because the
        // number line is never hidden here.
        cardNumberView.setText(number);
    }

    /**
     * set the expiry date
     *
     * @param expiry the expiry date
     */
    public void setExpiryDate(CharSequence expiry) {
        expiryView.setText(expiry);
        expiryView.setVisibility(View.VISIBLE);

        updatePadding();
    }

    /**
     * set sort code + account number
     *
     * @param sortCodeAccountNumber sort code + account number
     */
    public void setSortCodeAndAccountNumber(CharSequence sortCodeAccountNumber) {
        sortCodeAccountNumberView.setText(sortCodeAccountNumber);
        sortCodeAccountNumberView.setVisibility(View.VISIBLE);

        updatePadding();
    }

    /**
     * set bottom padding of the sub container
     */
    public final void updatePadding() {
        // Converts 5 dp to pixels for the current display, so the actual gap scales with screen
        // density.
        int padding = ScreenUtil.dpToPx(getContext(), 5);

        // Sets left, top and right padding to 0 and only the bottom to the computed value.
        // Repeated calls give the same result.
        subContainer.setPadding(0, 0, 0, padding);
    }
}
