/*
 * A stage configuration whose system-task lookup key is the stage's leg rather than a transaction
 * subtype.
 */
package com.talbero.road.portal.configuration;

public class CachedGateStageVisitConfiguration extends CachedGateStageBaseConfiguration {
  public CachedGateStageVisitConfiguration(CachedGateStage inStage) {
    super(inStage);
  }

  @Override
  public String getSubTypeOrLeg() {
    return getStage().getLeg();
  }
}
