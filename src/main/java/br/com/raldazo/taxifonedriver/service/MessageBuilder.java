/*
 * Builds the messages the driver app sends to its server and turns incoming header and body JSON
 * back into message objects. Each create method makes the message, fills its body, then attaches a
 * header from one of three helpers: createHeader stamps type, source, a message id from
 * Preferences, current time, the device's Android ID and the stored company;
 * createHeaderWithLocation adds a location fix; createHeaderWithOrigin links a reply to the
 * message it answers. The static methods at the end parse the header first so its message type can
 * choose the body class, and they serialize outgoing messages with Gson.
 */
package br.com.raldazo.taxifonedriver.service;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;
import android.util.Log;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.action.OnPendenciesMessageAction;
import br.com.raldazo.taxifonedriver.androidservice.MyFirebaseMessagingService;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.message.AcknowledgeMessage;
import br.com.raldazo.taxifonedriver.message.ApiErrorMessage;
import br.com.raldazo.taxifonedriver.message.CarQueueMessage;
import br.com.raldazo.taxifonedriver.message.CarQueueRemoveMessage;
import br.com.raldazo.taxifonedriver.message.CarQueueRequestMessage;
import br.com.raldazo.taxifonedriver.message.CheckInMessage;
import br.com.raldazo.taxifonedriver.message.ConfigMessage;
import br.com.raldazo.taxifonedriver.message.ConfigRequestMessage;
import br.com.raldazo.taxifonedriver.message.DownstreamTestMessage;
import br.com.raldazo.taxifonedriver.message.GenerateJobMessage;
import br.com.raldazo.taxifonedriver.message.GenerateJobResponseMessage;
import br.com.raldazo.taxifonedriver.message.ImageMessage;
import br.com.raldazo.taxifonedriver.message.JobLogMessage;
import br.com.raldazo.taxifonedriver.message.JobMessage;
import br.com.raldazo.taxifonedriver.message.JobUpdateMessage;
import br.com.raldazo.taxifonedriver.message.LocationBufferMessage;
import br.com.raldazo.taxifonedriver.message.LocationMessage;
import br.com.raldazo.taxifonedriver.message.LoginMessage;
import br.com.raldazo.taxifonedriver.message.LoginResponseMessage;
import br.com.raldazo.taxifonedriver.message.LogoffMessage;
import br.com.raldazo.taxifonedriver.message.LogoutMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.MessageHeader;
import br.com.raldazo.taxifonedriver.message.MessageToBaseMessage;
import br.com.raldazo.taxifonedriver.message.NetworkTrafficMessage;
import br.com.raldazo.taxifonedriver.message.PaListMessage;
import br.com.raldazo.taxifonedriver.message.PaymentMessage;
import br.com.raldazo.taxifonedriver.message.PaymentOptionsMessage;
import br.com.raldazo.taxifonedriver.message.PendenciesMessage;
import br.com.raldazo.taxifonedriver.message.ProfileMessage;
import br.com.raldazo.taxifonedriver.message.RegistryMobileMessage;
import br.com.raldazo.taxifonedriver.message.ReportMessage;
import br.com.raldazo.taxifonedriver.message.RequestDriverPasswordMessage;
import br.com.raldazo.taxifonedriver.message.RequestJobMessage;
import br.com.raldazo.taxifonedriver.message.RequestPaListMessage;
import br.com.raldazo.taxifonedriver.message.RequestReportMessage;
import br.com.raldazo.taxifonedriver.message.SelectPendencyMessage;
import br.com.raldazo.taxifonedriver.message.StatusMessage;
import br.com.raldazo.taxifonedriver.message.TaximeterLogMessage;
import br.com.raldazo.taxifonedriver.message.TextMessage;
import br.com.raldazo.taxifonedriver.message.TextResponseMessage;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;
import br.com.raldazo.taxifonedriver.util.DateUtil;
import br.com.raldazo.taxifonedriver.util.DoubleUtil;
import br.com.raldazo.taxifonedriver.util.MathUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.valueobject.CreditCard;
import br.com.raldazo.taxifonedriver.valueobject.LocationSerializable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Cria as mensagens trocadas com o servidor do app
 **/
public class MessageBuilder {

    /**
     * Always holds the application context from TaxifoneDriverApplication, whatever context the
     * constructor receives; createHeader and getDeviceUniqueId read Preferences and the content
     * resolver through it.
     */
    private Context context;
    /**
     * Log tag for the parse errors reported by messageFromHeaderAndBody.
     */
    private static String TAG = "MessageBuilder";

    /**
     * Source value written into every header built by createHeader, and therefore into every
     * message this class creates.
     */
    private static final String MESSAGE_SOURCE = "ANDROID";



