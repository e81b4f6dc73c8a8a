/*
 * Shows an in-app message as a full-screen overlay: a web view fills a RelativeLayout, and a small
 * close button sits over its top-right corner. show puts the HTML in the arguments, adds the
 * fragment over android.R.id.content under a fixed tag, and registers a listener that removes it
 * by that tag. onAttach reads the arguments and may hide the status bar, onStart loads the page,
 * and onDestroy clears the window flags again. The close button, load errors and item clicks all
 * go through finish, which only tells the listener; the listener does the removal.
 */
package com.evdenor.manager.iam.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evdenor.manager.PIOCommonUtils;
import com.evdenor.manager.PIOInAppMessageManager;
import com.evdenor.manager.PIOLogger;
import com.evdenor.manager.R;

import java.net.URL;

/**
 * Fragment to show the interstitial content.
 */
public final class PIOMessageInterstitialFragment extends Fragment implements View.OnClickListener, EvdeNorWebView.EvdeNorWebViewEventListener {

    // Context
    private Context mContext;

    // Views
    private EvdeNorWebView mWebView;
    /**
     * Placed over the web view; a click on it closes the message.
     */
    private ImageButton mCloseButton;

    // Fragment interaction listener
    private OnFragmentInteractionListener mFragmentInteractionListener;

    // Data received as arguments
    private String mContent;
    /**
     * Read from the "url" argument; when set, onStart loads it instead of mContent. show never
     * sets it, so messages opened through show use the HTML path.
     */
    private URL mUrl;


    /**
     * Listener method to interact with parent activity.
     */
    interface OnFragmentInteractionListener {
        // Message content close event
        void onFragmentClosed(String fragmentTag);
    }

    /**
     * Data comes only through arguments, so this constructor takes no parameters.
     */
    public PIOMessageInterstitialFragment() {
        PIOLogger.v("PIOMIF init");
    }

