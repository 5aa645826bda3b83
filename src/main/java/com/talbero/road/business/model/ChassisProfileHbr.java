package com.talbero.road.business.model;

import com.talbero.argo.business.reference.EntitySet;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.ReferenceEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Profile for Chassis.
 */
@SuppressWarnings("unused")
public abstract class ChassisProfileHbr extends ReferenceEntity implements Serializable {


	/**
	 * The primary key is the surrogate gkey, so it is null until the row has been inserted and a
	 * key assigned.
	 */
	@Override
	public Serializable getPrimaryKey() {
		return getChproGkey();
	}

	/**
	 * Equality is by surrogate key only. Two instances with the same gkey are equal even if every
	 * other field differs.
	 */
	@Override
	public boolean equals(final Object other) {
		// The same reference is always equal, whatever its key, so an unsaved instance still
		// equals itself as the equals contract requires.
		if (this == other) {
			return true;
		}
		final Object id = this.getChproGkey();

		// An instance with no key yet is never equal to any other object, not even to another
		// unsaved instance with identical field values.
		if (id == null) {
			return false;
		}
		// This uses instanceof rather than a class comparison, so any subclass with the same gkey
		// compares equal. A null argument also returns false here.
		if (!(other instanceof ChassisProfileHbr)) {
			return false;
		}
		final ChassisProfileHbr that = (ChassisProfileHbr) other;
		// Only this side's key needs the null check. A non-null key never equals the other side's
		// null key.
		return id.equals(that.getChproGkey());

	}

