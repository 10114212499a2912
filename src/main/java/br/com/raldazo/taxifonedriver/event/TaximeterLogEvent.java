package br.com.raldazo.taxifonedriver.event;

/**
 * Event for saving taximeter log messages.
 * 
 */
public class TaximeterLogEvent {
	
}
