package com.talbero.road.presentation.util;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.presentation.ItineraryLovKey;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.orders.OrdersField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.presentation.controller.GateFormController;

import java.io.Serializable;

/**
 * Fills gate transaction form widgets from inspections, equipment orders and carrier visits.
 */
public class GateFormTransactionPopulator {

	private IFormController _ttFormControllerController;
	private FieldChanges _fieldValues;
	private GateFormController _gateFormController;

	private void populateFieldsFromChsInspection(TranSubTypeEnum inSubTypeEnum) {
		// Only these four subtypes copy inspection data. Any other subtype, or null, leaves the
		// form unchanged.
		if (TranSubTypeEnum.RE.equals(inSubTypeEnum) || TranSubTypeEnum.RI.equals(inSubTypeEnum) || TranSubTypeEnum.RM.equals(inSubTypeEnum) || TranSubTypeEnum.RC.equals(inSubTypeEnum)) {
            //Get the Chassis Number
			ICarinaWidget widget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_NBR);
			if (widget != null) {
				String chsId = (String)widget.getValue();
				// With no chassis number there is nothing to search by, so no request is sent.
				if (chsId != null) {
					BizRequest req = new BizRequest(getUserContext());
					req.setParameter(RoadField.INSP_EQ_ID.getFieldId(), chsId);

					CrudOperation crud = new CrudOperation(null, 5, "RoadInspection", null, null);
					req.addCrudOperation(crud);

					BizResponse response = CrudDelegate.executeBizRequest(req, "rodFindRecentInspectionByEqId");

					ValueObject inspVao = response.getValueObject("RoadInspection");

					// When the chassis has no recent inspection, nothing is copied and the form
					// keeps its current values.
					if (inspVao != null) {
						IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
						//Get damage values
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO), roadBizFacade.extractChassisDamages(getUserContext(), MessageCollectorFactory.createMessageCollector(), inspVao));
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO), roadBizFacade.extractAccessoryDamages(getUserContext(), MessageCollectorFactory.createMessageCollector(), inspVao));

