package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadField;
import com.talbero.road.business.apihandler.TruckGatePosition;

import java.util.Date;

/**
 * Represents an image taken of a truck visit.
 */
public class TruckVisitImage extends TruckVisitImageHbr implements IArchiveable {

	/**
	 * Generates a new truck visit image with the provided details.
	 */
	public static TruckVisitImage create(String inId, String inUrl, Date inCaptured) {
		TruckVisitImage tvimg = new TruckVisitImage();
		tvimg.setTvimgId(inId);
		tvimg.setTvimgUrl(inUrl);
		tvimg.setTvimgCaptured(inCaptured);
        // The facility comes from the calling thread's context, not from any argument.
        tvimg.setTvimgFacility(ContextHelper.getThreadFacility());
		Roastery.getHibernateApi().save(tvimg);
		return tvimg;
	}


	/**
	 * Finds an existing truck visit image using the provided details.
	 * Will also find an existing unowned image,
	 * and claim ownership for us if inTvdtls != null
	 */
	public static TruckVisitImage findOrCreate(String inId, String inUrl, Date inCaptured, TruckVisitDetails inTvdtls) {
		// First look for an image with this id already owned by inTvdtls. With a null inTvdtls
		// this is the same unowned lookup as the fallback below.
		TruckVisitImage tvimg = findById(inId, inTvdtls); // The image already in the db with our new id
		if (tvimg == null) {
			// Fall back to an image with this id and no owning truck visit, so an image recorded
			// before its visit is known can still be claimed.
			tvimg = findById(inId, null);  // An image ready to be picked up alone
			if (tvimg == null) {
				tvimg = create(inId, inUrl, inCaptured);
			}
			// Only images not already owned by this visit get attached. With a null inTvdtls a
			// found or new image stays unowned.
			if (inTvdtls != null) {
				inTvdtls.attachImage(tvimg);
			}
		}
		// keep the url latest in case we need an update
		tvimg.setTvimgUrl(inUrl);
		tvimg.setTvimgCaptured(inCaptured);
		return tvimg;
	}


	/**
	 * Returns the image with this id owned by inTvdtls, or the unowned one when inTvdtls is null.
	 * An image owned by a different visit is never returned.
	 */
	public static TruckVisitImage findById(String inId, TruckVisitDetails inTvdtls) {
		DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitImage")
				                  .addDqPredicate(PredicateFactory.eq(RoadField.TVIMG_ID, inId));
		if (inTvdtls != null) {
			dq.addDqPredicate(PredicateFactory.eq(RoadField.TVIMG_TRUCK_VISIT, inTvdtls.getCvdGkey()));
		} else {
			dq.addDqPredicate(PredicateFactory.isNull(RoadField.TVIMG_TRUCK_VISIT));
		}
		return (TruckVisitImage) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}


	public void setTvimgLocation(TruckGatePosition inTrkGatePos){
		Gate gate = Gate.findGateByGkey(inTrkGatePos.getGateGkey());
		String stageId = inTrkGatePos.getEffectiveStageId();
        // The exchange area is looked up only when the position carries an id; otherwise it is
        // stored as null.
        ExchangeArea xcharea = inTrkGatePos.getExchangeAreaId() != null ?
				ExchangeArea.findById(inTrkGatePos.getExchangeAreaId()) : null;
		setTvimgGate(gate);
		setTvimgStageId(stageId);
		setTvimgLane(inTrkGatePos.getLane());
		setTvimgExchangeAreaCaptured(xcharea);
	}


	/**
	 * Part of the IArchiveable interface
	 */
	@Override
	public Class getArchiveClass() {
		return ArchiveTruckVisitImage.class;
	}

	@Override
	public boolean doArchive() {
		// Every image is eligible for archiving.
		return true;
	}
}
