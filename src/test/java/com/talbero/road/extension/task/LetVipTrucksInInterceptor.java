/*
 * Skips the wrapped gate task for trucks whose license begins with "VIP-" and runs it through the
 * superclass for every other truck.
 */
package com.talbero.road.extension.task;

import com.talbero.external.road.AbstractGateTaskInterceptor;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * A terminal's gate task interceptor: the wrapped task (e.g. RejectTruckUnknown) runs for every truck but those whose
 * license starts with "VIP-".
 */
public class LetVipTrucksInInterceptor extends AbstractGateTaskInterceptor {

    @Override
    public void execute(TransactionAndVisitHolder inWfCtx) {
        // No visit means a null license, which runs the task; the match is case-sensitive, so
        // "vip-1" runs it too.
        String license = inWfCtx.getTv() == null ? null : inWfCtx.getTv().getTvdtlsTruckLicenseNbr();
        if (license == null || !license.startsWith("VIP-")) {
            super.execute(inWfCtx);
        }
    }
}
