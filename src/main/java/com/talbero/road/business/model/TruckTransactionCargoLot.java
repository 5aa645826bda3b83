/*
 * Links cargo lots to a truck transaction through join records kept in the transaction's set of
 * cargo lots. Static helpers find a join record by lot gkey or lot id, add a record or update its
 * quantity, and filter the set by whether the lot sits on a truck or in the yard. ensureLots puts
 * an empty set on the transaction when it has none, so appending can proceed. setCargoLotQuantity
 * gives public access to the protected quantity setter.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class TruckTransactionCargoLot extends TruckTransactionCargoLotHbr
{

    /**
     * Returns null when inLotGkey is null. Otherwise it updates the quantity of the matching
     * record or appends a new one, so this path does not add the same lot gkey twice.
     */
    @Nullable
    public static TruckTransactionCargoLot createOrUpdate(TruckTransaction inTran, Long inLotGkey, Double inQuantity)
    {
        TruckTransactionCargoLot ttcl = null;

        if (inLotGkey != null)
        {
            ttcl = findLotByGkey(inLotGkey, inTran);

            if (ttcl == null)
            { // couldn't find the lot, so we'll add it
                ttcl = appendLot(inTran, inLotGkey, inQuantity);
            } else
            { // found the lot; we'll update the quantity
                ttcl.setCargoLotQuantity(inQuantity);
            }
        }

        return(ttcl);
    }

    @Nullable
    public static TruckTransactionCargoLot appendLot(TruckTransaction inTran, Long inLotGkey, Double inQuantity)
    {
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        Set<TruckTransactionCargoLot> ttcls = ensureLots(inTran);

        TruckTransactionCargoLot ttcl = new TruckTransactionCargoLot();
        CargoLot cargoLot = (CargoLot)hibernateApi.load(CargoLot.class, inLotGkey);
        ttcl.setTrancargolotCargoLot(cargoLot);
        ttcl.setTrancargolotTransaction(inTran);
        ttcl.setCargoLotQuantity(inQuantity);
        // The new record is only added to the transaction's set; nothing is saved here.
        ttcls.add(ttcl);

        return(ttcl);
    }

    @Nullable
    public static TruckTransactionCargoLot findLotByGkey(Long inLotGkey, TruckTransaction inTran)
    {
        TruckTransactionCargoLot matchedTranLots = null;

        // returns the first matching lot
        if ( inTran.getTranCargoLots() != null ) // lots can be null
        {
            Iterator<TruckTransactionCargoLot> itr = inTran.getTranCargoLots().iterator();

            // The loop ends once a match is found, so if two records hold the same lot, the first
            // in the set's iteration order wins.
            while (itr.hasNext() && matchedTranLots == null)
            {
                TruckTransactionCargoLot ttLot = itr.next();
                if (ttLot.getTrancargolotCargoLot().getLotGkey().equals(inLotGkey))
                {
                    matchedTranLots = ttLot;
                }
            }
        }

        return matchedTranLots;
    }

    @Nullable
    public static TruckTransactionCargoLot findLotById(String inLotId, TruckTransaction inTran)
    {
        // Returns null for a null id, a null transaction, or a transaction that reports no cargo
        // lots. Ids are compared with equals, so case matters.
        if (inLotId != null && inTran != null && inTran.hasTransactionCargoLot())
        {
            Set<TruckTransactionCargoLot>  tranCargoLots = inTran.getTranCargoLots();
            for (TruckTransactionCargoLot tranCargoLot : tranCargoLots) {
                CargoLot lot = tranCargoLot.getTrancargolotCargoLot();
                if (inLotId.equals(lot.getLotId())) {
                    return tranCargoLot;
                }
            }
        }

        return null;
    }

    public static Set<TruckTransactionCargoLot> getCargoLotsOnTruck(TruckTransaction inTran)
    {
        return( getCargoLots(inTran, LocTypeEnum.TRUCK) );
    }

    public static Set<TruckTransactionCargoLot> getCargoLotsInYard(TruckTransaction inTran)
    {
        return( getCargoLots(inTran, LocTypeEnum.YARD) );
    }

    @Nullable
    public static TruckTransactionCargoLot getTranCargoLotAtPosition(TruckTransaction inTran, LocPosition inLocPosition)
    {
        TruckTransactionCargoLot lotAtYardPos = null;
        if (inTran != null && inLocPosition != null)
        {
            Set<TruckTransactionCargoLot> tranLots = getCargoLotsInYard(inTran);
            for (TruckTransactionCargoLot tranLot : tranLots)
            {
                // Only yard lots are searched, and the first whose position equals the given one
                // is returned. For example, a lot on a truck at that position is not found.
                if (inLocPosition.equals(tranLot.getTrancargolotCargoLot().getLotPosition()))
                {
                    lotAtYardPos = tranLot;
                    break;
                }
            }
        }

        return( lotAtYardPos );
    }

    private static Set<TruckTransactionCargoLot> getCargoLots(TruckTransaction inTran, LocTypeEnum inLocTypeEnum)
    {
        // A fresh set is built on each call and is empty when nothing matches, so callers may
        // change it without affecting the transaction.
        Set<TruckTransactionCargoLot> tranLots = new HashSet<TruckTransactionCargoLot>();

        if (inTran != null  && inTran.hasTransactionCargoLot())
        {
            Set<TruckTransactionCargoLot> tranCargoLots = inTran.getTranCargoLots();
            for (TruckTransactionCargoLot tranCargoLot : tranCargoLots) {
                CargoLot lot = tranCargoLot.getTrancargolotCargoLot();
                LocPosition pos = lot.getLotPosition();
                // A lot is kept only when it has a sequence number and its position's location
                // type equals the wanted one. Lots without a sequence number are left out of both
                // the truck and the yard sets.
                if (lot.getLotSeqNbr() != null && pos.getPosLocType().equals(inLocTypeEnum)) {
                    tranLots.add(tranCargoLot);
                }
            }
        }

        return( tranLots );
    }

    public void setCargoLotQuantity(Double inQuantity)
    {
        super.setTrancargolotQuantity(inQuantity);
    }

    private static Set<TruckTransactionCargoLot> ensureLots(TruckTransaction inTran)
    {
        if (inTran.getTranCargoLots() == null)
        {
            inTran.setTranCargoLots(new HashSet<TruckTransactionCargoLot>());
        }

        return( inTran.getTranCargoLots() );
    }
}
