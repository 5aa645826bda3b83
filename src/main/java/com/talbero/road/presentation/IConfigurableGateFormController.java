package com.talbero.road.presentation;

/**
 * Interface for gate forms that can be configured.
 */
public interface IConfigurableGateFormController {
  /**
   * Load transaction details to UI panel. Override if required.
   */
  default void loadTransactionToPanel(final Long inTranGkey) {}
}
