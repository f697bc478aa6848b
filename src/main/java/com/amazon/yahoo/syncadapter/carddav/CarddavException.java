/*
 * Raised for a failed CardDAV call: holds the rejected HTTP status line, or only a message, with a
 * null status line, for I/O failures.
 */
package com.amazon.yahoo.syncadapter.carddav;

import org.apache.http.StatusLine;

@SuppressWarnings("serial")
public class CarddavException extends Exception {
    private StatusLine mStatusLine;

    public CarddavException(String message) {
        super(message);
    }

    public CarddavException(StatusLine statusLine) {
        mStatusLine = statusLine;
    }

    public StatusLine getStatusLine() {
        return mStatusLine;
    }

}
