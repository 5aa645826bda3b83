/*
 * A single-method callback with no arguments, set on the gate form controller.
 */
package com.talbero.road.presentation.ui;

/**
 * Told when a gate stage form is closed, so the screen that opened it can clean up (close the stage,
 * free the lane, stop polling).
 */
public interface IGateStageFormEventHandler {

    void handle();
}
