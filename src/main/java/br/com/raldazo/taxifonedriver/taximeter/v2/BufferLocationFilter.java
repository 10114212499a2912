/*
 * Abstract filter that records locations in a caller-supplied list. filter appends each location
 * and returns it unchanged; addToBuffer inserts at the front and trims the tail.
 */
package br.com.raldazo.taxifonedriver.taximeter.v2;

import android.location.Location;

import java.util.List;

public abstract class BufferLocationFilter implements LocationFilter {

    private List<Location> buffer;
    protected int bufferSize;

    public BufferLocationFilter(List<Location> buffer, int bufferSize) {
        this.bufferSize = bufferSize;
        this.buffer = buffer;
    }

    @Override
    public Location filter(Location location) {
        buffer.add(location);
        return location;
    }

    public void addToBuffer(Location location) {
        buffer.add(0, location);
        // Trimming happens after the insert, so with bufferSize 3 a two-entry list grows to three
        // and drops back to two.
        if(buffer.size() >= bufferSize) {
            buffer.remove(buffer.size() - 1);
        }
    }

}
