package com.talbero.road.business.appointment.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * This is the persistent state of a priority group. Its identity is the gkey, and the setters are
 * protected, so only subclasses and persistence change fields.
 */
public abstract class AppointmentPriorityGroupHbr extends HibernatingEntity implements Serializable {

	@Override
	public Serializable getPrimaryKey() {
		// The gkey is the primary key and stays null until the entity has been persisted.
		return this.getApgrpGkey();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else {
			Object id = this.getApgrpGkey();

			// An unsaved instance with a null gkey equals only itself.
			if (id == null) {
				return false;
			} else if (!(other instanceof AppointmentPriorityGroupHbr)) {
				return false;
			}
			AppointmentPriorityGroupHbr that = (AppointmentPriorityGroupHbr) other;
			return id.equals(that.getApgrpGkey());
		}
	}

	@Override
	public int hashCode() {
		Object id =  getApgrpGkey();
		// Before a gkey exists, the identity hash is used. The hash therefore changes once a gkey
		// is assigned, so an unsaved instance must not sit in a hashed collection across a save.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}


	private Long apgrpGkey;
	private String apgrpId;
	private Long apgrpLateTolerance;
	private Long apgrpEarlyTolerance;
	/**
	 * createPriorityGroup never sets this, so new groups leave it null.
	 */
	private Long apgrpApptWindowOpenHour;
	private Long apgrpApptWindowCloseHour;
    /**
     * Guarantee values of unexpired groups on one gate are summed and must not exceed 100.
     */
    private Long apgrpGuarantee;
    /**
     * This is the number of hours before the slot start at which the guarantee lapses. Null is
     * treated as 0.
     */
    private Long apgrpGuaranteeExpiration;
	private Date apgrpCreated;
	private String apgrpCreator;
	private Date apgrpChanged;
	private String apgrpChanger;

  /**
   * Getter for property 'apgrpGkey'.
   */
  public Long getApgrpGkey() {
    return apgrpGkey;
  }

  /**
   * Setter for property 'apgrpGkey'.
   */
  protected void setApgrpGkey(Long apgrpGkey) {
    this.apgrpGkey = apgrpGkey;
  }

  /**
   * Getter for property 'apgrpId'.
   */
  public String getApgrpId() {
    return apgrpId;
  }

  /**
   * Setter for property 'apgrpId'.
   */
  protected void setApgrpId(String apgrpId) {
    this.apgrpId = apgrpId;
  }

  /**
   * Getter for property 'apgrpLateTolerance'.
   */
  public Long getApgrpLateTolerance() {
    return apgrpLateTolerance;
  }

  /**
   * Setter for property 'apgrpLateTolerance'.
   */
  protected void setApgrpLateTolerance(Long apgrpLateTolerance) {
    this.apgrpLateTolerance = apgrpLateTolerance;
  }

  /**
   * Getter for property 'apgrpEarlyTolerance'.
   */
  public Long getApgrpEarlyTolerance() {
    return apgrpEarlyTolerance;
  }

  /**
   * Setter for property 'apgrpEarlyTolerance'.
   */
  protected void setApgrpEarlyTolerance(Long apgrpEarlyTolerance) {
    this.apgrpEarlyTolerance = apgrpEarlyTolerance;
  }

  /**
   * Getter for property 'apgrpApptWindowOpenHour'.
   */
  public Long getApgrpApptWindowOpenHour() {
    return apgrpApptWindowOpenHour;
  }

  /**
   * Setter for property 'apgrpApptWindowOpenHour'.
   */
  protected void setApgrpApptWindowOpenHour(Long apgrpApptWindowOpenHour) {
    this.apgrpApptWindowOpenHour = apgrpApptWindowOpenHour;
  }

  /**
   * Getter for property 'apgrpApptWindowCloseHour'.
   */
  public Long getApgrpApptWindowCloseHour() {
    return apgrpApptWindowCloseHour;
  }

  /**
   * Setter for property 'apgrpApptWindowCloseHour'.
   */
  protected void setApgrpApptWindowCloseHour(Long apgrpApptWindowCloseHour) {
    this.apgrpApptWindowCloseHour = apgrpApptWindowCloseHour;
  }

  /**
   * Getter for property 'apgrpGuarantee'.
   */
  public Long getApgrpGuarantee() {
    return apgrpGuarantee;
  }

  /**
   * Setter for property 'apgrpGuarantee'.
   */
  protected void setApgrpGuarantee(Long apgrpGuarantee) {
    this.apgrpGuarantee = apgrpGuarantee;
  }

  /**
   * Getter for property 'apgrpGuaranteeExpiration'.
   */
  public Long getApgrpGuaranteeExpiration() {
    return apgrpGuaranteeExpiration;
  }

  /**
   * Setter for property 'apgrpGuaranteeExpiration'.
   */
  protected void setApgrpGuaranteeExpiration(Long inApgrpGuaranteeExpiration) {
    this.apgrpGuaranteeExpiration = inApgrpGuaranteeExpiration;
  }

  /**
   * Getter for property 'apgrpCreated'.
   */
  public Date getApgrpCreated() {
    return apgrpCreated;
  }

  /**
   * Setter for property 'apgrpCreated'.
   */
  protected void setApgrpCreated(Date apgrpCreated) {
    this.apgrpCreated = apgrpCreated;
  }

  /**
   * Getter for property 'apgrpCreator'.
   */
  public String getApgrpCreator() {
    return apgrpCreator;
  }

  /**
   * Setter for property 'apgrpCreator'.
   */
  protected void setApgrpCreator(String apgrpCreator) {
    this.apgrpCreator = apgrpCreator;
  }

  /**
   * Getter for property 'apgrpChanged'.
   */
  public Date getApgrpChanged() {
    return apgrpChanged;
  }

  /**
   * Setter for property 'apgrpChanged'.
   */
  protected void setApgrpChanged(Date apgrpChanged) {
    this.apgrpChanged = apgrpChanged;
  }

  /**
   * Getter for property 'apgrpChanger'.
   */
  public String getApgrpChanger() {
    return apgrpChanger;
  }

  /**
   * Setter for property 'apgrpChanger'.
   */
  protected void setApgrpChanger(String apgrpChanger) {
    this.apgrpChanger = apgrpChanger;
  }
}
