/*
 * Response read from XML by Simple XML in non-strict mode, so unknown elements are ignored and a
 * missing areas element leaves the field null. All areas arrive packed in one string, which
 * getAreaList turns into PaArea objects, each holding a name, a direction and a list of map
 * points.
 */
package br.com.raldazo.taxifonedriver.service;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PaAreasResponse extends GenericResponse {

    @Element(required = false)
    private String areas;

    /**
     * Areas are separated by '|', each written "pa;direction;coords", with points separated by ':'
     * and each point "lat,lng". For example, "A;E;1,2:0,0:3,4" gives pa A, direction E and points
     * (1,2) and (3,4); the 0,0 point is dropped. A malformed area is logged and skipped while the
     * rest are still parsed. A null string gives an empty list.
     */
    public List<PaArea> getAreaList() {
        final List<PaArea> list = new ArrayList<>();
        if (areas == null) {
            return list;
        }
        for (String areaStr : areas.split("\\|")) {
            try {
                final String[] parts = areaStr.split(";");
                final PaArea area = new PaArea();
                area.pa = parts[0];
                area.direction = parts[1];
                final String[] coordinates = parts[2].split(":");
                for (String coordinate : coordinates) {
                    final String[] latLngParts = coordinate.split(",");
                    double lat = Double.parseDouble(latLngParts[0]);
                    double lng = Double.parseDouble(latLngParts[1]);
                    if (lat != 0 || lng != 0) {
                        area.latLngList.add(new LatLng(lat, lng));
                    }
                }
                list.add(area);
            } catch (Exception e) {
                Log.e(PaAreasResponse.class.getSimpleName(), "não foi possível ler pa: " + areaStr, e);
            }
        }
        return list;
    }

    public static class PaArea {
        public String pa;
        public String direction;
        public List<LatLng> latLngList = new ArrayList<>();

        /**
         * Values that direction is expected to hold, as read from the second field of each area.
         */
        public static final String DIRECTION_ENTRANCE = "E";
        public static final String DIRECTION_EXIT = "S";
    }

    public String getAreas() {
        return areas;
    }

    public void setAreas(String areas) {
        this.areas = areas;
    }
}
