/*
 * Shows job history rows backed by a DBFlow FlowCursorList, so each job is read from the cursor as
 * its row is drawn. Each row shows the job number prefixed with "# ", the status, the passenger
 * name with "nenhum" passed as the fallback, and the creation time as day/month/year
 * hours:minutes.
 */
package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import com.raizlabs.android.dbflow.list.FlowCursorList;

import java.text.SimpleDateFormat;

public class JobHistoryAdapter extends BaseAdapter {

    private FlowCursorList<Job> list;
    private Context context;

    public JobHistoryAdapter(FlowCursorList<Job> list, Context context) {

        this.list = list;
        this.context = context;

    }

    @Override
    public int getCount() {

        // The cursor count is a long and is cast to int to fit the adapter contract.
        return (int)list.getCount();
    }

    @Override
    public Object getItem(int pos) {

        return list.getItem(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The row position doubles as the item id.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflating against parent with attachToRoot false takes layout params from the parent
            // and leaves attaching to the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.job_row, parent, false);
        }

        Job job = (Job) getItem(position);

        TextView qruTextView = convertView.findViewById(R.id.qruTextView);
        qruTextView.setText("# " + job.getQru());

        TextView statusTextView = convertView.findViewById(R.id.statusTextView);
        statusTextView.setText(job.getStatus());

        TextView passengerTextView = convertView.findViewById(R.id.passengerTextView);
        passengerTextView.setText(StringUtil.valueOrElse(job.getPassengerName(), "nenhum"));

        // A new formatter is built for each row, using the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String dateStr = dateFormat.format(job.getCreatedAt());

        TextView dateTextView = convertView.findViewById(R.id.dateTextView);
        dateTextView.setText(dateStr);

        return convertView;
    }
}
