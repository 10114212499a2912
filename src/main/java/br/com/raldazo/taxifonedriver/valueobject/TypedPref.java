package br.com.raldazo.taxifonedriver.valueobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One editable profile item sent in ConfigMessage.profileItems and kept in Preferences. type is
 * "string", "number", "boolean" (value "1"/"0"), "array" (choices in items), "phone", "date"
 * ("dd/MM/yyyy") or "cpf".
 */
public class TypedPref implements Serializable {

    private String name;
    private String type;
    private String value;
    private List<String> items;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Never null: an "array" item sent without choices has none.
     */
    public List<String> getItems() {
        return items == null ? new ArrayList<>() : items;
    }
}
