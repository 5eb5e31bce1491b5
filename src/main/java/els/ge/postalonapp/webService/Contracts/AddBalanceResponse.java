/*
 * Plain data holder with three public string fields and no behaviour or checks.
 */
package els.ge.postalonapp.webService.Contracts;

public class AddBalanceResponse {
    public String status;
    public String error_message;
    public String url;
}
