/*
 * Measures downstream message latency. While started, it sends a test message upstream through
 * UpstreamMessageService every 5 seconds. The static helpers keep one DownstreamMessageTestData
 * row for each test message id. saveSentDate stores the send time, and processReturnMessage,
 * called by DownstreamMessageService when the reply arrives, stores the reception time and logs
 * the difference in milliseconds.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.DownstreamMessageTestData;
import br.com.raldazo.taxifonedriver.entity.DownstreamMessageTestData_Table;
import br.com.raldazo.taxifonedriver.message.DownstreamTestMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DownstreamMessageTestService extends Service {

	private static final String TAG = DownstreamMessageTestService.class.getSimpleName();
	/**
	 * The delay in ms, both before the first send and between sends.
	 */
	private static final int SEND_TEST_MESSAGE_INTERVAL = 5000;

	private Handler sendTestMessageHandler;
	/**
	 * The runnable reposts itself after each send, so sends repeat until onDestroy removes the
	 * callback.
	 */
	private Runnable sendTestMessageRunnable = new Runnable() {
		@Override
		public void run() {
			sendTestMessage();
			sendTestMessageHandler.postDelayed(sendTestMessageRunnable, SEND_TEST_MESSAGE_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d(TAG, "iniciando DownstreamMessageTestService");

		// The guard keeps repeated start commands from scheduling a second loop on the same
		// handler.
		if (sendTestMessageHandler == null) {
			// The handler binds to the thread running onStartCommand, the main thread for a
			// Service, so sends run there.
			sendTestMessageHandler = new Handler();
			sendTestMessageHandler.postDelayed(sendTestMessageRunnable, SEND_TEST_MESSAGE_INTERVAL);
		}

		// START_STICKY asks the system to recreate the service after it is killed, which starts
		// the loop again.
		return START_STICKY;
	}


	private void sendTestMessage() {

		Log.d(TAG, "sendTestMessage");
		MessageBuilder messageBuilder = new MessageBuilder(TaxifoneDriverApplication.getContext());
		startService(UpstreamMessageService.intent(messageBuilder.createDownstreamTestMessage(), this));
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		Log.d(TAG, "destruindo DownstreamMessageTestService");
		sendTestMessageHandler.removeCallbacks(sendTestMessageRunnable);
	}

	/**
	 * Stores the id and send time of an outgoing test message; processReturnMessage later looks
	 * this row up by the same id.
	 */
	public static void saveSentDate(String messageId, Date sent) {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		
		Log.d(TAG, " salvando envio (" + format.format(new Date())  + ") - messageId: " + messageId + "; enviada: " + format.format(sent));

		final DownstreamMessageTestData downstreamMessageTestData = new DownstreamMessageTestData();
		downstreamMessageTestData.setMessageId(messageId);
		downstreamMessageTestData.setSent(sent);

		downstreamMessageTestData.save();
	}

	public static void deleteDownstreamMessageTestData(String messageId) {
		SQLite.delete(DownstreamMessageTestData.class).where(DownstreamMessageTestData_Table.messageId.eq(messageId)).execute();
	}

	public static void processReturnMessage(DownstreamTestMessage message, Date received) {
		// The row is looked up by the reply's origin id, which is the id of the test message that
		// was sent. A reply with no stored row is ignored.
		DownstreamMessageTestData data = (DownstreamMessageTestData)
				SQLite.select()
				.from(DownstreamMessageTestData.class)
				.where(DownstreamMessageTestData_Table.messageId.eq(message.getHeader().getMessageOriginId()))
				.querySingle();

		if (data != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			// The difference is received minus sent, in ms. For example, sent at 12:00:00.000 and
			// received at 12:00:00.350 logs 350.
			Log.d(TAG, " salvando retorno (" + format.format(new Date())  + ") - messageId: " + message.getHeader().getMessageOriginId() + "; enviada: " + format.format(data.getSent()) + "; recebida: " + format.format(received) + "; diferença: " + (received.getTime() - data.getSent().getTime()));
			data.setReceived(received);
			data.save();
		}
	}

}
