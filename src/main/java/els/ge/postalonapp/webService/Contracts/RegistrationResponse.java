/*
 * Plain data holder of three public string fields, with no logic.
 */
package els.ge.postalonapp.webService.Contracts;

public class RegistrationResponse {
    public String status;
    public String user_id;
    public String error_message;
}
