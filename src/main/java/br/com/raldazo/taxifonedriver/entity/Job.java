package br.com.raldazo.taxifonedriver.entity;

import br.com.raldazo.taxifonedriver.message.JobMessagePassenger;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.MathUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.valueobject.CreditCard;
import br.com.raldazo.taxifonedriver.valueobject.PriceCreditCard;
import br.com.raldazo.taxifonedriver.valueobject.PriceSecCode;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.list.FlowCursorList;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A job (ride) as the driver works it, keyed by its qru. The status goes Recebida, Aceita,
 * Previsao, No Local, Iniciada and ends as Finalizada, Cancelada, Rejeitada or Sem Resposta.
 * Prices are in reais; the prices the passenger confirmed are kept as JSON lists.
 */
public class Job extends BaseModel implements Serializable {

    /**
     * Payment type codes, as the server sends them in paymentType and as selectedPaymentType
     * goes back to it. CRD is a card typed on the device.
     */
    public static final String PAYMENT_TYPE_CARD_PRE = "CRP";
    public static final String PAYMENT_TYPE_CARD_TYPED = "CRD";
    public static final String PAYMENT_TYPE_PAYPAL = "PPL";
    public static final String PAYMENT_TYPE_VOUCHER = "VCH";
    public static final String PAYMENT_TYPE_RECEBAAKI = "RBK";
    public static final String PAYMENT_TYPE_COOBRAS_MOBILE = "CBM";

    private static final Type PRICES_TYPE = new TypeToken<List<Double>>() { }.getType();
    private static final Type PRICE_SEC_CODES_TYPE = new TypeToken<List<PriceSecCode>>() { }.getType();
    private static final Type PRICE_CREDIT_CARDS_TYPE = new TypeToken<List<PriceCreditCard>>() { }.getType();

    private String qru;

    private String type;

    private String qruMessage;

    private String title;

    private String client;

    private String paymentType;

    private String selectedPaymentType;

    private String observation;

    private String ccNumber;

    private String ccCode;

    private String ccCodeName;

    private Boolean ccAtive;

    private Double discountValue;

    private Double discountPercent;

    private Double discountValue2;

    private String discountValue2Label;

    private String status;

    private String lastMessage;

    private boolean userConfirmedLastMessage;

    private boolean askReStart;

    private boolean askPwdStart;

    private boolean reAndPwdStartValidated;

    private boolean askReFinish;

    private boolean askPwdFinish;

    private Double minPrice;

    private Double minPriceWithDiscount;

    private Double costOnStart;

    private Double costPerKmFlag1;

    private Double costPerKmFlag2;

    private Double costSlowSpeed;

    private Double price;

    private Double paymentField1Price;

    private Double paymentField2Price;

    private Double paymentField3Price;

    private Double paymentField4Price;

    private Double discount;

    private Double totalPrice;

    private boolean fixedPrice;

    /**
     * The prices confirmed by the passenger, as JSON lists.
     */
    private String signedTotalPrices;

    private String signedPriceSecCodes;

    private String signedPriceCreditCards;

    private Date createdAt;

    private String passengerName;

    private Date startedAt;

    private Date finishedAt;

    private Integer rating;

    private String voucher;

    private boolean scanVoucher;

    private String recebaakiTransaction;

    private String paymentField1;

    private String paymentField2;

    private String paymentField3;

    private String paymentField4;

    private boolean flagTaximeterActive;

    private String taximeterVersion;

    private boolean showJobTaximeter;

    private boolean showTaximeterPrice;

    private boolean showTaximeterDistance;

    private Double stoppedTimeCounterPrice;

    /**
     * Set while the stopped-time counter runs; the time counted before it is in
     * stoppedTimeCounterTotal, in milliseconds.
     */
    private Date stoppedTimeCounterStart;

    private long stoppedTimeCounterTotal;

    private boolean showPaymentOnJobOffer;

    private boolean askKmStart;

    private boolean askKmFinish;

    private boolean kmHasDecimals;

    /**
     * Stored in the kmStart2 column, as is kmFinish in kmFinish2.
     */
    private Double kmStart;

    private Double kmFinish;

    private Double kmTotal;

    private boolean blockEditCost;

