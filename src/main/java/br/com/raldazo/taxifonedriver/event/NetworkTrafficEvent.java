package br.com.raldazo.taxifonedriver.event;

/**
 * Event for signaling there is network traffic.
 * 
 */
public class NetworkTrafficEvent {
	
}
