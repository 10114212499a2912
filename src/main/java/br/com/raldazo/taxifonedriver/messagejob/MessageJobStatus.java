/*
 * Lifecycle states stored in a MessageJob's status field.
 */
package br.com.raldazo.taxifonedriver.messagejob;

public enum MessageJobStatus {
	NEW,
	POSTED,
	SUCCESS,
	FAIL
}
