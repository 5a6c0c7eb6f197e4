/*
 * Helpers for error logging: builder starts a message, and logError appends the throwable's
 * toString and sends the result to Logger.error.
 */
package monetize.base.util.text;

import monetize.sdk.ad.core.Logger;

public class Strings {

    public static StringBuilder builder(String prefix) {
        return new StringBuilder(prefix);
    }

    /**
     * Logs the message with the failure appended.
     */
    public static void logError(Throwable e, StringBuilder message) {
        Logger.error(message.append(e).toString());
    }
}
