package ixrerex.jallelor;

import com.ixrerex.jallelor.R;
import com.jallelor.sdk.core.exception.JalleLorException;

/**
 * Maps an error of a JalleLor session to its report code and the text id shown on the retry
 * screen (0: the generic tips).
 */
public final class SessionErrorMapper {

    public static final SessionErrorMapper INSTANCE = new SessionErrorMapper();

    public static final class Entry {
        private final int code;
        private final int stringId;

        Entry(int code, int stringId) {
            this.code = code;
            this.stringId = stringId;
        }

        public int code() {
            return code;
        }

        public int stringId() {
            return stringId;
        }
    }

    private SessionErrorMapper() {
    }

    public Entry forError(JalleLorException e) {
        JalleLorException.Reason reason = e.getReason();
        if (reason == null) {
            return new Entry(0, 0);
        }
        switch (reason) {
            case DEVICE_NOT_SUPPORTED:
                return new Entry(reason.ordinal() + 1, R.string.jallelor__error_device_not_supported);
            case CAMERA_UNAVAILABLE:
                return new Entry(reason.ordinal() + 1, R.string.jallelor__error_camera);
            case NETWORK_ERROR:
                return new Entry(reason.ordinal() + 1, R.string.jallelor__error_network);
            default:
                return new Entry(reason.ordinal() + 1, 0);
        }
    }
}