    /**
     * The context argument is not stored; the field is set from the application context, so a
     * builder made with any context reads the same Preferences.
     */
    public MessageBuilder(Context context) {
        this.context = TaxifoneDriverApplication.getContext();
    }

    /**
     * Static shortcut for building a builder without passing a context; it is equivalent to the
     * constructor because both end up using the application context.
     */
    public static MessageBuilder create() {
        return new MessageBuilder(TaxifoneDriverApplication.getContext());
    }

    /** Cria o cabeçalho padrão das mensagens */
    private MessageHeader createHeader(String type) {
        MessageHeader msgHeader = new MessageHeader();
        msgHeader.setMessageType(type);
        msgHeader.setSource(MESSAGE_SOURCE);
        // Takes the id from Preferences.getNextMessageId on each header, so every message built
        // here asks for an id even if it is never sent.
        msgHeader.setMessageId(Long.toString(getNextMessageId()));
        msgHeader.setDate(Calendar.getInstance().getTimeInMillis());
        msgHeader.setMobileId(getDeviceUniqueId());
        // Starts as an empty string; only createHeaderWithOrigin and createTextResponseMessage
        // overwrite it, so an empty origin id means the message is not a reply.
        msgHeader.setMessageOriginId("");
        // Company fields are copied only when a company is stored; before one is saved, for
        // example before registration, the header carries no company id, license key or remote id.
        Company myCompany = Preferences.getInstance(context).getCompany();
        if (myCompany != null) {
            msgHeader.setCompany(myCompany.getCompanyId());
            msgHeader.setTaxifoneLicenseKey(myCompany.getLicenseKey());
            msgHeader.setRemoteId(myCompany.getRemoteId());
        }
        return msgHeader;
    }

    /** Cria o cabeçalho das mensagens incluindo dados automáticos de geolocalização */
    private MessageHeader createHeaderWithLocation(String type, Location location) {
        MessageHeader msgHeader = createHeader(type);
        if (location != null) {

            msgHeader.setLocationAccuracy(MathUtil.round(DoubleUtil.toDouble(location.getAccuracy(), 0d), 1));
            msgHeader.setLocationBearing(MathUtil.round(DoubleUtil.toDouble(location.getBearing(), 0d), 1));
            msgHeader.setLocationTime(location.getTime());
            // Android reports speed in meters per second, and multiplying by 3.6 converts it to
            // km/h; 10 m/s gives about 36 before rounding. Because 3.6f is a float literal widened
            // to double, the product is slightly under 36, which the rounding absorbs.
            msgHeader.setLocationSpeed(MathUtil.round((double) location.getSpeed() * 3.6f, 1));
            // Latitude and longitude are sent as strings of the full double value, without the
            // rounding applied to the other location fields.
            msgHeader.setLocationLatitude(String.valueOf(location.getLatitude()));
            msgHeader.setLocationLongitude(String.valueOf(location.getLongitude()));
        }
        return msgHeader;
    }

    /** Cria o cabeçalho das mensagens incluindo a última geolocalização conhecida */
    private MessageHeader createHeaderWithLocation(String type) {
        // When the stored driver status is exactly "FORA DE SERVICO", no location is attached and
        // the header carries only the base fields; any other status, including null, uses the last
        // fix held by TaxifoneLocationService.
        String driverStatus = Preferences.getInstance().getTaxifoneDriverStatus();
        Location location = !"FORA DE SERVICO".equals(driverStatus) ? TaxifoneLocationService.getLastLocation() : null;
        return createHeaderWithLocation(type, location);
    }

    private MessageHeader createHeaderWithOrigin(String type, Message origin) {
        MessageHeader msgHeader = createHeader(type);
        // The reply is linked through the origin's header message id; with a null origin the empty
        // origin id from createHeader is kept. A non-null origin whose header is null throws here.
        if (origin != null) msgHeader.setMessageOriginId(origin.getHeader().getMessageId());
        return msgHeader;
    }

    /**
     * The Android ID from Settings.Secure serves as the mobile id in every header.
     */
    private String getDeviceUniqueId() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * The counter lives in Preferences, so ids continue across builder instances and separate
     * calls to create.
     */
    private long getNextMessageId() {
        return Preferences.getInstance(context).getNextMessageId();
    }

