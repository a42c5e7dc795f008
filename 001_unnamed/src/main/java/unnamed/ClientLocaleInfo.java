/*
 * Setter-only holder for the client's country, city and carrier strings, each stored unchecked;
 * nothing here reads them back.
 */
package unnamed;

/** The locale part of ClientCommonParams. */
public class ClientLocaleInfo extends WireStruct {
    static final String[] FIELDS = {"country", "city", "carrier"};

    private String country;
    private String city;
    private String carrier;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }
}