    private Double pricePerKm;

    private boolean askForecast;

    private boolean showDestinationAfterPrev;

    private String showDestination;

    private boolean askDriverRating;

    private String etaLabel;

    private boolean showNotRate;

    private boolean showFinishPrice;

    private String navigateOriginType;

    private String navigateDestType;

    private boolean askOriginBeforeStart;

    /**
     * The passengers of a job offer, carried to the offer screen; not a column.
     */
    private List<JobMessagePassenger> passengers;

    /**
     * Returns null when no job has this qru.
     */
    public static Job findByQru(String qru) {
        return SQLite.select()
                .from(Job.class)
                .where(Job_Table.qru.eq(qru))
                .querySingle();
    }

    /**
     * Jobs of the given types created at or after the date, newest first. A null statusNotIn
     * lists every status.
     */
    public static FlowCursorList<Job> findAllByCreatedAtGreaterThanOrEqAndStatusNotInAndType(
            Date createdAt, String[] statusNotIn, String[] types) {
        Where<Job> where = SQLite.select()
                .from(Job.class)
                .where(Job_Table.createdAt.greaterThanOrEq(createdAt))
                .and(Job_Table.type.in(Arrays.asList(types)));

        if (statusNotIn != null) {
            where.and(Job_Table.status.notIn(Arrays.asList(statusNotIn)));
        }

        where.orderBy(Job_Table.createdAt, false);

        return new FlowCursorList.Builder<>(Job.class)
                .modelQueriable(where)
                .cacheModels(true)
                .build();
    }

    /**
     * Jobs created exactly at the date are kept.
     */
    public static void deleteAllByCreatedAtLessThan(Date createdAt) {
        SQLite.delete()
                .from(Job.class)
                .where(Job_Table.createdAt.lessThan(createdAt))
                .execute();
    }

    /**
     * The driver may charge a typed card when the server marked card payment active for the
     * job.
     */
    public static boolean canPayWithCardTyped(Job job) {
        return Boolean.TRUE.equals(job.isCcAtive());
    }

    public static boolean isPaymentTypeCardPre(String paymentType) {
        return PAYMENT_TYPE_CARD_PRE.equals(paymentType);
    }

    public static boolean isPaymentTypeCardTyped(String paymentType) {
        return PAYMENT_TYPE_CARD_TYPED.equals(paymentType);
    }

    public static boolean isPaymentTypePaypal(String paymentType) {
        return PAYMENT_TYPE_PAYPAL.equals(paymentType);
    }

    public static boolean isPaymentTypeVoucher(String paymentType) {
        return PAYMENT_TYPE_VOUCHER.equals(paymentType);
    }

    public static boolean isPaymentTypeRecebaaki(String paymentType) {
        return PAYMENT_TYPE_RECEBAAKI.equals(paymentType);
    }

    public static boolean isPaymentTypeCoobrasMobile(String paymentType) {
        return PAYMENT_TYPE_COOBRAS_MOBILE.equals(paymentType);
    }

    /**
     * A discount by percent or by value; discountValue2 is not one.
     */
    public boolean hasDiscount() {
        return LangUtil.valueOrElse(discountPercent, 0.0) != 0
                || LangUtil.valueOrElse(discountValue, 0.0) != 0;
    }

    /**
     * Started by the driver and not finished yet.
     */
    public boolean isInProgress() {
        return "Iniciada".equals(status);
    }

    public boolean isInProgressOrFinished() {
        return isInProgress() || "Finalizada".equals(status);
    }

    /**
     * A voucher of "0" counts as none.
     */
    public boolean isVoucherEmpty() {
        return StringUtil.isNullOrEmpty(voucher) || voucher.trim().equals("0");
    }

    /**
     * The total with discountValue2 taken off, never below zero.
     */
    public Double getTotalPriceWithDiscount2() {
        double total = LangUtil.valueOrElse(totalPrice, 0.0);
        if (LangUtil.valueOrElse(discountValue2, 0.0) > 0) {
            total = Math.max(total - discountValue2, 0);
        }
        return MathUtil.round(total, 2);
    }

