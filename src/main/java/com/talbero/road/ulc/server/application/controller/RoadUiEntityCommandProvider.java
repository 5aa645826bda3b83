/*
 * Holds two fixed, read-only lists of cancel and close actions: one for gate appointments and one
 * for truck visit appointments. Callers fetch them through the static getters. The registry hook
 * adds nothing.
 */
package com.talbero.road.ulc.server.application.controller;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandProvider;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandRegistry;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RoadUiEntityCommandProvider implements IUiEntityCommandProvider {

	/**
	 * Actions offered on gate appointments: cancel and close.
	 */
	private static final List<UserAction> APPT_ACTIONS = Collections.unmodifiableList(Arrays.asList(
			ArgoUserActions.ROD_CANCEL_APPOINTMENT, ArgoUserActions.ROD_CLOSE_APPOINTMENT));

	/**
	 * Actions offered on truck visit appointments: cancel and close.
	 */
	private static final List<UserAction> TVAPPT_ACTIONS = Collections.unmodifiableList(Arrays.asList(
			ArgoUserActions.ROD_CANCEL_TRUCK_VISIT_APPOINTMENT, ArgoUserActions.ROD_CLOSE_TRUCK_VISIT_APPOINTMENT));

	/**
	 * Leaves the registry unchanged, so these actions reach callers only through the static
	 * getters below and not through registration.
	 */
	public void register(final IUiEntityCommandRegistry inRegistry) {

	}

	/**
	 * Returns the same shared unmodifiable list on every call, so a caller that tries to add or
	 * remove an action gets an UnsupportedOperationException.
	 */
	public static List<UserAction> getApptActions() {
		return APPT_ACTIONS;
	}

	public static List<UserAction> getTvapptActions() {
		return TVAPPT_ACTIONS;
	}

}
