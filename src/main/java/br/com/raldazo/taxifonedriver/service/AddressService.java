/*
 * Static helpers for Android Address objects. They compare city and state strings ignoring case
 * and accents, check that an address has admin and sub-admin areas, and join address fields into
 * display text. Each formatter skips null or empty fields and joins the rest with ", ", so a
 * missing field leaves no empty slot or doubled separator. Two extra values, a description and a
 * without-number flag, are stored in the Address's extras Bundle. Their getters return "" or null
 * when nothing has been stored.
 */
package br.com.raldazo.taxifonedriver.service;

import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;

import br.com.raldazo.taxifonedriver.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressService {

    public static final String ADDRESS_EXTRA_DESCRIPTION = "description";
    public static final String ADDRESS_EXTRA_WITHOUT_NUMBER = "withoutNumber";

    /**
     * Every city in the list is checked against state2; the result is true on the first match, and
     * an empty list gives false.
     */
    public static boolean isCityInList(String city1, String state1, List<String> listCity2, String state2) {
        for (int i = 0; i < listCity2.size(); i++) {
            if (isSameCity(city1, state1, listCity2.get(i), state2)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSameCity(String city1, String state1, String city2, String state2) {
        // Both the state and the city must match, each compared ignoring case and accents.
        return StringUtil.equalsIgnoreCaseAndAccents(state1, state2)
                && StringUtil.equalsIgnoreCaseAndAccents(city1, city2);
    }

    public static boolean isOriginOrDestinationValid(Address address) {
        // Requires a non-null address with both admin area and sub-admin area non-empty; street
        // fields may be missing.
        return address != null && !StringUtil.isNullOrEmpty(address.getAdminArea())
                && !StringUtil.isNullOrEmpty(address.getSubAdminArea());
    }

    /**
     * Street then number, e.g. "Rua A, 10". A missing number gives just "Rua A", and a missing
     * street with a number present gives just "10".
     */
    public static String formatFirstPart(Address address) {
        List<String> parts = new ArrayList<>();
        if (!StringUtil.isNullOrEmpty(address.getThoroughfare())) {
            parts.add(address.getThoroughfare());
        }
        if (!StringUtil.isNullOrEmpty(address.getSubThoroughfare())) {
            parts.add(address.getSubThoroughfare());
        }
        return TextUtils.join(", ", parts);
    }

    /**
     * Sub-locality, sub-admin area and admin area in that order, e.g. "Centro, X, Y"; an address
     * with all three empty gives "".
     */
    public static String formatSecondPart(Address address) {
        List<String> parts = new ArrayList<>();
        if (!StringUtil.isNullOrEmpty(address.getSubLocality())) {
            parts.add(address.getSubLocality());
        }
        if (!StringUtil.isNullOrEmpty(address.getSubAdminArea())) {
            parts.add(address.getSubAdminArea());
        }
        if (!StringUtil.isNullOrEmpty(address.getAdminArea())) {
            parts.add(address.getAdminArea());
        }
        return TextUtils.join(", ", parts);
    }

    /**
     * Same fields as formatFirstPart followed by formatSecondPart, joined into one string.
     */
    public static String compactDescription(Address address) {
        List<String> parts = new ArrayList<>();
        if (!StringUtil.isNullOrEmpty(address.getThoroughfare())) {
            parts.add(address.getThoroughfare());
        }
        if (!StringUtil.isNullOrEmpty(address.getSubThoroughfare())) {
            parts.add(address.getSubThoroughfare());
        }
        if (!StringUtil.isNullOrEmpty(address.getSubLocality())) {
            parts.add(address.getSubLocality());
        }
        if (!StringUtil.isNullOrEmpty(address.getSubAdminArea())) {
            parts.add(address.getSubAdminArea());
        }
        if (!StringUtil.isNullOrEmpty(address.getAdminArea())) {
            parts.add(address.getAdminArea());
        }
        return TextUtils.join(", ", parts);
    }

    /**
     * Feature name comes first. The "street, number" text is added only if it differs from it.
     * E.g. feature "Rua A, 10" with street "Rua A" and number "10" builds "Rua A, 10", finds it
     * already present and skips it. A number without a street is never shown here.
     */
    public static String formatAddress(Address address) {
        List<String> parts = new ArrayList<>();
        if (!StringUtil.isNullOrEmpty(address.getFeatureName())) {
            parts.add(address.getFeatureName());
        }
        if (!StringUtil.isNullOrEmpty(address.getThoroughfare())) {
            String street = address.getThoroughfare();
            String streetNumber = address.getSubThoroughfare();
            if (!StringUtil.isNullOrEmpty(streetNumber)) {
                street += ", " + streetNumber;
            }
            if (!parts.contains(street)) {
                parts.add(street);
            }
        }
        if (!StringUtil.isNullOrEmpty(address.getSubLocality())) {
            parts.add(address.getSubLocality());
        }
        if (!StringUtil.isNullOrEmpty(address.getSubAdminArea())) {
            parts.add(address.getSubAdminArea());
        }
        if (!StringUtil.isNullOrEmpty(address.getAdminArea())) {
            parts.add(address.getAdminArea());
        }
        return TextUtils.join(", ", parts);
    }

    private static Bundle getAddressExtras(Address address) {
        // Reuses the existing Bundle so other keys survive. A new Bundle only takes effect once
        // the caller passes it to setExtras.
        return address.getExtras() == null ? new Bundle() : address.getExtras();
    }

    public static void setAddressDescription(Address address, String description) {
        Bundle extras = getAddressExtras(address);
        extras.putString(ADDRESS_EXTRA_DESCRIPTION, description);
        address.setExtras(extras);
    }

    public static String getAddressDescription(Address address) {
        // No extras gives "", but extras without the description key give null from getString.
        return address.getExtras() != null ? address.getExtras().getString(ADDRESS_EXTRA_DESCRIPTION) : "";
    }

    public static void setAddressWithoutNumber(Address address, Boolean withoutNumber) {
        Bundle extras = getAddressExtras(address);
        // Null clears the key. This branch never calls setExtras, so it only changes a Bundle the
        // address already holds.
        if (withoutNumber == null) {
            extras.remove(ADDRESS_EXTRA_WITHOUT_NUMBER);
        } else {
            extras.putBoolean(ADDRESS_EXTRA_WITHOUT_NUMBER, withoutNumber);
            address.setExtras(extras);
        }
    }

    public static Boolean getAddressWithoutNumber(Address address) {
        Bundle extras = address.getExtras();
        // Tri-state: null when the flag was never set or was cleared, otherwise the stored
        // boolean.
        return extras != null && extras.containsKey(ADDRESS_EXTRA_WITHOUT_NUMBER)
                ? extras.getBoolean(ADDRESS_EXTRA_WITHOUT_NUMBER, false)
                : null;
    }

}
