/*
 * Represents the signed-in account and keeps one cached instance for the whole app. getCurrent
 * loads it lazily from stored credentials, and updateInfo then fills profile fields from the web
 * service and loads the first page of packages. retrieveNextPackagePage appends later pages and
 * advances a page counter that resetPageCount sets back to zero. login hashes the password, checks
 * the response status and stores the new credentials, while logOut clears both the cache and the
 * stored user.
 */
package els.ge.postalonapp.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import els.ge.postalonapp.utils.IncorrectSessionException;
import els.ge.postalonapp.utils.Settings;
import els.ge.postalonapp.utils.UserException;
import els.ge.postalonapp.utils.UtilFuncs;
import els.ge.postalonapp.webService.Contracts.LoginResponse;
import els.ge.postalonapp.webService.Contracts.PackageResponse;
import els.ge.postalonapp.webService.Contracts.UserInfoResponse;
import els.ge.postalonapp.webService.WebService;

import java.util.ArrayList;

public class User implements Parcelable {

    /**
     * Cached current user shared by the static helpers; null until getCurrent loads it, and null
     * again after logOut.
     */
    private static User mCurrentUser;
    private float balance;
    private float debt;
    private int id;
    /**
     * Location filter passed to the package request; starts at -1 until set.
     */
    private int currentLocation = -1;
    private String session_id;
    private String name;
    private String surname;
    private String pid;
    private boolean shipping;
    private ArrayList<Package> packages;
    /**
     * Index of the last package page appended; page 0 is the one updateInfo loads.
     */
    private int mPage;

