package com.google.android.gms.location.places;

/**
 * Stand-in for the old Places API's AutocompleteFilter (play-services-places is not served): the
 * app only names the type and passes null, so it has no members.
 */
public class AutocompleteFilter {
}
