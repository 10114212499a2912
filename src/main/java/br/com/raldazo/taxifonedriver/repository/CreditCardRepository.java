/*
 * Keeps saved credit cards as one list in Preferences. Each write reads the whole list, changes it
 * in memory and writes the whole list back, so nothing is updated in place. A stored list that is
 * absent is treated as empty.
 */
package br.com.raldazo.taxifonedriver.repository;

import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.service.Preferences;

import java.util.ArrayList;
import java.util.List;

public class CreditCardRepository {

    private static final String TAG = CreditCardRepository.class.getSimpleName();

    public List<CreditCardValues> list() {
        return Preferences.getInstance().getCreditCards();
    }

    public List<String> listAliases() {
        List<CreditCardValues> creditCards = list();
        // A null or empty stored list returns a new empty list, so callers never get null.
        if (creditCards == null || creditCards.isEmpty()) {
            return new ArrayList<>();
        }

        List<String> aliases = new ArrayList<>();
        for (CreditCardValues creditCard : creditCards) {
            aliases.add(creditCard.getAlias());
        }

        return aliases;
    }

    public void save(CreditCardValues creditCard) {
        List<CreditCardValues> creditCards = list();
        // With no stored list yet, the first save starts a fresh one.
        if (creditCards == null) {
            creditCards = new ArrayList<>();
        }
        creditCards.add(creditCard);
        Preferences.getInstance().setCreditCards(creditCards);
    }

    public void remove(CreditCardValues creditCard) {
        List<CreditCardValues> creditCards = list();
        if (creditCards == null) {
            creditCards = new ArrayList<>();
        }

        // Removes only the first element equal to the argument by its equals(). The list is
        // written back even when nothing matched.
        if (creditCards.contains(creditCard)) {
            creditCards.remove(creditCard);
        }
        Preferences.getInstance().setCreditCards(creditCards);
    }

    public CreditCardValues findByAlias(String alias) {
        List<CreditCardValues> creditCards = list();
        if (creditCards == null) {
            return null;
        }
        for (CreditCardValues creditCard : creditCards) {
            // Returns the first card whose alias matches, so with duplicate aliases later cards
            // are never returned.
            if (creditCard.getAlias().equals(alias)) {
                return creditCard;
            }
        }
        return null;
    }

}
