/*
 * Two window and text helpers: createSpannableString applies one span over the whole text, and
 * addAppStandardWindowFlags adds window flags that dismiss the keyguard, show the window over the
 * lock screen and turn the screen on.
 */
package br.com.raldazo.taxifonedriver.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.view.Window;
import android.view.WindowManager;

public class UIUtil {

    public static Spannable createSpannableString(CharSequence text, Object what, int flags) {
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(what, 0, text.length(), flags);

        return spannable;
    }

    public static void addAppStandardWindowFlags(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
}
