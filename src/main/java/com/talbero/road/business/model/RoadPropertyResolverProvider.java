/*
 * Registers one resolver per class that turns an imported string value into an entity or enum of
 * that class. Each resolver looks the value up with that class's finder or getEnum, and throws the
 * BizViolation built by AbstractSnxEntityImporter.invalidValue when the lookup returns null. A
 * resolver therefore never returns null. An unknown value stops resolution with an error that
 * names the property and the value.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.snx.AbstractPropertyResolverProvider;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.argo.business.snx.IPropertyResolver;
import com.talbero.argo.util.IPropertyResolverRegistry;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.atoms.DriverStatusEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TrkcStatusEnum;

/**
 * Holds no state; all its work is in register, which adds eleven resolvers to the registry it is
 * given.
 */
public class RoadPropertyResolverProvider extends AbstractPropertyResolverProvider {
	/**
	 * Each put is keyed by class, so the registry can pick a resolver from the target type of a
	 * property.
	 */
	public void register(IPropertyResolverRegistry inRegistry) {
		inRegistry.put(TruckingCompany.class, new IPropertyResolver() {
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				// The raw property value is passed straight to findTruckingCompany as the lookup
				// key.
				TruckingCompany trkc = TruckingCompany.findTruckingCompany(inPropertyValue);
				if (trkc == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return trkc;
			}
		});
		
		inRegistry.put(TruckDriver.class, new IPropertyResolver() {
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				// The property value is taken as a driver licence number.
				TruckDriver driver = TruckDriver.findDriverByLicNbr(inPropertyValue);
				if (driver == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return driver;
			}
		});
		
		inRegistry.put(Truck.class, new IPropertyResolver() {
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				// The property value is taken as a truck licence number.
				Truck truck = Truck.findTruckByLicNbr(inPropertyValue);
				if (truck == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return truck;
			}
		});
		
		inRegistry.put(DriverStatusEnum.class, new IPropertyResolver() {
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				// Enum resolvers map the string through getEnum; a name with no match comes back
				// null and is rejected below.
				DriverStatusEnum driverStatus = DriverStatusEnum.getEnum(inPropertyValue);
				if (driverStatus == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return driverStatus;
			}
		});		
		
		inRegistry.put(TrkcStatusEnum.class, new IPropertyResolver() {
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				TrkcStatusEnum trkcStatusEnum = TrkcStatusEnum.getEnum(inPropertyValue);
				if (trkcStatusEnum == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return trkcStatusEnum;
			}
		});

		inRegistry.put(TranSubTypeEnum.class, new IPropertyResolver() {

			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				TranSubTypeEnum tranSubTypeEnum = TranSubTypeEnum.getEnum(inPropertyValue);
				if (tranSubTypeEnum == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return tranSubTypeEnum;
			}
		});
		
		inRegistry.put(Gate.class, new IPropertyResolver() {
			@Override
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				// Gates are looked up by their id string.
				Gate gate = Gate.findGateById(inPropertyValue);
				if (gate == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return gate;
			}
		});	
		
		inRegistry.put(GateConfiguration.class, new IPropertyResolver() {
			@Override
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				// Gate configurations are looked up by id, in the same way as gates.
				GateConfiguration gateConfig = GateConfiguration.findGateConfigurationById(inPropertyValue);
				if (gateConfig == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return gateConfig;
			}
		});	
		
		
		inRegistry.put(AppointmentQuotaRuleSet.class, new IPropertyResolver() {
			@Override
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				// Quota rule sets are also resolved by id; a missing one fails the import of the
				// property.
				AppointmentQuotaRuleSet appointmentQuotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(inPropertyValue);
				if (appointmentQuotaRuleSet == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return appointmentQuotaRuleSet;
			}
		});	
		
		inRegistry.put(GateLaneClassEnum.class, new IPropertyResolver() {
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				// Gate lane classes resolve by enum name, the same way as the other enum
				// resolvers.
				GateLaneClassEnum gateLaneClassEnum = GateLaneClassEnum.getEnum(inPropertyValue);
				if (gateLaneClassEnum == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return gateLaneClassEnum;
			}
		});

		inRegistry.put(DocTypeUsageEnum.class, new IPropertyResolver() {
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				// DocTypeUsageEnum is an argo type, but it is registered here alongside the road
				// types.
				DocTypeUsageEnum docTypeUsageEnum = DocTypeUsageEnum.getEnum(inPropertyValue);
				if (docTypeUsageEnum == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return docTypeUsageEnum;
			}
		});
	}
}
