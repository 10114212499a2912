/*
 * Carries a job update as a Message whose body is a flat set of nullable fields: qru and status,
 * prices, card data, destination, four numbered embark/disembark pairs, confirmation flags,
 * odometer readings, passenger changes and taximeter readings. Each of the two convenience
 * constructors fills only its own small subset and leaves every other field null. Callers fill the
 * rest through getBody() and the body's setters before the message is serialized. The body lives
 * in one field that setBody can replace, and Message.serialize writes that body next to the
 * header.
 */
package br.com.raldazo.taxifonedriver.message;

public class JobUpdateMessage extends Message<JobUpdateMessage.JobUpdateMessageBody> {

    /**
     * Equals the class's simple name, as each concrete message class in this package does with its
     * own TYPE constant.
     */
    public static final String TYPE = "JobUpdateMessage";

    /**
     * The field initializer runs before any constructor body, so getBody() is non-null right after
     * construction and both convenience constructors can call setters on it directly; passing null
     * to setBody later makes getBody() return null.
     */
    private JobUpdateMessageBody body = new JobUpdateMessageBody();

    @Override
    public JobUpdateMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(final JobUpdateMessageBody body) {
        this.body = body;
    }

    /**
     * Every body field stays null here; only the body object itself exists, created by the field
     * initializer.
     */
    public JobUpdateMessage() {
    }

    /**
     * Fills qru, status, forecast, price, totalPrice and rating; each boxed argument may be null,
     * which just leaves that field null, and audioVolume, card, destination, taximeter and flag
     * fields all stay null.
     */
    public JobUpdateMessage(final String qru, final String status, final Integer forecast, final Double price, final Double totalPrice, final Integer rating) {
        // Field initializers have already created body by the time this runs, so the setters below
        // write into that instance.
        this();

        body.setQru(qru);
        body.setStatus(status);
        body.setForecast(forecast);
        body.setPrice(price);
        body.setTotalPrice(totalPrice);
        body.setRating(rating);
    }

    /**
     * Fills only qru, status and audioVolume; the primitive int is autoboxed, so this path never
     * leaves the audio volume null, while forecast, price, totalPrice and rating stay null.
     */
    public JobUpdateMessage(final String qru, final String status, final int audioVolume) {
        this();

        body.setQru(qru);
        body.setStatus(status);
        body.setAudioVolume(audioVolume);
    }

    /**
     * Non-static inner class, so each body holds a hidden reference to the JobUpdateMessage that
     * created it and outside code must write message.new JobUpdateMessageBody(); every field is a
     * wrapper or reference type, so anything never set reads as null, not zero or false.
     */
    public class JobUpdateMessageBody extends MessageBody {

        /**
         * qru and status are the only fields both constructors set; everything from forecast down
         * depends on the caller.
         */
        private String qru;
        private String status;
        private Integer forecast;
        private Double price;
        /**
         * Neither constructor touches success or message.
         */
        private Boolean success;
        private String message;
        private Integer audioVolume;
        private Double totalPrice;
        private Integer rating;

        /**
         * Card values are plain Strings stored exactly as the setters receive them; no format or
         * length check happens in this class.
         */
        private String ccNumber;
        private String ccBrand;
        private String ccExpiration;
        private String ccCode;
        private String ccHolder;
        private String paymentType;

        /**
         * Destination coordinates are Strings, like the location fields in MessageHeader, so no
         * numeric parsing or range check is applied.
         */
        private String addressDestination;
        private String latitudeDestination;
        private String longitudeDestination;

        private Boolean ccAtive;

        /**
         * Four numbered embark/disembark pairs of Long values; nothing here ties a disembark to
         * its embark or checks that one comes after the other.
         */
        private Long embark1;
        private Long disembark1;

        private Long embark2;
        private Long disembark2;

        private Long embark3;
        private Long disembark3;

        private Long embark4;
        private Long disembark4;

        private String passengerId;

        private String voucher;

        /**
         * Boxed Booleans give three states per flag: true, false, or null when the sender never
         * set it.
         */
        private Boolean askReStart;
        private Boolean askPwdStart;
        private Boolean askReFinish;
        private Boolean askPwdFinish;

        private String recebaakiTransaction;

        /**
         * Four numbered price slots with no relation to price, totalPrice or fixedPrice enforced
         * here.
         */
        private Double paymentField1Price;
        private Double paymentField2Price;
        private Double paymentField3Price;
        private Double paymentField4Price;

        /**
         * kmTotal is stored as given and is not derived from kmStart and kmFinish; a caller
         * wanting 12.5 from 100.0 and 112.5 must compute and set it itself.
         */
        private Double kmStart;
        private Double kmFinish;
        private Double kmTotal;

