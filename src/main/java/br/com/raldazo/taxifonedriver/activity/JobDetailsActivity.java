/*
 * Shows a read-only list of NORMAL-type jobs created from 30 days before DateBuilder's
 * firstMoment, using the same layout and JobHistoryAdapter as the history screen. The query runs
 * once in onCreate and returns a DBFlow FlowCursorList, which the adapter reads from while the
 * screen is shown and which is closed in onDestroy; the up arrow in the action bar just finishes
 * the screen.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.adapter.JobHistoryAdapter;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.util.DateBuilder;

import com.raizlabs.android.dbflow.list.FlowCursorList;

public class JobDetailsActivity extends MessageAwareActivity {
    private static final String TAG = JobDetailsActivity.class.getSimpleName();
    private ListView jobListView;
    private FlowCursorList<Job> jobList;
    private TextView noItemTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_history_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        noItemTextView = findViewById(R.id.noItemTextView);
        jobListView = findViewById(R.id.jobListView);
        jobListView.setOnItemClickListener(
                (AdapterView<?> parent, View view, int position, long id)->{

                });

        // Passes null for the status list and NORMAL as the only type, so the date bound is
        // computed as firstMoment moved back 30 days.
        jobList = Job.findAllByCreatedAtGreaterThanOrEqAndStatusNotInAndType(
                new DateBuilder().firstMoment().plusDays(-30).build(), null, new String[]{"NORMAL"});

        if(!jobList.isEmpty()){
            noItemTextView.setVisibility(View.GONE);
            jobListView.setAdapter(new JobHistoryAdapter(jobList, this));
        }

        jobListView.setAdapter(new JobHistoryAdapter(jobList, this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the cursor here, not earlier, keeps it readable by the adapter for the whole
        // life of the screen.
        jobList.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
