package com.talbero.road.business.model;

import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Operator;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Persistent state of a gate configuration, whose identity rests on the gkey alone.
 */
public abstract class GateConfigurationHbr extends HibernatingEntity implements Serializable {

	private Long gateConfigGkey;
	private String gateConfigId;
	private String gateConfigDescription;
	private Date gateConfigCreated;
	private String gateConfigCreator;
	private Date gateConfigChanged;
	private String gateConfigChanger;
	private LifeCycleStateEnum gateConfigLifeCycleState;
	private Operator gateConfigOperator;
	private DocumentType gateConfigTroubleDocType;
	/**
	 * Raw sets; the getters return the held sets, not copies, so edits through them change this
	 * configuration directly.
	 */
	private Set gateConfigStages;
	private Set gateConfigGates;


	/**
	 * Null until the gkey is set.
	 */
	public Serializable getPrimaryKey() {
		return getGateConfigGkey();
	}

	/**
	 * @param other the target object to compare
	 * @return if these two objects have same pk, then return true; otherwise return false
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		Object id = getGateConfigGkey();
		// A configuration without a gkey equals only itself; two distinct unsaved configurations
		// never match.
		if (id == null) {
			return false;
		}
		// Rejects null and anything outside this hierarchy; any subclass instance with the same
		// gkey counts as equal.
		if (!(other instanceof GateConfigurationHbr)) {
			return false;
		}
		GateConfigurationHbr that = (GateConfigurationHbr) other;
		return id.equals(that.getGateConfigGkey());
	}

	/**
	 * This methods should create a new hashcode by using entity primary key. Primary key is unique according to
	 * <CODE>equals</CODE> method.
	 *
	 * @return new hash code of entity
	 */
	@Override
	public int hashCode() {
		Object id = getGateConfigGkey();
		// Identity hash while the gkey is null, key hash after it is set; an instance held in a
		// hash-based set across that change cannot be found there again.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}


	/**
	 * @return GKEY
	 */
	public Long getGateConfigGkey() {
		return gateConfigGkey;
	}

	/**
	 * GKEY
	 *
	 * @param gateConfigGkey
	 */
	public void setGateConfigGkey(Long gateConfigGkey) {
		this.gateConfigGkey = gateConfigGkey;
	}

	/**
	 * @return Gate Configuration ID
	 */
	public String getGateConfigId() {
		return gateConfigId;
	}

	/**
	 * Gate Configuration ID
	 *
	 * @param gateConfigId
	 */
	public void setGateConfigId(String gateConfigId) {
		this.gateConfigId = gateConfigId;
	}

	/**
	 * @return Description
	 */
	public String getGateConfigDescription() {
		return gateConfigDescription;
	}

	/**
	 * Description
	 *
	 * @param gateConfigDescription
	 */
	public void setGateConfigDescription(String gateConfigDescription) {
		this.gateConfigDescription = gateConfigDescription;
	}

	/**
	 * @return CREATED
	 */
	public Date getGateConfigCreated() {
		return gateConfigCreated;
	}

	/**
	 * CREATED
	 *
	 * @param gateConfigCreated
	 */
	public void setGateConfigCreated(Date gateConfigCreated) {
		this.gateConfigCreated = gateConfigCreated;
	}

	/**
	 * @return CREATOR
	 */
	public String getGateConfigCreator() {
		return gateConfigCreator;
	}

	/**
	 * CREATOR
	 *
	 * @param gateConfigCreator
	 */
	public void setGateConfigCreator(String gateConfigCreator) {
		this.gateConfigCreator = gateConfigCreator;
	}

	/**
	 * @return CHANGED
	 */
	public Date getGateConfigChanged() {
		return gateConfigChanged;
	}

	/**
	 * CHANGED
	 *
	 * @param gateConfigChanged
	 */
	public void setGateConfigChanged(Date gateConfigChanged) {
		this.gateConfigChanged = gateConfigChanged;
	}

	/**
	 * @return CHANGER
	 */
	public String getGateConfigChanger() {
		return gateConfigChanger;
	}

	/**
	 * CHANGER
	 *
	 * @param gateConfigChanger
	 */
	public void setGateConfigChanger(String gateConfigChanger) {
		this.gateConfigChanger = gateConfigChanger;
	}

	/**
	 * @return LIFECYCLESTATE
	 */
	public LifeCycleStateEnum getGateConfigLifeCycleState() {
		return gateConfigLifeCycleState;
	}

	/**
	 * LIFECYCLESTATE
	 *
	 * @param gateConfigLifeCycleState
	 */
	public void setGateConfigLifeCycleState(LifeCycleStateEnum gateConfigLifeCycleState) {
		this.gateConfigLifeCycleState = gateConfigLifeCycleState;
	}

	/**
	 * @return Operator
	 */
	public Operator getGateConfigOperator() {
		return gateConfigOperator;
	}

	/**
	 * Operator
	 *
	 * @param gateConfigOperator
	 */
	public void setGateConfigOperator(Operator gateConfigOperator) {
		this.gateConfigOperator = gateConfigOperator;
	}

	/**
	 * Document to be printed in trouble transaction.
	 *
	 * @return Document to be printed in trouble transaction.
	 */
	public DocumentType getGateConfigTroubleDocType() {
		return gateConfigTroubleDocType;
	}


	/**
	 * Document to be printed in trouble transaction.
	 *
	 * @param gateConfigTroubleDocType
	 */
	public void setGateConfigTroubleDocType(DocumentType gateConfigTroubleDocType) {
		this.gateConfigTroubleDocType = gateConfigTroubleDocType;
	}

	/**
	 * @return Stages
	 */
	public Set getGateConfigStages() {
		return gateConfigStages;
	}


	/**
	 * Stages
	 *
	 * @param gateConfigStages
	 */
	public void setGateConfigStages(Set gateConfigStages) {
		this.gateConfigStages = gateConfigStages;
	}

	/**
	 * @return Gates
	 */
	public Set getGateConfigGates() {
		return gateConfigGates;
	}

	/**
	 * Gates
	 *
	 * @param gateConfigGates
	 */
	public void setGateConfigGates(Set gateConfigGates) {
		this.gateConfigGates = gateConfigGates;
	}
}