    public RegistryMobileMessage createRegistryMobileMessage(Company company) {
        // The Firebase token is read when the message is built, so it is the token the app has at
        // that moment that gets registered.
        String regId = MyFirebaseMessagingService.getFirebaseInstanceToken();
        RegistryMobileMessage registryMobileMessage = new RegistryMobileMessage(regId);
        registryMobileMessage.setHeader(createHeader("RegistryMobileMessage"));
        MessageHeader header = registryMobileMessage.getHeader();
        // A company passed in replaces the company fields createHeader copied from Preferences, so
        // the message can register a company that is not stored yet; with null the stored values,
        // if any, remain.
        if (company != null) {
            header.setCompany(company.getCompanyId());
            header.setTaxifoneLicenseKey(company.getLicenseKey());
            header.setRemoteId(company.getRemoteId());
        }
        return registryMobileMessage;
    }




    /**
     * The login header carries no location because it uses createHeader directly. The body also
     * receives the IMEI stored in Preferences and the app version code.
     */
    public LoginMessage createLoginMessage(String userName, String password, Boolean stayLoggedIn) {
        LoginMessage loginMessage = new LoginMessage(userName, password, stayLoggedIn,
                Preferences.getInstance(context).getVersion214Imei(),
                TaxifoneDriverApplication.getInstance().getAppVersionCode());
        loginMessage.setHeader(createHeader("LoginMessage"));
        return loginMessage;
    }

    public AcknowledgeMessage createAcknowledgeMessage(Message message) {
        AcknowledgeMessage acknowledgeMessage = new AcknowledgeMessage();
        // The acknowledgement has no body; its header's origin id is the acknowledged message's
        // id, and the server matches the two through it.
        acknowledgeMessage.setHeader(createHeaderWithOrigin("AcknowledgeMessage", message));
        return acknowledgeMessage;
    }

    /**
     * location feeds the header's location fields, while the two fused locations and the log go
     * into the body. Because the header is built from the explicit location, the "FORA DE SERVICO"
     * check in the one-argument createHeaderWithLocation does not apply here.
     */
    public LocationMessage createLocationMessage(Location location,
                                                 Location rawFusedLocation,
                                                 Location fineFusedLocation,
                                                 String locationLog,
                                                 Integer secsBetweenLocations,
                                                 TaximeterJobData taximeterJobData) {
        String driverStatus = Preferences.getInstance(context).getTaxifoneDriverStatus();
        // Reports how many pendencies OnPendenciesMessageAction currently holds; an empty list
        // gives 0.
        int pendingMessages = OnPendenciesMessageAction.getPendencies().size();
        LocationMessage locationMessage = new LocationMessage(driverStatus, pendingMessages);
        LocationMessage.LocationMessageBody body = locationMessage.getBody();
        // Each fused location is serialized only when present, so a null argument leaves its body
        // field unset instead of setting an empty object.
        if (rawFusedLocation != null) body.inputLocation = LocationSerializable.fromLocation(rawFusedLocation);
        if (fineFusedLocation != null) body.fineFusedLocation = LocationSerializable.fromLocation(fineFusedLocation);
        body.log = locationLog;
        body.secsBetweenLocations = secsBetweenLocations;
        // Taximeter totals are sent only while taximeter data exists; without it those body fields
        // stay unset.
        if (taximeterJobData != null) {
            body.taximeterStoppedTime = taximeterJobData.getTotalStoppedTime();
            body.taximeterDistanceFlag1 = taximeterJobData.getTotalDistanceFlag1Rounded();
            body.taximeterDistanceFlag2 = taximeterJobData.getTotalDistanceFlag2Rounded();
            body.taximeterPrice = taximeterJobData.getTotalCostRounded();
        }
        locationMessage.setHeader(createHeaderWithLocation("LocationMessage", location));
        return locationMessage;
    }

    public LocationBufferMessage createLocationBufferMessage() {
        LocationBufferMessage locationBufferMessage = new LocationBufferMessage();
        // Like most builders below, this attaches the last known fix unless the driver status is
        // "FORA DE SERVICO".
        locationBufferMessage.setHeader(createHeaderWithLocation("LocationBufferMessage"));
        return locationBufferMessage;
    }

    public DownstreamTestMessage createDownstreamTestMessage() {
        DownstreamTestMessage downstreamTestMessage = new DownstreamTestMessage();
        downstreamTestMessage.setHeader(createHeaderWithLocation("DownstreamTestMessage"));
        return downstreamTestMessage;
    }

    public StatusMessage createStatusMessage(String status) {
        StatusMessage statusMessage = new StatusMessage(status);
        // The status string passed in is what the body carries; the header's location still
        // depends on the status already stored in Preferences, not on this new one.
        statusMessage.setHeader(createHeaderWithLocation("StatusMessage"));
        return statusMessage;
    }

    public CheckInMessage createCheckInMessage(String status) {
        CheckInMessage checkInMessage = new CheckInMessage(status);
        checkInMessage.setHeader(createHeaderWithLocation("CheckInMessage"));
        return checkInMessage;
    }