    public boolean isPriceSigned(Double price) {
        for (Double signed : Job.<Double>fromJson(signedTotalPrices, PRICES_TYPE)) {
            if (samePrice(signed, price)) {
                return true;
            }
        }
        return false;
    }

    public void addToSignedTotalPrices(Double price) {
        List<Double> prices = fromJson(signedTotalPrices, PRICES_TYPE);
        prices.add(price);
        signedTotalPrices = new Gson().toJson(prices);
    }

    public void addToSignedPriceSecCodes(Double totalPrice, Double paymentField1Price, Double paymentField2Price, String secCode) {
        List<PriceSecCode> priceSecCodes = fromJson(signedPriceSecCodes, PRICE_SEC_CODES_TYPE);
        priceSecCodes.add(new PriceSecCode(totalPrice, paymentField1Price, paymentField2Price, secCode));
        signedPriceSecCodes = new Gson().toJson(priceSecCodes);
    }

    public void addToSignedPriceCreditCards(Double totalPrice, Double paymentField1Price, Double paymentField2Price, CreditCard creditCard) {
        List<PriceCreditCard> priceCreditCards = fromJson(signedPriceCreditCards, PRICE_CREDIT_CARDS_TYPE);
        priceCreditCards.add(new PriceCreditCard(totalPrice, paymentField1Price, paymentField2Price, creditCard));
        signedPriceCreditCards = new Gson().toJson(priceCreditCards);
    }

    /**
     * The latest security code signed for this total, or null.
     */
    public PriceSecCode getPriceSecCode(Double totalPrice) {
        PriceSecCode found = null;
        for (PriceSecCode priceSecCode : Job.<PriceSecCode>fromJson(signedPriceSecCodes, PRICE_SEC_CODES_TYPE)) {
            if (samePrice(priceSecCode.getTotalPrice(), totalPrice)) {
                found = priceSecCode;
            }
        }
        return found;
    }

    /**
     * The latest card signed for this total, or null.
     */
    public PriceCreditCard getPriceCreditCard(Double totalPrice) {
        PriceCreditCard found = null;
        for (PriceCreditCard priceCreditCard : Job.<PriceCreditCard>fromJson(signedPriceCreditCards, PRICE_CREDIT_CARDS_TYPE)) {
            if (samePrice(priceCreditCard.getTotalPrice(), totalPrice)) {
                found = priceCreditCard;
            }
        }
        return found;
    }

    private static <T> List<T> fromJson(String json, Type type) {
        List<T> list = json == null ? null : new Gson().<List<T>>fromJson(json, type);
        return list == null ? new ArrayList<>() : list;
    }

    private static boolean samePrice(Double a, Double b) {
        return a != null && b != null && Math.abs(a - b) < 0.005;
    }

    /**
     * The counter is offered when the job has a price for stopped time.
     */
    public boolean showStoppedTimeCounter() {
        return LangUtil.valueOrElse(stoppedTimeCounterPrice, 0.0) > 0;
    }

    public boolean isStoppedTimeCounterStarted() {
        return stoppedTimeCounterStart != null;
    }

    /**
     * A counter already running keeps its start.
     */
    public void stoppedTimeCounterStart(Date date) {
        if (!isStoppedTimeCounterStarted()) {
            stoppedTimeCounterStart = date;
        }
    }

    /**
     * Adds the time since the start to the total and stops the counter.
     */
    public void stoppedTimeCounterStop(Date date) {
        stoppedTimeCounterTotal = getStoppedTimeTotalUntil(date);
        stoppedTimeCounterStart = null;
    }

    /**
     * The stopped time in milliseconds, counting a running counter up to the date. With a null
     * date only the stopped periods count.
     */
    public long getStoppedTimeTotalUntil(Date date) {
        if (stoppedTimeCounterStart == null || date == null) {
            return stoppedTimeCounterTotal;
        }
        return stoppedTimeCounterTotal + Math.max(date.getTime() - stoppedTimeCounterStart.getTime(), 0);
    }

    /**
     * stoppedTimeCounterPrice is per hour, as the taximeter's slow-speed cost: at 30.00, 90
     * seconds cost 0.75.
     */
    public double stoppedTimeCalculatePrice(Date date) {
        if (!showStoppedTimeCounter()) {
            return 0;
        }
        return MathUtil.round(stoppedTimeCounterPrice * getStoppedTimeTotalUntil(date) / 3600000d, 2);
    }

