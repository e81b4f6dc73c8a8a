package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.util.Random;

// A view which takes an array of resource IDs of drawable images and slideshows between them
class ImageSlideshowView extends FrameLayout {

  private ImageView frontView;
  private ImageView backView;
  private boolean frontIsActive;
  private Handler handler;

  private long animDuration = 800;

  private RoundedBitmapDrawable[] drawables = new RoundedBitmapDrawable[ 0 ];
  private int[] resIds = new int[ 0 ];

  private int index = 0;

  private boolean firstTick = true;

  public ImageSlideshowView( Context context) { super( context ); initViews( context ); }
  public ImageSlideshowView( Context context, AttributeSet attrs ) { super( context, attrs ); initViews( context ); }
  public ImageSlideshowView( Context context, AttributeSet attrs, int defStyleAttr ) { super( context, attrs, defStyleAttr ); initViews( context ); }

  private void initViews( final Context context ) {
    if( ZoomThemeUtils.getRetrySlideshowImages().length == 0 ) { return; }
    handler = new Handler( Looper.getMainLooper() );
    // Create two image views of identical size overlaid such that one is exactly on top of the other
    frontView = new ImageView( context );
    backView = new ImageView( context );
    frontView.setAlpha( 1f );
    backView.setAlpha( 0f );
    frontView.setScaleType( ImageView.ScaleType.CENTER_CROP );
    frontView.setAdjustViewBounds( true );
    backView.setScaleType( ImageView.ScaleType.CENTER_CROP );
    backView.setAdjustViewBounds( true );
    frontIsActive = true;
    addView( frontView );
    addView( backView );
    if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ) {
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setCornerRadius( DimensionUtils.dpToPx( ( int )( ZoomThemeUtils.getRetryImageCornerRadius() * ZoomSDK.currentCustomization.frameCustomization.sizeRatio ) ) );
      int borderWidth = (int) DimensionUtils.dpToPx(Math.max(ZoomThemeUtils.getRetryImageBorderWidth() == 0 ? 0 : 1, (int) (ZoomThemeUtils.getRetryImageBorderWidth() * ZoomSDK.currentCustomization.frameCustomization.sizeRatio) ) );
      gradientDrawable.setStroke( borderWidth, ZoomThemeUtils.getRetryImageBorderColor(context) );
      gradientDrawable.setColor( Color.TRANSPARENT );
      // Use this on devices that support it
      setBackground( gradientDrawable );
      setClipToOutline( true );// Enable clipping on API 21+
      setOutlineProvider( ViewOutlineProvider.BACKGROUND );// Use View's background to outline clipping path
    }
    loadDrawables();
  }

  private void loadDrawables() {
    // Optionally shuffle images
    if( ZoomSDK.currentCustomization.guidanceCustomization.enableRetryScreenSlideshowShuffle ) {
      // Shuffle
      int[] resIdsToShuffle = ZoomThemeUtils.getRetrySlideshowImages();
      Random rng = new Random();
      for( int i = 0; i < resIdsToShuffle.length; i++ ) {
        int rnd = rng.nextInt( resIdsToShuffle.length );
        int temp = resIdsToShuffle[ rnd ];
        resIdsToShuffle[ rnd ] = resIdsToShuffle[ i ];
        resIdsToShuffle[ i ] = temp;
      }
      resIds = resIdsToShuffle;
    }
    else {
      // Do not shuffle, keep the order
      resIds = ZoomThemeUtils.getRetrySlideshowImages();
    }
    drawables = new RoundedBitmapDrawable[ resIds.length ];
    for( int i = 0; i < resIds.length; i++ ) {
      // Load and decode the bitmap
      Bitmap bitmap = BitmapFactory.decodeResource( this.getResources(), resIds[ i ] );
      // Create a rounded bitmap drawable
      RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create( this.getResources(), bitmap );
      drawables[ i ] = drawable;
    }
    // Show the current image
    RoundedBitmapDrawable currentDrawable = drawables[ index ];
    frontView.setImageDrawable( currentDrawable );
  }

  // Start the slideshow
  final void start() {
    if( resIds.length == 0) { return; }
    if( handler == null ) { handler = new Handler( Looper.getMainLooper() ); }
    index = 0;
    firstTick = true;
    scheduleNext();
    showNext();
  }

  // Stop the slideshow
  final void stop() {
    if( handler != null ) {
      handler.removeCallbacksAndMessages( null );
      handler = null;
    }
  }

  // Show next image in back view
  private void showNext() {
    index = index == drawables.length-1 ? 0 : index+1;
    RoundedBitmapDrawable nextDrawable = drawables[ index ];
    if( frontIsActive ) { backView.setImageDrawable( nextDrawable ); }
    else { frontView.setImageDrawable( nextDrawable );  }
  }

  // Fade from top image to bottom image and bring top to top after duration
  private void crossFade() {
    // Fade to top image
    if( frontIsActive ) {
      backView.animate().alpha( 1f ).setDuration( animDuration );
      frontView.animate().alpha( 0f ).setDuration( animDuration );
    }
    // Fade to bottom image
    else {
      backView.animate().alpha( 0f ).setDuration( animDuration );
      frontView.animate().alpha( 1f ).setDuration( animDuration );
    }
    frontIsActive = !frontIsActive;
    // Allow room for crossFade animation to complete
    handler.postDelayed( new Runnable() { @Override public final void run() { showNext(); } }, animDuration );
  }

  // Crossfade to top image and then show next image in bottom image after fixed time interval
  private void scheduleNext() {
    if( !firstTick ) { crossFade(); }
    int durationToWait = ZoomSDK.currentCustomization.guidanceCustomization.retryScreenSlideshowInterval;
    if( firstTick ) { durationToWait /= 2; firstTick = false; }
    durationToWait = Math.max( 500, durationToWait );
    if( resIds.length > 1) { handler.postDelayed( new Runnable() { @Override public final void run() { scheduleNext(); } }, durationToWait ); }
  }

}
