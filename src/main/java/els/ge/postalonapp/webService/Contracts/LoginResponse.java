/*
 * Plain data holder of four public string fields, with no logic.
 */
package els.ge.postalonapp.webService.Contracts;

public class LoginResponse {

    public String status;
    public String error_message;
    public String user_id;
    public String session_id;
}
