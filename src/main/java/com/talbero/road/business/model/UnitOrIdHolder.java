package com.talbero.road.business.model;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.inventory.business.units.Unit;

import org.apache.commons.lang.StringUtils;

/**
 * Data class used as convenience to hold references to a piece of eqipment as defined by a unit or an equipment, as well as related information such as the equipment type.
 */
public class UnitOrIdHolder {

  private Unit _unit;
  private Equipment _eq;

  private String _eqId;
  private EquipType _eqtyp;
  private String _onChsNbr;

  /**
   * The unit must have a primary equipment; the id held is the unit id, not the equipment id.
   */
  public UnitOrIdHolder(Unit inUnit) {
    this._unit = inUnit;
    this._eq = inUnit.getUnitPrimaryUe().getUeEquipment();
    this._eqId = inUnit.getUnitId();
    this._eqtyp = _eq.getEqEquipType();
  }

  public UnitOrIdHolder(Equipment inEq) {
    this._eq = inEq;
    // The full equipment id is used here.
    this._eqId = inEq.getEqIdFull();
    this._eqtyp = _eq.getEqEquipType();
  }

  /**
   * No unit or equipment is kept, so hasUnit and hasEquipment return false. The type stays null
   * when inEqtypId is blank or no match is found.
   */
  public UnitOrIdHolder(String inEqId, String inEqtypId) {
    this._eqId = inEqId;
    if (StringUtils.isNotBlank(inEqtypId)) {
      this._eqtyp = EquipType.findEquipType(inEqtypId);
    }
  }

  public boolean hasUnit() {
    return _unit != null;
  }

  public Unit getUnit() {
    return _unit;
  }

  public boolean hasEquipment() {
    return _eq != null;
  }

  public Equipment getEquipment() {
    return _eq;
  }

  public EquipType getEquipType() {
    return _eqtyp;
  }

  /**
   * Checks whether property _eqId is set.
   * @return true if _eqId is not blank.
   */
  public boolean hasEqId() {
    return StringUtils.isNotBlank(_eqId);
  }
  /**
   * Getter for property _eqId.
   * @return Value of property _eqId.
   */
  public String getEqId() {
    return _eqId;
  }
  /**
   * Setter for property _onChsNbr.
   * @param inChassisNbr New value of property _onChsNbr.
   */
  public void setOnChassisNbr(String inChassisNbr) {
    this._onChsNbr = inChassisNbr;
  }

  /**
   * Getter for property _onChsNbr.
   * @return Value of property _onChsNbr.
   */
  public String getOnChassisNbr() {
    return _onChsNbr;
  }

}
