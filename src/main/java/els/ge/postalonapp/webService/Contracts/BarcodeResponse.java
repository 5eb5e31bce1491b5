/*
 * Wraps a nested object whose code field Gson fills from a JSON key named pass.
 */
package els.ge.postalonapp.webService.Contracts;

import com.google.gson.annotations.SerializedName;

public class BarcodeResponse {

    public PassObject digipass;

    public class PassObject {
        @SerializedName("pass")
        public String code;

    }
}
