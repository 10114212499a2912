/*
 * Handles a choice in the report picker dialog by posting a report request job for the chosen
 * report to HomeActivity.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.DialogInterface;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.messagejob.ReportMessageJob;

import java.util.List;

class ReportSelectListener implements DialogInterface.OnClickListener
{
    final HomeActivity homeActivity;
    final List reportList;

    ReportSelectListener( HomeActivity homeActivity, List reportList )
    {
        this.homeActivity = homeActivity;
        this.reportList = reportList;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        // which is the position of the tapped item, so reportList must keep the same order as the
        // dialog's items and hold Strings.
        String reportToRequest = (String) this.reportList.get( which );
        ReportMessageJob msgJob = new ReportMessageJob( reportToRequest );
        // The home activity posts the job, using the request_report text as its label.
        this.homeActivity.postMessageJob( msgJob, this.homeActivity.getString( R.string.request_report ) );
    }
}
