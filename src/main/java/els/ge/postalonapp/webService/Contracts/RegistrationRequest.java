/*
 * Plain data holder in which city and district are boxed Integers, so either can be null when left
 * unset.
 */
package els.ge.postalonapp.webService.Contracts;

public class RegistrationRequest {
    public String pid;
    public String name;
    public String surname;
    public String phone;
    public String mail;
    public String address;
    public String password;
    public Integer city;
    public Integer district;
}
