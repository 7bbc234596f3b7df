// Stand-in for CountryCodePicker's Country (com.rilixtech.widget.countrycodepicker, not served by the
// registry): one region with its calling code, taken from libphonenumber.
package com.rilixtech.widget.countrycodepicker;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class Country {
    private final String iso;

    /** iso: a region code that libphonenumber supports, any case. */
    Country(String iso) {
        this.iso = iso.toLowerCase(Locale.ROOT);
    }

    /** The calling code digits, e.g. "880". */
    public String getPhoneCode() {
        return String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.ROOT)));
    }

    /** The lower-case ISO code, e.g. "bd". */
    public String getIso() {
        return iso;
    }
}
