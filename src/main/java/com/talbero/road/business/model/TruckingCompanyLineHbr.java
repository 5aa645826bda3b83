/*
 * Holds the persisted fields of an agreement between one trucking company and one line operator,
 * keyed by a generated gkey that also serves as the primary key and as the identity for equals and
 * hashCode. The subclass TruckingCompanyLine reads these fields for its expiry, restriction and
 * duplicate checks, while the persistence layer fills them through the setters. Every setter but
 * the life-cycle one is protected.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.road.business.atoms.TrkcStatusEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 *
 * Represents relation between a trucking company and the line operator
 * it is acting on behalf of.
 */
public abstract class TruckingCompanyLineHbr extends HibernatingEntity implements Serializable {


    // ------------------- Instance Members --------------------

    private Long             trkclineGkey;
    private String           trkclineAliasId;
    /**
     * Null means the agreement never expires; isAgreementExpired compares this date by calendar
     * day, so an agreement that expires today still counts as unexpired.
     */
    private Date             trkclineExpirationDate;
    /**
     * isCreditExpired treats null as not expired and reports expiry only when this date is
     * strictly before the current date, with no rounding to the day.
     */
    private Date             trkclineCreditExpirationDate;
    /**
     * isInsuranceExpired applies the same rules as the agreement expiration date: null means
     * never, and a date of today is not yet expired.
     */
    private Date			 trkclineInsuranceExpirationDate;
    private TrkcStatusEnum   trkclineStatus;
    private Boolean          trkclineIsHouseTrucker;
    private Date             trkclineCreated;
    private String           trkclineCreator;
    private Date             trkclineChanged;
    private String           trkclineChanger;
    /**
     * The subclass constructor starts this at ACTIVE; validateChanges reads its prior value to
     * tell an OBSOLETE agreement being restored apart from a new duplicate.
     */
    private LifeCycleStateEnum trkclineLifeCycleState;
    /**
     * Together with trkclineLine this pair identifies the agreement; validateChanges checks the
     * pair for duplicates only when both are set.
     */
    private TruckingCompany  trkclineTrkco;
    private LineOperator     trkclineLine;
    /**
     * Raw set whose elements isMoveRestricted casts to TruckingCompanyLineRestriction; that method
     * iterates it with no null check, so it must be non-null when restrictions are tested.
     */
    private Set              trkclineRestrictions;


    /*
     * (non-Javadoc)
     * @see HibernatingEntity#getPrimaryKey()
     */
    @Override
    public Serializable getPrimaryKey() {
        return getTrkclineGkey();
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        Object id = this.getTrkclineGkey();
        // An unsaved agreement, with no gkey, equals only itself, so two new agreements for the
        // same company and line stay distinct.
        if (id == null) {
            return false;
        }

        // instanceof accepts subclasses such as TruckingCompanyLine, so equality rests on the gkey
        // alone, not on the exact class.
        if (!(other instanceof TruckingCompanyLineHbr)) {
            return false;
        }

        TruckingCompanyLineHbr that = (TruckingCompanyLineHbr) other;
        return ((id.equals(that.getTrkclineGkey())));
    }


    @Override
    public int hashCode() {
        Object id = this.getTrkclineGkey();
        // Falls back to the identity hash while the gkey is null, matching equals; once a gkey is
        // assigned the hash becomes the gkey's, so the value differs before and after saving.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }


    // ------------------------ Properties ---------------------

    public Long getTrkclineGkey() {
        return trkclineGkey;
    }

    protected void setTrkclineGkey(final Long inGkey) {
        trkclineGkey = inGkey;
    }

    public String getTrkclineAliasId() {
        return trkclineAliasId;
    }

    protected void setTrkclineAliasId(final String inAliasId) {
        trkclineAliasId = inAliasId;
    }


    /**
     * Gets the expiration date.
     */
    public Date getTrkclineExpirationDate() {
        return trkclineExpirationDate;
    }

    protected void setTrkclineExpirationDate(final Date inExpDate) {
        trkclineExpirationDate = inExpDate;
    }

    /**
     * Gets the credit expiration date
     */
    public Date getTrkclineCreditExpirationDate() {
        return trkclineCreditExpirationDate;
    }

    protected void setTrkclineCreditExpirationDate(final Date inCreditExpDate) {
        trkclineCreditExpirationDate = inCreditExpDate;
    }

    /**
     * Gets the insurance expiration date.
     */
    public Date getTrkclineInsuranceExpirationDate() {
		return trkclineInsuranceExpirationDate;
	}

	protected void setTrkclineInsuranceExpirationDate(
			Date trkclineInsuranceExpirationDate) {
		this.trkclineInsuranceExpirationDate = trkclineInsuranceExpirationDate;
	}

    /**
     * Gets the TrkcStatus status.
     */
    public TrkcStatusEnum getTrkclineStatus() {
        return trkclineStatus;
    }

    protected void setTrkclineStatus(final TrkcStatusEnum inStatus) {
        trkclineStatus = inStatus;
    }

    /**
     * Indicates if this is a line house trucker.
     */
    public Boolean getTrkclineIsHouseTrucker() {
        return trkclineIsHouseTrucker;
    }

    protected void setTrkclineIsHouseTrucker(final Boolean inIsHouseTrucker) {
        trkclineIsHouseTrucker = inIsHouseTrucker;
    }

    public Date getTrkclineCreated() {
        return trkclineCreated;
    }

    protected void setTrkclineCreated(final Date inCreated) {
        trkclineCreated = inCreated;
    }

    public String getTrkclineCreator() {
        return trkclineCreator;
    }

    protected void setTrkclineCreator(final String inCreator) {
        trkclineCreator = inCreator;
    }

    public Date getTrkclineChanged() {
        return trkclineChanged;
    }

    protected void setTrkclineChanged(final Date inChanged) {
        trkclineChanged = inChanged;
    }

    public String getTrkclineChanger() {
        return trkclineChanger;
    }

    protected void setTrkclineChanger(final String inChanger) {
        trkclineChanger = inChanger;
    }

    public LifeCycleStateEnum getTrkclineLifeCycleState() {
        return trkclineLifeCycleState;
    }

    /**
     * The subclass constructor and its setLifeCycleState route the life-cycle state through this
     * setter, which is public unlike the others.
     */
    public void setTrkclineLifeCycleState(final LifeCycleStateEnum inLifeCycleState) {
        trkclineLifeCycleState = inLifeCycleState;
    }

    /**
     * Gets the trkco domain object.
     * @return the trkco domain object
     */
    public TruckingCompany getTrkclineTrkco() {
        return trkclineTrkco;
    }

    /**
     * Sets the trucking company domain object.
     * @param inTrkco - the trucking company object
     */
    protected void setTrkclineTrkco(final TruckingCompany inTrkco) {
        trkclineTrkco = inTrkco;
    }

    /**
     * Gets the line domain object for this relation.
     * @return the line domain object
     */
    public LineOperator getTrkclineLine() {
        return trkclineLine;
    }

    /**
     * Sets the line domain object for this relation.
     * @param inLine - the line domain object
     */
    protected void setTrkclineLine(final LineOperator inLine) {
        trkclineLine = inLine;
    }

    public Set getTrkclineRestrictions() {
        return trkclineRestrictions;
    }

    protected void setTrkclineRestrictions(Set trkclineRestrictions) {
        this.trkclineRestrictions = trkclineRestrictions;
    }
}
