/*
 * Error message that names an api and a key in a Body with public fields, filled directly by the
 * constructor.
 */
package br.com.raldazo.taxifonedriver.message;

public class ApiErrorMessage extends Message<ApiErrorMessage.Body>{
	
	public static final String TYPE = "ApiErrorMessage";

	private Body body;
	
	public ApiErrorMessage(String api, String key){
		this.body = new Body();
		body.api = api;
		body.key = key;
	}
	
	@Override
	public Body getBody() {
		return body;
	}

	@Override
	public void setBody(Body body) {
		this.body = body;
	}
	
	public static class Body extends MessageBody {

		public String api;
		public String key;

		/**
		 * This is the only api identifier constant declared in Body; callers can pass it as the
		 * api argument.
		 */
		public static final String API_GOOGLE_MAPS = "google_maps";

	}


}
