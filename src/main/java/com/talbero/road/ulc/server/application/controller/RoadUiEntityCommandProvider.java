package com.talbero.road.ulc.server.application.controller;

import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandProvider;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandRegistry;

public class RoadUiEntityCommandProvider implements IUiEntityCommandProvider {


	/**
	 * Registers no commands, so the registry is left unchanged.
	 */
	public void register(final IUiEntityCommandRegistry inRegistry) {

	}

}