        /**
         * Adding sends a whole passenger object while removing sends only an Integer; nothing
         * stops both being set in the same update.
         */
        private JobMessagePassenger addPassenger;
        private Integer removePassenger;

        /**
         * fixedPrice sits beside price and totalPrice with no rule in this class choosing between
         * them.
         */
        private Double fixedPrice;
        private String observation;

        /**
         * The first four taximeter fields share names with those in LocationMessageBody and
         * LocationBufferMessage.BufferLocation, but nothing copies values across; each must be set
         * explicitly, as must stoppedTimeTotal, taximeterStart and taximeterFinish.
         */
        private Long taximeterStoppedTime;
        private Long stoppedTimeTotal;
        private Double taximeterDistanceFlag1;
        private Double taximeterDistanceFlag2;
        private Double taximeterPrice;
        private Long taximeterStart;
        private Long taximeterFinish;

        public String getQru() {
            return qru;
        }

        public void setQru(final String qru) {
            this.qru = qru;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(final String status) {
            this.status = status;
        }

        public Integer getForecast() {
            return forecast;
        }

        public void setForecast(final Integer forecast) {
            this.forecast = forecast;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(final Double price) {
            this.price = price;
        }

        public Boolean getSuccess() {
            return success;
        }

        public void setSuccess(final Boolean success) {
            this.success = success;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(final String message) {
            this.message = message;
        }

        public Integer getAudioVolume() {
            return audioVolume;
        }

        /**
         * Takes an Integer, so unlike the int constructor parameter this setter can clear the
         * volume back to null.
         */
        public void setAudioVolume(Integer audioVolume) {
            this.audioVolume = audioVolume;
        }

        public Double getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(Double totalPrice) {
            this.totalPrice = totalPrice;
        }

        public Integer getRating() {
            return rating;
        }

        public void setRating(final Integer rating) {
            this.rating = rating;
        }

        public String getCcNumber() {
            return ccNumber;
        }

        public void setCcNumber(String ccNumber) {
            this.ccNumber = ccNumber;
        }

        public String getCcBrand() {
            return ccBrand;
        }

        public void setCcBrand(final String ccBrand) {
            this.ccBrand = ccBrand;
        }

        public String getCcExpiration() {
            return ccExpiration;
        }

        public void setCcExpiration(final String ccExpiration) {
            this.ccExpiration = ccExpiration;
        }

        public String getCcCode() {
            return ccCode;
        }

        public void setCcCode(final String ccCode) {
            this.ccCode = ccCode;
        }

        public String getCcHolder() {
            return ccHolder;
        }

        public void setCcHolder(final String ccHolder) {
            this.ccHolder = ccHolder;
        }

        public String getPaymentType() {
            return paymentType;
        }

        public void setPaymentType(final String paymentType) {
            this.paymentType = paymentType;
        }

        public String getAddressDestination() {
            return addressDestination;
        }

        public void setAddressDestination(final String addressDestination) {
            this.addressDestination = addressDestination;
        }

        public String getLatitudeDestination() {
            return latitudeDestination;
        }

        public void setLatitudeDestination(final String latitudeDestination) {
            this.latitudeDestination = latitudeDestination;
        }

        public String getLongitudeDestination() {
            return longitudeDestination;
        }

        public void setLongitudeDestination(final String longitudeDestination) {
            this.longitudeDestination = longitudeDestination;
        }

        public Boolean getCcAtive() {
            return ccAtive;
        }

        public void setCcAtive(Boolean ccAtive) {
            this.ccAtive = ccAtive;
        }

        public Long getEmbark1() {
            return embark1;
        }

        public void setEmbark1(Long embark1) {
            this.embark1 = embark1;
        }

        public Long getDisembark1() {
            return disembark1;
        }

        public void setDisembark1(Long disembark1) {
            this.disembark1 = disembark1;
        }

        public Long getEmbark2() {
            return embark2;
        }

        public void setEmbark2(Long embark2) {
            this.embark2 = embark2;
        }

        public Long getDisembark2() {
            return disembark2;
        }

        public void setDisembark2(Long disembark2) {
            this.disembark2 = disembark2;
        }

        public Long getEmbark3() {
            return embark3;
        }

        public void setEmbark3(Long embark3) {
            this.embark3 = embark3;
        }

        public Long getDisembark3() {
            return disembark3;
        }

        public void setDisembark3(Long disembark3) {
            this.disembark3 = disembark3;
        }

        public Long getEmbark4() {
            return embark4;
        }

        public void setEmbark4(Long embark4) {
            this.embark4 = embark4;
        }

        public Long getDisembark4() {
            return disembark4;
        }

        public void setDisembark4(Long disembark4) {
            this.disembark4 = disembark4;
        }

        public String getPassengerId() {
            return passengerId;
        }

        public void setPassengerId(String passengerId) {
            this.passengerId = passengerId;
        }

        public String getVoucher() {
            return voucher;
        }

        public void setVoucher(String voucher) {
            this.voucher = voucher;
        }

        public Boolean getAskReStart() {
            return askReStart;
        }

        public void setAskReStart(Boolean askReStart) {
            this.askReStart = askReStart;
        }

        public Boolean getAskPwdStart() {
            return askPwdStart;
        }

        public void setAskPwdStart(Boolean askPwdStart) {
            this.askPwdStart = askPwdStart;
        }

        public Boolean getAskReFinish() {
            return askReFinish;
        }

        public void setAskReFinish(Boolean askReFinish) {
            this.askReFinish = askReFinish;
        }

        public Boolean getAskPwdFinish() {
            return askPwdFinish;
        }

        public void setAskPwdFinish(Boolean askPwdFinish) {
            this.askPwdFinish = askPwdFinish;
        }

        public String getRecebaakiTransaction() {
            return recebaakiTransaction;
        }

        public void setRecebaakiTransaction(final String recebaakiTransaction) {
            this.recebaakiTransaction = recebaakiTransaction;
        }

        public Double getPaymentField1Price() {
            return paymentField1Price;
        }

        public void setPaymentField1Price(final Double paymentField1Price) {
            this.paymentField1Price = paymentField1Price;
        }

        public Double getPaymentField2Price() {
            return paymentField2Price;
        }

        public void setPaymentField2Price(final Double paymentField2Price) {
            this.paymentField2Price = paymentField2Price;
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

        public Integer getRemovePassenger() {
            return removePassenger;
        }

        public void setRemovePassenger(Integer removePassenger) {
            this.removePassenger = removePassenger;
        }

        public JobMessagePassenger getAddPassenger() {
            return addPassenger;
        }

        public void setAddPassenger(JobMessagePassenger addPassenger) {
            this.addPassenger = addPassenger;
        }

        public Double getFixedPrice() {
            return fixedPrice;
        }

        public void setFixedPrice(Double fixedPrice) {
            this.fixedPrice = fixedPrice;
        }

        public String getObservation() {
            return observation;
        }

        public void setObservation(String observation) {
            this.observation = observation;
        }

        public Long getTaximeterStoppedTime() {
            return taximeterStoppedTime;
        }

        public void setTaximeterStoppedTime(Long taximeterStoppedTime) {
            this.taximeterStoppedTime = taximeterStoppedTime;
        }

        public Double getTaximeterDistanceFlag1() {
            return taximeterDistanceFlag1;
        }

        public void setTaximeterDistanceFlag1(Double taximeterDistanceFlag1) {
            this.taximeterDistanceFlag1 = taximeterDistanceFlag1;
        }

        public Double getTaximeterDistanceFlag2() {
            return taximeterDistanceFlag2;
        }

        public void setTaximeterDistanceFlag2(Double taximeterDistanceFlag2) {
            this.taximeterDistanceFlag2 = taximeterDistanceFlag2;
        }

        public Double getTaximeterPrice() {
            return taximeterPrice;
        }

        public void setTaximeterPrice(Double taximeterPrice) {
            this.taximeterPrice = taximeterPrice;
        }

        public Double getKmTotal() {
            return kmTotal;
        }

        public void setKmTotal(Double kmTotal) {
            this.kmTotal = kmTotal;
        }

        public Double getPaymentField3Price() {
            return paymentField3Price;
        }

        /**
         * Unlike every other setter in this body it returns the body itself, so a call can be
         * chained, e.g. body.setPaymentField3Price(5.0).setKmTotal(2.0).
         */
        public JobUpdateMessageBody setPaymentField3Price(Double paymentField3Price) {
            this.paymentField3Price = paymentField3Price;
            return this;
        }

        public Double getPaymentField4Price() {
            return paymentField4Price;
        }

        public void setPaymentField4Price(Double paymentField4Price) {
            this.paymentField4Price = paymentField4Price;
        }

        public Long getTaximeterStart() {
            return taximeterStart;
        }

        public void setTaximeterStart(Long taximeterStart) {
            this.taximeterStart = taximeterStart;
        }

        public Long getTaximeterFinish() {
            return taximeterFinish;
        }

        public void setTaximeterFinish(Long taximeterFinish) {
            this.taximeterFinish = taximeterFinish;
        }

        public Long getStoppedTimeTotal() {
            return stoppedTimeTotal;
        }

        public void setStoppedTimeTotal(Long stoppedTimeTotal) {
            this.stoppedTimeTotal = stoppedTimeTotal;
        }
    }

}
