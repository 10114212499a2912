/*
 * Adapts data binding's item-selected callback to a single Listener method and adds the sourceId,
 * so one listener can serve several bound views. Each selection is forwarded with its parent,
 * view, position and id unchanged.
 */
package br.com.raldazo.taxifonedriver.generated.callback;

import android.view.View;
import android.widget.AdapterView;

import androidx.databinding.adapters.AdapterViewBindingAdapter;

public final class OnItemSelected implements AdapterViewBindingAdapter.OnItemSelected {
    final Listener mListener;
    /**
     * Fixed at construction. It is passed back on every call so the listener can tell which view
     * fired.
     */
    final int mSourceId;
    public OnItemSelected(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        mListener._internalCallbackOnItemSelected(mSourceId, parent, view, position, id);
    }
    public interface Listener {
        void _internalCallbackOnItemSelected(int sourceId , AdapterView parent, View view, int position, long id);
    }
}
