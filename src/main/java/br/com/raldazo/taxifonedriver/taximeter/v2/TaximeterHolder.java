/*
 * Keeps active and finished taximeters, keyed by ride id, in concurrent maps. moveToFinished
 * shifts a taximeter across, and finished ones stay until clearFinished.
 */
package br.com.raldazo.taxifonedriver.taximeter.v2;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TaximeterHolder {

    private static ConcurrentMap<String, Taximeter> taximeters;
    private static ConcurrentMap<String, Taximeter> finishedTaximeters;

    /**
     * The maps are static, so every new holder replaces them and drops what earlier holders
     * stored.
     */
    public TaximeterHolder() {
        TaximeterHolder.taximeters = new ConcurrentHashMap<>();
        TaximeterHolder.finishedTaximeters = new ConcurrentHashMap<>();
    }

    public Taximeter get(String rideId) {
        return taximeters.get(rideId);
    }

    public void put(Taximeter taximeter) {
        // A later taximeter for the same ride id replaces the earlier one; ConcurrentHashMap
        // rejects a null ride id.
        taximeters.put(taximeter.getRideId(), taximeter);
    }

    public void moveToFinished(Taximeter taximeter) {
        // It is added to the finished map before being removed, so it is never missing from both
        // maps.
        finishedTaximeters.put(taximeter.getRideId(), taximeter);
        taximeters.remove(taximeter.getRideId());
    }

    public Collection<Taximeter> list() {
        // A live view: later puts and removals show through it.
        return taximeters.values();
    }

    public Taximeter getFinished(String rideId) {
        return finishedTaximeters.get(rideId);
    }

    public void clearFinished() {
        finishedTaximeters.clear();
    }

}
