/*
 * Picks how the fields of the gate inspection mobile screens are arranged, based on the variform
 * id of the field grid that is passed in. getFormLayoutStrategy compares that id against a fixed
 * set of screen ids. For most screens it builds a new MobileMutiColumnLayoutStrategy, adds groups
 * of metafield ids each with a column count, and returns the panel that its layout call produces
 * from the same field map and grid. On two screens the field groups depend on the current user's
 * rights, which are read from the mobile request context. The damage screens share row building
 * through addDamageScreen, and an unmatched id falls back to the two-column strategy.
 */
package com.talbero.road.web;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy;
import com.talbero.framework.mobile.layout.MobilePanel;
import com.talbero.framework.mobile.layout.generic.MobileGenericLayoutStrategy;
import com.talbero.framework.mobile.layout.multiplecolumns.MobileMutiColumnLayoutStrategy;
import com.talbero.framework.mobile.layout.twocolumns.MobileTwoColumnLayoutStrategy;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.web.IMobileLayoutBean;
import com.talbero.framework.web.MobileFieldValueObject;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.road.security.RoadMobilePrivs;
import com.talbero.security.authorization.IDecisionManager;
import com.talbero.security.authorization.securable.ISecurableObject;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Holds no fields, so every value used is built inside each call and nothing carries over from one
 * grid to the next.
 */
public class MobileGateInspectionLayoutBean implements IMobileLayoutBean {

