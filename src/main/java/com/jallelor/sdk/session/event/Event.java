/*
 * Session events are modelled as subclasses that deliver themselves to a Visitor by double
 * dispatch, and post hands that dispatch to MainThread. Every subclass's accept calls the base
 * accept first, so a visitor gets the generic visitEvent callback and then the callback for its
 * own type. The hasPayload, isReady and isFinal flags default to false, and each subclass
 * overrides only the ones it needs.
 */
package com.jallelor.sdk.session.event;

import com.jallelor.sdk.if_.import_.ConnectionState;
import com.jallelor.sdk.threading.MainThread;
import com.jallelor.sdk.core.exception.JalleLorException;
import com.jallelor.sdk.session.SessionResult;
import com.jallelor.sdk.session.errors.ErrorKind;

public abstract class Event {

    /**
     * Cached label that is filled on the first toString call and reused afterwards; subclass
     * toString methods build on it through super.toString.
     */
    private String description;

    /**
     * Private so that only post reaches it; it calls accept, so the subclass override decides
     * which visitor callbacks run.
     */
    private void dispatch(Visitor visitor) {
        accept(visitor);
    }

    /**
     * Base case of the dispatch: subclass overrides call this before their own callback, so a
     * Progress yields visitEvent and then visitProgress.
     */
    public void accept(Visitor visitor) {
        visitor.visitEvent(this);
    }


    // Delivers this event to the visitor on the main thread.
    public final void post(Visitor visitor) {
        // Dispatch is wrapped in a runnable for MainThread.post, so where and when the visitor
        // runs is decided there rather than by the caller.
        MainThread.post(() -> dispatch(visitor));
    }

    @Override
    public String toString() {
        // Computed once from the runtime class, so a Progress instance caches "Progress".
        if (description == null) {
            description = getClass().getSimpleName();
        }
        return description;
    }

    /**
     * Progress, Report and Connection override this to true.
     */
    public boolean hasPayload() {
        return false;
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Failed, Completed and Nested override this to true, marking an event that ends the sequence.
     */
    public boolean isFinal() {
        return false;
    }


    public static final class Idle extends Event {
        public @Override void accept(Visitor visitor) {
            super.accept(visitor);
            visitor.visitIdle(this);
        }
    }

    public static final class Progress extends Event {
        private final double fraction;
        private final String step;

        public Progress(double fraction, String step) {
            this.fraction = fraction;
            this.step = step;
        }

        public @Override void accept(Visitor visitor) {
            super.accept(visitor);
            visitor.visitProgress(this);
        }

        public @Override boolean hasPayload() { return true; }

        public String getStep() {
            return step;
        }

        /**
         * A fraction of 0.25 with step "upload" gives "Progress (0.25 - upload)".
         */
        public @Override String toString() {
            return super.toString() + " (" + fraction + " - " + step + ")";
        }

        public double getFraction() {
            return fraction;
        }
    }

    public static final class Failed extends Event {
        private final JalleLorException exception;

        public Failed(JalleLorException exception) {
            this.exception = exception;
        }

        public @Override void accept(Visitor visitor) {
            super.accept(visitor);
            visitor.visitFailed(this);
        }

        public JalleLorException getException() {
            return exception;
        }

        public @Override String toString() {
            // Reads getReason and getMessage from the stored exception, so a Failed built with
            // null throws here.
            return super.toString() + " - " + exception.getReason() + " - " + exception.getMessage();
        }

        @Override
        public boolean isFinal() {
            return true;
        }
    }

    public static final class Report extends Event {
        private final ErrorKind kind;
        private final int code;
        private final float ratio;

        public Report(ErrorKind kind, int code, float details, float ratio) {
            this.kind = kind;
            this.code = code;
            this.ratio = ratio;
        }

        public float getRatio() {
            return ratio;
        }

        @Override
        public void accept(Visitor visitor) {
            super.accept(visitor);
            visitor.visitReport(this);
        }

        @Override
        public boolean hasPayload() {
            return true;
        }

        /**
         * True for the no-argument Report, which passes a null kind.
         */
        public boolean hasNoKind() {
            return kind == null;
        }

        public int getCode() {
            return code;
        }

        public @Override String toString() {
            return super.toString() +" (" + kind + ")";
        }

        /**
         * Chains to the full constructor with a null kind and zero code and ratio.
         */
        public Report() {
            this(null,0, 0,0);
        }

        public ErrorKind getKind() {
            return kind;
        }
    }

    public static final class Completed extends Event {
        public @Override void accept(Visitor visitor) {
            super.accept(visitor);
            visitor.visitCompleted(this);
        }

        @Override
        public boolean isFinal() {
            return true;
        }
    }

    public static final class Connection extends Event {
        private final ConnectionState state;

        public Connection(ConnectionState state) {
            this.state = state;
        }

        public @Override void accept(Visitor visitor) {
            super.accept(visitor);
            visitor.visitConnection(this);
        }

        public @Override boolean hasPayload() { return true; }

        /**
         * Only READY counts as ready; every other state, and a null state, yields false.
         */
        public @Override boolean isReady() {
            return state == ConnectionState.READY;
        }

        public ConnectionState getState() { return state; }

        public @Override String toString() {
            // Uses the class name directly instead of super.toString, so the cached description is
            // bypassed; a READY state prints "Connection (READY)".
            return Connection.class.getSimpleName() + " (" + state + ")";
        }
    }

    public static final class Nested extends Event {
        private final SessionResult event;

        public Nested(SessionResult event) {
            this.event = event;
        }

        public @Override void accept(Visitor visitor) {
            super.accept(visitor);
            visitor.visitNested(this);
        }

        public SessionResult getEvent() {
            return event;
        }

        /**
         * Treated as terminal, like Failed and Completed.
         */
        @Override
        public boolean isFinal() {
            return true;
        }
    }

    public static final class Message extends Event {
        private final String text;

        public Message(String text) {
            this.text = text;
        }

        public @Override void accept(Visitor visitor) {
            super.accept(visitor);
            visitor.visitMessage(this);
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Implementers must supply all nine callbacks; visitEvent fires for every event ahead of its
     * type-specific callback, so shared handling belongs there.
     */
    public interface Visitor {
        void visitNested(Nested self);

        void visitCompleted(Completed self);

        void visitReport(Report self);

        void visitMessage(Message self);

        void visitConnection(Connection self);

        void visitIdle(Idle self);

        void visitProgress(Progress self);

        void visitFailed(Failed self);

        void visitEvent(Event self);
    }
}
