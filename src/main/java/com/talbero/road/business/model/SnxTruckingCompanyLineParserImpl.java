/*
 * Imports the trucking-company-line children of an SNX line-operator element and updates the
 * matching TruckingCompanyLine records for the given line operator. Each child names a trucking
 * company. The code finds or creates that company's agreement with the line, copies the optional
 * attributes onto it and optionally handles its restrictions the same way. Every agreement it
 * touches is collected in a set. When the parent element is in replace mode, that set and all of
 * the line's agreements are passed to the inherited replace step. Restrictions go through the same
 * collect-then-replace cycle, one agreement at a time.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.argo.business.snx.ISnxTruckingCompanyLineParser;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public class SnxTruckingCompanyLineParserImpl extends AbstractSnxEntityImporter
        implements SnxTruckingCompanyLineBase, ISnxTruckingCompanyLineParser {

    /**
     * Entry point used by the line-operator import. Both arguments are required. A company named
     * in the XML that is not on file aborts the call with a BizViolation, and agreements processed
     * before that point have already been changed.
     */
    public void parseTruckingCompanyLineElement(Element inTrkcLinesElement, LineOperator inLine) throws BizViolation {

        // A null element or line is logged at WARN and ignored rather than thrown, so a caller
        // gets no signal beyond the log.
        if (inLine == null || inTrkcLinesElement == null) {
            LOGGER.warn("parseTruckingCompanyLineElement method is called with null parameter");
            return;
        }

        // Children are looked up in the parent's namespace, so "trucking-company-line" and
        // "restriction" match only when written in that same namespace.
        Namespace ns = inTrkcLinesElement.getNamespace();
        //Create sets to be maintained during replace operations
        Set<TruckingCompanyLine> referencedTrckLines = new HashSet<TruckingCompanyLine>();

        // The raw List from JDOM holds Element objects, hence the cast below.
        List trkcLineElementsList = inTrkcLinesElement.getChildren("trucking-company-line", ns);
        for (Iterator itr = trkcLineElementsList.iterator(); itr.hasNext();) {
            Element trkcLineElement = (Element)itr.next();

            String trkcLineId = AbstractSnxEntityImporter.getRequiredAttributeStringValue(trkcLineElement, "trucking-company");
            TruckingCompany trkc = TruckingCompany.findTruckingCompany(trkcLineId);
            if (trkc == null) {
                throw invalidValue("trucking-company", trkcLineId);
            }

            // At most one agreement is looked up per company and line pair; an existing one is
            // updated in place rather than duplicated.
            TruckingCompanyLine trkcLine = TruckingCompanyLine.findTrukcingCompanyLineForLine(trkc, inLine);

            if (trkcLine == null) {
                //create a trucking company line and save it
                trkcLine = new TruckingCompanyLine();
                trkcLine.setTrkclineLine(inLine);
                trkcLine.setTrkclineTrkco(trkc);
                // A new agreement is saved before its optional fields are set, so later setters
                // work on an object already handed to Hibernate.
                HibernateApi.getInstance().save(trkcLine);
            } else if (LifeCycleStateEnum.OBSOLETE.equals(trkcLine.getLifeCycleState())) {
                // An obsolete agreement named again in the XML is brought back to ACTIVE; an
                // active one keeps its state.
                trkcLine.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
            }

            //Any other updates
            setOptionalProperty(trkcLineElement, "alias-id", trkcLine, RoadField.TRKCLINE_ALIAS_ID);
            // Optional attributes that are absent leave the current value in place; only the
            // attributes present change the agreement.
            setOptionalDateProperty(trkcLineElement, "expiration-date", trkcLine, RoadField.TRKCLINE_EXPIRATION_DATE);
            setOptionalProperty(trkcLineElement, "truck-line-status", trkcLine, RoadField.TRKCLINE_STATUS);
            setOptionalBooleanProperty(trkcLineElement, "is-house-trucker", trkcLine, RoadField.TRKCLINE_IS_HOUSE_TRUCKER);
            setOptionalDateProperty(trkcLineElement, "credit-expiration-date", trkcLine, RoadField.TRKCLINE_CREDIT_EXPIRATION_DATE);
            setOptionalDateProperty(trkcLineElement, "insurance-expiration-date", trkcLine, RoadField.TRKCLINE_INSURANCE_EXPIRATION_DATE);
            // Restrictions are processed only when a restrictions child exists. Without it, the
            // agreement's existing restrictions are not touched, even in replace mode.
            Element restrictionsElement = getOptionalChildElement(trkcLineElement, "restrictions");
            if (restrictionsElement != null) {
                parseRestrictionsElement(restrictionsElement, trkcLine, ns);
            }
            // New, reactivated and unchanged agreements all go into the set, so the replace step
            // counts each agreement named in this element as referenced. A company listed twice
            // yields one set entry.
            referencedTrckLines.add(trkcLine);
        }
        //Now delete the un references trucking company lines if we are in the replace mode
        if (updateModeIsReplace(inTrkcLinesElement)) {
            List<TruckingCompanyLine> trckLines =
                    TruckingCompanyLine.findTrukcingCompanyLinesForLine(inLine);
            // Runs only after the loop, so the list fetched here already includes agreements
            // created above.
            replace(trckLines, referencedTrckLines);
        }
    }

    /**
     * The generic element entry point is refused because this parser needs the owning line
     * operator, which only parseTruckingCompanyLineElement receives.
     */
    public void parseElement(Element inElement) throws BizViolation {
        throw new UnsupportedOperationException("Use parsePositionElement()");
    }

    /**
     * Handles one agreement's restrictions element. Each restriction child must carry a sub-type
     * attribute that converts to TranSubTypeEnum.
     */
    private void parseRestrictionsElement(Element inRestrictionsElement,
                                          TruckingCompanyLine inLine,
                                          Namespace inNs) throws BizViolation {
        // Raw set of every restriction named in this element, found or newly created, used as the
        // referenced side of the replace step.
        Set referencedRestrictionsSet = new HashSet();
        for (Iterator itr = inRestrictionsElement.getChildren("restriction", inNs).iterator();
             itr.hasNext();) {
            Element restrictionElement = (Element)itr.next();
            TranSubTypeEnum tranSubTypeEnum = (TranSubTypeEnum) AbstractSnxEntityImporter.getRequiredAttributeValue(
                    restrictionElement, "sub-type", TranSubTypeEnum.class);
            TruckingCompanyLineRestriction tlr =
                    TruckingCompanyLineRestriction.findOrCreateTruckingCompanyLineRestriction(inLine, tranSubTypeEnum);
            if (tlr == null) {
               // A null result from the find-or-create call is reported as a bad reference to the
               // sub-type and stops the import.
               throw badReference("sub-type", tranSubTypeEnum);
             }
             referencedRestrictionsSet.add(tlr);
        }
        if (updateModeIsReplace(inRestrictionsElement)) {
            // The replace step works on the agreement's own restriction collection, so an empty
            // set is installed first when the agreement has none.
            if (inLine.getTrkclineRestrictions() == null) {
                inLine.setTrkclineRestrictions(new HashSet());
            }
            replace(inLine.getTrkclineRestrictions(), referencedRestrictionsSet);
        }
    }

    /**
     * Used only for the warning about null arguments.
     */
    private static final Logger LOGGER = Logger.getLogger(SnxTruckingCompanyLineParserImpl.class);
}
