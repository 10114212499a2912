package com.welvetix.commons;

/**
 * Numeric ids of settings kept as parameters, passed to getIntParameter and Extras.getURL. Each
 * value must be unique and must match the id the stored setting uses. The ids are not in numeric
 * order, so check the whole list before adding one.
 */
public interface APISettingsConstants {
	
	//=================================== login ====================================================================
	int TerminalDisplayMessage_Configuring_Terminal = 878176;
	int PaymentType_showCreditWithInstallments = 878163;
	int PaymentType_UsernamesToRemoveRegex = 878164;
	int ZoopCheckout_TestUsernamesPublicKeyMagic = 878165;
	int ZoopCheckout_StagingUsernamesPublicKeyMagic = 878166;
	int TerminalMessageInApplication_searchingTerminal = 878167;
	int TerminalMessageInApplication_terminalSelected = 878168;
	int TerminalMessageInApplication_selectZoopTerminal = 878169;
	int TerminalMessageInApplication_registering_zoop_terminal = 878170;
	int TerminalMessageInApplication_zoop_terminal_registered = 878171;
	int TerminalMessageInApplication_connecting_to_zoop_terminal = 878172;
	int TerminalDisplayMessage_Network_error = 878173;
	int TerminalDisplayMessage_Network_error_remove_card = 878174;
	int TerminalDisplayMessage_RetrivingTerminalInformation = 878175;
	int ZoopCheckout_ValidUserStatusToLogin = 878180;
	//==============================================================================================================
	//=================================== payment ==================================================================
	int TerminalMessageInApplication_CommitingTransaction = 878181;
	int TerminalDisplayMessage_CommitingTransaction = 878182;
	int TerminalMessageInApplication_ChipError_FallbackToMagstripe = 878184;
	int PaymentType_showCredit = 878177;
	int PaymentType_showDebit = 878178;
	int ZoopCheckout_ListTransactionsForSellerEndpoint = 878185;
	int TerminalMessageInApplication_InsertOrSwipeCardToVoidTransaction = 878210;
	int TerminalMessageInApplication_connected_to_zoop_terminal = 878209;
	int TerminalMessageInApplication_Wait = 878200;
	int TerminalMessageInApplication_Connected = 878202;
	int TerminalDisplayMessage_CardReadError_TryAgain = 878213;
	int TerminalDisplayMessage_Wait = 878199;
	int Payment_MinimumInstallmentAmount = 878192;
	int BluetoothConnectTimeoutInSeconds = 878179;

	//========================= general parameters/switches ========================================================
	int  ZoopCheckout_ActivateWizardOnStartup = 878464;
	//==============================================================================================================

	
	//==============================================================================================================
	int PPProcessing_TimeoutInSeconds = 878203;
	int PPProcessing_TimeoutWarningInSeconds = 878204;
	int TerminalTransaction_GoOnChip_AllowSendingDuplicateRequiredEmvTagsParameters = 878190;
	int TerminalTransaction_GoOnChip_AllowSendingDuplicateOptionalEmvTagsParameters = 878191;

	int GlobalPayments_ResponseCodePrefix = 878224;
	int TransactionNotAuthorized_GeneralPrefixExplanationMessage = 878225;
	int SecondGenerateACTags_TableLoadRequiredSecondGenEmvTagsParameters = 878226;
	int SecondGenerateACTags_TableLoadOptionalSecondGenEmvTagsParameters = 878227;
	int SecondGenerateACTags_StartGoOnChipPutRequiredSecondGenEmvTagsParameters = 878228;
	int SecondGenerateACTags_StartGoOnChipPutOptionalSecondGenEmvTagsParameters = 878229;
	int SecondGenerateACTags_PassStandardMandatoryTagsToFinishChip = 878230;
	int SecondGenerateACTags_PassStandardOptionalTagsToFinishChip = 878231;
	int SecondGenerateACTags_UseDummyFinishChip = 878232;
	int SecondGenerateACTags_AlternativeFinishChipMandatoryTags = 878233;
	int SecondGenerateACTags_AlternativeFinishChipOptionalTags = 878234;
	int NumberOfTransactionPhaseOneRetries = 878235;
	
	int AutoRetryTransaction_TerminalDisplayMessage = 878236;
	int AutoRetryTransaction_AppDisplayMessage = 878237;
	int AutoRetryTransaction_AppDisplayComment = 878238;
	
	int ZoopCheckout_AlternateServerSuffixRegex = 878239;
	int ZoopCheckout_AdditionalLoggedInString = 878240;
	
    int ForceTLIInitializationViaAPIParametersOnceInClient = 878241;

    int  ForceCheckInitializationParametersOnServer = 878242;

	int SendFixedTrack2CardNumberSizeOf16DigitsInsteadOfRealSize = 878243;


	/**
	 * AdviceDeniedSender passes this id to Extras.getURL. The URL must contain MARKETPLACE_ID and
	 * SELLER_ID.
	 */
	int ZoopURL_SendAdviceDeniedOfflineURL = 878244;
	/**
	 * Read as an int and used as the queue period in AdviceDeniedSender.enqueue.
	 */
	int ZoopURL_SendAdviceDeniedOfflineQueuePeriod = 878245;

	int AppPermission_CanSendTransactionsWithoutGPSPermission= 878472;

	int Receipt_UseGlobalPaymentsReceipt = 878246;
	int Receipt_ShowReceiptLogoOnGPReceipt = 878247;



	int Log_sendAlwaysTimerIntervalInSeconds = 878248;
	

	int Log_sendEachXTransactionsTimerIntervalInSeconds = 878249;


