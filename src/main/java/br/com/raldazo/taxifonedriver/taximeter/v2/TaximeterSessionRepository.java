/*
 * Storage contract for taximeter sessions; the service reads running sessions on first start and
 * falls back to findByRideId.
 */
package br.com.raldazo.taxifonedriver.taximeter.v2;

import java.util.Date;
import java.util.List;

public interface TaximeterSessionRepository {

	TaximeterSession findByRideId(String rideId);

	void save(TaximeterSession session);

	void update(TaximeterSession session);

	void deleteAllByRideId(String rideId);

	void deleteAllByCreatedAtLessThan(Date date);

	List<TaximeterSession> listRunning();

}
