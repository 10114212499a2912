package br.com.raldazo.taxifonedriver.valueobject;

import java.io.Serializable;

/**
 * The PA areas cache that Preferences keeps as JSON under its own key. Nothing fills or reads it
 * yet, so it carries no data.
 */
public class PaAreasCached implements Serializable {
}
