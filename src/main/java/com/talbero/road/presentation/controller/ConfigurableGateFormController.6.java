package com.talbero.road.presentation.controller;

import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.presentation.IConfigurableGateFormController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

/**
 * Gate form controller that loads a truck visit from one of several search keys and builds the
 * hazard, damage, out-of-gauge, reefer, placard and bundle data shown for a transaction. The
 * loadTruckVisit overloads all end in readTruckVisit, with null for any key the caller lacks.
 */
public class ConfigurableGateFormController extends FormController implements IRoadGroovyConsts,IConfigurableGateFormController {
    /**
     * The getter returns this same map instance, so changes made through it are seen here.
     */
    public Map<TranSubTypeEnum, Form> _tranSubTypeEnumFormMap = new HashMap<TranSubTypeEnum, Form>();

    // Screen Mid Panel Controller.
    protected FormController _midPanelFormController;

    private BizResponse getTransactionHazards(UserContext inUserContext, Serializable inHzrdGkey) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(InventoryField.HZRD_GKEY.toString(), inHzrdGkey);
        return CrudDelegate.executeBizRequest(request, "rodGetTransactionExpectedHazards");
    }

    /**
     * Returns only the first damage value object, or null when the base values hold no damage gkey
     * under inFieldId or the request returns nothing.
     */
    private Object getTransactionDamage(UserContext inUserContext, ValueHolder inBaseValues, MetafieldId inFieldId) {

        Serializable damageGkey = (Serializable) inBaseValues.getFieldValue(inFieldId);
        if (damageGkey == null) {
            return null;
        }
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(InventoryField.DMGS_GKEY.toString(), damageGkey);
        BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetTransactionEqDamage");
        List damages = response.getValueObjects();
        if (damages != null && !damages.isEmpty()) {
            return damages.get(0);

        } else {
            return null;
        }
    }

    /**
     * Returns a map with a single entry: the transaction gkey mapped to a new empty list. Returns
     * null when no gkey is stored under inFieldId.
     */
    @Nullable
    private Map<Long, List<ValueObject>> getTransactionCargoLots(ValueHolder inBaseValues, MetafieldId inFieldId) {
        Map<Long, List<ValueObject>> valueMap = new HashMap<Long, List<ValueObject>>();
        Long tranGkey = (Long) inBaseValues.getFieldValue(inFieldId);
        if (tranGkey == null) {
            return null;
        }

        List<ValueObject> emptyVao = new ArrayList<ValueObject>();
        valueMap.put(tranGkey, emptyVao);
        return valueMap;
    }

    /**
     * Copies the five out-of-gauge values into TRAN_OOG keys, whichever source is used. When
     * inIsTranVao is false, the INSP_OOG fields are read instead. longValue truncates toward zero,
     * so 12.7 is stored as 12 and -3.9 as -3. Returns null when the input is null or all five
     * values are null, so a non-null result always holds at least one value.
     */
    @Nullable
    private ValueObject getOogVao(ValueObject inValueObject, boolean inIsTranVao) {

        boolean isAllNull = true;
        if (inValueObject != null) {
            Double oogFront, oogBack, oogLeft, oogRight, oogTop;

            if (inIsTranVao) {
                oogFront = (Double) inValueObject.getFieldValue(RoadField.TRAN_OOG_FRONT);
                oogBack = (Double) inValueObject.getFieldValue(RoadField.TRAN_OOG_BACK);
                oogLeft = (Double) inValueObject.getFieldValue(RoadField.TRAN_OOG_LEFT);
                oogRight = (Double) inValueObject.getFieldValue(RoadField.TRAN_OOG_RIGHT);
                oogTop = (Double) inValueObject.getFieldValue(RoadField.TRAN_OOG_TOP);


            } else {
                oogFront = (Double) inValueObject.getFieldValue(RoadField.INSP_OOG_FRONT);
                oogBack = (Double) inValueObject.getFieldValue(RoadField.INSP_OOG_BACK);
                oogLeft = (Double) inValueObject.getFieldValue(RoadField.INSP_OOG_LEFT);
                oogRight = (Double) inValueObject.getFieldValue(RoadField.INSP_OOG_RIGHT);
                oogTop = (Double) inValueObject.getFieldValue(RoadField.INSP_OOG_TOP);

            }

            ValueObject oogvao = new ValueObject("TruckTransaction");

            if (oogFront != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT, oogFront.longValue());
                isAllNull = false;
            }
            if (oogBack != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, oogBack.longValue());
                isAllNull = false;
            }
            if (oogLeft != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, oogLeft.longValue());
                isAllNull = false;
            }
            if (oogRight != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, oogRight.longValue());
                isAllNull = false;
            }
            if (oogTop != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, oogTop.longValue());
                isAllNull = false;
            }

            if (!isAllNull) {
                return oogvao;

            }

            return null;
        }
        return null;
    }

    /**
     * Maps the unit's UNIT_OOG_*_CM values onto the TRAN_OOG keys that getOogVao uses. The values
     * are Long, so they are copied without rounding. Returns null under the same conditions as
     * getOogVao.
     */
    @Nullable
    private ValueObject getUnitOogVao(ValueObject inValueObject) {

        boolean isAllNull = true;
        if (inValueObject != null) {
            Number oogFront = (Long) inValueObject.getFieldValue(UnitField.UNIT_OOG_FRONT_CM);
            Number oogBack = (Long) inValueObject.getFieldValue(UnitField.UNIT_OOG_BACK_CM);
            Number oogLeft = (Long) inValueObject.getFieldValue(UnitField.UNIT_OOG_LEFT_CM);
            Number oogRight = (Long) inValueObject.getFieldValue(UnitField.UNIT_OOG_RIGHT_CM);
            Number oogTop = (Long) inValueObject.getFieldValue(UnitField.UNIT_OOG_TOP_CM);
            ValueObject oogvao = new ValueObject("TruckTransaction");

            if (oogFront != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT, oogFront.longValue());
                isAllNull = false;
            }
            if (oogBack != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, oogBack.longValue());
                isAllNull = false;

            }
            if (oogLeft != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, oogLeft.longValue());
                isAllNull = false;

            }

            if (oogRight != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, oogRight.longValue());
                isAllNull = false;

            }

            if (oogTop != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, oogTop.longValue());
                isAllNull = false;

            }

            if (!isAllNull) {
                return oogvao;

            }

            return null;
        }
        return null;
    }


    /**
     * Returns null unless at least one reefer value is present.
     */
    @Nullable
    private ValueObject getReeferVao(ValueObject inValueObject, Double inTempRequired, Double inVentRequired, VentUnitEnum inVentUnit,
                                     Double inHmdtyRequired, Double inO2Required, Double inCo2Required, boolean inIsTranVao) {
        if (inValueObject == null) {
            return null;
        }
        ValueObject reefervao = null;
        // In the transaction branch, every value is read from inValueObject and the in* arguments
        // are ignored. TRAN_VENT_UNIT is copied but not tested, so a vent unit on its own does not
        // produce a result.
        if (inIsTranVao) {
            if (inValueObject.getFieldValue(RoadField.TRAN_TEMP_OBSERVED) != null
                    || inValueObject.getFieldValue(RoadField.TRAN_TEMP_SETTING) != null ||
                    inValueObject.getFieldValue(RoadField.TRAN_VENT_SETTING) != null ||
                    inValueObject.getFieldValue(RoadField.TRAN_TEMP_REQUIRED) != null
                    || inValueObject.getFieldValue(RoadField.TRAN_O2_REQUIRED) != null
                    || inValueObject.getFieldValue(RoadField.TRAN_CO2_REQUIRED) != null
                    || inValueObject.getFieldValue(RoadField.TRAN_VENT_REQUIRED) != null
                    || inValueObject.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED) != null
                    || inValueObject.getFieldValue(RoadField.TRAN_REEFER_FAULT_CODE) != null
                    || inValueObject.getFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL) != null
                    || inValueObject.getFieldValue(RoadField.TRAN_REEFER_HOURS) != null) {
                reefervao = new ValueObject("TruckTransaction");
                reefervao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, inValueObject.getFieldValue(RoadField.TRAN_TEMP_OBSERVED));
                reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, inValueObject.getFieldValue(RoadField.TRAN_TEMP_REQUIRED));
                reefervao.setFieldValue(RoadField.TRAN_TEMP_SETTING, inValueObject.getFieldValue(RoadField.TRAN_TEMP_SETTING));
                reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, inValueObject.getFieldValue(RoadField.TRAN_VENT_REQUIRED));
                reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inValueObject.getFieldValue(RoadField.TRAN_VENT_UNIT));
                reefervao.setFieldValue(RoadField.TRAN_VENT_SETTING, inValueObject.getFieldValue(RoadField.TRAN_VENT_SETTING));
                reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, inValueObject.getFieldValue(RoadField.TRAN_O2_REQUIRED));
                reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, inValueObject.getFieldValue(RoadField.TRAN_CO2_REQUIRED));
                reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, inValueObject.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED));
                reefervao.setFieldValue(RoadField.TRAN_REEFER_FAULT_CODE, inValueObject.getFieldValue(RoadField.TRAN_REEFER_FAULT_CODE));
                reefervao.setFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL, inValueObject.getFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL));
                reefervao.setFieldValue(RoadField.TRAN_REEFER_HOURS, inValueObject.getFieldValue(RoadField.TRAN_REEFER_HOURS));
            }
        } else {
            // In the inspection branch, observed values, settings and vent unit come from the INSP
            // fields, and required values come only from the arguments.
            if (inValueObject.getFieldValue(RoadField.INSP_TEMP_OBSERVED) != null || inValueObject.getFieldValue(RoadField.INSP_TEMP_SETTING) != null ||
                    inValueObject.getFieldValue(RoadField.INSP_VENT_SETTING) != null || inTempRequired != null || inVentRequired != null
                    || inVentUnit != null || inHmdtyRequired != null || inO2Required != null || inCo2Required != null) {
                reefervao = new ValueObject("TruckTransaction");
                reefervao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, inValueObject.getFieldValue(RoadField.INSP_TEMP_OBSERVED));
                reefervao.setFieldValue(RoadField.TRAN_TEMP_SETTING, inValueObject.getFieldValue(RoadField.INSP_TEMP_SETTING));
                reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inValueObject.getFieldValue(RoadField.INSP_VENT_UNIT));
                reefervao.setFieldValue(RoadField.TRAN_VENT_SETTING, inValueObject.getFieldValue(RoadField.INSP_VENT_SETTING));
                reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, inTempRequired);
                reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, inVentRequired);
                // This second write to TRAN_VENT_UNIT replaces the INSP_VENT_UNIT value set above,
                // so the stored unit is always inVentUnit, even when that is null.
                reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inVentUnit);
                reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, inHmdtyRequired);
                reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, inO2Required);
                reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, inCo2Required);
            }
        }
        return reefervao;
    }


    /**
     * Uses a new message collector that is never returned, so any messages from the facade are not
     * passed to the caller. Returns null whenever the facade returns null.
     */
    @Nullable
    private Double getTotalQuantityOnTruck(UserContext inUserContext, Serializable inTranGkey) {
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        return roadBizFacade.getCargoLotQuantityOnTruck(inUserContext, mc, inTranGkey);
    }

    private BizResponse getTransactionBundles(UserContext inUserContext, Serializable inTranGkey) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RoadField.TRAN_GKEY.toString(), inTranGkey);

        BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetTransactionBundledEquipment");
        return response;
    }

    /**
     * Like getTransactionDamage, returns only the first placard value object, or null when there
     * is none.
     */
    private Object getTransactionPlacards(UserContext inUserContext, Serializable inTranGkey) {

        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RoadField.TRAN_GKEY.toString(), inTranGkey);
        BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetTransactionPlacards");
        List placards = response.getValueObjects();
        if (placards != null && !placards.isEmpty()) {
            return placards.get(0);
        } else {
            return null;
        }
    }

    /**
     * A null container id returns null without making a request. Returns the RoadInspection value
     * object from the response of rodFindRecentInspectionByEqId.
     */
    private ValueObject getInspectionByCtrId(UserContext inUserContext, String inCtrId) {
        if (inCtrId == null) {
            return null;
        }
        BizRequest request = new BizRequest((inUserContext));
        request.setParameter(RoadField.INSP_EQ_ID.getFieldId(), inCtrId);
        CrudOperation crud = new CrudOperation(null, 5, "RoadInspection", null, null);
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "rodFindRecentInspectionByEqId");
        return response.getValueObject("RoadInspection");
    }


    /**
     * Copies the transaction's container number into the mid-panel field only when that field is
     * empty, so a value already entered is never overwritten. Firing onChange afterward makes
     * listeners on that widget run as they do for a user edit. Does nothing when there is no
     * container number, no mid-panel controller or no such widget.
     */
    protected void populateMidPanel(final ValueObject inVao) {
        String ctrNbr = (String) inVao.getFieldValue(RoadField.TRAN_CTR_NBR);
        if(ctrNbr != null && _midPanelFormController != null &&_midPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER)!= null){
            ICarinaWidget widget = _midPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER);
            if(widget.getValue() == null){
                widget.setValue(ctrNbr);
                widget.fireEvent("onChange");
            }
        }
    }

    public Map<TranSubTypeEnum, Form> getTranSubTypeEnumFormMap() {
        return _tranSubTypeEnumFormMap;
    }

    /**
     * Loads the truck visit by transaction gkey.
     *  @param inTranGkey    Transaction Gkey
     */
    public void loadTruckVisitByTransactionGkey(Long inTranGkey) {
        // Searches only by transaction gkey; all other keys are passed as null.
        readTruckVisit(null, null, null, inTranGkey, null, null, null);
    }

    /**
     * Loads the truck visit by the transaction number.
     *
     * @param inTranNbr Transaction Number
     */
    public void loadTruckVisitByTransactionNbr(Long inTranNbr) {
        loadTruckVisit(null, inTranNbr, null, null, null);
    }

    /**
     * Similar to loadTruckVisit method below, but sometimes you may only
     * have the TruckVisitDetails which this will convert into the other form.
     *
     * @param inTvdtlsGkey TruckVisitDetails Unique ID
     */
    public void loadTruckVisit(Long inTvdtlsGkey) {
        // Reads the visit details once and searches by the truck, license and driver card values,
        // never by transaction number.
        MetafieldIdList fields = new MetafieldIdList(new MetafieldId[]{RoadField.TVDTLS_GATE,
                RoadField.TVDTLS_NEXT_STAGE_ID,
                RoadField.TVDTLS_TRUCK_ID,
                RoadField.TVDTLS_TRUCK_LICENSE_NBR,
                RoadField.TVDTLS_DRIVER_CARD_ID,
                RoadField.TVDTLS_DRIVER_LICENSE_NBR});
        ValueObject fieldVao = FrameworkPresentationUtils.getEntityFieldValues("TruckVisitDetails", inTvdtlsGkey, fields, false);

        fieldVao.getFieldLong(RoadField.TVDTLS_GATE);
        fieldVao.getFieldAsString(RoadField.TVDTLS_NEXT_STAGE_ID);
        String truckId = fieldVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID);
        // When the truck id is null, the trucking id is tried next.
        if (truckId == null) {
            truckId = fieldVao.getFieldAsString(RoadBizMetafield.TVDTLS_TRUCKING_ID);
        }
        // An empty truck id becomes null so that it is not used as a search value.
        truckId = !"".equals(truckId) ? truckId: null;
        String truckLicenseNbr = fieldVao.getFieldAsString(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
        String driverCardId = fieldVao.getFieldAsString(RoadField.TVDTLS_DRIVER_CARD_ID);
        String driverLicNbr = fieldVao.getFieldAsString(RoadField.TVDTLS_DRIVER_LICENSE_NBR);
        loadTruckVisit(truckLicenseNbr, null, driverLicNbr, truckId, driverCardId);
    }

    /**
     * Loads the truck visit using the truck license nbr and/or tranNbr input by the user.
     *
     * @param inTruckLicNbr Truck License Nbr input by the user
     * @param inTranNbr     Transaction Nbr input by the user
     * @param inDriverLicNbr Driver License Nbr input by the user
     * @param inTruckId      Truck Id input by the user
     * @param inDriverCardId Driver CardId input by the user
     */
    public void loadTruckVisit(String inTruckLicNbr, Long inTranNbr, String inDriverLicNbr, String inTruckId, String inDriverCardId) {
        readTruckVisit(inTruckLicNbr, inTranNbr, inDriverLicNbr, null, null, inTruckId, inDriverCardId);
    }

    /**
     * Same as the five-key overload, but also passes a bat number.
     */
    public void loadTruckVisit(String inTruckLicNbr, Long inTranNbr, String inDriverLicNbr, String inTruckId, String inDriverCardId, String inBatNbr) {
        readTruckVisit(inTruckLicNbr, inTranNbr, inDriverLicNbr, null, null, inTruckId, inDriverCardId, inBatNbr);
    }

    /**
     * Also passes the gate operating system truck visit key.
     */
    public void loadTruckVisit(String inTruckLicNbr, Long inTranNbr, String inDriverLicNbr, Long inGosTvKey, String inTruckId, String inDriverCardId, String inBatNbr) {
        readTruckVisit(inTruckLicNbr, inTranNbr, inDriverLicNbr, null, inGosTvKey, inTruckId, inDriverCardId, inBatNbr);
    }

    /**
     * Loads the truck visit/transactions from the given search criteria, without a bat number.
     *
     * @param inTvLicValue   Truck License Nbr input by the user
     * @param inTranNbrValue Transaction Nbr input by the user
     * @param inDrvLicNbr    Driver License Nbr input by the user
     * @param inTranGkey     Transaction Gkey input by the user
     * @param inGosTvKey     Gate operating system truck visit key
     * @param inTruckId      Truck Id input by the user
     * @param inDriverCardId Driver CardId input by the user
     */
    protected void readTruckVisit(String inTvLicValue, Long inTranNbrValue, String inDrvLicNbr, Long inTranGkey, Long inGosTvKey, String inTruckId, String inDriverCardId) {

        // Uses a null bat number.
        readTruckVisit(inTvLicValue, inTranNbrValue, inDrvLicNbr, inTranGkey, inGosTvKey, inTruckId, inDriverCardId, null);
    }
}
