package com.talbero.road.extension.exchangelane;

import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.extension.handler.AbstractExtensionResponse;

/**
 * This class extends the ExtensionResponse abstract class to define
 * a DAO for the response to an Exchange Lane Selector extension.
 * <p>
 *
 */
public class ExchangeLaneSelectorExtensionResponse extends AbstractExtensionResponse {

  /**
   * Package-private field that stays null until an extension sets a lane, so readers must handle
   * null.
   */
  ExchangeLane _selectedExchangeLane;

  public ExchangeLane getSelectedExchangeLane() {
    return _selectedExchangeLane;
  }

  public void setSelectedExchangeLane(ExchangeLane inSelectedExchangeLane) {
    _selectedExchangeLane = inSelectedExchangeLane;
  }
}
