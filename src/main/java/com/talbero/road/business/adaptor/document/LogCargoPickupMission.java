/*
 * Adds an INFO pickup-mission message listing the yard slots of the cargo lots a transaction picks
 * up. It applies only when the transaction has both a bill of lading and a BL item. If the holder
 * carries cargo-lot loads, only those lots are listed; otherwise every lot of the BL item is
 * listed. Both overloads of constructCargoLotsLocationList join the non-null slots of yard
 * positions with commas. They return null when no lot qualifies, and then no message is written.
 */
package com.talbero.road.business.adaptor.document;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LogCargoPickupMission extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "logPickupMission";

    @Override
    public void execute(final TransactionAndVisitHolder inDao) {
        TruckTransaction tran =  inDao.getTran();
        String cargoLotsLocationList = null;
        if(tran != null) {
          BillOfLading tranBl = tran.getTranBl();
          if(tranBl != null) {
            BlItem tranBlItem = tran.getTranBlItem();
            if(tranBlItem != null) {
                // The cargo-lot value array is read from the holder and parsed into a map keyed by
                // cargo-lot key. Only the keys are used here; the Double values are ignored.
                ValueHolder[] tranCargoLots = (ValueHolder[])inDao.get(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
                Map<Long,Double> tranCargoLotsMap = RoadBizUtil.parseTranCargoLotsLoad(tranCargoLots);

                // A null or empty map falls back to all lots of the BL item.
                if(tranCargoLotsMap == null || tranCargoLotsMap.isEmpty()) {
                  cargoLotsLocationList =  constructCargoLotsLocationList(tranBlItem);
                  if(cargoLotsLocationList != null) {
                      RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.INFO,RoadPropertyKeys.GATE__MISSION_CARGO_PICKUP,
                              null, new String[]{cargoLotsLocationList});
                  }
                } else {
                   cargoLotsLocationList =  constructCargoLotsLocationList(tranCargoLotsMap);
                    if(cargoLotsLocationList != null) {
                      RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.INFO,RoadPropertyKeys.GATE__MISSION_CARGO_PICKUP,
                              null, new String[]{cargoLotsLocationList});
                    }
               }
            }

          }
        }
    }

    /**
     * Loads each cargo lot by its key through Hibernate. Lots not found, not in a yard position,
     * or with a null slot are skipped. Slot order follows the map's key iteration order. Example:
     * slots X and Y give "X, Y".
     */
    private String constructCargoLotsLocationList(final Map inTranCargoLotsMap) {
      String cargoLotsLocationList = null;
      Iterator tranCargoLotsItr = inTranCargoLotsMap.keySet().iterator();
      while(tranCargoLotsItr.hasNext()) {
          Long cargoLotKey = (Long)tranCargoLotsItr.next();
          CargoLot tranCargoLot = (CargoLot)HibernateApi.getInstance().load(CargoLot.class,cargoLotKey);
          if(tranCargoLot != null) {
            LocPosition cargoLotPosition = tranCargoLot.getLotPosition();
            if(cargoLotPosition != null && cargoLotPosition.isYardPosition()) {
                String cargoLotPosSlot =  cargoLotPosition.getPosSlot();
                if(cargoLotPosSlot != null) {
                   if(cargoLotsLocationList == null) {
                     cargoLotsLocationList = cargoLotPosSlot;
                   } else {
                      cargoLotsLocationList = cargoLotsLocationList.concat(", ");
                      cargoLotsLocationList =  cargoLotsLocationList.concat(cargoLotPosSlot);
                   }
                }
            }
          }
      }

      return cargoLotsLocationList;
    }

    /**
     * Uses the same joining rule as the map overload, but takes the lots directly from the BL
     * item's own list, so no load by key is needed.
     */
    private String constructCargoLotsLocationList(BlItem inBlItem) {
        String cargoLotsLocationList = null;
        List blCargoLots = inBlItem.getCargoLotsForBlItem();
        // Only lots in a yard position contribute. The first slot starts the text, and each later
        // one is appended after a comma.
        for(Iterator  cargoLotsItr = blCargoLots.iterator(); cargoLotsItr.hasNext();) {
           CargoLot cargoLot = (CargoLot)cargoLotsItr.next();
           LocPosition cargoLotPosition = cargoLot.getLotPosition();
           if(cargoLotPosition != null && cargoLotPosition.isYardPosition()) {
               String cargoLotPosSlot =  cargoLotPosition.getPosSlot();
               if(cargoLotPosSlot != null) {
                  if(cargoLotsLocationList == null) {
                    cargoLotsLocationList = cargoLotPosSlot;
                  } else {
                     cargoLotsLocationList = cargoLotsLocationList.concat(", ");
                     cargoLotsLocationList = cargoLotsLocationList.concat(cargoLotPosSlot);
                  }
               }
           }
        }
       return cargoLotsLocationList;
    }
}
