/*
 * Holds one tracked parcel's order details, fees and delivery status, and moves it between
 * components as a Parcelable. The parcel constructor reads fields in exactly the sequence that
 * writeToParcel writes them. Nullable prices and weight go through writeValue and readValue so
 * that null survives. Equality in sets or lists depends on the tracking number alone.
 */
package els.ge.postalonapp.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Package implements Parcelable {

    private int id;
    private String trackingNumber;
    private String website;
    private int serviceCenter;
    private Float productPrice;
    private Float weight;
    private boolean repacking;
    private boolean insurance;
    private boolean shipping;
    private boolean expressShipping;
    private int declarationType;
    private Float shippingPrice;
    private boolean isLocked;
    private int locationStatus;
    private String arrivalTime;
    /**
     * Location status code that isDeclared counts as declared, whatever the price.
     */
    private final int LOCATION_STATUS_DELIVERED = 16;

    public static Creator<Package> CREATOR = new Creator<Package>() {
        @Override
        public Package createFromParcel(Parcel source) {
            return new Package( source );
        }

        @Override
        public Package[] newArray(int size) {
            return new Package[ size ];
        }
    };

    public Package() {
    }

    /**
     * Reads must mirror writeToParcel one for one, including both serviceCenter slots; adding or
     * moving a field on one side only shifts every later value into the wrong field.
     */
    private Package( Parcel source ) {

        id           = source.readInt();
        // readValue returns null when writeValue wrote null, so an unset price stays null rather
        // than becoming 0.
        productPrice = (Float) source.readValue( Float.class.getClassLoader() );
        trackingNumber = source.readString();
        website = source.readString();
        // Booleans travel as ints, 1 for true and 0 for false.
        repacking = source.readInt() == 1;
        insurance = source.readInt() == 1;
        serviceCenter = source.readInt();
        shipping = source.readInt() == 1;
        expressShipping = source.readInt() == 1;
        declarationType = source.readInt();
        serviceCenter = source.readInt();
        shippingPrice = (Float) source.readValue( Float.class.getClassLoader() );
        isLocked = source.readInt() == 1;
        arrivalTime = source.readString();
        weight = (Float) source.readValue( Float.class.getClassLoader() );
        locationStatus = source.readInt();
    }

    /**
     * True when a positive price is set, or when the package has the delivered status; for example
     * a null price with status 16 gives true, while price 0 with status 3 gives false.
     */
    public boolean isDeclared() {

        return (productPrice != null && productPrice > 0) || locationStatus == LOCATION_STATUS_DELIVERED;
    }

    public int getId() {
        return id;
    }

    public void setId( int id ) {
        this.id = id;
    }

    public Float getProductPrice() {
        return productPrice;
    }

    public void setProductPrice( Float productPrice ) {
        this.productPrice = productPrice;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber( String trackingNumber )
    {
        this.trackingNumber = trackingNumber;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite( String website ) {
        this.website = website;
    }

    public boolean isRepacking() {
        return repacking;
    }

    public void setRepacking( boolean repacking ) {
        this.repacking = repacking;
    }

    public boolean isInsurance() {
        return insurance;
    }

    public void setInsurance( boolean insurance ) {
        this.insurance = insurance;
    }

    public int getServiceCenter() {
        return serviceCenter;
    }

    public void setServiceCenter( int location ) {
        this.serviceCenter = location;
    }

    public boolean isShipping() {
        return shipping;
    }

    public void setShipping( boolean shipping ) {
        this.shipping = shipping;
    }

    public boolean isExpressShipping() {
        return expressShipping;
    }

    public void setExpressShipping( boolean expressShipping ) {
        this.expressShipping = expressShipping;
    }

    public int getDeclarationType() {
        return declarationType;
    }

    public void setDeclarationType( int declarationType ) {
        this.declarationType = declarationType;
    }

    public void setLocationStatus( int locationStatus ) {
        this.locationStatus = locationStatus;
    }

    public int getLocationStatus() {
        return locationStatus;
    }

    public void setShippingPrice( Float shippingPrice ) {
        this.shippingPrice = shippingPrice;
    }

    public Float getShippingPrice() {
        return shippingPrice;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setIsLocked( boolean isLocked ) {
        this.isLocked = isLocked;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWight( Float weight ) {
        this.weight = weight;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime( String arrivalTime ) {
        this.arrivalTime = arrivalTime;
    }

    /**
     * Two packages are equal when their tracking numbers match, whatever their other fields; two
     * packages with null tracking numbers also compare equal, because TextUtils.equals treats two
     * nulls as equal.
     */
    @Override
    public boolean equals( Object o ) {

        return o instanceof Package && TextUtils.equals( trackingNumber, ( (Package) o ).trackingNumber );
    }

    /**
     * Uses the same single field as equals, with 0 for a null tracking number, so equal packages
     * always hash alike.
     */
    @Override
    public int hashCode() {

        return trackingNumber != null ? trackingNumber.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ints and strings are written directly, while the nullable Float fields use writeValue so
     * that a type tag marks null versus a number.
     */
    @Override
    public void writeToParcel( Parcel dest, int flags ) {

        dest.writeInt( id );
        dest.writeValue( productPrice );
        dest.writeString( trackingNumber );
        dest.writeString( website );
        dest.writeInt( repacking ? 1 : 0 );
        dest.writeInt( insurance ? 1 : 0 );
        dest.writeInt( serviceCenter );
        dest.writeInt( shipping ? 1 : 0 );
        dest.writeInt( expressShipping ? 1 : 0 );
        dest.writeInt( declarationType );
        dest.writeInt( serviceCenter );
        dest.writeValue( shippingPrice );
        dest.writeInt( isLocked ? 1 : 0 );
        dest.writeString( arrivalTime );
        dest.writeValue( weight );
        dest.writeInt( locationStatus );
    }
}
