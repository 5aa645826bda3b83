package com.talbero.road.ulc.server.application.controller.form;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.presentation.ItineraryLovKey;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.orders.OrdersField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.IRoadBizFacade;

import java.io.Serializable;

/**
 * Fills gate transaction form widgets from server lookups: the recent chassis inspection, the
 * booking or order found by number, and the POD and order item lists. It works on _ttForm and
 * _fieldValues and reaches the view through _gateFormViewController.
 */
public class GateFormViewTransactionPopulator {
	/** Metafield form for transaction form. */
	private IMetafieldForm _ttForm;
	/** Field changes component for transaction form. */
	private FieldChanges _fieldValues;
	/** Reference the GateFormViewController for callbacks */
	private GateFormViewController _gateFormViewController;

	/**
	 * The method populate's gate form's value from chassis inspection
	 * @param inSubTypeEnum
	 */
	private void populateFieldsFromChsInspection(final TranSubTypeEnum inSubTypeEnum) {
		// Deliveries qualify only when the gate form view allows inspection prepopulation. RE, RI,
		// RM and RC always qualify.
		boolean isAllowPopulateInspection = false;
		if (_gateFormViewController.getGateFormView().isPrepopulateInspectionAllowed()){
            if(TransactionTypeUtil.isDelivery(inSubTypeEnum)){
                isAllowPopulateInspection = true;
            }
        }
        //Populate for receive transactions, or deliveries when prepopulation is allowed
		if ((TranSubTypeEnum.RE.equals(inSubTypeEnum) || TranSubTypeEnum.RI.equals(inSubTypeEnum) ||
				TranSubTypeEnum.RM.equals(inSubTypeEnum) || TranSubTypeEnum.RC.equals(inSubTypeEnum) || isAllowPopulateInspection)) {
			// Nothing is looked up unless the form shows a chassis number widget and it holds a
			// value.
			IFormWidget widget = _ttForm.getFormWidget(RoadField.TRAN_CHS_NBR);
			if (widget != null) {
				String chsId = (String) widget.getValue();
				if (chsId != null) {
					BizRequest req = new BizRequest(getUserContext());
					req.setParameter(RoadField.INSP_EQ_ID.getFieldId(),chsId);
					// The entity name here must match the key read from the response below, or the
					// inspection comes back as null.
					CrudOperation crud = new CrudOperation(null, 5, "RoadInspection", null, null);
					req.addCrudOperation(crud);
					BizResponse response = CrudDelegate.executeBizRequest(req, "rodFindRecentInspectionByEqId");
					ValueObject inspVao = (ValueObject) response.getValueObject("RoadInspection");
					
					// With no recent inspection for the chassis, the form is left as it was.
					if (inspVao != null) {							
						IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext
								.getBean("roadBizFacade");
						
						// Each extraction gets a new message collector, and its messages are not
						// read here.
						setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO), roadBizFacade
										.extractChassisDamages(getUserContext(), MessageCollectorFactory.createMessageCollector(),
												inspVao));

						setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO), roadBizFacade
										.extractAccessoryDamages(getUserContext(), MessageCollectorFactory.createMessageCollector(),
												inspVao));

						// If the inspection has a bundle, set the bundle widget
						if (inspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO) != null) {
							// Runs only when the inspection carries a bundle.
							setBundleWidgetFromInspection(inspVao);
						}
						

