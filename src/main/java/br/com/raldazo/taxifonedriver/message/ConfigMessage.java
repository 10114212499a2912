/*
 * Holds a configuration payload: a body with a large set of settings, each with a getter and
 * setter. The constructor always creates an empty body, so every setting starts unset. Most
 * settings are boxed types, Strings or Lists, so null means "not supplied" and callers must check
 * before unboxing or iterating. driverScore and mapKeyChanged are primitives, so they default to
 * 0.0f and false instead. The getters return the stored objects themselves, so a caller that
 * changes a returned list changes the body.
 */
package br.com.raldazo.taxifonedriver.message;

import br.com.raldazo.taxifonedriver.valueobject.TypedPref;

import java.util.List;

public class ConfigMessage extends Message<ConfigMessage.ConfigMessageBody>{

	public static final String TYPE = "ConfigMessage";
	
	private ConfigMessageBody body;
	
	public ConfigMessage() {
		// Creating the body here means getBody never returns null on a freshly built message.
		// setBody can still replace it with null.
		this.body = new ConfigMessageBody();
	}
	
	@Override
	public ConfigMessageBody getBody() {
		return body;
	}
	@Override
	public void setBody(ConfigMessageBody body) {
		this.body = body;
	}
	
	// //////////////////////////////////
	// classe que representa o corpo da mensagem 
	// //////////////////////////////////
	public static class ConfigMessageBody extends MessageBody{
		
		/**
		 * None of the lists is created here. If the payload left one out, its getter returns null
		 * rather than an empty list, so loops over it need a null check.
		 */
		private List<String> generalMessageToBaseList;
		private List<String> jobMessageToBaseList;
		/**
		 * Boxed Integer: null when absent. Assigning the getter's result to an int unboxes it and
		 * throws a NullPointerException in that case.
		 */
		private Integer jobTimeout;
		/**
		 * This and the other Boolean fields have three states: true, false, or null when not
		 * supplied. An if (getShowNotePA()) test throws on null, so compare with
		 * Boolean.TRUE.equals to treat null as false.
		 */
		private Boolean showNotePA;
		private List<String> reportList;
		private String driverName;
		private String carPlate;
		private String carModel;
		private Boolean showDestinationAfterPrev;
		private String voucherLabel;
		private Boolean showPendenciesWhenEmpty;
		private Boolean showSavePassOnJorneyStart;
		private String serviceExecutor;
		private Boolean rotateServers;
		private Boolean enableRecebaaki;
		private String recebaakiMarketplaceId;
		private String recebaakiSellerId;
		private String recebaakiPublishableKey;
		private List<String> generateJobTypeList;
		/**
		 * Primitive float, so an absent value reads as 0.0f and cannot be told apart from a real
		 * zero, unlike the boxed fields around it.
		 */
		private float driverScore;
		private Integer discountValue;
		private List<Integer> discountList;
		private Integer slowSpeedKm;
		/**
		 * flag1StartTime and flag1EndTime are stored separately, and either one can be null on its
		 * own, so code that uses them as a pair must check both.
		 */
		private Integer flag1StartTime;
		private Integer flag1EndTime;
		private String discountType;
		/**
		 * Boxed Long: null when not supplied, like the Integer fields.
		 */
		private Long driverCode;
		/**
		 * List of TypedPref entries, stored exactly as given. Null and an empty list are different
		 * states.
		 */
		private List<TypedPref> profileItems;
		private Boolean showChangeCarOnJorneyStart;
		/**
		 * A second start/end pair, separate from flag1StartTime and flag1EndTime, with the same
		 * rule that each can be null independently.
		 */
		private Integer flag1StartTimeSat;
		private Integer flag1EndTimeSat;
		private Boolean playPendencyBeep;
		private Boolean showPaTab;
		private Boolean showMenuCheckout;
		private Boolean showMenuMechanics;
		private String mapKey;
		private Boolean showMenuCreditCard;
		private Boolean showMenuMyAccount;
		private List<String> creditCardNetworks;
		/**
		 * Primitive boolean, so it reads false until set. Unlike mapKey above, it can never be
		 * null.
		 */
		private boolean mapKeyChanged;
		private String menuLink;
		private Boolean showCarQueue;
		/**
		 * Boxed Integer with no unit or range enforced here. Null or zero reach the caller
		 * unchanged.
		 */
		private Integer carQueueUpdateInterval;
		private Boolean carQueueAdmin;
		private Boolean showMenuTrackCar;
        private Boolean paListShowDriverDetails;
        private String jobPassengerLabel;
        private Boolean locationBufferEnabled;
		/**
		 * Boxed Integer: null when absent. No range is enforced here, so any value passes through.
		 */
		private Integer paListUpdate;

