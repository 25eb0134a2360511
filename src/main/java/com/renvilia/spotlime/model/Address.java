/*
 * Holds one postal address as an immutable ORMLite row, read and written through the customized
 * address DAO named in the table annotation. The caller supplies the id; the database does not
 * generate it. The GPS position lives in its own table and is joined by reference.
 */
package com.renvilia.spotlime.model;

import com.renvilia.spotlime.database.dao.CustomizedAddressDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = CustomizedAddressDao.class)
public class Address {

    private static final String LOG_TAG = "Address";

    /**
     * Primary key taken from the value passed in rather than assigned by the database, so saving
     * two addresses with the same id targets the same row.
     */
    @DatabaseField(generatedId=false, id = true)
    private final long addressId;

    @DatabaseField
    private final String city;

    @DatabaseField
    private final String country;

    /**
     * Only the position's id is stored in this column. foreignAutoRefresh loads the full
     * GPSPosition each time an address is queried, and null is allowed for an address with no
     * coordinates.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private final GPSPosition position;

    @DatabaseField
    private final String state;

    @DatabaseField
    private final String staticMapUrl;

    @DatabaseField
    private final String streetAddress;

    @DatabaseField
    private final String zipCode;

    /**
     * ORMLite creates instances through this constructor and then fills the fields by reflection,
     * so the zero id and nulls here are replaced when a row is read.
     */
    public Address() {
        this(0, null, null, null, null, null, null, null);
    }

    public Address(int addressId, String city, String country, GPSPosition position, String state, String staticMapUrl, String streetAddress, String zipCode) {
        this.addressId = addressId;
        this.city = city;
        this.country = country;
        this.position = position;
        this.state = state;
        this.staticMapUrl = staticMapUrl;
        this.streetAddress = streetAddress;
        this.zipCode = zipCode;
    }

    /**
     * @return the addressId
     */
    public long getAddressId() {
        return addressId;
    }

    /**
     * @return the city
     */
    public String getCity() {
        return city;
    }

    /**
     * @return the country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @return the position
     */
    public GPSPosition getPosition() {
        return position;
    }

    /**
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * @return the streetAddress
     */
    public String getStreetAddress() {
        return streetAddress;
    }

    /**
     * @return the zipCode
     */
    public String getZipCode() {
        return zipCode;
    }

    /**
     * @return the staticMapUrl
     */
    public String getStaticMapUrl() {
        return staticMapUrl;
    }

    @Override
    public String toString() {
        return "Address [addressId=" + addressId + ", city=" + city
                + ", country=" + country + ", position=" + position
                + ", state=" + state + ", staticMapUrl=" + staticMapUrl
                + ", streetAddress=" + streetAddress + ", zipCode=" + zipCode
                + "]";
    }
}
