/*
 * Plain data holder in which insert_id is kept as text, not a number.
 */
package els.ge.postalonapp.webService.Contracts;

public class DeclareResponse {

    public String status;
    public String error_message;
    public String insert_id;
}
