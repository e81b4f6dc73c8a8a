/*
 * Runs card registration inside a web view and reports one final result to the registration
 * instance kept by NofService. onCreate marks the window secure, builds an OkHttp-backed helper
 * and Gson, and binds the views. It then finds or creates the data fragment tagged
 * "DATA_FRAGMENT", sets up the WebView, and asks the fragment to fetch the registration page after
 * 500 ms. The fragment answers through the RegistrationView callbacks, and HTML is loaded with
 * NofService's registration URL as base. The page calls JsBridge (exposed to scripts as "webview")
 * and doPinFlow opens the PIN overlay, whose callbacks feed the fragment's OTP step. Terminal
 * paths such as back press, cancel, errors and completion call onResult and finish the activity.
 */
package com.quamera.nofsdk.request;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalnovex.netspay.host.OkhttpHelper;
import com.google.gson.Gson;
import com.quamera.nofsdk.R;
import com.quamera.nofsdk.util.LoadingDialog;
import com.quamera.nofsdk.util.Logger;
import com.quamera.nofsdk.util.NetworkChecker;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

/**
 * NofRegistrationWebViewActivity - Registration phase Activity. Loads the registration page in a web view
 * and triggers the PIN flow when the page requests it.
 */

public class NofRegistrationWebViewActivity extends AppCompatActivity implements
    PinOverlayFragment.PinCallback,
    NofRegistrationDataFragment.RegistrationView,
    DialogInterface.OnCancelListener {

  public static final String TAG = NofRegistrationWebViewActivity.class.getName();
  /**
   * Bound in initializeUiElements; must be set before initializeWebView and before onBackPressed,
   * which reads its history.
   */
  public WebView webView;
  public ProgressBar progressBar;

  public View backgroundOverlay;
  public View pinOverlayContainer;

  /**
   * Shared by the page-start, initial-load, back and result paths; every dismissal checks both
   * null and isShowing, so dismissing twice or before any show does nothing.
   */
  public LoadingDialog loadingDialog;
  /**
   * Replaced with a new Timer on each onPageStarted, and cancelled either in onPageFinished or by
   * its own timeout check.
   */
  public Timer pageTimeoutTimer;
  /**
   * Assigned in initializeDataFragment, which onCreate runs before initializeWebView, so JsBridge
   * is built with a non-null fragment.
   */
  public NofRegistrationDataFragment dataFragment;
  public OkhttpHelper okhttpHelper;
  public Gson gson;

  private Location getLastKnownLocation() {
    if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
        != PackageManager.PERMISSION_GRANTED) {
      return null;
    }
    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    if (locationManager == null) {
      return null;
    }
    Location location = null;
    for (String provider : locationManager.getProviders(true)) {
      location = locationManager.getLastKnownLocation(provider);
    }
    return location;
  }

 private void initializeTestWebView() {
  final WebSettings webSettings = this.webView.getSettings();
  webSettings.setJavaScriptEnabled(true);
  webSettings.setLoadsImagesAutomatically(true);
  webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
  webSettings.setDatabaseEnabled(true);

  WebViewClient testWebViewClient = new WebViewClient() {
      private void hideLoadingOverlay() {
          showLoadingOverlay(false);
      }

      private void showPinOverlay(FragmentManager fm) {
       showLoadingOverlay(false);
       pinOverlayContainer.setVisibility(View.VISIBLE);
       PinOverlayFragment fragment = new PinOverlayFragment();
       fragment.setCallback(NofRegistrationWebViewActivity.this);
       fm.beginTransaction().add(R.id.container_pin_overlay, fragment).commit();
      }

    @Override
    public void onPageFinished(WebView view, String url) {
      Logger.debug(TAG, "Page Finished: " + url);
      view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      Logger.debug(TAG, "Page started: " + url);

      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      Logger.debug(TAG, "Error on URL: " + failingUrl + ", Description: " + description + ", Code: " + errorCode);
      super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Logger.debug(TAG, "ShouldOverrideUrlLoading: " + url);
      if(url.equalsIgnoreCase("http://localhost/login.html")){
          FragmentManager fm = getSupportFragmentManager();
          showLoadingOverlay(true);
        new Handler().postDelayed(()->showPinOverlay(fm),2000);
      }else if(url.equalsIgnoreCase("http://localhost/test2.html")){
          webView.loadUrl("javascript:hideKeyboard();");

          showLoadingOverlay(true);
          new Handler().postDelayed(()->hideLoadingOverlay(),2000);
      }else {
          HashMap<String, String> headers = new HashMap<>();
          headers.put("Access-Control-Allow-Origin", "*");
          view.loadUrl(url, headers);
      }

      return true;
    }
  };
  webView.setWebViewClient(testWebViewClient);
  }


  /**
   * Enables JavaScript, turns off cross-origin file URL access and form data saving, and installs
   * a client that shows the loading dialog and arms a 30 second timeout for each page. It also
   * exposes JsBridge to page scripts, routes console output to Logger, and finally clears cache
   * and history so nothing from an earlier session is reused.
   */
  private void initializeWebView(){
    final WebSettings webSettings = this.webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setDatabaseEnabled(true);

    webSettings.setAllowUniversalAccessFromFileURLs(false);
    webSettings.setAllowFileAccessFromFileURLs(false);

    webSettings.setSaveFormData(false);

    WebViewClient webViewClient = new WebViewClient() {
      @Override
      public void onLoadResource(WebView view, String url) {
        Logger.debug(TAG, "onLoadResource: " + url);
        super.onLoadResource(view, url);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        Logger.debug(TAG, "Page Finished: " + url);

        // Stopping the timer here keeps the timeout check from firing for a page that did finish.
        if (pageTimeoutTimer != null) {
          pageTimeoutTimer.cancel();
          // Removes all cancelled tasks from this timer's task queue.
          pageTimeoutTimer.purge();
        }

        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          // Do nothing
        }

        // Closes the dialog opened in onPageStarted for this page.
        if (loadingDialog != null && loadingDialog.isShowing()) {
          loadingDialog.dismiss();
        }
        super.onPageFinished(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.debug(TAG, "Page started: " + url);

        // A destroyed activity can no longer show a dialog, so the load is reported as error 9979
        // and no dialog or timer is created.
        if (isDestroyed()) {
          onRegistrationError("9979");
          return;
        }

        if (!isFinishing()) {
          // The activity is passed as cancel listener, so cancelling this dialog goes through
          // onCancel to onBackPressed and ends registration.
          loadingDialog = LoadingDialog.show(NofRegistrationWebViewActivity.this, "Loading...",
              true, NofRegistrationWebViewActivity.this);
        }
        super.onPageStarted(view, url, favicon);

        // Schedules the task to be run in an interval
        pageTimeoutTimer = new Timer();
        // report an error if the page is still not finished loading after 30 seconds
        TimerTask pageTimeoutTask = new TimerTask() {
          // Progress below 100 means the page is still loading; the timer is cancelled first, so
          // the error is reported only once per page.
          private void checkPageTimeout(final WebView webView) {
            if (webView.getProgress() < 100) {
              Logger.debug(TAG, "Page Time out");
              pageTimeoutTimer.cancel();
              // Removes all cancelled tasks from this timer's task queue.
              pageTimeoutTimer.purge();

              if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
              }

              onRegistrationError("9979");
            }
          }

          // TimerTask.run executes on the Timer's own thread, while the WebView and the dialog
          // must be touched on the main thread, hence the post to the main looper.
          @Override
          public void run() {
            // post a runnable to the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                checkPageTimeout(view);
              }
            });
          }
        };
        // The first check runs after 30000 ms and then every 1000 ms until cancelled. For example,
        // a page finishing at 12 s cancels the timer before any check, while a page still at 80%
        // at 30 s fails on the first check.
        pageTimeoutTimer.schedule(pageTimeoutTask, 30000L, 1000);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.debug(TAG, "Error on URL: " + failingUrl + ", Description: " + description + ", Code: " + errorCode);
        super.onReceivedError(view, errorCode, description, failingUrl);
      }

      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Logger.debug(TAG, "Http Error occurred in url: "
          + request.getUrl() + ", Description: " + errorResponse.getReasonPhrase() + ", Code: " + errorResponse.getStatusCode());

        super.onReceivedHttpError(view, request, errorResponse);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        Logger.debug(TAG, "SSL Error: " + error.toString());

        if (error.getPrimaryError() == SslError.SSL_UNTRUSTED
            || error.getPrimaryError() == SslError.SSL_EXPIRED
            || error.getPrimaryError() == SslError.SSL_IDMISMATCH
            || error.getPrimaryError() == SslError.SSL_NOTYETVALID
            || error.getPrimaryError() == SslError.SSL_DATE_INVALID
            || error.getPrimaryError() == SslError.SSL_INVALID) {
          handler.cancel();
        } else {
          handler.proceed();
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug(TAG, "ShouldOverrideUrlLoading: " + url);

        // Any URL without "resend" is handed to an external ACTION_VIEW handler and the WebView
        // stays on its page. A URL such as ".../resend?x=1" falls through to the default handling
        // and loads in place.
        if (!url.contains("resend")) {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          startActivity(intent);

          return true;
        } else {
          return super.shouldOverrideUrlLoading(view, url);
        }

      }
    };

    // Page scripts reach JsBridge as window.webview; the bridge only receives the fragment as it
    // exists at this moment.
    webView.addJavascriptInterface(new JsBridge(dataFragment), "webview");
    webView.setWebViewClient(webViewClient);

    webView.setWebChromeClient(new WebChromeClient(){
      @Override
      public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.debug(TAG, "Webview Console: " + consoleMessage.message());
        return false;
      }
    });

    webView.getSettings().setAllowFileAccessFromFileURLs(false);
    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    webView.getSettings().setAllowFileAccess(false);
    webView.getSettings().setAllowContentAccess(true);
    // Clearing the cache and history just after setup means the first page loaded afterwards
    // starts with an empty history.
    webView.clearCache(true);
    webView.clearHistory();


  }

  /**
   * Reuses a fragment already registered under "DATA_FRAGMENT", or creates one with the helper and
   * Gson built in onCreate. setView runs in both cases so the fragment always reports to the
   * current activity. commitAllowingStateLoss lets the add go through even after the state has
   * been saved.
   */
  private void initializeDataFragment() {
    Fragment dataFragment = getSupportFragmentManager().findFragmentByTag("DATA_FRAGMENT");
    if (!(dataFragment instanceof NofRegistrationDataFragment)) {
      // fragment is not available yet (first instance of activity creation)
      // create a new fragment instance
      dataFragment = NofRegistrationDataFragment.newInstance(this, okhttpHelper, gson);
      getSupportFragmentManager().beginTransaction().add(dataFragment, "DATA_FRAGMENT").commitAllowingStateLoss();
    }
    this.dataFragment = (NofRegistrationDataFragment) dataFragment;
    this.dataFragment.setView(this);
  }

  /**
   * Binds the web view, spinner, overlays and toolbar. The custom toolbar stays visible only when
   * the theme gives no action bar and NofService supplies a navigation icon or background.
   */
  private void initializeUiElements() {
    this.webView = findViewById(R.id.wv_registration);
    this.progressBar = findViewById(R.id.pb_registration_loading);
    this.backgroundOverlay = findViewById(R.id.v_registration_backgroundoverlay);
    this.pinOverlayContainer   = findViewById(R.id.container_pin_overlay);
    Toolbar toolbar = findViewById(R.id.toolbarCst);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      // With a theme action bar, its up arrow is used instead (handled in onOptionsItemSelected)
      // and the custom toolbar is hidden.
      toolbar.setVisibility(View.GONE);
    }else{
      if(NofService.getNavigationIcon() != 0 || NofService.getNavigationBgColor() != null) {
        // Only a positive icon id is applied; a non-null background applies on its own, so either
        // setting alone keeps the toolbar.
        if (NofService.getNavigationIcon() > 0)
          toolbar.setNavigationIcon(NofService.getNavigationIcon());

        if (NofService.getNavigationBgColor() != null)
          toolbar.setBackground((NofService.getNavigationBgColor()));
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
      }else{
        toolbar.setVisibility(View.GONE);
      }
    }
  }

  private void onNavigationClick(View view){
    // Navigation and dialog cancel both go through onBackPressed, which ends registration with
    // code 9992.
    onBackPressed();
  }

  private void dismissLoadingDialog() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    Logger.debug(TAG, "onCancel...");
    onBackPressed();
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When the system recreates the activity with saved state, it finishes at once instead of
    // restoring, so an interrupted registration is not resumed.
    if(savedInstanceState!=null){
      Logger.debug(TAG,  " finish it");
      finish();
      return;
    }

    // prevent screen capture
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
        WindowManager.LayoutParams.FLAG_SECURE);

    setContentView(R.layout.activity_nofregistration_webview);

    NetworkChecker networkChecker = new NetworkChecker();
    Logger.debug(TAG, "onCreate Event");
    // The client from NetworkChecker is wrapped in OkhttpHelper; the helper and Gson reach the
    // data fragment only when it is newly created.
    OkHttpClient client = networkChecker.createClient();
    this.okhttpHelper = new OkhttpHelper(client);
    this.gson = new Gson();
    // Order matters: views first, then the fragment, then the WebView (which uses both), then the
    // page request.
    initializeUiElements();
    initializeDataFragment();
    Logger.debug(TAG,"initializeWebView");

    initializeWebView();

    loadRegistrationPage();
  }

   private void launchTestRegistrationPage() {
      webView.loadUrl("file:///android_asset/html_test_pages/placeholder_test/test.html");
  }

  /**
   * Shows the loading dialog and, 500 ms later on the calling thread's looper, asks the fragment
   * for the page. The fragment replies through onRegistrationRequestSuccess or
   * onRegistrationRequestFailure.
   */
  private void loadRegistrationPage() {
      Logger.debug(TAG,"loadRegistrationPage =="+isDestroyed()+" - "+isFinishing()+" ");
      if (isDestroyed()) {
          Logger.debug(TAG,"come to here");
          onRegistrationError("9979");
      } else {
          loadingDialog = LoadingDialog.show(NofRegistrationWebViewActivity.this, "Loading...",
                  true, NofRegistrationWebViewActivity.this);
          Handler handler = new Handler(Looper.myLooper());
          handler.postDelayed(this::retryRegistrationPage, 500);
      }
  }

  private void retryRegistrationPage() {
    dataFragment.loadRegistrationPage();
  }

  /**
   * Closes the dialog and finishes before reporting, so the result arrives while the activity is
   * already finishing.
   */
  private void returnResult(boolean isSuccess, String result) {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    finish();
    if (NofService.getRegistrationInstace() != null) {
      NofService.getRegistrationInstace().onResult(isSuccess, result);
    }
  }

  @Override
  public void onDestroy() {
    Logger.debug(TAG, "onDestroy aaa");
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        this.onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onBackPressed() {

    // The history is only walked for logging; back never navigates inside the web view.
    WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
    Logger.debug(TAG, "webview url history size(): " + mWebBackForwardList.getSize());

    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }

    for (int i = 0; i < mWebBackForwardList.getSize(); i++) {
      WebHistoryItem item = mWebBackForwardList.getItemAtIndex(i);
      String itemUrlString = item.getOriginalUrl();
      Logger.debug(TAG, "webview url history(" + i + "): " + itemUrlString);
    }

    VGuardService.onActivityPaused();
      // Back always ends registration as a failure with code 9992.
      returnResult(false, "9992");
  }

  /**
   * Marshals to the UI thread so the overlay can be toggled from any thread.
   */
  private void showLoadingOverlay(final boolean isVisible) {
    runOnUiThread(() -> setOverlayVisible(isVisible));
  }

  private void setOverlayVisible(boolean isVisible) {
    if (isVisible) {
      this.backgroundOverlay.setVisibility(View.VISIBLE);
      this.progressBar.setVisibility(View.VISIBLE);
    } else {
      this.backgroundOverlay.setVisibility(View.GONE);
      this.progressBar.setVisibility(View.GONE);
    }
  }
  /**
   * Shows the PIN container and adds the overlay only if no fragment is registered under
   * "PIN_OVERLAY_FRAGMENT", so repeated requests do not stack overlays. The key parts, server
   * random, prompt text and two fixed codes are passed to the fragment unchanged.
   */
  private void showPinFragment(final String serverRandom,final String nofEncPublicKeyModulus,final String nofEncPublicKeyExponent){
   Logger.debug(TAG, "doPinFlow - serverRandom : "+serverRandom);
   pinOverlayContainer.setVisibility(View.VISIBLE);
   FragmentManager fm = getSupportFragmentManager();
   Fragment pinFragment = fm.findFragmentByTag("PIN_OVERLAY_FRAGMENT");
   if (!(pinFragment instanceof PinOverlayFragment)) {
      PinOverlayFragment pinOverlay = PinOverlayFragment.getInstance(nofEncPublicKeyModulus, nofEncPublicKeyExponent, serverRandom, "Please enter your card PIN", "9999", "8888");
      pinOverlay.setCallback(this);
     fm.beginTransaction().add(R.id.container_pin_overlay, pinOverlay,
         "PIN_OVERLAY_FRAGMENT").commit();
   }
  }

  @Override
  public void doPinFlow(final String nofEncPublicKeyModulus, final String nofEncPublicKeyExponent,final String serverRandom) {
    runOnUiThread(() -> {
        showPinFragment(serverRandom, nofEncPublicKeyModulus, nofEncPublicKeyExponent);
    });
  }

  @Override
  public void pinBlockSuccess(String encPinBlock, int failedAttempts, String errMessage) {
    // Hands the encrypted PIN block, failed-attempt count and message to the fragment, which loads
    // the OTP page.
    dataFragment.loadOtpPage(encPinBlock, failedAttempts, errMessage);
  }

  @Override
  public void pinBlockFailure(String errorMessage) {
    // A PIN failure ends registration, using the failure message as the reported error code.
    onRegistrationError(errorMessage);
  }

  @Override
  public void onRegistrationRequestSuccess(String webpageContent) {
    // The WebView must be driven from the main thread, so loading is posted there whatever thread
    // the fragment calls from.
    new Handler(Looper.getMainLooper()).post(() -> loadRegistrationHtml(webpageContent));

  }

  private void loadRegistrationHtml(String webpageContent) {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    Logger.debug(TAG, "NofService.getNofWebRegistrationUrl():" + NofService.getNofWebRegistrationUrl());
    // Using NofService's registration URL as base gives the inline HTML that origin and resolves
    // its relative links.
    webView.loadDataWithBaseURL(NofService.getNofWebRegistrationUrl(), webpageContent, "text/html", StandardCharsets.UTF_8.name(), null);
  }

  @Override
  public void onRegistrationRequestFailure(String responseCode) {
    // Only the dialog dismissal is posted to the main thread; the result and finish run at once on
    // the calling thread.
    new Handler(Looper.getMainLooper()).post(this::dismissLoadingDialog);

    Registration registrationInstance = NofService.getRegistrationInstace();
    if (registrationInstance != null) {
      registrationInstance.onResult(false, responseCode);
    }

    finish();
  }

  @Override
  public void onRegistrationResponseNotFound() {
    Logger.debug(TAG, "Registration response not found");

    Registration registrationInstance = NofService.getRegistrationInstace();
    if (registrationInstance != null) {
      registrationInstance.onResult(false, "9996");
      finish();
    } else {
      Logger.debug(TAG, "Could not retrieve Registration Instance");
    }
  }

  @Override
  public void onRegistrationCompleted(String encRegisterJwe) {
    Registration registrationInstance = NofService.getRegistrationInstace();
    if (registrationInstance != null) {
      // A non-null JWE is delivered as success after a 700 ms delay through completeRegistration;
      // a null one is reported as failure with a null result immediately.
      if(encRegisterJwe!=null){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> completeRegistration(registrationInstance, encRegisterJwe), 700);
      }else{
        registrationInstance.onResult(false, null);
        finish();
      }
    } else {

      Logger.debug(TAG, "Could not retrieve Registration Instance");
    }
  }

  private void completeRegistration(Registration registrationInstance, String encRegisterJwe) {
    registrationInstance.onResult(true, encRegisterJwe);
    finish();
  }

  @Override
  public void onProcessError(String errorCode) {
    Registration registrationInstance = NofService.getRegistrationInstace();
    if (registrationInstance != null) {
        registrationInstance.onResult(false, errorCode);
        finish();
    } else {
      Logger.debug(TAG, "Could not retrieve Registration Instance");
    }
  }

  @Override
  public void onRegistrationError(String errorCode) {
    Logger.debug(TAG, "Registration error: " + errorCode);

    Registration registrationInstance = NofService.getRegistrationInstace();
    if (registrationInstance != null) {
      registrationInstance.onResult(false, errorCode);
      finish();
    } else {
      Logger.debug(TAG, "Could not retrieve Registration Instance");
    }
  }


  @Override
  public void onRegistrationPinRequestSuccess(String webPageContent) {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    Logger.debug(TAG, "NofService.getNofWebRegistrationUrl():" + NofService.getNofWebRegistrationUrl());
    webView.loadDataWithBaseURL(NofService.getNofWebRegistrationUrl(), webPageContent, "text/html", StandardCharsets.UTF_8.name(), null);
  }

  @Override
  public void onRegistrationPinRequestFailure(String responseCode) {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    Registration registrationInstance = NofService.getRegistrationInstace();
    if (registrationInstance != null) {
      registrationInstance.onResult(false, responseCode);
    }

    finish();
  }

  public class JsBridge {

    /**
     * Held weakly, so the bridge does not keep the fragment alive after it is destroyed.
     */
    public WeakReference<NofRegistrationDataFragment> fragmentRef;

    public JsBridge(NofRegistrationDataFragment dataFragment) {
      this.fragmentRef = new WeakReference<>(dataFragment);
    }

    public final boolean isFragmentAlive() {
      // True only when the reference exists and the fragment has not been garbage collected.
      return this.fragmentRef != null && this.fragmentRef.get() != null;
    }

    @JavascriptInterface
    public void processSecureResponse(String secureResponse) {
      Logger.debug(TAG, "Webview JS called: processSecureResponse(secureResponse)");

      if (isFragmentAlive()) {
        dataFragment.onReceiveRegistrationResponseJwe(secureResponse);
      }
    }

    @JavascriptInterface
    public void processRegistrationResponse(String secureResponse) {
      Logger.debug(TAG, "Webview JS called: processRegistrationResponse(jwe)");

        if (isFragmentAlive()) {
          dataFragment.onReceiveRegistrationPinResponseJwe(secureResponse);
        } else {
          Logger.debug(TAG,"Fragment not reachable");
        }
    }

    @JavascriptInterface
    public void processPin(String secureResponse) {
      Logger.debug(TAG, "Webview JS called: processPin(jwe)");

      if (isFragmentAlive()) {

        fragmentRef.get().onReceiveRegistrationResponseJwe(secureResponse);

      }else {
        Logger.debug(TAG,"Fragment not reachable");
      }
    }

    /**
     * Passes the page's error code to the fragment, which reports it back through onProcessError.
     */
    @JavascriptInterface
    public void processError(String errorCode) {
      Logger.debug(TAG, "Webview JS called: processError(errorCode)");

        if (isFragmentAlive()) {

          dataFragment.onReceiveProcessError(errorCode);

        }
    }

  }

}
