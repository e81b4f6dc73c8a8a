/*
 * Drives a face-scan session from setup to result for a view that launches the SDK screen.
 * onCreate validates the provider's license data, applies themed customizations and starts
 * asynchronous SDK initialization, which opens initGate when it ends. checkZoomStatus repeats the
 * checks, waits on that gate and maps the SDK status to an error code or a go-ahead. While the SDK
 * waits, processZoomSessionResultWhileZoomWaits stores the face map, face image and audit frames
 * in shared fields and tells the SDK to retry, cancel or hand off to zoomProcessed. finishZoom
 * then reads the activity result and routes each session status to a view action or an error code.
 */
package com.ixrerex.zoom.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ConditionVariable;
import android.util.Base64;
import android.util.TypedValue;

import com.jalvolia.zoom.sdk.ZoomAuditTrailType;
import com.jalvolia.zoom.sdk.ZoomCancelButtonCustomization;
import com.jalvolia.zoom.sdk.ZoomCustomization;
import com.jalvolia.zoom.sdk.ZoomExitAnimationStyle;
import com.jalvolia.zoom.sdk.ZoomFaceMapProcessor;
import com.jalvolia.zoom.sdk.ZoomFaceMapResultCallback;
import com.jalvolia.zoom.sdk.ZoomFeedbackCustomization;
import com.jalvolia.zoom.sdk.ZoomFrameCustomization;
import com.jalvolia.zoom.sdk.ZoomGuidanceCustomization;
import com.jalvolia.zoom.sdk.ZoomOvalCustomization;
import com.jalvolia.zoom.sdk.ZoomOverlayCustomization;
import com.jalvolia.zoom.sdk.ZoomResultScreenCustomization;
import com.jalvolia.zoom.sdk.ZoomSDK;
import com.jalvolia.zoom.sdk.ZoomSDKStatus;
import com.jalvolia.zoom.sdk.ZoomSessionResult;
import com.jalvolia.zoom.sdk.ZoomSessionStatus;
import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.commons.log.Log;
import com.ixrerex.commons.utils.FileUtil;
import com.ixrerex.commons.utils.ScreenUtil;
import com.ixrerex.core.environment.Environment;
import com.ixrerex.core.exceptions.MockException;
import com.ixrerex.core.mvp.presenter.Presenter;
import com.ixrerex.core.network.ErrorMock;
import com.ixrerex.core.util.ReflectionUtil;
import com.ixrerex.sdk.consent.UserConsent;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.exception.IxrerexErrorCase;
import com.ixrerex.sdk.provider.ZoomProvider;
import com.ixrerex.zoom.R;
import com.ixrerex.zoom.utils.RestartCondition;
import com.ixrerex.zoom.view.interactors.ZoomView;

import java.io.File;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Subclasses supply the error case, completion check and processing step, and reuse the shared
 * session state held in the public fields below.
 */
public abstract class ZoomPresenter extends Presenter<ZoomView> implements ZoomFaceMapProcessor {

	/**
	 * handleInternalError compares its count with this limit, so the first internal error restarts
	 * the scan and the second reports it.
	 */
	public static final int MAX_INTERNAL_ERRORS = 1;
	public static final int WEBP_QUALITY = 75;

	/**
	 * Must be set before onCreate runs; when it is null, onCreate reports error 1302 and does
	 * nothing else.
	 */
	public ZoomProvider zoomProvider;

	/**
	 * Decoded from the first audit-trail frame of the latest result; it stays null if no frames
	 * came back or if decoding failed.
	 */
	public Bitmap faceImage = null;
	public byte[] faceMap = null;
	public String sessionId = null;
	/**
	 * Absolute paths of the temporary frame files for the latest result; the files behind an
	 * earlier array are deleted before this array is replaced.
	 */
	public String[] frames = null;

	/**
	 * Copied from the provider in onCreate; the default retry branch compares zoomRetryCount with
	 * it.
	 */
	public int maxAttempts = 0;
	/**
	 * Incremented in finishZoom for unsuccessful and timed-out sessions only, and never reset in
	 * this class.
	 */
	public int zoomRetryCount = 0;
	public int internalErrorCount = 0;

