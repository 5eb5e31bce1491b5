package els.ge.postalonapp.utils;

/**
 * Handles incorrect login session response from web service
 */
public class IncorrectSessionException extends Exception {
}