						//Populate bundle info
						if (inspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO) != null) {
							setBundleWidgetFromInspection(inspVao);
						}

						//Carry over accessory number
						String accId = (String) inspVao.getFieldValue(RoadField.INSP_GENSET_ID);
						if(accId != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_NBR), accId);
						}

						//Carry over accessory type
						String accTypeId = (String) inspVao.getFieldValue(RoadBizMetafield.INSP_GENSET_TYPE_ID);
						if(accTypeId != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_TYPE_ID), accTypeId);
						}

						//Carry over notes
						String inspNotes = (String) inspVao.getFieldValue(RoadField.INSP_NOTES);
						// Notes go through the gate form controller instead of setValueForWidget.
						if(inspNotes != null) {
							_gateFormController.appendInspectionNotes(inspNotes, _ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES));
						}

						//Carry over Unit FlexString01
						String inspUnitFlexStr1 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING01);
						// Flex strings map one to one by number, 01 to 15. A new pair must keep
						// the same suffix on both sides.
						if(inspUnitFlexStr1 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING01), inspUnitFlexStr1);
						}
						//Carry over Unit FlexString02
						String inspUnitFlexStr2 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING02);
						if(inspUnitFlexStr2 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING02), inspUnitFlexStr2);
						}
						//Carry over Unit FlexString03
						String inspUnitFlexStr3 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING03);
						if(inspUnitFlexStr3 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING03), inspUnitFlexStr3);
						}
						//Carry over Unit FlexString04
						String inspUnitFlexStr4 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING04);
						if(inspUnitFlexStr4 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING04), inspUnitFlexStr4);
						}
						//Carry over Unit FlexString05
						String inspUnitFlexStr5 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING05);
						if(inspUnitFlexStr5 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING05), inspUnitFlexStr5);
						}
						//Carry over Unit FlexString06
						String inspUnitFlexStr6 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING06);
						if(inspUnitFlexStr6 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING06), inspUnitFlexStr6);
						}
						//Carry over Unit FlexString07
						String inspUnitFlexStr7 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING07);
						if(inspUnitFlexStr7 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING07), inspUnitFlexStr7);
						}
						//Carry over Unit FlexString08
						String inspUnitFlexStr8 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING08);
						if(inspUnitFlexStr8 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING08), inspUnitFlexStr8);
						}
						//Carry over Unit FlexString09
						String inspUnitFlexStr9 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING09);
						if(inspUnitFlexStr9 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING09), inspUnitFlexStr9);
						}
						//Carry over Unit FlexString10
						String inspUnitFlexStr10 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING10);
						if(inspUnitFlexStr10 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING10), inspUnitFlexStr10);
						}
						//Carry over Unit FlexString11
						String inspUnitFlexStr11 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING11);
						if(inspUnitFlexStr11 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING11), inspUnitFlexStr11);
						}
						//Carry over Unit FlexString12
						String inspUnitFlexStr12 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING12);
						if(inspUnitFlexStr12 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING12), inspUnitFlexStr12);
						}
						//Carry over Unit FlexString13
						String inspUnitFlexStr13 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING13);
						if(inspUnitFlexStr13 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING13), inspUnitFlexStr13);
						}
						//Carry over Unit FlexString14
						String inspUnitFlexStr14 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING14);
						if(inspUnitFlexStr14 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING14), inspUnitFlexStr14);
						}
						//Carry over Unit FlexString15
						String inspUnitFlexStr15 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING15);
						if(inspUnitFlexStr15 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING15), inspUnitFlexStr15);
						}

					}
				}
			}
		}
	}

	private void populateFieldsForBkg(TranSubTypeEnum inSubTypeEnum, boolean inSuppressNotification) {
		BizRequest req = new BizRequest(getUserContext());

        // Calling equals on the argument throws NullPointerException if inSubTypeEnum is null,
        // unlike the constant-first check in the inspection method. Other subtypes do nothing.
        if (inSubTypeEnum.equals(TranSubTypeEnum.RE) || inSubTypeEnum.equals(TranSubTypeEnum.RM) ||
            inSubTypeEnum.equals(TranSubTypeEnum.DM) || inSubTypeEnum.equals(TranSubTypeEnum.DC)) {
            if (_ttFormControllerController == null) {
				return;
			}
			// An RE form with neither an EQO nor an EQO number widget has nothing to look up by.
			if (_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO) == null && _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR) == null &&
			    inSubTypeEnum.equals(TranSubTypeEnum.RE)) {

				return;
			}

			String eqonbr = null;
			if (_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR) != null) {
				eqonbr = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR).getValue();
			}
			// A typed booking number takes precedence. The chosen EQO gkey is only used to derive
			// the number when the number field is empty.
			if (eqonbr == null) {
                if (_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO) == null) {
					return;
				}
				Long eqogkey = (Long) _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO).getValue();
				//Set the Operator for this booking;
				if (eqogkey != null) {
                    // The operator and item LOV are filled before the check below, so they are set
                    // even when the method then stops for a missing line.
                    Long linegkey = (Long) FrameworkPresentationUtils.getEntityFieldValue("EquipmentOrder", eqogkey, OrdersField.EQO_LINE);
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR), linegkey);
				}
				//Set the EQO item LOV
                if (_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM) != null) {
					if (eqogkey != null) {
						setEqoiLov(eqogkey);
					}
				}

                // Both the EQO and the line must have values before the order number is derived
                // from the gkey and the lookup runs.
                if (getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO)) == null || getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID)) == null) {
					return;
				}
				eqonbr = (String) FrameworkPresentationUtils.getEntityFieldValue("EquipmentOrder", eqogkey, InventoryField.EQBO_NBR);

			}
			//Get Line
			String bzuid = null;
			if (_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID) != null) {
				bzuid = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID).getValue();
			}

			req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), eqonbr);

			// The EQO gkey is blanked in the pending field changes, so from here on the order is
			// identified only by its number and line.
			_fieldValues.setFieldChange(RoadField.TRAN_EQO, null);

			setTransactionValuesByBkgNbr(eqonbr, bzuid, inSuppressNotification);

		}
    }

	private void setTransactionValuesByBkgNbr(String inEqoNbr, String inBzuId, boolean inSuppressNotification){
		String bzuid = inBzuId;
		// The number is written to the form before the lookup, so it stays even when no order
		// matches.
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR), inEqoNbr);
		// With no line given, the line comes from the container operator or, failing that, the
		// line widget's gkey, turned into a BZU id. If both are empty, the lookup runs with a null
		// line.
		if (inBzuId == null) {
			Long ctrOperator = null;
			if (_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR) != null) {
				ctrOperator = (Long) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR).getValue();
			}

			//If CTR OPR is null then set it as Bkg Line
			if (ctrOperator == null && _ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID) != null) {
				ctrOperator = (Long) _ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID).getValue();
			}

			//Get Bzu ID from the BZU GKEY
			if (ctrOperator != null) {
				bzuid = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", ctrOperator, ArgoRefField.BZU_ID);
			}
		}
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), inEqoNbr);
		req.setParameter(RoadField.TRAN_LINE_ID.getFieldId(), bzuid);

		//This is the API to be called
		req.setParameter("autoApiToCall", "findByBkgNbrAndLine");

		CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
		req.addCrudOperation(crud);

		// The response can hold a Booking, an EDO, an ERO and a RailOrder, but only one is
		// applied, in the order Booking, EDO, RailOrder, ERO. A rail order wins over an ERO even
		// though it is read after it. If none comes back, only the number set on the widget above
		// remains.
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
		ValueObject vao = response.getValueObject("Booking");
		ValueObject edovao = response.getValueObject("EquipmentDeliveryOrder");
		ValueObject erovao = response.getValueObject("EquipmentReceiveOrder");
		ValueObject rovao = response.getValueObject("RailOrder");

		if (vao != null) {
			populateValuesFromBkgVao(vao, inSuppressNotification);
            //Sets the EQOI as well
            setEqoiLov((Long) vao.getFieldValue(InventoryField.EQBO_GKEY));
		}
		else if (edovao != null)
		{
			populateValuesFromEdoVao(edovao, inSuppressNotification);
            //Sets the EQOI as well
            setEqoiLov((Long) edovao.getFieldValue(InventoryField.EQBO_GKEY));
		}
		else if(rovao != null)
		{
			populateValuesFromRoVao(rovao, inSuppressNotification);
			//Sets the EQOI as well
			setEqoiLov((Long) rovao.getFieldValue(InventoryField.EQBO_GKEY));
		}
		else if(erovao != null)
		{
			populateValuesFromEroVao(erovao, inSuppressNotification);
			//Sets the EQOI as well
			setEqoiLov(((Long) erovao.getFieldValue(InventoryField.EQBO_GKEY)));
		}
	}

	/**
	 * Only the first discharge point is refreshed. With no carrier visit selected, the POD list is
	 * left as it is.
	 */
	private void populateFieldsForPODs() {
		Long cvGkey = (Long) getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARRIER_VISIT));
		if (cvGkey == null) {
			return;
		}
        setPODLov(cvGkey, RoadField.TRAN_DISCHARGE_POINT1);
	}

    private void setPODLov(Serializable inCvGkey, MetafieldId inPod) {
		ICarinaWidget podWidget = _ttFormControllerController.getFormWidget(inPod);
		if (podWidget == null) {
			return;
		}
		// A widget that is not an LOV is left untouched.
		if (podWidget instanceof ICarinaLovWidget) {
			// The current text is read before the LOV key changes to the visit's outbound POD
			// itinerary. It is reselected only if the new list contains it.
			String value = podWidget.getUiValue();
			((ICarinaLovWidget) podWidget).setLovKey(new ItineraryLovKey(inCvGkey, "OB_POD"));
            String valueExists = ((ICarinaLovWidget) podWidget).getLov().findValue(getRequestContext(), value);
            if (value != null && valueExists != null) {
                podWidget.setValue(valueExists);
            }
        }
	}

    /**
     * Always targets the EQO item widget.
     */
    private void setEqoiLov(Serializable inEqoGkey){
        GateFormUtil.setEqoiLov(getUserContext(), _ttFormControllerController, RoadField.TRAN_EQO_ITEM, inEqoGkey);
    }

    /**
     * Clears the carrier visit and load point.
     */
    private void clearFieldsForRI() {
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARRIER_VISIT), null);
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_LOAD_POINT), null);
	}
}
