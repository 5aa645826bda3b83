/*
 * Domain entity for a trucking company, stored as a business unit that is given the haulier role
 * when constructed. Static finders query by id, SCAC or driver licence, and each of them filters
 * on the haulier role; the find-or-create helpers save a new company when the lookup finds none.
 * Instance methods look up, list and add line agreements keyed by the company and line gkeys, and
 * map the company's document medium code onto a DocMedia. Other methods compare expiry dates with
 * the current date from RoadBizUtil and block deletion while truck visits or drivers remain.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.BizFieldList;
import com.talbero.argo.business.security.ISecurable;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.util.DocMedia;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("serial")
public class TruckingCompany  extends TruckingCompanyHbr implements ISecurable {

	public static final String AGENCY_SCAC = "SCAC";
	public static final String AGENCY_BIC = "BIC";

	/**
	 * Each new instance gets the haulier role here, which is the role the finders in this class
	 * filter on.
	 */
	public TruckingCompany() {
		super();
		setBzuRole(BizRoleEnum.HAULIER);
	}

    public static TruckingCompany load(Serializable inGkey) {
        return (TruckingCompany)(Roastery.getHibernateApi().load(TruckingCompany.class, inGkey));
    }

    /**
     * Sets the id, applies default properties and saves through saveOrUpdate before returning. It
     * does not look for an existing company with the same id; the find-or-create methods do that
     * first.
     */
    public static TruckingCompany createTruckingCompany(String inTrkcId) {
        TruckingCompany trkc = new TruckingCompany();
        trkc.setBzuId(inTrkcId);
        trkc.initializeDefaultProperties();
        HibernateApi.getInstance().saveOrUpdate(trkc);
        return trkc;
    }

    public static TruckingCompany findOrCreateTruckingCompany(String inTrkcId) {
        TruckingCompany trkc = findTruckingCompany(inTrkcId);
        if (trkc == null) {
            trkc = createTruckingCompany(inTrkcId);
        }
        return trkc;
    }

    public BizFieldList getBizFieldList() {
        BizFieldList list = new BizFieldList();
        list.add(ArgoRefField.BZU_GKEY,BizRoleEnum.HAULIER); 
        return list;
    }

    /**
     * Works like findOrCreateTruckingCompany, but the lookup goes through
     * findTruckingCompanyProxy, which loads by primary key and throws when several hauliers share
     * the id.
     */
    public static TruckingCompany findOrCreateTruckingCompanyProxy(String inTrkcId) {
        TruckingCompany trkc = findTruckingCompanyProxy(inTrkcId);
        if (trkc == null) {
            trkc = createTruckingCompany(inTrkcId);
        }
        return trkc;
    }

    /**
     * A null id returns null without querying. Otherwise both the id and the haulier role must
     * match.
     */
    @Nullable
    public static TruckingCompany findTruckingCompany(String inTrkcId) {
        TruckingCompany trkc = null;
        if (inTrkcId != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompany")
                    .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ID, inTrkcId))
                    .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ROLE, BizRoleEnum.HAULIER));
            trkc = (TruckingCompany)(HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq));
        }
        return trkc;
    }

    public static List<TruckingCompany> findTruckingCompanyByScac(String inScacId) {
        DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompany")
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_SCAC, inScacId))
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ROLE, BizRoleEnum.HAULIER));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /**
     * Fetches only primary keys and then loads the match. Zero keys give null and one key gives
     * the loaded entity. Two or more keys throw a non-unique-result BizFailure that carries the
     * count and the query.
     */
    public static TruckingCompany findTruckingCompanyProxy(String inTrkcId) {
        DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompany")
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ID, inTrkcId))
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ROLE, BizRoleEnum.HAULIER));
        Serializable[] bzuGkey = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
        if ((bzuGkey == null) || (bzuGkey.length == 0)) {
            return null;
        }
        if (bzuGkey.length == 1) {
            return (TruckingCompany)(HibernateApi.getInstance().load(TruckingCompany.class, bzuGkey[0]));
        }
        throw BizFailure.create(FrameworkPropertyKeys.FRAMEWORK__NON_UNIQUE_RESULT, null, new Long(bzuGkey.length), dq);
    }

    public static List<TruckingCompany> findTruckingCompaniesByDriverLicense(String inDriverLicenseNbr) {
        DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompany")
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ROLE, BizRoleEnum.HAULIER))
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
        // There are three cases. If a driver is found, the query narrows to companies linked to
        // that driver. If the licence is non-empty but matches no driver, an empty list is
        // returned. If the licence is null or empty, no driver filter is added, so every active
        // haulier is returned.
        TruckDriver driver = TruckDriver.findDriverByLicNbr(inDriverLicenseNbr);
        if (driver != null) {
            dq.addDqPredicate(PredicateFactory.eq(RoadField.TRKC_TRUCK_DRIVER, driver.getDriverGkey()));
        } else if (inDriverLicenseNbr != null && inDriverLicenseNbr.length() > 0) {
            return new ArrayList<TruckingCompany>();
        }
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    public TruckingCompanyLine getLineAgreement(ScopedBizUnit inLine) {
        Long trkcBizUnitGkey = this.getBzuGkey();
        Long lineBizUnitGkey = inLine.getBzuGkey();

        DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompanyLine")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRKCLINE_TRKCO, trkcBizUnitGkey))
                .addDqPredicate(PredicateFactory.eq(RoadField.TRKCLINE_LINE, lineBizUnitGkey));

        // Only active agreements match here; getLineAgreementForTruckingCompany leaves this filter
        // off.
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return (TruckingCompanyLine)(HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq));
    }

    /**
     * Checks for the TruckingCompanyLine entity.
     * This call does not take into consideration the specific ObsoletableFilter.
     * This returns the TRKCLINE entity associated to the Trucking Company and line pair.
     * @param inLine
     * @return
     */
    public TruckingCompanyLine getLineAgreementForTruckingCompany(ScopedBizUnit inLine) {
        Long trkcBizUnitGkey = this.getBzuGkey();
        Long lineBizUnitGkey = inLine.getBzuGkey();

        DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompanyLine")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRKCLINE_TRKCO, trkcBizUnitGkey))
                .addDqPredicate(PredicateFactory.eq(RoadField.TRKCLINE_LINE, lineBizUnitGkey));

        return (TruckingCompanyLine)(HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq));
    }

    /**
     * No active filter is set, so this returns every agreement for this company whatever its
     * state.
     */
    public Collection getTrkcLineAgreements() {

        DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompanyLine")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRKCLINE_TRKCO, this.getBzuGkey()));

        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /**
     * Each code sets a different mix on inMedia: F fax, E email, P print, B fax and email, A all
     * three, C email and print, D fax and print. A null or any other code leaves inMedia
     * unchanged. The fax number and email address come from the business unit's contact.
     */
    public void determineDocMediums(DocMedia inMedia) {
        String trkcDocMedium = this.getTrkcDocMedium();
        if (trkcDocMedium != null) {
            if ("F".equals(trkcDocMedium)) {
                inMedia.setFaxNbr(this.getBzuCtct().getCtctFax());
            } else if ("E".equals(trkcDocMedium)) {
                inMedia.setEmailAddress(this.getBzuCtct().getCtctEmailAddress());
            } else if ("P".equals(trkcDocMedium)) {
                inMedia.setPrintFlag(true);
            } else if ("B".equals(trkcDocMedium)) {
                inMedia.setFaxNbr(this.getBzuCtct().getCtctFax());
                inMedia.setEmailAddress(this.getBzuCtct().getCtctEmailAddress());
            } else if ("A".equals(trkcDocMedium)) {
                inMedia.setFaxNbr(this.getBzuCtct().getCtctFax());
                inMedia.setEmailAddress(this.getBzuCtct().getCtctEmailAddress());
                inMedia.setPrintFlag(true);
            } else if ("C".equals(trkcDocMedium)) {
                inMedia.setEmailAddress(this.getBzuCtct().getCtctEmailAddress());
                inMedia.setPrintFlag(true);
            } else if ("D".equals(trkcDocMedium)) {
                inMedia.setFaxNbr(this.getBzuCtct().getCtctFax());
                inMedia.setPrintFlag(true);
            }
        }
    }



    /**
     * Compares the names of the lifecycle states, so it is true only when the state's name equals
     * the name of ACTIVE.
     */
    public boolean isActive(){
    	return getBzuLifeCycleState().getName()
                .compareTo(LifeCycleStateEnum.ACTIVE.getName()) == 0;
    }


     /**
     * An expiration date equal to today's date does not count as expired.
     * @return boolean that indicates whether insurance expiration date has passed.
     */
    public boolean isInsuranceExpired() {
        // The yyyy-MM-dd strings are compared first, so an expiry at any time on the current day
        // counts as not expired. Otherwise the full timestamps are compared. For example, an
        // expiry of yesterday at 23:59 is before now and counts as expired, while tomorrow at
        // 00:00 does not.
        boolean expired = false;
        if (this.getTrkcInsuranceExpiration() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String trkcInsuranceExpirationDate = sdf.format(this.getTrkcInsuranceExpiration());
            String date = sdf.format(RoadBizUtil.getDate());
            if (trkcInsuranceExpirationDate != null && trkcInsuranceExpirationDate.equals(date)){
                expired = false;
            }
            else if (this.getTrkcInsuranceExpiration().before(RoadBizUtil.getDate())) {
                expired = true;
            }
        }

        return expired;
    }

    /**
     * An expiration date equal to today's date does not count as expired.
     * @return boolean that indicates whether exam authorization expiration date has passed.
     */
    public boolean isExamAuthorizationExpired() {
        // Uses the same same-day rule as isInsuranceExpired, applied to the exam authorization
        // expiry.
        boolean expired = false;
        if (this.getTrkcExamAuthExpiration() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String trkcExamAuthExpirationDate = sdf.format(this.getTrkcExamAuthExpiration());
            String date = sdf.format(RoadBizUtil.getDate());
            if (trkcExamAuthExpirationDate != null && trkcExamAuthExpirationDate.equals(date)){
                expired = false;
            }
            else if (this.getTrkcExamAuthExpiration().before(RoadBizUtil.getDate())) {
                expired = true;
            }
        }

        return expired;
    }

    /**
     * An expiration date equal to today's date does not count as expired.
     * @return boolean that indicates whether seized cargo authorization expiration date has passed.
     */
    public boolean isSeizedCargoAuthorizationExpired() {
        // Uses the same same-day rule as isInsuranceExpired, applied to the seized cargo
        // authorization expiry.
        boolean expired = false;
        if (this.getTrkcSeizedCargoAuthExpiration() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String trkcSeizedCargoAuthExpirationDate = sdf.format(this.getTrkcSeizedCargoAuthExpiration());
            String date = sdf.format(RoadBizUtil.getDate());
            if (trkcSeizedCargoAuthExpirationDate != null && trkcSeizedCargoAuthExpirationDate.equals(date)){
                expired = false;
            }
            else if (this.getTrkcSeizedCargoAuthExpiration().before(RoadBizUtil.getDate())) {
                expired = true;
            }
        }

        return expired;
    }

    public Object getDriverTableKey() {
       return this.getBzuGkey();
    }

    public Object getTruckingCompanyLineTableKey() {
        return this.getBzuGkey();
    }

    /**
     * Walks the agreements already held in trkcLines rather than querying. It returns true at the
     * first agreement whose line equals inLine and whose house trucker flag is exactly TRUE; a
     * null flag counts as false.
     */
    public boolean isHouseTrucker(ScopedBizUnit inLine) {
       Set trkclines = this.getTrkcLines();
       if (trkclines != null) {
           for (Iterator it = trkclines.iterator(); it.hasNext();) {
               TruckingCompanyLine trkcline = (TruckingCompanyLine) it.next();
               ScopedBizUnit line = trkcline.getTrkclineLine();
               Boolean isHouseTrucker = trkcline.getTrkclineIsHouseTrucker();
               if (line != null && line.equals(inLine) && Boolean.TRUE.equals(isHouseTrucker)) {
                   return true;
               }
           }
       }
       return false;
    }

    public Object getRepAgentTableKey() {
       return this.getBzuGkey();
    }

    @Override
    protected void setBzuScac(String inScac) {
        super.setBzuScac(inScac);
    }

    @Override
    protected void setBzuBic(String inBic) {
        super.setBzuBic(inBic);
    }

    @Override
    public void setBzuName(String inName) {
        super.setBzuName(inName);
    }

	@Override
	public BizViolation validateDeletion(){
        // Starts from the superclass result and chains each new violation onto it, so that both
        // the truck visit and driver checks can be reported together.
        BizViolation bv = super.validateDeletion();

        //May not delete if there are truck visits
        if (this.getTrkcTrkVisitDtls() != null && !this.getTrkcTrkVisitDtls().isEmpty()) {
            bv = BizViolation.create(RoadPropertyKeys.TRUCKING_COMPANY_HAS_TRUCK_VISITS, bv, null);
        }
        
        //May not delete if there are truck drivers
        if (this.getTrkcDrivers() != null && !this.getTrkcDrivers().isEmpty()) {
            bv = BizViolation.create(RoadPropertyKeys.TRUCKING_COMPANY_HAS_TRUCK_DRIVERS, bv, null);
        }
		return bv;
	}

	
	public TruckingCompanyLine addLineAgreement(LineOperator inLine,Boolean inIsHouseTrucker) {
		// The lookup ignores the active filter, so an existing agreement for this line is reused
		// whatever its state.
		TruckingCompanyLine trkcLine = getLineAgreementForTruckingCompany(inLine);
		
		if (trkcLine == null) {
			Set trkcLines = getTrkcLines();
			
			// Creates and attaches the set when it is null so the new agreement has a collection
			// to join. The new agreement is linked to both the line and this company before it is
			// added.
			if (trkcLines == null) {
				trkcLines = new HashSet();
				setTrkcLines(trkcLines);
			}
			
			trkcLine = new TruckingCompanyLine();
			trkcLine.setTrkclineLine(inLine);
			trkcLine.setTrkclineTrkco(this);
		
			trkcLines.add(trkcLine);
		}
		
		//Always update HouseTruckerFlag
		trkcLine.setTrkclineIsHouseTrucker(inIsHouseTrucker);
		
		return trkcLine;
	}
	
	/**
	 * Trucking company notes are stored in the business unit's notes field, and setTrkcNotes
	 * writes the same field.
	 */
	public String getTrkcNotes() {
		return (this.getBzuNotes());
	}

    public Long getPriorityGroupTableKey() {
       return this.getBzuGkey();
    }

	protected void setTrkcNotes(String inTrkcNotes) {
		this.setBzuNotes(inTrkcNotes);
	}
	
	/**
	 * Returns true if the trucking company is a bonded Trucking company by default
	 * false otherwise
	 * @return boolean
	 */
	
	public boolean isBondedTruckingCompany (){
		// True when either carrier flag is Boolean true; a null flag counts as false, which the
		// null checks need before unboxing.
		return 	(this.getTrkcIsExamSiteCarrier()!=null && this.getTrkcIsExamSiteCarrier()) ||
				(this.getTrkcIsSeizedCargoCarrier()!=null && this.getTrkcIsSeizedCargoCarrier());
		
	}
}
