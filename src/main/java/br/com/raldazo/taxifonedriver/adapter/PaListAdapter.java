/*
 * Fills the rows of a PaListFragment list. Each row shows an item name, the number of its cars,
 * and values for schedule windows. The window columns depend on orientation. Portrait shows the
 * 15, 30 and 30-plus values. Landscape shows 15, 30 and 45, plus 45-plus where the layout has a
 * fourth column. setPaList only swaps the backing list, so the rows change only when the adapter
 * is next told to redraw.
 */
package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.fragment.PaListFragment;

import java.util.List;

public class PaListAdapter extends BaseAdapter {

    private List<PaListFragment.PaListItem> list;
    private Context context;

    public PaListAdapter(List<PaListFragment.PaListItem> list, Context context) {

        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int pos) {

        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.pa_list_item, parent, false);
        }

        TextView nameTextView = v.findViewById(R.id.nameTextView);
        TextView carsTextViews = v.findViewById(R.id.carsTextView);
        PaListFragment.PaListItem paListItem = (PaListFragment.PaListItem) getItem(position);
        nameTextView.setText(paListItem.name);
        // Highlighted names turn red. Other names take the cars column's current colour, which
        // this adapter never changes, so a recycled row that was red goes back to the layout's
        // normal colour.
        nameTextView.setTextColor(paListItem.highlighted ? Color.parseColor("#FF0000") : carsTextViews.getCurrentTextColor());
        // A null or empty car list shows a blank cell instead of 0; a list of three cars shows 3.
        carsTextViews.setText(paListItem.cars == null || paListItem.cars.size() == 0 ? "" : String.valueOf(paListItem.cars.size()));

        ((TextView) v.findViewById(R.id.column1TextView)).setText(paListItem.schedule15 == null ? "" : paListItem.schedule15.toString());
        ((TextView) v.findViewById(R.id.column2TextView)).setText(paListItem.schedule30 == null ? "" : paListItem.schedule30.toString());

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // retrato - exibe o intervalo de 30+
            ((TextView) v.findViewById(R.id.column3TextView)).setText(paListItem.schedule30Plus == null ? "" : paListItem.schedule30Plus.toString());
        } else {
            // paisagem - exibe os intervalos de 45 e 45+
            ((TextView) v.findViewById(R.id.column3TextView)).setText(paListItem.schedule45 == null ? "" : paListItem.schedule45.toString());
            TextView column4TextView = v.findViewById(R.id.column4TextView);
            // The null check lets a layout without a fourth column skip it.
            if (column4TextView != null) {
                column4TextView.setText(paListItem.schedule45Plus == null ? "" : paListItem.schedule45Plus.toString());
            }
        }

        return v;
    }

    public void setPaList(List<PaListFragment.PaListItem> list) {

        // This only replaces the reference; notifyDataSetChanged must be called afterwards for the
        // list to show the new items.
        this.list = list;
    }
}
