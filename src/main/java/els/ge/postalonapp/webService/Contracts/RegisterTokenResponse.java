/*
 * Holds a single status string and nothing else.
 */
package els.ge.postalonapp.webService.Contracts;

public class RegisterTokenResponse {
    public String status;
}