		/**
		 * Returns the stored list itself, not a copy, so a change the caller makes shows up in
		 * this body.
		 */
		public List<String> getGeneralMessageToBaseList() {
			return generalMessageToBaseList;
		}

		public void setGeneralMessageToBaseList(List<String> generalMessageToBaseList) {
			this.generalMessageToBaseList = generalMessageToBaseList;
		}

		public List<String> getJobMessageToBaseList() {
			return jobMessageToBaseList;
		}

		public void setJobMessageToBaseList(List<String> jobMessageToBaseList) {
			this.jobMessageToBaseList = jobMessageToBaseList;
		}

		public Integer getJobTimeout() {
			return jobTimeout;
		}

		public void setJobTimeout(Integer jobTimeout) {
			this.jobTimeout = jobTimeout;
		}

		public Boolean getShowNotePA() {
			return showNotePA;
		}

		public void setShowNotePA(Boolean showNotePA) {
			this.showNotePA = showNotePA;
		}
		
		public List<String> getReportList() {
			return reportList;
		}

		public void setReportList(List<String> reportList) {
			this.reportList = reportList;
		}
		
		public String getDriverName() {
			return driverName;
		}

		public void setDriverName(String driverName) {
			this.driverName = driverName;
		}
		
		public String getCarPlate() {
			return carPlate;
		}

		public void setCarPlate(String carPlate) {
			this.carPlate = carPlate;
		}
		
		public String getCarModel() {
			return carModel;
		}

		public void setCarModel(String carModel) {
			this.carModel = carModel;
		}

		public Boolean getShowDestinationAfterPrev() {
			return showDestinationAfterPrev;
		}

		public void setShowDestinationAfterPrev(Boolean showDestinationAfterPrev) {
			this.showDestinationAfterPrev = showDestinationAfterPrev;
		}

		public String getVoucherLabel() {
			return voucherLabel;
		}

		public void setVoucherLabel(String voucherLabel) {
			this.voucherLabel = voucherLabel;
		}

		public Boolean getShowPendenciesWhenEmpty() {
			return showPendenciesWhenEmpty;
		}

		public void setShowPendenciesWhenEmpty(Boolean showPendenciesWhenEmpty) {
			this.showPendenciesWhenEmpty = showPendenciesWhenEmpty;
		}

		public Boolean getShowSavePassOnJorneyStart() {
			return showSavePassOnJorneyStart;
		}

		public void setShowSavePassOnJorneyStart(Boolean showSavePassOnJorneyStart) {
			this.showSavePassOnJorneyStart = showSavePassOnJorneyStart;
		}

		public String getServiceExecutor() {
			return serviceExecutor;
		}

		public void setServiceExecutor(String serviceExecutor) {
			this.serviceExecutor = serviceExecutor;
		}

		public Boolean getRotateServers() {
			return rotateServers;
		}

		public void setRotateServers(Boolean rotateServers) {
			this.rotateServers = rotateServers;
		}

        public Boolean getEnableRecebaaki() {
            return enableRecebaaki;
        }

        public void setEnableRecebaaki(Boolean enableRecebaaki) {
            this.enableRecebaaki = enableRecebaaki;
        }