	/**
	 * This stays consistent with equals. Equal keys give equal hashes, and unsaved instances hash
	 * by identity to match their identity-only equality.
	 */
	@Override
	public int hashCode() {
		final Object id = this.getChproGkey();
		// The hash changes once a gkey is assigned. An instance put into a hash-based set or map
		// before it gets a key will not be found there afterwards.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	/**
	 * Contains the value of this table's surrogate key.
	 * A <code>null</code> value indicates that this is an insert.
	 */
	private Long chproGkey;

	/**
	 * When this entry was created.
	 */
	private Date chproCreated;

    /**
	 * Who created this entry.
	 */
	private String chproCreator;

	/**
	 * When this entry was last changed.
	 */
	private Date chproChanged;

	/**
	 * Who changed this entry.
	 */
	private String chproChanger;

	/**
	 * Life Cycle State.
	 */
	private LifeCycleStateEnum chproLifeCycleState;

    /**
	 * Unique ID.
	 */
	private String chproId;

    /**
	 * Is Chassis prohibited to be used for entrance.
	 */
	private Boolean chproIsProhibited;

	/**
	 * Number of TEU's which Chassis 1 is capable of handling..
	 */
	private Integer chproChassis1Teu;

	/**
	 * Number of TEU's which Chassis 2 is capable of handling..
	 */
	private Integer chproChassis2Teu;

	/**
	 * Number of TEU's which Chassis 3 is capable of handling..
	 */
	private Integer chproChassis3Teu;

	/**
	 * Number of TEU's which Chassis 4 is capable of handling..
	 */
	private Integer chproChassis4Teu;

	/**
	 * Number of TEU's which Chassis 5 is capable of handling..
	 */
	private Integer chproChassis5Teu;

	/**
	 * Maximum length.
	 */
	private Double chproLengthOverall;

	/**
	 * Maximum weight.
	 */
	private Double chproWeight;

    /**
	 * Has center pins.
	 */
	private Boolean chproHasCenterPins;

	/**
	 * Is a heavy lift.
	 */
	private Boolean chproIsHeavyLift;

    /**
	 * Chassis 1 has Crane.
	 */
	private Boolean chproChassis1Crane;

    /**
	 * Chassis 2 has Crane.
	 */
	private Boolean chproChassis2Crane;

    /**
	 * Chassis 3 has Crane.
	 */
	private Boolean chproChassis3Crane;

    /**
	 * Chassis 4 has Crane.
	 */
	private Boolean chproChassis4Crane;

    /**
	 * Chassis 5 has Crane.
	 */
	private Boolean chproChassis5Crane;

	/**
	 * The scope this entity is stored.
	 */
	private EntitySet chproScope;




	/**
	 * The method returns the value of the <code>chproGkey</code> field.
	 * Contains the value of this table's surrogate key.
	 * A <code>null</code> value indicates that this is an insert.
	 * @return java.lang.Long
	 */
	public Long getChproGkey() {
		return this.chproGkey;
	}

	/**
	 * The method sets the value of the <code>chproGkey</code> field.
	 * @param chproGkey - Long to be replaced with the new value.
	 */
	public void setChproGkey(final Long chproGkey) {
		// Setting the gkey directly switches this instance's equals and hashCode from identity to
		// key semantics.
		this.chproGkey = chproGkey;
	}


	/**
	 * The method returns the value of the <code>chproCreated</code> field.
	 * When this entry was created.
	 * @return java.util.Date
	 */
	public Date getChproCreated() {
		// The created and changed stamps and their users are plain fields with public setters.
		// Nothing in this class fills them.
		return this.chproCreated;
	}

	/**
	 * The method sets the value of the <code>chproCreated</code> field.
	 * @param chproCreated - Date to be replaced with the new value.
	 */
	public void setChproCreated(final Date chproCreated) {
		this.chproCreated = chproCreated;
	}


    /**
	 * The method returns the value of the <code>chproCreator</code> field.
	 * Who created this entry.
	 * @return java.lang.String
	 */
	public String getChproCreator() {
		return this.chproCreator;
	}

	/**
	 * The method sets the value of the <code>chproCreator</code> field.
	 * @param chproCreator - String to be replaced with the new value.
	 */
	public void setChproCreator(final String chproCreator) {
		this.chproCreator = chproCreator;
	}


	/**
	 * The method returns the value of the <code>chproChanged</code> field.
	 * When this entry was last changed.
	 * @return java.util.Date
	 */
	public Date getChproChanged() {
		return this.chproChanged;
	}

	/**
	 * The method sets the value of the <code>chproChanged</code> field.
	 * @param chproChanged - Date to be replaced with the new value.
	 */
	public void setChproChanged(final Date chproChanged) {
		this.chproChanged = chproChanged;
	}


	/**
	 * The method returns the value of the <code>chproChanger</code> field.
	 * Who changed this entry.
	 * @return java.lang.String
	 */
	public String getChproChanger() {
		return this.chproChanger;
	}

	/**
	 * The method sets the value of the <code>chproChanger</code> field.
	 * @param chproChanger - String to be replaced with the new value.
	 */
	public void setChproChanger(final String chproChanger) {
		this.chproChanger = chproChanger;
	}


	/**
	 * The method returns the value of the <code>chproLifeCycleState</code> field.
	 * Life Cycle State.
	 * @return com.talbero.framework.business.atoms.LifeCycleStateEnum
	 */
	public LifeCycleStateEnum getChproLifeCycleState() {
		// This class gives the life cycle state no default, so it reads null until a value is set.
		return this.chproLifeCycleState;
	}

	/**
	 * The method sets the value of the <code>chproLifeCycleState</code> field.
	 * @param chproLifeCycleState - LifeCycleStateEnum to be replaced with the new value.
	 */
	public void setChproLifeCycleState(final LifeCycleStateEnum chproLifeCycleState) {
		this.chproLifeCycleState = chproLifeCycleState;
	}


    /**
	 * The method returns the value of the <code>chproId</code> field.
	 * Unique ID.
	 * @return java.lang.String
	 */
	public String getChproId() {
		return this.chproId;
	}

	/**
	 * The method sets the value of the <code>chproId</code> field.
	 * @param chproId - String to be replaced with the new value.
	 */
	public void setChproId(final String chproId) {
		this.chproId = chproId;
	}


    /**
	 * The method returns the value of the <code>chproIsProhibited</code> field.
	 * Is Chassis prohibited to be used for entrance.
	 * @return java.lang.Boolean
	 */
	public Boolean getChproIsProhibited() {
		// The field is a boxed Boolean and may be null as well as true or false. Unboxing a null
		// into a primitive boolean throws NullPointerException.
		return this.chproIsProhibited;
	}

	/**
	 * The method sets the value of the <code>chproIsProhibited</code> field.
	 * @param chproIsProhibited - Boolean to be replaced with the new value.
	 */
	public void setChproIsProhibited(final Boolean chproIsProhibited) {
		this.chproIsProhibited = chproIsProhibited;
	}


	/**
	 * The method returns the value of the <code>chproChassis1Teu</code> field.
	 * Number of TEU's which Chassis 1 is capable of handling..
	 * @return java.lang.Integer
	 */
	public Integer getChproChassis1Teu() {
		// TEU counts are boxed Integers, so an unset slot reads as null rather than zero. The five
		// chassis slots are independent fields, and nothing here ties them together.
		return this.chproChassis1Teu;
	}

	/**
	 * The method sets the value of the <code>chproChassis1Teu</code> field.
	 * @param chproChassis1Teu - Integer to be replaced with the new value.
	 */
	public void setChproChassis1Teu(final Integer chproChassis1Teu) {
		this.chproChassis1Teu = chproChassis1Teu;
	}


	/**
	 * The method returns the value of the <code>chproChassis2Teu</code> field.
	 * Number of TEU's which Chassis 2 is capable of handling..
	 * @return java.lang.Integer
	 */
	public Integer getChproChassis2Teu() {
		return this.chproChassis2Teu;
	}

	/**
	 * The method sets the value of the <code>chproChassis2Teu</code> field.
	 * @param chproChassis2Teu - Integer to be replaced with the new value.
	 */
	public void setChproChassis2Teu(final Integer chproChassis2Teu) {
		this.chproChassis2Teu = chproChassis2Teu;
	}


	/**
	 * The method returns the value of the <code>chproChassis3Teu</code> field.
	 * Number of TEU's which Chassis 3 is capable of handling..
	 * @return java.lang.Integer
	 */
	public Integer getChproChassis3Teu() {
		return this.chproChassis3Teu;
	}

	/**
	 * The method sets the value of the <code>chproChassis3Teu</code> field.
	 * @param chproChassis3Teu - Integer to be replaced with the new value.
	 */
	public void setChproChassis3Teu(final Integer chproChassis3Teu) {
		this.chproChassis3Teu = chproChassis3Teu;
	}


	/**
	 * The method returns the value of the <code>chproChassis4Teu</code> field.
	 * Number of TEU's which Chassis 4 is capable of handling..
	 * @return java.lang.Integer
	 */
	public Integer getChproChassis4Teu() {
		return this.chproChassis4Teu;
	}

	/**
	 * The method sets the value of the <code>chproChassis4Teu</code> field.
	 * @param chproChassis4Teu - Integer to be replaced with the new value.
	 */
	public void setChproChassis4Teu(final Integer chproChassis4Teu) {
		this.chproChassis4Teu = chproChassis4Teu;
	}


	/**
	 * The method returns the value of the <code>chproChassis5Teu</code> field.
	 * Number of TEU's which Chassis 5 is capable of handling..
	 * @return java.lang.Integer
	 */
	public Integer getChproChassis5Teu() {
		return this.chproChassis5Teu;
	}

	/**
	 * The method sets the value of the <code>chproChassis5Teu</code> field.
	 * @param chproChassis5Teu - Integer to be replaced with the new value.
	 */
	public void setChproChassis5Teu(final Integer chproChassis5Teu) {
		this.chproChassis5Teu = chproChassis5Teu;
	}


	/**
	 * The method returns the value of the <code>chproLengthOverall</code> field.
	 * Maximum length.
	 * @return java.lang.Double
	 */
	public Double getChproLengthOverall() {
		// Length and weight are boxed Doubles with no range check here. Null means unset, and this
		// class fixes no unit.
		return this.chproLengthOverall;
	}

	/**
	 * The method sets the value of the <code>chproLengthOverall</code> field.
	 * @param chproLengthOverall - Double to be replaced with the new value.
	 */
	public void setChproLengthOverall(final Double chproLengthOverall) {
		this.chproLengthOverall = chproLengthOverall;
	}


	/**
	 * The method returns the value of the <code>chproWeight</code> field.
	 * Maximum weight.
	 * @return java.lang.Double
	 */
	public Double getChproWeight() {
		return this.chproWeight;
	}

	/**
	 * The method sets the value of the <code>chproWeight</code> field.
	 * @param chproWeight - Double to be replaced with the new value.
	 */
	public void setChproWeight(final Double chproWeight) {
		this.chproWeight = chproWeight;
	}


    /**
	 * The method returns the value of the <code>chproHasCenterPins</code> field.
	 * Has center pins.
	 * @return java.lang.Boolean
	 */
	public Boolean getChproHasCenterPins() {
		return this.chproHasCenterPins;
	}

	/**
	 * The method sets the value of the <code>chproHasCenterPins</code> field.
	 * @param chproHasCenterPins - Boolean to be replaced with the new value.
	 */
	public void setChproHasCenterPins(final Boolean chproHasCenterPins) {
		this.chproHasCenterPins = chproHasCenterPins;
	}


	/**
	 * The method returns the value of the <code>chproIsHeavyLift</code> field.
	 * Is a heavy lift.
	 * @return java.lang.Boolean
	 */
	public Boolean getChproIsHeavyLift() {
		return this.chproIsHeavyLift;
	}

	/**
	 * The method sets the value of the <code>chproIsHeavyLift</code> field.
	 * @param chproIsHeavyLift - Boolean to be replaced with the new value.
	 */
	public void setChproIsHeavyLift(final Boolean chproIsHeavyLift) {
		this.chproIsHeavyLift = chproIsHeavyLift;
	}


    /**
	 * The method returns the value of the <code>chproChassis1Crane</code> field.
	 * Chassis 1 has Crane.
	 * @return java.lang.Boolean
	 */
	public Boolean getChproChassis1Crane() {
		// Each crane flag belongs to one chassis slot and is boxed. Each flag can be null
		// independently of the matching TEU count.
		return this.chproChassis1Crane;
	}

	/**
	 * The method sets the value of the <code>chproChassis1Crane</code> field.
	 * @param chproChassis1Crane - Boolean to be replaced with the new value.
	 */
	public void setChproChassis1Crane(final Boolean chproChassis1Crane) {
		this.chproChassis1Crane = chproChassis1Crane;
	}


    /**
	 * The method returns the value of the <code>chproChassis2Crane</code> field.
	 * Chassis 2 has Crane.
	 * @return java.lang.Boolean
	 */
	public Boolean getChproChassis2Crane() {
		return this.chproChassis2Crane;
	}

	/**
	 * The method sets the value of the <code>chproChassis2Crane</code> field.
	 * @param chproChassis2Crane - Boolean to be replaced with the new value.
	 */
	public void setChproChassis2Crane(final Boolean chproChassis2Crane) {
		this.chproChassis2Crane = chproChassis2Crane;
	}


    /**
	 * The method returns the value of the <code>chproChassis3Crane</code> field.
	 * Chassis 3 has Crane.
	 * @return java.lang.Boolean
	 */
	public Boolean getChproChassis3Crane() {
		return this.chproChassis3Crane;
	}

	/**
	 * The method sets the value of the <code>chproChassis3Crane</code> field.
	 * @param chproChassis3Crane - Boolean to be replaced with the new value.
	 */
	public void setChproChassis3Crane(final Boolean chproChassis3Crane) {
		this.chproChassis3Crane = chproChassis3Crane;
	}


    /**
	 * The method returns the value of the <code>chproChassis4Crane</code> field.
	 * Chassis 4 has Crane.
	 * @return java.lang.Boolean
	 */
	public Boolean getChproChassis4Crane() {
		return this.chproChassis4Crane;
	}

	/**
	 * The method sets the value of the <code>chproChassis4Crane</code> field.
	 * @param chproChassis4Crane - Boolean to be replaced with the new value.
	 */
	public void setChproChassis4Crane(final Boolean chproChassis4Crane) {
		this.chproChassis4Crane = chproChassis4Crane;
	}


    /**
	 * The method returns the value of the <code>chproChassis5Crane</code> field.
	 * Chassis 5 has Crane.
	 * @return java.lang.Boolean
	 */
	public Boolean getChproChassis5Crane() {
		return this.chproChassis5Crane;
	}

	/**
	 * The method sets the value of the <code>chproChassis5Crane</code> field.
	 * @param chproChassis5Crane - Boolean to be replaced with the new value.
	 */
	public void setChproChassis5Crane(final Boolean chproChassis5Crane) {
		this.chproChassis5Crane = chproChassis5Crane;
	}


	/**
	 * The method returns the value of the <code>chproScope</code> field.
	 * The scope this entity is stored.
	 * @return com.talbero.argo.business.reference.EntitySet
	 */
	public EntitySet getChproScope() {
		// The scope is an EntitySet reference that stays null until set. Nothing in this class
		// assigns it.
		return this.chproScope;
	}

	/**
	 * The method sets the value of the <code>chproScope</code> field.
	 * @param chproScope - EntitySet to be replaced with the new value.
	 */
	public void setChproScope(final EntitySet chproScope) {
		this.chproScope = chproScope;
	}



}
