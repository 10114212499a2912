/*
 * A job that requests a report: start builds a RequestReportMessage from the report string, and
 * the answer is expected as a ReportMessage. A success has no local side effects.
 */
package br.com.raldazo.taxifonedriver.messagejob;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.message.ReportMessage;
import br.com.raldazo.taxifonedriver.message.RequestReportMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;

public class ReportMessageJob extends MessageJob<RequestReportMessage, ReportMessage.ReportMessageBody, ReportMessage> {

	public static final String JOB_TYPE = "ReportMessageJob";

	private String report;

	public ReportMessageJob(String report) {
		this.report = report;
	}

	@Override
	public String getJobType() {
		return JOB_TYPE;
	}

	@Override
	public void start() {

		message = new MessageBuilder(TaxifoneDriverApplication.getContext()).createRequestReportMessage(report);

	}

	@Override
	public void onResultSuccess() {

	}
}
