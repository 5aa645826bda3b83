package com.talbero.road.presentation.controller;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Truck;
import com.talbero.road.presentation.IConfigurableGateFormController;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.RoadPresentationUtils;
import com.talbero.road.web.RoadGuiMetafield;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

/**
 * Fills the form of a transaction subtype from a stored transaction. Each widget is filled from
 * the transaction first and then from the looked-up unit or truck.
 */
public class ConfigurableGateFormController extends FormController implements IRoadGroovyConsts, IConfigurableGateFormController {

	private static final Logger LOGGER = Logger.getLogger(ConfigurableGateFormController.class);
	protected TranSubTypeEnum _selectedTransactionType;
	private boolean _wasTrouble;

	/**
	 * Does nothing when the subtype has no form controller or inTranVao is null. Values go only
	 * into widgets that are still empty or false, so values already shown are kept. A failure on
	 * one widget is logged and the loop moves on to the next.
	 */
	protected void populatePanel(TranSubTypeEnum inSubType, ValueObject inVao, ValueObject inTranVao, Long inTranGkey) {

		ValueObject inspVao = null;
		FormController formController = getTranSubTypeFormController(inSubType);
		if (formController != null) {
			if (inTranVao != null) {
				ICarinaWidget[] tranFormWidgets = formController.getFormWidgets();
				Double tempRequired = null;
				Double ventRequired = null;
				VentUnitEnum ventUnit = null;
				Double hmdtyRequired = null;
				Double o2Required = null;
				Double co2Required = null;
				String containerId = null;
				ValueObject unitvao = null;
				ValueObject truckvao = null;
				Truck truck = null;

				// TRAN_CTR_NBR wins over TRAN_CTR_NBR_ASSIGNED, but only when the form also has a
				// widget for that field. With neither, no unit is looked up and unitvao stays
				// null.
				if (inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR) != null && formController.getFormWidget(RoadField.TRAN_CTR_NBR) != null) {
					containerId = (String)inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR);
				} else if (inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED) != null && formController.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED) != null) {
					containerId = (String)inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED);
				}
				if (containerId != null) {
					// The lookup uses _selectedTransactionType, not inSubType, and trims the
					// number first.
					unitvao = RoadDelegate.populateUnitByCtrNbr(getRequestContext().getUserContext(), containerId.trim(), _selectedTransactionType);
				}

				String bblkUnitId = (String) inTranVao.getFieldValue(RoadField.TRAN_UNIT_ID);
				if (bblkUnitId != null) {
					RoadPresentationUtils.populateFieldsForBblkUnit(formController, bblkUnitId);
				}
				//	populating truck attributes
				if (inVao.getFieldValue(RoadField.TVDTLS_TRUCK_ID) != null || inVao.getFieldValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR) != null) {
					BizRequest req = new BizRequest(getUserContext());
					if (inVao.getFieldValue(RoadField.TVDTLS_TRUCK_ID) != null && getFormWidget(RoadField.TVDTLS_TRUCK_ID) != null && getFormWidget(RoadField.TVDTLS_TRUCK_ID).getValue() != null) {
						req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), (String)getFormWidget(RoadField.TVDTLS_TRUCK_ID).getValue());
					}
					// The licence number is sent only when inVao has no truck id, so a truck id
					// always takes precedence.
					if (inVao.getFieldValue(RoadField.TVDTLS_TRUCK_ID) == null && inVao.getFieldValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR) != null) {
						if (getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR) != null && getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getValue() != null) {
							req.setParameter(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId(), (String)getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getValue());
						}
					}
					// The trucking company is added to narrow the lookup only when truck ids are
					// not unique.
					if (!isTruckIdUnique() && getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue() != null) {
						req.setParameter(RoadField.TVDTLS_TRK_COMPANY.getFieldId(), (Long)getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue());
					}
					// truckvao stays null whenever this request is not made.
					BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulateTruck");
					truckvao = response.getValueObject("Truck");
				}
				// Branch order matters: the first metafield that matches decides the value.
				for (int i = 0; i < tranFormWidgets.length; i++) {
					try {
						Object widgetValue;
						ICarinaWidget formWidget = tranFormWidgets[i];
						MetafieldId metafieldId = formWidget.getMetafieldId();
						UserContext userContext = getUserContext();
						// The transaction's trucking company wins. Otherwise the company from the
						// truck visit values is used.
						if (RoadField.TRAN_TRUCKING_COMPANY.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_TRUCKING_COMPANY) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_TRUCKING_COMPANY);
							} else {
								widgetValue = inVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY);
							}
						} else if (RoadField.TRAN_TRUCK_TARE_WEIGHT.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_TRUCK_TARE_WEIGHT) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_TRUCK_TARE_WEIGHT);
							} else {
								widgetValue = truckvao.getFieldValue(RoadField.TRUCK_TARE_WEIGHT);
							}
						} else if (RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION.equals(metafieldId)) {
							if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION);
							} else {
								widgetValue = null;
							}
						} else if (RoadBizMetafield.T_TRAN_CTR_DMG_VAO.equals(metafieldId)) {
							widgetValue = getTransactionDamage(userContext, inTranVao, RoadField.TRAN_CTR_DMG);
						} else if (RoadBizMetafield.T_TRAN_CRG_DMG_VAO.equals(metafieldId)) {
							// Cargo damages are loaded only for the DB subtype. For any other
							// subtype the widget gets null.
							if (TranSubTypeEnum.DB.equals(_selectedTransactionType)) {
								BizResponse res = getTransactionCargoDamages(userContext, inTranGkey);
								// An empty result becomes null, as with bundles and hazards below.
								widgetValue = res.getValueObjects().isEmpty() ? null : res.getValueObjects();
							} else {
								widgetValue = null;
							}
						} else if (RoadBizMetafield.T_TRAN_CHS_DMG_VAO.equals(metafieldId)) {
							widgetValue = getTransactionDamage(userContext, inTranVao, RoadField.TRAN_CHS_DMG);
						} else if (RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO.equals(metafieldId)) {
							widgetValue = getTransactionDamage(userContext, inTranVao, RoadField.TRAN_CTR_ACC_DAMAGE);
						} else if (RoadGuiMetafield.T_TRAN_BILL_OF_LADING.equals(metafieldId)) {
							// The widget is given the transaction's UFV, and only when the goods
							// bill of lading number is present.
							String blNbr = (String)inTranVao.getFieldValue(RoadCompoundField.TRAN_UNIT_GOODS_BL);
							if (blNbr != null) {
								widgetValue = inTranVao.getFieldValue(RoadCompoundField.TRAN_UFV);
							} else {
								widgetValue = null;
							}
						} else if (RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO.equals(metafieldId)) {
							widgetValue = getTransactionDamage(userContext, inTranVao, RoadField.TRAN_CHS_ACC_DAMAGE);
						} else if (RoadBizMetafield.T_TRAN_BNDLE_VAO.equals(metafieldId)) {
							BizResponse res = getTransactionBundles(userContext, inTranGkey);
							widgetValue = res.getValueObjects().isEmpty() ? null : res.getValueObjects();
						} else if (RoadBizMetafield.T_TRAN_PLACARD_VAO.equals(metafieldId)) {
							widgetValue = getTransactionPlacards(userContext, inTranGkey);
						} else if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId)) {
							// The required reefer settings are kept for prepopulateInspectionInfo
							// at the end. They stay null unless the form has the reefer widget.
							widgetValue = getReeferVao(inTranVao, null, null, null, null, null, null, true);
							tempRequired = (Double)(inTranVao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED) != null ?
											   inTranVao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED) : null);
							ventRequired = (Double)(inTranVao.getFieldValue(RoadField.TRAN_VENT_REQUIRED) != null ?
												inTranVao.getFieldValue(RoadField.TRAN_VENT_REQUIRED) : null);
							ventUnit = (VentUnitEnum)(inTranVao.getFieldValue(RoadField.TRAN_VENT_UNIT) != null ?
												 inTranVao.getFieldValue(RoadField.TRAN_VENT_UNIT) : null);
							hmdtyRequired = (Double)(inTranVao.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED) != null ?
													inTranVao.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED) : null);
							o2Required = (Double)(inTranVao.getFieldValue(RoadField.TRAN_O2_REQUIRED) != null ?
												 inTranVao.getFieldValue(RoadField.TRAN_O2_REQUIRED) : null);
							co2Required = (Double)(inTranVao.getFieldValue(RoadField.TRAN_CO2_REQUIRED) != null ?
												  inTranVao.getFieldValue(RoadField.TRAN_CO2_REQUIRED) : null);
						} else if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId)) {
							widgetValue = getOogVao(inTranVao, true);
						} else if (RoadBizMetafield.T_TRAN_HAZ_VAO.equals(metafieldId)) {
							// The hazards lookup is keyed by the transaction's TRAN_HAZ value cast
							// to Long.
							BizResponse res = getTransactionHazards(userContext, (Long)inTranVao.getFieldValue(RoadField.TRAN_HAZ));
							widgetValue = res.getValueObjects().isEmpty() ? null : res.getValueObjects();
						} else if (RoadField.TRAN_CTR_OPERATOR.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_CTR_OPERATOR) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CTR_OPERATOR);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(RoadField.TRAN_CTR_OPERATOR);
							} else {
								widgetValue = null;
							}
						} else if (RoadField.TRAN_CTR_FREIGHT_KIND.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_CTR_FREIGHT_KIND) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CTR_FREIGHT_KIND);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FREIGHT_KIND);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING01.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING01) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING01);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING01);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING02.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING02) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING02);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING02);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING03.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING03) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING03);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING03);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING04.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING04) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING04);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING04);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING05.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING05) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING05);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING05);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING06.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING06) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING06);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING06);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING07.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING07) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING07);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING07);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING08.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING08) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING08);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING08);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING09.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING09) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING09);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING09);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING10.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING10) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING10);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING10);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING11.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING11) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING11);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING11);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING12.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING12) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING12);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING12);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING13.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING13) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING13);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING13);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING14.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING14) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING14);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING14);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING15.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING15) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING15);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING15);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING01.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING01) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING01);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING01));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING02.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING02) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING02);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING02));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING03.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING03) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING03);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING03));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING04.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING04) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING04);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING04));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING05.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING05) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING05);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING05));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING06.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING06) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING06);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING06));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING07.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING07) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING07);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING07));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING08.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING08) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING08);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING08));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING09.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING09) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING09);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING09));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING10.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING10) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING10);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING10));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_DATE01.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE01) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE01);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_DATE01));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_DATE02.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE02) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE02);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_DATE02));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_DATE03.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE03) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE03);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_DATE03));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_DATE04.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE04) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE04);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_DATE04));
							} else {
								widgetValue = null;
							}
						} else if (RoadField.TRAN_CTR_NBR_ASSIGNED.equals(metafieldId)) {
							// An unset assigned container number falls back to TRAN_CTR_NBR.
							widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED) != null ? inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED) : inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR);
						} else if (RoadField.TRAN_CHS_NBR_ASSIGNED.equals(metafieldId)) {
							// The assigned chassis widget always shows TRAN_CHS_NBR.
							widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CHS_NBR);
						} else if (RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY) != null) {
								widgetValue = inTranVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
							} else {
								widgetValue = null;
							}
						} else if (RoadField.TRAN_EQO_ITEM.equals(metafieldId)) {
	                        // The list of values is set before the widget value is assigned below.
	                        // The same order is used for the BL item and cargo service order item.
	                        setEqoiLov();
							widgetValue = inTranVao.getFieldValue(RoadField.TRAN_EQO_ITEM);
						} else if (RoadField.TRAN_BL_ITEM.equals(metafieldId)) {
							setBlItemLov();
							widgetValue = inTranVao.getFieldValue(RoadField.TRAN_BL_ITEM);
						} else if (RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM.equals(metafieldId)) {
							setDoItemLov();
							widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
						} else if (RoadField.TRAN_CHS_NBR.equals(metafieldId)) {
							widgetValue = getChassisNumber(inTranVao);
						} else if (RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO.equals(metafieldId) ||
							RoadBizMetafield.TRAN_BL_ITEM_YARD_POS.equals(metafieldId)  ||
							RoadBizMetafield.T_TRAN_CRG_DMG_VAO.equals(metafieldId)) {
							widgetValue = null;
							formWidget.setVisible(false);
						} else if (RoadField.TRAN_BL_ITEM_QTY_MOVED.equals(metafieldId) && _selectedTransactionType != null &&
							TranSubTypeEnum.RB.equals(_selectedTransactionType)) {
							Double val = getTotalQuantityOnTruck(userContext, inTranGkey);
							widgetValue = val;
							ICarinaWidget moveQtyWidget = formController.getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
							if(moveQtyWidget != null) {
								// The cargo lots widget sets this same attribute from
								// TRAN_BL_ITEM_QTY_MOVED when the loop reaches it. Which value is
								// kept therefore depends on the order of the widgets.
								moveQtyWidget.setAttribute("initialCargoMoveQty", val);
							}
						} else {
							widgetValue = inTranVao.getFieldValue(metafieldId);
						}

						// Boolean.FALSE counts as empty, so an unchecked flag can still be set
						// from the transaction.
						if (formWidget.getValue() == null || Boolean.FALSE.equals(formWidget.getValue())) {
							boolean isOwenrsFlag = false;
							// The chassis-owned flag follows the transaction whenever the field is
							// present, even when its value is false. It uses the
							// DEFAULT_CHS_IS_OWNERS setting only when the field is absent.
							if (RoadField.TRAN_CHS_IS_OWNERS.equals(metafieldId)) {
									boolean defaultChsIsOwners = RoadConfig.DEFAULT_CHS_IS_OWNERS.isOn(userContext);
									boolean isTranChsOwners = Boolean.TRUE.equals(inTranVao.getFieldValue(RoadField.TRAN_CHS_IS_OWNERS));
									if(inTranVao.isFieldPresent(RoadField.TRAN_CHS_IS_OWNERS)){
										isOwenrsFlag = isTranChsOwners;
									}else {
										isOwenrsFlag = defaultChsIsOwners;
									}
							}
							/**
							*  Check the Owned radio button for the chassis
							*/
							if (isOwenrsFlag && RoadField.TRAN_CHS_IS_OWNERS.equals(metafieldId)) {
								formWidget.setValue(widgetValue, false);
							} else if (RoadField.TRAN_TRUCK_TARE_WEIGHT.equals(metafieldId) ||
										RoadField.TRAN_SCALE_WEIGHT.equals(metafieldId) ||
										RoadField.TRAN_CHS_TARE_WEIGHT.equals(metafieldId)) {
								formWidget.setValue(widgetValue, true);
								formWidget.fireEvent("onChange");
							} else {
								formWidget.setValue(widgetValue, true);
							}
							// The chassis and chassis accessory numbers fire onChange after being
							// set, unless _wasTrouble is true.
							if ((RoadField.TRAN_CHS_NBR.equals(metafieldId) ||
									RoadField.TRAN_CHS_ACC_NBR.equals(metafieldId)) &&
									!_wasTrouble) {
								formWidget.fireEvent("onChange");
							}
						}

						// The inspection is looked up from the container number value, and only
						// when prepopulating inspections is allowed. Otherwise inspVao stays null.
						if (metafieldId.equals(RoadField.TRAN_CTR_NBR) && isPrepopulateInspectionAllowed()) {
							inspVao = getInspectionByCtrId(userContext, (String)widgetValue);
						}
						// The transaction's moved quantity is kept as the starting quantity on the
						// cargo lots widget.
						if(metafieldId.equals(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO)){
							formWidget.setAttribute("initialCargoMoveQty", inTranVao.getFieldValue(RoadField.TRAN_BL_ITEM_QTY_MOVED));

						}
					} catch (Exception bv) {
						// The whole stack trace is logged, and the widget keeps whatever value it
						// had before the failure.
						LOGGER.error(ExceptionUtils.getStackTrace(bv));
					}
				}
				// With no unit found, onChange is fired on the container, weight and EQO widgets
				// so their own handlers run.
				if (unitvao == null) {
					ICarinaWidget widget = null;

					// The container number event is skipped only when _wasTrouble is true and the
					// transaction's status is TROUBLE.
					if (formController.getFormWidget(RoadField.TRAN_CTR_NBR) != null && (!_wasTrouble || !TranStatusEnum.TROUBLE.equals(inTranVao.getFieldValue(RoadField.TRAN_STATUS)))) {
						widget = formController.getFormWidget(RoadField.TRAN_CTR_NBR);
						widget.fireEvent("onChange");
					}
					if (formController.getFormWidget(RoadField.TRAN_TRUCK_TARE_WEIGHT) != null) {
						widget = formController.getFormWidget(RoadField.TRAN_TRUCK_TARE_WEIGHT);
						widget.fireEvent("onChange");
					}

					if (formController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT) != null) {
						widget = formController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT);
						widget.fireEvent("onChange");
					}

					if (formController.getFormWidget(RoadField.TRAN_EQO_NBR) != null) {
						widget = formController.getFormWidget(RoadField.TRAN_EQO_NBR);
						widget.fireEvent("onChange");
					}
				}
				// Both calls run even when unitvao or inspVao is null. They run after the loop
				// because the reefer values are collected inside it.
				prepopulatePreAdvisedUnitInfo(tranFormWidgets, unitvao);
				prepopulateInspectionInfo(tranFormWidgets, inspVao, tempRequired, ventRequired, ventUnit, hmdtyRequired,
										  o2Required, co2Required);

			}
		}
	}

}