						// From here on, each inspection value is copied only when it is non-null,
						// so an absent value never clears what the form already holds.
						String accId = (String) inspVao.getFieldValue(RoadField.INSP_GENSET_ID);
						if (accId != null) {
							setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_NBR), accId);
						}

						String accTypeId = (String) inspVao.getFieldValue(RoadBizMetafield.INSP_GENSET_TYPE_ID);
						if (accTypeId != null) {
							setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_TYPE_ID), accTypeId);
						}

						String inspNotes = (String) inspVao.getFieldValue(RoadField.INSP_NOTES);
						if (inspNotes != null) {
							// Notes are appended to the transaction notes rather than replacing
							// them.
							_gateFormViewController.getGateFormView().appendInspectionNotes(inspNotes,_ttForm.getFormWidget(RoadField.TRAN_NOTES));
						}

						// Inspection unit flex strings 01 to 15 map one to one onto the unit flex
						// string widgets with the same number.
						String inspUnitFlexStr1 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING01);
						if (inspUnitFlexStr1 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING01), inspUnitFlexStr1);
						}

						String inspUnitFlexStr2 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING02);
						if (inspUnitFlexStr2 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING02), inspUnitFlexStr2);
						}

						String inspUnitFlexStr3 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING03);
						if (inspUnitFlexStr3 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING03), inspUnitFlexStr3);
						}

						String inspUnitFlexStr4 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING04);
						if (inspUnitFlexStr4 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING04), inspUnitFlexStr4);
						}

						String inspUnitFlexStr5 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING05);
						if (inspUnitFlexStr5 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING05), inspUnitFlexStr5);
						}

						String inspUnitFlexStr6 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING06);
						if (inspUnitFlexStr6 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING06), inspUnitFlexStr6);
						}

						String inspUnitFlexStr7 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING07);
						if (inspUnitFlexStr7 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING07), inspUnitFlexStr7);
						}

						String inspUnitFlexStr8 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING08);
						if (inspUnitFlexStr8 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING08), inspUnitFlexStr8);
						}

						String inspUnitFlexStr9 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING09);
						if (inspUnitFlexStr9 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING09), inspUnitFlexStr9);
						}

						String inspUnitFlexStr10 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING10);
						if (inspUnitFlexStr10 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING10), inspUnitFlexStr10);
						}

						String inspUnitFlexStr11 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING11);
						if (inspUnitFlexStr11 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING11), inspUnitFlexStr11);
						}

						String inspUnitFlexStr12 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING12);
						if (inspUnitFlexStr12 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING12), inspUnitFlexStr12);
						}

						String inspUnitFlexStr13 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING13);
						if (inspUnitFlexStr13 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING13), inspUnitFlexStr13);
						}

						String inspUnitFlexStr14 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING14);
						if (inspUnitFlexStr14 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING14), inspUnitFlexStr14);
						}

						String inspUnitFlexStr15 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING15);
						if (inspUnitFlexStr15 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING15), inspUnitFlexStr15);
						}
					} // Had entity in query
				} // if CHS Id
			} // Had widget
		} // Allowed tran type
	} // populateFieldsFromChsInspection

	/**
	 * Populates fields for booking.
	 * 
	 * @param inSubTypeEnum
	 *            The transaction sub-type.
	 * @param inSuppressNotification
	 *            whether or not to display a notification to the user
	 */
	private void populateFieldsForBkg(final TranSubTypeEnum inSubTypeEnum, boolean inSuppressNotification) {
		BizRequest req = new BizRequest(getUserContext());
		// Only RE, RM, DM and DC are handled. inSubTypeEnum must be non-null, because equals is
		// called on it.
		if (!inSubTypeEnum.equals(TranSubTypeEnum.RE) && !inSubTypeEnum.equals(TranSubTypeEnum.RM)
				&& !inSubTypeEnum.equals(TranSubTypeEnum.DM) && !inSubTypeEnum.equals(TranSubTypeEnum.DC)) {
			return;
		}
		if (_ttForm == null) {
			return;
		}
		// An RE form with neither order widget has nothing to resolve.
		if (_ttForm.getFormWidget(RoadField.TRAN_EQO) == null && _ttForm.getFormWidget(RoadField.TRAN_EQO_NBR) == null
				&& inSubTypeEnum.equals(TranSubTypeEnum.RE)) {
			return;
		}
		String eqonbr = null;
		// A typed order number takes precedence. The order gkey is consulted only when no number
		// is present.
		if (_ttForm.getFormWidget(RoadField.TRAN_EQO_NBR) != null) {
			eqonbr = (String) _ttForm.getFormWidget(RoadField.TRAN_EQO_NBR).getValue();
		}
		if (eqonbr == null) {
			if (_ttForm.getFormWidget(RoadField.TRAN_EQO) == null) {
				return;
			}
			Long eqogkey = (Long) _ttForm.getFormWidget(RoadField.TRAN_EQO).getValue();

			// Copy the order's line gkey to the container operator
			if (eqogkey != null) {
				// The order's line becomes the container operator, even when resolution stops at
				// the check below.
				Long linegkey = (Long) ViewHelper.getEntityFieldValue("EquipmentOrder", eqogkey,
						OrdersField.EQO_LINE);
				setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR), linegkey);
			}
			// Refresh the order item lov for this order
			if (_ttForm.getFormWidget(RoadField.TRAN_EQO_ITEM) != null && eqogkey != null) {
				// The order item list is refreshed for the chosen order before the line check, so
				// it is updated even if the method returns early.
				setEqoiLov(eqogkey);
			}
			// Both the order and the line must be set before the order number is resolved and the
			// full lookup runs.
			if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQO)) == null
					|| getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID)) == null) {
				return;
			}
			eqonbr = (String) ViewHelper.getEntityFieldValue("EquipmentOrder", eqogkey, InventoryField.EQBO_NBR);
		}
		String bzuid = _ttForm.getFormWidget(RoadField.TRAN_LINE_ID) != null ? (String) _ttForm.getFormWidget(
				RoadField.TRAN_LINE_ID).getValue() : null;
		req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), eqonbr);
		// Clear the equipment order field change; the order number is the link from here on
		_fieldValues.setFieldChange(RoadField.TRAN_EQO, null);
		setTransactionValuesByBkgNbr(eqonbr, bzuid,inSuppressNotification);
	} // populateFieldsForBkg

	/**
	 * Sets the transaction values based on booking number.
	 * 
	 * @param inEqoNbr
	 *            The equipment order number.
	 * @param inBzuId
	 *            The BZU ID.
	 * @param inSuppressNotification
	 *            whether or not to display a notification to the user
	 */
	private void setTransactionValuesByBkgNbr(String inEqoNbr, String inBzuId, boolean inSuppressNotification) {

		setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQO_NBR), inEqoNbr);

		// With no line ID given, the BZU ID is taken from the container operator. If that is
		// empty, the line ID widget is used instead.
		if (inBzuId == null) {
			Long ctrOperator = _ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR) != null ? (Long) _ttForm
					.getFormWidget(RoadField.TRAN_CTR_OPERATOR).getValue() : null;

			if (ctrOperator == null) {
				ctrOperator = _ttForm.getFormWidget(RoadField.TRAN_LINE_ID) != null ? (Long) _ttForm.getFormWidget(
						RoadField.TRAN_LINE_ID).getValue() : null;
			}
			if (ctrOperator != null) {
				inBzuId = (String) ViewHelper.getEntityFieldValue("ScopedBizUnit", ctrOperator, ArgoRefField.BZU_ID);
			}
		}

		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), inEqoNbr);
		req.setParameter(RoadField.TRAN_LINE_ID.getFieldId(), inBzuId);
		// Tells the auto-populate request which lookup to run.
		req.setParameter("autoApiToCall", "findByBkgNbrAndLine");
		CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
		req.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
		ValueObject vao = (ValueObject) response.getValueObject("Booking");
		ValueObject edovao = (ValueObject) response.getValueObject("EquipmentDeliveryOrder");
		ValueObject erovao = (ValueObject) response.getValueObject("EquipmentReceiveOrder");
		ValueObject rovao = (ValueObject) response.getValueObject("RailOrder");
		// Only the first match is applied, in this order: booking, delivery order, rail order,
		// then receive order. When none is found, only the order number widget has changed.
		if (vao != null) {
			populateValuesFromBkgVao(vao, inSuppressNotification);
			setEqoiLov((Long) vao.getFieldValue(InventoryField.EQBO_GKEY));
		} else if (edovao != null) {
			populateValuesFromEdoVao(edovao, inSuppressNotification);
			setEqoiLov((Long) edovao.getFieldValue(InventoryField.EQBO_GKEY));
		} else if (rovao != null) {
			populateValuesFromRoVao(rovao, inSuppressNotification);
			setEqoiLov((Long) rovao.getFieldValue(InventoryField.EQBO_GKEY));
		} else if (erovao != null) {
			populateValuesFromEroVao(erovao, inSuppressNotification);
			setEqoiLov((Long) erovao.getFieldValue(InventoryField.EQBO_GKEY));
		}

	} // setTransactionValuesByBkgNbr

	/**
	 * Populates fields for PODs.
	 */
	private void populateFieldsForPODs() {
		// Without a carrier visit there is no itinerary to list PODs from.
		Long cvGkey = (Long) getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CARRIER_VISIT));
		if (cvGkey == null) {
			return;
		}
		// Only discharge point 1 is re-keyed.
		setPODLov(cvGkey, RoadField.TRAN_DISCHARGE_POINT1);
	} // populateFieldsForPODs

	/**
	 * Looks up the POD lov key designated by pod field. The cvgkey must be provided.
	 * @param inPod
     */
	private void setPODLov(final Serializable inCvGkey, MetafieldId inPod) {
		IFormWidget podWidget = _ttForm.getFormWidget(inPod);
		if (podWidget == null) {
			return;
		}
		// Only the LOV widget case is handled here.
		podWidget.accept(new AbstractFormWidgetVisitor() {
			@Override
			public void visit(AbstractLovFormWidget inFormWidget) {
				// The displayed value is read before the LOV key is switched, so it can be looked
				// up again in the new list.
				String value = inFormWidget.getUiValue();
				// The list is keyed by the carrier visit's itinerary, which ties the choices to
				// that visit.
				inFormWidget.setLovKey(new ItineraryLovKey(inCvGkey, "OB_POD"));
				String valueExists = inFormWidget.getLov().findValue(GateFormViewTransactionPopulator.this.getRequestContext(), value);
				// The value is re-selected only if the new itinerary list contains it.
				if (value != null && valueExists != null) {
					inFormWidget.setValue(valueExists);
				}
			}
		});
	}
	/**
	 *  Sets the order item lov. Provide the Long value of the eqogKey.
	 * @param inEqoGkey
	 */
	private void setEqoiLov(Serializable inEqoGkey) {
		// The order item LOV is rebuilt for this order gkey.
		GateFormUtil.setEqoiLov(getUserContext(), _ttForm, RoadField.TRAN_EQO_ITEM, inEqoGkey);
	}

	/**
	 * Clears the carrier visit and load point values for RI transactions.
	 */
	private void clearFieldsForRI() {		
		// RI transactions clear the carrier visit and load point.
		setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CARRIER_VISIT), null);
		setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_LOAD_POINT), null);
	}
}
