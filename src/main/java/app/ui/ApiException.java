/*
 * IOException raised for a non-2xx or unreadable API response, carrying the HTTP status, the
 * server's error code and its limit value.
 */
package app.ui;

import java.io.IOException;

public final class ApiException extends IOException {
    public final int statusCode;
    public final String errorCode;
    public final int limit;

    public ApiException(int statusCode, String message) {
        // Used when no JSON body is available, so the limit defaults to 0 and the code to the
        // empty string.
        this(statusCode, 0, message, "");
    }

    public ApiException(int statusCode, int limit, String message, String errorCode) {
        super(message);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.limit = limit;
    }
}
