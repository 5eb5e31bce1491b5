/*
 * Plain data holder for one package record in which every field is a String, prices, weight and
 * flags included, so callers must parse any numbers or flags themselves.
 */
package els.ge.postalonapp.webService.Contracts;

public class PackageResponse {
    public String id;
    public String website;
    public String arrival_time;
    public String description;
    public String tracking_n;
    public String product_price;
    public String shipping_price;
    public String lock;
    public String full_weight;

    public String location;
    public String declaration_type;
    public String paid;
    public String clearance;
    public String repacking;
    public String insurance;

    public String shipping;
    public String express_shipping;
    public String service_center;
    public String delivery;
}
