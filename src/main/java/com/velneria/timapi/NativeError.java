package com.velneria.timapi;

/**
 * The NativeError is the representation of a native error thrown by the native library.
 */
public final class NativeError {
    private String message;
    private String source;
    private int code;

    /**
     * All three values are stored as given. Message and source are not checked and may be null.
     */
    public NativeError(String message, String source, int code) {
        this.message = message;
        this.source = source;
        this.code = code;
    }

    /**
     * Error code of occurred error.
     *
     * @return error code
     */
    public int getErrorCode() {
        return code;
    }

    /**
     * Message of occurred error.
     *
     * @return error message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Source of occurred error.
     *
     * @return source of occurred error
     */
    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // For code 3, message "x" and source "y" this yields the class name followed by (code=3
        // message='x' source='y'). A null message prints as 'null'.
        sb.append(this.getClass().getCanonicalName());
        sb.append("(");
        sb.append("code=").append(code);
        sb.append(" message='").append(message).append('\'');
        sb.append(" source='").append(source).append('\'');
        sb.append(")");
        return sb.toString();
    }

}
