/*
 * Holds where a truck stands at a gate: the gate, the gate configuration, the requested stage and
 * an effective stage, an optional lane, an exchange area id and the truck. Instances are created
 * only by extractFromXml. It reads gate, stage, lane and exchange area ids plus truck and driver
 * from a request element. It picks the gate configuration by whether that truck and driver count
 * as internal, then resolves the lane according to the kind of stage. Setters let callers adjust
 * the lane, exchange area, effective stage and truck afterwards.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.GateYard;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.Set;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/**
 * TruckGatePosition
 */
public class TruckGatePosition implements GateApiConstants {


    /**
     * Constructs a new TruckGatePosition
     */
    private TruckGatePosition(Gate inGate, CachedGateStage inStage, CachedGateConfiguration inConfig) {
        super();
        setGate(inGate);
        _stage = inStage;
        // The effective stage starts equal to the requested stage; only setEffectiveStageFromId
        // changes it, while getStage keeps returning the original.
        _effectiveStage = inStage;
        _config = inConfig;
    }

    public Gate getGate() {
        return _gate;
    }

    public CachedGateStage getStage() {
        return _stage;
    }

    public CachedGateStage getEffectiveStage() {
        return _effectiveStage;
    }

    public Lane getLane() {
        // Only the lane's gkey and id are kept, so each call hydrates the Lane again from the
        // gkey.
        return _laneGkey != null ? Lane.hydrate(_laneGkey) : null;
    }

    public String getGateId() {
        return _gate.getGateId();
    }

    public String getStageId() {
        return _stage.getId();
    }

    public String getEffectiveStageId() {
        return _effectiveStage.getId();
    }

    @Nullable
    public String getLaneId() {
        // The id is returned only while a gkey is set; setLane always sets or clears both
        // together.
        return _laneGkey != null ? _laneId : null;
    }

    public String getExchangeAreaId() {
        return _exchangeAreaId;
    }

    public boolean hasLane() {
        return _laneGkey != null;
    }

    public void setLane(Lane inLane) {
        if (inLane != null) {
            _laneGkey = inLane.getLaneGkey();
            _laneId = inLane.getLaneId();
        } else {
            _laneGkey = null;
            _laneId = null;
        }
    }

    public void setExchangeAreaId(String inExchangeAreaId) {
        _exchangeAreaId = inExchangeAreaId;
    }

    public void setEffectiveStageFromId(String inStageId) {
        // The stage is resolved from the configuration chosen at construction, so it depends on
        // the same internal or external choice.
        _effectiveStage = _config.getStage(inStageId);
    }

    public CachedGateConfiguration getGateConfiguration() {
        return _config;
    }

    public void setGateIfNull(Gate inGate) {
        if (_gate == null) {
            setGate(inGate);
        }
    }

    /**
     * Assigning a gate refreshes each of its gate yards through the Hibernate API, so yard state
     * is reloaded whenever a gate is set; the gate must not be null, because its yards are read at
     * once.
     */
    private void setGate(Gate inGate) {
        _gate = inGate;
        // Refresh contexts connected to Gate.
        if (_gate.getGateYards() != null) {
            for (GateYard gateYard : (Set<GateYard>) _gate.getGateYards()) {
                Roastery.getHibernateApi().refresh(gateYard);
            }
        }
    }

