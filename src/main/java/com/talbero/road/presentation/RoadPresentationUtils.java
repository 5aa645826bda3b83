package com.talbero.road.presentation;

import com.google.common.collect.ImmutableMap;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.util.XmlUtil;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.IncludeExcludeEnum;
import com.talbero.road.portal.configuration.CachedGateConfiguration;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

/**
 * PURPOSE: To provide GUI utilities for use by ROAD presentation classes.
 */

public final class RoadPresentationUtils {

    //Prevent utility class from being instantiated.
    private RoadPresentationUtils() {
    }

    /**
     * Generates the truck visit identifier parameters: the <truck-license-nbr> of the Truck Visit Details <p/>
     * and the <created> time of the Truck Visit Details, formatted as MM/dd HH:mm in the user's time zone. <p/>
     *
     * @param inUserContext User context.
     * @param inTvVao       Value holder of Truck Visit Details.
     * @return Generated parameters for truck visit identifier.
     */
    public static Serializable[] getTruckVisitIdentifierText(UserContext inUserContext, ValueHolder inTvVao) {
        // A new formatter per call keeps the time zone setting local to this call and avoids
        // sharing a SimpleDateFormat between threads. The year is omitted, so a visit created at
        // 14:05 UTC on 3 March shows as "03/03 16:05" for a user two hours ahead of UTC.
        SimpleDateFormat dfShortDateTime = new SimpleDateFormat("MM/dd HH:mm");
        dfShortDateTime.setTimeZone(inUserContext.getTimeZone());
        return new Serializable[]{
                (String) inTvVao.getFieldValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR),
                dfShortDateTime.format((Date) inTvVao.getFieldValue(RoadField.TVDTLS_CREATED))
        };
    }

    /**
     * Returns null for a blank gate id, when the response reported severe messages, or when no
     * configuration object came back. In the last two cases the user has already seen a dialog, so
     * callers should not show another.
     */
    @Nullable
    public static CachedGateConfiguration readGateConfiguration(UserContext inUserContext, String inGateId) {
        CachedGateConfiguration config = null;
        if (StringUtils.isNotBlank(inGateId)) {
            BizRequest req = new BizRequest(inUserContext);
            req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);

            CrudOperation operType = new CrudOperation(null, 5, "Gate", null, null);
            req.addCrudOperation(operType);

            // Read Gate
            BizResponse response = CrudDelegate.executeBizRequest(req, "rodGetGateConfiguration");

            // When this reports that messages were shown, config stays null and the "no
            // configuration" dialog below is not shown as well.
            if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__ERROR_READING_GATE_CONFIGURATION, FrameworkLabelPropertyKeys.LABEL_FRAME_ERROR)) {
                //get valueobject
                final ValueObject vao = response.getValueObject("GateConfigXMLObject");
                // A missing value object and a missing "configObj" field are treated the same way:
                // the user gets one dialog and null is returned.
                if (vao == null || vao.getFieldValue(MetafieldIdFactory.valueOf("configObj")) == null) {
                    MessageDialog.showMessageDialog(
                            new MetafieldUserMessageImp(RoadPropertyKeys.GATE__NO_GATE_CONFIGURATION, null, null),
                            RoadPropertyKeys.GATE__NO_GATE_CONFIGURATION, RoadPropertyKeys.GATE__NO_GATE_CONFIGURATION);
                }

                else {
                  // The "configObj" key must match the field name the server puts into
                  // "GateConfigXMLObject".
                  config = (CachedGateConfiguration) vao.getFieldValue(MetafieldIdFactory.valueOf("configObj"));
                }
              }
        }
        return config;
    }

    /**
     * @param inLaneGkey             Gate lane gkey.
     * @param inSendToTrouble        Flag of sending truck to trouble. If true, the truck will be sent to trouble.
     * @return Constructed process-truck XML element.
     */
    public static Element constructProcessTruckElement(Serializable inLaneGkey, Boolean inSendToTrouble) {
        // If no lane  gkey, nothing to do
        if (inLaneGkey == null) {
            // Returns null rather than an empty gate element, so callers must check for null
            // before sending.
            return null;
        }

        // Form lane fields list to be retrieved.
        MetafieldIdList fields = new MetafieldIdList(new MetafieldId[]{
                ArgoField.LANE_ID,
                RoadCompoundField.GATELN_GATE_ID,
                ArgoCompoundField.LANE_SCAN_SET_ID,
                RoadField.GATELN_STAGE_ID,
                ArgoField.LANE_GOS_TV_KEY,
                RoadBizMetafield.LANE_SCAN_TRUCK_LICENSE_NBR,
                RoadBizMetafield.LANE_SCAN_TRUCK_ID,
                RoadBizMetafield.LANE_SCAN_TRUCK_TAG_ID,
                RoadBizMetafield.LANE_SCAN_BAT_NBR,
                RoadBizMetafield.LANE_SCAN_DRIVER_CARD_ID,
                RoadBizMetafield.LANE_SCAN_DRIVER_LICENSE_NBR
        });

        // Retrieve lane values
        ValueObject vao = FrameworkPresentationUtils.getEntityFieldValues("GateLane", inLaneGkey, fields, false);

        // Create gate element
        Element eGate = new Element("gate");

        // Create process-truck element and set attributes
        Element eProcessTruck = new Element("process-truck");
        // The element was created without a namespace, so the attributes set through XmlUtil use
        // that same namespace.
        Namespace ns = eProcessTruck.getNamespace();

        // Set scan status
        XmlUtil.setAttribute(eProcessTruck, "scan-status", "0", ns);

        // Set scan set id
        Object scanSetKey = vao.getFieldValue(ArgoCompoundField.LANE_SCAN_SET_ID) != null ?
                vao.getFieldValue(ArgoCompoundField.LANE_SCAN_SET_ID) : 0;
        // A lane without a scan set still gets scan-set-id "0", so the attribute is always
        // present.
        XmlUtil.setAttribute(eProcessTruck, "scan-set-id", scanSetKey, ns);

        // Set retry flag
        boolean retry = !inSendToTrouble;
        // retry is always the negation of send-to-trouble, so exactly one of the two attributes is
        // true. A null inSendToTrouble fails on unboxing above, before either attribute is set.
        XmlUtil.setAttribute(eProcessTruck, "retry", retry, ns);
        XmlUtil.setAttribute(eProcessTruck, "send-to-trouble", inSendToTrouble, ns);

        // Set gate id
        Element eGateId = new Element("gate-id");
        eGateId.setText((String) vao.getFieldValue(RoadCompoundField.GATELN_GATE_ID));
        // Children are added in this fixed order: gate-id, stage-id, lane-id, then the optional
        // truck and driver, truck-visit, and timestamp last. The three id elements are added even
        // when the lane value is null.
        eProcessTruck.addContent(eGateId);

        // Set gate stage id
        Element eStageId = new Element("stage-id");
        eStageId.setText((String) vao.getFieldValue(RoadField.GATELN_STAGE_ID));
        eProcessTruck.addContent(eStageId);

        // Set lane id
        Element eLaneId = new Element("lane-id");
        eLaneId.setText((String) vao.getFieldValue(ArgoField.LANE_ID));
        eProcessTruck.addContent(eLaneId);

        // Set truck if data available
        String truckId = (String) vao.getFieldValue(RoadBizMetafield.LANE_SCAN_TRUCK_ID);
        String truckLicense = (String) vao.getFieldValue(RoadBizMetafield.LANE_SCAN_TRUCK_LICENSE_NBR);
        String tagId = (String) vao.getFieldValue(RoadBizMetafield.LANE_SCAN_TRUCK_TAG_ID);

        // The truck element is added only when at least one identifier was scanned. tagId may
        // still be null here when only the id or the license was scanned.
        if (truckId != null || truckLicense != null || tagId != null) {
            Element eTruck = new Element("truck");
            if (truckId != null) {
                // id and license-nbr are set without the namespace, whereas tag-id goes through
                // XmlUtil with ns.
                eTruck.setAttribute("id", truckId);
            }

            if (truckLicense != null) {
                eTruck.setAttribute("license-nbr", truckLicense);
            }

            XmlUtil.setOptionalAttribute(eTruck, "tag-id", tagId, ns);
            eProcessTruck.addContent(eTruck);
        }

        // Set driver, if provided
        String driverCardId = (String) vao.getFieldValue(RoadBizMetafield.LANE_SCAN_DRIVER_CARD_ID);
        String driverLicense = (String) vao.getFieldValue(RoadBizMetafield.LANE_SCAN_DRIVER_LICENSE_NBR);

        // The driver element follows the truck rule: it is added when either the card id or the
        // license is present, and it carries only the attributes that are non-null.
        if (driverCardId != null || driverLicense != null) {
            Element eDriver = new Element("driver");
            if (driverCardId != null) {
                eDriver.setAttribute("card-id", driverCardId);
            }
            if (driverLicense != null) {
                eDriver.setAttribute("license-nbr", driverLicense);
            }
            eProcessTruck.addContent(eDriver);
        }

        // set truck visit if data available.
        Long tvdtlsGosTvKey = (Long) vao.getFieldValue(ArgoField.LANE_GOS_TV_KEY);
        String batNbr = (String) vao.getFieldValue(RoadBizMetafield.LANE_SCAN_BAT_NBR);

        // Without a gos-tv-key, no truck-visit element is written, and a scanned bat number is
        // dropped as well.
        if (tvdtlsGosTvKey != null) {
            Element eTruckVisitElement = new Element("truck-visit");
            eTruckVisitElement.setAttribute("gos-tv-key", String.valueOf(tvdtlsGosTvKey));
            // Set bat number if provided
            if (batNbr != null) {
                eTruckVisitElement.setAttribute("bat-nbr", batNbr);
            }
            eProcessTruck.addContent(eTruckVisitElement);
        }

        // Set timestamps
        Element eTimestamp = new Element("timestamp");
        // The timestamp is taken from this client's clock when the element is built, not from the
        // lane scan.
        eTimestamp.setText(XmlUtil.format(new Date()));
        eProcessTruck.addContent(eTimestamp);

        // Assemble the process-truck xml
        eGate.addContent(eProcessTruck);
        return eGate;
    }

    /**
     * Constructs stage done element.
     *
     * @param inLaneGkey             Gate lane gkey.
     * @return Constructed stage-done XML element.
     */
    public static Element constructStageDoneElement(Serializable inLaneGkey) {
        // If no lane  gkey, nothing to do
        if (inLaneGkey == null) {
            // Returns null for a missing lane gkey, like constructProcessTruckElement.
            return null;
        }

        // Form lane fields list to be retrieved.
        MetafieldIdList laneFields = new MetafieldIdList(new MetafieldId[]{
                ArgoField.LANE_ID,
                ArgoField.LANE_CARRIER_VISIT,
                RoadCompoundField.GATELN_GATE_ID,
                ArgoCompoundField.LANE_SCAN_SET_ID,
                RoadField.GATELN_STAGE_ID,
                ArgoField.LANE_GOS_TV_KEY
        });

        // Retrieve lane values
        ValueObject vao = FrameworkPresentationUtils.getEntityFieldValues("GateLane", inLaneGkey, laneFields, false);

        // Create  elements
        Element eGate = new Element("gate");

        // Create stage-done element and set attributes
        Element eStageDone = new Element("stage-done");

        // Set gate id
        Element eGateId = new Element("gate-id");
        eGateId.setText((String) vao.getFieldValue(RoadCompoundField.GATELN_GATE_ID));
        eStageDone.addContent(eGateId);

        // Set gate stage id
        Element eStageId = new Element("stage-id");
        eStageId.setText((String) vao.getFieldValue(RoadField.GATELN_STAGE_ID));
        eStageDone.addContent(eStageId);

        // Set lane id
        Element eLaneId = new Element("lane-id");
        eLaneId.setText((String) vao.getFieldValue(ArgoField.LANE_ID));
        eStageDone.addContent(eLaneId);

        // Set truck visit if data available.
        Long tvdtlsGosTvKey = (Long) vao.getFieldValue(ArgoField.LANE_GOS_TV_KEY);
        Long cvGkey = (Long) vao.getFieldValue(ArgoField.LANE_CARRIER_VISIT);
        Long tvKey = null;
        // The tv-key needs a second lookup. It is read from the CV_CVD field of the lane's carrier
        // visit, and only when the lane has a carrier visit.
        if (cvGkey != null) {
            MetafieldIdList cvFields = new MetafieldIdList(new MetafieldId[]{
                    ArgoField.CV_GKEY,
                    ArgoField.CV_CVD,
            });

            ValueObject vaoCv = FrameworkPresentationUtils.getEntityFieldValues("CarrierVisit", cvGkey, cvFields, false);
            tvKey = vaoCv.getFieldLong(ArgoField.CV_CVD);
        }


        // Unlike process-truck, stage-done always contains a truck-visit element. With neither key
        // present it is an empty <truck-visit/>.
        Element eTruckVisitElement = new Element("truck-visit");


        if (tvKey != null) {
            eTruckVisitElement.setAttribute("tv-key", String.valueOf(tvKey));
        }

        if (tvdtlsGosTvKey != null) {
            eTruckVisitElement.setAttribute("gos-tv-key", String.valueOf(tvdtlsGosTvKey));
        }

        eStageDone.addContent(eTruckVisitElement);


        // Assemble the stage-done xml
        eGate.addContent(eStageDone);
        return eGate;
    }

    /**
     * The given array contains 1 row for every task of the app,
     * regardless of the fact if a given row is selected for Include/Exclude on any of the lists.
     * If both "include" and "include dispatch" are not set to INCLUDE, the row is left out.
     *
     * @param inDefaultValues - array containing all rows from task table
     * @return an array containing only 2 kinds of rows, or null if there are none:
     * - where include checkbox is true (typical use-case)
     * - where "include dispatch" is true
     */
    public static ValueHolder[] getValuesToReturn(ValueHolder[] inDefaultValues) {
        // The result stays null, not an empty array, when the input is null or no row is included
        // in either list.
        ValueHolder[] toBeReturned = null;
        List<ValueHolder> selectedRows = new ArrayList<>();

        if (inDefaultValues != null) {
            for (int r = 0; r < inDefaultValues.length; r++) {
                // Rows must not be null; a null row fails on getFieldValue.
                ValueHolder vao = inDefaultValues[r];
                // Task's Include/Exclude.
                boolean isTaskIncluded = IncludeExcludeEnum.INCLUDE.equals(vao.getFieldValue(RoadBizMetafield.BIZTASK_SELECT));

                // Check if the Task is included for Dispatch.
                isTaskIncluded = isTaskIncluded || IncludeExcludeEnum.INCLUDE.equals(vao.getFieldValue(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT));
                if (isTaskIncluded) {
                    // The original holders are kept in input order, not copies. For example, with
                    // 5 rows where row 1 is INCLUDE and row 3 is only dispatch INCLUDE, the result
                    // has 2 elements, row 1 then row 3.
                    selectedRows.add(inDefaultValues[r]);
                }
            }
        }

        //Finally convert list of selected rows to array.
        if (!selectedRows.isEmpty()) {
            toBeReturned = new ValueHolder[selectedRows.size()];
            for (int i = 0; i < selectedRows.size(); i++) {
                toBeReturned[i] = selectedRows.get(i);
            }

        }
        return toBeReturned;
    }

    /**
     *
     * Copies the selected task values onto the matching default rows that are excluded from both lists.
     * @param inDefaultValues default table values
     * @param inValue selected values
     */
    public static void reconcileDefaultValues(ValueHolder[] inDefaultValues, Object inValue) {

        // Extract value holder from the given input.
        ValueHolder[] values = extractValueHolder(inValue);

        //Null when the given input is of an unsupported type.
        if (values != null) {

            // A null inValue arrives here as an empty array, so nothing is changed; an unsupported
            // type was already skipped by the null check.
            for (int i = 0; i < values.length; i++) {
                ValueHolder vao = values[i];
                String taskId = (String) vao.getFieldValue(RoadField.BIZTASK_ID);
                // Selected rows without a task id are ignored. A null or empty default array makes
                // the whole call a no-op.
                if (taskId != null && inDefaultValues != null && inDefaultValues.length > 0) {
                    for (ValueHolder defVao : inDefaultValues) {
                        String rowTaskId = (String) defVao.getFieldValue(RoadField.BIZTASK_ID);
                        IncludeExcludeEnum biztaskSelectVal = (IncludeExcludeEnum) defVao.getFieldValue(RoadBizMetafield.BIZTASK_SELECT);
                        IncludeExcludeEnum biztaskIncludeDispatchSelectVal = (IncludeExcludeEnum) defVao.getFieldValue(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT);

                        // Task ids match ignoring case, and only default rows excluded from both
                        // lists are updated. A row already included in either list keeps its own
                        // values.
                        if (taskId.equalsIgnoreCase(rowTaskId) && IncludeExcludeEnum.EXCLUDE.equals(biztaskSelectVal) && IncludeExcludeEnum.EXCLUDE.equals(biztaskIncludeDispatchSelectVal)) {
                            // Apply the "Include for dispatch" value, if given.
                            Boolean isIncludedDispatch = (Boolean) vao.getFieldValue(RoadField.BIZTASK_IS_INCLUDED_DISPATCH);
                            // With no dispatch value given, the row keeps its EXCLUDE dispatch
                            // setting.
                            if (isIncludedDispatch != null) {

                                IncludeExcludeEnum includeExcludeEnum = isIncludedDispatch ? IncludeExcludeEnum.INCLUDE : IncludeExcludeEnum.EXCLUDE;
                                ((ValueObject) defVao).setFieldValue(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT, includeExcludeEnum);
                            }

                            //The row is previously excluded in both lists
                            //and may now need to be included.
                            Boolean isIncluded = (Boolean) vao.getFieldValue(RoadField.BIZTASK_IS_INCLUDED);
                            //Without an explicit value, the task is set to INCLUDE.
                            if(isIncluded == null) {
                                ((ValueObject) defVao).setFieldValue(RoadBizMetafield.BIZTASK_SELECT, IncludeExcludeEnum.INCLUDE);
                            }
                            else {
                                // Every write below casts the default row to ValueObject. Default
                                // rows must be ValueObject instances, or a ClassCastException is
                                // thrown.
                                IncludeExcludeEnum includeExcludeEnum = isIncluded ? IncludeExcludeEnum.INCLUDE : IncludeExcludeEnum.EXCLUDE;
                                ((ValueObject) defVao).setFieldValue(RoadBizMetafield.BIZTASK_SELECT, includeExcludeEnum);
                            }

                            // Update the values after include/exclude modifications.
                            setWidgetFieldValue(RoadBizMetafield.BIZTASK_TRUCK_ACTION_ID, vao.getFieldValue(RoadBizMetafield.BIZTASK_TRUCK_ACTION_ID), defVao);
                            setWidgetFieldValue(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL, vao.getFieldValue(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL), defVao);
                            // Action, filter and custom code values are copied unconditionally, so
                            // a null in the selected row clears the default row's value. Params,
                            // by contrast, are merged only when the selected row has them.
                            setWidgetFieldValue(RoadBizMetafield.BIZTASK_FILTER_ID, vao.getFieldValue(RoadBizMetafield.BIZTASK_FILTER_ID), defVao);
                            ((ValueObject) defVao).setFieldValue(RoadField.BIZTASK_FILTER, vao.getFieldValue(RoadField.BIZTASK_FILTER));
                            ((ValueObject) defVao).setFieldValue(RoadField.BIZTASK_CUSTOM_CODE, vao.getFieldValue(RoadField.BIZTASK_CUSTOM_CODE));

                            // mergeValues updates the default row's own map in place. When the
                            // default row has no params map, it receives a new empty map instead.
                            if (vao.getFieldValue(RoadField.BIZTASK_PARAMS) != null) {
                                Map defParamMap = (Map) defVao.getFieldValue(RoadField.BIZTASK_PARAMS);
                                Map vaoParamMap = (Map) vao.getFieldValue(RoadField.BIZTASK_PARAMS);

                                ((ValueObject) defVao).setFieldValue(RoadField.BIZTASK_PARAMS, mergeValues(defParamMap, vaoParamMap));

                            }

                            // Update the Changed, changer and gkey values for the selected values.
                            ((ValueObject) defVao).setFieldValue(RoadField.BIZTASK_CHANGED, vao.getFieldValue(RoadField.BIZTASK_CHANGED));
                            ((ValueObject) defVao).setFieldValue(RoadField.BIZTASK_CHANGER, vao.getFieldValue(RoadField.BIZTASK_CHANGER));
                            ((ValueObject) defVao).setFieldValue(RoadField.BIZTASK_GKEY, vao.getFieldValue(RoadField.BIZTASK_GKEY));
                            // Only the first matching default row is updated for each selected
                            // value.
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Determine VariformId by Gate Stage Tran type
     *
     * @param inVariformId input default Variform id for Gate Stage Tran type
     * @param inStageType  Gate Stage Tran type
     * @return variform id
     */
    public static String determineVariformIdForTranType(String inVariformId, GateStageTypeEnum inStageType) {

        // This is a two-step lookup: stage type to user action, then user action to variform. IN
        // and OUT share the same action and both resolve to "ROD046". A null or unmapped type
        // falls back to inVariformId.
        UserAction actionByType = USER_ACTION_BY_STAGE_TYPE_MAP.get(inStageType);
        String variformId = actionByType == null ? null : GATE_CONFIG_STAGE_ID_STAGE_TYPE_USER_ACTION_VARIFORM_MAP.get(actionByType);

        return variformId == null ? inVariformId : variformId;
    }

    /**
     * Determine VariformId by Gate Stage Tran type
     *
     * @param inVariformId input default Variform id for Gate Stage Tran type
     * @param inStageType  Gate Stage Tran type
     * @return variform id
     */
    public static String determineVariformIdForStageType(String inVariformId, GateStageTypeEnum inStageType) {
        // IN and OUT are not in this map, so they keep inVariformId. APPT, for example, yields
        // "APT002".
        return VARIFORM_ID_BY_STAGE_TYPE_MAP.get(inStageType) == null ? inVariformId : VARIFORM_ID_BY_STAGE_TYPE_MAP.get(inStageType);
    }

    /**
     * Configure menu name by Gate Stage Tran type
     *
     * @param inVariformTitle initial menu text
     * @param inStageType     Gate Stage Tran type
     * @return menu name
     */
    public static String configureMenuNameBySgtageType(String inVariformTitle, GateStageTypeEnum inStageType) {
        // The entity name is prefixed to the title. APPT with "Stage" gives "Appt Stage", while IN
        // or OUT return the title unchanged.
        String childEntityNameByMap = STAGE_TRAN_TYPE_ENTITY_NAME_MAP.get(inStageType);

        return childEntityNameByMap == null ? inVariformTitle : childEntityNameByMap + " " + inVariformTitle;
    }

    /**
     * Get gate config gkey for specified gate stage gkey
     * @param inUserContext User context.
     * @param inGateStageGkey gate stage gkey.
     * @return gate config gkey
     */
    @Nullable
    public static Long getGateConfigKeyForGateStage(UserContext inUserContext, Serializable inGateStageGkey){

        Long gateConfigGkey = null;
        if(inGateStageGkey != null){
            BizRequest req = new BizRequest(inUserContext);
            req.setParameter(RoadField.STAGE_GKEY.getFieldId(), inGateStageGkey);

            final BizResponse res = CrudDelegate.executeBizRequest(req, "rodGetGateConfigKeyForGateStage");

            QueryResult result = res.getQueryResult();

            // A gkey is returned only when exactly one row comes back. Zero or several results
            // give null.
            if(result != null && result.getCurrentResultCount() == 1) {
                //get valueobject
                ValueObject gateStageVao = res.getValueObject("GateConfigStage");

                if(gateStageVao != null){
                    gateConfigGkey = gateStageVao.getFieldLong(RoadField.GATE_CONFIG_GKEY);
                }
            }
        }
        return gateConfigGkey;

    }

    /**
     * Populate fields for bblk cargo lot with provided unit id.
     *
     * @param inFormController FormController class
     * @param inUnitId        unit id
     */
    public static void populateFieldsForBblkUnit(IFormController inFormController, String inUnitId) {

        // The unit id is looked up as a cargo lot id. A null unit id skips the server call
        // entirely.
        Serializable lotGkey = inUnitId == null ? null : getEntityGkeyByLotId(FrameworkPresentationUtils.getUserContext(),
                inUnitId);
        if (lotGkey != null) {
            ValueObject lotVao = FrameworkPresentationUtils.getEntityFieldValues("CargoLot",
                    lotGkey, RoadCompoundField.getLotFields(), true);

            // When no lot matches, the form is left untouched.
            populateFlexFieldsFromLotVao(inFormController, lotVao);
        }

    }

    /**
     * @param inFormController - FormController class
     * @param inLotVao         - Cargo Lot value object
     */
    private static void populateFlexFieldsFromLotVao(IFormController inFormController,
                                                     ValueObject inLotVao) {
        // Only widgets present on the form are set. Afterwards, the lot fields are marked to be
        // ignored, which requires the controller to be a FormController.
        if (inLotVao != null) {
            for (MetafieldId mfId : RoadCompoundField.getLotFields()) {
                ICarinaWidget lotWidget = inFormController.getFormWidget(mfId);
                if (lotWidget != null) {
                    inFormController.setWidgetValue(lotWidget, inLotVao.getFieldValue(mfId));
                }
            }


            ((FormController) inFormController).setFieldsToIgnore(RoadCompoundField.getLotFields());
        }
    }

    /**
     * Set Field value to the bizTask Details VAO
     *
     * @param inMetaId     field to set
     * @param inFieldValue value to set
     * @param inDefVao     bizTask Details VAO to update
     */

    private static void setWidgetFieldValue(MetafieldId inMetaId, Object inFieldValue, ValueHolder inDefVao) {
        ((ValueObject) inDefVao).setFieldValue(inMetaId, inFieldValue);

    }

    /**
     * The default map is modified and returned as is. Only keys it already has are updated, and
     * only with non-null values. Example: default {a=1, b=2} and value {b=3, c=4} give {a=1, b=3}.
     * If either map is null, a new empty map is returned. Keys must be Strings.
     */
    private static Map mergeValues(Map inDefaultValue, Map inValue) {
        // Merge only when both maps are given, otherwise return an empty map
        Map outMap = new HashMap();
        if ((inDefaultValue != null) && (inValue != null)) {
            Iterator keys = inDefaultValue.keySet().iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (inValue.get(key) != null) {
                    inDefaultValue.put(key, inValue.get(key));
                }
            }
            outMap = inDefaultValue;
        }
        return outMap;
    }

    /**
     * Get entity gkey by unit id.
     *
     * @param inUserContext user context
     * @param inUnitId      unit id.
     * @return unit gkey
     */
    private static Serializable getEntityGkeyByLotId(UserContext inUserContext, String inUnitId) {
        Serializable unitGkey = null;
        if (inUnitId != null) {
            BizRequest req = new BizRequest(inUserContext);
            req.setParameter(InventoryCargoField.LOT_ID.getFieldId(), inUnitId);
            BizResponse res = CrudDelegate.executeBizRequest(req, "rodGetEntityGKeyByUnitId");
            // May be null when the server finds no entity for the id.
            unitGkey = res.getReturnValue();
        }
        return unitGkey;
    }

    /**
     * @param inValue a value object, an array of value holders or null
     * @return array of value holder, or null for any other input type
     */
    private static ValueHolder[] extractValueHolder(Object inValue) {
        ValueHolder[] values = null;

        // Null becomes an empty array, so callers treat it as nothing to process rather than as an
        // unsupported input.
        if (inValue == null) {
            values = new ValueHolder[0];
        } else if (inValue instanceof ValueObject) {
            // A single ValueObject is wrapped in an array. Any other single ValueHolder type falls
            // through and returns null.
            values = new ValueHolder[]{(ValueObject) inValue};
        } else if (inValue instanceof ValueHolder[]) {
            // The caller's array is used directly, not copied.
            values = (ValueHolder[]) inValue;
        }
        return values;
    }

    //map for Stage Tran types and entity types
    private static Map<GateStageTypeEnum,String> STAGE_TRAN_TYPE_ENTITY_NAME_MAP = ImmutableMap.<GateStageTypeEnum,String>builder()
        .put(GateStageTypeEnum.APPT, "Appt")
        .put(GateStageTypeEnum.PREADVRAIL, "Pre-advise")
        .put(GateStageTypeEnum.PREADVVES, "Pre-advise")
        .put(GateStageTypeEnum.IFT,"IFT")
        .build();

    //maps for variform id and actions and var form user actions to define menu title
    private static Map<GateStageTypeEnum,UserAction> USER_ACTION_BY_STAGE_TYPE_MAP = ImmutableMap.<GateStageTypeEnum,UserAction>builder()
            .put(GateStageTypeEnum.IN, ArgoUserActions.ROD_ADD_GATE_STAGE_TRAN_TYPE)
            .put(GateStageTypeEnum.OUT, ArgoUserActions.ROD_ADD_GATE_STAGE_TRAN_TYPE)
            .put(GateStageTypeEnum.APPT, ArgoUserActions.ROD_ADD_APPT_STAGE_TRAN_TYPE)
            .put(GateStageTypeEnum.PREADVRAIL,ArgoUserActions.ROD_ADD_PADV_RAIL_STAGE)
            .put(GateStageTypeEnum.PREADVVES, ArgoUserActions.ROD_ADD_PADV_VSL_STAGE_TRAN_TYPE)
            .put(GateStageTypeEnum.IFT, ArgoUserActions.ROD_ADD_IFT_STAGE_TRAN_TYPE)
            .build();

    /**
     * Keyed by user action rather than stage type, so stage types that share an action (IN and
     * OUT) share one variform.
     */
    private static final Map<UserAction, String> GATE_CONFIG_STAGE_ID_STAGE_TYPE_USER_ACTION_VARIFORM_MAP = ImmutableMap.<UserAction,String>builder()
            .put(ArgoUserActions.ROD_ADD_APPT_STAGE_TRAN_TYPE, "APT004")
            .put(ArgoUserActions.ROD_ADD_PADV_RAIL_STAGE, "FORM_GATE_CONFIG_PADV_RAIL_TRAN_STAGE")
            .put(ArgoUserActions.ROD_ADD_PADV_VSL_STAGE_TRAN_TYPE, "FORM_GATE_CONFIG_PADV_VSL_TRAN_STAGE")
            .put(ArgoUserActions.ROD_ADD_IFT_STAGE_TRAN_TYPE, "IFT004")
            .put(ArgoUserActions.ROD_ADD_GATE_STAGE_TRAN_TYPE, "ROD046")
            .build();

    /**
     * Stage types missing here, such as IN and OUT, make determineVariformIdForStageType return
     * its default.
     */
    private static Map<GateStageTypeEnum,String> VARIFORM_ID_BY_STAGE_TYPE_MAP = ImmutableMap.<GateStageTypeEnum,String>builder()
            .put(GateStageTypeEnum.APPT, "APT002")
            .put(GateStageTypeEnum.PREADVRAIL, "PRE004")
            .put(GateStageTypeEnum.PREADVVES, "PRE002")
            .put(GateStageTypeEnum.IFT, "IFT002")
            .build();
}
