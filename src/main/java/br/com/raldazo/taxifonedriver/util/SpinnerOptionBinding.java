/*
 * Binds a list to a Spinner through an ArrayAdapter using the platform's simple spinner layouts,
 * which show each item's toString, and selects an item by identity. The selection method expects
 * the Spinner's adapter to be an ArrayAdapter.
 */
package br.com.raldazo.taxifonedriver.util;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class SpinnerOptionBinding {

    @SuppressWarnings("unchecked")
    public static void setspinnerOptionList(Spinner spinner, List lista) {
        List itens = lista;

        // When LangUtil.isNullOrEmpty reports true, a new empty list is used instead of lista.
        if (LangUtil.isNullOrEmpty(itens)) {
            itens = new ArrayList();
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter(spinner.getContext(), android.R.layout.simple_spinner_item, itens);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
    }

    @SuppressWarnings("ConstantConditions")
    public static void setspinnerOption(Spinner spinner, Object optionSelecionado) {
        //noinspection unchecked
        ArrayAdapter<Object> arrayAdapter = (ArrayAdapter<Object>) spinner.getAdapter();

        if(arrayAdapter != null) {
            if (optionSelecionado != null) {
                Object item;
                for (int i = 0; i < arrayAdapter.getCount(); i++) {
                    item = arrayAdapter.getItem(i);
                    // Compares by reference, so an equal but distinct object matches nothing and
                    // leaves the current selection in place.
                    if (item != null && item == optionSelecionado) {
                        spinner.setSelection(i);
                        return;
                    }
                }
            } else {
                // With no option given, the first item is selected if the adapter has one that is
                // not null.
                if (!arrayAdapter.isEmpty() && arrayAdapter.getItem(0) != null) {
                    spinner.setSelection(0);
                }
            }
        }
    }

}
