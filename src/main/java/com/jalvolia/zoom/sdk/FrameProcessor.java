/*
 * Runs camera frames through SessionMetrics on one background thread and reports outcomes to
 * weakly held listeners on the activity's UI thread. getInstance supplies a single shared
 * processor. startPreSession (light mode) or startProcessing moves the SessionState machine,
 * processFrame hands at most one frame at a time to the executor, and the executor task analyzes
 * it and posts dispatchUiState or dispatchResult. finishSession, stopSession and cancelSession end
 * a session, and a Timer task armed by startProcessing ends it with a timeout when it is still
 * active hangTimeout ms after its first frame. stateLock guards sessionState checks across the
 * caller, executor and timer threads.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * This class processes frames of video.
 *
 */
final class FrameProcessor {

    /**
     * Held weakly so the processor does not keep the activity alive; once it has been collected,
     * dispatchUiState and dispatchResult post nothing.
     */
    private final WeakReference<Activity> activityRef;

    /**
     * Single-thread executor, so frame tasks run one at a time in submission order. It is assigned
     * only in the constructor and cancelSession shuts it down, so a cancelled instance rejects
     * every later frame until destroy and getInstance build a new one.
     */
    private ExecutorService executor;

    /**
     * Passed to onMessage; the frame task replaces it with SessionMetrics.getMessageType() only
     * while currentStep is DETECTING_FACE_EXPRESSION.
     */
    private PhoenixStatus userMessage = PhoenixStatus.SHOULD_NOT_SHOW_MESSAGE_NEUTRAL_EXPRESSION_DETECTED;
    /**
     * Public; the frame task and dispatchUiState read it to choose the UI callback, and
     * startPreSession resets it to DETECTING_LIGHT_MODE, which suppresses UI callbacks.
     */
    public ProcessingStep currentStep;
    private FaceStatus resultData;
    /**
     * Latest SessionMetrics.getStatus() value, or PROCESSING_COMPLETE_TIMED_OUT set by the hang
     * check; dispatchResult picks the callback from it, and onComplete receives it with
     * resultData.
     */
    private FaceResult processingResult;

    /**
     * The state machine for processing.
     */
    enum SessionState {
        /** A session was created but has not started yet. */
        NOT_STARTED,

        /** A pre-session is processing frames and waiting to start a zoom session. */
        PRE_SESSION,

        /** A session is processing frames. */
        PROCESSING,

        /** A session has just finished processing and we haven't stopped processing yet. */
        WAITING_TO_FINISH,

        /** The processing has been notified and is now finished. */
        FINISHED
    }
    /**
     * The start methods move it to PRE_SESSION or PROCESSING, the frame task to WAITING_TO_FINISH,
     * and the end methods to WAITING_TO_FINISH or FINISHED.
     */
    private SessionState sessionState = SessionState.NOT_STARTED;
    /** Lock for accessing the session state. */
    private final Object stateLock = new Object();

    /**
     * Its single thread runs the hang checks; the Timer object is also the lock for hangCheckTask
     * and sessionStartTime while the task is replaced or cancelled.
     */
    private final Timer timer = new Timer();
    private TimerTask hangCheckTask = null;

    /** The time the first frame arrived. */
    private Date sessionStartTime = null;

    /**
     * The total number of frames seen.
     */
    private int frameCount;

    /** Whether the processor is running in light mode. */
    private boolean lightMode = false;
    /** Whether the ready notification has yet to be sent. */
    private boolean readyToStart = true;
    /**
     * Recorded for every incoming frame, including frames dropped because no session is active or
     * another frame is in flight.
     */
    private Frame lastFrame;

    /**
     * Because only WeakReferences are stored, a caller must keep its own strong reference or its
     * callbacks silently stop once it is collected.
     */
    private ArrayList<WeakReference<ResultListener>> resultListeners;
    private ArrayList<WeakReference<PhoenixListener>> stateListeners;

    /**
     * Shared by all instances; the constructor sets sessionId to null so the first started session
     * gets a fresh UUID.
     */
    static volatile String sessionId = "";
    static volatile String transactionId = "";
    private static FrameProcessor instance;

    /** Number of ms for which the current processing step can be live. */
    private static final long hangTimeout = Math.min(Math.max(ZoomSDK.instance.config.livenessCheckNoInteractionTimeout == -1 ? ScreenUtils.DEFAULT_TIMEOUT : ZoomSDK.instance.config.livenessCheckNoInteractionTimeout, 40), 60) * 1500;

    // A semaphore for launching processing of frames.
    private Semaphore frameSemaphore = new Semaphore(1);