    public JobMessage createJobMessage() {
        JobMessage jobmessage = new JobMessage();
        jobmessage.setHeader(createHeaderWithLocation("JobMessage"));
        return jobmessage;
    }

    public JobUpdateMessage createJobUpdateMessage(String qru, String status) {
        // The four trailing nulls leave forecast time, price, total price and rating unset, so
        // this sends only the job id (qru) and the status.
        JobUpdateMessage jobUpdateMessage = new JobUpdateMessage(qru, status, null, null, null, null);
        jobUpdateMessage.setHeader(createHeaderWithLocation("JobUpdateMessage"));
        return jobUpdateMessage;
    }

    public JobUpdateMessage createJobUpdateMessage(String qru, String status, String passengerId) {
        JobUpdateMessage jobUpdateMessage = new JobUpdateMessage(qru, status, null, null, null, null);
        jobUpdateMessage.setHeader(createHeaderWithLocation("JobUpdateMessage"));
        // Same as the two-argument version, with the passenger id also set so the update can refer
        // to one passenger of the job.
        jobUpdateMessage.getBody().setPassengerId(passengerId);
        return jobUpdateMessage;
    }

    public JobUpdateMessage createJobUpdateMessageNoAnswer(String qru, int timeInSecs) {
        // Uses the constructor that takes only job id, status and time, with the fixed status "Sem
        // Resposta" and the seconds waited.
        JobUpdateMessage jobUpdateMessage = new JobUpdateMessage(qru, "Sem Resposta", timeInSecs);
        jobUpdateMessage.setHeader(createHeaderWithLocation("JobUpdateMessage"));
        return jobUpdateMessage;
    }

    public JobUpdateMessage createJobStatusMessageForecast(String qru, Integer timeInSecs) {
        // Fixed status "Previsao", with timeInSecs in the slot that the other overloads pass as
        // null.
        JobUpdateMessage jobUpdateMessage = new JobUpdateMessage(qru, "Previsao", timeInSecs, null, null, null);
        jobUpdateMessage.setHeader(createHeaderWithLocation("JobUpdateMessage"));
        return jobUpdateMessage;
    }

