package br.com.raldazo.taxifonedriver.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.base.Preconditions;

/**
 * Auxiliar para adicionar fragments em uma atividade utilizando o
 * {@link androidx.fragment.app.FragmentManager}.
 */
public class ActivityUtils {

    /**
     * Adiciona o Fragmento fragment a este fragment manager.
     * Adiciona dentro do componente hospedeiro
     * identificado com containerId.
     *
     * @param fragmentManager the FragmentManager
     * @param fragment        the Fragment
     * @param containerId     the id of the container view
     */
    public static void addFragmentToActivity(FragmentManager fragmentManager,
                                             Fragment fragment,
                                             int containerId) {
        Preconditions.checkNotNull(fragmentManager);
        Preconditions.checkNotNull(fragment);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerId, fragment);
        // commit() only schedules the transaction, so the fragment is not attached yet when this
        // returns. It also throws if the activity has already saved its state.
        transaction.commit();
    }

}
