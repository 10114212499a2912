package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.message.PendenciesMessage;

import java.util.List;

/**
 * Shows each pending job with its qru and the base's description; positions follow the list given.
 */
public class PendencyAdapter extends BaseAdapter {

    private List<PendenciesMessage.Pendency> pendencies;
    private Context context;

    public PendencyAdapter(List<PendenciesMessage.Pendency> pendencies, Context context) {
        this.pendencies = pendencies;
        this.context = context;
    }

    @Override
    public int getCount() {
        return pendencies.size();
    }

    @Override
    public Object getItem(int pos) {
        return pendencies.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }

        PendenciesMessage.Pendency pendency = pendencies.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText("# " + pendency.getQru());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(pendency.getDescription());

        return convertView;
    }
}
