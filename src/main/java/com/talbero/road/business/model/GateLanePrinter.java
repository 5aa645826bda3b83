/*
 * Creates and looks up the rows that tie a printer to a gate lane for a document type.
 * createGateLanePrinter builds an ACTIVE instance through the constructor, fills in its references
 * and saves it. It then keeps the lane's in-memory printer set in step. getGateLanePrinters reads
 * the rows back by the lane's gkey.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.DocumentType;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadField;
import com.talbero.road.business.reference.Printer;

import java.util.List;

/**
 * Assigns a printer to a gate lane for a document type. A null document type makes the printer the
 * lane's default.
 */
public class GateLanePrinter extends GateLanePrinterHbr {

    /**
     * New instances start ACTIVE, so a freshly created mapping is live without a separate state
     * change.
     */
    public GateLanePrinter() {
        setLaneprtrLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    /**
     * Unprefixed names for the laneprtr lifecycle accessors; both read and write the same field.
     */
    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setLaneprtrLifeCycleState(inLifeCycleState);
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return getLaneprtrLifeCycleState();
    }

    /**
     * Creates and saves the assignment, and adds it to the lane's printers when the lane holds a set
     * of them.
     */
    public static GateLanePrinter createGateLanePrinter(GateLane inLane, Printer inPrinter, DocumentType inDocType) {
        GateLanePrinter lanePrinter = new GateLanePrinter();
        lanePrinter.setLaneprtrLane(inLane);
        lanePrinter.setLaneprtrPrinter(inPrinter);
        lanePrinter.setLaneprtrDocType(inDocType);
        HibernateApi.getInstance().save(lanePrinter);
        // The row is saved even when the lane or its printer set is null; in that case only the
        // in-memory set update is skipped.
        if (inLane != null && inLane.getLanePrinters() != null) {
            inLane.getLanePrinters().add(lanePrinter);
        }
        return lanePrinter;
    }

    /**
     * @return the printers assigned to the given lane
     */
    public static List<GateLanePrinter> getGateLanePrinters(GateLane inLane) {
        // Filters on the lane's gkey alone, so rows of every lifecycle state and document type
        // come back, and a null inLane throws NullPointerException.
        DomainQuery dq = QueryUtils.createDomainQuery("GateLanePrinter")
                .addDqPredicate(PredicateFactory.eq(RoadField.LANEPRTR_LANE, inLane.getLaneGkey()));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }
}