    /**
     * Builds the closing update for a job: price, total price and rating from the job, payment
     * details, up to four passengers' embark and disembark times, final km, taximeter totals and
     * stopped time. job and passengers must not be null, because both are read without a check.
     */
    public JobUpdateMessage createJobUpdateMessageFinish(Job job, List<JobPassenger> passengers, TaximeterJobData taximeterJobData) {
        JobUpdateMessage jobUpdateMessage = new JobUpdateMessage(job.getQru(), "Finalizada", null, job.getPrice(), job.getTotalPrice(), job.getRating());
        jobUpdateMessage.setHeader(createHeaderWithLocation("JobUpdateMessage"));
        JobUpdateMessage.JobUpdateMessageBody body = jobUpdateMessage.getBody();
        // Payment type and voucher are copied as they are; the four payment-field prices below
        // follow a different rule.
        body.setPaymentType(job.getSelectedPaymentType());
        body.setVoucher(job.getVoucher());
        // A payment-field price is sent only when its matching field is non-empty; a price with a
        // null or empty field is dropped.
        if (!StringUtil.isNullOrEmpty(job.getPaymentField1())) {
            body.setPaymentField1Price(job.getPaymentField1Price());
        }
        if (!StringUtil.isNullOrEmpty(job.getPaymentField2())) {
            body.setPaymentField2Price(job.getPaymentField2Price());
        }
        if (!StringUtil.isNullOrEmpty(job.getPaymentField3())) {
            body.setPaymentField3Price(job.getPaymentField3Price());
        }
        if (!StringUtil.isNullOrEmpty(job.getPaymentField4())) {
            body.setPaymentField4Price(job.getPaymentField4Price());
        }

        // Card data is copied into the body only for the typed-card payment type. It is read from
        // the credit card priced at the job's total price; a typed card charged on the terminal
        // (enableRecebaaki) has none.
        if (Job.isPaymentTypeCardTyped(job.getSelectedPaymentType()) && job.getPriceCreditCard(job.getTotalPrice()) != null) {
            CreditCard creditCard = job.getPriceCreditCard(job.getTotalPrice()).getCreditCard();
            body.setCcNumber(creditCard.getNumber());
            body.setCcBrand(creditCard.getNetwork());
            body.setCcExpiration(creditCard.getExpiration());
            body.setCcCode(creditCard.getCvv());
            body.setCcHolder(creditCard.getHolder());
        }

        // The terminal's transaction is attached whenever the job was charged there: Recebaaki, or
        // a typed card with enableRecebaaki.
        if (job.getRecebaakiTransaction() != null) {
            body.setRecebaakiTransaction(job.getRecebaakiTransaction());
        }

        // Passengers fill fixed slots 1 to 4 in list order; an empty list sets none, a list of two
        // fills slots 1 and 2, and any passenger after the fourth is not sent. Times become Unix
        // timestamps, and a null time stays null.
        if (passengers.size() > 0) {
            JobPassenger passenger = passengers.get(0);
            body.setEmbark1(passenger.getEmbarkedAt() == null ? null : DateUtil.toUnixTimestamp(passenger.getEmbarkedAt()));
            body.setDisembark1(passenger.getDisembarkedAt() == null ? null : DateUtil.toUnixTimestamp(passenger.getDisembarkedAt()));
        }
        if (passengers.size() > 1) {
            JobPassenger passenger = passengers.get(1);
            body.setEmbark2(passenger.getEmbarkedAt() == null ? null : DateUtil.toUnixTimestamp(passenger.getEmbarkedAt()));
            body.setDisembark2(passenger.getDisembarkedAt() == null ? null : DateUtil.toUnixTimestamp(passenger.getDisembarkedAt()));
        }
        if (passengers.size() > 2) {
            JobPassenger passenger = passengers.get(2);
            body.setEmbark3(passenger.getEmbarkedAt() == null ? null : DateUtil.toUnixTimestamp(passenger.getEmbarkedAt()));
            body.setDisembark3(passenger.getDisembarkedAt() == null ? null : DateUtil.toUnixTimestamp(passenger.getDisembarkedAt()));
        }
        if (passengers.size() > 3) {
            JobPassenger passenger = passengers.get(3);
            body.setEmbark4(passenger.getEmbarkedAt() == null ? null : DateUtil.toUnixTimestamp(passenger.getEmbarkedAt()));
            body.setDisembark4(passenger.getDisembarkedAt() == null ? null : DateUtil.toUnixTimestamp(passenger.getDisembarkedAt()));
        }
        // A negative final km is sent as 0, e.g. -5 becomes 0, while a null km leaves the field
        // unset.
        if (job.getKmFinish() != null) {
            body.setKmFinish(job.getKmFinish() > 0 ? job.getKmFinish() : 0);
        }

        // Besides the totals that LocationMessage sends, the finish update adds the taximeter's
        // start and finish as Unix timestamps, null when the taximeter has none.
        if (taximeterJobData != null) {
            body.setTaximeterStoppedTime(taximeterJobData.getTotalStoppedTime());
            body.setTaximeterDistanceFlag1(taximeterJobData.getTotalDistanceFlag1Rounded());
            body.setTaximeterDistanceFlag2(taximeterJobData.getTotalDistanceFlag2Rounded());
            body.setTaximeterPrice(taximeterJobData.getTotalCostRounded());
            body.setTaximeterStart(taximeterJobData.getStart() == null ? null : DateUtil.toUnixTimestamp(taximeterJobData.getStart()));
            body.setTaximeterFinish(taximeterJobData.getFinish() == null ? null : DateUtil.toUnixTimestamp(taximeterJobData.getFinish()));
        }
        // The counter is held in milliseconds and divided by 1000, e.g. 90000 gives 90 seconds;
        // zero or a negative total leaves the field unset.
        if (job.getStoppedTimeCounterTotal() > 0) {
            body.setStoppedTimeTotal(job.getStoppedTimeCounterTotal() / 1000); //mandar em segundos
        }

        return jobUpdateMessage;
    }

    public LogoutMessage createLogoutMessage(String reason) {
        LogoutMessage logoutMessage = new LogoutMessage(reason);
        // The reason passed in is what the body carries; the header follows the same location rule
        // as the other builders.
        logoutMessage.setHeader(createHeaderWithLocation("LogoutMessage"));
        return logoutMessage;
    }

    public TextResponseMessage createTextResponseMessage(String qruSource, String qruDestination, String messageId) {
        TextResponseMessage textResponseMessage = new TextResponseMessage(qruSource, qruDestination);
        textResponseMessage.setHeader(createHeaderWithLocation("TextResponseMessage"));
        // The header is built with location and then its empty origin id is replaced by the given
        // message id, linking the response to the text it answers.
        textResponseMessage.getHeader().setMessageOriginId(messageId);
        return textResponseMessage;
    }

    public ConfigRequestMessage createConfigRequestMessage() {
        ConfigRequestMessage configRequestMessage = new ConfigRequestMessage();
        // The request has no body; the server's reply is parsed as a ConfigMessage in
        // messageFromHeaderAndBody.
        configRequestMessage.setHeader(createHeaderWithLocation("ConfigRequestMessage"));
        return configRequestMessage;
    }

