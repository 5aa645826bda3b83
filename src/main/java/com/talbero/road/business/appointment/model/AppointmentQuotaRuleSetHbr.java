package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.model.Facility;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Set of appointment quota rules.
 */

public abstract class AppointmentQuotaRuleSetHbr extends HibernatingEntity implements Serializable {

  /*
   * @See java.lang.Object#equals(Object)
   */
  @Override
  public boolean equals(Object other) {
    // Identity is checked first, so an instance always equals itself even before it has a gkey.
    if (this == other) return true;

    final Object id = getArulesetGkey();
    // An unsaved entity with a null gkey equals no other instance, including another unsaved one.
    if (id == null) return false;

    // instanceof rather than a class comparison lets subclasses compare equal when their gkeys
    // match.
    if (!(other instanceof AppointmentQuotaRuleSetHbr)) return false;
    final AppointmentQuotaRuleSetHbr that = (AppointmentQuotaRuleSetHbr) other;
    return id.equals(that.getArulesetGkey());
  }

  /*
   * @See java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Before the gkey is assigned the hash is the identity hash, and afterwards it is the gkey's
    // hash. The value changes on save, so an unsaved instance placed in a hash-based collection
    // cannot be found after saving.
    final Object id = getArulesetGkey();
    return id == null ?
      System.identityHashCode(this) :
      id.hashCode();
  }

  // ==========================================================
  //      Interface: com.talbero.framework.persistence.HibernatingEntity

  @Override
  public Serializable getPrimaryKey() {
    // The surrogate gkey, not the natural arulesetId, serves as the persistence key.
    return getArulesetGkey();
  }

  // ==========================================================
  //      Property: arulesetGkey

  /*
   * @return identity value
   */
  public Long getArulesetGkey() {
    return arulesetGkey;
  }

  /**
   * Protected so that only this class hierarchy assigns the gkey.
   */
  protected void setArulesetGkey(final Long arulesetGkey) {
    this.arulesetGkey = arulesetGkey;
  }

  // ----------------------------------------------------------
  //      Member Variable: arulesetGkey

  /**
   * Identifier unique within entity type
   */
  private Long arulesetGkey;

  // ==========================================================
  //      Property: arulesetId

  /*
   * @return unique natural key
   */
  public String getArulesetId() {
    return arulesetId;
  }

  /**
   * The id must be unique across all rulesets. AppointmentQuotaRuleSet.validateChanges enforces
   * this when the id changes.
   */
  protected void setArulesetId(final String arulesetId) {
    this.arulesetId = arulesetId;
  }

  // ----------------------------------------------------------
  //      Member Variable: arulesetId

  /**
   * Unique id
   */
  private String arulesetId;

  // ==========================================================
  //      Property: arulesetDescription

  /*
   * @return description associated with this ruleset
   */
  public String getArulesetDescription() {
    return arulesetDescription;
  }

  protected void setArulesetDescription(final String arulesetDescription) {
    this.arulesetDescription = arulesetDescription;
  }

  // ----------------------------------------------------------
  //      Member Variable: arulesetDescription

  /**
   * Description.
   */
  private String arulesetDescription;

  // ==========================================================
  //      Property: arulesetLifeCycleState

  /*
   * @return life cycle state of this ruleset
   */
  public LifeCycleStateEnum getArulesetLifeCycleState() {
    return arulesetLifeCycleState;
  }

  /**
   * Unlike the other setters this one is public, so callers outside the hierarchy can change the
   * life cycle state.
   */
  public void setArulesetLifeCycleState(final LifeCycleStateEnum arulesetLifeCycleState) {
    this.arulesetLifeCycleState = arulesetLifeCycleState;
  }

  // ----------------------------------------------------------
  //      Member Variable: arulesetLifeCycleState

  private LifeCycleStateEnum arulesetLifeCycleState;

  // ==========================================================
  //      Property: arulesetCreated

  /*
   * @return date created
   */
  public Date getArulesetCreated() {
    return arulesetCreated;
  }

  protected void setArulesetCreated(final Date arulesetCreated) {
    this.arulesetCreated = arulesetCreated;
  }

  // ----------------------------------------------------------
  //      Member Variable: arulesetCreated

  /**
   * The time the Object was created.
   */
  private Date arulesetCreated;

  // ==========================================================
  //      Property: arulesetCreator

  /*
   * @return user created.
   */
  public String getArulesetCreator() {
    return arulesetCreator;
  }

  protected void setArulesetCreator(final String arulesetCreator) {
    this.arulesetCreator = arulesetCreator;
  }

  // ----------------------------------------------------------
  //      Member Variable: arulesetCreator

  /**
   * The id of the user that created this Object.
   */
  private String arulesetCreator;

  // ==========================================================
  //      Property: arulesetChanged

  /*
   * @return date changed
   */
  public Date getArulesetChanged() {
    return arulesetChanged;
  }

  protected void setArulesetChanged(final Date arulesetChanged) {
    this.arulesetChanged = arulesetChanged;
  }

  // ----------------------------------------------------------
  //      Member Variable: arulesetChanged

  /**
   * The time the Object was last modified.
   */
  private Date arulesetChanged;

  // ==========================================================
  //      Property: arulesetChanger

  /*
   * @return user changer
   */
  public String getArulesetChanger() {
    return arulesetChanger;
  }

  protected void setArulesetChanger(final String arulesetChanger) {
    this.arulesetChanger = arulesetChanger;
  }

  // ----------------------------------------------------------
  //      Member Variable: arulesetChanger

  /**
   * The id of the user that last modified this Object.
   */
  private String arulesetChanger;

  // ==========================================================
  //      Property: arulesetFacility

  /*
   * @return facility to which this set of rules apply
   */
  public Facility getArulesetFacility() {
    return arulesetFacility;
  }

  /**
   * Assigned from the thread facility in preProcessInsert.
   */
  protected void setArulesetFacility(final Facility arulesetFacility) {
    this.arulesetFacility = arulesetFacility;
  }

  // ----------------------------------------------------------
  //      Member Variable: arulesetFacility

  /**
   * Facility
   */
  private Facility arulesetFacility;

  // ==========================================================
  //      Property: arulesetQuotaRules

  /*
   * @return quota rules of this ruleset
   */
  public Set getArulesetQuotaRules() {
    // This is an untyped Set, which callers treat as holding AppointmentQuotaRule. It may be null,
    // as hasTruckVisitAppointmentQuotaRule expects.
    return arulesetQuotaRules;
  }

  protected void setArulesetQuotaRules(final Set arulesetQuotaRules) {
    this.arulesetQuotaRules = arulesetQuotaRules;
  }

  // ----------------------------------------------------------
  //      Member Variable: arulesetQuotaRules

  private Set arulesetQuotaRules;
}