    public final int ITEMS_PER_PAGE = 10;

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User( source );
        }

        @Override
        public User[] newArray(int size) {
            return new User[ size ];
        }
    };

    public User() {
    }

    public User( int id, String sessionId ) {
        this.session_id = sessionId;
        this.id = id;
    }

    /**
     * Reads must follow the order of writeToParcel; the package list comes back through
     * readArrayList with Package's class loader so its items can be rebuilt.
     */
    private User( Parcel source ) {

        id = source.readInt();
        session_id = source.readString();
        name = source.readString();
        surname = source.readString();
        shipping = source.readInt() == 1;
        balance = source.readFloat();
        debt = source.readFloat();
        packages = source.readArrayList( Package.class.getClassLoader() );
        pid = source.readString();
        currentLocation = source.readInt();
    }

    public void setCurrentLocation( int currentLocation ) {
        this.currentLocation = currentLocation;
    }

    public int getCurrentLocation() {
        return currentLocation;
    }

    public int getId() {
        return id;
    }

    public String getSessionId() {
        return session_id;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getFullName() {
        return name + " " + surname;
    }

    public boolean isShipping() {
        return shipping;
    }

    public float getBalance() {
        return balance;
    }

    public float getDebt() {
        return debt;
    }

    public String getPid() {
        return pid;
    }

    /**
     * Creates an empty list on first use, so callers get a list even before any page has loaded.
     */
    public ArrayList<Package> getPackages() throws Exception {

        if( packages == null ) {
            packages = new ArrayList<>();
        }

        return packages;
    }

    /**
     * Requests page mPage + 1 and moves the counter only when that page returns items, so an empty
     * page leaves the position unchanged for a later call; from page 0 the first call asks for
     * offset 10, the next for offset 20.
     */
    public ArrayList<Package> retrieveNextPackagePage() throws Exception {

        ArrayList<Package> packs = retrievePackages( mPage + 1 );

        if( packs.size() > 0 ) {

            getPackages().addAll( packs );
            mPage++;
        }

        return packs;
    }

    public void resetPageCount() {
        mPage = 0;
    }

    /**
     * The offset is page times ITEMS_PER_PAGE, so page 2 asks for items 20 to 29. Empty or missing
     * strings leave the Package default, while non-numeric numbers make Integer.valueOf or
     * Float.valueOf throw NumberFormatException and abort the whole page.
     */
    private ArrayList<Package> retrievePackages( int page ) throws Exception {

        ArrayList<PackageResponse> packs = WebService.getUserPackages( id, session_id, page * ITEMS_PER_PAGE, ITEMS_PER_PAGE, currentLocation, Settings.getCurrent().getLanguage() );
        ArrayList<Package> packages = new ArrayList<>();

        if( packs != null ) {

            for( PackageResponse pack : packs ) {

                Package _package = new Package();

                _package.setId( Integer.valueOf( pack.id ) );
                _package.setTrackingNumber( pack.tracking_n );
                _package.setWebsite( pack.website );

                if( ! TextUtils.isEmpty( pack.product_price ) ) {

                    _package.setProductPrice( Float.valueOf( pack.product_price ) );
                }

                if( ! TextUtils.isEmpty( pack.repacking ) ) {

                    _package.setRepacking( pack.repacking.equals( "1" ) );
                }

                if( ! TextUtils.isEmpty( pack.insurance ) ) {

                    _package.setInsurance( pack.insurance.equals( "1" ) );
                }

                if( ! TextUtils.isEmpty( pack.service_center ) ) {

                    _package.setServiceCenter( Integer.valueOf( pack.service_center ) );
                }

                if( ! TextUtils.isEmpty( pack.declaration_type ) ) {

                    _package.setDeclarationType( Integer.valueOf( pack.declaration_type ) );
                }

                if( ! TextUtils.isEmpty( pack.location ) ) {

                    _package.setLocationStatus( Integer.valueOf( pack.location ) );
                }

                if( ! TextUtils.isEmpty( pack.shipping_price ) ) {

                    _package.setShippingPrice( Float.valueOf( pack.shipping_price ) );
                }

                if( ! TextUtils.isEmpty( pack.lock ) ) {

                    // Accepts both "1" and "true" as locked; any other non-empty text means
                    // unlocked.
                    _package.setIsLocked( pack.lock.equals( "1" ) || pack.lock.equals( "true" ) );
                }

                if( ! TextUtils.isEmpty( pack.arrival_time ) ) {

                    _package.setArrivalTime( pack.arrival_time );
                }

                if( ! TextUtils.isEmpty( pack.full_weight ) ) {

                    _package.setWight( Float.valueOf( pack.full_weight ) );
                }

                packages.add( _package );
            }
        }

        return packages;
    }

    public static boolean isAuthenticated() {

        return mCurrentUser != null;
    }

    /**
     * Falls back to the stored credentials when nothing is cached, and returns -1 when none are
     * stored.
     */
    public static int getUserId() {

        int id;

        if( mCurrentUser != null ) {

            id = mCurrentUser.getId();
        }
        else {

            User user = Settings.getCurrent().getUser( mCurrentUser );
            id = user != null ? user.getId() : -1;
        }

        return id;
    }

    /**
     * Same fallback as getUserId, giving null when no user is stored.
     */
    public static String getSession() {

        String sessionId;

        if( mCurrentUser != null ) {

            sessionId = mCurrentUser.getSessionId();
        }
        else {

            User user = Settings.getCurrent().getUser( mCurrentUser );
            sessionId = user != null ? user.getSessionId() : null;
        }

        return sessionId;
    }

    /**
     * The password is MD5-hashed before it is sent. A status of "error" throws UserException with
     * the server message, and "ok" sets the id and session and saves them; any other status leaves
     * this user unchanged.
     */
    public void login( String login, String password ) throws Exception {

        password = UtilFuncs.stringToMD5( password );
        LoginResponse response = WebService.login( login, password );

        if( response.status.equals( "error" ) ) {

            throw new UserException( response.error_message );
        }

        if( response.status.equals( "ok" ) ) {

            this.id = Integer.valueOf( response.user_id );
            this.session_id = response.session_id;
            Settings.getCurrent().setUserCredentials( this );
        }
    }

    public static void logOut() {

        User.mCurrentUser = null;
        Settings.getCurrent().removeUser();
    }

    /**
     * Overwrites profile fields from the response; empty shipping, balance or debt become false or
     * 0. An existing package list is cleared in place, not replaced, before page 0 is added, so
     * references obtained from getPackages see the refresh.
     */
    private void updateInfo() throws Exception {

        UserInfoResponse resp = WebService.userInfo( this.id, this.session_id );

        this.name = resp.name;
        this.surname = resp.surname;
        this.shipping = TextUtils.isEmpty( resp.shipping ) ? false : resp.shipping.equals( "1" );
        this.balance = TextUtils.isEmpty( resp.balance ) ? 0 : Float.valueOf( resp.balance );
        this.debt = !TextUtils.isEmpty( resp.debt ) ? Float.valueOf( resp.debt ) : 0;
        this.pid = resp.pid;

        if( packages == null ) {

            packages = new ArrayList<>();
        }
        else {

            packages.clear();
        }

        packages.addAll( retrievePackages( 0 ) );
    }

    public void clearPackages() {

        this.packages = null;
    }

    /**
     * Loads and caches the user on the first call; if getUserData throws, the cache stays null and
     * the next call tries again.
     */
    public static User getCurrent() throws Exception {

        if( User.mCurrentUser == null ) {

            User.mCurrentUser = getUserData();
        }

        return User.mCurrentUser;
    }

    /**
     * Throws IncorrectSessionException when no credentials are stored; otherwise it refreshes the
     * profile and the first package page over the network before returning.
     */
    public static User getUserData() throws Exception {

        User user = Settings.getCurrent().getUser( mCurrentUser );

        if( user == null ) {

            throw new IncorrectSessionException();
        }

        user.updateInfo();

        if( user.packages == null ) {

            user.getPackages();
        }

        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order defines the parcel format that the private constructor reads; mPage is not
     * written, so a restored user starts from page 0.
     */
    @Override
    public void writeToParcel( Parcel dest, int flags ) {

        dest.writeInt( id );
        dest.writeString( session_id );
        dest.writeString( name );
        dest.writeString( surname );
        dest.writeInt( shipping ? 1 : 0 );
        dest.writeFloat( balance );
        dest.writeFloat( debt );
        dest.writeList( packages );
        dest.writeString( pid );
        dest.writeInt( currentLocation );
    }
}
