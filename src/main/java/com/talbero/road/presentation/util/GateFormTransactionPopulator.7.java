package com.talbero.road.presentation.util;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.presentation.controller.GateFormController;

import java.io.Serializable;

/**
 * Fills gate transaction form widgets from a container's latest inspection or from a unit's bundle
 * data.
 */
public class GateFormTransactionPopulator {

	/**
	 * The form whose widgets are filled. Every widget lookup on it may return null.
	 */
	private IFormController _ttFormControllerController;
	/**
	 * Supplies the prepopulate setting, note appending and the bundle damage registry.
	 */
	private GateFormController _gateFormController;

	/**
	 * For RE, RI and RM transactions, and for deliveries when prepopulating from inspection is allowed,
	 * fills the transaction form widgets from the most recent inspection of the entered container.
	 *
	 * @param inSubTypeEnum sub type of the transaction
	 */
	private void populateFieldsFromCtrInspection(TranSubTypeEnum inSubTypeEnum) {
		boolean isAllowPopulateInspection = false;
		// Deliveries are filled only when the gate form controller allows prepopulating from
		// inspection. RE, RI and RM transactions are always filled.
		if (_gateFormController.isPrepopulateInspectionAllowed() && TransactionTypeUtil.isDelivery(inSubTypeEnum)) {
			isAllowPopulateInspection = true;
		}
		// If none of these conditions holds, the form is left unchanged.
		if (TranSubTypeEnum.RE.equals(inSubTypeEnum) || TranSubTypeEnum.RI.equals(inSubTypeEnum) || TranSubTypeEnum.RM.equals(inSubTypeEnum) || isAllowPopulateInspection) {
			String ctrId = null;
			// The container number widget may be absent from this form. In that case ctrId stays
			// null and nothing is looked up.
			if (_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR) != null) {
				ctrId = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR).getValue();
			}
			if (ctrId != null) {
				BizRequest req = new BizRequest(getUserContext());
				req.setParameter(RoadField.INSP_EQ_ID.getFieldId(), ctrId);
				CrudOperation crud = new CrudOperation(null, 5, "RoadInspection", null, null);
				req.addCrudOperation(crud);
				// If no recent inspection exists for the container, inspVao is null and the form
				// keeps its current values.
				BizResponse response = CrudDelegate.executeBizRequest(req, "rodFindRecentInspectionByEqId");
				ValueObject inspVao = response.getValueObject("RoadInspection");
				if (inspVao != null) {
					// Fields are cleared only once an inspection has been found. Clearing earlier
					// would wipe the form even when there is nothing to copy into it.
					clearNecessaryFieldsForTransaction(true);
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR1), inspVao.getFieldValue(RoadField.INSP_SEAL_NBR1));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR2), inspVao.getFieldValue(RoadField.INSP_SEAL_NBR2));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR3), inspVao.getFieldValue(RoadField.INSP_SEAL_NBR3));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR4), inspVao.getFieldValue(RoadField.INSP_SEAL_NBR4));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CSC_DATE), inspVao.getFieldValue(RoadField.INSP_CSC_DATE));
					// The container type is overwritten only when the inspection has one. The
					// seal, weight and grade fields above are passed the inspection value even
					// when it is null.
					if (inspVao.getFieldValue(RoadField.INSP_EQTYP_ID) != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID), inspVao.getFieldValue(RoadField.INSP_EQTYP_ID));
					}
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT), inspVao.getFieldValue(RoadField.INSP_TARE_WT));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_SAFE_WEIGHT), inspVao.getFieldValue(RoadField.INSP_SAFE_WT));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQ_GRADE), inspVao.getFieldValue(RoadField.INSP_EQ_GRADE));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQ_FTR), inspVao.getFieldValue(RoadField.INSP_EQ_FTR));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_MNR_STATUS), inspVao.getFieldValue(RoadField.INSP_MNR_STATUS));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_MATERIAL), inspVao.getFieldValue(RoadField.INSP_EQ_MATERIAL));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IS_PLACARDED), inspVao.getFieldValue(RoadField.INSP_IS_PLACARDED));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IS_OOG), inspVao.getFieldValue(RoadField.INSP_IS_OOG));

					IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
					ValueObject[] damagesVao = roadBizFacade.extractContainerDamages(getUserContext(), MessageCollectorFactory.createMessageCollector(), inspVao);
					// The damaged flag is only ever set to true here. An inspection without
					// damages leaves it as it stood after the clear.
					if (damagesVao != null && damagesVao.length >= 1) {
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_IS_DAMAGED), true);
					}
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_BUILD_DATE), inspVao.getFieldValue(RoadField.INSP_CSC_MNF_DATE));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_CTR_DMG_VAO), damagesVao);
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO), roadBizFacade.extractAccessoryDamages(getUserContext(), MessageCollectorFactory.createMessageCollector(), inspVao));
					if (inspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO) != null) {
						setBundleWidgetFromInspection(inspVao);
					}
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_PLACARD_VAO), inspVao.getFieldValue(RoadBizMetafield.INSP_PLACARDS_VAO));
					ValueObject oogvao = null;
					// Inspection OOG values are Doubles and are truncated to whole Longs. For
					// example, 12.9 becomes 12 and -0.5 becomes 0.
					Double oogFront = (Double) inspVao.getFieldValue(RoadField.INSP_OOG_FRONT);
					Double oogBack = (Double) inspVao.getFieldValue(RoadField.INSP_OOG_BACK);
					Double oogLeft = (Double) inspVao.getFieldValue(RoadField.INSP_OOG_LEFT);
					Double oogRight = (Double) inspVao.getFieldValue(RoadField.INSP_OOG_RIGHT);
					Double oogTop = (Double) inspVao.getFieldValue(RoadField.INSP_OOG_TOP);
					oogvao = new ValueObject("TruckTransaction");
					// Only sides with a value are set, so a missing side stays absent from oogvao
					// rather than becoming zero.
					if (oogFront != null) {
						oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT, Long.valueOf(oogFront.longValue()));
					}
					if (oogBack != null) {
						oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, Long.valueOf(oogBack.longValue()));
					}
					if (oogLeft != null) {
						oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, Long.valueOf(oogLeft.longValue()));
					}
					if (oogRight != null) {
						oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, Long.valueOf(oogRight.longValue()));
					}
					if (oogTop != null) {
						oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, Long.valueOf(oogTop.longValue()));
					}
					// The OOG widget is left untouched when isAllNull reports the value object
					// empty. This keeps an inspection without OOG data from replacing it.
					if (!isAllNull(oogvao)) {
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_OOG_VAO), oogvao);
					}
					// A vent unit alone does not start reefer population. At least an observed
					// temperature, temperature setting or vent setting is needed.
					if ((inspVao.getFieldValue(RoadField.INSP_TEMP_OBSERVED) != null) ||
							(inspVao.getFieldValue(RoadField.INSP_TEMP_SETTING) != null) ||
							(inspVao.getFieldValue(RoadField.INSP_VENT_SETTING) != null)) {
						ValueObject reefervao = new ValueObject("TruckTransaction");
						reefervao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, inspVao.getFieldValue(RoadField.INSP_TEMP_OBSERVED));
						reefervao.setFieldValue(RoadField.TRAN_TEMP_SETTING, inspVao.getFieldValue(RoadField.INSP_TEMP_SETTING));
						reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inspVao.getFieldValue(RoadField.INSP_VENT_UNIT));
						reefervao.setFieldValue(RoadField.TRAN_VENT_SETTING, inspVao.getFieldValue(RoadField.INSP_VENT_SETTING));
						if (!isAllNull(reefervao)) {
							populateFieldsForReefer(reefervao);
						}
					}
					// The genset number and type are set only when present, so a null never
					// overwrites an entered value.
					String cccId = (String) inspVao.getFieldValue(RoadField.INSP_GENSET_ID);
					if (cccId != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_NBR), cccId);
					}
					Serializable accTypeId = (Serializable) inspVao.getFieldValue(RoadBizMetafield.INSP_GENSET_TYPE_ID);
					if (accTypeId != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_TYPE_ID), accTypeId);
					}

					// Each unit flex string is copied only when the inspection has a value for it.
					String inspUnitFlexStr1 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING01);
					if (inspUnitFlexStr1 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING01), inspUnitFlexStr1);
					}
					String inspUnitFlexStr2 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING02);
					if (inspUnitFlexStr2 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING02), inspUnitFlexStr2);
					}
					String inspUnitFlexStr3 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING03);
					if (inspUnitFlexStr3 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING03), inspUnitFlexStr3);
					}
					String inspUnitFlexStr4 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING04);
					if (inspUnitFlexStr4 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING04), inspUnitFlexStr4);
					}
					String inspUnitFlexStr5 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING05);
					if (inspUnitFlexStr5 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING05), inspUnitFlexStr5);
					}
					String inspUnitFlexStr6 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING06);
					if (inspUnitFlexStr6 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING06), inspUnitFlexStr6);
					}
					String inspUnitFlexStr7 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING07);
					if (inspUnitFlexStr7 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING07), inspUnitFlexStr7);
					}
					String inspUnitFlexStr8 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING08);
					if (inspUnitFlexStr8 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING08), inspUnitFlexStr8);
					}
					String inspUnitFlexStr9 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING09);
					if (inspUnitFlexStr9 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING09), inspUnitFlexStr9);
					}
					String inspUnitFlexStr10 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING10);
					if (inspUnitFlexStr10 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING10), inspUnitFlexStr10);
					}
					String inspUnitFlexStr11 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING11);
					if (inspUnitFlexStr11 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING11), inspUnitFlexStr11);
					}
					String inspUnitFlexStr12 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING12);
					if (inspUnitFlexStr12 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING12), inspUnitFlexStr12);
					}
					String inspUnitFlexStr13 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING13);
					if (inspUnitFlexStr13 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING13), inspUnitFlexStr13);
					}
					String inspUnitFlexStr14 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING14);
					if (inspUnitFlexStr14 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING14), inspUnitFlexStr14);
					}
					String inspUnitFlexStr15 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING15);
					if (inspUnitFlexStr15 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING15), inspUnitFlexStr15);
					}
					String inspNotes = (String) inspVao.getFieldValue(RoadField.INSP_NOTES);
					if (inspNotes != null) {
						// Inspection notes are appended to the transaction notes widget rather
						// than replacing its content.
						_gateFormController.appendInspectionNotes(inspNotes, _ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES));
					}
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TRUCK_POSITION), inspVao.getFieldValue(RoadField.INSP_POS_ON_TRUCK));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_DOOR_DIRECTION), inspVao.getFieldValue(RoadField.INSP_DOOR_DIRECTION));
				}
			}
		}
	}

	/**
	 * Copies the bundle type, number and damage of each inspection bundle into its transaction bundle fields,
	 * registers the bundle damages and sets the bundle widget.
	 */
	private void setBundleWidgetFromInspection(ValueObject inInspVao) {
		// The inspection bundle value objects are changed in place. The widget set at the end gets
		// this same array, carrying the added transaction bundle fields.
		ValueObject[] inspBundles = (ValueObject[]) inInspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO);
		if (inspBundles != null && inspBundles.length > 0) {
			for (final ValueObject inspBundle : inspBundles) {
				// setFieldIfNotPresent keeps any transaction bundle value already on the bundle.
				// The inspection value fills only the gaps.
				inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_EQUIP_TYPE, inspBundle.getFieldValue(RoadField.INSP_EQTYP_ID));
				String bundleNbr = (String) inspBundle.getFieldValue(RoadField.BNDL_EQ_ID);
				inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_NBR, bundleNbr);
				//set the bundle damages Valueholders
				ValueHolder[] inspBndlDmgs = (ValueHolder[]) inspBundle.getFieldValue(RoadBizMetafield.INSP_BNDLE_DMG_VAO);
				inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_DMG, inspBundle.getFieldValue(RoadField.BNDL_DMG));
				// Damages are registered by bundle number. A bundle without a number or without
				// damages is skipped.
				if (bundleNbr != null && inspBndlDmgs != null) {
					_gateFormController.setBundleDamagesValueHolderFromInsp(bundleNbr, inspBndlDmgs);
				}
			}
		}
		// The widget is set even when the inspection has no bundles, in which case it receives
		// that null or empty array.
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO), inInspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO));
	}

	/**
	 * Fills the bundle widgets from the bundles of the unit, registers the bundle damages and sets the bundle widget.
	 */
	private void setBundleWidgetFromUnit(ValueObject inUnitVao) {
		// The bundles are read from the unit value object under the inspection bundle key, as
		// value holders.
		ValueHolder[] unitBundles = (ValueHolder[]) inUnitVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO);
		if (unitBundles != null && unitBundles.length > 0) {
			for (final ValueHolder unitBundle : unitBundles) {
				String bundleNbr = (String) unitBundle.getFieldValue(RoadField.BNDL_EQ_ID);
				// The single-bundle widgets are overwritten on every pass, so with several bundles
				// the last one's number, type and damage remain.
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRANBUNDLE_NBR), bundleNbr);
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRANBUNDLE_EQUIP_TYPE), unitBundle.getFieldValue(RoadField.INSP_EQTYP_ID));
				// Set to true once per bundle. It is never set to false here, even when the unit
				// has no bundles.
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IS_BUNDLED), true);
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRANBUNDLE_DMG), unitBundle.getFieldValue(RoadField.BNDL_DMG));
				//set the bundle damages Valueholders
				ValueHolder[] inspBndlDmgs = (ValueHolder[]) unitBundle.getFieldValue(RoadBizMetafield.INSP_BNDLE_DMG_VAO);
				if (bundleNbr != null && inspBndlDmgs != null) {
					_gateFormController.setBundleDamagesValueHolderFromInsp(bundleNbr, inspBndlDmgs);
				}
			}
		}
		// As in the inspection case, the bundle widget is set from the unit's array even when it
		// is null or empty.
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO), inUnitVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO));
	}
}
