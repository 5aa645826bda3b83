package com.talbero.road.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.road.business.reference.Console;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent state of the link between a gate and a console, whose identity rests on the gkey
 * alone.
 */
public abstract class GateConsoleHbr extends HibernatingEntity implements Serializable {

	private Long gateconsoleGkey;
	private Date gateconsoleCreated;
	private String gateconsoleCreator;
	private Date gateconsoleChanged;
	private String gateconsoleChanger;
	private LifeCycleStateEnum gateconsoleLifeCycleState;
	private Gate gateconsoleGate;
	private Console gateconsoleConsole;


	public Serializable getPrimaryKey() {
		return getGateconsoleGkey();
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
		Object id = getGateconsoleGkey();
		// A link without a gkey equals only itself, so two distinct unsaved links never match even
		// with the same gate and console.
		if (id == null) {
			return false;
		}
		if (!(other instanceof GateConsoleHbr)) {
			return false;
		}
		GateConsoleHbr that = (GateConsoleHbr) other;
		return id.equals(that.getGateconsoleGkey());
	}

	/**
	 * This methods should create a new hashcode by using entity primary key. Primary key is unique according to
	 * <CODE>equals</CODE> method.
	 *
	 * @return new hash code of entity
	 */
	@Override
	public int hashCode() {
		Object id = getGateconsoleGkey();
		// Identity hash while the gkey is null, key hash after; an instance placed in a hash-based
		// set before its gkey is set cannot be found there afterwards.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}


	/**
	 * @return GKEY
	 */
	public Long getGateconsoleGkey() {
		return gateconsoleGkey;
	}

	/**
	 * GKEY
	 *
	 * @param gateconsoleGkey
	 */
	protected void setGateconsoleGkey(Long gateconsoleGkey) {
		this.gateconsoleGkey = gateconsoleGkey;
	}

	/**
	 * @return CREATED
	 */
	public Date getGateconsoleCreated() {
		return gateconsoleCreated;
	}

	/**
	 * CREATED
	 *
	 * @param gateconsoleCreated
	 */
	protected void setGateconsoleCreated(Date gateconsoleCreated) {
		this.gateconsoleCreated = gateconsoleCreated;
	}

	/**
	 * @return CREATOR
	 */
	public String getGateconsoleCreator() {
		return gateconsoleCreator;
	}

	/**
	 * CREATOR
	 *
	 * @param gateconsoleCreator
	 */
	protected void setGateconsoleCreator(String gateconsoleCreator) {
		this.gateconsoleCreator = gateconsoleCreator;
	}

	/**
	 * @return CHANGED
	 */
	public Date getGateconsoleChanged() {
		return gateconsoleChanged;
	}

	/**
	 * CHANGED
	 *
	 * @param gateconsoleChanged
	 */
	protected void setGateconsoleChanged(Date gateconsoleChanged) {
		this.gateconsoleChanged = gateconsoleChanged;
	}

	/**
	 * @return CHANGER
	 */
	public String getGateconsoleChanger() {
		return gateconsoleChanger;
	}

	/**
	 * CHANGER
	 *
	 * @param gateconsoleChanger
	 */
	protected void setGateconsoleChanger(String gateconsoleChanger) {
		this.gateconsoleChanger = gateconsoleChanger;
	}

	/**
	 * @return LIFECYCLESTATE
	 */
	public LifeCycleStateEnum getGateconsoleLifeCycleState() {
		return gateconsoleLifeCycleState;
	}

	/**
	 * LIFECYCLESTATE
	 *
	 * @param gateconsoleLifeCycleState
	 */
	public void setGateconsoleLifeCycleState(LifeCycleStateEnum gateconsoleLifeCycleState) {
		// Unlike the other setters this one is public, so the state can be changed directly as
		// well as through GateConsole.setLifeCycleState.
		this.gateconsoleLifeCycleState = gateconsoleLifeCycleState;
	}

	/**
	 * Gate
	 *
	 * @return Gate
	 */
	public Gate getGateconsoleGate() {
		return gateconsoleGate;
	}


	/**
	 * Gate
	 *
	 * @param gateconsoleGate
	 */
	protected void setGateconsoleGate(Gate gateconsoleGate) {
		// The gate and console setters are protected, so only subclass or same-package code can
		// repoint a link; GateConsole.createGateConsole sets both.
		this.gateconsoleGate = gateconsoleGate;
	}

	/**
	 * Console
	 *
	 * @return Console
	 */
	public Console getGateconsoleConsole() {
		return gateconsoleConsole;
	}


	/**
	 * Console
	 *
	 * @param gateconsoleConsole
	 */
	protected void setGateconsoleConsole(Console gateconsoleConsole) {
		this.gateconsoleConsole = gateconsoleConsole;
	}


}
