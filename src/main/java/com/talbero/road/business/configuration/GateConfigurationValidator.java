/*
 * Contract for one gate configuration check, identified by its id.
 */
package com.talbero.road.business.configuration;

public interface GateConfigurationValidator {
	String getId();

	void validate(GateConfigurationValidatorContext inContext);

}
