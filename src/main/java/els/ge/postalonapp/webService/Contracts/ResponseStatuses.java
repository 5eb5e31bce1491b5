/*
 * Holds two lowercase string constants for status values.
 */
package els.ge.postalonapp.webService.Contracts;

public class ResponseStatuses {
    public final static String ERROR = "error";
    public final static String OK = "ok";
}
