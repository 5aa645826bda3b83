/*
 * Refuses a truck visit action for any visit whose truck license starts with KEEP- by throwing a
 * BizViolation from preExecute, and returns normally for every other visit.
 */
package com.talbero.road.business.model;

import com.talbero.external.road.AbstractTruckVisitActionInterceptor;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * A terminal's truck visit cancel interceptor (named TruckVisitCancelInterceptor): a visit whose truck license
 * starts with "KEEP-" may not be cancelled.
 */
public class KeepMarkedVisitsInterceptor extends AbstractTruckVisitActionInterceptor {

    @Override
    public void preExecute(TruckVisitDetails inTvdtls) throws BizViolation {
        String license = inTvdtls.getTvdtlsTruckLicenseNbr();
        // A null license passes; the match is case-sensitive and on the prefix only.
        if (license != null && license.startsWith("KEEP-")) {
            // The violation carries its message key and the license as its argument.
            throw BizViolation.create(PropertyKeyFactory.valueOf("TERMINAL_VISIT_MAY_NOT_BE_CANCELLED"), null, license);
        }
    }
}
