/*
 * Error state shared by result types. setError returns this so calls can be chained, and
 * getFormattedErrorMsg wraps the message in parentheses or gives "(?)" when there is none.
 */
package com.galvezo.shared.remote.webapi.galvezo.response;

public abstract class BaseResult {
    boolean isError = false;
    String errorMsg = null;

    public BaseResult setError(boolean isError, String errorMsg) {
        this.isError = isError;
        this.errorMsg = errorMsg;
        return this;
    }

    public boolean isError() {
        return isError;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFormattedErrorMsg() {
        return errorMsg == null ? "(?)" : "(" + errorMsg + ")";
    }
}
