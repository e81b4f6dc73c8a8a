/*
 * Warning dialog for an outdated SDK version: once its buttons are enabled it fills in the logo,
 * header and message, then keeps the action button disabled for seven seconds through a
 * CountDownTimer before enabling it. Pressing the button tells the host activity the warning was
 * dismissed, while cancelling stops the timer and turns off host navigation.
 */
package com.jalvolia.zoom.sdk;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.core.content.ContextCompat;

public final class VersionWarningFragment extends ZoomBaseDialogFragment {
    @Override
    public final void onCreate(Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }
    // This countdown timer prevents users from skipping past the warning without reading
    private CountDownTimer countDownTimer = null;

    @Override
    protected final void onButtonsEnabled(  ) {
        dialogImage.setImageDrawable( ContextCompat.getDrawable( getActivity(), R.drawable.zoom_logo_big ) );
        dialogImage.setVisibility( View.VISIBLE);
        headerView.setText( "Version Warning" );
        setTextLines("You are using an outdated version of ZoOm in a non-production App.\n\nPlease let the application owner know that this application needs to be upgraded." );
        subtextView.setVisibility( View.VISIBLE );
        subtextView.setText( "" );
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ) { headerView.setLetterSpacing( 0.05f ); }
        actionButton.setText( "One Moment" );
        actionButton.setEnabled( false );
        // 7000 ms in total with 1000 ms ticks; onTick is empty, so only onFinish matters, firing
        // once after seven seconds.
        countDownTimer = new CountDownTimer( 7000, 1000 ){
            @Override
            public final void onTick( final long l ) {
            }

            @Override
            public final void onFinish(  ) {
                actionButton.setText("" );
                actionButton.setEnabled( true );
            }
        }.start();
    }

    @Override
    protected final void onStyleUpdated(  ) {

    }

    @Override
    public final void onPause() {
        super.onPause();
        // A pause before the seven seconds end stops onFinish from running, so the timer will not
        // re-enable the button.
        if( countDownTimer != null ) { countDownTimer.cancel(); countDownTimer = null; }
    }

    @Override
    protected final void onCancelled(  ) {
        if( countDownTimer != null ) { countDownTimer.cancel(); countDownTimer = null; }
        HostActivity hostActivity = ( HostActivity )getActivity();
        // getActivity returns null once the fragment is detached, hence the check.
        if (hostActivity != null) {
            hostActivity.setNavigationEnabled(false);
        }
    }

    @Override
    protected final void onActionTriggered(  ) {
        HostActivity hostActivity = ( HostActivity )getActivity();
        if( hostActivity != null ) {
            hostActivity.onVersionWarningDismissed();
        }
    }
}
