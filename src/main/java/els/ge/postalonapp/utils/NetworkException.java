package els.ge.postalonapp.utils;

/**
 * Describes network connectivity problems in application
 */
public class NetworkException extends Exception {
}