        public String getRecebaakiMarketplaceId() {
            return recebaakiMarketplaceId;
        }

        public void setRecebaakiMarketplaceId(String recebaakiMarketplaceId) {
            this.recebaakiMarketplaceId = recebaakiMarketplaceId;
        }

        public String getRecebaakiSellerId() {
            return recebaakiSellerId;
        }

        public void setRecebaakiSellerId(String recebaakiSellerId) {
            this.recebaakiSellerId = recebaakiSellerId;
        }

        public String getRecebaakiPublishableKey() {
            return recebaakiPublishableKey;
        }

        public void setRecebaakiPublishableKey(String recebaakiPublishableKey) {
            this.recebaakiPublishableKey = recebaakiPublishableKey;
        }

        public List<String> getGenerateJobTypeList() {
			return generateJobTypeList;
		}

		public void setGenerateJobTypeList(List<String> generateJobTypeList) {
			this.generateJobTypeList = generateJobTypeList;
		}

		/**
		 * Returns 0.0f when the score was never set, because the field is a primitive.
		 */
		public float getDriverScore() {
			return driverScore;
		}

		public void setDriverScore(float driverScore) {
			this.driverScore = driverScore;
		}

		public Integer getDiscountValue() {
			return discountValue;
		}

		public void setDiscountValue(Integer discountValue) {
			this.discountValue = discountValue;
		}

		public List<Integer> getDiscountList() {
			return discountList;
		}

		public void setDiscountList(List<Integer> discountList) {
			this.discountList = discountList;
		}

		public Integer getSlowSpeedKm() {
			return slowSpeedKm;
		}

		public void setSlowSpeedKm(Integer slowSpeedKm) {
			this.slowSpeedKm = slowSpeedKm;
		}

		public Integer getFlag1StartTime() {
			return flag1StartTime;
		}

		public void setFlag1StartTime(Integer flag1StartTime) {
			this.flag1StartTime = flag1StartTime;
		}

		public Integer getFlag1EndTime() {
			return flag1EndTime;
		}

		public void setFlag1EndTime(Integer flag1EndTime) {
			this.flag1EndTime = flag1EndTime;
		}

		public String getDiscountType() {
			return discountType;
		}

		public void setDiscountType(String discountType) {
			this.discountType = discountType;
		}

		public Long getDriverCode() {
			return driverCode;
		}

		public void setDriverCode(Long driverCode) {
			this.driverCode = driverCode;
		}

		public List<TypedPref> getProfileItems() {
			return profileItems;
		}

		public void setProfileItems(List<TypedPref> profileItems) {
			this.profileItems = profileItems;
		}

		public Boolean getShowChangeCarOnJorneyStart() {
			return showChangeCarOnJorneyStart;
		}

		public void setShowChangeCarOnJorneyStart(Boolean showChangeCarOnJorneyStart) {
			this.showChangeCarOnJorneyStart = showChangeCarOnJorneyStart;
		}

		public Integer getFlag1StartTimeSat() {
			return flag1StartTimeSat;
		}

		public void setFlag1StartTimeSat(Integer flag1StartTimeSat) {
			this.flag1StartTimeSat = flag1StartTimeSat;
		}

		public Integer getFlag1EndTimeSat() {
			return flag1EndTimeSat;
		}

		public void setFlag1EndTimeSat(Integer flag1EndTimeSat) {
			this.flag1EndTimeSat = flag1EndTimeSat;
		}

		public Boolean getPlayPendencyBeep() {
			return playPendencyBeep;
		}

		public void setPlayPendencyBeep(Boolean playPendencyBeep) {
			this.playPendencyBeep = playPendencyBeep;
		}

		public Boolean getShowPaTab() {
			return showPaTab;
		}

		public void setShowPaTab(Boolean showPaTab) {
			this.showPaTab = showPaTab;
		}

