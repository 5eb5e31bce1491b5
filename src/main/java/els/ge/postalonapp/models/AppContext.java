/*
 * Carries the app-wide language setting across parcel boundaries, with the signed-in user held in
 * a static field. Writing stores the language name, and reading it back through the creator sets
 * the static language from that name.
 */
package els.ge.postalonapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import els.ge.postalonapp.utils.Language;

public class AppContext implements Parcelable {

    public static Language CurrentLanguage = Language.GEO;
    public static User User;

    public static Creator<AppContext> CREATOR = new Creator<AppContext>() {
        @Override
        public AppContext createFromParcel(Parcel source) {
            CurrentLanguage = Language.valueOf( source.readString() );
            return null;
        }

        @Override
        public AppContext[] newArray(int size) {
            return new AppContext[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString( CurrentLanguage.toString() );
    }
}