    /**
     * Runs an if/else chain on the grid's variform id, so only the first matching test takes
     * effect. Each branch builds its own strategy and returns its layout result directly, passing
     * the map and grid through unchanged. A new screen id must appear in exactly one condition, or
     * the earlier branch wins.
     */
    @Nullable
    public MobilePanel getFormLayoutStrategy(Map<MetafieldId, MobileFieldValueObject> inMetafieldMap, UIFieldGrid inUIFieldGrid) {
        // Main inspection screen: the leading groups depend on a rights check, and every group
        // after the if/else is the same for all users.
        if (inUIFieldGrid.getVariformId().equals("MROD002")) { // Gate inspection field screen.

            // A new object on each call; every addLayoutStrategy below appends to this one
            // instance before layout() is called at the end of the branch.
            MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

            // Request context of the current mobile request; its user context is what the decision
            // manager is asked about below.
            WebRequestContext ctx = N4Mobile.getInstance().getRequestContext();
            // Fetched from the portal application context by bean name on every call; the cast
            // throws ClassCastException if that bean is not an IDecisionManager.
            IDecisionManager decisionManager = (IDecisionManager) PortalApplicationContext.getBean("roleDecisionManager");

            // Wraps the multiple-container inspection user action as a securable object so the
            // role decision manager can judge it; the second argument is passed as null.
            ISecurableObject securableAction = SecurableActionElement.valueOf(ArgoUserActions.ROD_INSPECT_MULTIPLE_CONTAINER, null);

            // With the right, the user gets three leading groups. Without it, there is a single
            // two-column group, and the license field and the 2x20 button do not appear at all.
            if(decisionManager.isAllowed(ctx.getUserContext(), securableAction, null) ) {
                // Users allowed to inspect multiple containers also get the 2x20 button.
                MetafieldId[] fields0 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_LICENSE,
                        RoadMobileGuiMetafield.M_TROUBLE,
                        RoadMobileGuiMetafield.M2X20_BUTTON
                };
                // Three ids at three columns fill one row: license, trouble and the 2x20 button
                // side by side.
                multiColumn.addLayoutStrategy(3, fields0);

                MetafieldId[] fields1 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_EQUIP_ID,
                };
                // Equipment id alone in a one-column group, so it takes a full row.
                multiColumn.addLayoutStrategy(1, fields1);

                MetafieldId[] fields2 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_POS_ON_TRUCK,
                        RoadMobileGuiMetafield.M_DOOR_DIRECTION
                };
                // Position on truck and door direction share one row of two columns.
                multiColumn.addLayoutStrategy(2, fields2);

            } else{
                MetafieldId[] fields0 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_EQUIP_ID,
                        RoadMobileGuiMetafield.M_TROUBLE,
                        RoadMobileGuiMetafield.M_POS_ON_TRUCK,
                        RoadMobileGuiMetafield.M_DOOR_DIRECTION
                };
                // Four ids at two columns give two rows: equipment id with trouble, then position
                // on truck with door direction.
                multiColumn.addLayoutStrategy(2, fields0);
            }

            MetafieldId[] fields1 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_I_S_O,
                    RoadMobileGuiMetafield.M_HZ_PLACARD_BOX,
                    RoadMobileGuiMetafield.M_TARE_WT,
                    RoadMobileGuiMetafield.M_TARE_WT_UNIT,
                    RoadMobileGuiMetafield.M_SAFE_WT,
                    RoadMobileGuiMetafield.M_SAFE_WT_UNIT,
                    RoadMobileGuiMetafield.M_C_S_C_DATE,
                    RoadMobileGuiMetafield.M_M_R_STATUS
            };
            // Eight ids at two columns give four rows. Each value sits next to its neighbour in
            // the list, for example tare weight with its unit and safe weight with its unit.
            multiColumn.addLayoutStrategy(2, fields1);
            MetafieldId[] fields2 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_GRADE,
                    RoadMobileGuiMetafield.M_FEATURE,
                    RoadMobileGuiMetafield.M_MATERIAL,
                    RoadMobileGuiMetafield.M_RAIL_CONFIG
            };
            // One column, so grade, feature, material and rail config each get a full row.
            multiColumn.addLayoutStrategy(1, fields2);

            MetafieldId[] fields3 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_SEAL,
                    RoadMobileGuiMetafield.M_SEALS_BUTTON
            };
            // Seal field sits next to the seals button in one row of two.
            multiColumn.addLayoutStrategy(2, fields3);

            MetafieldId[] fields7 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_NOTES
            };
            // Notes alone at full width.
            multiColumn.addLayoutStrategy(1, fields7);

            MetafieldId[] fields31 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_I_M_D_G,
                    RoadMobileGuiMetafield.M_FRGHT_KIND
            };
            // IMDG and freight kind share one row of two columns.
            multiColumn.addLayoutStrategy(2, fields31);

            // Line operator next to the reefer temperature fields, three columns.
            MetafieldId[] fields4 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_L_OPR,
                    RoadMobileGuiMetafield.M_TEMPERATURE_REQUIRED,
                    RoadMobileGuiMetafield.M_TEMPERATURE_UNIT
            };
            // Three ids at three columns make one row, with the required temperature followed
            // directly by its unit.
            multiColumn.addLayoutStrategy(3, fields4);

            // Layout runs only after every group above has been added; the panel it returns goes
            // straight back to the caller.
            return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
        } else if (inUIFieldGrid.getVariformId().equals("MROD002Buttons")) { // Field screen button grouping.

            // Button strip for the main screen: all the buttons go into one group of six columns.
            MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

            // The user context from this request is the only input to the privilege check below.
            WebRequestContext context = N4Mobile.getInstance().getRequestContext();
            MetafieldId[] fields6;
            // The right is checked directly on the privilege constant with the user context, not
            // through the role decision manager used on the main screen.
            if (RoadMobilePrivs.MOBILE_GATE_INSPECTION_CTRDAMAGE.isAllowed(context.getUserContext())) { // Container damage button only with the privilege.
                // Container damage button first, followed by the five buttons that both lists
                // share, in the same order.
                fields6 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_CTR_DAMAGES_BUTTON,
                        RoadMobileGuiMetafield.M_REEFER_BUTTON,
                        RoadMobileGuiMetafield.M_OVERSIZE_BUTTON,
                        RoadMobileGuiMetafield.M_PLACARDS_BUTTON,
                        RoadMobileGuiMetafield.M_BUNDLE_BUTTON,
                        RoadMobileGuiMetafield.M_POSITION_BUTTON
                };
            } else {
                // Same buttons without container damage, so five ids are passed against a column
                // count of six.
                fields6 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_REEFER_BUTTON,
                        RoadMobileGuiMetafield.M_OVERSIZE_BUTTON,
                        RoadMobileGuiMetafield.M_PLACARDS_BUTTON,
                        RoadMobileGuiMetafield.M_BUNDLE_BUTTON,
                        RoadMobileGuiMetafield.M_POSITION_BUTTON
                };
            }
            // Six columns match the longer list, so with the privilege all six buttons fit in a
            // single row.
            multiColumn.addLayoutStrategy(6, fields6);

            // The button grid's own map and grid are laid out; they are separate from the main
            // screen's call.
            return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
        } else if (inUIFieldGrid.getVariformId().equals("MROD004") || inUIFieldGrid.getVariformId().equals("MROD023")
                || inUIFieldGrid.getVariformId().equals("MROD024") || inUIFieldGrid.getVariformId().equals("MROD025")
                || inUIFieldGrid.getVariformId().equals("MROD026") || inUIFieldGrid.getVariformId().equals("MROD027")
                || inUIFieldGrid.getVariformId().equals("MROD028") || inUIFieldGrid.getVariformId().equals("MROD035")) {
            // Container damage screen and the bundle damage screens.
            MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

            // Every screen in this branch, container and bundle screens alike, gets the same
            // container damage rows; only the pictures field below differs by id.
            addDamageScreen(multiColumn, RoadMobileUtil.CONTAINER_DAMAGE_FIELDS);

            // Damage pictures field; each bundle screen has its own.
            MetafieldId[] fields2 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_CONTAINER_DAMAGE_MORE
            };

            // MROD004 keeps the container pictures field set just above. Each bundle id replaces
            // it, for example MROD025 gives M_BUNDLE_DAMAGE_MORE3 and MROD035 gives
            // M_BUNDLE_DAMAGE_MORE7.
            if (inUIFieldGrid.getVariformId().equals("MROD023")) {
                fields2 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_MORE1
                };
            } else if (inUIFieldGrid.getVariformId().equals("MROD024")) {
                fields2 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_MORE2
                };
            } else if (inUIFieldGrid.getVariformId().equals("MROD025")) {
                fields2 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_MORE3
                };
            } else if (inUIFieldGrid.getVariformId().equals("MROD026")) {
                fields2 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_MORE4
                };
            } else if (inUIFieldGrid.getVariformId().equals("MROD027")) {
                fields2 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_MORE5
                };

            } else if (inUIFieldGrid.getVariformId().equals("MROD028")) {
                fields2 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_MORE6
                };
            } else if (inUIFieldGrid.getVariformId().equals("MROD035")) {

                fields2 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_MORE7
                };
            }
            // Pictures field is added after all damage rows, in one column.
            multiColumn.addLayoutStrategy(1, fields2);
            return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
        } else if (inUIFieldGrid.getVariformId().equals("MROD012")) { // Chassis damage screen.
            // Chassis damage follows the same pattern as container damage, with its own row set
            // and pictures field.
            MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

            // Chassis row set; each inner row must follow the same eight-id shape that
            // addDamageScreen reads.
            addDamageScreen(multiColumn, RoadMobileUtil.CHASSIS_DAMAGE_FIELDS);

            MetafieldId[] fields2 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_MORE
            };
            // Chassis pictures field placed last, at full width.
            multiColumn.addLayoutStrategy(1, fields2);

            return multiColumn.layout(inMetafieldMap, inUIFieldGrid);

        } else if (inUIFieldGrid.getVariformId().equals("MROD019")) { // Genset damage screen.
            MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

            // Genset row set; it uses the same helper and the same row shape as the container and
            // chassis screens.
            addDamageScreen(multiColumn, RoadMobileUtil.GENSET_DAMAGE_FIELDS);

            MetafieldId[] fields2 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_GENSET_DAMAGE_MORE
            };
            // Genset pictures field placed last, in one column.
            multiColumn.addLayoutStrategy(1, fields2);

            return multiColumn.layout(inMetafieldMap, inUIFieldGrid);

        } else if (inUIFieldGrid.getVariformId().equals("MROD021") ||
                inUIFieldGrid.getVariformId().equals("MROD029") || inUIFieldGrid.getVariformId().equals("MROD030") ||
                inUIFieldGrid.getVariformId().equals("MROD031") || inUIFieldGrid.getVariformId().equals("MROD032") ||
                inUIFieldGrid.getVariformId().equals("MROD033") || inUIFieldGrid.getVariformId().equals("MROD034")) {
            // Custom damage screens for the container and the bundles.

            MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();
            // Custom damage screens do not use the helper: damage type and the five text fields
            // are stacked in one column.
            MetafieldId[] fields1 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_NEW_DAMAGE_TYPE,
                    RoadMobileGuiMetafield.M_NEW_DAMAGE_T1,
                    RoadMobileGuiMetafield.M_NEW_DAMAGE_T2,
                    RoadMobileGuiMetafield.M_NEW_DAMAGE_T3,
                    RoadMobileGuiMetafield.M_NEW_DAMAGE_T4,
                    RoadMobileGuiMetafield.M_NEW_DAMAGE_T5
            };

            // Starts empty, but each of the seven ids in this branch's condition has its own arm
            // below, so it is always replaced before use.
            MetafieldId[] fields2 = new MetafieldId[0];
            // MROD021 maps to the container's custom pictures field. MROD029 to MROD034 map in
            // order to bundle custom fields 1 to 6, for example MROD031 gives
            // M_BUNDLE_CUSTOM_DAMAGE_MORE3.
            if (inUIFieldGrid.getVariformId().equals("MROD021")) {
                fields2 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_NEW_CONTAINER_DAMAGE_MORE
                };
            } else if (inUIFieldGrid.getVariformId().equals("MROD029")) {
                fields2 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE1
                };
            } else if (inUIFieldGrid.getVariformId().equals("MROD030")) {
                fields2 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE2
                };
            } else if (inUIFieldGrid.getVariformId().equals("MROD031")) {
                fields2 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE3
                };
            } else if (inUIFieldGrid.getVariformId().equals("MROD032")) {
                fields2 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE4
                };
            } else if (inUIFieldGrid.getVariformId().equals("MROD033")) {
                fields2 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE5
                };
            } else if (inUIFieldGrid.getVariformId().equals("MROD034")) {
                fields2 = new MetafieldId[]{
                        RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE6
                };
            }

            // Type and text fields first, then the pictures field, each in a one-column group.
            multiColumn.addLayoutStrategy(1, fields1);
            multiColumn.addLayoutStrategy(1, fields2);

            return multiColumn.layout(inMetafieldMap, inUIFieldGrid);

        } else if (inUIFieldGrid.getVariformId().equals("MROD003")) {
            // Chassis screen: a new strategy holding a single group.
            MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();
            
            MetafieldId[] fields1 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_CHASSIS_ID,
                    RoadMobileGuiMetafield.M_CHS_DAMAGES_BUTTON
            };
            // Chassis id next to the chassis damages button, one row of two.
            multiColumn.addLayoutStrategy(2, fields1);

            return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
        } else if (inUIFieldGrid.getVariformId().equals("MROD006")) {
            //Layout 3 portions:
            MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

            // Three groups of three ids each, in the order value, unit, unit label: required
            // temperature here, then observed and set temperature.
            MetafieldId[] fields1 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_TEMPERATURE_REQUIRED,
                    RoadMobileGuiMetafield.M_TEMPERATURE_UNIT,
                    RoadMobileGuiMetafield.M_TEMPERATURE_UNIT_LABEL
            };

            MetafieldId[] fields2 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_REEFER_TEMPERATURE,
                    RoadMobileGuiMetafield.M_TEMP_OBV_UNIT,
                    RoadMobileGuiMetafield.M_TEMP_OBV_UNIT_LABEL
            };

            MetafieldId[] fields3 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_REEFER_TEMP_SETTING,
                    RoadMobileGuiMetafield.M_TEMP_SET_UNIT,
                    RoadMobileGuiMetafield.M_TEMP_SET_UNIT_LABEL
            };


            // Each group is three ids at three columns, so the screen shows three rows: required,
            // observed, set.
            multiColumn.addLayoutStrategy(3, fields1);
            multiColumn.addLayoutStrategy(3, fields2);
            multiColumn.addLayoutStrategy(3, fields3);

            return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
        } else if (inUIFieldGrid.getVariformId().equals("MROD015")) {
            //Layout 3 portions:
            MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

            // Position on truck, door direction and remain-on-truck in one row.
            MetafieldId[] fields1 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_POS_ON_TRUCK,
                    RoadMobileGuiMetafield.M_DOOR_DIRECTION,
                    RoadMobileGuiMetafield.M_REMAIN_ON_TRUCK
            };

            // Three ids at three columns give a single row.
            multiColumn.addLayoutStrategy(3, fields1);

            return multiColumn.layout(inMetafieldMap, inUIFieldGrid);

        } else if (inUIFieldGrid.getVariformId().equals("MROD017")) {

            MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

            // CSC date and CSC manufacturer are added as two separate one-column groups instead of
            // one list of two.
            MetafieldId[] fields1 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_C_S_C_DATE
            };

            multiColumn.addLayoutStrategy(1, fields1);

            MetafieldId[] fields3 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_C_S_C_MNF
            };

            // Second one-column group, placed after the date.
            multiColumn.addLayoutStrategy(1, fields3);

            return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
        } else if (inUIFieldGrid.getVariformId().equals("MROD020")) {

            MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

            // Safe weight comes before tare weight here, the reverse of the main screen; each
            // weight is followed by its unit.
            MetafieldId[] fields1 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_SAFE_WT,
                    RoadMobileGuiMetafield.M_SAFE_WT_UNIT,
                    RoadMobileGuiMetafield.M_TARE_WT,
                    RoadMobileGuiMetafield.M_TARE_WT_UNIT,
            };

            // Four ids at two columns give two rows: safe weight with its unit, then tare weight
            // with its unit.
            multiColumn.addLayoutStrategy(2, fields1);

            return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
        } else if (inUIFieldGrid.getVariformId().equals("MROD007")) {

            MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

            // Genset id alone at full width.
            MetafieldId[] fields1 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_GENSET_ID
            };

            multiColumn.addLayoutStrategy(1, fields1);

            // Genset type next to the genset damages button.
            MetafieldId[] fields2 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_GENSET_TYPE,
                    RoadMobileGuiMetafield.M_GENSET_DAMAGES_BUTTON
            };

            // Two ids at two columns give one row.
            multiColumn.addLayoutStrategy(2, fields2);

            return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
        } else if (inUIFieldGrid.getVariformId().equals("MROD010")) { // Bundle screen.

            MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

            // Bundle type and bundle master, each on its own row in one column.
            MetafieldId[] fields1 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_BUNDLE_TYPE,
                    RoadMobileGuiMetafield.M_BUNDLE_MASTER
            };

            multiColumn.addLayoutStrategy(1, fields1);

            // The list alternates id and button, so bundle n always pairs with damage button n.
            MetafieldId[] fields2 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_BUNDLE_I_D1,
                    RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON1,
                    RoadMobileGuiMetafield.M_BUNDLE_I_D2,
                    RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON2,
                    RoadMobileGuiMetafield.M_BUNDLE_I_D3,
                    RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON3,
                    RoadMobileGuiMetafield.M_BUNDLE_I_D4,
                    RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON4,
                    RoadMobileGuiMetafield.M_BUNDLE_I_D5,
                    RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON5,
                    RoadMobileGuiMetafield.M_BUNDLE_I_D6,
                    RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON6,
                    RoadMobileGuiMetafield.M_BUNDLE_I_D7,
                    RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON7
            };

            // Fourteen ids at two columns give seven rows, each bundle id next to its damage
            // button.
            multiColumn.addLayoutStrategy(2, fields2);

            return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
        } else if (inUIFieldGrid.getVariformId().equals("MROD001") || inUIFieldGrid.getVariformId().equals("MROD016") ||
                inUIFieldGrid.getVariformId().equals("MROD009") || inUIFieldGrid.getVariformId().equals("MROD014")) {
            // These four screens use the generic strategy with no groups set here; the variable's
            // type is the null-safe base so the call looks the same as the final fallback.
            MobileNullSafeLayoutStrategy layoutStrategy = new MobileGenericLayoutStrategy();
            return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        } else if (inUIFieldGrid.getVariformId().equals("MROD011")) { // Hazard placards.
            // Hazard placard screen: a one-column box group followed by the placard grid.
            MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

            MetafieldId[] fields1 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_HZ_PLACARD_BOX
            };
            // Placard box alone at full width, above the individual placards.
            multiColumn.addLayoutStrategy(1, fields1);

            MetafieldId[] fields2 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_HZ_PLACARD1,
                    RoadMobileGuiMetafield.M_HZ_PLACARD2,
                    RoadMobileGuiMetafield.M_HZ_PLACARD3,
                    RoadMobileGuiMetafield.M_HZ_PLACARD4,
                    RoadMobileGuiMetafield.M_HZ_PLACARD5,
                    RoadMobileGuiMetafield.M_HZ_PLACARD6
            };
            // Six placards at three columns give two rows: placards 1 to 3, then 4 to 6.
            multiColumn.addLayoutStrategy(3, fields2);
            return multiColumn.layout(inMetafieldMap, inUIFieldGrid);

        } else if (inUIFieldGrid.getVariformId().equals("MROD022")) {

            // Header layout for this screen, built group by group in the order below.
            MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

            // Header details.
            MetafieldId[] fields0 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_CHS_ID,
                    RoadMobileGuiMetafield.M_TROUBLE
            };
            // Chassis id next to the trouble field, one row of two.
            multiColumn.addLayoutStrategy(2, fields0);

            MetafieldId[] fields1 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_LICENSE,
                    RoadMobileGuiMetafield.M_I_S_O
            };
            // License and ISO, each on its own row in one column.
            multiColumn.addLayoutStrategy(1, fields1);

            MetafieldId[] fields2 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_TARE_WT,
                    RoadMobileGuiMetafield.M_TARE_WT_UNIT,
                    RoadMobileGuiMetafield.M_SAFE_WT,
                    RoadMobileGuiMetafield.M_SAFE_WT_UNIT,
                    RoadMobileGuiMetafield.M_C_S_C_DATE,
                    RoadMobileGuiMetafield.M_M_R_STATUS
            };
            // Six ids at two columns give three rows: tare weight with its unit, safe weight with
            // its unit, then CSC date with M&R status.
            multiColumn.addLayoutStrategy(2, fields2);

            MetafieldId[] fields3 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_L_OPR,
                    RoadMobileGuiMetafield.M_NOTES
            };
            // Line operator and notes, one column.
            multiColumn.addLayoutStrategy(1, fields3);

            MetafieldId[] fields4 = new MetafieldId[]{
                    RoadMobileGuiMetafield.M_L_OPR,
                    RoadMobileGuiMetafield.M_CHS_DAMAGES_BUTTON
            };
            // Line operator with the chassis damages button, one column.
            multiColumn.addLayoutStrategy(1, fields4);

            return multiColumn.layout(inMetafieldMap, inUIFieldGrid);

        } else { // Any other screen uses the two-column layout.
            // Any id not matched above, including ones this class does not list, uses the
            // two-column strategy.
            MobileNullSafeLayoutStrategy layoutStrategy = new MobileTwoColumnLayoutStrategy();
            return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        }

    }


    /**
     * Always returns null, whatever page id or variform names are passed; this bean only supplies
     * form layouts through getFormLayoutStrategy.
     */
    @Nullable
    public List getPageLayoutStrategy(String inPageId, List inVariformNames) {
        return null;
    }

    // Lays out each damage row: first four fields in one column, then fields 4/6 and 5/7 in two columns.
    private void addDamageScreen(MobileMutiColumnLayoutStrategy inMultiColumn, MetafieldId[][] inMetafieldIds) {
        // Each inner array is one damage row and must hold at least eight ids, because indexes 0
        // to 7 are read; a shorter row throws ArrayIndexOutOfBoundsException. Rows are added in
        // array order, three groups per row.
        for (MetafieldId[] inMetafieldId : inMetafieldIds) {
            // For a row a,b,c,d,e,f,g,h this group holds a,b,c,d, each on its own line.
            MetafieldId[] fields1 = new MetafieldId[]{
                    inMetafieldId[0],
                    inMetafieldId[1],
                    inMetafieldId[2],
                    inMetafieldId[3],
            };
            inMultiColumn.addLayoutStrategy(1, fields1);

            // Pairs index 4 with 6, so for the row above this line holds e next to g.
            MetafieldId[] fields2 = new MetafieldId[]{
                    inMetafieldId[4],
                    inMetafieldId[6],
            };
            inMultiColumn.addLayoutStrategy(2, fields2);


            // Pairs index 5 with 7, giving f next to h, so e sits above f and g sits above h in
            // their columns.
            MetafieldId[] fields3 = new MetafieldId[]{
                    inMetafieldId[5],
                    inMetafieldId[7]

            };
            inMultiColumn.addLayoutStrategy(2, fields3);

        }
    }
}