    /**
     * Shows an in-app message's HTML over the activity's screen. The activity's fragment manager
     * is the parent: it removes the fragment under its tag when the fragment closes.
     */
    public static void show(FragmentActivity activity, String content) {
        Bundle arguments = new Bundle();
        // The key must match the one onAttach reads.
        arguments.putString("content", content);
        PIOMessageInterstitialFragment fragment = new PIOMessageInterstitialFragment();
        fragment.setArguments(arguments);
        FragmentManager manager = activity.getSupportFragmentManager();
        // The lambda finds the fragment by tag instead of holding a reference to it. If the
        // fragment was already removed, the lookup returns null and a second close does nothing.
        // The listener lives only in this instance's field and is not part of the arguments.
        fragment.registerOnFragmentInteractionListener(tag -> {
            Fragment closed = manager.findFragmentByTag(tag);
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            if(closed != null) manager.beginTransaction().remove(closed).commitAllowingStateLoss();
        });
        // This tag must equal the one finish passes, or the listener cannot find the fragment to
        // remove it.
        manager.beginTransaction().add(android.R.id.content, fragment, "PIOMessageInterstitialFragment")
                .commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        PIOLogger.v("PIOMIF onAttach");
        super.onAttach(context);

        Activity activity = getActivity();
        if(activity != null) {
            // Make the notification status bar hidden from the foreground
            if(PIOInAppMessageManager.getInstance(context).isStatusBarHidden()) {
                // Lets the window draw under the system bars while the status bar is hidden.
                // onDestroy clears this flag and the fullscreen flag set below.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
                // The display cutout mode only exists from API 28 on.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Lets content extend into the cutout on the short edges of the screen.
                    activity.getWindow().getAttributes().layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
            }
        }

        // onCreateView builds its views with this context, so it relies on onAttach having run
        // first.
        mContext = context;
        Bundle extras = getArguments();
        PIOLogger.v("PIOMIF extras: " + extras);
        if(extras != null) {
            mContent = extras.getString("content");
            // Returns null when no "url" argument was given, which sends onStart to the HTML path.
            mUrl = (URL)extras.getSerializable("url");
        } else {
            // Without arguments there is nothing to show, so the listener is asked to remove the
            // fragment.
            finish();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        PIOLogger.v("PIOMIF onCreateView");
        // The layout is built in code, and the container parameter is not used.
        RelativeLayout rootLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);

        mWebView = new EvdeNorWebView(mContext);
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(webViewLayoutParams);
        mWebView.registerEvdeNorWebViewEventListener(this);

        mCloseButton = new ImageButton(mContext);
        mCloseButton.setBackgroundResource(R.drawable.evdenor_ic_close);
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(
                PIOCommonUtils.dpToPx(mContext, 24), PIOCommonUtils.dpToPx(mContext, 24));
        closeBtnParams.setMargins(0, PIOCommonUtils.dpToPx(mContext, 5), PIOCommonUtils.dpToPx(mContext, 5), 0);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mCloseButton.setLayoutParams(closeBtnParams);
        mCloseButton.setOnClickListener(this);

        rootLayout.addView(mWebView);
        // The button is added after the web view, so it draws on top of it.
        rootLayout.addView(mCloseButton);

        return rootLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        PIOLogger.v("PIOMIF oS content: " + mContent);
        // Order of choice: the URL first, then non-empty HTML. With no URL and null or empty
        // content, the fragment closes.
        if(mUrl != null) {
            mWebView.loadUrl(mUrl.toString());
        } else if(!TextUtils.isEmpty(mContent)) {
            // The base URL and history URL are both null.
            mWebView.loadDataWithBaseURL(null, mContent, "text/html", "utf-8", null);
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        PIOLogger.v("PIOMIF oD");
        Activity activity = getActivity();
        if(activity != null) {
            // The no-limits flag is cleared whether or not the status bar was hidden.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // The setting is read again here rather than remembered from onAttach.
            if(PIOInAppMessageManager.getInstance(activity).isStatusBarHidden()) {
                View decorView = activity.getWindow().getDecorView();
                // Only the FULLSCREEN bit is removed, so LAYOUT_STABLE and any other bits are
                // kept.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        // Only the close button is handled; other views that call this listener do nothing.
        if(v.equals(mCloseButton)) finish();
    }

    /**
     * Method to register for callback events.
     *
     * @param fragmentInteractionListener OnFragmentInteractionListener object that implements the
     *                                    required callback methods to interact with the parent
     *                                    activity
     */
    protected void registerOnFragmentInteractionListener(
            OnFragmentInteractionListener fragmentInteractionListener) {
        PIOLogger.v("PIOMIF rOFIL");
        mFragmentInteractionListener = fragmentInteractionListener;
    }

    /**
     * Method to unregister for callback events.
     */
    protected void unregisterOnFragmentInteractionListener() {
        // After this, finish no longer reaches anything and the fragment stays on screen.
        mFragmentInteractionListener = null;
    }

    // webview events.
    @Override
    public void onReceivedError(int code, String description, String url) {
        PIOLogger.d("PIOMIF onReceivedError " + code + ", " + description + ", " + url);
        // Any load error closes the message instead of showing a broken page.
        finish();
    }

    @Override
    public void onPageLoadStarted(String url, Bitmap icon) {
        PIOLogger.d("PIOMIF onPageLoadStarted " + url);
    }

    @Override
    public void onPageLoadFinished(WebView view, String url) {
        PIOLogger.d("PIOMIF onPageLoadFinished " + url);
    }

    @Override
    public void onPageLoadProgressChanged(int percent) {
        PIOLogger.d("PIOMIF onPageLoadProgressChanged " + percent);
    }

    @Override
    public void onItemClick(String url) {
        PIOLogger.d("PIOMIF onItemClick " + url);
        // A tap on an item closes the message; the fragment does not open the URL itself.
        finish();
    }

    @Override
    public void onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // The insets are only logged, and layout does not change.
        PIOLogger.d("PIOMIF oAWI " + insets.toString());
    }

    /**
     * Notifies the registered listener that the fragment was closed.
     */
    private void finish() {
        PIOLogger.v("PIOMIF finish");
        // With no listener registered, finish does nothing and the fragment stays.
        if(mFragmentInteractionListener != null) {
            mFragmentInteractionListener.onFragmentClosed("PIOMessageInterstitialFragment");
        }
    }
}
