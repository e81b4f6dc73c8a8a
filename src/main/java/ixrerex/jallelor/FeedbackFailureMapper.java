package ixrerex.jallelor;

import com.ixrerex.jallelor.R;

/**
 * Maps the feedback code of a failed JalleLor session to its name, report code and the text id
 * shown on the retry screen (0: the generic tips).
 */
public final class FeedbackFailureMapper {

    public static final FeedbackFailureMapper INSTANCE = new FeedbackFailureMapper();

    public static final class Entry {
        private final String name;
        private final int code;
        private final int stringId;

        Entry(String name, int code, int stringId) {
            this.name = name;
            this.code = code;
            this.stringId = stringId;
        }

        public String name() {
            return name;
        }

        public int code() {
            return code;
        }

        public int stringId() {
            return stringId;
        }
    }

    private FeedbackFailureMapper() {
    }

    public Entry forFeedbackCode(String feedbackCode) {
        String name = feedbackCode == null ? "UNKNOWN" : feedbackCode;
        if (name.contains("ANGLE") || name.contains("POSE")) {
            return new Entry(name, 1, R.string.jallelor__failure_generic_angle);
        } else if (name.contains("LIGHT") || name.contains("DARK") || name.contains("BRIGHT")) {
            return new Entry(name, 2, R.string.jallelor__failure_generic_light);
        }
        return new Entry(name, 0, 0);
    }
}
