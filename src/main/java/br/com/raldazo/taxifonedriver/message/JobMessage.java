/*
 * Holds the data of a job sent as a message. The no-arg constructor creates an empty body. The
 * body gathers identifiers, payment and card fields, discounts, prices, a passenger list and many
 * flags. Its members are plain accessors with no checks, with two exceptions: isShowMap returns
 * true whenever the application reports it is debuggable, and setPaymentField3 returns the body
 * for chaining. Boxed fields (Boolean, Double) stay null until set, while primitive flags read as
 * false.
 */
package br.com.raldazo.taxifonedriver.message;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;

import java.util.ArrayList;
import java.util.List;

public class JobMessage extends Message<JobMessage.JobMessageBody> {

    public static final String TYPE = "JobMessage";

    /**
     * Type names the class defines; setType does not check that the body's type is one of them,
     * and getType returns the raw string.
     */
    public static final String JOB_TYPE_SILENT = "SILENCIOSO";
    public static final String JOB_TYPE_DIRECT = "DIRETO";
    public static final String JOB_TYPE_OFFER = "OFERTA";
    public static final String JOB_TYPE_NORMAL = "NORMAL";

    private JobMessageBody body;

    public JobMessage() {
        body = new JobMessageBody();
    }

    @Override
    public JobMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(JobMessageBody body) {
        this.body = body;
    }

    /**
     * Non-static inner class: each body holds a reference to its enclosing JobMessage and can only
     * be created through one, as the constructor above does.
     */
    public class JobMessageBody extends MessageBody {

        private String qru;
        private String qruMessage;
        private String title;
        private String type;
        private String client;

        /**
         * Card data kept as plain strings; no format or length is enforced here.
         */
        private String ccNumber;
        private String ccCode;
        private String ccAtive;
        private String ccCodeName;

        /**
         * Discounts kept as strings, so any parsing into numbers happens in the callers.
         */
        private String discountValue;
        private String discountPercent;

        /**
         * Primitive flags default to false, so a flag never set reads as off.
         */
        private boolean showMap;
        private boolean showPaymentOnJobOffer;

        private boolean askDriverRating;

        /**
         * Boxed so an unset value stays null; isKmHasDecimals returns it unchanged, and unboxing
         * it to boolean when null throws NullPointerException.
         */
        private Boolean kmHasDecimals;

        private String voucher;
        /**
         * Null means no fixed price was set, which is distinct from a price of 0.0.
         */
        private Double fixedPrice;
        
        /**
         * Four free-form payment fields; of their setters only setPaymentField3 returns the body.
         */
        private String paymentField1;
        private String paymentField2;
        private String paymentField3;
        private String paymentField4;
        
        /**
         * Prompt flags at start and finish of the job, each false until its setter is called.
         */
        private boolean askReStart;
        private boolean askPwdStart;
        private boolean askReFinish;
        private boolean askPwdFinish;
        private boolean askKmStart;
        private boolean askKmFinish;
        private boolean askForecast;
        
        private boolean scanVoucher;
        private boolean flagTaximeterActive;
        private boolean blockEditCost;
        
        private String observation;
        private String paymentType;
        
        /**
         * Boxed Double, null when unset, unlike a primitive that would read as 0.0.
         */
        private Double pricePerKm;
        
        private String showDestination;
        
        /**
         * Starts as an empty list so addPassenger works without a prior setPassengers call.
         */
        private List<JobMessagePassenger> passengers = new ArrayList<>();
        
        /**
         * These boxed flags and prices distinguish not set (null) from an explicit false or zero.
         */
        private Boolean showDestinationAfterPrev;
        
        private Double minPrice;

        private Double minPriceWithDiscount;

        private Boolean showNotRate;

        private Boolean showFinishPrice;

        private boolean showJobTaximeter;

        private String labelETA;
        
        private String navigateOriginType;
        
        private String navigateDestType;
        
        private Boolean askOriginBeforeStart;
        
        private String taximeterVersion;

        /**
         * A second discount value paired with its own label text, both kept as strings.
         */
        private String discountValue2;
        private String discountValue2Label;
        
        /**
         * Cost figures kept as strings, while stoppedTimeCounterPrice below is a Double.
         */
        private String costOnStart;
        private String costPerKmFlag1;
        private String costPerKmFlag2;
        private String costSlowSpeed;
        private Double stoppedTimeCounterPrice;
        private Boolean showTaximeterPrice;
        private Boolean showTaximeterDistance;