    public MessageToBaseMessage createMessageToBaseMessage(String titulo, String messageToBase) {
        MessageToBaseMessage messageToBaseMessage = new MessageToBaseMessage();
        messageToBaseMessage.setHeader(createHeaderWithLocation("MessageToBaseMessage"));
        // titulo is stored as messageToBase, and the messageToBase argument is stored as
        // userMessage.
        messageToBaseMessage.getBody().setMessageToBase(titulo);
        messageToBaseMessage.getBody().setUserMessage(messageToBase);
        return messageToBaseMessage;
    }

    public SelectPendencyMessage createSelectPendencyMessage(String qru) {
        SelectPendencyMessage selectPendencyMessage = new SelectPendencyMessage();
        selectPendencyMessage.setHeader(createHeaderWithLocation("SelectPendencyMessage"));
        // The only body value is the job id (qru) of the pendency being picked.
        selectPendencyMessage.getBody().setQru(qru);
        return selectPendencyMessage;
    }

    public RequestJobMessage createRequestJobMessage() {
        RequestJobMessage requestJobMessage = new RequestJobMessage();
        // Carries no body; only the header with its location goes to the server.
        requestJobMessage.setHeader(createHeaderWithLocation("RequestJobMessage"));
        return requestJobMessage;
    }

    public RequestPaListMessage createRequestPaListMessage() {
        RequestPaListMessage requestPaListMessage = new RequestPaListMessage();
        requestPaListMessage.setHeader(createHeaderWithLocation("RequestPaListMessage"));
        return requestPaListMessage;
    }

    public CarQueueRequestMessage createRequestCarQueueMessage() {
        CarQueueRequestMessage requestCarQueueMessage = new CarQueueRequestMessage();
        // The type comes from the message class's TYPE constant rather than a literal, so header
        // and class cannot disagree.
        requestCarQueueMessage.setHeader(createHeaderWithLocation(CarQueueRequestMessage.TYPE));
        return requestCarQueueMessage;
    }

    public CarQueueRemoveMessage createCarQueueRemoveMessage(String qru, String reason) {
        // The job id (qru) and reason go through the constructor; the header uses the class's TYPE
        // constant.
        CarQueueRemoveMessage carQueueRemoveMessage = new CarQueueRemoveMessage(qru, reason);
        carQueueRemoveMessage.setHeader(createHeaderWithLocation(CarQueueRemoveMessage.TYPE));
        return carQueueRemoveMessage;
    }

    public RequestReportMessage createRequestReportMessage(String reportId) {
        RequestReportMessage requestReportMessage = new RequestReportMessage(reportId);
        // The report id goes into the body through the constructor; the reply comes back as a
        // ReportMessage.
        requestReportMessage.setHeader(createHeaderWithLocation("RequestReportMessage"));
        return requestReportMessage;
    }

    public JobLogMessage createJobLogMessage(String log) {
        JobLogMessage jobLogMessage = new JobLogMessage(log);
        // The log string is carried as given in the body.
        jobLogMessage.setHeader(createHeaderWithLocation("JobLogMessage"));
        return jobLogMessage;
    }

    public TaximeterLogMessage createTaximeterLogMessage(String log) {
        TaximeterLogMessage taximeterLogMessage = new TaximeterLogMessage(log);
        // Same as the job log builder, but with TaximeterLogMessage's TYPE constant as header
        // type.
        taximeterLogMessage.setHeader(createHeaderWithLocation(TaximeterLogMessage.TYPE));
        return taximeterLogMessage;
    }

    public ImageMessage createImageMessage(String imageBase64, String type) {
        // The image arrives already Base64-encoded; the builder does not encode it. type is set on
        // the body, while the header type is ImageMessage.TYPE.
        ImageMessage imageMessage = new ImageMessage(imageBase64);
        imageMessage.setHeader(createHeaderWithLocation(ImageMessage.TYPE));
        imageMessage.getBody().setType(type);
        return imageMessage;
    }

    public GenerateJobMessage createGenerateJobMessage(String type, String plateOrFleetId, String passengerName, String phoneNumber, String accessKey) {
        GenerateJobMessage generateJobMessage = new GenerateJobMessage();
        generateJobMessage.setHeader(createHeaderWithLocation("GenerateJobMessage"));
        generateJobMessage.getBody().setType(type);
        // Arguments map to body fields with different names: plateOrFleetId becomes companyCode,
        // passengerName becomes reOrName, accessKey becomes password. The reply is parsed as a
        // GenerateJobResponseMessage.
        generateJobMessage.getBody().setCompanyCode(plateOrFleetId);
        generateJobMessage.getBody().setReOrName(passengerName);
        generateJobMessage.getBody().setPhone(phoneNumber);
        generateJobMessage.getBody().setPassword(accessKey);
        return generateJobMessage;
    }

