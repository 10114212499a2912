/*
 * Applies a driver status message. It always records the message as the last one. For a status
 * that TaxifoneDriverStatus.isValid accepts, it requests the job when the driver is in a ride with
 * an unknown or rejected local job, changes the status, stores the queue position, posts a
 * MessageEvent and a StatusChangeEvent, and adjusts the location interval except in debuggable
 * builds. Unknown statuses only show a toast.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Context;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.event.MessageEvent;
import br.com.raldazo.taxifonedriver.event.StatusChangeEvent;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.StatusMessage;
import br.com.raldazo.taxifonedriver.message.TaxifoneDriverStatus;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import org.greenrobot.eventbus.EventBus;

public class OnStatusMessageAction implements MessageAction {

	@Override
	public void execute(Message message, Context context) {
		StatusMessage statusMessage = (StatusMessage) message;

		// The message is stored before the validity check, so even a status that is then ignored
		// becomes the last one.
		StatusMessage.setLastOne(statusMessage);

		String status = statusMessage.getBody().getStatus();
		if (TaxifoneDriverStatus.isValid(status)) {
			String currentJobQru = null;
			if (status.equals("EM CORRIDA")) {
				currentJobQru = statusMessage.getBody().getQru();
				Job localJob = Job.findByQru(currentJobQru);
				boolean requestJobMessage = false;
				// A local job stored as "Rejeitada" is handled like a missing one, so the current
				// ride is requested again from the server.
				if (localJob == null || localJob.getStatus().equals("Rejeitada")) {
					requestJobMessage = true;
				}
				if (requestJobMessage) {
					UpstreamMessageService.send(new MessageBuilder(context).createRequestJobMessage(), context);
				}
			}

			// currentJobQru stays null for every status other than "EM CORRIDA".
			TaxifoneDriverStatus.change(status, statusMessage.getBody().getDescription(), currentJobQru, context);
			String driverPosition = null;
			// A queue position is kept only for statuses starting with "NO PA"; any other status
			// writes null, which replaces an earlier position.
			if (status.startsWith("NO PA")) {
				driverPosition = StringUtil.notEmptyOrElse(statusMessage.getBody().getPosition(), null);
			}
			Preferences.getInstance(context).setDriverPositionInQueue(driverPosition);
			EventBus.getDefault().post(new MessageEvent(statusMessage));
			EventBus.getDefault().post(
					new StatusChangeEvent(status, statusMessage.getBody().getDescription()));

			// Debuggable builds skip the location interval adjustment after a status change.
			if (!TaxifoneDriverApplication.getInstance().isDebuggable()) {
				TaxifoneLocationService.adjustLocationSendingInterval(context);
			}
		}
		else {
			AppToast.show(context, "Ignorando status desconhecido: " + status);
		}
	}
}
