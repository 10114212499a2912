/*
 * Marker type that groups location events; it declares no methods.
 */
package br.com.raldazo.taxifonedriver.androidservice;

public interface GlobalLocationEvent {};
