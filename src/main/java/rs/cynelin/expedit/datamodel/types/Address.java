/*
 * Holds an immutable postal address and defines when two addresses count as the same. Fields are
 * set once by the constructors and read through getters. isValid checks the three required parts.
 * equals and hashCode compare the country by identity and the text fields without regard to case.
 * The house number takes no part in validity, equality or hashing.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.common.utils.StringUtils;

public class Address {

    private final String m_streetAddress;

    private final String m_houseNumber;
    
    private final String m_postalCode;
    
    private final String m_postalCodeWithSuffix;
    
    private final String m_city;
    
    private final ECountryCode m_countryCode;
    
    /**
     * Delegates with an empty house number, so this constructor never leaves that field null.
     */
    public Address(String streetAddress, String postalCode,
                    String postalCodeWithSuffix, String city, ECountryCode countryCode) {
        this(streetAddress, "", postalCode, postalCodeWithSuffix, city, countryCode);
    }
    
    public Address(String streetAddress, String houseNumber, String postalCode,
                    String postalCodeWithSuffix, String city, ECountryCode countryCode) {
        this.m_postalCode = postalCode;
        this.m_postalCodeWithSuffix = postalCodeWithSuffix;
        this.m_city = city;             
        this.m_houseNumber = houseNumber;
        this.m_streetAddress = streetAddress;
        this.m_countryCode = countryCode;
    }
    
    public String getStreetAddress() {
        return this.m_streetAddress;
    }
    
    public String getPostalCode() {
        return this.m_postalCode;
    }
    
    public String getPostalCodeWithSuffix() {
        return this.m_postalCodeWithSuffix;
    }
    
    public String getCity() {
        return this.m_city;
    }
    
    public ECountryCode getCountryCode() {
        return this.m_countryCode;
    }

    public String getHouseNumber() {
        return this.m_houseNumber;
    }
    
    /**
     * Only street, postal code and city must be non-null. House number, suffixed postal code and
     * country may be null.
     */
    public boolean isValid() {
        if (this.getStreetAddress() == null || this.getPostalCode() == null
                        || this.getCity() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sums a seed of 11 with one term per field, using a distinct constant for each null field.
     * With every field null the result is 11+22+23+24+25+26 = 131. The house number is left out,
     * as in equals.
     */
    @Override
    public int hashCode() {
        int hashcode = 11;
        hashcode += this.getCountryCode() != null ? this.getCountryCode().hashCode() : 22;
        hashcode += caseInsensitiveHash(this.getStreetAddress(), 23);
        hashcode += caseInsensitiveHash(this.getPostalCode(), 24);
        hashcode += caseInsensitiveHash(this.getPostalCodeWithSuffix(), 25);
        hashcode += caseInsensitiveHash(this.getCity(), 26);
        return hashcode;
    }

    /**
     * Non-null text goes to StringUtils.hashCodeIgnoreCase; a null yields the caller's fixed
     * constant.
     */
    private static int caseInsensitiveHash(String value, int nullHash) {
        return value == null ? nullHash : StringUtils.hashCodeIgnoreCase(value);
    }

    /**
     * All checks are folded into one flag with &=, so every comparison runs. Street, postal code
     * and city must be non-null on this side and match ignoring case. The suffixed postal code may
     * be null only if the other one is too. The country must be the same constant.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Address) {
            Address adr = (Address)obj;
            boolean isEqual = this.isValid() == adr.isValid();

            isEqual &= this.getCountryCode() == adr.getCountryCode();

            isEqual &= this.getStreetAddress() != null
                            && this.getStreetAddress().equalsIgnoreCase(adr.getStreetAddress());

            isEqual &= this.getPostalCode() != null
                            && this.getPostalCode().equalsIgnoreCase(adr.getPostalCode());

            isEqual &= this.getPostalCodeWithSuffix() == null
                            ? adr.getPostalCodeWithSuffix() == null
                            : this.getPostalCodeWithSuffix().equalsIgnoreCase(
                                            adr.getPostalCodeWithSuffix());

            isEqual &= this.getCity() != null && this.getCity().equalsIgnoreCase(adr.getCity());

            return isEqual;

        } else {
            return false;
        }
    }


}