    // Set when we attempt to process a frame.
    private boolean processingFrame = false;

    /**
     * Gets the instance.
     *
     * @param activity The activity used to dispatch callbacks on.
     * @return The instance.
     */

    static synchronized FrameProcessor getInstance(Activity activity) throws Throwable {
        // Only the first call creates the processor and initializes SessionMetrics; later calls
        // return the same instance and ignore their activity, so callbacks keep going to the first
        // one.
        if (instance == null) {
            instance = new FrameProcessor(activity);
            SessionMetrics.initialize(activity, false);
        }
        return instance;
    }

    /**
     * Destroys the active instance.
     *
     */

    static synchronized void destroy() {
        if (instance != null) {
            // cancelSession runs first so that PRE_SESSION or PROCESSING becomes
            // WAITING_TO_FINISH, which stopSession then turns into FINISHED with
            // SessionMetrics.stop(true); stopSession alone would leave a PRE_SESSION as it is.
            instance.cancelSession();
            instance.stopSession(true);
            try {
                // Waits up to two seconds for a frame task already running; a timeout is only
                // logged, an interrupt is ignored, and the instance is dropped either way.
                if (!instance.executor.awaitTermination(2, TimeUnit.SECONDS)) {
                    Log.e("PhoenixHandler", "Unhandled error: Timeout while waiting for phoenix processing to stop.");
                }
            } catch (InterruptedException ignored) {

            }
            instance = null;
        }
    }

    /**
     * Prepares the processor for use.
     */
    static synchronized void prepare() {
        // Metrics are reset only when no processor exists, so a call during a live session leaves
        // them intact.
        if (instance == null) {
            SessionMetrics.reset();
        }
    }

    private FrameProcessor(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        executor = Executors.newSingleThreadExecutor();

        stateListeners = new ArrayList<>(2);
        resultListeners = new ArrayList<>(2);

        sessionId = null;
    }

    static void newTransactionId() {
        transactionId = UUID.randomUUID().toString();
    }

    /**
     * Adds a callback that listens to processing results.
     *
     * @param listener The callback.
     */
    final synchronized void addResultListener(ResultListener listener) {
        // Duplicates are allowed: adding the same listener twice gives two entries and two calls
        // per event, and removeResultListener drops both.
        resultListeners.add(new WeakReference<>(listener));
    }

    /**
     * Adds a callback that listens to processing state.
     *
     * @param listener The callback.
     */
    final synchronized void addStateListener(PhoenixListener listener) {
        stateListeners.add(new WeakReference<>(listener));
    }

    /**
     * Removes a result listener.
     */
    final synchronized void removeResultListener(ResultListener listener) {
        // Matches referents by identity and removes every matching entry; entries whose referent
        // was collected stay in the list.
        for (Iterator<WeakReference<ResultListener>> iter = resultListeners.iterator(); iter.hasNext();) {
            WeakReference<ResultListener> ref = iter.next();
            if (ref.get() == listener) {
                iter.remove();
            }
        }
    }

    /**
     * Removes a state listener.
     */
    final synchronized void removeStateListener(PhoenixListener listener) {
        for (Iterator<WeakReference<PhoenixListener>> iter = stateListeners.iterator(); iter.hasNext();) {
            WeakReference<PhoenixListener> ref = iter.next();
            if (ref.get() == listener) {
                iter.remove();
            }
        }
    }

    /**
     * Gets the last frame to be processed.
     *
     */
    final Frame getLastFrame() {
        // Not synchronized; returns whatever processFrame stored last, or null before the first
        // frame.
        return lastFrame;
    }

    final boolean isProcessing() {
        synchronized (stateLock) {
            // True only in PRE_SESSION or PROCESSING while no frame is being handled, so
            // processFrame drops frames arriving during analysis instead of queuing them.
            return (sessionState == SessionState.PRE_SESSION || sessionState == SessionState.PROCESSING) && !processingFrame;
        }
    }

