/*
 * Formats an EditText's content as the user types by fitting the raw characters into a pattern
 * where '#' marks a slot for one typed character and every other mask character is a literal. The
 * constructor collects the literals into symbolMask. onTextChanged strips them with Utils.unmask,
 * re-applies the pattern with Utils.mask when the raw text grew, and writes the result back. The
 * isUpdating flag pairs each write with the change event that the write itself triggers.
 */
package br.com.raldazo.taxifonedriver.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

public class MaskEditTextChangedListener implements TextWatcher {
    private static MaskEditTextChangedListener instance;
    private Set<String> symbolMask;
    private String mMask;
    private boolean isUpdating;
    private String old;
    private EditText mEditText;

    public MaskEditTextChangedListener(String pMask, EditText pEditText) {
        symbolMask = new HashSet<>();
        old = "";

        this.mMask = pMask;
        this.mEditText = pEditText;
        initSymbolMask();
    }

    private void initSymbolMask() {
        for (int i = 0; i < mMask.length(); i++) {
            char c = mMask.charAt(i);
            if (c != '#') {
                symbolMask.add(String.valueOf(c));
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = Utils.unmask(s.toString(), symbolMask);
        String mascara;
        // setText below fires this listener again; that nested call only records the new raw text
        // as old and clears the flag, so the write does not loop.
        if (isUpdating) {
            old = str;
            isUpdating = false;
            return;
        }
        // Only re-applies the mask when text grows; deletions keep the typed text as is
        if (str.length() > old.length()) {
            mascara = Utils.mask(mMask, str);
        } else {
            mascara = s.toString();
        }
        isUpdating = true;
        mEditText.setText(mascara);
        // Keeps the cursor after the last character of the rewritten text.
        mEditText.setSelection(mascara.length());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public static class Utils {
        public static String unmask(String valor, Set<String> symbolMask) {
            for (String s : symbolMask) {
                // Each literal becomes a one-character regex class, such as "[/]" for "/", so
                // every occurrence of it is removed.
                valor = valor.replaceAll("[" + s + "]", "");
            }
            return valor;
        }

        public static String mask(String mascara, String valor) {
            String dado = "";
            int i = 0;
            for (char m : mascara.toCharArray()) {
                // A literal is emitted only while raw characters remain to follow it, so no
                // separator trails the input. Example: mask "##/##/####" with "1205" emits 1, 2,
                // "/", 0, 5. At the next "/" i is 4, so the literal is skipped, charAt(4) throws
                // and the loop ends with "12/05".
                if (m != '#' && i + 1 <= valor.length()) {
                    dado += m;
                    continue;
                }
                try {
                    dado += valor.charAt(i);
                } catch (Exception e) {
                    break;
                }
                i++;
            }
            return dado;
        }
    }
}