    public ProfileMessage createProfileMessage() {
        ProfileMessage profileMessage = new ProfileMessage();
        // Carries no body values; only the header with ProfileMessage.TYPE.
        profileMessage.setHeader(createHeaderWithLocation(ProfileMessage.TYPE));
        return profileMessage;
    }

    public NetworkTrafficMessage createNetworkTrafficMessage() {
        NetworkTrafficMessage networkTrafficMessage = new NetworkTrafficMessage();
        // Created with an empty body from the default constructor; callers fill it after this
        // returns.
        networkTrafficMessage.setHeader(createHeaderWithLocation("NetworkTrafficMessage"));
        return networkTrafficMessage;
    }

    public PaymentOptionsMessage createPaymentOptionsMessage(String qru, Integer currentKm) {
        PaymentOptionsMessage paymentOptionsMessage = new PaymentOptionsMessage(qru);
        paymentOptionsMessage.setHeader(createHeaderWithLocation("PaymentOptionsMessage"));
        // currentKm is written straight into the body field and may be null.
        paymentOptionsMessage.getBody().currentKm = currentKm;
        return paymentOptionsMessage;
    }

    public PaymentMessage createPaymentMessage(Long jobId, String paymentType, CreditCardValues ccValues) {
        PaymentMessage paymentMessage = new PaymentMessage(jobId, paymentType, ccValues);
        // Job id, payment type and card values go through the constructor unchanged.
        paymentMessage.setHeader(createHeaderWithLocation("PaymentMessage"));
        return paymentMessage;
    }

    public ApiErrorMessage createApiErrorMessage(String error, String body) {
        ApiErrorMessage apiErrorMessage = new ApiErrorMessage(error, body);
        // The error text and the raw body go into the message through the constructor so the
        // failure can be sent to the server.
        apiErrorMessage.setHeader(createHeaderWithLocation(ApiErrorMessage.TYPE));
        return apiErrorMessage;
    }


    /* Métodos de serialização/desserialização */