    /**
	 * Extract a recognized ArgoGate gate, stage and lane from an XML
	 * callin message. Null is returned if no gate id is given and no
	 * default gate id is passed.
     *
	 * @param inEParent The parent element holding the gate element.
	 * @param inDefaultGateId The default Gate ID to use if no gate-id is given.
	 * @return A new TruckGatePosition.
	 */
    public static TruckGatePosition extractFromXml(Element inEParent, String inDefaultGateId) {
        Namespace ns = inEParent.getNamespace();

        // By how it is used below: index 0 is the gate id, 1 the stage id, 2 the lane id and 3 the
        // exchange area id.
        String[] gatePos = GateApiXmlUtil.extractGatePosition(inEParent);
        // The default gate id is used only when the request itself names no gate.
        if (gatePos[0] == null) {
            gatePos[0] = inDefaultGateId;
        }

        //Add Truck to be used in the context.
        Element eTruck = inEParent.getChild("truck", ns);
        Truck truck = null;
        if (eTruck != null) {
            // The truck element's id attribute is used both to find the trucking company and as
            // the second argument of findTruck.
            TruckingCompany trkc = TruckingCompany
                    .findTruckingCompany(XmlUtil.getAttributeStringValue(eTruck, "id", ns));
            truck = Truck
                    .findTruck(XmlUtil.getAttributeStringValue(eTruck, "license-nbr", ns),
                            XmlUtil.getAttributeStringValue(eTruck, "id", ns), trkc,
                            XmlUtil.getAttributeStringValue(eTruck, "tag-id", ns), null);
        }

        //The driver and truck decide whether the internal gate configuration is used
        Element eDriver = inEParent.getChild("driver", ns);
        String driverCardId = XmlUtil.getAttributeStringValue(eDriver, "card-id", ns);
        String driverLicenseNbr = XmlUtil.getAttributeStringValue(eDriver, "license-nbr", ns);
        // The driver found here, together with the truck, decides through
        // TruckVisitDetails.isInternal which gate configuration is loaded.
        TruckDriver driver = TruckDriver.findDriverByCardIdOrLicenseNbr(driverCardId, driverLicenseNbr);

        TruckGatePosition trkGatePos = null;
        // With no gate id, from the request or the default, nothing is resolved and null is
        // returned even though the truck was looked up.
        if (StringUtils.hasLength(gatePos[0])) {
            Gate gate = Gate.findGateById(gatePos[0], true);
            CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, TruckVisitDetails.isInternal(truck, driver), true);
            CachedGateStage stage = config.getStage(gatePos[1], true);
            trkGatePos = new TruckGatePosition(gate, stage, config);

            Lane lane = null;
            if (StringUtils.hasLength(gatePos[2])) {
                // The stage kind picks the lane lookup: in-stage uses the gate's ingate lanes,
                // yard uses exchange lanes, and out-stage uses outgate lanes. Any other stage
                // leaves the lane null even when a lane id was given.
                if (stage.isInStage()) {
                    lane = GateLane.findIngateLaneById(gatePos[2], gate, true);

                } else if (stage.isYard()) {
                    lane = ExchangeLane.findByIdRequired(gatePos[2]);
                    // The lane is checked against an exchange area only when the given area id
                    // resolves to one.
                    ExchangeArea exchArea = ExchangeArea.findById(gatePos[3]);
                    if (exchArea != null) {
                        ExchangeLane.validateLaneInExchangeArea(gatePos[2], exchArea);
                    }

                } else if (stage.isOutStage()) {
                    lane = GateLane.findOutgateLaneById(gatePos[2], gate, true);
                }
            }

            // A null lane clears any lane. The exchange area id is stored as given, even when it
            // was not found or no lane was resolved.
            trkGatePos.setLane(lane);
            trkGatePos.setExchangeAreaId(gatePos[3]);
            trkGatePos.setTruck(truck);
        }
        return trkGatePos;
    }

    public static TruckGatePosition extractFromXml(Element inEParent){
        // Same as the two-argument form with no default gate, so a request without gate-id yields
        // null.
        return extractFromXml(inEParent, null);
    }

    public Truck getTruck() {
        return _truck;
    }

    public void setTruck(Truck truck) {
        this._truck = truck;
    }

    @Nullable
    public Long getGateGkey() {
        return _gate != null ? _gate.getGateGkey() : null;
    }

    @Nullable
    public Long getLaneGkey() {
        return _laneGkey;
    }

    private Gate              _gate;
    private CachedGateConfiguration _config;
    private CachedGateStage   _stage;
    private CachedGateStage   _effectiveStage;
    private Long              _laneGkey;
    private String            _laneId;
    private String            _exchangeAreaId;
    private Truck             _truck;
}
