/*
 * Records a gate scan in three steps, each run as its own PersistenceTemplate transaction. The
 * first stores the scan set and captures its id, truck details and gate position. The second
 * registers the truck in the lane through the lane manager. The third attaches the console when
 * the gate position has a lane. An error in either of the first two steps stops the rest, while
 * the last step only reports. Values pass between the anonymous callbacks in one-element final
 * arrays, because the callbacks can capture only final locals.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckVisitDetails;

import java.util.List;

import org.jdom.Element;

public class RecordScanHandler extends BaseScanHandler {

    @Override
    public void executeInternal(UserContext inUserContext, final MessageCollector inMessageCollector, final Element inERecordScan,
                                Element inOutEResponse, List<Element> inOutAdditionalResponses, Long inWslogGkey) {
        inERecordScan.getNamespace();
        // One-element arrays let the callbacks assign values that later callbacks and this method
        // then read.
        final String[] licenseNbr = new String[1];
        final String[] truckId = new String[1];
        final String[] batNbr = new String[1];
        final Long[] gosTvKey = new Long[1];
        final Long[] scanSetKey = new Long[1];
        final TruckGatePosition[] trkGatePos = new TruckGatePosition[1];
        LaneManager laneMgr = (LaneManager)Roastery.getBean("laneManager");

        CarinaPersistenceCallback scanCb = new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                ScanSet scan = storeScans(inUserContext, inERecordScan);
                scanSetKey[0] = scan.getScanSetId();
                licenseNbr[0] = scan.getScanTruckLicenseNbr();
                truckId[0] = scan.getScanTruckId();
                batNbr[0] = scan.getScanBatNbr();
                gosTvKey[0] = scan.getScanGosTvKey();
                // The gate position is parsed inside the first transaction and reused by the next
                // two steps.
                trkGatePos[0] = TruckGatePosition.extractFromXml(inERecordScan);
            }
        };
        // Each invoke returns its own collector, and on error its messages are copied to the
        // caller's collector before returning, so no lane record is made for a failed scan.
        MessageCollector mcScanCb = new PersistenceTemplate(inUserContext).invoke(scanCb);
        if (mcScanCb.hasError()) {
            ArgoUtils.appendMessagesToCollector(inMessageCollector, mcScanCb.getMessages());
            return;
        }

        CarinaPersistenceCallback inLaneCb = new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TruckVisitDetails tvdtls = GateApiXmlUtil.findTruckVisit(inERecordScan, TruckVisitStatusGroupEnum.IN_PROGRESS, false);
                // The scan set is reloaded by the id captured earlier instead of reusing the
                // object from the first transaction.
                ScanSet scanSet = ScanSet.findById(scanSetKey[0]);
                laneMgr.recordTruckInLane(trkGatePos[0], scanSet, tvdtls, licenseNbr[0], truckId[0], batNbr[0], gosTvKey[0], false, false);
            }
        };

        MessageCollector mcInLaneCb = new PersistenceTemplate(inUserContext).invoke(inLaneCb);
        if (mcInLaneCb.hasError()) {
            ArgoUtils.appendMessagesToCollector(inMessageCollector, mcInLaneCb.getMessages());
            return;
        }

        CarinaPersistenceCallback consoleCb = new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // A gate position without a lane skips console attachment, and the handler still
                // completes without error.
                if (trkGatePos[0].hasLane()) {
                    attachConsoleToLane(inERecordScan, trkGatePos[0].getLane(), trkGatePos[0].getGate());
                }
            }
        };
        MessageCollector mcConsoleCb = new PersistenceTemplate(inUserContext).invoke(consoleCb);
        // No return is needed here because this is the last step, so its errors are only appended.
        if (mcConsoleCb.hasError()) {
            ArgoUtils.appendMessagesToCollector(inMessageCollector, mcConsoleCb.getMessages());
        }
    }
    /**
     * This definition allows for the handler itself to manage transactions. This is normally not a desired
     * behavior but certain operations might require it. Pay VERY close attention when using it and beware of
     * your programmatically induced recursive calls.
     *
     * @return true if the execution of this handler is self managed.
     */
    @Override
    public boolean isSelfManagedTransactionHandler() {
        // True because the method above runs its three PersistenceTemplate invocations itself.
        return true;
    }


}
