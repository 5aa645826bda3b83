/*
 * Key for the gate console list of values: getKey always returns the fixed string
 * roadLov.gateConsole, and the gate ID travels alongside it.
 */
package com.talbero.road.presentation;

import com.talbero.framework.presentation.lovs.key.AbstractLovKey;

import java.io.Serializable;

public class GateConsoleLovKey extends AbstractLovKey {
  
  public GateConsoleLovKey(Serializable inGateId) {
    _gateId = inGateId;
  }
  
  /**
   * This method returns lov key
   */
  @Override
  public String getKey() {
    return _loveKey;
  }

  public Serializable getGateId() {
    return _gateId;
  }
  
  private String _loveKey = "roadLov.gateConsole";
  private Serializable _gateId;	
}