		public Boolean getShowMenuCheckout() {
			return showMenuCheckout;
		}

		public void setShowMenuCheckout(Boolean showMenuCheckout) {
			this.showMenuCheckout = showMenuCheckout;
		}

		public Boolean getShowMenuMechanics() {
			return showMenuMechanics;
		}

		public void setShowMenuMechanics(Boolean showMenuMechanics) {
			this.showMenuMechanics = showMenuMechanics;
		}


		public String getMapKey() {
			return mapKey;
		}

		public void setMapKey(String mapKey) {
			this.mapKey = mapKey;
		}

		public Boolean getShowMenuCreditCard() {
			return showMenuCreditCard;
		}

		public void setShowMenuCreditCard(Boolean showMenuCreditCard) {
			this.showMenuCreditCard = showMenuCreditCard;
		}

		public Boolean getShowMenuMyAccount() {
			return showMenuMyAccount;
		}

		public void setShowMenuMyAccount(Boolean showMenuMyAccount) {
			this.showMenuMyAccount = showMenuMyAccount;
		}

		public List<String> getCreditCardNetworks() {
			return creditCardNetworks;
		}

		public void setCreditCardNetworks(List<String> creditCardNetworks) {
			this.creditCardNetworks = creditCardNetworks;
		}

		/**
		 * Uses the is- prefix because the field is a primitive boolean, whereas the Boolean
		 * settings use get- accessors.
		 */
		public boolean isMapKeyChanged() {
			return mapKeyChanged;
		}

		public void setMapKeyChanged(boolean mapKeyChanged) {
			this.mapKeyChanged = mapKeyChanged;
		}

		public String getMenuLink() {
			return menuLink;
		}

		public void setMenuLink(String menuLink) {
			this.menuLink = menuLink;
		}

		public Boolean getShowCarQueue() {
			return showCarQueue;
		}

		public void setShowCarQueue(Boolean showCarQueue) {
			this.showCarQueue = showCarQueue;
		}

		public Integer getCarQueueUpdateInterval() {
			return carQueueUpdateInterval;
		}

		public void setCarQueueUpdateInterval(Integer carQueueUpdateInterval) {
			this.carQueueUpdateInterval = carQueueUpdateInterval;
		}

		public Boolean getCarQueueAdmin() {
			return carQueueAdmin;
		}

		public void setCarQueueAdmin(Boolean carQueueAdmin) {
			this.carQueueAdmin = carQueueAdmin;
		}

        public Boolean getShowMenuTrackCar() {
            return showMenuTrackCar;
        }

        /**
         * Unlike the other setters in this class, this one returns the body itself, so calls can
         * be chained, for example body.setShowMenuTrackCar(true).setJobPassengerLabel(label).
         */
        public ConfigMessageBody setShowMenuTrackCar(Boolean showMenuTrackCar) {
            this.showMenuTrackCar = showMenuTrackCar;
            return this;
        }

        public Boolean getPaListShowDriverDetails() {
            return paListShowDriverDetails;
        }

        public void setPaListShowDriverDetails(Boolean paListShowDriverDetails) {
            this.paListShowDriverDetails = paListShowDriverDetails;
        }

        public String getJobPassengerLabel() {
            return jobPassengerLabel;
        }

        public void setJobPassengerLabel(String jobPassengerLabel) {
            this.jobPassengerLabel = jobPassengerLabel;
        }

        /**
         * Returns null when the setting was not supplied, so a caller must decide how to treat
         * null before using it as a condition.
         */
        public Boolean getLocationBufferEnabled() {
            return locationBufferEnabled;
        }

        public void setLocationBufferEnabled(Boolean locationBufferEnabled) {
            this.locationBufferEnabled = locationBufferEnabled;
        }

		public Integer getPaListUpdate() {
			return paListUpdate;
		}

		public void setPaListUpdate(Integer paListUpdate) {
			this.paListUpdate = paListUpdate;
		}
	}

}
