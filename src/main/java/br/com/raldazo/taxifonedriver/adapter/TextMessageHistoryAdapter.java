package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;
import br.com.raldazo.taxifonedriver.util.DateBuilder;

import com.raizlabs.android.dbflow.list.FlowCursorList;

/**
 * Shows the base's text messages straight from a DBFlow cursor list: the date and the text of
 * each.
 */
public class TextMessageHistoryAdapter extends BaseAdapter {

    private FlowCursorList<TextMessageEntity> list;
    private Context context;

    public TextMessageHistoryAdapter(FlowCursorList<TextMessageEntity> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return (int) list.getCount();
    }

    @Override
    public Object getItem(int pos) {
        return list.getItem(pos);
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

        TextMessageEntity entity = list.getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(DateBuilder.format(entity.getCreatedAt(), "dd/MM/yyyy HH:mm"));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(entity.getText());

        return convertView;
    }
}
