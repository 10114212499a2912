/*
 * Base receiver for location broadcasts. intent() sends a Location as a parcelable extra under an
 * action equal to this class's name. onReceive reads that extra back and passes it to the
 * subclass's one-argument onReceive, dropping context and intent.
 */
package br.com.raldazo.taxifonedriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

public abstract class LocationReceiver extends BroadcastReceiver {

    public static final String NAME = LocationReceiver.class.getName();

    public static final String EXTRA_LOCATION = "EXTRA_LOCATION";

    public abstract void onReceive(Location location);

    public static Intent intent(Location location) {
        Intent intent = new Intent(NAME);
        intent.putExtra(EXTRA_LOCATION, location);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceive((Location) intent.getParcelableExtra(EXTRA_LOCATION));
    }

}
