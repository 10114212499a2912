/*
 * Supplies the taximeter configuration that Taximeter reads when a session starts.
 */
package br.com.raldazo.taxifonedriver.taximeter.v2;

import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;

public interface ConfigRepository {

    TaximeterConfig get();

}
