/*
 * Static helpers that repoint list-of-values widgets on a gate form after a related field changes.
 * setEqoiLov aims an equipment-order-item widget at a domain query for the chosen order. That
 * query can be narrowed to items whose quantity is not yet met. The method then restores an
 * earlier selection, fills the order number and item fields, and auto-selects when the order has
 * exactly one item. The two lane methods resolve an exchange area id to its key and aim the
 * exchange-lane widget at that area's active lanes, through one shared query builder. No state is
 * kept between calls; each method reads and writes only the form it is given.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.LovExtraEntry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.presentation.InventoryDelegate;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.RoadDelegate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GateFormUtil {

  /**
   * Private constructor, as the class only offers static methods.
   */
  private GateFormUtil() {
  }

  /**
   * Returns at once when the form has no widget for inEqoiFieldId; the work happens in the visit
   * overload for LOV widgets. inEqoGkey is cast to Long for each delegate call, so it must be a
   * Long or null.
   */
  public static void setEqoiLov(final UserContext inUserContext, final IMetafieldForm inForm, MetafieldId inEqoiFieldId, final Serializable inEqoGkey) {
    IFormWidget eqoiwdgt = inForm.getFormWidget(inEqoiFieldId);
    if (eqoiwdgt == null) {
      return;
    }
    eqoiwdgt.accept(new AbstractFormWidgetVisitor() {
      public void visit(final AbstractLovFormWidget inFormWidget) {
        DomainQuery dq;
        // With a user context and the order-item display setting on, the item list is limited to
        // keys of items whose quantity is not met. A null query result leaves that key list empty.
        // Otherwise every item of the order is listed.
        if (inUserContext != null && ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET.isOn(inUserContext)) {

          final BizResponse rsp = InventoryDelegate.findEquipmentOrderItemsQtyNotMet(inUserContext, (Long) inEqoGkey);
          final QueryResult rslt = rsp.getQueryResult();
          final List eqoigkeys = new ArrayList();


          if (rslt != null) {

            for (Iterator itr = rslt.getIterator(); itr.hasNext(); ) {
              ValueObject eqoivao = (ValueObject) itr.next();
              eqoigkeys.add(eqoivao.getEntityPrimaryKey());
            }
          }

          // Both branches select the height/width group and the item key, filtered to items of the
          // given order.
          dq = QueryUtils.createDomainQuery("EquipmentOrderItem").addDqField(InventoryBizMetafield.EQBOI_HEIGHT_WIDTH_GRP)
                  .addDqField(InventoryField.EQBOI_GKEY)
                  .addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey))
                  .addDqPredicate(PredicateFactory.in(InventoryField.EQBOI_GKEY, eqoigkeys.toArray()));
        } else {
          dq =
                  QueryUtils.createDomainQuery("EquipmentOrderItem").addDqField(InventoryBizMetafield.EQBOI_HEIGHT_WIDTH_GRP)
                          .addDqField(InventoryField.EQBOI_GKEY).addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey));
        }

        // Do not set the LOV Key if there is no DQ
        if (dq == null) {
          return;
        }

        // Read before the new LOV key is applied so the earlier selection can be checked against
        // this order's items afterwards.
        Object prevValue = inFormWidget.getValue();


        IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
        inFormWidget.setLovKey(lovKey);

        // Any exception while reading the item or order value objects is swallowed and treated as
        // an empty list, so the new LOV key stays in place even when these lookups fail.
        BizResponse response = OrdersDelegate.findEquipmentOrderItems(inUserContext, (Long) inEqoGkey);
        List vaos;
        List eqoVaos;
        try {
          vaos = response.getValueObjects();
        } catch (Exception e) {
          vaos = new ArrayList();
        }

        // look up the order itself so its number can be set in the tran eqo nbr field
        BizResponse eqoResponse = OrdersDelegate.findEquipmentOrder(inUserContext, (Long) inEqoGkey);
        try {
          eqoVaos = eqoResponse.getValueObjects();
        } catch (Exception e) {
          eqoVaos = new ArrayList();
        }

        // If the earlier selection is one of this order's items, it is set again and copied into
        // the pre-advise item widget when present. The order number is written to the transaction
        // order number field only when that field exists and exactly one order came back.
        if (prevValue != null) {
          for (Iterator it = vaos.iterator(); it.hasNext(); ) {
            ValueObject vao = (ValueObject) it.next();
            if (prevValue.equals(vao.getEntityPrimaryKey())) {
              inFormWidget.setValue(vao.getEntityPrimaryKey());
              if (inForm.getFormWidget(RoadField.TRAN_EQO_NBR) != null) {
                String eqoNbr = null;
                if (inForm.getFormWidget(RoadBizMetafield.PREAD_EQO_ITEM) != null) {
                  inForm.getFormWidget(RoadBizMetafield.PREAD_EQO_ITEM).setValue(vao.getEntityPrimaryKey());
                }
                if (eqoVaos != null && eqoVaos.size() == 1) {
                  vao = (ValueObject) eqoVaos.get(0);
                  eqoNbr = (String) vao.getFieldValue(InventoryField.EQBO_NBR);
                  inForm.getFormWidget(RoadField.TRAN_EQO_NBR).setValue(eqoNbr);
                }
              }
            }
          }
        }


        // An order with exactly one item gets that item selected, overriding any restored value;
        // otherwise the LOV's extra entry is set to none. For example, three items and a matching
        // earlier value keep that value and get the none extra entry.
        if (vaos != null && vaos.size() == 1) {

          ValueObject vao = (ValueObject) vaos.get(0);
          inFormWidget.setValue(vao.getEntityPrimaryKey());
        } else {
          inFormWidget.setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
        }

      }
    });
  }




  public static void setGateExchangeAreaLanesLov(UserContext inUserContext, IMetafieldForm inForm, String inExchangeAreaId) {
    BizResponse rsp = RoadDelegate.getExchangeArea(inUserContext, inExchangeAreaId);
    ValueObject vObj = rsp.getValueObject(ExchangeArea.class.getName());
    // A null key means the area did not resolve. The dialog branch runs only when the response
    // carries the no-exchange-area message; in any other case the form is left unchanged.
    Long xchAreaGkey = (Long) vObj.getFieldValue(ArgoField.XCHAREA_GKEY);
    if (xchAreaGkey != null) {
      DomainQuery dq = getGateExchangeAreaLanesDq(xchAreaGkey);
      AbstractLovFormWidget lane = (AbstractLovFormWidget) inForm.getFormWidget(RoadField.TVDTLS_EXCHANGE_LANE);
      if (lane != null) {
        IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
        lane.setLovKey(lovKey);
      }
    } else if (rsp.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__NO_EXCHANGE_AREA)) {
      MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__NO_EXCHANGE_AREA, null, null), null, RoadPropertyKeys.GATE__ERROR_CHANGING_FIELD);
      // After the message, it falls back to setGateLanesLov, which fetches the area again and
      // builds the lane query from whatever key that second lookup returns.
      setGateLanesLov(inUserContext, inForm, inExchangeAreaId);
    }
  }

  /**
   * Same work as the keyed branch above, but with no null-key check: the lane LOV is set from a
   * fresh lookup whenever the lane widget exists.
   */
  public static void setGateLanesLov(UserContext inUserContext, IMetafieldForm inForm, String inExchangeAreaId) {

    BizResponse rsp = RoadDelegate.getExchangeArea(inUserContext, inExchangeAreaId);
    ValueObject vObj = rsp.getValueObject(ExchangeArea.class.getName());
    Long xchAreaGkey = vObj.getFieldLong(ArgoField.XCHAREA_GKEY);
    DomainQuery dq = getGateExchangeAreaLanesDq(xchAreaGkey);
    AbstractLovFormWidget lane = (AbstractLovFormWidget) inForm.getFormWidget(RoadField.TVDTLS_EXCHANGE_LANE);
    if (lane != null) {
      IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
      lane.setLovKey(lovKey);
    }
  }

  /**
   * Lists lane ids of exchange lanes that belong to the given area and are in the ACTIVE
   * life-cycle state.
   */
  private static DomainQuery getGateExchangeAreaLanesDq(Serializable inXchAreaGkey) {
    DomainQuery dq = QueryUtils.createDomainQuery("ExchangeLane").addDqField(ArgoField.LANE_ID).addDqPredicate(PredicateFactory.eq(ArgoField.XCHLN_XCHAREA, inXchAreaGkey)).addDqPredicate(PredicateFactory.eq(ArgoField.LANE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));

    return dq;
  }

  /**
   * Delegates to the framework's current presentation user context.
   */
  public static UserContext getUserContext() {
    return FrameworkPresentationUtils.getUserContext();
  }
}