    public static Message messageFromHeaderAndBody(String strDataHeader, String strDataBody) {
        // Stays null for an unknown type or when the header cannot be parsed. If body parsing
        // throws after the message and its header are set, that message is returned without a
        // body.
        Message message = null;
        try {
            Gson gson = new Gson();
            // Gson returns null for a null string, so a missing header makes the next line throw;
            // the catch below logs it and the method returns null.
            MessageHeader header = gson.fromJson(strDataHeader, MessageHeader.class);
            String messageType = header.getMessageType();

            // The type string chooses both the message class and the body class; a new incoming
            // type needs its own branch here or it falls to the final else.
            if ("TextMessage".equals(messageType)) {
                message = new TextMessage();
                message.setHeader(header);
                message.setBody((TextMessage.TextMessageBody) gson.fromJson(strDataBody,  TextMessage.TextMessageBody.class));
            } else if ("StatusMessage".equals(messageType)) {
                message = new StatusMessage();
                message.setHeader(header);
                message.setBody((StatusMessage.StatusMessageBody) gson.fromJson(strDataBody,  StatusMessage.StatusMessageBody.class));
            } else if ("AcknowledgeMessage".equals(messageType)) {
                // Acknowledgement, downstream test, driver password request and logoff branches
                // read only the header; any body string is ignored.
                message = new AcknowledgeMessage();
                message.setHeader(header);
            } else if ("LoginMessage".equals(messageType)) {
                message = new LoginMessage();
                message.setHeader(header);
                message.setBody((LoginMessage.LoginMessageBody) gson.fromJson(strDataBody,  LoginMessage.LoginMessageBody.class));
            } else if ("LoginResponseMessage".equals(messageType)) {
                message = new LoginResponseMessage();
                message.setHeader(header);
                message.setBody((LoginResponseMessage.LoginResponseMessageBody) gson.fromJson(strDataBody,  LoginResponseMessage.LoginResponseMessageBody.class));
            } else if ("LogoutMessage".equals(messageType)) {
                message = new LogoutMessage();
                message.setHeader(header);
                message.setBody((LogoutMessage.LogoutMessageBody) gson.fromJson(strDataBody,  LogoutMessage.LogoutMessageBody.class));
            } else if ("LocationMessage".equals(messageType)) {
                // LocationMessage has no no-argument constructor used here, so it gets an empty
                // status and 0 pendencies before the parsed body is set.
                message = new LocationMessage("", 0);
                message.setHeader(header);
                message.setBody((LocationMessage.LocationMessageBody) gson.fromJson(strDataBody,  LocationMessage.LocationMessageBody.class));
            } else if ("JobMessage".equals(messageType)) {
                message = new JobMessage();
                message.setHeader(header);
                message.setBody((JobMessage.JobMessageBody) gson.fromJson(strDataBody,  JobMessage.JobMessageBody.class));
            } else if ("DownstreamTestMessage".equals(messageType)) {
                message = new DownstreamTestMessage();
                message.setHeader(header);
            } else if ("JobUpdateMessage".equals(messageType)) {
                message = new JobUpdateMessage();
                message.setHeader(header);
                message.setBody((JobUpdateMessage.JobUpdateMessageBody) gson.fromJson(strDataBody,  JobUpdateMessage.JobUpdateMessageBody.class));
            } else if ("ConfigMessage".equals(messageType)) {
                message = new ConfigMessage();
                message.setHeader(header);
                message.setBody((ConfigMessage.ConfigMessageBody) gson.fromJson(strDataBody,  ConfigMessage.ConfigMessageBody.class));
            } else if ("PendenciesMessage".equals(messageType)) {
                message = new PendenciesMessage();
                message.setHeader(header);
                message.setBody((PendenciesMessage.PendenciesMessageBody) gson.fromJson(strDataBody,  PendenciesMessage.PendenciesMessageBody.class));
            } else if ("PaListMessage".equals(messageType)) {
                message = new PaListMessage();
                message.setHeader(header);
                message.setBody((PaListMessage.PaListMessageBody) gson.fromJson(strDataBody,  PaListMessage.PaListMessageBody.class));
            } else if ("RequestDriverPasswordMessage".equals(messageType)) {
                message = new RequestDriverPasswordMessage();
                message.setHeader(header);
            } else if (ReportMessage.TYPE.equals(messageType)) {
                message = new ReportMessage();
                message.setHeader(header);
                message.setBody((ReportMessage.ReportMessageBody) gson.fromJson(strDataBody,  ReportMessage.ReportMessageBody.class));
            } else if ("NetworkTrafficMessage".equals(messageType)) {
                message = new NetworkTrafficMessage();
                message.setHeader(header);
                message.setBody((NetworkTrafficMessage.NetworkTrafficMessageBody) gson.fromJson(strDataBody,  NetworkTrafficMessage.NetworkTrafficMessageBody.class));
            } else if ("LogoffMessage".equals(messageType)) {
                message = new LogoffMessage();
                message.setHeader(header);
            } else if ("PaymentOptionsMessage".equals(messageType)) {
                message = new PaymentOptionsMessage();
                message.setHeader(header);
                message.setBody((PaymentOptionsMessage.Body) gson.fromJson(strDataBody, PaymentOptionsMessage.Body.class));
            } else if ("PaymentMessage".equals(messageType)) {
                message = new PaymentMessage();
                message.setHeader(header);
                message.setBody((PaymentMessage.Body) gson.fromJson(strDataBody, PaymentMessage.Body.class));
            } else if (CarQueueMessage.TYPE.equals(messageType)) {
                message = new CarQueueMessage();
                message.setHeader(header);
                message.setBody((CarQueueMessage.Body) gson.fromJson(strDataBody, CarQueueMessage.Body.class));
            } else if (GenerateJobResponseMessage.TYPE.equals(messageType)) {
                message = new GenerateJobResponseMessage();
                message.setHeader(header);
                message.setBody((GenerateJobResponseMessage.Body) gson.fromJson(strDataBody, GenerateJobResponseMessage.Body.class));
            } else {
                // An unrecognized type is only logged, and null is returned to the caller.
                Log.e(TAG, "erro ao ler mensagem");
            }
        } catch (Exception e) {
            // Any exception is caught and logged here, so callers never see parse failures; they
            // must check for a null result instead.
            Log.e(TAG, "erro ao ler mensagem", e);
        }
        return message;
    }

    public static Message messageFromMap(Map<String, String> dataMap) {
        // Reads the "body" and "header" entries of the data map; a missing entry becomes null and
        // is handled by messageFromHeaderAndBody.
        String strDataBody = dataMap.get("body");
        String strDataHeader = dataMap.get("header");
        return messageFromHeaderAndBody(strDataHeader,  strDataBody);
    }

    public static String messageToJson(Message message) {
        // The message is registered as Gson's type hierarchy adapter for Message, so Message must
        // act as a Gson serializer or type adapter for this call to accept it. A new Gson is built
        // on every call.
        return new GsonBuilder().registerTypeHierarchyAdapter(Message.class, message).create().toJson(message);
    }

}
