package br.com.raldazo.taxifonedriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.hosts.CardTerminalHost;
import br.com.raldazo.taxifonedriver.hosts.PaymentGatewayHost;
import br.com.raldazo.taxifonedriver.service.Preferences;

import com.welvetix.api.ZoopAPI;
import com.welvetix.api.terminal.TerminalListManager;
import com.welvetix.commons.APIParameters;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * What a charge on the card-terminal screens needs: the payment gateway stand-in with the
 * credentials the screens give the SDK (the test screen's own; the finish screen's as the server's
 * config gives them) and a card account, the card terminal stand-in paired with the phone, the SDK
 * pointed at the gateway and no terminal chosen yet.
 */
class CardTerminalRun {

    static final String MARKETPLACE = "ZOOP_MARKETPLACE_ID_PLACEHOLDER";
    static final String SELLER = "ZOOP_SELLER_ID_PLACEHOLDER";
    static final String KEY = "ZOOP_PUBLISHABLE_KEY_PLACEHOLDER";
    static final String CARD = "4111111111111111";

    /** One gateway for the run, as the SDK's database outlives each test. */
    static PaymentGatewayHost gateway;
    final CardTerminalHost terminal;

    CardTerminalRun(Application app) throws Exception {
        if (null == gateway) {
            gateway = PaymentGatewayHost.start(MARKETPLACE, KEY);
            gateway.addSeller(SELLER, true);
            gateway.setting("ttsaci", "0");
            gateway.setting("878194", "1");
        }
        gateway.openAccount(CARD, "MARIA DA SILVA", "123", 10000);
        terminal = CardTerminalHost.install("00:1B:10:60:7E:91", "PAX D180 7E91");
        Preferences preferences = Preferences.getInstance(app);
        preferences.putString("recebaakiMarketplaceId", MARKETPLACE);
        preferences.putString("recebaakiSellerId", SELLER);
        preferences.putString("recebaakiPublishableKey", KEY);

        ZoopAPI.setZoopPaymentsReplacementURL(gateway.url());
        ZoopAPI.getInstance().initialize(app, MARKETPLACE, SELLER, KEY);
        ZoopAPI.getInstance().waitInitialization();
        // the paired-device socket, the one Robolectric's Bluetooth shadow serves
        APIParameters.getInstance().putLongParameter("connectToCall", 1);
        TerminalListManager.resetSelectedTerminal();
    }

    /** A chip card of the account; without a PIN it asks for the cardholder's signature. */
    static CardTerminalHost.Card card(String pin) {
        return new CardTerminalHost.Card(CARD, "MARIA DA SILVA", "3012", true, pin);
    }

    /** The account's card swiped: the cardholder gives its last 4 digits and CVC, and signs. */
    static CardTerminalHost.Card swipedCard() {
        return new CardTerminalHost.Card(CARD, "MARIA DA SILVA", "3012", false, null);
    }

    /** Opens the screen and picks the paired terminal in the list it offers. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(dialog().getListView()).performItemClick(0);
        assertEquals("PAX D180 7E91", text(activity, R.id.textViewTerminalMessage));
        return activity;
    }

    /** The dialog on the screen, null when none is showing (the terminal list closes once one is picked). */
    static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return null != dialog && dialog.isShowing() ? dialog : null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until done, while the charge goes on in the SDK's threads. */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
