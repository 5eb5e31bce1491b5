package els.ge.postalonapp.utils;

/**
 * Describes exception that should be shown
 */
public class UserException extends Exception {
    /**
     * Create an instance with error message
     * @param exceptionDetails Error details to show to user
     */
    public UserException(String exceptionDetails) {
        super(exceptionDetails);
    }
}
