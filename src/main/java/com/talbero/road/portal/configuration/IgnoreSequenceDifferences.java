/*
 * Plugged into an XMLUnit comparison, the listener is consulted once for each difference found and
 * decides only by that difference's id.
 */
package com.talbero.road.portal.configuration;

import org.custommonkey.xmlunit.Difference;
import org.custommonkey.xmlunit.DifferenceConstants;
import org.custommonkey.xmlunit.DifferenceListener;
import org.w3c.dom.Node;

/**
 * Lets two gate configuration documents compare as similar when their matching elements only
 * stand in a different order: a difference in child order is treated as identical, every other
 * difference is kept as found.
 */
public class IgnoreSequenceDifferences implements DifferenceListener {

    @Override
    public int differenceFound(Difference inDifference) {
        // Difference ids are int constants, so == compares their values.
        if (inDifference.getId() == DifferenceConstants.CHILD_NODELIST_SEQUENCE_ID) {
            return RETURN_IGNORE_DIFFERENCE_NODES_IDENTICAL;
        }
        return RETURN_ACCEPT_DIFFERENCE;
    }

    /**
     * Takes no action, so a skipped comparison is neither logged nor recorded.
     */
    @Override
    public void skippedComparison(Node inControl, Node inTest) {
    }
}