	/**
	 * updateAPIParameters passes this id to Extras.getURL. The URL must contain MARKETPLACE_ID,
	 * CUSTOMER_ID and LAST_UPDATE.
	 */
	int ZoopURL_ZoopApiSettingsEndpointWithSellerId = 878250;
	
	int ZoopLog_SendViaWIFIOnly = 878251;
	

	int ZoopApp_AppMenuJSONObject = 878252;
	int ZoopApp_jsonStringSeller = 878253;

	int HTTPErrorStatusMessagesPrefixes = 878461;
	int ProcessChipCard_EMVTerminalRiskManagement = 878458;
	int ReadCard_NumberOfMaximumReadRetries = 878455;
	int ReadCard_NumberOfMaximumReadRetriesBeforeShowingFallback = 878456;
	int PANEncryption_Use19Digit3FirstOpenPrefix = 878193;
	int PPProcessing_VoidTransactionTimeoutWarningMessage = 878205;
	int PPProcessing_VoidTransactionTimeoutMessage = 878206;
	int PPProcessing_PaymentTransactionTimeoutWarningMessage = 878207;
	int PPProcessing_PaymentTransactionTimeoutMessage = 878208;

	/**
	 * A String suffix, not a numeric id like the entries around it.
	 */
	String ZoopSignatureDataSuffix = "SD";
	
	int TerminalMessageInApplication_CardReadError_RemoveCardAndTryAgain = 878211;
	int ExceptionForSSLPeerUnverifiedExceptionErrorMessage = 878201;

	int TerminalDisplayMessage_CardReadError_RemoveCardAndTryAgain = 878212;
	
	int TerminalDisplayMessage_idleMessage = 878468;
	int TerminalDisplayMessage_WaitProcessingVoidTransaction = 878491;

	/**
	 * Lies outside the 878xxx range used by the other ids.
	 */
	int BC_ResultMessage = 1054;
	
	/**
	 * Read as an int and used as the queue period in TransactionCommitter.enqueue.
	 */
	int ZoopURL_2PCRollbackRequestQueuePeriod = 878197;
	int ZoopURL_RetrieveReceiptEndpoint = 878196;
	int ZoopURL_LoggingURL = 878198;
	
	int TerminalDisplayMessage_GetPINLine1 = 878186;
	int TerminalDisplayMessage_GetPINLine2 = 878187;
	int TerminalMessageInApplication_InitializationPercentageProgressText = 878188;
	int TerminalDisplayMessage_InitializationInProgressLine1 = 878189;

	int TerminalMessageInApplication_Processing = 878462;
	int TerminalMessageInApplication_Retry_connecting_to_zoop_terminal = 878463;

	int ZoopCheckout_PurchaseZoopTerminal_URLToPurchase = 878215;
	int ZoopCheckout_PurchaseZoopTerminal_EnableButton = 878214;
	int ZoopCheckout_PurchaseZoopTerminal_ExplanationTextWhenDisabled = 878217;
	int ZoopCheckout_PurchaseZoopTerminal_ExplanationTextWhenEnabled = 878216;
	int ZoopTerminal_UnidentifiedBrand = 878218;
	int ZoopCheckout_RegexAcceptedSellerStatuses = 878219;
	int ChargeTypeLabels_credit = 878220;
	int ChargeTypeLabels_debit = 878221;
	int ChargeTypeLabels_creditWithInstallments = 878222;
	int ChargeTypeLabels_allCards = 878223;

	int TerminalMessageInApplication_InsertOrSwipeCardMessage = 878489;

	
	/**
	 * The name gives the unit as seconds.
	 */
	int ZoopQueue_SleepBetweenEachCicleInSeconds = 878194;

	int ZoopTerminal_NumberOfCommitRetries = 878195;


	int ZoopCheckout_CouldNotConfigureZoopTerminal = 878459;

	int ZoopCheckout_RegexAcceptedTransactionStatuses = 878460;

	int ZoopMessage_TransactionApproved = 878469;
	int ZoopMessage_RemoveCard = 878470;
	int ZoopMessage_NotAuthorized = 878471;

	int ZoopMessage_showIdleMessageAfterEndOfTransaction = 878474;
	int ZoopMessage_timeToShowIdleMessageAfterEndOfTransactionInSeconds = 878475;

	int Charge_UseExtraSaleInformation = 878476;
	int Charge_LabelToUseExtraSaleInformationField = 878477;
	int Charge_HintToUseExtraSaleInformationField = 878478;
	int Charge_IsExtraSaleInformationFieldMandatory = 878479;
	int Charge_RegexToValidateExtraSaleInformationField = 878480;
	int ICCData_RemoveF912ApplicationPreferredName = 878481;

	int ZoopAPI_putTerminalInPowerSavingMode = 878473;

	int ZoopAPI_ErrMsg = 878457;

	int ZoopSession_UFUURLPrefix = 878465;
	int ZoopSession_URLReplacingTargetServer = 878466;
	int BCErrorCodesThatWillAllowMagtripeFallback = 878467;
	
	int TerminalListManager_DefaultInterfaceTypes = 878483;
	int TerminalListManager_DeniedInterfaceTypes = 878484;
	int TerminalListManager_AcceptedUSBVendorIds = 878485;
	int TerminalListManager_AcceptedUSBProductIds = 878486;
	int TerminalListManager_NumberOfOnOffDiscoveryAttempts = 878487;
	int TerminalListManager_secondsBetweenDiscoveryOnOffAttempts = 878488;
	int TLI_FixMCCWithLeftPaddingZeros = 878482;
	
}
