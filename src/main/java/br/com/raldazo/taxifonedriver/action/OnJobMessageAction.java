/*
 * Handles an incoming job message. It first deletes locally stored jobs older than a 30-day cutoff
 * and logs the message, then dispatches on the body's type string to one of four handlers. The
 * handlers look the job up by its QRU. When the job is new, they create and persist a Job with its
 * passengers, change the driver status, send an "Aceita" job update upstream and open a
 * HomeActivity screen that depends on the type and stored status. The company read from the header
 * in execute is kept in a field and read later by copyJobDataFrom, so the copy must follow execute
 * on the same instance.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Context;
import android.util.Log;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobLog;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.message.JobMessage;
import br.com.raldazo.taxifonedriver.message.JobMessagePassenger;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.TaxifoneDriverStatus;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.NotificationService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.taximeter.v1.TaximeterLog;
import br.com.raldazo.taxifonedriver.util.BooleanUtil;
import br.com.raldazo.taxifonedriver.util.DateBuilder;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.DoubleUtil;
import br.com.raldazo.taxifonedriver.util.LangUtil;

import java.util.Date;
import java.util.List;

public class OnJobMessageAction implements MessageAction
{
    public static final String TAG = OnJobMessageAction.class.getSimpleName();
    /**
     * Set from the message header at the start of each execute; read only by copyJobDataFrom to
     * pick a minimum-price default.
     */
    private String companyCode;

    @Override
    public void execute(Message message, Context context) {

        // Pruning runs before any lookup, so a QRU whose job was older than the cutoff is treated
        // as new.
        deleteOldJobs();

        JobMessage jobMessage = (JobMessage) message;
        companyCode = jobMessage.getHeader().getCompany();

        JobLog.create(jobMessage, "processando mensagem");

        String jobMessageType = jobMessage.getBody().getType();

        // Constants come first in each comparison, so a null type fails every test and falls to
        // the log-and-ignore branch.
        if ("NORMAL".equals(jobMessageType)) {
            processNormalJobMessage(jobMessage, context);
        } else if ("OFERTA".equals(jobMessageType)) {
            processOfferJobMessage(jobMessage, context);
        } else if ("DIRETO".equals(jobMessageType)) {
            processDirectJobMessage(jobMessage, context);
        } else if ("SILENCIOSO".equals(jobMessageType)) {
            processSilentJobMessage(jobMessage, context);
        } else {
            Log.d(TAG, String.format("não há rotina para processar JobMessage do tipo \"%s\", ignorando mensagem; messageId: %s", jobMessageType, message.getHeader().getMessageId()));
        }
    }

    /**
     * Processa corridas normais
     */
    private void processNormalJobMessage(JobMessage jobMessage, Context context) {
        JobLog.create(jobMessage, "processando job normal");

        Job job = Job.findByQru(jobMessage.getBody().getQru());

        // First time this QRU is seen: the job is stored as Recebida, the job notification is hidden
        // and the taximeter log is cleared before the offer opens.
        if (job == null) {
            // Stored with the body's own type, which on this path is always "NORMAL".
            createAndSaveJob(jobMessage, "Recebida", jobMessage.getBody().getType());
            NotificationService nS = new NotificationService(context);
            nS.hideNotification(NotificationService.NOTIFICATION_ID_JOB);
            JobLog.create(jobMessage, "job não existe no banco local; exibindo para motorista");
            TaximeterLog.clear();
            context.startActivity(HomeActivity.newJobIntent(jobMessage, context));
        } else {
            JobLog.create(jobMessage, "job já existe no banco local; processando...");

            // A job the driver rejected or left unanswered, or one still awaiting an answer, is
            // offered again. Its status is reset to Recebida and saved only when it differs, so a
            // Recebida job is not rewritten.
            if (job.getStatus().equals("Sem Resposta") || job.getStatus().equals("Rejeitada") || job.getStatus().equals("Recebida")) {
                if (!job.getStatus().equals("Recebida")) {
                    job.setStatus("Recebida");
                    job.save();
                }

                JobLog.create(jobMessage, "job no status " + job.getStatus() + "; exibindo para motorista");
                context.startActivity(HomeActivity.newJobIntent(jobMessage, context));
            } else if (job.isInProgressOrFinished()) {
                processExistingJobInProgressOrFinished(job, context);
            } else {
                // Any other stored status is left alone and only logged.
                JobLog.create(jobMessage, "ignorando mensagem de job existente; status do job: " + job.getStatus());
            }
        }
    }

    /**
     * Processa ofertas de corridas
     */
    private void processOfferJobMessage(JobMessage jobMessage, Context context) {
        JobLog.create(jobMessage, "processando job oferta");

        // The offer job is built in memory with type OFERTA and handed to the screen without being
        // saved here. The message's passenger list is attached to it for that screen.
        Job job = createJob(jobMessage, "Recebida", "OFERTA");
        job.setPassengers(jobMessage.getBody().getPassengers());

        context.startActivity(HomeActivity.jobOfferIntent(job, jobMessage.getBody().isShowMap(), context));
    }

    /**
     * Processa corridas diretas, recebendo a corrida já como "Aceita"
     */
    private void processDirectJobMessage(JobMessage jobMessage, Context context) {
        JobLog.create(jobMessage, "processando job direto");

        Job job = Job.findByQru(jobMessage.getBody().getQru());

        // A new direct job is saved as accepted with type NORMAL. The status change, the upstream
        // Aceita update, the looping job sound (3000 ms argument) and a 1000 ms vibration then
        // announce it before the job screen opens.
        if (job == null) {
            job = createAndSaveJob(jobMessage, "Aceita", "NORMAL");
            TaxifoneDriverStatus.change("EM CORRIDA", job.getQru(), context);

            UpstreamMessageService.send(new MessageBuilder(context).createJobUpdateMessage(job.getQru(), "Aceita"), context);

            SoundService.playLooping(Preferences.getInstance(context).getJobSoundResId(), 3000L, context);
            DeviceUtil.vibrate(context, 1000L);

            context.startActivity(HomeActivity.showJobIntent(job.getQru(), context));
        } else if (job.isInProgressOrFinished()) {
            processExistingJobInProgressOrFinished(job, context);
        }
    }

    /**
     * Processa corridas silenciosas, recebendo a corrida já como "Aceita" e sem abrir
     * a tela da corrida para o motorista
     */
    private void processSilentJobMessage(JobMessage jobMessage, Context context) {
        JobLog.create(jobMessage, "processando job silencioso");

        Job job = Job.findByQru(jobMessage.getBody().getQru());

        if (job == null) {
            // Works like the direct path but without the sound, the upstream update and the job
            // screen. The job is saved as Aceita, the status changes, the phone vibrates and only
            // the home screen opens.
            job = createAndSaveJob(jobMessage, "Aceita", "NORMAL");
            TaxifoneDriverStatus.change("EM CORRIDA", job.getQru(), context);
            DeviceUtil.vibrate(context, 1000L);

            context.startActivity(HomeActivity.showIntent(context));
        } else if (job.getStatus().equals("Recebida")) {
            context.startActivity(HomeActivity.newJobIntent(jobMessage, context));
        } else if (job.isInProgressOrFinished()) {
            processExistingJobInProgressOrFinished(job, context);
        }
    }

    /**
     * Processa uma mensagem de job existente já iniciado ou finalizado pelo motorista,
     * respondendo com uma mensagem de aceitação
     */
    private void processExistingJobInProgressOrFinished(Job job, Context context) {
        JobLog.create(job, "job existente em progresso ou finalizado; processando...");
        // Replies with the same Aceita update the direct path sends, so the upstream side learns
        // again that this driver holds the job.
        UpstreamMessageService.send(new MessageBuilder(context).createJobUpdateMessage(job.getQru(), "Aceita"), context);
    }

    /**
     * Cria um job conforme os dados informados
     */
    private Job createJob(JobMessage jobMessage, String status, String type) {
        // Status, type and creation time are set before the body copy; createdAt is the value
        // deleteOldJobs later compares against the cutoff.
        Job job = new Job();
        job.setStatus(status);
        job.setType(type);
        job.setCreatedAt(new Date());
        copyJobDataFrom(jobMessage.getBody(), job);

        List<JobMessagePassenger> passengers = jobMessage.getBody().getPassengers();
        // Exactly one passenger gives that passenger's name; zero or several give "múltiplos", so
        // two passengers show "múltiplos".
        if (passengers.size() == 1) {
            job.setPassengerName(passengers.get(0).getName());
        } else {
            job.setPassengerName("múltiplos");
        }

        return job;
    }

    /**
     * Salva um job e seus passageiros
     */
    private void saveJob(Job job, List<JobMessagePassenger> passengers) {
        // The job is saved first, then one JobPassenger for each message passenger.
        job.save();
        for (JobMessagePassenger messagePassenger : passengers) {
            saveJobPassenger(messagePassenger, job);
        }

        TaxifoneDriverApplication.getInstance().isDebuggable();
    }

    /**
     * Cria e salva um job e seus passageiros
     */
    private Job createAndSaveJob(JobMessage jobMessage, String status, String type) {
        Job job = createJob(jobMessage, status, type);
        saveJob(job, jobMessage.getBody().getPassengers());
        return job;
    }

    /**
     * Salva os dados do passageiro de um job em um JobPassenger
     */
    private void saveJobPassenger(JobMessagePassenger messagePassenger, Job job) {
        JobPassenger jobPassenger = new JobPassenger();
        // Passengers are linked to their job only through this QRU, which the job already holds
        // from the message body.
        jobPassenger.setQru(job.getQru());
        JobPassenger.copyPassengerDataFromJobMessagePassenger(messagePassenger, jobPassenger);

        TaxifoneDriverApplication.getInstance().isDebuggable();

        jobPassenger.save();
    }

    /**
     * Copia os dados do corpo da mensagem para um job
     */
    private void copyJobDataFrom(JobMessage.JobMessageBody jobMessageBody, Job job) {
        // Numeric and boolean fields that may be absent go through DoubleUtil or BooleanUtil with
        // an explicit fallback (0.0 or false); the others are copied as received.
        job.setQru(jobMessageBody.getQru());
        job.setQruMessage(jobMessageBody.getQruMessage());
        job.setTitle(jobMessageBody.getTitle());
        job.setClient(jobMessageBody.getClient());
        job.setPaymentType(jobMessageBody.getPaymentType());
        job.setObservation(jobMessageBody.getObservation());
        job.setCcNumber(jobMessageBody.getCcNumber());
        job.setCcCode(jobMessageBody.getCcCode());
        job.setCcCodeName(jobMessageBody.getCcCodeName());
        job.setCcAtive(BooleanUtil.toBoolean(jobMessageBody.getCcAtive(), false));
        job.setDiscountValue(DoubleUtil.toDouble(jobMessageBody.getDiscountValue(), 0.0));
        job.setDiscountPercent(DoubleUtil.toDouble(jobMessageBody.getDiscountPercent(), 0.0));
        job.setDiscountValue2(DoubleUtil.toDouble(jobMessageBody.getDiscountValue2(), 0.0));
        job.setDiscountValue2Label(jobMessageBody.getDiscountValue2Label());
        job.setAskReStart(jobMessageBody.isAskReStart());
        job.setAskPwdStart(jobMessageBody.isAskPwdStart());
        job.setAskReFinish(jobMessageBody.isAskReFinish());
        job.setAskPwdFinish(jobMessageBody.isAskPwdFinish());
        job.setVoucher(jobMessageBody.getVoucher());
        job.setScanVoucher(jobMessageBody.isScanVoucher());
        job.setMinPrice(jobMessageBody.getMinPrice());
        job.setMinPriceWithDiscount(jobMessageBody.getMinPriceWithDiscount());
        // Runs after the received value is set. When the body gave no discounted minimum and the
        // header company is "0054", 8.0 is used; for any other company the value stays null.
        if (job.getMinPriceWithDiscount() == null && "0054".equals(companyCode)) {
            job.setMinPriceWithDiscount(8.0);
        }
        job.setCostOnStart(DoubleUtil.toDouble(jobMessageBody.getCostOnStart(), 0.0));
        job.setCostPerKmFlag1(DoubleUtil.toDouble(jobMessageBody.getCostPerKmFlag1(), 0.0));
        job.setCostPerKmFlag2(DoubleUtil.toDouble(jobMessageBody.getCostPerKmFlag2(), 0.0));
        job.setCostSlowSpeed(DoubleUtil.toDouble(jobMessageBody.getCostSlowSpeed(), 0.0));
        // A fixed price marks the job as fixed and seeds both price and total, so 25.0 gives price
        // 25.0 and total 25.0. When it is absent, the flag is false and the price fields are
        // untouched.
        job.setFixedPrice(jobMessageBody.getFixedPrice() != null);
        if (jobMessageBody.getFixedPrice() != null) {
            job.setPrice(jobMessageBody.getFixedPrice());
            job.setTotalPrice(jobMessageBody.getFixedPrice());
        }

        job.setPaymentField1(jobMessageBody.getPaymentField1());
        job.setPaymentField2(jobMessageBody.getPaymentField2());
        job.setPaymentField3(jobMessageBody.getPaymentField3());
        job.setPaymentField4(jobMessageBody.getPaymentField4());

        job.setFlagTaximeterActive(jobMessageBody.isFlagTaximeterActive());
        job.setTaximeterVersion(jobMessageBody.getTaximeterVersion());
        job.setShowJobTaximeter(jobMessageBody.isShowJobTaximeter());
        job.setShowPaymentOnJobOffer(jobMessageBody.isShowPaymentOnJobOffer());
        job.setAskKmStart(jobMessageBody.isAskKmStart());
        job.setAskKmFinish(jobMessageBody.isAskKmFinish());
        job.setPricePerKm(jobMessageBody.getPricePerKm());
        job.setBlockEditCost(jobMessageBody.getBlockEditCost());

        job.setAskDriverRating(jobMessageBody.isAskDriverRating());
        job.setAskForecast(jobMessageBody.isAskForecast());

        // Fallbacks for absent flags: destination-after-prev, origin-before-start and taximeter
        // distance default to false, while not-rate, finish price, km decimals and taximeter price
        // default to true.
        job.setShowDestinationAfterPrev(LangUtil.valueOrElse(jobMessageBody.getShowDestinationAfterPrev(), false));
        job.setShowDestination(jobMessageBody.getShowDestination());
        job.setEtaLabel(jobMessageBody.getLabelETA());

        job.setShowNotRate(LangUtil.valueOrElse(jobMessageBody.getShowNotRate(), true));
        job.setShowFinishPrice(LangUtil.valueOrElse(jobMessageBody.getShowFinishPrice(), true));

        job.setKmHasDecimals(LangUtil.valueOrElse(jobMessageBody.isKmHasDecimals(), true));

        job.setNavigateOriginType(jobMessageBody.getNavigateOriginType());
        job.setNavigateDestType(jobMessageBody.getNavigateDestType());

        job.setAskOriginBeforeStart(LangUtil.valueOrElse(jobMessageBody.isAskOriginBeforeStart(), false));

        job.setStoppedTimeCounterPrice(jobMessageBody.getStoppedTimeCounterPrice());
        job.setShowTaximeterPrice(LangUtil.valueOrElse(jobMessageBody.getShowTaximeterPrice(),
                                  true));
        job.setShowTaximeterDistance(LangUtil.valueOrElse(jobMessageBody.getShowTaximeterDistance(), false));

        TaxifoneDriverApplication.getInstance().isDebuggable();
    }

    /**
     * Rotina para excluir trabalhos antigos na base local (criados há mais de 30 dias)
     */
    private void deleteOldJobs() {
        // The cutoff is DateBuilder's first moment moved back 30 days; every job whose createdAt
        // is earlier is deleted.
        DateBuilder dateBuilder = new DateBuilder().firstMoment().plusDays(-30);
        Job.deleteAllByCreatedAtLessThan(dateBuilder.build());
    }
}