    private static void refreshSessionId() {
        // A null or non-empty id is replaced with a fresh random UUID, so each started session
        // gets a new id; any other value is kept.
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        } else if (!sessionId.equals("")) {
            sessionId = UUID.randomUUID().toString();
        }
    }

    /**
     * Starts a pre-processing session.
     *
     * @return Whether the pre-session started.
     */
    final synchronized boolean startPreSession(Context context) {
        // These resets run before the state check, so they take effect even when the call returns
        // false.
        frameCount = 0;
        lightMode = true;
        readyToStart = true;

        currentStep = ProcessingStep.DETECTING_LIGHT_MODE;

        // A call in PROCESSING matches no case and returns true with the state unchanged;
        // SessionMetrics.canStart() can also veto the start.
        switch (sessionState) {
            case NOT_STARTED:
            case FINISHED:
                if (!SessionMetrics.canStart()) {
                    return false;
                }
                sessionState = SessionState.PRE_SESSION;
                if (SessionClient.isOnWifi(context)) {
                    SessionMetrics.onWifiDetected();
                }
                if (EncryptedConfigStore.isEnabled(context)) {
                    SessionMetrics.onEnabledCheck();
                }
                refreshSessionId();
                break;
            case WAITING_TO_FINISH:
                // Still handling the last session
                return false;
            case PRE_SESSION:
                return false;
        }

        return true;
    }

    /**
     * Starts processing.
     *
     * @return Whether processing started.
     */
    final synchronized boolean startProcessing(Context context, String s) {
        frameCount = 0;
        lightMode = false;

        // From an idle state or a pre-session, SessionMetrics.beginSession(s) must accept before
        // PROCESSING starts; WAITING_TO_FINISH resumes the previous metrics session; a call in
        // PROCESSING keeps it and only rearms the hang check.
        switch (sessionState) {
            case NOT_STARTED:
            case FINISHED:
            case PRE_SESSION:
                if (!SessionMetrics.beginSession(s)) {
                    return false;
                }
                sessionState = SessionState.PROCESSING;
                if (SessionClient.isOnWifi(context)) {
                    SessionMetrics.onWifiDetected();
                }
                if (EncryptedConfigStore.isEnabled(context)) {
                    SessionMetrics.onEnabledCheck();
                }
                refreshSessionId();
                break;
            case WAITING_TO_FINISH:
                SessionMetrics.resumeSession();
                sessionState = SessionState.PROCESSING;
                refreshSessionId();
                break;
            case PROCESSING:
                break;
        }

        synchronized (timer) {
            // Cancelling also clears sessionStartTime, so the hang clock restarts at the next
            // incoming frame.
            cancelHangTimer();

            hangCheckTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread; a session that is finished or finishing needs no
                    // timeout.
                    synchronized (stateLock) {
                        if (sessionState == SessionState.FINISHED || sessionState == SessionState.WAITING_TO_FINISH) {
                            return;
                        }
                    }

                    // hangTimeout, fixed at class load, clamps the configured timeout
                    // (ScreenUtils.DEFAULT_TIMEOUT when it is -1) to 40..60 and multiplies by
                    // 1500: a setting of 30 gives 40 * 1500 = 60000 ms, a setting of 100 gives
                    // 90000 ms.
                    if (sessionStartTime != null && new Date().getTime() - sessionStartTime.getTime() > hangTimeout) {
                        ErrorReporter.reportThrowable(new Throwable("Phoenix hang was detected"));
                        // stopSession moves PROCESSING to FINISHED, which makes queued frame tasks
                        // return, and cancels this task; the timeout callback is then posted
                        // through dispatchResult.
                        stopSession(false);
                        processingResult = FaceResult.PROCESSING_COMPLETE_TIMED_OUT;
                        dispatchResult();
                    }
                }
            };
            int livenessCheckNoInteractionTimeout = ZoomSDK.instance.config.livenessCheckNoInteractionTimeout;
            // The same clamped 40..60 value serves as the first delay in milliseconds, then the
            // check repeats every 10000 ms, so a hang is noticed up to ten seconds after
            // hangTimeout passes.
            timer.scheduleAtFixedRate(hangCheckTask, Math.min(Math.max(livenessCheckNoInteractionTimeout == -1 ? ScreenUtils.DEFAULT_TIMEOUT : livenessCheckNoInteractionTimeout, 40), 60), 10000);
        }

        SessionMetrics.setSessionId(sessionId);
        SessionMetrics.setSessionKey(SessionClient.getSessionKey(context));
        SessionMetrics.setLogTag(SessionMetrics.logTag);
        SessionMetrics.setModel(Build.MODEL);
        SessionMetrics.setPackageName(context.getPackageName());
        SessionMetrics.setVersion("8.12.1");
        SessionMetrics.setAppKey(AppConstants.getAppKey());

        return true;
    }

    private void cancelHangTimer() {
        synchronized (timer) {
            sessionStartTime = null;

            if (hangCheckTask != null) {
                hangCheckTask.cancel();
                hangCheckTask = null;
            }
        }
    }

    /**
     * Finishes the session.
     */
    final synchronized void finishSession() {
        boolean broadcast = false;
        synchronized (stateLock) {
            // Only an active or finishing session is finished, so SessionMetrics.finish(true) runs
            // once; a second call, or one before any start, does nothing.
            if (sessionState == SessionState.PRE_SESSION || sessionState == SessionState.PROCESSING || sessionState == SessionState.WAITING_TO_FINISH) {
                sessionState = SessionState.FINISHED;
                broadcast = true;
            }
        }
        if (broadcast) {
            SessionMetrics.finish(true);
        }
    }

    /**
     * Stops processing.
     *
     * @param broadcast Forwarded to SessionMetrics.stop.
     */

    final synchronized void stopSession(boolean broadcast) {
        boolean finished = false;
        synchronized (stateLock) {
            // A PRE_SESSION is not ended here, though its hang check is still cancelled below.
            if (sessionState == SessionState.PROCESSING || sessionState == SessionState.WAITING_TO_FINISH) {
                finished = true;
                sessionState = SessionState.FINISHED;
            }
        }

        cancelHangTimer();

        if (finished) {
            // Runs only when this call itself moved the state to FINISHED.
            SessionMetrics.stop(broadcast);
        }
    }

    /**
     * Forces processing to stop immediately.
     */
    final void cancelSession() {
        synchronized (stateLock) {
            if (sessionState == SessionState.PRE_SESSION || sessionState == SessionState.PROCESSING) {
                sessionState = SessionState.WAITING_TO_FINISH;
            }
        }

        cancelHangTimer();

        // No callback fires after this, even for results already posted to the UI thread, because
        // the notify methods read the lists only when they run.
        stateListeners.clear();
        resultListeners.clear();
        // A running task may finish, but new submissions are rejected, which processFrame catches.
        executor.shutdown();
    }

    /**
     * Processes a frame.
     *
     * @param data The byte array from the phone with the camera's current frame.
     * @param width The image's width.
     * @param height The image's height.
     * @param orientation The image's orientation.
     * @param isFrontCamera Whether the front-facing camera is in use.
     */
    final void processFrame(final byte[] data, final int width, final int height, final int orientation, final Boolean isFrontCamera) {
        lastFrame = new Frame(data, width, height);

        // The first frame after cancelHangTimer starts the hang clock.
        if (sessionStartTime == null) {
            sessionStartTime = new Date();
        }

        if (!isProcessing()) {
            return;
        }

        // One permit: a frame arriving while another is queued or running is dropped.
        if (!frameSemaphore.tryAcquire()) {
            return;
        }
        processingFrame = true;

        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (lightMode) {
                            synchronized (stateLock) {
                                if (sessionState != SessionState.PRE_SESSION) {
                                    return;
                                }
                            }

                            ++frameCount;
                            // The first three frames after either start method are counted but not
                            // analyzed; analysis begins with frame 4.
                            if (frameCount >= 4) {
                                SessionMetrics.analyzeFrame(data, isFrontCamera, width, height, orientation, true);

                                if (currentStep == ProcessingStep.DETECTING_FACE_EXPRESSION) {
                                    userMessage = SessionMetrics.getMessageType();
                                }

                                // update the ui
                                if (readyToStart) {
                                    // After onReady has been posted readyToStart is false, so
                                    // later pre-session frames send no UI callback.
                                    dispatchUiState();
                                }
                            }

                        } else {
                            synchronized (stateLock) {
                                if (sessionState == SessionState.FINISHED || sessionState == SessionState.WAITING_TO_FINISH) {
                                    return;
                                }
                            }

                            ++frameCount;
                            if (frameCount >= 4) {
                                SessionMetrics.analyzeFrame(data, isFrontCamera, width, height, orientation, false);

                                processingResult = SessionMetrics.getStatus();
                                resultData = SessionMetrics.getMode();

                                // Either check moves the session to WAITING_TO_FINISH, which stops
                                // further frames; a FINISHED state is never moved back.
                                if (processingResult.isFinal()) {
                                    synchronized (stateLock) {
                                        if (sessionState != SessionState.FINISHED) {
                                            sessionState = SessionState.WAITING_TO_FINISH;
                                        }
                                    }
                                }

                                if (processingResult == FaceResult.PROCESSING_COMPLETE_TIMED_OUT
                                        || processingResult == FaceResult.PROCESSING_COMPLETE_FAILURE
                                        || processingResult == FaceResult.PROCESSING_COMPLETE_SUCCESS) {
                                    synchronized (stateLock) {
                                        if (sessionState != SessionState.FINISHED) {
                                            sessionState = SessionState.WAITING_TO_FINISH;
                                        }
                                    }
                                }

                                dispatchResult();
                            }
                        }
                    } catch (Throwable t) {
                        // Exceptions are printed and swallowed so one failing frame does not stop
                        // later ones.
                        t.printStackTrace();
                    } finally {
                        // Always frees the slot so the next frame can be accepted.
                        processingFrame = false;
                        frameSemaphore.release();
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // Thrown after cancelSession shut the executor down; releasing the permit keeps the
            // flag and semaphore in step.
            processingFrame = false;
            frameSemaphore.release();
        }
    }

    private synchronized void dispatchUiState() {
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        if (currentStep == ProcessingStep.DETECTING_LIGHT_MODE) {
            return;
        }

        if (currentStep == ProcessingStep.READY_TO_START_ZOOM_SESSION) {
            // Cleared before posting, so onReady goes out at most once per pre-session;
            // startPreSession sets it back.
            if (readyToStart) {
                readyToStart = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyReadyToStart();
                    }
                });
            }
        } else {
            // The posted task passes userMessage as it is when the UI thread runs it, not when it
            // was posted.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyMessage();
                }
            });
        }
    }



    private synchronized void dispatchResult() {
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // Mid-analysis results produce no callback.
        if (processingResult == FaceResult.PROCESSING_COMPLETE_STILL_COMPUTING) {
            return;
        }

        if (processingResult == FaceResult.PROCESSING_COMPLETE_TIMED_OUT) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyTimedOut();
                }
            });
            return;
        }

        if (processingResult == FaceResult.PROCESSING_COMPLETE_FAILURE) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyFailure();
                }
            });
            return;
        }

        if (processingResult == FaceResult.PROCESSING_COMPLETE_SUCCESS) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifySuccess();
                }
            });
            return;
        }
        // Any other status goes to onComplete, which reads processingResult and resultData when
        // the UI thread runs it, so a later frame may already have overwritten them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyComplete();
            }
        });
    }

    private synchronized List<ResultListener> getResultListeners() {
        // Copies live referents into a new list so callbacks can add or remove listeners without
        // disturbing the iteration; collected entries are skipped but not pruned.
        List<ResultListener> ret = new ArrayList<>(resultListeners.size());
        for (WeakReference<ResultListener> ref : resultListeners) {
            ResultListener listener = ref.get();
            if (listener != null) {
                ret.add(listener);
            }
        }
        return ret;
    }

    private synchronized List<PhoenixListener> getStateListeners() {
        List<PhoenixListener> ret = new ArrayList<>(stateListeners.size());
        for (WeakReference<PhoenixListener> ref : stateListeners) {
            PhoenixListener listener = ref.get();
            if (listener != null) {
                ret.add(listener);
            }
        }
        return ret;
    }

    private synchronized void notifyTimedOut() {
        for (ResultListener listener : getResultListeners()) {
            listener.onTimeout();
        }
    }

    private synchronized void notifyFailure() {
        for (ResultListener listener : getResultListeners()) {
            listener.onFailure();
        }
    }

    private synchronized void notifySuccess() {
        for (ResultListener listener : getResultListeners()) {
            listener.onSuccess();
        }
    }

    private synchronized void notifyComplete() {
        for (ResultListener listener : getResultListeners()) {
            listener.onComplete(processingResult, resultData);
        }
    }

    private synchronized void notifyMessage() {
        for (PhoenixListener listener : getStateListeners()) {
            listener.onMessage(userMessage);
        }
    }

    private synchronized void notifyReadyToStart() {
        for (PhoenixListener listener : getStateListeners()) {
            listener.onReady();
        }
    }

    /**
     * A callback used to provide processing results to the SDK.
     */
    interface ResultListener {
        /**
         * A method called when processing times out.
         */
        void onTimeout();

        /**
         * A method called when processing fails.
         */
        void onFailure();

        /**
         * A method called when processing succeeds.
         */
        void onSuccess();

        /**
         * A method called when processing completes.
         *
         * @param result The result of processing.
         * @param data Further information about processing.
         */
        void onComplete(FaceResult result, FaceStatus data);
    }

    /**
     * A callback used to inform the SDK of ongoing processing.
     */
    interface PhoenixListener {
        /**
         * A method called when preprocessing is successful.
         */
        void onReady();

        /**
         * A method called when a processing message must be sent.
         *
         * @param message The type of message.
         */
        void onMessage(PhoenixStatus message);
    }

    /**
     * Represents one frame to be processed
     */
    static final class Frame {
        final byte[] data;
        final int width;
        final int height;

        Frame(byte[] data, int width, int height) {
            // Keeps the caller's array itself, so later changes to it show through lastFrame.
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }
}
