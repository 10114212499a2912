/*
 * Wraps a taximeter log string as a typed message whose body carries that single string, and
 * exposes the body through getBody and setBody.
 */
package br.com.raldazo.taxifonedriver.message;

public class TaximeterLogMessage extends Message<TaximeterLogMessage.TaximeterLogMessageBody> {

	public static final String TYPE = "TaximeterLogMessage";
	
	/**
	 * Created eagerly, so getBody returns a usable body after either constructor; only setBody can
	 * make it null.
	 */
	private TaximeterLogMessageBody body = new TaximeterLogMessageBody();

	public TaximeterLogMessage() {}

	public TaximeterLogMessage(String log) {
		this();
		body.setLog(log);
	}

	@Override
	public TaximeterLogMessageBody getBody() {
		return body;
	}

	@Override
	public void setBody(TaximeterLogMessageBody body) {
		this.body = body;
	}
	
	public static class TaximeterLogMessageBody extends MessageBody {
		
		private String log;
		
		public TaximeterLogMessageBody() {
		}

		public String getLog() {
			return log;
		}
	
		public void setLog(String log) {
			this.log = log;
		}
	}
}
