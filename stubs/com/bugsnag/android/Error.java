// Stand-in for bugsnag-android's Error: the report of one throwable.
package com.bugsnag.android;

public class Error {

    private final Throwable exception;

    public Error(Throwable exception) {
        this.exception = exception;
    }

    public String getExceptionName() {
        return exception.getClass().getName();
    }
}