        /**
         * Appends to whatever list is current, including one given through setPassengers;
         * duplicates are kept and no null check is made.
         */
        public void addPassenger(JobMessagePassenger passenger){
            passengers.add(passenger);
        }
        
        public String getQru() {
            return qru;
        }

        public void setQru(String qru) {
            this.qru = qru;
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

        public String getPaymentType() {
            return paymentType;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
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

        public String getCcAtive() {
            return ccAtive;
        }

        public void setCcAtive(String ccAtive) {
            this.ccAtive = ccAtive;
        }

        public String getDiscountValue() {
            return discountValue;
        }

        public void setDiscountValue(String discountValue) {
            this.discountValue = discountValue;
            
        }

        public String getDiscountPercent() {
            return discountPercent;
        }

        public void setDiscountPercent(String discountPercent) {
            this.discountPercent = discountPercent;
        }

		/**
		 * Returns the live list, not a copy, so changes made by the caller alter the body.
		 */
		public List<JobMessagePassenger> getPassengers() {
            return passengers;
        }
        
        /**
         * Replaces the list reference; passing null makes later addPassenger calls throw
         * NullPointerException.
         */
        public void setPassengers(List<JobMessagePassenger> passengers) {
            this.passengers = passengers;
        }

        public boolean isShowMap() {
        	// When the application instance reports it is debuggable, the stored flag is ignored.
        	// For example, showMap false in a debuggable build still yields true.
        	if(TaxifoneDriverApplication.getInstance().isDebuggable()){
        		return true;
        	}
            // Only reached in non-debuggable builds, where the stored value decides.
            return showMap;
        }

        public void setShowMap(boolean showMap) {
            this.showMap = showMap;
        }

        public boolean isAskReStart(){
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

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
        public String getClient() {
            return client;
        }

        public void setClient(String client) {
            this.client = client;
        }

        public String getVoucher() {
            return voucher;
        }

        public void setVoucher(String voucher) {
            this.voucher = voucher;
        }

        public Double getFixedPrice() {
            return fixedPrice;
        }

        public void setFixedPrice(Double fixedPrice) {
            this.fixedPrice = fixedPrice;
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

        public boolean isScanVoucher() {
            return scanVoucher;
        }
		
        public void setScanVoucher(boolean scanVoucher) {
            this.scanVoucher = scanVoucher;
        }
		
        public boolean isFlagTaximeterActive() {
            return flagTaximeterActive;
        }
		
        public void setFlagTaximeterActive(boolean flagTaximeterActive) {
            this.flagTaximeterActive = flagTaximeterActive;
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

        public Double getPricePerKm() {
            return pricePerKm;
        }

        public void setPricePerKm(Double pricePerKm) {
            this.pricePerKm = pricePerKm;
        }

        /**
         * Reads the same field as isBlockEditCost, so both getters always agree.
         */
        public boolean getBlockEditCost(){
            return blockEditCost;
        }
           
        public void setBlockEditCost(boolean blockEditCost) {
            this.blockEditCost = blockEditCost;
        }

        public boolean isAskForecast() { return askForecast; }

        public void setAskForecast(boolean askForecast) {
            this.askForecast = askForecast;
        }

        public boolean isAskDriverRating() {
            return askDriverRating;
        }

        public void setAskDriverRating(boolean askDriverRating) {
            this.askDriverRating = askDriverRating;
        }

        /**
         * May return null when never set; callers unboxing it need a null check.
         */
        public Boolean getShowDestinationAfterPrev() {
            return showDestinationAfterPrev;
        }

        public void setShowDestinationAfterPrev(Boolean showDestinationAfterPrev) {
            this.showDestinationAfterPrev = showDestinationAfterPrev;
        }

        /**
         * Null when no minimum price was set.
         */
        public Double getMinPrice() {
            return minPrice;
        }

        public void setMinPrice(Double minPrice) {
            this.minPrice = minPrice;
        }

        public boolean isShowJobTaximeter() {
            return showJobTaximeter;
        }

        public void setShowJobTaximeter(boolean showJobTaximeter) { this.showJobTaximeter = showJobTaximeter; }

        public String getCcCodeName() {
            return ccCodeName;
        }

        public void setCcCodeName(String ccCodeName) {
            this.ccCodeName = ccCodeName;
        }

        /**
         * Second getter for blockEditCost, equal to getBlockEditCost.
         */
        public boolean isBlockEditCost() {
            return blockEditCost;
        }

        public String getShowDestination() {
            return showDestination;
        }

        public void setShowDestination(String showDestination) {
            this.showDestination = showDestination;
        }

        public String getLabelETA() {
            return labelETA;
        }

        public void setLabelETA(String labelETA) {
            this.labelETA = labelETA;
        }

        /**
         * Boxed getters such as this one return null when the value was never set.
         */
        public Boolean getShowNotRate() {
            return showNotRate;
        }

        public void setShowNotRate(Boolean showNotRate) {
            this.showNotRate = showNotRate;
        }

        public Boolean getShowFinishPrice() {
            return showFinishPrice;
        }

        public void setShowFinishPrice(Boolean showFinishPrice) {
            this.showFinishPrice = showFinishPrice;
        }

        /**
         * Despite the is- prefix, returns a Boolean that is null when never set.
         */
        public Boolean isKmHasDecimals() {
            return kmHasDecimals;
        }

        public void setKmHasDecimals(Boolean kmHasDecimals) {
            this.kmHasDecimals = kmHasDecimals;
        }

        /**
         * Stored independently of minPrice; nothing here derives one from the other.
         */
        public Double getMinPriceWithDiscount() {
            return minPriceWithDiscount;
        }

        public void setMinPriceWithDiscount(Double minPriceWithDiscount) {
            this.minPriceWithDiscount = minPriceWithDiscount;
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

        public String getPaymentField3() {
            return paymentField3;
        }

        /**
         * Returns this for chaining. For example, body.setPaymentField3(a).setPaymentField4(b)
         * compiles, but the chain ends there because setPaymentField4 returns void.
         */
        public JobMessageBody setPaymentField3(String paymentField3) {
            this.paymentField3 = paymentField3;
            return this;
        }

        /**
         * Boxed like isKmHasDecimals: null when unset, despite the is- prefix.
         */
        public Boolean isAskOriginBeforeStart() {
            return this.askOriginBeforeStart;
        }

        public void setAskOriginBeforeStart(Boolean askOriginBeforeStart) {
            this.askOriginBeforeStart = askOriginBeforeStart;
        }

        /**
         * Kept as an opaque string; no format is checked here.
         */
        public String getTaximeterVersion() {
            return taximeterVersion;
        }

        public void setTaximeterVersion(String taximeterVersion) {
            this.taximeterVersion = taximeterVersion;
        }

        public String getPaymentField4() {
            return paymentField4;
        }

        public void setPaymentField4(String paymentField4) {
            this.paymentField4 = paymentField4;
        }

        public String getDiscountValue2() {
            return discountValue2;
        }

        public void setDiscountValue2(String discountValue2) {
            this.discountValue2 = discountValue2;
        }

        public String getDiscountValue2Label() {
            return discountValue2Label;
        }

        public void setDiscountValue2Label(String discountValue2Label) {
            this.discountValue2Label = discountValue2Label;
        }

        public String getCostOnStart() {
            return costOnStart;
        }

        public void setCostOnStart(String costOnStart) {
            this.costOnStart = costOnStart;
        }

        public String getCostPerKmFlag1() {
            return costPerKmFlag1;
        }

        public void setCostPerKmFlag1(String costPerKmFlag1) {
            this.costPerKmFlag1 = costPerKmFlag1;
        }

        public String getCostPerKmFlag2() {
            return costPerKmFlag2;
        }

        public void setCostPerKmFlag2(String costPerKmFlag2) {
            this.costPerKmFlag2 = costPerKmFlag2;
        }

        public String getCostSlowSpeed() {
            return costSlowSpeed;
        }

        public void setCostSlowSpeed(String costSlowSpeed) {
            this.costSlowSpeed = costSlowSpeed;
        }

        /**
         * Null when unset, unlike the string cost fields above, which are null or text.
         */
        public Double getStoppedTimeCounterPrice() {
            return stoppedTimeCounterPrice;
        }

        public void setStoppedTimeCounterPrice(Double stoppedTimeCounterPrice) {
            this.stoppedTimeCounterPrice = stoppedTimeCounterPrice;
        }

        /**
         * Null when unset; a caller must decide how to treat a missing value.
         */
        public Boolean getShowTaximeterPrice() {
            return showTaximeterPrice;
        }

        public void setShowTaximeterPrice(Boolean showTaximeterPrice) {
            this.showTaximeterPrice = showTaximeterPrice;
        }

        /**
         * Same null rule as getShowTaximeterPrice.
         */
        public Boolean getShowTaximeterDistance() {
            return showTaximeterDistance;
        }

        public void setShowTaximeterDistance(Boolean showTaximeterDistance) {
            this.showTaximeterDistance = showTaximeterDistance;
        }


    }
}
