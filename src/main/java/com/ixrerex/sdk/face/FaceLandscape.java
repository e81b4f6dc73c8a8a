package com.ixrerex.sdk.face;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerex.commons.utils.ScreenUtil;

/**
 * The overlay that asks the user to turn the phone back to portrait: an image, a separator, a
 * title and an instruction.
 */
public class FaceLandscape {

    private final LinearLayout layout;
    private final ImageView image;
    private final android.view.View separator;
    private final TextView title;
    private final TextView instruction;

    public FaceLandscape(Context context) {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = ScreenUtil.dpToPx(context, 24);
        layout.setPadding(padding, padding, padding, padding);

        image = new ImageView(context);
        // A rounded-rectangle outline shaped like a phone, 48 by 80 dp, upright.
        GradientDrawable phone = new GradientDrawable();
        phone.setShape(GradientDrawable.RECTANGLE);
        phone.setCornerRadius(ScreenUtil.dpToPx(context, 6));
        // White until setImageColor replaces the stroke.
        phone.setStroke(ScreenUtil.dpToPx(context, 2), 0xFFFFFFFF);
        image.setImageDrawable(phone);
        layout.addView(image, new LinearLayout.LayoutParams(ScreenUtil.dpToPx(context, 48), ScreenUtil.dpToPx(context, 80)));

        separator = new android.view.View(context);
        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(context, 1));
        // The margins above and below match the 24 dp padding.
        separatorParams.setMargins(0, padding, 0, padding);
        layout.addView(separator, separatorParams);

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        layout.addView(title);

        instruction = new TextView(context);
        instruction.setGravity(Gravity.CENTER);
        layout.addView(instruction);
    }

    public CharSequence getContentDescription() {
        return layout.getContentDescription();
    }

    /**
     * Set on the whole layout, so it is read out for the overlay as a whole.
     */
    public void setContentDescription(CharSequence contentDescription) {
        layout.setContentDescription(contentDescription);
    }

    public void setImageColor(int color) {
        ((GradientDrawable) image.getDrawable()).setStroke(ScreenUtil.dpToPx(layout.getContext(), 2), color);
    }

    /**
     * The separator is a 1 dp line with no colour until this is called.
     */
    public void setSeperatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public void setTitle(CharSequence text, int color) {
        title.setText(text);
        title.setTextColor(color);
    }

    public void setInstruction(String text, int color) {
        instruction.setText(text);
        instruction.setTextColor(color);
    }

    /**
     * The caller must add this layout to its view hierarchy.
     */
    public LinearLayout getLayout() {
        return layout;
    }
}