    public List<JobMessagePassenger> getPassengers() {
        return passengers;
    }

    public void setPassengers(List<JobMessagePassenger> passengers) {
        this.passengers = passengers;
    }

    public String getQru() {
        return qru;
    }

    public void setQru(String qru) {
        this.qru = qru;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQruMessage() {
        return qruMessage;
    }

    public void setQruMessage(String qruMessage) {
        this.qruMessage = qruMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getSelectedPaymentType() {
        return selectedPaymentType;
    }

    public void setSelectedPaymentType(String selectedPaymentType) {
        this.selectedPaymentType = selectedPaymentType;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getCcNumber() {
        return ccNumber;
    }

    public void setCcNumber(String ccNumber) {
        this.ccNumber = ccNumber;
    }

    public String getCcCode() {
        return ccCode;
    }

    public void setCcCode(String ccCode) {
        this.ccCode = ccCode;
    }

    public String getCcCodeName() {
        return ccCodeName;
    }

    public void setCcCodeName(String ccCodeName) {
        this.ccCodeName = ccCodeName;
    }

    public Boolean isCcAtive() {
        return ccAtive;
    }

    public void setCcAtive(Boolean ccAtive) {
        this.ccAtive = ccAtive;
    }

    public Double getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(Double discountValue) {
        this.discountValue = discountValue;
    }

    public Double getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(Double discountPercent) {
        this.discountPercent = discountPercent;
    }

    public Double getDiscountValue2() {
        return discountValue2;
    }

    public void setDiscountValue2(Double discountValue2) {
        this.discountValue2 = discountValue2;
    }

    public String getDiscountValue2Label() {
        return discountValue2Label;
    }

    public void setDiscountValue2Label(String discountValue2Label) {
        this.discountValue2Label = discountValue2Label;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isUserConfirmedLastMessage() {
        return userConfirmedLastMessage;
    }

    public void setUserConfirmedLastMessage(boolean userConfirmedLastMessage) {
        this.userConfirmedLastMessage = userConfirmedLastMessage;
    }

    public boolean isAskReStart() {
        return askReStart;
    }

    public void setAskReStart(boolean askReStart) {
        this.askReStart = askReStart;
    }

    public boolean isAskPwdStart() {
        return askPwdStart;
    }

    public void setAskPwdStart(boolean askPwdStart) {
        this.askPwdStart = askPwdStart;
    }

    public boolean isReAndPwdStartValidated() {
        return reAndPwdStartValidated;
    }

    public void setReAndPwdStartValidated(boolean reAndPwdStartValidated) {
        this.reAndPwdStartValidated = reAndPwdStartValidated;
    }

    public boolean isAskReFinish() {
        return askReFinish;
    }

    public void setAskReFinish(boolean askReFinish) {
        this.askReFinish = askReFinish;
    }

    public boolean isAskPwdFinish() {
        return askPwdFinish;
    }

    public void setAskPwdFinish(boolean askPwdFinish) {
        this.askPwdFinish = askPwdFinish;
    }

    public Double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(Double minPrice) {
        this.minPrice = minPrice;
    }

    public Double getMinPriceWithDiscount() {
        return minPriceWithDiscount;
    }

    public void setMinPriceWithDiscount(Double minPriceWithDiscount) {
        this.minPriceWithDiscount = minPriceWithDiscount;
    }

    public Double getCostOnStart() {
        return costOnStart;
    }

    public void setCostOnStart(Double costOnStart) {
        this.costOnStart = costOnStart;
    }

    public Double getCostPerKmFlag1() {
        return costPerKmFlag1;
    }

    public void setCostPerKmFlag1(Double costPerKmFlag1) {
        this.costPerKmFlag1 = costPerKmFlag1;
    }

    public Double getCostPerKmFlag2() {
        return costPerKmFlag2;
    }

    public void setCostPerKmFlag2(Double costPerKmFlag2) {
        this.costPerKmFlag2 = costPerKmFlag2;
    }

    public Double getCostSlowSpeed() {
        return costSlowSpeed;
    }

    public void setCostSlowSpeed(Double costSlowSpeed) {
        this.costSlowSpeed = costSlowSpeed;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getPaymentField1Price() {
        return paymentField1Price;
    }

    public void setPaymentField1Price(Double paymentField1Price) {
        this.paymentField1Price = paymentField1Price;
    }

    public Double getPaymentField2Price() {
        return paymentField2Price;
    }

    public void setPaymentField2Price(Double paymentField2Price) {
        this.paymentField2Price = paymentField2Price;
    }

    public Double getPaymentField3Price() {
        return paymentField3Price;
    }

    public void setPaymentField3Price(Double paymentField3Price) {
        this.paymentField3Price = paymentField3Price;
    }

    public Double getPaymentField4Price() {
        return paymentField4Price;
    }

    public void setPaymentField4Price(Double paymentField4Price) {
        this.paymentField4Price = paymentField4Price;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public boolean isFixedPrice() {
        return fixedPrice;
    }

    public void setFixedPrice(boolean fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public String getSignedTotalPrices() {
        return signedTotalPrices;
    }

    public void setSignedTotalPrices(String signedTotalPrices) {
        this.signedTotalPrices = signedTotalPrices;
    }

    public String getSignedPriceSecCodes() {
        return signedPriceSecCodes;
    }

    public void setSignedPriceSecCodes(String signedPriceSecCodes) {
        this.signedPriceSecCodes = signedPriceSecCodes;
    }

    public String getSignedPriceCreditCards() {
        return signedPriceCreditCards;
    }

    public void setSignedPriceCreditCards(String signedPriceCreditCards) {
        this.signedPriceCreditCards = signedPriceCreditCards;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public Date getFinishedAt() {
        return finishedAt;
    }

    public void setFinishedAt(Date finishedAt) {
        this.finishedAt = finishedAt;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public boolean isScanVoucher() {
        return scanVoucher;
    }

    public void setScanVoucher(boolean scanVoucher) {
        this.scanVoucher = scanVoucher;
    }

    public String getRecebaakiTransaction() {
        return recebaakiTransaction;
    }

    public void setRecebaakiTransaction(String recebaakiTransaction) {
        this.recebaakiTransaction = recebaakiTransaction;
    }

    public String getPaymentField1() {
        return paymentField1;
    }

    public void setPaymentField1(String paymentField1) {
        this.paymentField1 = paymentField1;
    }

    public String getPaymentField2() {
        return paymentField2;
    }

    public void setPaymentField2(String paymentField2) {
        this.paymentField2 = paymentField2;
    }

    public String getPaymentField3() {
        return paymentField3;
    }

    public void setPaymentField3(String paymentField3) {
        this.paymentField3 = paymentField3;
    }

    public String getPaymentField4() {
        return paymentField4;
    }

    public void setPaymentField4(String paymentField4) {
        this.paymentField4 = paymentField4;
    }

    public boolean isFlagTaximeterActive() {
        return flagTaximeterActive;
    }

    public void setFlagTaximeterActive(boolean flagTaximeterActive) {
        this.flagTaximeterActive = flagTaximeterActive;
    }

    public String getTaximeterVersion() {
        return taximeterVersion;
    }

    public void setTaximeterVersion(String taximeterVersion) {
        this.taximeterVersion = taximeterVersion;
    }

    public boolean isShowJobTaximeter() {
        return showJobTaximeter;
    }

    public void setShowJobTaximeter(boolean showJobTaximeter) {
        this.showJobTaximeter = showJobTaximeter;
    }

    public boolean isShowTaximeterPrice() {
        return showTaximeterPrice;
    }

    public void setShowTaximeterPrice(boolean showTaximeterPrice) {
        this.showTaximeterPrice = showTaximeterPrice;
    }

    public boolean isShowTaximeterDistance() {
        return showTaximeterDistance;
    }

    public void setShowTaximeterDistance(boolean showTaximeterDistance) {
        this.showTaximeterDistance = showTaximeterDistance;
    }

    public Double getStoppedTimeCounterPrice() {
        return stoppedTimeCounterPrice;
    }

    public void setStoppedTimeCounterPrice(Double stoppedTimeCounterPrice) {
        this.stoppedTimeCounterPrice = stoppedTimeCounterPrice;
    }

    public Date getStoppedTimeCounterStart() {
        return stoppedTimeCounterStart;
    }

    public void setStoppedTimeCounterStart(Date stoppedTimeCounterStart) {
        this.stoppedTimeCounterStart = stoppedTimeCounterStart;
    }

    public long getStoppedTimeCounterTotal() {
        return stoppedTimeCounterTotal;
    }

    public void setStoppedTimeCounterTotal(long stoppedTimeCounterTotal) {
        this.stoppedTimeCounterTotal = stoppedTimeCounterTotal;
    }

    public boolean isShowPaymentOnJobOffer() {
        return showPaymentOnJobOffer;
    }

    public void setShowPaymentOnJobOffer(boolean showPaymentOnJobOffer) {
        this.showPaymentOnJobOffer = showPaymentOnJobOffer;
    }

    public boolean isAskKmStart() {
        return askKmStart;
    }

    public void setAskKmStart(boolean askKmStart) {
        this.askKmStart = askKmStart;
    }

    public boolean isAskKmFinish() {
        return askKmFinish;
    }

    public void setAskKmFinish(boolean askKmFinish) {
        this.askKmFinish = askKmFinish;
    }

    public boolean isKmHasDecimals() {
        return kmHasDecimals;
    }

    public void setKmHasDecimals(boolean kmHasDecimals) {
        this.kmHasDecimals = kmHasDecimals;
    }

    public Double getKmStart() {
        return kmStart;
    }

    public void setKmStart(Double kmStart) {
        this.kmStart = kmStart;
    }

    public Double getKmFinish() {
        return kmFinish;
    }

    public void setKmFinish(Double kmFinish) {
        this.kmFinish = kmFinish;
    }

    public Double getKmTotal() {
        return kmTotal;
    }

    public void setKmTotal(Double kmTotal) {
        this.kmTotal = kmTotal;
    }

    public boolean isBlockEditCost() {
        return blockEditCost;
    }

    public void setBlockEditCost(boolean blockEditCost) {
        this.blockEditCost = blockEditCost;
    }

    public Double getPricePerKm() {
        return pricePerKm;
    }

    public void setPricePerKm(Double pricePerKm) {
        this.pricePerKm = pricePerKm;
    }

    public boolean isAskForecast() {
        return askForecast;
    }

    public void setAskForecast(boolean askForecast) {
        this.askForecast = askForecast;
    }

    public boolean isShowDestinationAfterPrev() {
        return showDestinationAfterPrev;
    }

    public void setShowDestinationAfterPrev(boolean showDestinationAfterPrev) {
        this.showDestinationAfterPrev = showDestinationAfterPrev;
    }

    public String getShowDestination() {
        return showDestination;
    }

    public void setShowDestination(String showDestination) {
        this.showDestination = showDestination;
    }

    public boolean isAskDriverRating() {
        return askDriverRating;
    }

    public void setAskDriverRating(boolean askDriverRating) {
        this.askDriverRating = askDriverRating;
    }

    public String getEtaLabel() {
        return etaLabel;
    }

    public void setEtaLabel(String etaLabel) {
        this.etaLabel = etaLabel;
    }

    public boolean isShowNotRate() {
        return showNotRate;
    }

    public void setShowNotRate(boolean showNotRate) {
        this.showNotRate = showNotRate;
    }

    public boolean isShowFinishPrice() {
        return showFinishPrice;
    }

    public void setShowFinishPrice(boolean showFinishPrice) {
        this.showFinishPrice = showFinishPrice;
    }

    public String getNavigateOriginType() {
        return navigateOriginType;
    }

    public void setNavigateOriginType(String navigateOriginType) {
        this.navigateOriginType = navigateOriginType;
    }

    public String getNavigateDestType() {
        return navigateDestType;
    }

    public void setNavigateDestType(String navigateDestType) {
        this.navigateDestType = navigateDestType;
    }

    public boolean isAskOriginBeforeStart() {
        return askOriginBeforeStart;
    }

    public void setAskOriginBeforeStart(boolean askOriginBeforeStart) {
        this.askOriginBeforeStart = askOriginBeforeStart;
    }
}
