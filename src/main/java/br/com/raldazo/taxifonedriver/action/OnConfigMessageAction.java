/*
 * Applies a configuration message to the app. Nearly every field of its body is written into the
 * Preferences singleton, the stored taximeter settings are updated, and the map key is replaced
 * when a different one arrives. Only after all writes does it post the message on the EventBus, so
 * subscribers read the new settings. Finally it asks a NetworkTrafficService to send its reports.
 * Many optional flags fall back to defaults passed inline rather than being stored as null.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Context;
import android.util.Log;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.event.MessageEvent;
import br.com.raldazo.taxifonedriver.message.ConfigMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.service.NetworkTrafficService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import org.greenrobot.eventbus.EventBus;

public class OnConfigMessageAction implements MessageAction {
    private static String TAG = "OnConfigMessageAction";

    @Override
    public void execute(Message m, Context context) {
        // The cast accepts only a ConfigMessage; any other message type throws ClassCastException
        // here.
        ConfigMessage cm = (ConfigMessage) m;
        ConfigMessage.ConfigMessageBody configMessage = cm.getBody();

        Preferences preferences = Preferences.getInstance(context);
        preferences.putObject("generalMessageToBaseList",
                configMessage.getGeneralMessageToBaseList());

        preferences.putObject("jobMessageToBaseList",
                configMessage.getJobMessageToBaseList());

        preferences.setJobTimeoutSecs(configMessage.getJobTimeout());
        // A missing flag is stored as false instead of being unboxed, which would throw on null.
        preferences.setShowNotesPa(configMessage.getShowNotePA() == null
                ? false : configMessage.getShowNotePA().booleanValue());

        preferences.setReportList(configMessage.getReportList());

        preferences.putString("driverName", configMessage.getDriverName());
        // A missing driver code is stored as 0.
        preferences.putLong("driverCode",
                LangUtil.valueOrElse(configMessage.getDriverCode(), 0L));
        preferences.putString("carPlate", configMessage.getCarPlate());
        preferences.putString("carModel", configMessage.getCarModel());
        preferences.putFloat("driverScore", configMessage.getDriverScore());
        preferences.setVoucherLabel(configMessage.getVoucherLabel());

        // Defaults here: pendencies shown when empty and the save-password prompt on (true), the
        // change-car prompt off (false).
        preferences.setShowPendenciesWhenEmpty(LangUtil.valueOrElse(configMessage.getShowPendenciesWhenEmpty(), true));

        preferences.setShowSavePassOnJourneyStart(LangUtil.valueOrElse(configMessage.getShowSavePassOnJorneyStart(), true));
        preferences.setShowChangeCarOnJourneyStart(LangUtil.valueOrElse(configMessage.getShowChangeCarOnJorneyStart(), false));

        // Any exception from these four writes is only logged as a warning. Writes made before the
        // failing one stay stored, and the rest of the configuration is still applied.
        try {
            preferences.putBoolean("enableRecebaaki", configMessage.getEnableRecebaaki());
            preferences.putString("recebaakiMarketplaceId", configMessage.getRecebaakiMarketplaceId());
            preferences.putString("recebaakiSellerId", configMessage.getRecebaakiSellerId());
            preferences.putString("recebaakiPublishableKey", configMessage.getRecebaakiPublishableKey());
        } catch (Exception e) {
            Log.w(TAG, "Configurações Recebaaki não disponível.");
        }

        // These two settings are overwritten only when present, so a message without them keeps
        // the previously stored values.
        if (configMessage.getServiceExecutor() != null) {
            preferences.setServiceExecutor(configMessage.getServiceExecutor());
        }
        if (configMessage.getRotateServers() != null) {
            preferences.setRotateServers(configMessage.getRotateServers());
        }
        preferences.setGenerateJobTypeList(configMessage.getGenerateJobTypeList());

        preferences.setDiscountType(configMessage.getDiscountType());
        preferences.setDiscountValue(LangUtil.valueOrElse(configMessage.getDiscountValue(), 0));
        preferences.setDiscountList(configMessage.getDiscountList());

        // The stored taximeter config is reused so fields not set below keep their values; a new
        // one is created only when none is stored yet.
        TaximeterConfig config = preferences.getTaximeterConfig();
        if (config == null) config = new TaximeterConfig();
        config.setSlowSpeedKm(configMessage.getSlowSpeedKm());
        config.setFlag1StartTime(configMessage.getFlag1StartTime());
        config.setFlag1EndTime(configMessage.getFlag1EndTime());
        config.setFlag1StartTimeSat(configMessage.getFlag1StartTimeSat());
        config.setFlag1EndTimeSat(configMessage.getFlag1EndTimeSat());
        preferences.setTaximeterConfig(config);

        preferences.setProfileItems(configMessage.getProfileItems());

        // The PA tab defaults to shown; the four menu items below default to hidden.
        preferences.setShowPaTab(LangUtil.valueOrElse(configMessage.getShowPaTab(), true));

        preferences.setShowMenuCheckout(LangUtil.valueOrElse(configMessage.getShowMenuCheckout(), false));
        preferences.setShowMenuMechanics(LangUtil.valueOrElse(configMessage.getShowMenuMechanics(), false));
        preferences.setShowMenuCreditCard(LangUtil.valueOrElse(configMessage.getShowMenuCreditCard(), false));
        preferences.setShowMenuMyAccount(LangUtil.valueOrElse(configMessage.getShowMenuMyAccount(), false));
        preferences.setCreditCardNetworks(configMessage.getCreditCardNetworks());
        preferences.setMenuLink(configMessage.getMenuLink());

        preferences.setShowCarQueue(LangUtil.valueOrElse(configMessage.getShowCarQueue(), false));
        preferences.setCarQueueUpdateInterval(configMessage.getCarQueueUpdateInterval());
        preferences.setCarQueueAdmin(LangUtil.valueOrElse(configMessage.getCarQueueAdmin(), false));

        preferences.setShowMenuTrackCar(LangUtil.valueOrElse(configMessage.getShowMenuTrackCar(), false));

        preferences.setPaListShowDriverDetails(LangUtil.valueOrElse(configMessage.getPaListShowDriverDetails(), false));

        preferences.setJobPassengerLabel(StringUtil.notEmptyOrElse(configMessage.getJobPassengerLabel(), null));

        preferences.setLocationBufferEnabled(LangUtil.valueOrElse(configMessage.getLocationBufferEnabled(), false));

        preferences.setPaListUpdate(configMessage.getPaListUpdate());

        // Atualiza a chave do mapa quando recebida uma diferente da atual
        if (!StringUtil.isNullOrEmpty(configMessage.getMapKey()) && !preferences.getMapKey().equals(configMessage.getMapKey())) {
            preferences.setMapKey(configMessage.getMapKey());
            // Flagging the message lets subscribers of the event posted below tell that the key
            // changed, so this must happen before that post.
            configMessage.setMapKeyChanged(true);
        }

        // Debuggable builds force these two settings on, overriding the values just written from
        // the message, so this block must stay after those writes.
        if (TaxifoneDriverApplication.getInstance().isDebuggable()) {
            preferences.setShowPendenciesWhenEmpty(true);
            preferences.setShowMenuTrackCar(true);
        }

        // Posted after every write so subscribers reading Preferences see this configuration.
        EventBus.getDefault().post(new MessageEvent(cm));

        // Report sending runs last, after the new configuration is stored and announced.
        NetworkTrafficService networkTrafficService = new NetworkTrafficService(context);
        networkTrafficService.sendReports();
    }
}
