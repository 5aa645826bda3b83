/*
 * Splits the candidate visits by license: trucks whose license starts with VIP- are released
 * unconditionally, and the rest are passed to the base rule. The base rule's picks are appended
 * after the VIP trucks.
 */
package com.talbero.road.extension.callup;

import com.talbero.external.road.AbstractTruckCallupInterceptor;
import com.talbero.road.business.model.TruckVisitDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * A terminal's truck callup interceptor: trucks whose license starts with "VIP-" are called up at once; the others
 * by the base rule (their next exchange area has room).
 */
public class CallUpVipTrucksOnlyInterceptor extends AbstractTruckCallupInterceptor {

    @Override
    public List<TruckVisitDetails> getTrucksToRelease(List<TruckVisitDetails> inCandidateTruckVisits) {
        List<TruckVisitDetails> release = new ArrayList<TruckVisitDetails>();
        List<TruckVisitDetails> others = new ArrayList<TruckVisitDetails>();
        for (TruckVisitDetails tv : inCandidateTruckVisits) {
            String license = tv.getTvdtlsTruckLicenseNbr();
            (license != null && license.startsWith("VIP-") ? release : others).add(tv);
        }
        // The result lists the VIP trucks first, in candidate order, then the base rule's choice;
        // for candidates TRK-2 and VIP-2 it gives VIP-2, followed by whatever the base keeps of
        // TRK-2.
        release.addAll(super.getTrucksToRelease(others));
        return release;
    }
}
