/*
 * Applies a server job-update message to the locally stored job that has the same qru. execute
 * looks up the job, hides the job notification and picks one of two paths. A reply (its header
 * carries an origin id) updates only km total, status and voucher, then forwards the message to
 * the foreground UI. An unsolicited update changes payment, destination, flags, price and
 * passengers, then reacts to the new status by saving and opening HomeActivity screens with
 * sounds. changePaymentType and changeDestination append notices to a shared StringBuilder, which
 * becomes the text shown to the driver.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Context;
import android.util.Log;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.event.MessageEvent;
import br.com.raldazo.taxifonedriver.message.JobUpdateMessage;
import br.com.raldazo.taxifonedriver.message.JobUpdateMessage.JobUpdateMessageBody;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.service.NotificationService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.DoubleUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OnJobUpdateMessageAction implements MessageAction {

    private static final String TAG = OnJobUpdateMessageAction.class.getSimpleName();

    /**
     * A message counts as a reply when its header has a non-empty origin id; execute uses this to
     * choose between the two processing paths.
     */
    private boolean isResponseMessage(Message message) {
        return !StringUtil.isNullOrEmpty(message.getHeader().getMessageOriginId());
    }

    @Override
    public void execute(Message message, Context context) {
        JobUpdateMessage jobUpdateMessage = (JobUpdateMessage) message;
        JobUpdateMessageBody body = jobUpdateMessage.getBody();
        // An update whose qru has no local job is dropped without any effect, and the notification
        // is left as it is.
        Job job = Job.findByQru(body.getQru());
        if (job != null) {
            // The job notification is hidden before either path runs, so it is cleared for replies
            // and for unsolicited updates alike.
            new NotificationService(context).hideNotification(NotificationService.NOTIFICATION_ID_JOB);
            if (isResponseMessage(message)) {
                processResponseMessage(jobUpdateMessage, job, context);
            }
            else {
                processMessage(jobUpdateMessage, job, context);
            }
        }
    }

    private void processResponseMessage(JobUpdateMessage jobUpdateMessage, Job job, Context context) {
        JobUpdateMessageBody body = jobUpdateMessage.getBody();

        // The km total is copied before the success check, so it is applied even when the reply
        // reports false; it is saved only if the success branch saves the job.
        if (body.getKmTotal() != null) {
            job.setKmTotal(body.getKmTotal());
        }

        Boolean exceptionOccurred = jobUpdateMessage.getBody().getSuccess();
        // A null success flag is handled like true. Only an explicit false skips the status and
        // voucher update and leaves the job unsaved, though the foreground UI still receives the
        // message.
        if (exceptionOccurred == null || exceptionOccurred) {
            String newStatus = StringUtil.valueOrElse(body.getStatus(), job.getStatus());
            job.setStatus(newStatus);
            if (body.getVoucher() != null) {
                job.setVoucher(body.getVoucher());
            }

            job.save();

            TaxifoneLocationService.adjustLocationSendingInterval(context);

            // Events are posted only while the app is in the foreground; in the background a reply
            // leaves only the database write behind.
            if (TaxifoneDriverApplication.isInForeground()) {
                EventBus.getDefault().post(new MessageEvent(jobUpdateMessage));
            }
        }
        else {
            if (TaxifoneDriverApplication.isInForeground()) {
                EventBus.getDefault().post(new MessageEvent(jobUpdateMessage));
            }
        }
    }

    private void processMessage(JobUpdateMessage jobUpdateMessage, Job job, Context context) {
        JobUpdateMessageBody body = jobUpdateMessage.getBody();
        // Both values are captured before the status is overwritten. jobInProgress later decides
        // whether a non-final update alerts the driver, and previousStatus stops a repeated finish
        // from showing the finish screen again.
        boolean jobInProgress = job.isInProgress();
        String previousStatus = job.getStatus();
        String newStatus = StringUtil.valueOrElse(body.getStatus(), job.getStatus());
        job.setStatus(newStatus);
        // Notices from the payment, destination and fixed-price changes are concatenated with no
        // separator, for example "Forma de pagamento da corrida 12 alterada!Destino da corrida 12
        // alterado!".
        StringBuilder stringBuilder = new StringBuilder();
        changePaymentType(job, body, stringBuilder);
        changeDestination(job, body, stringBuilder);

        // Each optional field overwrites the job only when the body carries it, so a null in the
        // body means the value is unchanged.
        if (body.getAskReStart() != null) {
            job.setAskReStart(body.getAskReStart());
        }
        if (body.getAskReFinish() != null) {
            job.setAskReFinish(body.getAskReFinish());
        }
        if (body.getAskPwdStart() != null) {
            job.setAskPwdStart(body.getAskPwdStart());
        }
        if (body.getAskPwdFinish() != null) {
            job.setAskPwdFinish(body.getAskPwdFinish());
        }
        if (body.getVoucher() != null) {
            job.setVoucher(body.getVoucher());
        }
        if (body.getObservation() != null) {
            job.setObservation(body.getObservation());
        }
        // A fixed price both marks the job as fixed-price and replaces its price, and it adds its
        // own notice.
        if (body.getFixedPrice() != null) {
            job.setFixedPrice(true);
            job.setPrice(body.getFixedPrice());
            stringBuilder.append("Valor da corrida foi alterado!");
        }
        if (body.getKmTotal() != null) {
            job.setKmTotal(body.getKmTotal());
        }
        if (body.getRemovePassenger() != null) {
            // removePassenger is a 1-based position in the list sorted by passenger id. With
            // passengers "1", "2" and "3", a value of 2 deletes the second one. Values above the
            // list size are ignored.
            List<JobPassenger> passengers = JobPassenger.findAllByQruOrderByPassengerId(job.getQru());
            Integer passengerRemoved = body.getRemovePassenger();
            if (passengerRemoved <= passengers.size()) {
                passengers.get(passengerRemoved - 1).delete();
            }
        }
        if (body.getAddPassenger() != null) {
            List<JobPassenger> passengers = JobPassenger.findAllByQruOrderByPassengerId(job.getQru());
            // A passenger is added only when the job already has from one to three passengers, so
            // the count never goes above four through this path.
            if (!passengers.isEmpty() && passengers.size() < 4) {
                JobPassenger passenger = new JobPassenger();
                passenger.setQru(job.getQru());
                JobPassenger.copyPassengerDataFromJobMessagePassenger(body.getAddPassenger(), passenger);
                if (passengers.isEmpty()) {
                    passenger.setPassengerId("1");
                }
                else {
                    try {
                        // The new id is the last passenger's numeric id plus one, so ids "1" and
                        // "2" give "3". A non-numeric id ends in the catch and gets "1".
                        JobPassenger lastPassenger = passengers.get(passengers.size() - 1);
                        int lastPassengerId = Integer.valueOf(lastPassenger.getPassengerId());
                        lastPassengerId++;
                        passenger.setPassengerId(String.valueOf(lastPassengerId));
                    }
                    catch (Exception e) {
                        Log.e(TAG, "erro inesperado", e);
                        passenger.setPassengerId("1");
                    }
                }
                passenger.save();
            }
        }

        TaxifoneLocationService.adjustLocationSendingInterval(context);

        // A finished job is always saved, and only here are the price and total price taken from
        // the body.
        if (newStatus.equalsIgnoreCase("Finalizada")) {
            Double price = body.getPrice();
            if (price != null) {
                job.setPrice(price);
            }
            Double totalPrice = body.getTotalPrice();
            if (totalPrice != null) {
                job.setTotalPrice(totalPrice);
            }
            // An existing finish time is kept, so repeated finish updates don't move it; a new one
            // is taken from the server date held in Preferences.
            if (job.getFinishedAt() == null) {
                job.setFinishedAt(Preferences.getInstance(context).getServerDate());
            }
            job.save();
            String currentQru = Preferences.getInstance(context).getCurrentJobQru();
            // The finish screen with the cash-register sound appears only for the driver's current
            // job, and only on the change into "Finalizada".
            if (job.getQru().equals(currentQru)) {
                if (!previousStatus.equalsIgnoreCase("Finalizada")) {
                    String message = StringUtil.notEmptyOrElse(body.getMessage(),
                            "Corrida " + job.getQru() + " finalizada!");
                    context.startActivity(HomeActivity.showMessageIntent(message,
                            Integer.valueOf(R.raw.beep_cash_register), context));
                }
            }
        }
        else {
            // For a job that was not in progress before this update, the job row is not saved
            // here, though passenger and destination changes above were already written.
            if (jobInProgress) {
                job.save();
                // A cancellation vibrates the device, plays the cancel sound and opens the job,
                // without the collected notices.
                if (newStatus.equalsIgnoreCase("Cancelada")) {
                    DeviceUtil.vibrate(context);
                    SoundService.play(R.raw.corrida_cancelada_wave, context);
                    context.startActivity(HomeActivity.showJobIntent(job.getQru(), context));
                }
                else {
                    String message = stringBuilder.toString();
                    // With no specific notice collected, a generic "Corrida alterada." is shown.
                    if (message.isEmpty()) {
                        message = "Corrida alterada.";
                    }
                    context.startActivity(HomeActivity.showJobWithMessageIntent(job.getQru(),
                            message,
                            Integer.valueOf(R.raw.beep), context));
                }
            }
        }
    }

    /**
     * The payment type must be non-empty to apply, while the card fields are checked only for
     * null, so an empty string still overwrites them. Any number of changes adds a single notice.
     */
    private void changePaymentType(Job job, JobUpdateMessageBody body, StringBuilder stringBuilder) {
        boolean changed = false;
        String paymentType = body.getPaymentType();
        if(!StringUtil.isNullOrEmpty(paymentType)) {
            job.setPaymentType(paymentType);
            changed = true;
        }
        String ccNumber = body.getCcNumber();
        if(ccNumber != null){
            job.setCcNumber(ccNumber);
            changed = true;
        }
        String ccCode = body.getCcCode();
        if(ccCode != null){
            job.setCcCode(ccCode);
            changed = true;
        }
        Boolean ccAtive = body.getCcAtive();
        if(ccAtive != null){
            job.setCcAtive(ccAtive);
            changed = true;
        }
        if(changed){
            stringBuilder.append("Forma de pagamento da corrida ");
            stringBuilder.append(job.getQru());
            stringBuilder.append(" alterada!");
        }
    }

    private void changeDestination(Job job, JobUpdateMessageBody body, StringBuilder stringBuilder) {
        // The main passenger is the first one by passenger id. With no passengers, the destination
        // fields are ignored and no notice is added.
        List<JobPassenger> jobPassengers = JobPassenger.findAllByQruOrderByPassengerId(job.getQru());
        JobPassenger mainPassenger = null;
        if (jobPassengers != null && jobPassengers.size() > 0) {
            mainPassenger = jobPassengers.get(0);
        }
        if (mainPassenger != null) {
            boolean changed = false;
            String addressDestination = body.getAddressDestination();
            if (!StringUtil.isNullOrEmpty(addressDestination)) {
                mainPassenger.setAddressDestination(addressDestination);
                changed = true;
            }
            String latitudeDestination = body.getLatitudeDestination();
            if (!StringUtil.isNullOrEmpty(latitudeDestination)) {
                mainPassenger.setLatitudeDestination(DoubleUtil.toDouble(latitudeDestination, null));
                changed = true;
            }
            String longitudeDestination = body.getLongitudeDestination();
            if (!StringUtil.isNullOrEmpty(longitudeDestination)) {
                mainPassenger.setLongitudeDestination(DoubleUtil.toDouble(longitudeDestination, null));
                changed = true;
            }
            if (changed) {
                stringBuilder.append("Destino da corrida ");
                stringBuilder.append(job.getQru());
                stringBuilder.append(" alterado!");
            }
            // The main passenger is saved even when no destination field changed.
            mainPassenger.save();
        }
    }
}
