/*
 * Submits session reports for posting and keeps an encrypted copy on disk when a post fails, so it
 * can be sent again later. submitReport builds the reason list and starts a LowPriorityThread
 * running a ReportPostTask. The ProcessingCallback attached to that task schedules a CacheReadTask
 * on success and runs a CacheWriteTask on failure. CacheWriteTask encrypts the serialized report
 * into a randomly named cache file, using a key derived from that name. readCachedReport later
 * decrypts one such file, deletes it and returns the report so it can be posted again with the
 * flag set to true.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

class SessionResultCache {
    static void scheduleCacheRead(Context context) {
        new CacheReadTask(context).execute(new Void[0]);
    }

    /**
     * Gate checked by submitReport; reports are built only while the store is active.
     */
    static boolean isEnabled() {
        return EncryptedConfigStore.isActive();
    }

    enum ExitReason {
        USER_CANCELLED,
        USER_FAILED,
        USER_WAS_SUCCESSFUL,
        USER_TIMED_OUT,
        SESSION_CONTEXT_SWITCH
    }

    private static byte[] deriveKey(Context context, String otherPartOfFileName) throws Exception {
        // The key depends on the file name, so a cached file can only be read back under the name
        // it was written with.
        return KeyDerivation.derive(EncryptedConfigStore.getKeyMaterial(context), "".concat(String.valueOf(otherPartOfFileName)));
    }

    static final class CacheWriteTask extends AsyncTaskBase {
        private static boolean enabled = true;
        private SessionReport report;

        CacheWriteTask(Context context, SessionReport report2) {
            super(context);
            this.report = report2;
        }

        @Override
        final void doWork() {
            if (enabled || this.appContext != null) {
                // 22 random chars form the file name, and that name also goes into the key.
                String fileName = "".concat(String.valueOf(DimensionUtils.randomChars(22, 22)));

                File file = new File(this.appContext.getCacheDir(), fileName);

                try {
                    byte[] plain = this.report.serialize();
                    byte[] key = deriveKey(this.appContext, fileName);
                    byte[] encrypted = new ByteCipher(key).encrypt(plain);
                    OutputStream stream = new FileOutputStream(file);
                    try {
                        stream.write(encrypted);
                    } finally {
                        stream.close();
                    }
                } catch (Exception e) {
                    // Failures are only printed, and the report is still cleared below, so a
                    // report that could not be written is lost.
                    e.printStackTrace();
                }

                this.report = null;
                return;
            }
            throw new AssertionError();
        }
    }

    /**
     * Being synchronized, two concurrent calls cannot pick and delete the same file.
     */
    private static synchronized SessionReport readCachedReport(Context context) {
        SessionReport sessionReport;

        File[] files = context.getCacheDir().listFiles();
        File fileCached = null;
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("")) {
                    fileCached = f;
                    break;
                }
            }
        }
        if (fileCached != null) {
            // The file is deleted whether decryption succeeds, fails with an Exception, or throws
            // any other Throwable, so a file that cannot be read is not picked again on the next
            // call.
            try {
                sessionReport = SessionReport.deserialize(
                        CameraSettings.readDecrypted(fileCached, deriveKey(
                                context, fileCached.getName())));
            } catch (Exception e) {
                e.printStackTrace();
                sessionReport = null;
            } catch (Throwable th) {
                fileCached.delete();
                throw th;
            }
            fileCached.delete();
            return sessionReport;
        }

        return null;
    }

    static final class CacheReadTask extends AsyncTaskBase {
        private static boolean enabled;

        CacheReadTask(Context context) {
            super(context);
        }

        @Override
        final void doWork() {
            if (enabled || this.appContext != null) {
                Context applicationContext = this.appContext.getApplicationContext();
                SessionReport postEventThread = SessionResultCache.readCachedReport(applicationContext);
                if (postEventThread != null) {
                    // The flag passed here is true, whereas submitReport passes false for fresh
                    // reports.
                    Thread postEventThread2 = new LowPriorityThread(new ReportPostTask(applicationContext.getApplicationContext(), applicationContext, postEventThread, true));
                    // Priority is lowered here and again inside LowPriorityThread.run.
                    postEventThread2.setPriority(1);
                    postEventThread2.start();
                    return;
                }
                return;
            }
            throw new AssertionError();
        }

        static {
            enabled = true;
        }
    }

    /**
     * Ties cache handling to the result of a post: success sends one cached report, and failure
     * stores this report for a later attempt.
     */
    static final class ProcessingCallback extends SessionClient.CompletionListener {
        private final Context context;
        private final SessionReport report;

        ProcessingCallback(Context context2, SessionReport report2) {
            // Stores the application context, which outlives any single activity.
            this.context = context2.getApplicationContext();
            this.report = report2;
        }

        @Override
        public final void onSuccess() {
            SessionResultCache.scheduleCacheRead(this.context);
        }

        @Override
        public final void onFailure() {
            new CacheWriteTask(this.context, this.report).execute(new Void[0]);
        }
    }

    /**
     * Builds the reason list from the exit outcome and shared session state, then posts the report
     * on a low-priority thread. A report is sent only when the store is active and at least one of
     * the token, audit trail or face result is present.
     */
    static void submitReport(Context context, Boolean succeeded, ExitReason exitReason, String auditTrail, com.jalvolia.zoom.sdk.libs.as faceModelResult, String extraInfo) {
        ArrayList<String> reason = new ArrayList<>();
        if (!isEnabled()) {
            return;
        }
        String sessionToken = SessionState.getToken(EncryptedConfigStore.getCount());
        // Example: an empty token, an empty auditTrail and a null faceModelResult skip the report,
        // and any one of them being present is enough. A null auditTrail throws here when the
        // token is empty.
        if (!sessionToken.equals("") || !auditTrail.equals("") || faceModelResult != null) {
            boolean isFlagged = SessionState.isFlagged();
            LivenessState livenessState = SessionState.getLivenessState();

            reason.add(NonceStringMixer.mixInChars(StringKeys.keyOne));
            reason.add(NonceStringMixer.mixInChars(StringKeys.keyTwelve));

            FaceResult processingResult = SessionState.getProcessingResult();
            // A finished processing result decides the entry on its own; otherwise the exit reason
            // and succeeded add their own entries.
            if (processingResult == FaceResult.PROCESSING_COMPLETE_SUCCESS) {
                reason.add(NonceStringMixer.mixInChars(StringKeys.keyEleven));
            } else if (processingResult == FaceResult.PROCESSING_COMPLETE_TIMED_OUT) {
                reason.add(NonceStringMixer.mixInChars(StringKeys.keyFour));
            } else {
                if (exitReason == ExitReason.USER_CANCELLED) {
                    reason.add(NonceStringMixer.mixInChars(StringKeys.keyFifteen));
                } else {
                    reason.add(NonceStringMixer.mixInChars(StringKeys.keyNotCancelled));
                }
                // succeeded is unboxed here, so a null value throws.
                if (succeeded) {
                    reason.add(NonceStringMixer.mixInChars(StringKeys.keyThree));
                }
                if (exitReason == ExitReason.SESSION_CONTEXT_SWITCH) {
                    reason.add(NonceStringMixer.mixInChars(StringKeys.keyFourteen));
                }
            }
            // These two entries, plus one entry from the flagged pair, are added on every path.
            reason.add(NonceStringMixer.mixInChars(StringKeys.keyFixedFirst));
            reason.add(NonceStringMixer.mixInChars(StringKeys.keyFixedSecond));
            if (isFlagged) {
                reason.add(NonceStringMixer.mixInChars(StringKeys.keySixteen));
            } else {
                reason.add(NonceStringMixer.mixInChars(StringKeys.keyFive));
            }

            // Exactly one liveness entry is added: for undetermined, for not calculated, or for
            // any other state.
            if (livenessState == LivenessState.LIVENESS_UNDETERMINED) {
                reason.add(NonceStringMixer.mixInChars(StringKeys.keySix));
            } else if (livenessState == LivenessState.LIVENESS_NOT_CALCULATED) {
                reason.add(NonceStringMixer.mixInChars(StringKeys.keyThirteen));
            } else {
                reason.add(NonceStringMixer.mixInChars(StringKeys.keyEight));
            }
            SessionReport sessionReport = new SessionReport(sessionToken, faceModelResult, reason, (String) null, auditTrail, FrameProcessor.ENDPOINT, FrameProcessor.APP_VERSION, extraInfo);
            Context appContext2 = context.getApplicationContext();
            ReportPostTask postEventRunnable = new ReportPostTask(appContext2.getApplicationContext(), appContext2, sessionReport, false);
            Thread postEventThread = new LowPriorityThread(postEventRunnable);
            postEventThread.setPriority(1);
            postEventThread.start();
        }
    }
}
