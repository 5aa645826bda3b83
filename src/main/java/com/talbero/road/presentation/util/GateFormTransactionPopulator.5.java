package com.talbero.road.presentation.util;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.ReleaseDocumentTypeEnum;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;
import org.jetbrains.annotations.Nullable;

/**
 * Fills widgets of the gate transaction form from lookups on orders, equipment types, containers,
 * chassis and business units. Most writers first check that the widget exists, because a form may
 * not declare every field.
 */
public class GateFormTransactionPopulator {
	private IFormController _ttFormControllerController;
	private FieldChanges _fieldValues;

	/**
	 * Populates release document specific fields.
	 */
	public void populateReleaseDocumentFields(ReleaseDocumentTypeEnum inReleaseDocumentType,
											  String inReleaseNbr,
											  TranSubTypeEnum inTranSubType) {

		// BL and GROUP both map to the import release number. Any other type, including null,
		// leaves the form unchanged.
		if (ReleaseDocumentTypeEnum.BL.equals(inReleaseDocumentType) || ReleaseDocumentTypeEnum.GROUP.equals(inReleaseDocumentType)) {
			populateFieldIfPresent(RoadField.TRAN_IMPORT_RELEASE_NBR, inReleaseNbr);
		} else if (ReleaseDocumentTypeEnum.BOOK.equals(inReleaseDocumentType)) {
			populateFieldIfPresent(RoadField.TRAN_EXPORT_RELEASE_NBR, inReleaseNbr);
			Serializable lineGkey = null;
			BizRequest req = new BizRequest(getUserContext());
			req.setParameter(RoadField.TRAN_EQO.getFieldId(), inReleaseNbr);

			ICarinaWidget lineWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_LINE);
			if (lineWidget != null) {
				lineGkey = (Serializable) lineWidget.getValue();
			}

			// With no line widget, or no line chosen, the booking is looked up by number alone.
			// Otherwise the lookup is narrowed to that line.
			if (lineGkey == null) {
				req.setParameter("autoApiToCall", "findByBkgNbr");
			} else {
				req.setParameter(RoadField.TRAN_LINE.getFieldId(), lineGkey);
				req.setParameter("autoApiToCall", "findByBkgNbrAndLine");
			}

			CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
			req.addCrudOperation(crud);

			BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
			ValueObject bkgVao = response.getValueObject("Booking");
			ValueObject edoVao = response.getValueObject("EquipmentDeliveryOrder");

			// A booking result takes precedence. An EDO is used only when no booking came back,
			// and if neither is found only the export release number is set.
			if (bkgVao != null) {
				Serializable eqoGkey = (Serializable) bkgVao.getFieldValue(InventoryField.EQBO_GKEY);
				String eqoNbr = (String) bkgVao.getFieldValue(InventoryField.EQBO_NBR);
				setEqoWidgetIfUnset(eqoGkey, eqoNbr, false);

				populateValuesFromBkgVao(bkgVao, false);
				// The gkey is cast to Long here, so it must be a Long. Any other Serializable type
				// raises ClassCastException.
				setEqoiLov((Long) bkgVao.getFieldValue(InventoryField.EQBO_GKEY));

			} else if (edoVao != null) {
				Serializable eqoGkey = (Serializable) edoVao.getFieldValue(InventoryField.EQBO_GKEY);
				String eqoNbr = (String) edoVao.getFieldValue(InventoryField.EQBO_NBR);
				setEqoWidgetIfUnset(eqoGkey, eqoNbr, false);

				populateValuesFromEdoVao(edoVao, false);
				setEqoiLov((Long) edoVao.getFieldValue(InventoryField.EQBO_GKEY));
			}

		}
	}

	/**
	 * Populates the field with given value, if it is present(displayed) on form.
	 */
	public void populateFieldIfPresent(MetafieldId inFieldId, String inValue) {
		ICarinaWidget widget = _ttFormControllerController.getFormWidget(inFieldId);
		// A field that is not on the form is silently skipped.
		if (widget != null) {
			widget.setValue(inValue);
		}
	}


	/**
	 * Populates the bill of lading widget with given value, if it is present(displayed) on form.
	 */
	public void populateBillOfLadingWidget(Serializable inValue) {
		ICarinaWidget widget = _ttFormControllerController.getFormWidget(RoadGuiMetafield.T_TRAN_BILL_OF_LADING);
		// A form without a bill of lading widget is silently skipped.
		if (widget == null) {
			return;
		}
		widget.setValue(inValue);
	}

	/**
	 * Populates the field with given value, if it is present(displayed) on form.
	 */
	public void populateFieldIfPresent(MetafieldId inFieldId, ValueObject inValue) {
		ICarinaWidget widget = _ttFormControllerController.getFormWidget(inFieldId);
		// A field that is not on the form is silently skipped.
		if (widget != null) {
			widget.setValue(inValue);
		}
	}

	/**
	 * Populates fields of the form with the truck details
	 */
	void populateValuesFromTruck(ValueObject inTruck) {
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadGuiMetafield.TRAN_TRUCK_TARE_WEIGHT), inTruck.getFieldValue(RoadField.TRUCK_TARE_WEIGHT));
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadGuiMetafield.TRAN_TRUCK_SAFE_WEIGHT), inTruck.getFieldValue(RoadField.TRUCK_SAFE_WEIGHT));

	}

	/**
	 * Populates the order fields for Default Move transactions, if the order widget is declared on the form.
	 */
	private void populateFieldsForDM(TranSubTypeEnum inSubTypeEnum) {
		// This runs only for DM subtypes and only when the order widget is declared.
		if (inSubTypeEnum.equals(TranSubTypeEnum.DM) && _ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY) != null) {
			populateFieldsForOrder(inSubTypeEnum, false);
		}
	}


	/**
	 * This method is called to populate the Commodity description.
	 * This populates the Commodity description from the commodity ID field.
	 */

	private void populateCommodityDescription(String inCmdyId) {
		// A null commodity id clears the description. An id with no matching Commodity leaves the
		// current description in place.
		if (inCmdyId == null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_COMMODITY_DESCRIPTION), null);
			return;
		}

		Serializable cmdygkey = FrameworkPresentationUtils.getEntityPrimaryKey("Commodity", inCmdyId, ArgoRefField.CMDY_ID);
		if (cmdygkey != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_COMMODITY_DESCRIPTION), FrameworkPresentationUtils.getEntityFieldValue("Commodity", cmdygkey, ArgoRefField.CMDY_DESCRIPTION));
		}
	}

	/**
	 * Loads the EQOIs of the trucking company's default order if no order is set.
	 */
	private void populateEqoiWithItemsFromGenericEDO() {
		// This requires both the order widget and the trucking company widget to be on the form.
		// Nothing is loaded when an order is already set.
		if (_ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY).getValue() == null) {
			String inTrkcGkey = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_TRUCKING_COMPANY).getValue();
			// The trucking company value is read as a String and parsed to a Long, so a
			// non-numeric value throws NumberFormatException.
			Long defaultEdo = (Long) FrameworkPresentationUtils.getEntityFieldValue("TruckingCompany", new Long(inTrkcGkey), RoadField.TRKC_DEFAULT_EDO);

			// If the trucking company has no default EDO, the order and its items are left as they
			// are.
			if (defaultEdo == null) {
				return;
			}
			setEqoWidgetIfUnset(defaultEdo, false);
			setEqoiLov(defaultEdo);
		}
	}

	/**
	 * Sets the gross weight field to the tare weight of the container type if the freight kind is empty.
	 */
	private void populateTareWeightFromFreightKind() {
		if (_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND) != null) {
			FreightKindEnum fke = (FreightKindEnum) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND).getValue();
			// Gross weight is replaced by the type's tare only for empty (MTY) freight. Other
			// freight kinds, and a null kind, keep the entered gross weight.
			if (FreightKindEnum.MTY.equals(fke)) {

				String eqType = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID) != null ? (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID).getValue() : null;

				if (eqType != null) {
					// An unknown type id leaves the gross weight unchanged.
					Serializable primaryKey = FrameworkPresentationUtils.getEntityPrimaryKey("EquipType", eqType, ArgoRefField.EQTYP_ID);
					if (primaryKey != null) {
						Double tareWeight = (Double) FrameworkPresentationUtils.getEntityFieldValue("EquipType", primaryKey, ArgoRefField.EQTYP_TARE_WEIGHT_KG);
						// This writes without checking for the widget, so the gross weight widget
						// must be on the form whenever the freight kind widget is.
						_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT).setValue(tareWeight);
					}
				}
			}
		}

	}


	/**
	 * Auto populates the container weight fields with tare and safe weights of the given container type.
	 * These fields are populated only if the container type is known and the weight widget is present and empty.
	 */
	private void populateWeightsFromCtrType(String inCtrTypeId) {
		if (inCtrTypeId != null) {
			// An unknown container type id leaves both weight widgets unchanged.
			Serializable eqTypeGkey = FrameworkPresentationUtils.getEntityPrimaryKey("EquipType", inCtrTypeId, ArgoRefField.EQTYP_ID);
			if (eqTypeGkey != null) {
				ICarinaWidget ctrTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
				// The container tare and safe weights are only filled when empty, so values the
				// user typed are kept.
				if (ctrTareWtWidget != null && ctrTareWtWidget.getValue() == null) {
					Double tareWeight = (Double) FrameworkPresentationUtils.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_TARE_WEIGHT_KG);
					ctrTareWtWidget.setValue(tareWeight);
				}
				ICarinaWidget ctrSafeWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_SAFE_WEIGHT);
				if (ctrSafeWtWidget != null && ctrSafeWtWidget.getValue() == null) {
					Double tareWeight = (Double) FrameworkPresentationUtils.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_SAFE_WEIGHT_KG);
					ctrSafeWtWidget.setValue(tareWeight);
				}
			}
		}
	}

	/**
	 * Auto populates the chassis weight fields with tare and safe weights of the given chassis type.
	 * The tare weight is replaced when it differs from the type's; the safe weight is filled only if empty.
	 */
	private void populateWeightsFromChsType(String inChsTypeId) {
		if (inChsTypeId != null) {
			// An unknown chassis type id leaves both weight widgets unchanged.
			Serializable eqTypeGkey = FrameworkPresentationUtils.getEntityPrimaryKey("EquipType", inChsTypeId, ArgoRefField.EQTYP_ID);
			if (eqTypeGkey != null) {
				ICarinaWidget chsTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT);
				Double tareWeight = (Double) FrameworkPresentationUtils.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_TARE_WEIGHT_KG);
				// The chassis tare is overwritten whenever it differs from the type's tare, while
				// the safe weight is only filled when empty. For example, a widget holding 3500.0
				// with a type tare of 3400.0 becomes 3400.0. If the type has no tare, a filled
				// widget is reset to null.
				if (chsTareWtWidget != null && (chsTareWtWidget.getValue() == null || !chsTareWtWidget.getValue().equals(tareWeight))) {
					chsTareWtWidget.setValue(tareWeight);
				}
				ICarinaWidget chsSafeWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_SAFE_WEIGHT);
				if (chsSafeWtWidget != null && chsSafeWtWidget.getValue() == null) {
					Double safeWeight = (Double) FrameworkPresentationUtils.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_SAFE_WEIGHT_KG);
					chsSafeWtWidget.setValue(safeWeight);
				}
			}
		}
	}

	/**
	 * Gets user context from portal/presentation current request context
	 *
	 * @return UserContext
	 */
	protected final UserContext getUserContext() {
		return getRequestContext().getUserContext();
	}


	/**
	 * Gets request context from portal/presentation current request context
	 *
	 * @return RequestContext
	 */
	protected final RequestContext getRequestContext() {
		return PresentationContextUtils.getRequestContext();
	}

	/**
	 * Auto populates weight fields from the container details.
	 */
	private void populateWeightsFromContainer() {
		String ctrNbr = null;
		ValueObject ctrVao = null;
		ICarinaWidget ctrWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR);
		ICarinaWidget ctrTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
		ICarinaWidget ctrSafeWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_SAFE_WEIGHT);

		if (ctrWidget != null) {
			ctrNbr = (String) ctrWidget.getValue();
			if (ctrNbr != null) {
				ctrVao = getCtrVao(ctrNbr);
			}
		}

		// Weights are copied only when a container was found. Each one fills its widget only if
		// that widget is present and empty.
		if (ctrNbr != null && ctrVao != null) {
            Double eqTareWt = (Double)ctrVao.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
            if (ctrTareWtWidget != null && ctrTareWtWidget.getValue() == null) {
                ctrTareWtWidget.setValue(eqTareWt);
            }
            Double eqSafeWt = (Double)ctrVao.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG);
            if (ctrSafeWtWidget != null && ctrSafeWtWidget.getValue() == null) {
                ctrSafeWtWidget.setValue(eqSafeWt);
            }
		}
	}

	/**
	 * Auto populates weight fields from the chassis details.
	 */
	private void populateWeightsFromChassis() {
		String chsNbr = null;
		ValueObject chsVao = null;
		ICarinaWidget chsWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_NBR);
		ICarinaWidget chsTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT);
		ICarinaWidget chsSafeWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_SAFE_WEIGHT);

		if (chsWidget != null) {
			chsNbr = (String) chsWidget.getValue();
			if (chsNbr != null) {
				chsVao = getChsVao(chsNbr);
			}
		}

		// Weights are copied only when a chassis was found. Each one fills its widget only if that
		// widget is present and empty.
		if (chsNbr != null && chsVao != null) {
			Double eqTareWt = (Double) chsVao.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);

			if (chsTareWtWidget != null && chsTareWtWidget.getValue() == null) {
				chsTareWtWidget.setValue(eqTareWt);
			}
			Double eqSafeWt = (Double) chsVao.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG);
			if (chsSafeWtWidget != null && chsSafeWtWidget.getValue() == null) {
				chsSafeWtWidget.setValue(eqSafeWt);
			}
		}
	}

	/**
	 * This delegates with a null subtype and a null owner, so the chassis details are fetched
	 * without a subtype and no owner is set.
	 */
	public void populateFieldsForChs(Long inEqOprGkey, Long inEqTypeGkey, Double inTareWt, Double inSafeWt ) {
		populateFieldsForChs(inEqOprGkey, inEqTypeGkey, inTareWt, inSafeWt, null);
	}

	/**
	 * This delegates with a null owner gkey.
	 */
	public void populateFieldsForChs(Long inEqOprGkey, Long inEqTypeGkey, Double inTareWt, Double inSafeWt, TranSubTypeEnum inSubType) {
		populateFieldsForChs(inEqOprGkey, inEqTypeGkey, inTareWt, inSafeWt, inSubType, null);
	}

	public void populateFieldsForChs(Long inEqOprGkey, Long inEqTypeGkey, Double inTareWt, Double inSafeWt, TranSubTypeEnum inSubType, Long inEqOwnerGkey) {

		String eqtypeId = null;
		if (inEqTypeGkey != null) {
		   eqtypeId =	(String) FrameworkPresentationUtils.getEntityFieldValue("EquipType", inEqTypeGkey, ArgoRefField.EQTYP_ID);
		}
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TYPE_ID), eqtypeId, true);
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT), inTareWt);
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_SAFE_WEIGHT), inSafeWt);

		//Update damages and accessory number from the chassis details
		ValueObject chsVao = RoadDelegate.populateDetailsByChsNbr(getUserContext(),
				(String) getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_NBR)), inSubType);
		if (chsVao != null) {
			if (_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO) != null) {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO), chsVao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO), true);
			}
			if (_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR) != null) {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR), chsVao.getFieldValue(RoadField.TRAN_CHS_ACC_NBR), true);
			}
			//Update BNDLE VAO
			if (_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO) != null) {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO), chsVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO), true);
			}
		}

		// The values are recorded in _fieldValues as well as on the widgets. Nulls are recorded
		// too, so a null type gkey records a null type id.
		_fieldValues.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, eqtypeId);
		_fieldValues.setFieldChange(RoadField.TRAN_CHS_TARE_WEIGHT, inTareWt);
		_fieldValues.setFieldChange(RoadField.TRAN_CHS_SAFE_WEIGHT, inSafeWt);

		String lineId = null;
		if (inEqOprGkey != null) {
			// The operator gkey is resolved to its ScopedBizUnit so that both the primary key and
			// the BZU_ID are available.
			DomainQuery dq = QueryUtils.createDomainQuery("ScopedBizUnit")
					.addDqField(ArgoRefField.BZU_ID)
					.addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_GKEY, inEqOprGkey));
			BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);

			ValueHolder vao = res.getValueObject("ScopedBizUnit");
			if (vao != null) {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_OPERATOR), vao.getEntityPrimaryKey());
				lineId = (String) vao.getFieldValue(ArgoRefField.BZU_ID);
				_fieldValues.setFieldChange(RoadField.TRAN_CHS_OPERATOR, vao.getEntityPrimaryKey());
			}

			// The line id is written only for RC. When no business unit matches the operator gkey,
			// lineId is null and the line widget is set to null.
			if(inSubType != null && TranSubTypeEnum.RC.equals(inSubType)) {
				setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID), lineId, true);
			}
		}
		// A null owner gkey skips the owner lookup, and the owner widget and field change are left
		// untouched.
		if (inEqOwnerGkey != null) {
			DomainQuery dq = QueryUtils.createDomainQuery("ScopedBizUnit")
					.addDqField(ArgoRefField.BZU_ID)
					.addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_GKEY, inEqOwnerGkey));
			BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);

			ValueHolder vao = res.getValueObject("ScopedBizUnit");
			if (vao != null) {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_OWNER), vao.getEntityPrimaryKey());
				_fieldValues.setFieldChange(RoadField.TRAN_CHS_OWNER, vao.getEntityPrimaryKey());
			}
		}

	}


	/**
	 * Gets the container value object for a given container number
	 */
	@Nullable
	private ValueObject getCtrVao(String inCtrNbr) {
		// A null number returns null without sending a request.
		if (inCtrNbr == null) {
			return null;
		}

		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), inCtrNbr);
		req.setParameter("autoApiToCall", "findByCtrNbr");
		CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
		req.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
		ValueObject vao = response.getValueObject("Container");
		return vao;
	}

	/**
	 * Gets the chassis value object for a given chassis number
	 */
	@Nullable
	private ValueObject getChsVao(String inChsNbr) {

		// A null number returns null without sending a request.
		if (inChsNbr == null) {
			return null;
		}
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_CHS_NBR.getFieldId(), inChsNbr);
		req.setParameter("autoApiToCall", "findByChsNbr");
		CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
		req.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
		ValueObject vao = response.getValueObject("Chassis");
		return vao;

	}

	/**
	 * Gets the chassis value object for a given assigned chassis number
	 */
	@Nullable
	private ValueObject getChsNbrAssignedVao(String inChsNbr) {

		// A null number returns null without sending a request.
		if (inChsNbr == null) {
			return null;
		}
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_CHS_NBR_ASSIGNED.getFieldId(), inChsNbr);
		req.setParameter("autoApiToCall", "findByChsNbrAssigned");
		// Unlike getCtrVao and getChsVao, this request carries no CrudOperation and looks up by
		// the assigned chassis number field.
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
		ValueObject vao = response.getValueObject("Chassis");
		return vao;
	}
}
