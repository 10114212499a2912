/*
 * Carries an optional free-form type string to whoever receives the event; the no-argument
 * constructor leaves it null, so getType can return null.
 */
package br.com.raldazo.taxifonedriver.event;

public class ViewUpdateEvent {
	
	// Attributes

	private String type;
	
	// Public methods

	public ViewUpdateEvent() {
		super();
	}
	
	public ViewUpdateEvent(String type) {
		super();
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
