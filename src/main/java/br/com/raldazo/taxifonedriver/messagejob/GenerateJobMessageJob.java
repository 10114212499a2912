/*
 * A job that builds a GenerateJobMessage from five caller-supplied strings. The constructor only
 * stores the values, and start turns them into the message through a MessageBuilder bound to the
 * application context. The base class's finish then routes the result, and a success here triggers
 * no further work.
 */
package br.com.raldazo.taxifonedriver.messagejob;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.message.GenerateJobMessage;
import br.com.raldazo.taxifonedriver.message.GenerateJobResponseMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;

public class GenerateJobMessageJob extends MessageJob<GenerateJobMessage, GenerateJobResponseMessage.Body, GenerateJobResponseMessage> {
	
	public static final String JOB_TYPE = "GenerateJobMessageJob";
	
	private String type;
	private String companyCode;
	private String reOrName;
	private String phone;
	private String password;

	public GenerateJobMessageJob(String type, String companyCode, String reOrName, String phone, String password) {
		this.type = type;
		this.companyCode = companyCode;
		this.reOrName = reOrName;
		this.phone = phone;
		this.password = password;
	}
	
	@Override
	public String getJobType() {
		return JOB_TYPE;
	}

	@Override
	public void start() {

		message = new MessageBuilder(TaxifoneDriverApplication.getContext()).createGenerateJobMessage(type, companyCode, reOrName, phone, password);

	}

	/**
	 * Success needs no follow-up; the response stays in result for whoever reads the job.
	 */
	@Override
	public void onResultSuccess() {

	}
}
