/*
 * Deletes the locally stored network traffic counts for the day named in the message body, which
 * is parsed with the pattern "yyyyMMdd". A null or empty date deletes nothing.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Context;

import br.com.raldazo.taxifonedriver.entity.NetworkTrafficCount;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.NetworkTrafficMessage;
import br.com.raldazo.taxifonedriver.util.DateBuilder;
import br.com.raldazo.taxifonedriver.util.StringUtil;

public class OnNetworkTrafficMessageAction implements MessageAction {

    @Override
    public void execute(Message message, Context context) {
        NetworkTrafficMessage messageNetworkTraffic = (NetworkTrafficMessage) message;
        String dateStr = messageNetworkTraffic.getBody().getDate();
        if (!StringUtil.isNullOrEmpty(dateStr)) {
            NetworkTrafficCount.deleteAllByDate(DateBuilder.parse(messageNetworkTraffic.getBody().getDate(), "yyyyMMdd"));
        }
    }
}
