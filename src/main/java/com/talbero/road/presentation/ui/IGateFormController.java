package com.talbero.road.presentation.ui;

/**
 * A gate form that other screens can drive: load a truck visit, take the scans of a lane, and be
 * told about the closing of the stage form.
 */
public interface IGateFormController {

    /**
     * Loads the truck visit found by any of the given keys into the form.
     */
    void loadTruckVisit(String inTruckLicNbr, Long inTranNbr, String inDriverLicNbr, String inTruckId, String inDriverCardId);

    /**
     * Fills the form from the scans recorded for the given lane.
     */
    void populateScansFromLane(Long inLaneGkey);

    /**
     * @param inHandler told when the gate stage form is closed
     */
    void setGateStageFormHandler(IGateStageFormEventHandler inHandler);
}
