/*
 * Handles each message that arrives from the server, on the IntentService worker thread. Until the
 * session is signed in, only login replies and test messages get through. Each message id is then
 * checked against, and added to, a static map of ids seen in the last hour, so duplicates are
 * dropped. Most messages are acknowledged upstream. After that, a reply to a pending MessageJob
 * completes that job and broadcasts it, a test reply records its round-trip time, and anything
 * else goes to the MessageAction the factory picks. A message that has no action, or whose action
 * throws, is taken off the map so that a resend is processed again.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.action.MessageAction;
import br.com.raldazo.taxifonedriver.action.MessageActionFactory;
import br.com.raldazo.taxifonedriver.entity.JobLog;
import br.com.raldazo.taxifonedriver.message.DownstreamTestMessage;
import br.com.raldazo.taxifonedriver.message.JobMessage;
import br.com.raldazo.taxifonedriver.message.LoginResponseMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.ResponseMessageBody;
import br.com.raldazo.taxifonedriver.message.StatusMessage;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobResult;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;
import br.com.raldazo.taxifonedriver.receiver.MessageJobReceiver;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.MessageJobService;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownstreamMessageService extends IntentService {

	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	public static final String EXTRA_MESSAGE_RECEIVED_DATE = "EXTRA_MESSAGE_RECEIVED_DATE";
	
	private static final String TAG = DownstreamMessageService.class.getSimpleName();

	/**
	 * Maps each message id to the time in ms when it was marked processed. The map is static and
	 * concurrent so that every intent and the static helpers share it. Entries an hour old or
	 * older are dropped on each setProcessed.
	 */
	public static Map<String, Long> processedMessageIdAndTimeMap = new ConcurrentHashMap<>();

	public DownstreamMessageService() {
		super(DownstreamMessageService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Message message = null;
		try {

			message = (Message) intent.getSerializableExtra(EXTRA_MESSAGE);
			if (message == null) {
				return;
			}
			
			// Before authentication, only LoginResponseMessage and DownstreamTestMessage pass; any
			// other type is dropped without being marked or acknowledged.
			if (!TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess()) {
				if (!(message instanceof LoginResponseMessage) && !(message instanceof DownstreamTestMessage)) {
					Log.d(TAG, "aplicação não autenticada; ignorando mensagem de tipo " + message.getClass().getSimpleName());
					return;
				}
			}

			// A second delivery of the same message id within the hour stops here.
			if (isAlreadyProcessed(message)) {
				Log.d(TAG, "mensagem já processada, ignorando; " + createMessageLogId(message));
				return;
			}

			Log.d(TAG, "processando mensagem; " + createMessageLogId(message));

			// marca a mensagem como processada para evitar que seja reprocessada
			DownstreamMessageService.setProcessed(message);
			Log.d(TAG, "mensagem marcada como processada; " + createMessageLogId(message));

			// Status and test messages get no ACK. Every other type is acknowledged before it is
			// acted on, and a job message also writes the ACK to JobLog.
			if (!(message instanceof StatusMessage) && !(message instanceof DownstreamTestMessage)) {
				if (message instanceof JobMessage) {
					JobLog.create((JobMessage) message, "enviando ACK");
				}
				MessageBuilder messageBuilder = new MessageBuilder(this);
				startService(UpstreamMessageService.intent(messageBuilder.createAcknowledgeMessage(message), this));
			}

			// A non-empty origin id marks a reply to an earlier upstream message.
			String originMessageId = message.getHeader().getMessageOriginId();
			if (!StringUtil.isNullOrEmpty(originMessageId)) {

				if (message instanceof DownstreamTestMessage) {
					// The reception time was stamped when the intent was built, so time spent
					// queued in this service is left out of the measured delay.
					Date received = (Date) intent.getSerializableExtra(DownstreamMessageService.EXTRA_MESSAGE_RECEIVED_DATE);
					DownstreamMessageTestService.processReturnMessage((DownstreamTestMessage) message, received);
				}
				else {
					// verifica se existe uma MessageJob pendente para a mensagem de origem
					MessageJobService jobService = new MessageJobService();
					MessageJob job = jobService.retrieve(originMessageId);
					if (job != null) {

						// A pending job completes only on a ResponseMessageBody. With any other
						// body the job stays as it is, and the message is not passed to an action.
						if (message.getBody() instanceof ResponseMessageBody) {

							if (((ResponseMessageBody) message.getBody()).isSuccess()) {

								// se a mensagem de resposta tiver o flag SUCCESS,
								// então marca o job como SUCCESS
								job.setStatus(MessageJobStatus.SUCCESS);
								job.setResult(new MessageJobResult<>(
										MessageJobResult.Status.SUCCESS, message));
							} else {

								// se a mensagem de resposta tiver o flag FAIL,
								// então marca o job como FAIL
								job.setStatus(MessageJobStatus.FAIL);
								job.setResult(new MessageJobResult<>(
										MessageJobResult.Status.RESPONSE_FAIL,
										message));
							}

							// The result is stored first, then the job is finished, then it is
							// broadcast to MessageJobReceiver.
							jobService.persist(job);
							job.finish();

							// envia um broadcast contendo o job e seu resultado.
							sendBroadcast(MessageJobReceiver.intent(job));
						}

					} else {
						// job não pendente, repassa para MessageAction padrão
						processMessage(message);
					}
				}
			} else {
				// mensagem não possui originMessageId, repassa para MessageAction padrão
				processMessage(message);
			}

		} catch (Exception e) {

			// Serialising the message for the log may itself fail. That failure is swallowed, so
			// the original error is still reported, with an empty payload.
			String messageJson = "";
			if (message != null) {
				try {
					messageJson = new Gson().toJson(message);
				} catch (Exception e1) {
					// ignora
				}
			}

			Log.e(TAG, "erro ao receber mensagem; mensagem: " + messageJson, e);
			TaxifoneDriverApplication.acraHandleException(new Exception("erro ao receber mensagem; mensagem: " + messageJson, e));
		}

	}

	private void processMessage(Message message) {

		// A null from the factory means no action is mapped to this message type.
		MessageAction messageAction = MessageActionFactory.create(message);
		try {
			if (messageAction != null) {
				Log.d(TAG, "executando MessageAction: " + messageAction.getClass().getSimpleName() + "; " + createMessageLogId(message));
				messageAction.execute(message, this);
				Log.d(TAG, "MessageAction executada com sucesso: " + messageAction.getClass().getSimpleName() + "; " + createMessageLogId(message));
			} else {
				// nenhuma MessageAction associada à mensagem
				Log.d(TAG, "nenhuma MessageAction encontrada para mensagem; " + createMessageLogId(message));
				// força um reprocessamento da mensagem
				setUnprocessed(message);
			}
		} catch (Exception e) {

			Log.e(TAG, "erro ao executar MessageAction; " + messageAction.getClass().getSimpleName() + "; " + createMessageLogId(message), e);
			TaxifoneDriverApplication.acraHandleException(new Exception("erro ao processar mensagem", e));
			// força um reprocessamento da mensagem
			setUnprocessed(message);
		}
	}

	/**
	 * Builds the intent that starts this service for one message. A test message is stamped here
	 * with the current time, which processReturnMessage later uses as its reception time.
	 */
	public static Intent intent(Message message, Context context) {

		Intent intent = new Intent(context, DownstreamMessageService.class);
		intent.putExtra(EXTRA_MESSAGE, message);
		if  (message instanceof DownstreamTestMessage) {
			intent.putExtra(EXTRA_MESSAGE_RECEIVED_DATE, new Date());
		}
		
		return intent;
	}

	private static void removeOldProcessedMessages(long currentTime) {

		List<String> keysToRemove = new ArrayList<>();
		// One hour is 3,600,000 ms. With currentTime 10,000,000 the cutoff is 6,400,000, and an
		// entry stamped exactly 6,400,000 is removed.
		long oneHourInMillis = 60 * 60 * 1000;
		long moreThanOneHourMinAgo = currentTime - oneHourInMillis;

		// Keys are gathered first and removed after the loop.
		for (Map.Entry<String, Long> entry : processedMessageIdAndTimeMap
				.entrySet()) {
			if (entry.getValue() <= moreThanOneHourMinAgo) {
				keysToRemove.add(entry.getKey());
			}
		}

		for (String key : keysToRemove) {
			processedMessageIdAndTimeMap.remove(key);
		}
	}

	public static void setProcessed(Message message) {

		// Pruning happens only here, on each new mark, so the map holds the ids marked within the
		// last hour plus any not yet pruned.
		long now = new Date().getTime();

		// removes old values
		removeOldProcessedMessages(now);

		String messageId = message.getHeader().getMessageId();
		processedMessageIdAndTimeMap.put(messageId, now);
	}

	public static void setUnprocessed(Message message) {

		String messageId = message.getHeader().getMessageId();
		// Removing the id lets the next delivery of the same message pass isAlreadyProcessed.
		processedMessageIdAndTimeMap.remove(messageId);
	}

	public static boolean isAlreadyProcessed(Message message) {

		String messageId = message.getHeader().getMessageId();
		return processedMessageIdAndTimeMap.containsKey(messageId);
	}

	private String createMessageLogId(Message message) {
		return String.format("messageId: %s; messageType: %s", message.getHeader().getMessageId(), message.getClass().getSimpleName());
	}
}
