/*
 * Keeps five id-to-label lookup tables in static fields so that every screen shares them. getLists
 * fills all five from WebService in the language stored in Settings. listsAreEmpty then tells
 * callers whether the set is usable, and clearLists nulls every table so that listsAreEmpty
 * reports true again. The Parcelable members carry no state.
 */
package els.ge.postalonapp;

import android.os.Parcel;
import android.os.Parcelable;

import els.ge.postalonapp.utils.Funcs;
import els.ge.postalonapp.utils.Language;
import els.ge.postalonapp.utils.Settings;
import els.ge.postalonapp.webService.WebService;

import java.util.HashMap;

public class AppContext implements Parcelable {
    public static HashMap<Integer,String> Locations;
    public static HashMap<Integer, String> DeclarationTypes;
    public static HashMap<Integer, String> Cities;
    public static HashMap<Integer, String> Districts;
    public static HashMap<Integer, String> ServiceCenters;
    /**
     * Makes five requests one after another. If one throws, the tables assigned before it keep
     * their new values and the later ones keep their old values.
     */
    public static void getLists() throws Exception {
        Language lang = Settings.getCurrent().getLanguage();
        Locations = WebService.getLists(lang, Funcs.LOCATIONS);
        DeclarationTypes = WebService.getLists(lang, Funcs.DECLARATION_TYPES);
        Cities = WebService.getLists(lang, Funcs.CITIES);
        Districts = WebService.getLists(lang, Funcs.DISTRICTS);
        ServiceCenters = WebService.getLists(lang, Funcs.SERVICE_CENTERS);
    }
    public static boolean listsAreEmpty(){
        // A single null table makes the whole set count as empty, so a partial load is treated
        // like no load.
        return Locations == null || DeclarationTypes == null
                || Cities == null || Districts == null || ServiceCenters == null;
    }
    public static void clearLists() {
        Locations = null;
        DeclarationTypes = null;
        Cities = null;
        Districts = null;
        ServiceCenters = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static Parcelable.Creator<AppContext> CREATOR = new Parcelable.Creator<AppContext>() {
        @Override
        public AppContext createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public AppContext[] newArray(int size) {
            return new AppContext[0];
        }
    };
}
