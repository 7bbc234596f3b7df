// Stand-in for CountryCodePicker (com.rilixtech.widget.countrycodepicker, not served by the registry):
// a text like "BD +880" that opens a list of libphonenumber's regions to choose from.
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends RelativeLayout {

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    private final TextView selectedText;
    private String defaultIso;
    private String selectedIso;
    private OnCountryChangeListener listener;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String localeIso = supported(Locale.getDefault().getCountry());
        defaultIso = localeIso != null ? localeIso : "US";
        selectedText = new TextView(context);
        selectedText.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        selectedText.setPadding(pad, pad, pad, pad);
        selectedText.setOnClickListener(v -> showChooser());
        addView(selectedText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        select(defaultIso, false);
    }

    /** Upper-case ISO code of the selected country, e.g. "BD". */
    public String getSelectedCountryNameCode() {
        return selectedIso;
    }

    /** Calling code digits of the selected country, e.g. "880". */
    public String getSelectedCountryCode() {
        return new Country(selectedIso).getPhoneCode();
    }

    public String getDefaultCountryNameCode() {
        return defaultIso;
    }

    /** Sets the default only; resetToDefaultCountry selects it. Unknown codes are ignored. */
    public void setDefaultCountryUsingNameCode(String nameCode) {
        String iso = supported(nameCode);
        if (iso != null) {
            defaultIso = iso;
        }
    }

    public void resetToDefaultCountry() {
        select(defaultIso, false);
    }

    /** When enabled, selects the country of the device time zone if it has a calling code. */
    public void enableSetCountryByTimeZone(boolean enable) {
        if (!enable) {
            return;
        }
        String iso = supported(android.icu.util.TimeZone.getRegion(java.util.TimeZone.getDefault().getID()));
        if (iso != null) {
            select(iso, false);
        }
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }

    private void select(String iso, boolean notify) {
        selectedIso = iso;
        selectedText.setText(iso + " +" + new Country(iso).getPhoneCode());
        if (notify && listener != null) {
            listener.onCountrySelected(new Country(iso));
        }
    }

    /** A list of every supported region by name; choosing one selects it and tells the listener. */
    private void showChooser() {
        List<String> isos = new ArrayList<>(PhoneNumberUtil.getInstance().getSupportedRegions());
        isos.sort(Comparator.comparing(CountryCodePicker::displayName));
        String[] labels = new String[isos.size()];
        for (int i = 0; i < labels.length; i++) {
            String iso = isos.get(i);
            labels[i] = displayName(iso) + " (" + iso + ") +" + new Country(iso).getPhoneCode();
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, (dialog, which) -> select(isos.get(which), true))
                .show();
    }

    private static String displayName(String iso) {
        return new Locale("", iso).getDisplayCountry();
    }

    /** The upper-case code if libphonenumber knows the region, else null. */
    private static String supported(String iso) {
        if (iso == null) {
            return null;
        }
        String upper = iso.toUpperCase(Locale.ROOT);
        return PhoneNumberUtil.getInstance().getSupportedRegions().contains(upper) ? upper : null;
    }
}