	public ZoomCustomization zoomCustomization;

	/**
	 * Supplies the processing start timestamp and decides in checkZoomStatus whether a new scan
	 * may begin at all.
	 */
	public RestartCondition restartCondition = new RestartCondition();

	/**
	 * Holds the status from the last finishZoom call; it stays null until a successful activity
	 * result arrives.
	 */
	public ZoomSessionStatus lastSessionStatus;

	// opened once the ZoOm SDK initialization has completed
	public ConditionVariable initGate = new ConditionVariable();

	/**
	 * The gate starts closed, so checkZoomStatus waits until the initialization callback opens it.
	 */
	public ZoomPresenter() {
		initGate.close();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	public static void preload(Context context) {
		ZoomSDK.preload(context);
	}

	@Override
	public void onCreate() {
		// Every later step reads the provider, so a missing one is reported at once.
		if(zoomProvider == null) {
			getView().onError(new IxrerexError(getOcrLoadingFailed(), 0, 1302));
			return;
		}

		preload(getView().getActivity());
		ZoomSDK.setAuditTrailType(ZoomAuditTrailType.FULL_RESOLUTION);

		// The SDK must report exactly this version; any other version stops setup with error 1300.
		if(!"8.12.1".equals(ZoomSDK.version())) {
			getView().onError(new IxrerexError(getOcrLoadingFailed(), 0, 1300));
			return;
		}

		maxAttempts = zoomProvider.getZoomMaxAttempts();

		// The key is parsed only to test that it is valid and is then discarded. The PEM header,
		// which must end in a newline, and the footer are removed, and the Base64 body is decoded
		// into an X.509 RSA key. Any failure in these steps gives error 1210.
		try {
			String pemPublicKey = new String(zoomProvider.getZoomPublicKey());
			pemPublicKey = pemPublicKey.replace("-----BEGIN PUBLIC KEY-----\n", "");
			pemPublicKey = pemPublicKey.replace("-----END PUBLIC KEY-----", "");
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(pemPublicKey, Base64.DEFAULT));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");

			keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			getView().onError(new IxrerexError(getOcrLoadingFailed(), 0, 1210));
			return;
		}

		// A missing key or token is logged to analytics before error 1301 is shown; an analytics
		// failure is only logged, so the error is still reported.
		if(zoomProvider.getZoomKey() == null || zoomProvider.getZoomToken() == null) {
			try {
				IxrerexAnalytics.add(MobileEvents.customAlert(IxrerexAnalytics.getSessionId(), "zoomConfigInvalid", null));
			} catch (Exception e) {
				Log.printStackTrace(e);
			}

			getView().onError(new IxrerexError(getOcrLoadingFailed(), 0, 1301));
			return;
		}

		// Customizations are applied before initialization begins, so the SDK has the theme before
		// any scan screen opens.
		applyCustomizations();

		// The consent screen is only shown here; initialization still goes ahead after it.
		if(zoomProvider.isConsentRequired()) {
			getView().showUserConsent();
		}

		Log.d("test - initializeWithLicense");
		// The raw PEM text is passed to the SDK here, not the key parsed above.
		ZoomSDK.initializeWithLicense(getView().getActivity(), zoomProvider.getZoomKey(), zoomProvider.getZoomToken(), new String(zoomProvider.getZoomPublicKey()), true, new ZoomSDK.InitializeCallback() {

			@Override
			public void onCompletion(boolean b) {
				// The success flag is ignored and the gate opens either way; checkZoomStatus
				// learns the real result from ZoomSDK.getStatus.
				initGate.open();
			}
		});
	}

