package br.com.raldazo.taxifonedriver;

/**
 * Ids of the bindable variables and properties of the app's data-binding layouts, as the
 * data-binding compiler numbers them (0 is "every property").
 */
public class BR {
    public static final int _all = 0;
    public static final int companySpinnerAdapter = 1;
    public static final int vm = 2;
}
