/*
 * Holds an SDK error as an immutable code and message pair; toString shows both for logs.
 */
package tv.belsario.utils;

/**
 * An SDK error: a short code, such as "GENERIC_ERROR", and a message.
 */
public class BelsarioError {

    private final String code;
    private final String message;

    public BelsarioError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Same as the constructor; neither argument is checked, so a null code or message is kept and
     * printed as "null".
     */
    public static BelsarioError newError(String code, String message) {
        return new BelsarioError(code, message);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BelsarioError{code=" + code + ", message=" + message + "}";
    }
}