	/**
	 * Only request code 1002 is handled, and any result that is not RESULT_OK simply starts a new
	 * scan.
	 */
	public void finishZoom(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1002) {
			if(resultCode == Activity.RESULT_OK) {
				ZoomSessionResult result = data.getParcelableExtra("zoomsdk.signup.sessionResult");
				lastSessionStatus = result.getStatus();
				// When the mock hook throws, its message is read as a status name and replaces the
				// real status.
				try {
					ErrorMock.onZoomSessionMock();
				} catch (MockException e) {
					lastSessionStatus = ZoomSessionStatus.valueOf(e.getMessage());
				}
				Log.d("test - finishZoom, lastResult: " + lastSessionStatus.toString());

				Log.d(lastSessionStatus.toString());

				int errorCode = 0;
				switch (lastSessionStatus) {
					// These two cases fall through: they count a retry and then restart the scan,
					// as a context switch does without counting.
					case SESSION_UNSUCCESSFUL:
					case TIMEOUT:
						zoomRetryCount++;
					case CONTEXT_SWITCH:
						getView().startZoom();
						break;
					case REVERSE_PORTRAIT_NOT_ALLOWED:
					case LANDSCAPE_MODE_NOT_ALLOWED:
						getView().displayRotated();
						break;
					case USER_CANCELLED_VIA_HARDWARE_BUTTON:
						getView().userClickBack();
						break;
					case USER_CANCELLED_VIA_CLICKABLE_READY_SCREEN_SUBTEXT:
						getView().consentClicked(zoomProvider);
						break;
					case USER_CANCELLED:
						getView().userCanceled();
						break;
					// Statuses that map to a code are reported once, after the switch; the
					// internal-error cases report through handleInternalError instead.
					case CAMERA_PERMISSION_DENIED:
						errorCode = 1204;
						break;
					case LOCKED_OUT:
						errorCode = 1214;
						break;
					case GRACE_PERIOD_EXCEEDED:
						errorCode = 1209;
						break;
					case NON_PRODUCTION_MODE_LICENSE_INVALID:
						errorCode = 1203;
						break;
					case NON_PRODUCTION_MODE_NETWORK_REQUIRED:
						errorCode = 1208;
						break;
					case ENCRYPTION_KEY_INVALID:
						errorCode = 1210;
						break;
					case UNKNOWN_INTERNAL_ERROR:
						handleInternalError(1211, "zoomInternalError");
						break;
					case MISSING_GUIDANCE_IMAGES:
						handleInternalError(1212, "zoomMissingImages");
						break;
					case CAMERA_INITIALIZATION_ISSUE:
						handleInternalError(1213, "zoomCameraIssue");
						break;
					// The view gets the subclass's check of whether every part is finished, so it
					// can decide what to do next.
					case SESSION_COMPLETED_SUCCESSFULLY:
						getView().scanComplete(allPartsFinished());
						break;
				}

				if(errorCode != 0) {
					getView().onError(new IxrerexError(getOcrLoadingFailed(), 0, errorCode));
				}
			} else {
				getView().startZoom();
			}
		}
	}

	/**
	 * Runs while the SDK shows its waiting screen; each path must end in exactly one call to
	 * retry(), cancel() or zoomProcessed, which receives the callback.
	 */
	@Override
	public void processZoomSessionResultWhileZoomWaits(final ZoomSessionResult zoomSessionResult, final ZoomFaceMapResultCallback zoomFaceMapResultCallback) {
		ZoomSessionStatus status = zoomSessionResult.getStatus();
		// The start time is read before any frame work, so the time spent decoding and saving
		// frames is part of the measured processing.
		long processingStart = restartCondition.getStartedTimestamp();

		// Face data is kept only when there is no context switch and metrics exist; otherwise the
		// previous fields stay as they were.
		if(status != ZoomSessionStatus.CONTEXT_SWITCH && zoomSessionResult.getFaceMetrics() != null) {
			ArrayList<String> frames = new ArrayList<>();
			String[] auditTrail = zoomSessionResult.getFaceMetrics().getAuditTrailCompressedBase64();
			String[] lowQualityAuditTrail = zoomSessionResult.getFaceMetrics().getLowQualityAuditTrailCompressedBase64();
			faceMap = zoomSessionResult.getFaceMetrics().getFaceMap();
			// Full-quality frames come first, so the face image comes from the first of them when
			// there are any, and from the low-quality trail when there are none.
			if(auditTrail != null && auditTrail.length != 0) {
				Collections.addAll(frames, auditTrail);
			}
			if(lowQualityAuditTrail != null && lowQualityAuditTrail.length != 0) {
				Collections.addAll(frames, lowQualityAuditTrail);
			}
			if(frames.size() != 0) {
				// The older files are deleted only when the new result has frames, so a result
				// without frames leaves the earlier files in place.
				if(this.frames != null) {
					for(String frame : this.frames) {
						FileUtil.deleteFile(frame);
					}
					this.frames = null;
				}

				// The first frame becomes the face image and the rest go to files. For example, 3
				// full-quality and 2 low-quality frames give one face image and 4 files, tmp_0000
				// to tmp_0003.
				String faceFrame = frames.remove(0);
				ArrayList<String> framesList = new ArrayList<>();
				int i = 0;
				for(String frame : frames) {
					// A null frame is skipped without using up an index. The index is taken while
					// the file name is built, so a frame that fails to decode uses no index, while
					// one that fails to save leaves a gap.
					if(frame == null) continue;

					try {
						byte[] frameBytes = Base64.decode(frame, Base64.DEFAULT);

						File dataDir = Environment.getDataDirectory(getView().getContext());
						File frameFile = new File(dataDir, String.format(Locale.ENGLISH, "tmp_%04d", i++));
						// Each file is written with the credentials' session key, and a frame that
						// fails, even from running out of memory, is only logged and left out of
						// the list.
						FileUtil.saveToFile(frameBytes, frameFile, getView().getCredentialsModel().getSessionKey());
						framesList.add(frameFile.getAbsolutePath());
						System.gc();
					} catch (Exception | OutOfMemoryError e) {
						Log.printStackTrace(e);
					}
				}

				this.frames = framesList.toArray(new String[framesList.size()]);
				byte[] faceBytes = Base64.decode(faceFrame, Base64.DEFAULT);
				// decodeByteArray returns null for bytes it cannot decode, and a null image later
				// sends a completed session back to retry.
				faceImage = BitmapFactory.decodeByteArray(faceBytes, 0, faceBytes.length);

				sessionId = zoomSessionResult.getSessionId();
			}
		}

		// The face-metrics mock can clear the face map, the face image or both, to test the checks
		// in the success branch below.
		try {
			ErrorMock.onZoomFaceMetricsMock();
		} catch (MockException e) {
			if(e.getMessage() != null) {
				if(e.getMessage().equals("FACEMAP_NULL")) {
					faceMap = new byte[0];
				} else if(e.getMessage().equals("FACE_IMAGE_NULL")) {
					faceImage = null;
				} else if(e.getMessage().equals("FACEMAP_FACE_IMAGE_NULL")) {
					faceMap = new byte[0];
					faceImage = null;
				}
			}
		}

		try {
			ErrorMock.onZoomSessionMock();
		} catch (MockException e) {
			status = ZoomSessionStatus.valueOf(e.getMessage());
		}

		switch (status) {
			case SESSION_COMPLETED_SUCCESSFULLY:
				// Success needs a face image and a non-empty face map. When either one is missing,
				// an analytics alert is logged for each missing part and the SDK is told to retry
				// instead of processing.
				if(faceImage != null && faceMap != null && faceMap.length != 0) {
					zoomProcessed(processingStart, zoomSessionResult, zoomFaceMapResultCallback);
				} else {
					if(faceMap == null || faceMap.length == 0) {
						IxrerexAnalytics.add(MobileEvents.customAlert(IxrerexAnalytics.getSessionId(), "emptyFaceMap", null));
					}
					if(faceImage == null) {
						IxrerexAnalytics.add(MobileEvents.customAlert(IxrerexAnalytics.getSessionId(), "noFaceImage", null));
					}
					zoomFaceMapResultCallback.retry();
				}
				break;
			case LANDSCAPE_MODE_NOT_ALLOWED:
			case REVERSE_PORTRAIT_NOT_ALLOWED:
			// Rotation and context-switch results cancel here; finishZoom then shows the rotation
			// notice or starts the scan again.
			case CONTEXT_SWITCH:
				zoomFaceMapResultCallback.cancel();
				break;
			default:
				// Other statuses keep retrying while retries remain or no face image exists. For
				// example, with maxAttempts 3, a retry count of 3 and a stored face image, the
				// session is cancelled.
				if(zoomRetryCount < maxAttempts || faceImage == null) {
					zoomFaceMapResultCallback.retry();
				} else {
					zoomFaceMapResultCallback.cancel();
				}
		}
	}

	public ZoomSessionStatus getLastSessionStatus() {
		return lastSessionStatus;
	}

	public ZoomCustomization getZoomCustomization() {
		return zoomCustomization;
	}

	/**
	 * Every call logs its analytics event, even when the scan is then restarted, and a failure
	 * while logging does not stop the count.
	 */
	public final void handleInternalError(int errorCode, String analyticsEvent) {
		internalErrorCount++;

		try {
			IxrerexAnalytics.add(MobileEvents.customAlert(IxrerexAnalytics.getSessionId(), analyticsEvent, null));
		} catch (Exception e) {
			Log.printStackTrace(e);
		}

		// With a limit of 1, the first call restarts the scan; the second and later calls report
		// the given code through the view.
		if(internalErrorCount > MAX_INTERNAL_ERRORS) {
			getView().internalError(errorCode);
		} else {
			getView().startZoom();
		}
	}

	public abstract IxrerexErrorCase getOcrLoadingFailed();

	public abstract boolean allPartsFinished();

	public abstract void retry();

	public abstract void cancel(IxrerexError error);

	public abstract void zoomProcessed(long processingStart, ZoomSessionResult zoomSessionResult, ZoomFaceMapResultCallback zoomFaceMapResultCallback);

	/**
	 * Builds two customizations from the same attribute list: a low-light one and the normal one.
	 * Only the normal one is stored in zoomCustomization. A missing view or context skips all of
	 * this quietly.
	 */
	public final void applyCustomizations() {
		ZoomView view = getView();

		try {
			Context context;
			if(view != null) {
				context = view.getContext();
			} else {
				context = null;
			}

			if(context != null) {
				// This theme id is a static setting on the SDK class, so it applies to every
				// session.
				ZoomCustomization.activityThemeId = R.style.Theme_IxrerexZoom;

				int[] attributes = {
						R.attr.zoom_frameBackground,
						R.attr.zoom_overlayBackground,
						R.attr.zoom_scanOverlayFeedbackText,
						R.attr.zoom_scanOverlayFeedbackBackground,
						R.attr.zoom_scanOverlayProgress,
						R.attr.zoom_scanOverlayOval,
						R.attr.zoom_resultBackground,
						R.attr.zoom_resultForeground,
						R.attr.zoom_resultActivityIndicator,
						R.attr.zoom_resultAnimationBackground,
						R.attr.zoom_resultAnimationForeground,
						R.attr.zoom_uploadProgressTrack,
						R.attr.zoom_uploadProgressFill,
						R.attr.zoom_guidanceBackground,
						R.attr.zoom_guidanceForeground,
						R.attr.zoom_guidanceButtonTextNormal,
						R.attr.zoom_guidanceButtonTextHighlight,
						R.attr.zoom_guidanceButtonTextDisabled,
						R.attr.zoom_guidanceButtonBackgroundNormal,
						R.attr.zoom_guidanceButtonBackgroundHighlight,
						R.attr.zoom_guidanceButtonBackgroundDisabled,
						R.attr.zoom_guidanceButtonBorder,
						R.attr.zoom_guidanceReadyScreenOvalFill,
						R.attr.zoom_guidanceReadyScreenTextBackground,
						R.attr.zoom_guidanceRetryScreenOvalStroke,
						R.attr.zoom_guidanceRetryScreenImageBorder,
						R.attr.zoom_close_button_resource
				};

				Resources.Theme theme = context.getTheme();
				TypedValue value = new TypedValue();
				int themeId = R.style.Zoom_Customization_Lowlight;
				// A theme attribute can replace the default low-light style; when it resolves, its
				// data field holds the style's resource id.
				if(theme.resolveAttribute(R.attr.zoom_customization_lowlight, value, true)){
					themeId = value.data;
				}
				ZoomCustomization lowlightCustomization = buildCustomization(view, context, themeId, attributes);
				ZoomSDK.setLowLightCustomization(lowlightCustomization);

				// The same TypedValue is reused; when the normal attribute does not resolve, the
				// default style is used and the low-light value plays no part.
				themeId = R.style.Zoom_Customization;
				if(theme.resolveAttribute(R.attr.zoom_customization, value, true)){
					themeId = value.data;
				}
				ZoomCustomization customization = buildCustomization(view, context, themeId, attributes);
				zoomCustomization = customization;
				ZoomSDK.setCustomization(customization);
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
			if(view != null) {
				view.onError(new IxrerexError(getOcrLoadingFailed(), 0, 1400));
			}
		}
	}

	/**
	 * Reads colors and the close-button drawable from the given style and maps them onto the SDK's
	 * customization objects. Fixed values fill in the sizes, radii and timings.
	 */
	public final ZoomCustomization buildCustomization(ZoomView view, Context context, int customizationStyle, int[] attributes) {
		HashMap<String, String> analytics = new HashMap<>();
		HashMap<Integer, Object> values;
		TypedArray typedArray = null;

		try {
			// obtainStyledAttributes needs attribute ids in ascending order, so the array is
			// sorted in place. Because of this, the caller's array is sorted after the first call,
			// and typed-array index i matches attributes[i] after sorting.
			Arrays.sort(attributes);
			typedArray = context.getTheme().obtainStyledAttributes(customizationStyle, attributes);
			values = new HashMap<>();

			for(int i = 0; i < attributes.length; i++) {
				// The close button is the only resource attribute; it falls back to the white
				// close drawable, while every color that is not set falls back to 0.
				if(attributes[i] == R.attr.zoom_close_button_resource) {
					values.put(attributes[i], typedArray.getResourceId(i, R.drawable.zoom_close_white));
				} else {
					values.put(attributes[i], typedArray.getColor(i, 0));
				}
			}

			ZoomOvalCustomization ovalCustomization = new ZoomOvalCustomization();
			// Both progress colors come from the single progress attribute.
			ovalCustomization.progressColor1 = (Integer) values.get(R.attr.zoom_scanOverlayProgress);
			ovalCustomization.progressColor2 = (Integer) values.get(R.attr.zoom_scanOverlayProgress);
			ovalCustomization.strokeColor = (Integer) values.get(R.attr.zoom_scanOverlayOval);
			ovalCustomization.strokeWidth = ScreenUtil.dpToPx(context, 1.5f);

			ZoomFeedbackCustomization feedbackCustomization = new ZoomFeedbackCustomization();
			feedbackCustomization.backgroundColors = (Integer) values.get(R.attr.zoom_scanOverlayFeedbackBackground);
			feedbackCustomization.textColor = (Integer) values.get(R.attr.zoom_scanOverlayFeedbackText);

			ZoomFrameCustomization frameCustomization = new ZoomFrameCustomization();
			frameCustomization.backgroundColor = (Integer) values.get(R.attr.zoom_frameBackground);
			frameCustomization.cornerRadius = 0;
			frameCustomization.borderWidth = 0;
			frameCustomization.elevation = 0;

			ZoomCancelButtonCustomization cancelButtonCustomization = new ZoomCancelButtonCustomization();
			cancelButtonCustomization.customImage = (Integer) values.get(R.attr.zoom_close_button_resource);
			cancelButtonCustomization.setLocation(ZoomCancelButtonCustomization.ButtonLocation.CUSTOM);
			// The view must provide a custom location, since the button is set to CUSTOM
			// placement.
			cancelButtonCustomization.setCustomLocation(view.getCancelButtonLocation());

			ZoomResultScreenCustomization resultCustomization = new ZoomResultScreenCustomization();
			resultCustomization.backgroundColors = (Integer) values.get(R.attr.zoom_resultBackground);
			resultCustomization.foregroundColor = (Integer) values.get(R.attr.zoom_resultForeground);
			resultCustomization.activityIndicatorColor = (Integer) values.get(R.attr.zoom_resultActivityIndicator);
			resultCustomization.customActivityIndicatorRotationInterval = 800;
			resultCustomization.resultAnimationBackgroundColor = (Integer) values.get(R.attr.zoom_resultAnimationBackground);
			resultCustomization.resultAnimationForegroundColor = (Integer) values.get(R.attr.zoom_resultAnimationForeground);
			resultCustomization.resultAnimationSuccessBackgroundImage = 0;
			resultCustomization.showUploadProgressBar = true;
			resultCustomization.uploadProgressTrackColor = (Integer) values.get(R.attr.zoom_uploadProgressTrack);
			resultCustomization.uploadProgressFillColor = (Integer) values.get(R.attr.zoom_uploadProgressFill);

			ZoomOverlayCustomization overlayCustomization = new ZoomOverlayCustomization();
			overlayCustomization.backgroundColor = (Integer) values.get(R.attr.zoom_overlayBackground);
			overlayCustomization.showBrandingImage = false;
			overlayCustomization.brandingImage = 0;

			ZoomGuidanceCustomization guidanceCustomization = new ZoomGuidanceCustomization();
			guidanceCustomization.backgroundColors = (Integer) values.get(R.attr.zoom_guidanceBackground);
			guidanceCustomization.foregroundColor = (Integer) values.get(R.attr.zoom_guidanceForeground);
			guidanceCustomization.buttonTextNormalColor = (Integer) values.get(R.attr.zoom_guidanceButtonTextNormal);
			guidanceCustomization.buttonTextHighlightColor = (Integer) values.get(R.attr.zoom_guidanceButtonTextHighlight);
			guidanceCustomization.buttonTextDisabledColor = (Integer) values.get(R.attr.zoom_guidanceButtonTextDisabled);
			guidanceCustomization.buttonBackgroundNormalColor = (Integer) values.get(R.attr.zoom_guidanceButtonBackgroundNormal);
			guidanceCustomization.buttonBackgroundHighlightColor = (Integer) values.get(R.attr.zoom_guidanceButtonBackgroundHighlight);
			guidanceCustomization.buttonBackgroundDisabledColor = (Integer) values.get(R.attr.zoom_guidanceButtonBackgroundDisabled);
			guidanceCustomization.buttonBorderColor = (Integer) values.get(R.attr.zoom_guidanceButtonBorder);
			guidanceCustomization.buttonBorderWidth = 0;
			guidanceCustomization.buttonCornerRadius = 0;
			guidanceCustomization.readyScreenOvalFillColor = (Integer) values.get(R.attr.zoom_guidanceReadyScreenOvalFill);
			guidanceCustomization.readyScreenTextBackgroundColor = (Integer) values.get(R.attr.zoom_guidanceReadyScreenTextBackground);
			guidanceCustomization.readyScreenTextBackgroundCornerRadius = 5;
			// The consent subtext and its analytics entry are added only when the consent text for
			// this provider exists. The map is passed into the customization's constructor below.
			if (UserConsent.getHtmlText(getView().getContext(), zoomProvider) != null) {
				analytics.put("ac_crs", "6880e254-93ce-11ea-bb37-0242ac130002");
				guidanceCustomization.readyScreenSubtextAttributedString =
						"By clicking \"I'm ready\" you consent to Ixrerex collecting and disclosing your biometric data pursuant to its <u>" + "Privacy Policy</u>.";
				guidanceCustomization.readyScreenSubtextTextSize = 12;
			}
			guidanceCustomization.retryScreenImageBorderColor = (Integer) values.get(R.attr.zoom_guidanceRetryScreenImageBorder);
			guidanceCustomization.retryScreenImageBorderWidth = 2;
			guidanceCustomization.retryScreenImageCornerRadius = 0;
			guidanceCustomization.retryScreenOvalStrokeColor = (Integer) values.get(R.attr.zoom_guidanceRetryScreenOvalStroke);
			guidanceCustomization.retryScreenSlideshowInterval = 2000;
			guidanceCustomization.enableRetryScreenSlideshowShuffle = true;

			ZoomCustomization customization = new ZoomCustomization(analytics);
			customization.setResultScreenCustomization(resultCustomization);
			customization.setOverlayCustomization(overlayCustomization);
			customization.setOvalCustomization(ovalCustomization);
			customization.setFrameCustomization(frameCustomization);
			customization.setFeedbackCustomization(feedbackCustomization);
			customization.setCancelButtonCustomization(cancelButtonCustomization);
			customization.setGuidanceCustomization(guidanceCustomization);

			// These are set before the resource ids. The two fade-out resources are then replaced
			// by the platform fade-out when SplitCompat can be found, and set to 0 when the lookup
			// throws.
			customization.setExitAnimationSuccessCustom(ZoomExitAnimationStyle.RIPPLE_IN);
			customization.setExitAnimationUnsuccessCustom(ZoomExitAnimationStyle.RIPPLE_IN);
			customization.exitAnimationSuccessResourceID = R.anim.face_fade_out;
			customization.exitAnimationUnsuccessResourceID = R.anim.face_fade_out;

			try {
				if(ReflectionUtil.hasClass("com.google.android.play.core.splitcompat.SplitCompat")) {
					customization.exitAnimationSuccessResourceID = android.R.anim.fade_out;
					customization.exitAnimationUnsuccessResourceID = android.R.anim.fade_out;
				}
			} catch (Exception e) {
				customization.exitAnimationSuccessResourceID = 0;
				customization.exitAnimationUnsuccessResourceID = 0;
			}

			return customization;
		} finally {
			if(typedArray != null) {
				typedArray.recycle();
			}
		}
	}

	/**
	 * Returns true only when the SDK reports INITIALIZED. The same checks as onCreate come first,
	 * so a failure that stopped onCreate before initialization returns false here and never
	 * reaches the blocking wait.
	 */
	public boolean checkZoomStatus() {
		ZoomView view = getView();

		if(view == null) return false;

		// When no new scan may start, the view is told the scan is complete, using the subclass's
		// check of the parts.
		if(!restartCondition.canStart()) {
			view.scanComplete(allPartsFinished());
			return false;
		}

		if(!"8.12.1".equals(ZoomSDK.version())) {
			return false;
		}

		try {
			String pemPublicKey = new String(zoomProvider.getZoomPublicKey());
			pemPublicKey = pemPublicKey.replace("-----BEGIN PUBLIC KEY-----\n", "");
			pemPublicKey = pemPublicKey.replace("-----END PUBLIC KEY-----", "");
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(pemPublicKey, Base64.DEFAULT));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");

			keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			return false;
		}

		if(zoomProvider.getZoomKey() == null || zoomProvider.getZoomToken() == null) {
			return false;
		}

		// This blocks the calling thread until the initialization callback opens the gate, and the
		// gate never closes again afterwards.
		initGate.block();

		ZoomSDKStatus status = ZoomSDK.getStatus(view.getActivity());
		boolean init = false;
		int errorCode = 0;

		try {
			ErrorMock.onZoomSDKStatusMock();
		} catch (MockException e) {
			// The SDK-status mock replaces the real status by name, just as the session mocks do
			// in the other methods.
			status = ZoomSDKStatus.valueOf(e.getMessage());
		}

		switch (status) {
			case DEVICE_LOCKED_OUT:
				errorCode = 1107;
				break;
			case VERSION_DEPRECATED:
				errorCode = 1104;
				break;
			case DEVICE_NOT_SUPPORTED:
				errorCode = 1111;
				break;
			case LICENSE_EXPIRED_OR_INVALID:
				errorCode = 1110;
				break;
			case INVALID_DEVICE_LICENSE_KEY_IDENTIFIER:
				errorCode = 1103;
				break;
			case NETWORK_ISSUES:
				errorCode = 1102;
				break;
			case GRACE_PERIOD_EXCEEDED:
				errorCode = 1105;
				break;
			case NEVER_INITIALIZED:
				errorCode = 1100;
				break;
			case ENCRYPTION_KEY_INVALID:
				errorCode = 1112;
				break;
			// A rotated device shows the rotation notice and returns false without an error code.
			case DEVICE_IN_LANDSCAPE_MODE:
			case DEVICE_IN_REVERSE_PORTRAIT_MODE:
				getView().displayRotated();
				break;
			case INITIALIZED:
				init = true;
		}

		if(errorCode != 0) {
			getView().onError(new IxrerexError(getOcrLoadingFailed(), 0, errorCode));
		}
		return init;
	}
}
