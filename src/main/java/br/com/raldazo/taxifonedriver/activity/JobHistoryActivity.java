/*
 * Lists NORMAL-type jobs created from 30 days before DateBuilder's firstMoment, passing Sem
 * Resposta, Recebida and Cancelada to the status-not-in finder, and opens the job screen for a
 * tapped row. The query reruns in onResume, so coming back from JobActivity shows fresh data. The
 * click listener reads the jobList field at tap time, which is the same cursor list handed to the
 * adapter, so a row position maps to the same job.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.adapter.JobHistoryAdapter;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.util.DateBuilder;

import com.raizlabs.android.dbflow.list.FlowCursorList;

public class JobHistoryActivity extends MessageAwareActivity {
    private static final String TAG = JobHistoryActivity.class.getSimpleName();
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
        jobListView.setOnItemClickListener((parent, view, position, id) -> {
            Job item = jobList.getItem(position);
            // Rows whose status is Rejeitada, Cancelada or Recebida do nothing on tap; any other
            // status starts JobActivity with that job's qru.
            if(item.getStatus().equals("Rejeitada") || item.getStatus().equals("Cancelada") || item.getStatus().equals("Recebida")){
                return;
            }

            Intent intent = JobActivity.intent(item.getQru(), this);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Querying here rather than in onCreate means each return to the screen reads the database
        // again.
        jobList = Job.findAllByCreatedAtGreaterThanOrEqAndStatusNotInAndType(
                new DateBuilder().firstMoment().plusDays(-30).build(), new String[]{"Sem Resposta","Recebida","Cancelada"}, new String[]{"NORMAL"});

        if(!jobList.isEmpty()){
            noItemTextView.setVisibility(View.GONE);

        }

        // A new adapter on each resume binds the list view to the cursor list just queried.
        jobListView.setAdapter(new JobHistoryAdapter(jobList, this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
