/*
 * Shows the carrier visit number on an archived truck transaction form. The number is removed from
 * the fields the base form fetches and is filled in afterward by two lookups: the transaction's
 * carrier visit gkey, then that visit's number.
 */
package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.road.RoadArchiveField;

import java.io.Serializable;

public class ArchiveTransactionFormController extends FormController {

	@Override
	protected void afterValuesAssigned() {
		Serializable arTranGkey = getEntityGkey();
		
		Serializable cvGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(
				"ArchiveTruckTransaction", arTranGkey,
				RoadArchiveField.AR_TRAN_CARRIER_VISIT_GKEY);

		// The visit number is read from the CarrierVisit entity using the gkey found in the
		// previous lookup.
		Long nbr = 
			(Long) FrameworkPresentationUtils.getEntityFieldValue(
				"CarrierVisit", cvGkey,
				ArgoField.CV_VISIT_NBR);
		
		getFormWidget(ArgoField.CV_VISIT_NBR).setValue(nbr);
		
	}

	/**
	 * The carrier visit number is not fetched with the entity; it is looked up in afterValuesAssigned
	 */
	@Override
	public MetafieldIdList getMetafieldsToFetch() {
		MetafieldIdList fields = super.getMetafieldsToFetch();
		fields.remove(ArgoField.CV_VISIT_NBR);
		return fields;
	}
	
	
}
