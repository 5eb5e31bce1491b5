/*
 * Plain data holder for account details in which balance, debt and need_pay are strings, so any
 * arithmetic on them needs parsing first, and nothing here validates them.
 */
package els.ge.postalonapp.webService.Contracts;

public class UserInfoResponse {
    public String pid;
    public String mail;
    public String name;
    public String surname;
    public String tel;
    public String org_code;
    public String org_name;
    public String balance;
    public String shipping;
    public String need_pay;
    public String debt;
    public String city;
    public String district;
    public String address;

}
