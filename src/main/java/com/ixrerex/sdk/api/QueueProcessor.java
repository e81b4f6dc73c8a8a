package com.ixrerex.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.network.ApiCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Runs the backend calls of an SDK one after another on its executor and hands each result or
 * error, on the main thread, to the subscribers registered for the call's class. A failed call
 * stays at the head of the queue and holds the calls behind it until {@link #proceed()} runs it
 * again.
 */
public class QueueProcessor {

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the exact call class, because lookup uses getClass and so subclasses do not match.
     */
    private final Map<Class<?>, List<Subscriber>> subscribers = new HashMap<>();
    private final LinkedList<ApiCall<?>> queue = new LinkedList<>();
    /**
     * At most one call is on the executor at a time.
     */
    private boolean running;
    /**
     * Once set, nothing runs or reports again in this instance.
     */
    private boolean aborted;

    public QueueProcessor(ExecutorService executor) {
        this.executor = executor;
    }

    public synchronized void register(Context context, Class<?> callClass, Subscriber subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Subscriber> list = subscribers.get(callClass);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(callClass, list);
        }
        // A repeat registration is ignored, so each subscriber gets a result once.
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    public synchronized void unregister(Class<?> callClass, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(callClass);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public synchronized void addToQueue(ApiCall<?> call) {
        queue.add(call);
        // Starts the call at once if the queue is idle.
        runNext();
    }

    /**
     * Runs the queue again after a call failed.
     */
    public synchronized void proceed() {
        // Does nothing while a call runs or the queue is empty. Otherwise the failed head call is
        // executed again.
        runNext();
    }

    /**
     * Drops the pending calls and the subscribers; a call that is running reports to nobody.
     */
    public synchronized void abortAndClear() {
        aborted = true;
        queue.clear();
        subscribers.clear();
        // Interrupts the running call; the executor takes no further work.
        executor.shutdownNow();
    }

    private void runNext() {
        if (running || aborted || queue.isEmpty()) {
            return;
        }
        running = true;
        // Peek, not poll: the call stays at the head until it succeeds.
        final ApiCall<?> call = queue.peek();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Throwable error = null;
                try {
                    result = call.execute();
                } catch (Throwable t) {
                    error = t;
                }
                finished(call, result, error);
            }
        });
    }

    private synchronized void finished(final ApiCall<?> call, final Object result, final Throwable error) {
        running = false;
        if (aborted) {
            return;
        }
        // A copy, so subscribers may register or unregister during delivery on the main thread.
        final List<Subscriber> targets = subscribers.get(call.getClass()) == null
                ? new ArrayList<Subscriber>() : new ArrayList<>(subscribers.get(call.getClass()));
        // The call's own subscriber is told too, and only once if it is also registered.
        if (call.subscriber != null && !targets.contains(call.subscriber)) {
            targets.add(call.subscriber);
        }
        // Results reach the main thread in queue order, because only one call runs at a time.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Subscriber subscriber : targets) {
                    if (error == null) {
                        subscriber.onResult(result);
                    } else {
                        subscriber.onError(error);
                    }
                }
            }
        });
        // On error the call stays queued and nothing behind it runs until proceed.
        if (error == null) {
            queue.remove(call);
            runNext();
        }
    }
}
