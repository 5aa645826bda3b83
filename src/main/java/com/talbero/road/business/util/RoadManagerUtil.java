/*
 * Static helpers that prepare a truck transaction's FieldChanges before it is saved. They fill
 * dependent fields from entities the changes point to: cargo service order items, bills of lading,
 * trucking companies, equipment orders and their items, units and appointment data. They also turn
 * temporary value-holder arrays from detail widgets into damage, hazard, bundle, placard and
 * cargo-damage records, and then remove those temporary changes. Most populators read a change's
 * new value, load the entity through HibernateApi or a finder bean from Roastery, and write
 * derived fields, often through setFieldChangeIfNull so that values the caller already supplied
 * are kept. populateTransactionFieldsByCtrNbr first infers a transaction sub-type from the unit's
 * category, dray status and transit state, and uses that sub-type to decide which fields to fill.
 */
package com.talbero.road.business.util;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BookingRollEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoDamage;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.PoolFinder;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTruckVisitType;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckVisitStage;
import com.talbero.road.business.model.TruckVisitStats;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.PrivilegeFactory;
import com.talbero.security.authorization.privilege.IPrivilegeId;
import com.talbero.security.business.privilege.IPrivilegeManagerMutator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/**
 * Holds no state; every member is static and shares the two private helpers setFieldChangeIfNull
 * and getFieldChangeValue for reading and writing field changes.
 */
public class RoadManagerUtil {

	/**
	 * Private constructor so the utility cannot be instantiated.
	 */
	private RoadManagerUtil() {

	}

	/**
	 * Populate the bill of lading fields of a transaction from its cargo service order item.
	 *
	 * @param inTranChanges
	 */
	public static void populateBlFromSoItem(FieldChanges inTranChanges) {
		//Not attempting population if we haven't been given a changed soItem
		if (inTranChanges.hasFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM)) {
			// The new value of the service-order-item change is used as the CargoServiceOrderItem
			// primary key; a change whose new value is null (item cleared) leaves the changes
			// untouched.
			Serializable soItemGkey = (Serializable) inTranChanges.getFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM).getNewValue();
			if (soItemGkey != null) {
				// The null check after the load guards against a load that yields no item; nothing
				// is written in that case.
				CargoServiceOrderItem soItem = (CargoServiceOrderItem) HibernateApi.getInstance().load(CargoServiceOrderItem.class, soItemGkey);
				if (soItem != null) {
					// The bill of lading is read as a bare key, separately from the BL item
					// object, so it has to be loaded again below to get its number.
					Serializable tranBlGkey = soItem.getCrgsoiBl();
					BlItem tranBlItem = soItem.getCrgsoiBlItem();
					// BL fields are written only when the item has a BL item. The BL key and
					// number also need a BL key, so an item that has a BL item but no BL key
					// yields TRAN_BL_ITEM alone.
					if (tranBlItem != null) {
						inTranChanges.setFieldChange(RoadField.TRAN_BL_ITEM, tranBlItem.getBlitemGkey());
						if (tranBlGkey != null) {
							// Key and number are written together from the same loaded bill, so
							// TRAN_BL and TRAN_BL_NBR always describe the same bill.
							BillOfLading tranBl = (BillOfLading) HibernateApi.getInstance().load(BillOfLading.class, tranBlGkey);
							inTranChanges.setFieldChange(RoadField.TRAN_BL, tranBlGkey);
							inTranChanges.setFieldChange(RoadField.TRAN_BL_NBR, tranBl.getBlNbr());
						}
					}
				}
			}
		}
	}

	/**
	 * Populate the trucking company fields based on the supplied trucking company.
	 * If no trucking company supplied, use the visit details value.
	 *
	 * @param inFieldChanges On input transaction field changes. May be changed by this method; on exit, amended with additional fields
	 * @param inTvdtls		 On input truck visit details for the current visit; access for the  default trucking co if no trucking
	 *                                 co is specified in the fieldchanges
	 */
	public static void populateTruckingCoDependents(FieldChanges inFieldChanges, TruckVisitDetails inTvdtls) {

		// Order of precedence: first an explicit non-null trucking company key in the changes,
		// then the visit's trucking company entity, then the visit's free-text trucking company
		// id. A change that is present but null falls through to the visit values, so inTvdtls
		// must be non-null then.
		if (inFieldChanges.hasFieldChange(RoadField.TRAN_TRUCKING_COMPANY) && inFieldChanges.getFieldChange(RoadField.TRAN_TRUCKING_COMPANY).getNewValue() != null) {
			Long trkcGkey = (Long) inFieldChanges.getFieldChange(RoadField.TRAN_TRUCKING_COMPANY).getNewValue();
			// If the key does not resolve to a company, nothing is written and the incoming key
			// change stays as the caller gave it.
			TruckingCompany trckCompany = TruckingCompany.load(trkcGkey);
			if (trckCompany != null) {
				inFieldChanges.setFieldChange(RoadField.TRAN_TRKC_ID, trckCompany.getBzuId());
				// The key is written back from the loaded entity so that TRAN_TRKC_ID and
				// TRAN_TRUCKING_COMPANY come from the same record.
				inFieldChanges.setFieldChange(RoadField.TRAN_TRUCKING_COMPANY, trckCompany.getBzuGkey());
			}
		} else if (inTvdtls.getTvdtlsTrkCompany() != null) {
			inFieldChanges.setFieldChange(RoadField.TRAN_TRKC_ID, inTvdtls.getTvdtlsTrkCompany().getBzuId());
			inFieldChanges.setFieldChange(RoadField.TRAN_TRUCKING_COMPANY, inTvdtls.getTvdtlsTrkCompany().getBzuGkey());
		} else if (StringUtils.hasLength(inTvdtls.getTvdtlsTruckingCoId())) {
			// Only an id string is known here, so the company key is set to null explicitly; this
			// stops an earlier key from pairing with a different id. Example: visit with id "ABC"
			// and no entity gives TRKC_ID "ABC" and a null company.
			inFieldChanges.setFieldChange(RoadField.TRAN_TRKC_ID, inTvdtls.getTvdtlsTruckingCoId());
			inFieldChanges.setFieldChange(RoadField.TRAN_TRUCKING_COMPANY, null);
		}

	}

	/**
	 * Populates field changes that depend on the BL Gkey
	 *
	 * @param inFieldChanges Original incoming field changes. May be changed by this method; on exit, values are populated
	 */
	public static void populateCargoDependents(FieldChanges inFieldChanges) {
		//Populate bill of lading
		if (inFieldChanges.hasFieldChange(RoadField.TRAN_BL)) {
			// The BL change value is cast to Long and fetched with get; a key with no matching row
			// gives null and the number is not written.
			Long blGkey = (Long) inFieldChanges.getFieldChange(RoadField.TRAN_BL).getNewValue();
			BillOfLading bl = (BillOfLading) Roastery.getHibernateApi().get(BillOfLading.class, blGkey);
			if (bl != null) {
				inFieldChanges.setFieldChange(RoadField.TRAN_BL_NBR, bl.getNbr());
			}
		}

		//Populate D&O ORDER
		if (inFieldChanges.hasFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER)) {
			// Same pattern for the cargo service order: its number is copied into
			// TRAN_CARGO_SERVICE_ORDER_NBR only when the order row exists.
			Long orderGkey = (Long) inFieldChanges.getFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER).getNewValue();
			CargoServiceOrder order = (CargoServiceOrder) Roastery.getHibernateApi().get(CargoServiceOrder.class, orderGkey);
			if (order != null) {
				inFieldChanges.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_NBR, order.getSrvoNbr());
			}
		}

		//Populate the commodity key and description if they are not already set
		if (inFieldChanges.hasFieldChange(RoadField.TRAN_BL_ITEM)
				&& !inFieldChanges.hasFieldChange(RoadField.TRAN_COMMODITY)
				&& !inFieldChanges.hasFieldChange(RoadField.TRAN_COMMODITY_CODE)) {
			// The commodity is derived only when neither a commodity nor a commodity code change
			// is present, so a value entered by the user is never overwritten.
			Object blItemGkey = inFieldChanges.getFieldChange(RoadField.TRAN_BL_ITEM).getNewValue();
			if (blItemGkey != null) {
				// The BL item change may hold either a Long key or a BlItem object; both are
				// reduced to the key and the item is fetched again.
				Long itemGkey = (blItemGkey instanceof Long) ? (Long) blItemGkey : ((BlItem) blItemGkey).getBlitemGkey();
				BlItem blItem = (BlItem) Roastery.getHibernateApi().get(BlItem.class, itemGkey);
				// Commodity entity, its id as the code and the item's commodity note as the
				// description are set together, but only when the item has a commodity.
				if (blItem != null && blItem.getBlitemCommodity() != null) {
					inFieldChanges.setFieldChange(RoadField.TRAN_COMMODITY, blItem.getBlitemCommodity());
					inFieldChanges.setFieldChange(RoadField.TRAN_COMMODITY_CODE, blItem.getBlitemCommodity().getCmdyId());
					inFieldChanges.setFieldChange(RoadField.TRAN_COMMODITY_DESCRIPTION, blItem.getBlitemCommodityNote());
				}
			}
		}
	}

	/**
	 * Populates Vgm Weight and Vgm Entity fields
	 *
	 * @param inFieldChanges Original incoming field changes. May be changed by this method; on exit, values are populated
	 */
	public static void populateVGMFields(FieldChanges inFieldChanges) {
		// A VGM weight change whose new value is null is dropped, so these changes carry no null
		// weight; a non-null weight is passed on as is.
		if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_V_G_M_WEIGHT)) {
			Double vgmWeight = (Double) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_V_G_M_WEIGHT).getNewValue();
			if (vgmWeight == null) {
				inFieldChanges.removeFieldChange(RoadField.TRAN_CTR_V_G_M_WEIGHT);
			}
		}
		// Same rule for the VGM entity: a null entity change is removed, and a non-null one stays.
		if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_V_G_M_ENTITY)) {
			String vgmEnt = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_V_G_M_ENTITY).getNewValue();
			if (vgmEnt == null) {
				inFieldChanges.removeFieldChange(RoadField.TRAN_CTR_V_G_M_ENTITY);
			}
		}
	}

	/**
	 * Populates Ctr Damage field
	 *
	 * @param inFieldChanges Original incoming field changes. May be changed by this method; on exit, values are populated
	 */
	public static void populateCtrDamages(FieldChanges inFieldChanges) {
		// The damage flag is addressed by metafield name; a false flag is removed from the changes
		// and a true flag is kept.
		if (inFieldChanges.getFieldChange(MetafieldIdFactory.valueOf("tranCtrDmgFlag")) != null) {
			Boolean ctrDmg = (Boolean) inFieldChanges.getFieldChange(MetafieldIdFactory.valueOf("tranCtrDmgFlag")).getNewValue();
			if (!ctrDmg) {
				inFieldChanges.removeFieldChange(MetafieldIdFactory.valueOf("tranCtrDmgFlag"));
			}
		}
	}

	/**
	 * Populates Bundles field
	 *
	 * @param inFieldChanges Original incoming field changes. May be changed by this method; on exit, values are populated
	 */
	public static void populateBundles(FieldChanges inFieldChanges) {
		// Same rule for the bundle flag addressed by name: a false value is removed from the
		// changes and a true value is kept.
		if (inFieldChanges.getFieldChange(MetafieldIdFactory.valueOf("tranBundle")) != null) {
			Boolean tranBundle = (Boolean) inFieldChanges.getFieldChange(MetafieldIdFactory.valueOf("tranBundle")).getNewValue();
			if (!tranBundle) {
				inFieldChanges.removeFieldChange(MetafieldIdFactory.valueOf("tranBundle"));
			}
		}
	}

	/**
	 * Populates field changes dependent on the driver-provided EQO and/or EQO item.
	 * <p/>
	 * If the EQO item is not specified, searches for one matching the specified container type
	 *
	 * @param inChanges   Original incoming field changes. May be changed by this method; on exit, ctr values are populated by the end
	 * @param inSubType The driver-provided transaction sub-type
	 * @throws BizViolation If there's an ambiguity in finding the correct EQO based on the order number and/or
	 *                      shipping line
	 */
	public static void populateEqoDependents(FieldChanges inChanges, TranSubTypeEnum inSubType) throws BizViolation {

		//Nothing to do if irrelevant tran type
		if (TransactionTypeUtil.hasEqos(inSubType)) {
			// The order is resolved in two steps: by the TRAN_EQO key first, then by order number
			// through findEqo if the key gives nothing.
			EquipmentOrder eqo = null;
			Object value = getFieldChangeValue(inChanges, RoadField.TRAN_EQO);
			//Try by key to start with
			if (value != null) {
				//Retrieve the EQO by key. It may be null if the eqo was filtered out by the facility.
				Long eqoGkey = (Long) value;
				// The orders finder comes from the Roastery bean registry under the name
				// "ordersFinder", as in the other order lookups in this class.
				OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
				eqo = ordersFinder.findEquipmentOrderByGkey(eqoGkey);
			}
			//If order found, use it. Otherwise, fall back on the order number/line
			if (eqo == null) {
				// The number fallback runs only when a number is present; findEqo also uses
				// TRAN_LINE_ID and TRAN_CARRIER_VISIT from the same changes to narrow the search.
				value = getFieldChangeValue(inChanges, RoadField.TRAN_EQO_NBR);
				if (value != null) {
					// When several orders match, findEqo appends a SEVERE message and returns
					// null, so no order fields are filled in that case.
					eqo = findEqo(inChanges, inSubType);
				}
			}
			if (eqo != null) {
				// Order-level fields are filled first, then item-level ones. The item step uses
				// TRAN_CTR_TYPE_ID to pick an item when no item key is present.
				populateEqoDependents(inChanges, eqo);
				populateEquipmentOrderItemDependents(inChanges, eqo);
			}
		}
	}

	/**
	 * Check equipment order gkey
	 *
	 * @param inTranChanges   the transaction fieldchanges that will be used to save the transaction
	 * @param inNonTranChanges Field changes candidate for placement in the original inTranChanges that are not
	 */
	public static void populateEqofromDuplicates(FieldChanges inTranChanges, FieldChanges inNonTranChanges) {
		// Copies the order key from the non-transaction changes into the transaction changes when
		// the latter have no non-null key; an existing key is kept.
		Long eqoGkey = (Long) getFieldChangeValue(inNonTranChanges, RoadField.TRAN_EQO);
		if (eqoGkey != null) {
			setFieldChangeIfNull(inTranChanges, RoadField.TRAN_EQO, eqoGkey);
		}
	}

	/**
	 * Set the release number according to the transaction sub type
	 *
	 * @param inTranChanges
	 * @param inNonTranChanges
	 */
	public static void populateReleaseNbrDependents(FieldChanges inTranChanges, FieldChanges inNonTranChanges, TranSubTypeEnum inSubType) {
		// The release number comes from the non-transaction changes and is routed by sub-type. The
		// export and import checks are independent, and a null number still creates a null change
		// when the target field has no value.
		String releaseNbr = (String) getFieldChangeValue(inNonTranChanges, RoadBizMetafield.T_TRAN_RELEASE_NBR);
		if (TransactionTypeUtil.isExport(inSubType)) {
			setFieldChangeIfNull(inTranChanges, RoadField.TRAN_EXPORT_RELEASE_NBR, releaseNbr);
		}
		if (TransactionTypeUtil.isImport(inSubType)) {
			setFieldChangeIfNull(inTranChanges, RoadField.TRAN_IMPORT_RELEASE_NBR, releaseNbr);
		}
	}

	/**
	 * Populates from the given eqo
	 *
	 * @param inChanges Original incoming field changes. May be changed by this method; on exit, values are populated by the end
	 * @param inEqo  The EQO to use
	 */
	public static void populateEqoDependents(FieldChanges inChanges, EquipmentOrder inEqo) {
		if (inEqo != null) {
			//Populate from booking and/or release
			Booking booking = Booking.resolveBkgFromEqo(inEqo);
			RailOrder railOrder = RailOrder.resolveRailOrderFromEqo(inEqo);

			// The line id and key are overwritten from the order, so the line always follows the
			// resolved order rather than what the driver entered.
			if (inEqo.getEqoLine() != null) {
				inChanges.setFieldChange(RoadField.TRAN_LINE_ID, inEqo.getEqoLine().getBzuId());
				inChanges.setFieldChange(RoadField.TRAN_LINE, inEqo.getEqoLine().getBzuGkey());
			}
			// Key and number are overwritten, so a number typed by the driver is replaced by the
			// found order's own number.
			inChanges.setFieldChange(RoadField.TRAN_EQO, inEqo.getEqboGkey());
			inChanges.setFieldChange(RoadField.TRAN_EQO_NBR, inEqo.getEqboNbr());
			// The load point is overwritten as well, and is set to null when the order has no port
			// of loading.
			inChanges.setFieldChange(RoadField.TRAN_LOAD_POINT, inEqo.getEqoPol() != null ? inEqo.getEqoPol().getPointGkey() : null);

			// Consignee and shipper ids overwrite the changes only when the order has them;
			// otherwise the incoming values stay.
			if (inEqo.getEqoConsignee() != null) {
				inChanges.setFieldChange(RoadField.TRAN_CONSIGNEE, inEqo.getEqoConsignee().getBzuId());
			}
			if (inEqo.getEqoShipper() != null) {
				inChanges.setFieldChange(RoadField.TRAN_SHIPPER, inEqo.getEqoShipper().getBzuId());
			}
			// Notes from the order fill the field only when it is empty, so notes typed at the
			// gate win.
			setFieldChangeIfNull(inChanges, RoadField.TRAN_NOTES, inEqo.getEqoNotes());

			// Carrier visit rule: if the line's booking roll is NO, the order's vessel visit only
			// fills an empty field. Otherwise (no line, or rolling allowed) it overwrites, and
			// POD1 is overwritten too. Example: roll NO, changes hold visit X, order holds Y, and
			// X is kept.
			LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(inEqo.getEqoLine());
			Long cvGkey = inEqo.getEqoVesselVisit() != null ? inEqo.getEqoVesselVisit().getCvGkey() : null;
			if (line != null && BookingRollEnum.NO.equals(line.getLineopBkgRoll())) {
				setFieldChangeIfNull(inChanges, RoadField.TRAN_CARRIER_VISIT, cvGkey);
			} else {
				inChanges.setFieldChange(RoadField.TRAN_CARRIER_VISIT, cvGkey);
				if (inEqo.getEqoPod1() != null) {
					inChanges.setFieldChange(RoadField.TRAN_DISCHARGE_POINT1, inEqo.getEqoPod1().getPointGkey());
				}
			}

			// POD1 and POD2 fill only empty fields; in the overwrite branch POD1 is already set,
			// so this step matters mainly for lines with booking roll NO.
			if (inEqo.getEqoPod1() != null) {
				setFieldChangeIfNull(inChanges, RoadField.TRAN_DISCHARGE_POINT1, inEqo.getEqoPod1() != null ? inEqo.getEqoPod1().getPointGkey() : null);
			}
			if (inEqo.getEqoPod2() != null) {
				setFieldChangeIfNull(inChanges, RoadField.TRAN_DISCHARGE_POINT2, inEqo.getEqoPod2() != null ? inEqo.getEqoPod2().getPointGkey() : null);
			}

			// Origin, destination and the order's equipment status as freight kind fill only empty
			// fields.
			setFieldChangeIfNull(inChanges, RoadField.TRAN_ORIGIN, inEqo.getEqoOrigin());
			setFieldChangeIfNull(inChanges, RoadField.TRAN_DESTINATION, inEqo.getEqoDestination());
			setFieldChangeIfNull(inChanges, RoadField.TRAN_CTR_FREIGHT_KIND, inEqo.getEqoEqStatus());

			// Booking-only data: up to three special stow ids and the unit category, each filling
			// only an empty field.
			if (booking != null) {
				if (booking.getEqoSpecialStow() != null) {
					setFieldChangeIfNull(inChanges, RoadField.TRAN_SHAND_ID, booking.getEqoSpecialStow().getStwId());
				}
				if (booking.getEqoSpecialStow2() != null) {
					setFieldChangeIfNull(inChanges, RoadField.TRAN_SHAND_ID2, booking.getEqoSpecialStow2().getStwId());
				}
				if (booking.getEqoSpecialStow3() != null) {
					setFieldChangeIfNull(inChanges, RoadField.TRAN_SHAND_ID3, booking.getEqoSpecialStow3().getStwId());
				}
				if (booking.getEqoCategory() != null) {
					setFieldChangeIfNull(inChanges, RoadField.TRAN_UNIT_CATEGORY, booking.getEqoCategory());
				}
			}
			// Rail order data goes after the vessel-visit step. If the order already put a vessel
			// visit into TRAN_CARRIER_VISIT, the train visit does not replace it, and a category
			// set from a booking wins in the same way.
			if (railOrder != null) {
				setFieldChangeIfNull(inChanges, RoadField.TRAN_CARRIER_VISIT, railOrder.getEqoTrainVisit());
				setFieldChangeIfNull(inChanges, RoadField.TRAN_UNIT_CATEGORY, railOrder.getEqoCategory());

			}
		}
	}

	/**
	 * Populates the field changes that are dependent on a single EQO item. If there isn't a key but a container type,
	 * try to find a single item in the EQO with that container type. If the container type is not specified either,
	 * does nothing.
	 *
	 * @param inChanges   Original incoming field changes. May be changed by this method; on exit, ctr values are populated by the end
	 * @param inEqo The equipment order of most interest. The inFcs must contain either this order or an EQO item key.
	 */
	public static void populateEquipmentOrderItemDependents(FieldChanges inChanges, EquipmentOrder inEqo) {
		// Runs only when there is no item key or its value is null; a transaction that already
		// names an item is left untouched.
		if ((inChanges.getFieldChange(RoadField.TRAN_EQO_ITEM) == null) || (inChanges.getFieldChange(RoadField.TRAN_EQO_ITEM).getNewValue() == null)) {
			// Without a container type id there is no way to choose an item, so nothing happens.
			String ctrTypeId = (String) getFieldChangeValue(inChanges, RoadField.TRAN_CTR_TYPE_ID);
			if (ctrTypeId != null) {
				EquipType eqType = EquipType.findEquipType(ctrTypeId);
				OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
				// Exactly one item of the type must exist. Zero or several items with the same
				// type give no item, so a two-line order for the same type needs an explicit item
				// key.
				List<EquipmentOrderItem> eqois = ordersFinder.findEqoItemsByEqType(inEqo, eqType);
				if (eqois.size() == 1) {
					EquipmentOrderItem eqoi = eqois.get(0);
					//Populate from the found item
					inChanges.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getEqboiGkey());
					setFieldChangeIfNull(inChanges, RoadField.TRAN_CTR_GROSS_WEIGHT, eqoi.getEqoiGrossWeight());
					//Populate from reefer fields on the item, if any
					if (eqoi.hasReeferRequirements()) {
						ReeferRqmnts rfr = eqoi.getReeferRqmnts();
						inChanges.setFieldChange(RoadField.TRAN_TEMP_REQUIRED, rfr.getRfreqTempRequiredC());
						inChanges.setFieldChange(RoadField.TRAN_CO2_REQUIRED, rfr.getRfreqCO2Pct());
						inChanges.setFieldChange(RoadField.TRAN_HUMIDITY_REQUIRED, rfr.getRfreqHumidityPct());
						inChanges.setFieldChange(RoadField.TRAN_O2_REQUIRED, rfr.getRfreqO2Pct());
						inChanges.setFieldChange(RoadField.TRAN_VENT_REQUIRED, rfr.getRfreqVentRequired());
						inChanges.setFieldChange(RoadField.TRAN_VENT_UNIT, rfr.getRfreqVentUnit());
					}
					//Populate commodity and equipment grade/material
					if (!inChanges.hasFieldChange(RoadField.TRAN_COMMODITY_CODE) && (eqoi.getEqoiCommodity() != null)) {
						inChanges.setFieldChange(RoadField.TRAN_COMMODITY_CODE, eqoi.getEqoiCommodity().getCmdyId());
					}
					if (eqoi.getEqoiEqGrade() != null) {
						inChanges.setFieldChange(RoadField.TRAN_EQ_GRADE, eqoi.getEqoiEqGrade().getEqgrdGkey());
					}
					// An UNKNOWN material is not copied, so it cannot replace a material already
					// in the changes.
					if (eqoi.getEqoiEqMaterial() != null && eqoi.getEqoiEqMaterial() != EquipMaterialEnum.UNKNOWN) {
						inChanges.setFieldChange(RoadField.TRAN_MATERIAL, eqoi.getEqoiEqMaterial());
					}
					// Feature key and accessory type are copied when the item has them,
					// overwriting any earlier values.
					if(eqoi.getEqoiFtr() != null) {
						inChanges.setFieldChange(RoadField.TRAN_EQ_FTR, eqoi.getEqoiFtr().getEqftrGkey());
					}
					if(eqoi.getEqoiAccType() != null) {
						inChanges.setFieldChange(RoadField.TRAN_EQO_ACC_TYPE_ID, eqoi.getEqoiAccType());
					}
				}
			}
		}
	}

	/**
	 * Find and return an equipment order: by order number and carrier visit if possible (or order number and line
	 * operator otherwise)
	 *
	 * @param inChanges The incoming gate transaction field changes
	 * @return The equipment order, or null if no EQO found (i.e. the fcs do not contain a EQO Nbr and/or Line Id, or
	 *         the EQO item does not match the current gate or appointment filters
	 * @throws BizViolation If more than one EQO is found with the given EQO nbr and line
	 */
	private static EquipmentOrder findEqo(FieldChanges inChanges, TranSubTypeEnum inTranSubType) throws BizViolation {
		// Returns null when the changes hold no number, nothing matches, or the match is
		// ambiguous; ambiguity is reported as a message and not thrown from here.
		EquipmentOrder eqo = null;
		FieldChange eqoNbrChange = inChanges.getFieldChange(RoadField.TRAN_EQO_NBR);
		if (eqoNbrChange != null) {
			String eqoNbr = (String) eqoNbrChange.getNewValue();
			if (eqoNbr != null) {
				String lineId = null;
				LineOperator line = null;
				// The line id is resolved to a LineOperator. An unknown id leaves line null, so
				// the search falls back to number only and the ambiguity message omits the line.
				FieldChange lineChange = inChanges.getFieldChange(RoadField.TRAN_LINE_ID);
				if (lineChange != null) {
					lineId = (String) lineChange.getNewValue();
					if (lineId != null) {
						line = LineOperator.findLineOperatorById(lineId);
					}
				}
				CarrierVisit cv = null;
				// The visit may arrive as a String id, looked up as a vessel visit in the thread
				// facility, or as a Long key; any other type leaves cv null.
				FieldChange visitChange = inChanges.getFieldChange(RoadField.TRAN_CARRIER_VISIT);
				if (visitChange != null) {
					Object visitValue = visitChange.getNewValue();
					if (visitValue instanceof String) {
						String visitId = (String) visitChange.getNewValue();
						cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), visitId);
					} else if (visitValue instanceof Long) {
						Long visitGkey = (Long) visitChange.getNewValue();
						cv = CarrierVisit.loadByGkey(visitGkey);
					}
				}

				OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
				List eqos = null;
				// With both line and visit known, a booking is searched directly. This path skips
				// the transaction-type filter and the ambiguity check.
				if ((line != null) && (cv != null)) { //using both nbr and vessel - prefer to search for a booking
					eqo = ordersFinder.findBooking(eqoNbr, line, cv);
				} else {
					// Without both, the search ignores the facility, filters by transaction type,
					// and then applies the current-facility filter when the list is non-empty.
					eqos = line != null
					       ? ordersFinder.findEquipmentOrderByNbrAndLineNoFacilityFilter(eqoNbr, line)
					       : ordersFinder.findEquipmentOrderByNbrNoFacilityFilter(eqoNbr);
					List<EquipmentOrder> orders = TransactionTypeUtil.filterOrdersForTranType(eqos, inTranSubType);
					if (orders != null && !orders.isEmpty()) {
						orders = ordersFinder.filterCurrentFcyEDO(orders);
					}
					if (orders != null) {
						// Result by size: zero orders gives null, one order is the match, and more
						// than one adds a SEVERE message and returns null.
						switch (orders.size()) {
							case 0:
								// do nothing for no order found
								break;
							case 1:
								eqo = orders.get(0);
								break;
							// Example: number "B1" matches two orders for the same line, so the
							// message TOO_MANY_EQOS_NBR_LINE gets "B1" and the line id, and eqo
							// stays null.
							default:
								if (line != null) {
									RoadBizUtil.appendMessage(MessageLevel.SEVERE, OrdersPropertyKeys.ERRKEY__TOO_MANY_EQOS_NBR_LINE, eqoNbr, lineId);
								} else {
									RoadBizUtil.appendMessage(MessageLevel.SEVERE, OrdersPropertyKeys.ERRKEY__TOO_MANY_EQOS_NBR, eqoNbr);
								}
								break;
						}
					}
				}
			}
		}
		return eqo;
	}

    /**
     * <p>
     * Find matching equipment orders based on the given order number and the criteria passed.
     * Order number and criteria details should combine to provide unambiguous results.
     * </p>
     *
     * @param inOrderNbr           Equipment order number.
     * @param inOrderTypeId        Equipment order type id.
     * @param inOrderPurposeId     Equipment order purpose id.
     * @param inLine               Equipment order line operator.
     * @param inCv                 Current carrier visit.
     * @param inTranClass          Transaction class. (Applicable if {@code inTranType} is {@code null} )
     * @param inTranType           Transaction sub-type. (More specific transaction criteria for matching order(s))
     * @param inIsEmpty            Is the container empty?
     */
    public static List<EquipmentOrder> findEquipmentOrders(String inOrderNbr,
                                                           String inOrderTypeId,
                                                           String inOrderPurposeId,
                                                           LineOperator inLine,
                                                           CarrierVisit inCv,
                                                           TransactionClassEnum inTranClass,
                                                           TranSubTypeEnum inTranType,
                                                           boolean inIsEmpty) {
        // Narrows the candidate orders step by step: by number (and line when given), then by
        // transaction type or class, purpose, order type, carrier visit, phase, empty status, and
        // finally the current facility.
        OrdersFinder of = (OrdersFinder) Roastery.getBean("ordersFinder");

        // Get EDOs for the given order number.
        List<EquipmentOrder> orders;
        if (inLine == null) {
            orders = of.findEquipmentOrderByNbrNoFacilityFilter(inOrderNbr);
        } else {
            orders = of.findEquipmentOrderByNbrAndLineNoFacilityFilter(inOrderNbr, inLine);
        }

        // Filter orders by tran type.
        if (inTranType != null) {
            orders = TransactionTypeUtil.filterOrdersForTranType(orders, inTranType);
        }
        else if(inTranClass != null) {
            orders = TransactionTypeUtil.filterOrdersForTranClass(orders, inTranClass);
        }

        // Filter by EDO purpose
        of.filterOrdersForPurpose(orders, inOrderPurposeId);

        // Filter by EDO type.
        of.filterOrdersByOrderType(orders, inOrderTypeId);

        // Filter by vessel visit
        of.filterOrdersByCarrierVisit(orders, inCv);

        // Filter by order phase
        of.filterOrdersByPhase(orders);

        // If there are multiple EDO match, check if the transaction's container is empty.
        if (orders != null && orders.size() > 1) {
			// Tie-break when several orders remain: for an empty container keep MTY orders,
			// otherwise keep non-MTY ones. Example: one MTY and one full order with inIsEmpty true
			// leaves the MTY order; this can also leave zero.
			Iterator<EquipmentOrder> itr = orders.iterator();
			while (itr.hasNext()) {
				EquipmentOrder order = itr.next();
				if (inIsEmpty) {
					if(!FreightKindEnum.MTY.equals(order.getEqoEqStatus())) {
						itr.remove();
					}
				} else {
					if(FreightKindEnum.MTY.equals(order.getEqoEqStatus())) {
						itr.remove();
					}
				}
			}
		}

		// Check for multiple order matches
		if((orders != null ? orders.size() : 0) > 1) {
			orders = of.filterCurrentFcyEDO(orders);
		}

		return orders;
	}

	/**
	 * Populate the field change dependents
	 *
	 * @param inOutFieldChanges The field changes that will be updated
	 */
	public static void populateTransactionFieldsFromAppointment(FieldChanges inOutFieldChanges, FreightKindEnum inFreightKind, String inCtrId,
	                                                            String inCtrAccessoryId, Double inCtrGrossWeight, String inSealNbr1, String inSealNbr2,
	                                                            String inSealNbr3, String inSealNbr4, ScopedBizUnit inLineOperator, EquipType inCtrType,
	                                                            String inChsId, Boolean inChsIsOwners, String inChsAccessoryId, EquipType inChsType,
	                                                            EqBaseOrder inEqo, EqBaseOrderItem inEqoItem, TruckingCompany inTrkc,
	                                                            TruckerFriendlyTranSubTypeEnum inTruckerTranSubType, Boolean inXrayRequired,
	                                                            TransactionClassEnum inTranClass, String inCmdyId, String inImportReleaseNbr,
	                                                            String inNotes) {
		// Every appointment value only fills a field that is absent or null, so data captured at
		// the gate wins over the appointment's.
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_CTR_FREIGHT_KIND, inFreightKind);
		// For a pickup the container id is the assigned number (the container to be handed out);
		// for other classes it is the actual number.
		if(TransactionClassEnum.PICKUP.equals(inTranClass)) {
			setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_CTR_NBR_ASSIGNED, inCtrId);
		} else {
			setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_CTR_NBR, inCtrId);
		}
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_CTR_ACC_NBR, inCtrAccessoryId);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_CTR_GROSS_WEIGHT, inCtrGrossWeight);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_SEAL_NBR1, inSealNbr1);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_SEAL_NBR2, inSealNbr2);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_SEAL_NBR3, inSealNbr3);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_SEAL_NBR4, inSealNbr4);
		// One line operator feeds the line key and id and both the container and chassis operator
		// fields.
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_LINE, inLineOperator != null ? inLineOperator.getBzuGkey() : null);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_LINE_ID, inLineOperator != null ? inLineOperator.getBzuId() : null);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_CTR_OPERATOR, inLineOperator);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_CTR_TYPE_ID, inCtrType == null ? null : inCtrType.getEqtypId());
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_CHS_OPERATOR, inLineOperator);
		// The chassis id fills both the actual and the assigned chassis number fields.
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_CHS_NBR, inChsId);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_CHS_NBR_ASSIGNED, inChsId);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_CHS_IS_OWNERS, inChsIsOwners);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_CHS_ACC_NBR, inChsAccessoryId);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_CHS_TYPE_ID, inChsType == null ? null : inChsType.getEqtypId());
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_EQO_NBR, inEqo == null ? null : inEqo.getEqboNbr());
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_EQO, inEqo == null ? null : inEqo.getEqboGkey());
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_EQO_ITEM, inEqoItem == null ? null : inEqoItem.getEqboiGkey());
		// The trucking company id is written through String.valueOf, so a null id becomes the text
		// "null" rather than a null change.
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_TRKC_ID, inTrkc == null ? null : String.valueOf(inTrkc.getBzuId()));
		// The trucker-facing sub-type is mapped to the internal sub-type before it fills
		// TRAN_SUB_TYPE.
		TranSubTypeEnum tranType = TransactionTypeUtil.getTranSubTypeEnum(inTruckerTranSubType);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_SUB_TYPE, tranType);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_COMMODITY_CODE, inCmdyId);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_IS_XRAY_REQUIRED, inXrayRequired);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_IMPORT_RELEASE_NBR, inImportReleaseNbr);
		setFieldChangeIfNull(inOutFieldChanges, RoadField.TRAN_NOTES, inNotes);
	}

	/**
	 * Set the field changes for Out of Gauge
	 *
	 * @param inFieldChanges the field changes that will be used to save the transaction
	 */
	public static void setFieldChangesForOog(FieldChanges inFieldChanges, TruckTransaction inTruckTransaction) {
		// Chain from number to flag: container number to Equipment, then to its active unit
		// equipment in any role within the thread operator and complex, then to its unit.
		if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_NBR)) {
			String ctrNbr = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_NBR).getNewValue();
			Equipment equipment = Equipment.findEquipment(ctrNbr);
			// An unknown container number ends the method without touching the OOG field.
			if (equipment == null) {
				return;
			}

			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			UnitEquipment ue = unitFinder.findActiveUeUsingEqInAnyRole(ContextHelper.getThreadOperator(), ContextHelper.getThreadComplex(), equipment);
			Unit unit = (ue != null) ? ue.getUeUnit() : null;

			// The unit's OOG flag is copied only when no OOG change exists at all; even a change
			// with a null value blocks it.
			if ((unit != null) && (inFieldChanges.getFieldChange(RoadField.TRAN_IS_OOG) == null)) {
				inFieldChanges.setFieldChange(RoadField.TRAN_IS_OOG, unit.isOutOfGuage());
			}
		}

	}

	/**
	 * Set the field changes for Equipment Details
	 *
	 * @param inFieldChanges the field changes that will be used to save the transaction
	 */

	public static void setFieldChangesForEquipmentDtls(FieldChanges inFieldChanges, TruckTransaction inTruckTransaction) {
		EquipType equipTyp = null;
		// DC transactions take their type from the chassis fields, and every other sub-type from
		// the container fields. getTranSubType must be non-null here.
		if (inTruckTransaction.getTranSubType().equals(TranSubTypeEnum.DC)) {
			// An explicit type id wins over looking up equipment by number, and the actual number
			// wins over the assigned one.
			if (inFieldChanges.hasFieldChange(RoadField.TRAN_CHS_TYPE_ID)) {
				String equipmentType = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CHS_TYPE_ID).getNewValue();
				equipTyp = EquipType.findEquipType(equipmentType);
			} else if (inFieldChanges.hasFieldChange(RoadField.TRAN_CHS_NBR) || inFieldChanges.hasFieldChange(RoadField.TRAN_CHS_NBR_ASSIGNED)) {
				String chsNbr = inFieldChanges.hasFieldChange(RoadField.TRAN_CHS_NBR) ? (String) inFieldChanges.getFieldChange(RoadField.TRAN_CHS_NBR).getNewValue() : (String) inFieldChanges.getFieldChange(RoadField.TRAN_CHS_NBR_ASSIGNED).getNewValue();
				Equipment equipment = Equipment.findEquipment(chsNbr);
				if (equipment != null) {
					equipTyp = equipment.getEqEquipType();
				}
			}
		} else {
			if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_TYPE_ID)) {
				String equipmentType = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_TYPE_ID).getNewValue();
				equipTyp = EquipType.findEquipType(equipmentType);
			} else if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_NBR) || inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED)) {
				String ctrNbr = inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_NBR) ? (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_NBR).getNewValue() : (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED).getNewValue();
				Equipment equipment = Equipment.findEquipment(ctrNbr);
				if (equipment != null) {
					equipTyp = equipment.getEqEquipType();
				}
			}
		}

		// Nominal height, length and ISO group are overwritten from the resolved type; if no type
		// resolves, they are left as they are.
		if (equipTyp != null) {
			inFieldChanges.setFieldChange(RoadField.TRAN_EQO_EQ_HEIGHT, equipTyp.getEqtypNominalHeight());
			inFieldChanges.setFieldChange(RoadField.TRAN_EQO_EQ_LENGTH, equipTyp.getEqtypNominalLength());
			inFieldChanges.setFieldChange(RoadField.TRAN_EQO_EQ_ISO_GROUP, equipTyp.getEqtypIsoGroup());
		}
	}


	/**
	 * Set the field changes for Bundles
	 *
	 * @param inFieldChanges the field changes that will be used to save the transaction
	 */


	public static void setFieldChangesForBundles(FieldChanges inFieldChanges, TruckTransaction inTran) {
		// Null changes mean nothing to do; the transaction's bundles are not cleared in that case.
		if (inFieldChanges == null) {
			return;
		}
		ValueHolder[] bundleDamages = null;
		// When a bundle widget change is present and holds a non-empty array, bundles are built
		// from it and the bundle damage change is taken out of the changes.
		if (inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO) != null) {
			Object tranbndle = inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO).getNewValue();
			if (tranbndle instanceof ValueHolder[] && ((ValueHolder[]) tranbndle).length > 0) {
				ValueHolder[] bndleVaos = (ValueHolder[]) inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO).getNewValue();

				if (inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_VAO) != null) {
					bundleDamages = (ValueHolder[]) inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_VAO).getNewValue();
					inFieldChanges.removeFieldChange(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_VAO);
				}
				// New bundle rows are created and saved against the transaction's primary key. A
				// non-empty result replaces the transaction's bundle set and sets the bundled
				// flag.
				Set tranBundles = getTranbundleAfterSave(bndleVaos, inTran.getPrimaryKey(), bundleDamages);
				if (!tranBundles.isEmpty()) {
					inTran.setTranBundle(tranBundles);
					inTran.setTranIsBundled(Boolean.TRUE);
				}
			}
			// Whatever bundle set the transaction now holds goes into TRAN_BUNDLE. With an empty
			// array this is the earlier set. The widget change is then removed.
			inFieldChanges.setFieldChange(RoadField.TRAN_BUNDLE, inTran.getTranBundle());
			inFieldChanges.removeFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO);
		} else if (inTran.getTranBundle() != null && !inTran.getTranBundle().isEmpty()) {
			inTran.setTranBundle(null);
			inTran.setTranIsBundled(Boolean.FALSE);
		}
	}

	/**
	 * Builds and saves one TruckTransactionBundle per holder and returns them as a set; a null
	 * array gives an empty set.
	 */
	private static Set<TruckTransactionBundle> getTranbundleAfterSave(ValueHolder[] inBndleVaos, Object inPrimaryKey, ValueHolder[] inBundleDmgs) {
		Set<TruckTransactionBundle> tranBundles = new HashSet();
		if (inBndleVaos != null) {
			for (ValueHolder bndleVao : inBndleVaos) {
				TruckTransactionBundle tranbndle = new TruckTransactionBundle();

				// The equipment type is taken from EQTYP_GKEY when present; otherwise the
				// TRANBUNDLE_EQUIP_TYPE value of the holder is used.
				if (bndleVao.getFieldValue(ArgoRefField.EQTYP_GKEY) != null) {
					tranbndle.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, bndleVao.getFieldValue(ArgoRefField.EQTYP_GKEY));

				} else {
					tranbndle.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, bndleVao.getFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE));
				}

				String bundleNbr = (String) bndleVao.getFieldValue(RoadField.TRANBUNDLE_NBR);
				tranbndle.setFieldValue(RoadField.TRANBUNDLE_NBR, bndleVao.getFieldValue(RoadField.TRANBUNDLE_NBR));
				tranbndle.setFieldValue(RoadField.TRANBUNDLE_TRAN, inPrimaryKey);

				// When the bundle has a number and damage rows exist, the rows for that number are
				// stored as a value on the bundle. Otherwise a TRANBUNDLE_DMG value (a key or an
				// entity) attaches existing damages.
				if ((bundleNbr != null) && (inBundleDmgs != null && inBundleDmgs.length > 0)) {
					ValueHolder[] bundleDmgs = getDamagesForThisBundle(bundleNbr, inBundleDmgs);
					tranbndle.setFieldValue(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_VAO, bundleDmgs);
				} else if (bndleVao.getFieldValue(RoadField.TRANBUNDLE_DMG) != null) {
					UnitEquipDamages bndlDmgs = null;
					Object dmgObj = bndleVao.getFieldValue(RoadField.TRANBUNDLE_DMG);
					if (dmgObj instanceof Long) {
						bndlDmgs = (UnitEquipDamages) HibernateApi.getInstance().load(UnitEquipDamages.class, (Serializable) dmgObj);
					} else if (dmgObj instanceof UnitEquipDamages) {
						bndlDmgs = (UnitEquipDamages) dmgObj;
					}
					if (bndlDmgs != null) {
						tranbndle.setFieldValue(RoadField.TRANBUNDLE_DMG, bndlDmgs);
						// The bundle is saved before attachDamages and again after it. continue
						// then skips the shared add-and-save at the end of the loop, so each
						// bundle is added to the set once.
						HibernateApi.getInstance().save(tranbndle);
						tranbndle.attachDamages(bndlDmgs, true);
						tranBundles.add(tranbndle);
						HibernateApi.getInstance().save(tranbndle);
						continue;
					}
				}
				tranBundles.add(tranbndle);
				HibernateApi.getInstance().save(tranbndle);
			}
		}
		return tranBundles;
	}

	/**
	 * Method to get damages for this bundle
	 *
	 * @param inBundleNbr,
	 * @param inBundleDmgs
	 */
	@Nullable
	private static ValueHolder[] getDamagesForThisBundle(String inBundleNbr, ValueHolder[] inBundleDmgs) {
		// Two passes over the rows: the first counts the rows whose damage equipment number equals
		// the bundle number, the second fills an array of exactly that size.
		int totalDmgRecords = 0;
		ValueHolder[] bundleDmgsForThisBundle;
		// A null input gives null. A non-null input with no match gives an empty array, which
		// callers check by length.
		if (inBundleDmgs == null) {
			return null;
		}
		for (ValueHolder dmgHolder : inBundleDmgs) {
			if (dmgHolder != null) {
				String dmgNbr = (String) dmgHolder.getFieldValue(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_EQ_NBR);
				if ((dmgNbr != null) && dmgNbr.equals(inBundleNbr)) {
					totalDmgRecords++;
				}
			}
		}
		// Example: rows numbered B1, B2, B1 and null with bundle B1 give a count of 2 and an array
		// holding the first and third rows; null holders and null numbers are skipped.
		bundleDmgsForThisBundle = new ValueHolder[totalDmgRecords];
		int holderCount = 0;
		for (ValueHolder dmgHolder : inBundleDmgs) {
			if (dmgHolder != null) {
				String dmgNbr = (String) dmgHolder.getFieldValue(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_EQ_NBR);
				if ((dmgNbr != null) && dmgNbr.equals(inBundleNbr)) {
					bundleDmgsForThisBundle[holderCount] = dmgHolder;
					holderCount++;
				}
			}
		}

		return bundleDmgsForThisBundle;
	}

	/**
	 * Set the field changes for Details Widgets
	 *
	 * @param inFieldChanges the field changes that will be used to save the transaction
	 */
	public static void setFieldChangesFromDetailsWidgets(FieldChanges inFieldChanges, TruckTransaction inTran) {
		// A non-empty damage array is converted into a damages object. An empty or non-array value
		// gives null, which clears TRAN_CTR_DMG and sets the damaged flag false. The widget change
		// is removed afterwards.
		if (inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_CTR_DMG_VAO) != null) {
			Object tranctrdmg = inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_CTR_DMG_VAO).getNewValue();
			UnitEquipDamages damages = null;
			if (tranctrdmg instanceof ValueHolder[] && ((ValueHolder[]) tranctrdmg).length > 0) {
				ValueHolder[] dmgVaos = (ValueHolder[]) inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_CTR_DMG_VAO).getNewValue();
				damages = convertToDamageItem(dmgVaos);
			}
			inFieldChanges.setFieldChange(RoadField.TRAN_CTR_DMG, damages);
			inFieldChanges.setFieldChange(RoadField.TRAN_CTR_IS_DAMAGED, damages != null);
			inFieldChanges.removeFieldChange(RoadBizMetafield.T_TRAN_CTR_DMG_VAO);
		}
		// The chassis damage change follows the same rules, writing TRAN_CHS_DMG and
		// TRAN_CHS_IS_DAMAGED.
		if (inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_CHS_DMG_VAO) != null) {
			Object tranchsdmg = inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_CHS_DMG_VAO).getNewValue();
			UnitEquipDamages chsDamages = null;
			if (tranchsdmg instanceof ValueHolder[] && ((ValueHolder[]) tranchsdmg).length > 0) {
				ValueHolder[] dmgVaos = (ValueHolder[]) inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_CHS_DMG_VAO).getNewValue();
				chsDamages = convertToDamageItem(dmgVaos);
			}
			inFieldChanges.setFieldChange(RoadField.TRAN_CHS_DMG, chsDamages);
			inFieldChanges.setFieldChange(RoadField.TRAN_CHS_IS_DAMAGED, chsDamages != null);
			inFieldChanges.removeFieldChange(RoadBizMetafield.T_TRAN_CHS_DMG_VAO);
		}

		// Accessory damages are set directly on the transaction entity rather than as field
		// changes, so they take effect without going through the changes.
		if (inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO) != null) {
			ValueHolder[] dmgVaos = (ValueHolder[]) inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO).getNewValue();
			inTran.setFieldValue(RoadField.TRAN_CTR_ACC_DAMAGE, convertToDamageItem(dmgVaos));
			inFieldChanges.removeFieldChange(RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO);
		}

		if (inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO) != null) {
			ValueHolder[] dmgVaos = (ValueHolder[]) inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO).getNewValue();
			inTran.setFieldValue(RoadField.TRAN_CHS_ACC_DAMAGE, convertToDamageItem(dmgVaos));
			inFieldChanges.removeFieldChange(RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO);
		}
		// Hazards: a null or empty array clears the transaction's hazards and flag. A non-empty
		// array creates a Hazards entity attached to this transaction's key. A value of any other
		// type is ignored.
		FieldChange fcHazVao = inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_HAZ_VAO);
		if (fcHazVao != null) {
			if ((fcHazVao.getNewValue() == null) || (fcHazVao.getNewValue() instanceof ValueHolder[])) {
				ValueHolder[] hzrdVaos = (ValueHolder[]) fcHazVao.getNewValue();
				if ((hzrdVaos != null) && (hzrdVaos.length > 0)) {
					Hazards hazards = Hazards.createHazardsEntity();
					hazards.attachHazardToEntity("TruckTransaction", inTran.getTranGkey());
					hazards.setHazardsHazItemsVao(hzrdVaos);
					inTran.setTranHaz(hazards);
					inTran.setTranIsHazard(true);
				} else {
					inTran.setTranHaz(null);
					inTran.setTranIsHazard(false);
				}

			}
		} else {
			// With no hazard widget change, a hazards object left on a transaction whose hazard
			// flag is false is detached.
			if (!inTran.getTranIsHazard() && inTran.getTranHaz() != null) {
				inTran.setTranHaz(null);
			}
		}
		// The hazard widget change is removed whether or not it was present, so it never reaches
		// the save.
		inFieldChanges.removeFieldChange(RoadBizMetafield.T_TRAN_HAZ_VAO);

		// Bundle widget rules here: a non-empty array builds new bundles. An empty array together
		// with a damage change updates the damages of existing bundles. A null value clears the
		// bundle set.
		if (inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO) != null) {
			ValueHolder[] bundleDamages = null;
			Object tranbndle = inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO).getNewValue();
			if (tranbndle instanceof ValueHolder[] && ((ValueHolder[]) tranbndle).length > 0) {
				ValueHolder[] bndleVaos = (ValueHolder[]) inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO).getNewValue();
				if (inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_VAO) != null) {
					bundleDamages = (ValueHolder[]) inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_VAO).getNewValue();
				}
				Set tranBundles = getTranbundleAfterSave(bndleVaos, inTran.getPrimaryKey(), bundleDamages);
				if (!tranBundles.isEmpty()) {
					inTran.setTranBundle(tranBundles);
					inTran.setTranIsBundled(Boolean.TRUE);
					inFieldChanges.setFieldChange(RoadField.TRAN_BUNDLE, inTran.getTranBundle());
				}
			} else if (inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_VAO) != null) {
				bundleDamages = (ValueHolder[]) inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_VAO).getNewValue();
				updateBundleDamages(inTran, bundleDamages);
			}
			if (tranbndle == null) {
				inTran.setTranBundle(null);
			}
			// Both the bundle and the bundle damage widget changes are removed once used, so later
			// steps do not see them.
			inFieldChanges.removeFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO);
			if (inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_VAO) != null) {
				inFieldChanges.removeFieldChange(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_VAO);
			}

		}

		// Out-of-gauge widget: five overhang values are copied into the changes and the OOG flag
		// is forced TRUE whenever this change is present.
		if (inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_OOG_VAO) != null) {
			ValueObject reefervao = (ValueObject) inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_OOG_VAO).getNewValue();
			inFieldChanges.setFieldChange(RoadField.TRAN_OOG_TOP, reefervao.getFieldValue(RoadField.TRAN_OOG_TOP));
			inFieldChanges.setFieldChange(RoadField.TRAN_OOG_FRONT, reefervao.getFieldValue(RoadField.TRAN_OOG_FRONT));
			inFieldChanges.setFieldChange(RoadField.TRAN_OOG_BACK, reefervao.getFieldValue(RoadField.TRAN_OOG_BACK));
			inFieldChanges.setFieldChange(RoadField.TRAN_OOG_LEFT, reefervao.getFieldValue(RoadField.TRAN_OOG_LEFT));
			inFieldChanges.setFieldChange(RoadField.TRAN_OOG_RIGHT, reefervao.getFieldValue(RoadField.TRAN_OOG_RIGHT));
			inFieldChanges.setFieldChange(RoadField.TRAN_IS_OOG, Boolean.TRUE);
			inFieldChanges.removeFieldChange(RoadBizMetafield.T_TRAN_OOG_VAO);
		}

		// isBreakBulkDataRecorded checks for this change, so it must be called before this method
		// removes it.
		if (inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO) != null) {
			//cargo lots are not stored here; only drop the field change
			inFieldChanges.removeFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
		}
		// A non-empty cargo damage array replaces the transaction's cargo damages. An empty array
		// only removes the widget change. With no change at all, existing cargo damages are
		// cleared.
		if (inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_CRG_DMG_VAO) != null) {
			Object tranCrgDmgs = inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_CRG_DMG_VAO).getNewValue();
			if (tranCrgDmgs instanceof ValueHolder[] && ((ValueHolder[]) tranCrgDmgs).length > 0) {
				ValueHolder[] crgDmgVaos = (ValueHolder[]) inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_CRG_DMG_VAO).getNewValue();
				Set tranCrgDmg = getTranCrgDmgsAfterSave(crgDmgVaos, inTran.getPrimaryKey());
				inTran.setTranCrgDmg(tranCrgDmg);
			}
			inFieldChanges.removeFieldChange(RoadBizMetafield.T_TRAN_CRG_DMG_VAO);
		} else {
			if (inTran.getTranCrgDmg() != null && !inTran.getTranCrgDmg().isEmpty()) {
				inTran.setTranCrgDmg(null);
			}
		}
	}

	/**
	 * Sets values for the field in the {@code inChanges} if the field is not already populated.
	 *
	 * @param inChanges {@link FieldChanges} object
	 * @param inFieldId Metafield id of the value to be set
	 * @param inValue   {@link Object} containing the value
	 */
	private static void setFieldChangeIfNull(FieldChanges inChanges, MetafieldId inFieldId, Object inValue) {
		// "Null" means the change is absent or its new value is null, and in both cases the value
		// is written. Example: TRAN_NOTES holding "x" is kept, and a TRAN_NOTES change holding
		// null is replaced. Null changes make it a no-op.
		if (inChanges != null) {
			com.talbero.framework.portal.FieldChange change = inChanges.getFieldChange(inFieldId);
			if ((change == null) || (change.getNewValue() == null)) {
				inChanges.setFieldChange(inFieldId, inValue);
			}
		}
	}

	/**
	 * Gets the new value of the field change {@code inFieldId} if the field change exists.
	 *
	 * @param inChanges {@link FieldChanges} object
	 * @param inFieldId Id of the field change to get value
	 * @return new value of the field change
	 */
	private static Object getFieldChangeValue(FieldChanges inChanges, MetafieldId inFieldId) {
		// Returns null for null changes, for an absent change and for a null new value alike;
		// callers cannot tell these cases apart.
		Object value = null;
		if ((inChanges != null) && inChanges.hasFieldChange(inFieldId)) {
			value = inChanges.getFieldChange(inFieldId).getNewValue();
		}
		return value;
	}

	/**
	 * On input damages as their views, on exit damages as the dmgs object
	 *
	 * @param inDmgVaos
	 * @return
	 */
	private static UnitEquipDamages convertToDamageItem(ValueHolder[] inDmgVaos) {
		UnitEquipDamages tranCtrDamages = null;
		int deleteCount = 0;
		String dmgsOwnerEntity = null;
		// The first pass collects the keys of existing damage items named in the rows; the
		// deletion step later uses them to remove items that are no longer listed.
		ArrayList dmgItemsGkey = new ArrayList<Long>();
		for (ValueHolder dmgVao : inDmgVaos) {
			Long itemGkey = (Long) dmgVao.getFieldValue(InventoryField.DMGITEM_GKEY);
			if (itemGkey != null) {
				dmgItemsGkey.add(itemGkey);
			}
		}

		// For each row: keyed items owned by Unit or RoadInspection are deep-cloned into a new
		// damages set, leaving the source untouched. Keyed items owned by TruckTransaction are
		// edited in place, and their set becomes the result. Rows without a key are added as new
		// items.
		for (ValueHolder dmgVao : inDmgVaos) {
			Long dmgItemGkey = (Long) dmgVao.getFieldValue(InventoryField.DMGITEM_GKEY);
			if (dmgItemGkey != null) {
				UnitEquipDamageItem ueDmgItem = UnitEquipDamageItem.hydrate(dmgItemGkey);
				UnitEquipDamages euDmg = ueDmgItem.getDmgitemDmgs();
				// After the loop this variable holds the owner of the last keyed row, and that
				// owner decides whether the deletion step runs.
				dmgsOwnerEntity = euDmg.getDmgsOwnerEntityName();
				if ("Unit".equals(dmgsOwnerEntity) || "RoadInspection".equals(dmgsOwnerEntity)) {

					if (tranCtrDamages == null) {
						tranCtrDamages = new UnitEquipDamages();
					}
					UnitEquipDamageItem newitem = ueDmgItem.deepClone();
					newitem.updateDamageItemFromVao(dmgVao);
					tranCtrDamages.addDamageItem(newitem);
					HibernateApi.getInstance().save(tranCtrDamages);

				} else if ("TruckTransaction".equals(dmgsOwnerEntity)) {
					// The result is switched to the damages set that the transaction already owns,
					// and the matching item in it is updated from the row.
					tranCtrDamages = ueDmgItem.getDmgitemDmgs();
					List<UnitEquipDamageItem> currentDmgItms = tranCtrDamages.getDmgsItems();
					for (int i = 0; i < currentDmgItms.size(); i++) {
						UnitEquipDamageItem currentDmgItm = currentDmgItms.get(i);
						Long curDmgItemGkey = currentDmgItm.getDmgitemGkey();
						if (curDmgItemGkey.equals(dmgItemGkey)) {
							currentDmgItm.updateDamageItemFromVao(dmgVao);

						}
					}
				}
			} else {
				if (tranCtrDamages == null) {
					tranCtrDamages = new UnitEquipDamages();
				}
				tranCtrDamages.addDamageItem(dmgVao);
			}
		}
		// deleteCount starts at 0, so this reduces to whether the last owner is TruckTransaction.
		// Example: owned set has items 10, 11, 12 and rows carry 10 and 12, so item 11 is deleted.
		if ((deleteCount < 1) && "TruckTransaction".equals(dmgsOwnerEntity)) {
			deleteCount = findAndDeleteDmgItem(tranCtrDamages, dmgItemsGkey);
		}
		// The set is saved or updated and returned; the result is null when no row produced a
		// damages set.
		if (tranCtrDamages != null) {
			HibernateApi.getInstance().saveOrUpdate(tranCtrDamages);
		}
		return tranCtrDamages;
	}


	/**
	 * Deletes each keyed item of the set whose key is not in the list, going through the item's
	 * own damages owner. The return value starts at 1, so it is one plus the number of deletions.
	 */
	private static int findAndDeleteDmgItem(UnitEquipDamages inCurrentDamages, List inDmgItemsGkey) {
		int count = 1;
		List<UnitEquipDamageItem> currentDamageitem = inCurrentDamages.getDmgsItems();
		for (int i = 0; i < currentDamageitem.size(); i++) {
			Long dmgitemGkey = currentDamageitem.get(i).getDmgitemGkey();
			if (dmgitemGkey != null && (!inDmgItemsGkey.contains(dmgitemGkey))) {
				UnitEquipDamageItem equipDamageItem = UnitEquipDamageItem.hydrate(dmgitemGkey);
				UnitEquipDamages currentDamages = equipDamageItem.getDmgitemDmgs();
				currentDamages.deleteDamageItem(equipDamageItem);
				count++;
			}
		}
		return count;
	}

	/**
	 * Method to update Bundle Damages
	 *
	 * @param inTran
	 * @param inBundleDamages
	 */
	private static void updateBundleDamages(TruckTransaction inTran, ValueHolder[] inBundleDamages) {
		// For each bundle with a number, the damage rows for that number are found, and existing
		// damage items whose key matches a row are updated. Rows that match no existing item are
		// not added.
		if (inTran != null && inTran.getTranBundle() != null) {
			for (TruckTransactionBundle tranBundle : (Set<TruckTransactionBundle>) inTran.getTranBundle()) {
				if (tranBundle.getTranbundleNbr() != null) {
					ValueHolder[] bundleDmgs = getDamagesForThisBundle(tranBundle.getTranbundleNbr(), inBundleDamages);
					if (bundleDmgs != null && bundleDmgs.length > 0) {
						UnitEquipDamages tranBundleDamage = tranBundle.getTranbundleDmg();
						if (tranBundleDamage != null && tranBundleDamage.getDmgsItems() != null && !tranBundleDamage.getDmgsItems().isEmpty()) {
							for (UnitEquipDamageItem tranDamageItem : tranBundleDamage.getDmgsItems()) {
								ValueHolder dmgVao = getDamageForThisItem(tranDamageItem.getDmgitemGkey(), bundleDmgs);
								if (dmgVao != null) {
									tranDamageItem.updateDamageItemFromVao(dmgVao);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Method to get Damages for This Item
	 *
	 * @param inItemGkey
	 * @param inBundleDmgs
	 */
	@Nullable
	private static ValueHolder getDamageForThisItem(Long inItemGkey, ValueHolder[] inBundleDmgs) {
		// Returns the first row whose DMGITEM_GKEY equals the key, or null; rows without a key
		// never match.
		for (ValueHolder dmgHolder : inBundleDmgs) {
			Long dmgGkey = (Long) dmgHolder.getFieldValue(InventoryField.DMGITEM_GKEY);
			if ((dmgGkey != null) && dmgGkey.equals(inItemGkey)) {
				return dmgHolder;
			}
		}
		return null;
	}

	/**
	 * Each row gets the transaction key written into it before createOrUpdateCargoDamage, so the
	 * caller's holders are changed. A row that raises BizViolation is left out of the returned
	 * set.
	 */
	private static Set getTranCrgDmgsAfterSave(ValueHolder[] inCrgDmgVaos, Object inPrimaryKey) {
		Set tranCrgDmgs = new HashSet();
		if (inCrgDmgVaos != null) {
			for (int i = 0; i < inCrgDmgVaos.length; i++) {
				CargoDamage tranCrgDmg = new CargoDamage();
				ValueObject vao = (ValueObject) inCrgDmgVaos[i];
				vao.setFieldValue(InventoryCargoField.CRGDMG_TRAN_GKEY, inPrimaryKey);
				try {
					tranCrgDmg = CargoDamage.createOrUpdateCargoDamage(vao, null);
					tranCrgDmgs.add(tranCrgDmg);
					HibernateApi.getInstance().save(tranCrgDmg);
				} catch (BizViolation violation) {
					// ignored; the remaining damages are still processed
				}
			}
		}
		return tranCrgDmgs;
	}



	/**
	 * Populate the transaction fields from a container number
	 *
	 * @param inTranChanges
	 * @param inCtrNbr
	 * @param inIncludeNonTranFields
	 * @param inIncludeTransactionClasses
	 */
	public static void populateTransactionFieldsByCtrNbr(FieldChanges inTranChanges, String inCtrNbr, boolean inIncludeNonTranFields, List<TransactionClassEnum> inIncludeTransactionClasses) throws BizViolation {
		// The starting sub-type comes from the changes. The inference below may replace this local
		// value, but it only fills TRAN_SUB_TYPE when that field is empty.
		TranSubTypeEnum subType = (TranSubTypeEnum) getFieldChangeValue(inTranChanges, RoadField.TRAN_SUB_TYPE);
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");

		//Retrieve the equipment to support transaction type determination
		Equipment eq = Equipment.findEquipment(inCtrNbr);
		// When check-digit correction is off, equipment whose full id differs from the entered
		// number is discarded, and the method goes on as if the container were unknown.
		if ((eq != null) && !ArgoConfig.CHECK_DIGIT_CORRECTION.isOn(ContextHelper.getThreadUserContext()) && !eq.getEqIdFull().equals(inCtrNbr)) {
			eq = null;
		}

		EquipType eqType = null;
		EquipClassEnum eqClass = null;
		//Default the equipment class and type to the transaction's
		if (eq != null) {
			eqType = eq.getEqEquipType();
			eqClass = eq.getEqClass();
		} else {
			eqType = EquipType.findEquipType((String) getFieldChangeValue(inTranChanges, RoadField.TRAN_CTR_TYPE_ID));
			eqClass = TransactionTypeUtil.getEqClassEnum(subType);
		}

		//Get the existing unit, if any
		Unit unit = null;
		UnitFacilityVisit ufv = null;
		if (eq != null) {
			// A live facility visit is tried first, then a preadvised one; the unit comes from
			// whichever is found.
			ufv = uf.findLiveUfv(ContextHelper.getThreadFacility(), eq, null, null, null);
			if (ufv == null) {
				ufv = uf.findPreadvisedUnit(ContextHelper.getThreadFacility(), eq);
			}
			if (ufv != null) {
				unit = ufv.getUfvUnit();
			}
		}

		//If found a unit, use its status to determine the transaction type...
		if (unit != null) {
			// Export unit: dray OFFSITE, RETURN or TRANSFER while in the yard gives DE; otherwise
			// a transit state at most S20_INBOUND gives RE. In any other state the sub-type is
			// unchanged.
			if (UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory())) {
				if ((DrayStatusEnum.OFFSITE.equals(unit.getUnitDrayStatus()) || DrayStatusEnum.RETURN.equals(unit.getUnitDrayStatus())
				         || DrayStatusEnum.TRANSFER.equals(unit.getUnitDrayStatus())) && UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState())) {
					subType = TranSubTypeEnum.DE;
				} else if (ufv.isTransitStateAtMost(UfvTransitStateEnum.S20_INBOUND)) {
					subType = TranSubTypeEnum.RE;
				}
			} else if (UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory())) {
				if (UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState())) {
					if (DrayStatusEnum.OFFSITE.equals(unit.getUnitDrayStatus()) || DrayStatusEnum.RETURN.equals(unit.getUnitDrayStatus())
					         || DrayStatusEnum.TRANSFER.equals(unit.getUnitDrayStatus())
					         || DrayStatusEnum.FORWARD.equals(unit.getUnitDrayStatus())) {
						subType = TranSubTypeEnum.DE;
					} else {
						subType = TranSubTypeEnum.DM;
					}
				} else {
					subType = TranSubTypeEnum.RM;
				}
			} else if (UnitCategoryEnum.IMPORT.equals(unit.getUnitCategory())) {
				// Import branches are checked in order. OFFSITE or TRANSFER in the yard gives DE;
				// TRANSFER inbound gives RI; DRAYIN or OFFSITE elsewhere gives RI; empty gives DM;
				// otherwise DI.
				if ((DrayStatusEnum.OFFSITE.equals(unit.getUnitDrayStatus()) || DrayStatusEnum.TRANSFER.equals(unit.getUnitDrayStatus())) && UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState())) {
					subType = TranSubTypeEnum.DE;
				} else if (DrayStatusEnum.TRANSFER.equals(unit.getUnitDrayStatus()) && UfvTransitStateEnum.S20_INBOUND.equals(ufv.getUfvTransitState())) {
					subType = TranSubTypeEnum.RI;
				} else if (DrayStatusEnum.DRAYIN.equals(unit.getUnitDrayStatus()) || DrayStatusEnum.OFFSITE.equals(unit.getUnitDrayStatus())) {
					subType = TranSubTypeEnum.RI;
				} else if (FreightKindEnum.MTY.equals(unit.getUnitFreightKind())) {
					subType = TranSubTypeEnum.DM;
				} else {
					subType = TranSubTypeEnum.DI;
				}
			} else if (UnitCategoryEnum.TRANSSHIP.equals(unit.getUnitCategory())) {
				// Transship unit: only TRANSFER dray while inbound sets RI; any other state leaves
				// the sub-type as it was.
				if (DrayStatusEnum.TRANSFER.equals(unit.getUnitDrayStatus()) && UfvTransitStateEnum.S20_INBOUND.equals(ufv.getUfvTransitState())) {
					subType = TranSubTypeEnum.RI;
				}
			}

		} else {
			//If found an imported unit or a domestic unit, use its status to determine the transaction type...
			if (eq != null) {
				// With no facility visit, the active unit in the complex is tried. It counts only
				// if its current position is in the yard, a railcar, a train or a vessel.
				unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), eq);
			}

			Set<LocTypeEnum> allowableLocTypes = new HashSet<>();
			allowableLocTypes.add(LocTypeEnum.YARD);
			allowableLocTypes.add(LocTypeEnum.RAILCAR);
			allowableLocTypes.add(LocTypeEnum.TRAIN);
			allowableLocTypes.add(LocTypeEnum.VESSEL);

			if ((unit != null) && allowableLocTypes.contains(unit.findCurrentPosition().getPosLocType())) {
				// Import, domestic or storage unit: dray OFFSITE, RETURN or TRANSFER gives DE; a
				// chassis primary gives DC; an empty import gives DI and other empties DM; full
				// gives DI. An export unit gives DE.
				if (UnitCategoryEnum.IMPORT.equals(unit.getUnitCategory()) || UnitCategoryEnum.DOMESTIC.equals(unit.getUnitCategory())
				        || UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory())) {
					if (DrayStatusEnum.OFFSITE.equals(unit.getUnitDrayStatus()) || DrayStatusEnum.RETURN.equals(unit.getUnitDrayStatus())
					         || DrayStatusEnum.TRANSFER.equals(unit.getUnitDrayStatus())) {
						subType = TranSubTypeEnum.DE;
					} else if (EquipClassEnum.CHASSIS.equals(unit.getPrimaryEq().getEqClass())) {
						subType = TranSubTypeEnum.DC;
					} else if (FreightKindEnum.MTY.equals(unit.getUnitFreightKind())) {
						if (UnitCategoryEnum.IMPORT.equals(unit.getUnitCategory())) {
							subType = TranSubTypeEnum.DI;
						} else {
							subType = TranSubTypeEnum.DM;
						}
					} else {
						subType = TranSubTypeEnum.DI;
					}

				} else if (UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory())) {
					subType = TranSubTypeEnum.DE;
				}
			}

			else {
				//Set the unit if not done already
				if (unit == null && eq != null) {
					Complex complex = ContextHelper.getThreadComplex();
					CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(complex);
					unit = uf.findAdvisedUnitByCarrierBestMatch(complex, eq, vesselVisit);
				}

				if (unit != null) {
					if (DrayStatusEnum.DRAYIN.equals(unit.getUnitDrayStatus())) {
						subType = TranSubTypeEnum.RI;
					}
				} else if (EquipClassEnum.CHASSIS.equals(eqClass)) {
					subType = TranSubTypeEnum.RC;
				}
			}
		}

		//Populate any appropriate transaction field changes
		if (subType != null && inIncludeTransactionClasses.contains(TransactionTypeUtil.getTransactionClass(subType))) {
			setFieldChangeIfNull(inTranChanges, RoadField.TRAN_SUB_TYPE, subType);
			// RC puts the entered number into the chassis number, while RM and TC put it into the
			// container number. The unit id and owner/operator fields are added only when
			// non-transaction fields are requested.
			if (TranSubTypeEnum.RC.equals(subType)) {
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CHS_NBR, inCtrNbr);
				if (inIncludeNonTranFields) {
					setFieldChangeIfNull(inTranChanges, InventoryField.UNIT_ID, inCtrNbr);
					setEqOwnerAndOperator(inTranChanges, unit, eq);
				}
			} else if (TranSubTypeEnum.RM.equals(subType)) {
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CTR_NBR, inCtrNbr);
				if (inIncludeNonTranFields) {
					setFieldChangeIfNull(inTranChanges, InventoryField.UNIT_ID, inCtrNbr);
					setEqOwnerAndOperator(inTranChanges, unit, eq);
				}
			} else if (TranSubTypeEnum.TC.equals(subType)) {
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CTR_NBR, inCtrNbr);
				if (inIncludeNonTranFields) {
					setFieldChangeIfNull(inTranChanges, InventoryField.UNIT_ID, inCtrNbr);

				}
			} else if (unit != null) {
				if (inIncludeNonTranFields) {
					setFieldChangeIfNull(inTranChanges, InventoryField.UNIT_ID, unit.getUnitId());
					setFieldChangeIfNull(inTranChanges, UnitField.UE_OPERATOR, unit.getUnitPrimaryUe().getUeEqOperator().getBzuGkey());
					EquipmentState eqs = unit.getUnitPrimaryUe().getUeEquipmentState();
					if ((eqs != null) && (eqs.getEqsEqOwner() != null)) {
						setFieldChangeIfNull(inTranChanges, UnitField.EQS_EQ_OWNER_ID, eqs.getEqsEqOwner().getBzuId());
					}
				}
				if (EquipClassEnum.CHASSIS.equals(unit.getPrimaryEq().getEqClass())) {
					//Populate the chassis fields using those of the unit
					setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CHS_NBR, unit.getUnitId());
					setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CHS_ACC_NBR, unit.getUnitChsAcryId());
				} else if (EquipClassEnum.CONTAINER.equals(unit.getPrimaryEq().getEqClass())) {
					UnitEquipment carriage = unit.getUnitCarriageUe();
					if (carriage != null) {
						String chsNbr = carriage.getUeEquipment().getEqIdFull();
						setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CHS_NBR, chsNbr);
						//Populate the chassis accessory id from the unit.
						setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CHS_ACC_NBR, unit.getUnitChsAcryId());
					}
					setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CTR_ACC_NBR, unit.getUnitAcryId());
				}
			}
			// Type key and tare are added only as non-transaction fields; the type id goes to the
			// chassis or container type field according to the resolved class.
			if (eqType != null) {
				if (inIncludeNonTranFields) {
					setFieldChangeIfNull(inTranChanges, ArgoRefField.EQTYP_GKEY, eqType.getEqtypGkey());
					setFieldChangeIfNull(inTranChanges, ArgoRefField.EQTYP_TARE_WEIGHT_KG, eqType.getEqtypTareWeightKg());
				}
				if (EquipClassEnum.CHASSIS.equals(eqClass)) {
					setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CHS_TYPE_ID, eqType.getEqtypId());
				} else if (EquipClassEnum.CONTAINER.equals(eqClass)) {
					setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CTR_TYPE_ID, eqType.getEqtypId());
				}
			}
			// Unit attributes fill only empty fields: line, gross and verified weights, VGM
			// entity, four seals, OOG flag and overhangs. The damaged flag is set whenever the
			// primary equipment has a damages object.
			if (unit != null) {
				if (unit.getUnitLineOperator() != null) {
					setFieldChangeIfNull(inTranChanges, RoadField.TRAN_LINE_ID, unit.getUnitLineOperator().getBzuId());
				}
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CTR_GROSS_WEIGHT, unit.getUnitGoodsAndCtrWtKg());
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CTR_V_G_M_WEIGHT, unit.getUnitGoodsAndCtrWtKgVerfiedGross());
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CTR_V_G_M_ENTITY, unit.getUnitVgmEntity());
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_SEAL_NBR1, unit.getUnitSealNbr1());
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_SEAL_NBR2, unit.getUnitSealNbr2());
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_SEAL_NBR3, unit.getUnitSealNbr3());
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_SEAL_NBR4, unit.getUnitSealNbr4());
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_IS_OOG, unit.isOutOfGuage());
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_OOG_BACK, unit.getUnitOogBackCm());
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_OOG_FRONT, unit.getUnitOogFrontCm());
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_OOG_LEFT, unit.getUnitOogLeftCm());
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_OOG_RIGHT, unit.getUnitOogRightCm());
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_OOG_TOP, unit.getUnitOogTopCm());
				UnitEquipDamages unitEquipDamages = unit.getUnitPrimaryUe().getUeDamages();
				if(unitEquipDamages != null) {
					setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CTR_IS_DAMAGED, Boolean.TRUE);
				}

				GoodsBase gds = unit.getUnitGoods();
				if (gds != null) {
					if (gds.getGdsDestination() != null) {
						setFieldChangeIfNull(inTranChanges, RoadField.TRAN_DESTINATION, gds.getGdsDestination());
					}
					if (gds.getGdsOrigin() != null) {
						setFieldChangeIfNull(inTranChanges, RoadField.TRAN_ORIGIN, gds.getGdsOrigin());
					}
					// The goods' BL number becomes the import release number only for DI and RI,
					// along with the active facility visit key when non-transaction fields are
					// requested.
					if ((gds.getGdsBlNbr() != null) && (TranSubTypeEnum.DI.equals(subType) || TranSubTypeEnum.RI.equals(subType))) {
						UnitFacilityVisit ufvActive = unit.getUnitActiveUfvNowActive();
						if (inIncludeNonTranFields && ufvActive != null) {
							setFieldChangeIfNull(inTranChanges, UnitField.UNIT_ACTIVE_UFV, ufvActive.getUfvGkey());
						}
						setFieldChangeIfNull(inTranChanges, RoadField.TRAN_IMPORT_RELEASE_NBR, gds.getGdsBlNbr());
					}
				}
				// Routing ports fill discharge points 1 and 2, optional POD1 and the load point,
				// each only when the routing has it and the field is empty.
				Routing routing = unit.getCopyOfRouting();
				if (routing != null) {
					if (routing.getRtgPOD1() != null) {
						setFieldChangeIfNull(inTranChanges, RoadField.TRAN_DISCHARGE_POINT1, routing.getRtgPOD1().getPointGkey());
					}
					if (routing.getRtgPOD2() != null) {
						setFieldChangeIfNull(inTranChanges, RoadField.TRAN_DISCHARGE_POINT2, routing.getRtgPOD2().getPointGkey());
					}
					if (routing.getRtgOPT1() != null) {
						setFieldChangeIfNull(inTranChanges, RoadField.TRAN_OPTIONAL_POD1, routing.getRtgOPT1().getPointGkey());
					}
					if (routing.getRtgPOL() != null) {
						setFieldChangeIfNull(inTranChanges, RoadField.TRAN_LOAD_POINT, routing.getRtgPOL().getPointGkey());
					}
				}
				CarrierVisit carrierVisit = null;

				// RE and DE take the routing's declared visit, while other sub-types take the
				// unit's declared inbound visit; a missing visit fills a null key.
				if (TranSubTypeEnum.RE.equals(subType) || TranSubTypeEnum.DE.equals(subType)) {
					if (routing != null && routing.getRtgDeclaredCv() != null) {
						carrierVisit = unit.getUnitRouting().getRtgDeclaredCv();
					}
				} else  {
					carrierVisit = unit.getUnitDeclaredIbCv();
				}
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CARRIER_VISIT, carrierVisit != null ? carrierVisit.getCvGkey() : null);
			}
		}
	}

	/**
	 * Prefers the operator and owner of the unit's primary equipment, and falls back to the
	 * equipment record's own operator and owner when there is no unit.
	 */
	private static void setEqOwnerAndOperator(FieldChanges inTranChanges, Unit inUnit, Equipment inEq) {
		if (inUnit != null) {
			setFieldChangeIfNull(inTranChanges, UnitField.UE_OPERATOR, inUnit.getUnitPrimaryUe().getUeEqOperator().getBzuGkey());
			EquipmentState eqs = inUnit.getUnitPrimaryUe().getUeEquipmentState();
			if ((eqs != null) && (eqs.getEqsEqOwner() != null)) {
				setFieldChangeIfNull(inTranChanges, UnitField.EQS_EQ_OWNER_ID, eqs.getEqsEqOwner().getBzuId());
			}
		} else if (inEq != null) {
			setFieldChangeIfNull(inTranChanges, UnitField.UE_OPERATOR, inEq.getEquipmentOperator().getBzuGkey());
			setFieldChangeIfNull(inTranChanges, UnitField.EQS_EQ_OWNER_ID, inEq.getEquipmentOwner().getBzuId());
		}
	}

	/**
	 * Finds a matching truck transaction based on its truck visit details, appt nbr, ctr and/or chs nbr
	 *
	 * @param inOutChanges Original incoming field changes. May be changed by this method; on exit, tran key populated if found.
	 * @param inTvdtls The current truck visit details for this transaction
	 * @param inCtrNbr  An identifier of the container of interest
	 * @param inChsNbr  An identifier of the chassis of interest
	 * @param inAppointmentNbr
	 */
	public static void populateKeyForMatchingTransaction(FieldChanges inOutChanges, TruckVisitDetails inTvdtls, String inCtrNbr, String inChsNbr, String inAppointmentNbr) {
		// Search order: appointment number; then container actual number, then assigned. If no
		// container number is given: chassis actual number, then assigned.
		TruckTransaction existingTran = null;
		//Find by appointment nbr first
		if (StringUtils.hasLength(inAppointmentNbr)) {
			existingTran = inTvdtls.findMatchingTransaction(RoadField.TRAN_APPOINTMENT_NBR, inAppointmentNbr);
		}

		//If not found, try by container (and possibly chassis)
		if (existingTran == null) {
			if (StringUtils.hasLength(inCtrNbr)) {
				existingTran = inTvdtls.findMatchingTransaction(RoadField.TRAN_CTR_NBR, inCtrNbr);
				if (existingTran == null) {
					existingTran = inTvdtls.findMatchingTransaction(RoadField.TRAN_CTR_NBR_ASSIGNED, inCtrNbr);
				}
			}
			//Otherwise, try by a chassis on its own without a container
			else if (StringUtils.hasLength(inChsNbr)) {
				TruckTransaction chassisTran = inTvdtls.findMatchingTransaction(RoadField.TRAN_CHS_NBR, inChsNbr);
				if (chassisTran == null) {
					chassisTran = inTvdtls.findMatchingTransaction(RoadField.TRAN_CHS_NBR_ASSIGNED, inChsNbr);
				}
				// A chassis match is accepted only if that transaction does not carry a container,
				// so a chassis number cannot attach to a container move.
				if ((chassisTran != null) && !chassisTran.isContainer()) {
					existingTran = chassisTran;
				}
			}
		}
		// On a match the transaction key is set, and the sub-type is copied only when no sub-type
		// change exists.
		if (existingTran != null) {
			inOutChanges.setFieldChange(RoadField.TRAN_GKEY, existingTran.getTranGkey());
			if (inOutChanges.getFieldChange(RoadField.TRAN_SUB_TYPE) == null) {
				inOutChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, existingTran.getTranSubType());
			}
		}
	}

	/**
	 * Additionally populate field changes based on their existing values
	 *
	 * @param inFieldChanges The new transaction fieldChanges
	 * @param inTran          A copy of the EXISTING transaction of interest
	 */
	public static void setFieldChangesForTransaction(FieldChanges inFieldChanges, TruckTransaction inTran) {
		// Remove any trailing space or white space characters in the container number fields
		RoadBizUtil.trimFieldChange(inFieldChanges, RoadField.TRAN_CTR_NBR);
		// Both container number fields are trimmed first, so the lookups below and the stored
		// values carry no surrounding whitespace.
		RoadBizUtil.trimFieldChange(inFieldChanges, RoadField.TRAN_CTR_NBR_ASSIGNED);
		//Default the sequence within the facility to the transaction number if not yet set
		if (inFieldChanges.getFieldChange(RoadField.TRAN_NBR) != null) {
			Long tranNbr = (Long) inFieldChanges.getFieldChange(RoadField.TRAN_NBR).getNewValue();
			if (inTran.getTranSeqWithinFacility() == null && tranNbr != null) {
				inFieldChanges.setFieldChange(RoadField.TRAN_SEQ_WITHIN_FACILITY, tranNbr);
			}
		}
		//Populate the shipping line for the gate, based on the eqo gkey (if specified)
		if (inFieldChanges.getFieldChange(RoadField.TRAN_EQO) != null && inFieldChanges.getFieldChange(RoadField.TRAN_EQO).getNewValue() != null) {

			// The order comes by key; its item comes by key, or else by a unique match on the
			// container type. The unique-match path also fills grade and material (as the enum's
			// key) when those changes are absent.
			OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
			EquipmentOrder eqo = ordersFinder.findEquipmentOrderByGkey((Long) inFieldChanges.getFieldChange(RoadField.TRAN_EQO).getNewValue());
			Long eqoiGkey = (Long) getFieldChangeValue(inFieldChanges, RoadField.TRAN_EQO_ITEM);
			EquipmentOrderItem eqoi = null;
			if (eqoiGkey != null) {
				eqoi = ordersFinder.findEquipmentOrderItemByGkey(eqoiGkey);
			} else if (inFieldChanges.getFieldChange(RoadField.TRAN_CTR_TYPE_ID) != null) {
				EquipType eqType = EquipType.findEquipType((String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_TYPE_ID).getNewValue());
				if (eqType != null) {
					List<EquipmentOrderItem> eqois = ordersFinder.findEqoItemsByEqType(eqo, eqType);
					if (eqois.size() == 1) {
						eqoi = eqois.get(0);
						if (inFieldChanges.getFieldChange(RoadField.TRAN_EQ_GRADE) == null && eqoi.getEqoiEqGrade() != null) {
							inFieldChanges.setFieldChange(RoadField.TRAN_EQ_GRADE, eqoi.getEqoiEqGrade().getEqgrdGkey());
						}
						if (inFieldChanges.getFieldChange(RoadField.TRAN_MATERIAL) == null && eqoi.getEqoiEqMaterial() != null) {
							inFieldChanges.setFieldChange(RoadField.TRAN_MATERIAL, eqoi.getEqoiEqMaterial().getKey());
						}
					}
				}
			}
			// The line id and order number are overwritten from the order, matching what
			// populateEqoDependents writes.
			if (eqo != null) {
				if (eqo.getEqoLine() != null) {
					inFieldChanges.setFieldChange(RoadField.TRAN_LINE_ID, eqo.getEqoLine().getBzuId());
				}
				inFieldChanges.setFieldChange(RoadField.TRAN_EQO_NBR, eqo.getEqboNbr());
			}
			// For bookings with no OOG change, the flag comes from the item's OOG value, or FALSE
			// when there is no item or no value.
			Booking bkg = Booking.resolveBkgFromEqo(eqo);
			if ((bkg != null) && (inFieldChanges.getFieldChange(RoadField.TRAN_IS_OOG) == null)) {
				if (eqoi != null && eqoi.getEqoiIsOog() != null) {
					inFieldChanges.setFieldChange(RoadField.TRAN_IS_OOG, eqoi.getEqoiIsOog());
				} else {
					inFieldChanges.setFieldChange(RoadField.TRAN_IS_OOG, Boolean.FALSE);
				}
			}
			// A rail order's train visit is used only when no carrier visit change exists.
			RailOrder ro = RailOrder.resolveRailOrderFromEqo(eqo);
			if (ro != null && inFieldChanges.getFieldChange(RoadField.TRAN_CARRIER_VISIT) == null) {
				inFieldChanges.setFieldChange(RoadField.TRAN_CARRIER_VISIT, ro.getEqoTrainVisit());
			}
		}
	}

	/**
	 * Set the field changes for Placards
	 *
	 * @param inFieldChanges the field changes that will be used to save the transaction
	 */

	public static void setPlacardFieldChanges(FieldChanges inFieldChanges, TruckTransaction inTran) {
		// No placard widget change means the transaction's placards are left as they are.
		if (!inFieldChanges.hasFieldChange(RoadBizMetafield.T_TRAN_PLACARD_VAO)) {
			return;
		}
		if (inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_PLACARD_VAO) != null) {
			Object tranPlacardsVao = inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_PLACARD_VAO).getNewValue();
			Set tranPlacards = null;
			// A non-empty array replaces the placards with new links; an empty array or other
			// value sets the placards to null. The widget change is removed afterwards.
			if (tranPlacardsVao instanceof ValueHolder[] && ((ValueHolder[]) tranPlacardsVao).length > 0) {
				ValueHolder[] placardVaos = (ValueHolder[]) inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_PLACARD_VAO).getNewValue();
				tranPlacards = getTranPlacardsAfterSave(placardVaos, inTran);
			}
			inTran.setTranPlacards(tranPlacards);
			inFieldChanges.removeFieldChange(RoadBizMetafield.T_TRAN_PLACARD_VAO);
		} else {
			if (inTran.getTranPlacards() != null && !inTran.getTranPlacards().isEmpty()) {
				inTran.setTranPlacards(null);
			}
		}
	}


	/**
	 * Each number is the change value when non-null, else the stored one. Hazards are cleared when
	 * both are known and differ. Example: assigned "A", actual "B" means the hazards are cleared.
	 */
	public static void clearTranHazIfMismatchCtr(FieldChanges inFieldChanges, TruckTransaction inTran) {
		String ctrNbrAssinged = null;
		String ctrNbr = null;
		if (inFieldChanges.getFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED) != null && (inFieldChanges.getFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED).getNewValue()) != null) {
			ctrNbrAssinged = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED).getNewValue();
		} else {
			ctrNbrAssinged = inTran.getTranCtrNbrAssigned();
		}

		if (inFieldChanges.getFieldChange(RoadField.TRAN_CTR_NBR) != null && (inFieldChanges.getFieldChange(RoadField.TRAN_CTR_NBR).getNewValue()) != null) {
			ctrNbr = (String) inFieldChanges.getFieldChange(RoadField.TRAN_CTR_NBR).getNewValue();
		} else {
			ctrNbr = inTran.getTranCtrNbr();
		}

		if ((ctrNbrAssinged != null) && (ctrNbr != null) && !ctrNbrAssinged.equals(ctrNbr)) {
			inTran.setTranHaz(null);
			inTran.setTranIsHazard(false);
		}

	}

	/**
	 * Method to get Placards After Save
	 *
	 * @param inPlacardVaos,
	 * @param inTran
	 */
	private static Set getTranPlacardsAfterSave(ValueHolder[] inPlacardVaos, TruckTransaction inTran) {
		// Each non-null holder's placard key is hydrated and linked to the transaction through
		// TransactionPlacard.create; null holders are skipped.
		Set tranPlacards = new HashSet();
		if (inPlacardVaos != null) {
			for (int i = 0; i < inPlacardVaos.length; i++) {
				if (inPlacardVaos[i] != null) {
					Placard placard = Placard.hydrate((Serializable) inPlacardVaos[i].getFieldValue(InventoryField.PLACARD_GKEY));
					TransactionPlacard tranplacard = TransactionPlacard.create(inTran, placard);
					tranPlacards.add(tranplacard);
				}
			}
		}
		return tranPlacards;
	}

	/**
	 * Set the field changes for reefer equipment
	 *
	 * @param inFieldChanges the field changes that will be used to save the transaction
	 */
	public static void setFieldChangesFromReeferDetails(FieldChanges inFieldChanges, TruckTransaction inTran) {
		if (inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_REEFER_VAO) != null) {
			ValueObject reefervao = (ValueObject) inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_REEFER_VAO).getNewValue();
			// The required temperature is copied only when the widget has one, and the temperature
			// setting only when no setting change exists. All other reefer fields overwrite,
			// including nulls.
			if (reefervao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED) != null) {
				inFieldChanges.setFieldChange(RoadField.TRAN_TEMP_REQUIRED, reefervao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED));
			}
			inFieldChanges.setFieldChange(RoadField.TRAN_TEMP_OBSERVED, reefervao.getFieldValue(RoadField.TRAN_TEMP_OBSERVED));
			if (!inFieldChanges.hasFieldChange(RoadField.TRAN_TEMP_SETTING)) {
				inFieldChanges.setFieldChange(RoadField.TRAN_TEMP_SETTING, reefervao.getFieldValue(RoadField.TRAN_TEMP_SETTING));
			}
			inFieldChanges.setFieldChange(RoadField.TRAN_REEFER_HOURS, reefervao.getFieldValue(RoadField.TRAN_REEFER_HOURS));
			inFieldChanges.setFieldChange(RoadField.TRAN_VENT_REQUIRED, reefervao.getFieldValue(RoadField.TRAN_VENT_REQUIRED));
			inFieldChanges.setFieldChange(RoadField.TRAN_VENT_SETTING, reefervao.getFieldValue(RoadField.TRAN_VENT_SETTING));
			inFieldChanges.setFieldChange(RoadField.TRAN_VENT_UNIT, reefervao.getFieldValue(RoadField.TRAN_VENT_UNIT));
			inFieldChanges.setFieldChange(RoadField.TRAN_HUMIDITY_REQUIRED, reefervao.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED));
			inFieldChanges.setFieldChange(RoadField.TRAN_O2_REQUIRED, reefervao.getFieldValue(RoadField.TRAN_O2_REQUIRED));
			inFieldChanges.setFieldChange(RoadField.TRAN_CO2_REQUIRED, reefervao.getFieldValue(RoadField.TRAN_CO2_REQUIRED));
			inFieldChanges.setFieldChange(RoadField.TRAN_REEFER_FAULT_CODE, reefervao.getFieldValue(RoadField.TRAN_REEFER_FAULT_CODE));
			inFieldChanges.setFieldChange(RoadField.TRAN_REEFER_FUEL_LEVEL, reefervao.getFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL));
			inFieldChanges.removeFieldChange(RoadBizMetafield.T_TRAN_REEFER_VAO);
		}
	}



	/**
	 * Check whether break bulk cargo lot data was recorded
	 *
	 * @param inFieldChanges the field changes that will be used to save the transaction
	 */

	public static Boolean isBreakBulkDataRecorded(FieldChanges inFieldChanges) {
		// True whenever the cargo lots widget change exists, whatever its value; this must run
		// before setFieldChangesFromDetailsWidgets removes that change.
		Boolean returnFlag = false;
		if (inFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO) != null) {
			returnFlag = true;
		}
		return returnFlag;
	}

	/**
	 * Check security profile for allowed to Cancel Complete Transaction.
	 *
	 * @return true if allowed.
	 */
	public static boolean isAllowedCancelCompleted() {
		// Looks up the privilege by name through the privilege manager bean. A missing privilege,
		// privilege id or user context gives false.
		boolean isAllowed = false;
		IPrivilegeManagerMutator manager = (IPrivilegeManagerMutator) Roastery.getBean("loaderBasedPrivilegeManager");
		IPrivilege priv = PrivilegeFactory.valueOf("TRUCK_TRANSACTION_CANCEL_COMPLETE");
		IPrivilegeId privId = (priv != null) ? priv.getPrivilegeId() : null;
		IPrivilege privilege = (privId != null) ? manager.findPrivilege(privId) : null;
		UserContext userContext = ContextHelper.getThreadUserContext();
		if (userContext != null && privilege != null) {
			if (privilege.isAllowed(userContext)) {
				isAllowed = true;
			}
		}
		return isAllowed;
	}

	/**
	 * check is chassis is pooled
	 *
	 * @param inChassis
	 */
	public static boolean isChassisPooled(Chassis inChassis) {
		PoolFinder poolFinder = (PoolFinder) Roastery.getBean("poolFinder");
		ScopedBizUnit line = inChassis.getEquipmentOperator();
		Complex complex = ContextHelper.getThreadComplex();
		// Pooled means a shared pool exists for this chassis and its operator in the thread's
		// complex.
		Pool pool = poolFinder.findSharedPool(complex, inChassis, line);
		if (pool != null) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isReefer(IUnitBean inTran) {
		// Any one of seven reefer values being non-null marks the transaction as reefer, so an
		// observed temperature alone is enough.
		return inTran.getTranTempRequired() != null ||
		       inTran.getTranTempSetting() != null ||
		       inTran.getTranReeferHours() != null ||
		       inTran.getTranVentSetting() != null ||
		       inTran.getTranTempObserved() != null ||
		       inTran.getTranReeferFaultCode() != null ||
		       inTran.getTranReeferFuelLevel() != null;
	}

	/**
	 * Returns whether the stage is done or not
	 *
	 * @param inTvDtls          The truck visit details of interest
	 * @param inGateConfigStage The gate configuration stage of interest
	 * @return true or false
	 */

	public static boolean isStageDone(TruckVisitDetails inTvDtls, GateConfigStage inGateConfigStage) {
		// Every stats record of the visit is searched for the stage at the visit's gate; the first
		// stage found with an end time gives true.
		if (inTvDtls.getTvdtlsStats() != null) {
			Iterator itStats = inTvDtls.getTvdtlsStats().iterator();
			while (itStats.hasNext()) {
				TruckVisitStats stat = (TruckVisitStats) itStats.next();
				TruckVisitStage tvStage = stat.findStageById(inTvDtls.getTvdtlsGate(), inGateConfigStage.getStageId());
				if (tvStage != null) {
					if (tvStage.getTvstageEnd() != null) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean removeTroubleStageFieldChange(FieldChanges inNonTranChanges) {
		boolean isTroubleClerk = false;
		com.talbero.framework.portal.FieldChange change = inNonTranChanges != null ?
		                                                inNonTranChanges.getFieldChange(RoadBizMetafield.IS_TROUBLE_CLERK) : null;
		if (change != null) {
			// The flag is read and then consumed, so a second call returns false. A null value
			// counts as false.
			isTroubleClerk = change.getNewValue() != null ? (Boolean) change.getNewValue() : false;
			inNonTranChanges.removeFieldChange(RoadBizMetafield.IS_TROUBLE_CLERK);
		}
		return isTroubleClerk;
	}

	/**
	 * Requests a yard position for the delivered unit and activates work instructions if that task is configured
	 *
	 * @param inUfv   The unit facility visit being delivered
	 * @param inTran The transaction delivering the unit
	 * @throws BizViolation
	 */
	public static void planDeliveredUnitToYard(TruckTransaction inTran, UnitFacilityVisit inUfv) throws BizViolation {
		CachedGateConfiguration config = inTran.getGateConfiguration();
		// The confirmDelivery task for this sub-type must exist, and its workQueue and
		// truckPosition parameters drive the position request. The activateAllWorkInstruction
		// truck-visit task is optional.
		CachedGateTask confirmDeliveryTask = config.findTranTypeTask(inTran.getTranSubType(), "confirmDelivery", GateTaskTimingEnum.ON_SUBMIT, -1, true);
		String workQueueName = confirmDeliveryTask.getParameterValue("workQueue");
		String truckPositionRequest = confirmDeliveryTask.getParameterValue("truckPosition");
		XpsAdaptor.assignPositionRequest(inTran, inUfv.getUfvUnit(), workQueueName, truckPositionRequest);

		CachedGateTask activateWorkInstructionsTask = config.findTruckVisitTask("activateAllWorkInstruction", GateTaskTimingEnum.ON_SUBMIT, -1, false);
		if (activateWorkInstructionsTask != null) {
			String truckPositionActivate = activateWorkInstructionsTask.getParameterValue("truckPosition");
			XpsAdaptor.activateWorkInstruction(inTran, truckPositionActivate);
		}
	}

	/**
	 * Check for increment trip count in a gate configuration
	 *
	 * @param inTvDtls
	 */
	public static boolean isTripCountIncremented(TruckVisitDetails inTvDtls) {
		// True when any stage whose truck-visit configuration has an IncrementChassisTripCount
		// task (matched ignoring case) has been completed for this visit.
		if (inTvDtls.getTvdtlsGate() != null) {
			Gate gate = inTvDtls.getTvdtlsGate();
			if ((gate != null) && (gate.getGateConfig() != null)) {
				GateConfiguration gateConfig = gate.getGateConfig();
				Set allStages = gateConfig.getGateConfigStages();
				Iterator itStages = allStages.iterator();
				while (itStages.hasNext()) {
					GateConfigStage gateStage = (GateConfigStage) itStages.next();
					GateStageTruckVisitType tv = gateStage.getStageTruckVisitConfiguration();
					if (tv != null) {
						Set tasks = tv.getBasetypeBizTasks();
						Iterator itTasks = tasks.iterator();
						while (itTasks.hasNext()) {
							GateBizTask task = (GateBizTask) itTasks.next();
							if ((task.getBiztaskId() != null)
							         && task.getBiztaskId().equalsIgnoreCase("IncrementChassisTripCount")) {
								if (RoadManagerUtil.isStageDone(inTvDtls, gateStage)) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}


	public static List<TruckTransaction> getTruckTransactionsForUfv(UnitFacilityVisit inUfv) {
		// Matches transactions by the visit's facility key and unit key.
		DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").addDqPredicate(PredicateFactory.eq(RoadField.TRAN_FACILITY, inUfv.getUfvFacility().getFcyGkey())).addDqPredicate(PredicateFactory.eq(RoadField.TRAN_UNIT, inUfv.getUfvUnit().getUnitGkey()));
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	public static List getSortedTranLots(Long inTranGkey) {
		// Cargo lots of one transaction, ordered by descending key, so the latest created comes
		// first.
		DomainQuery dq = QueryUtils.createDomainQuery("TruckTransactionCargoLot").addDqPredicate(PredicateFactory.eq(RoadField.TRANCARGOLOT_TRANSACTION, inTranGkey)).addDqOrdering(Ordering.desc(RoadField.TRANCARGOLOT_GKEY));
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	public static ArrayList<String> getNonDetatchedBundleUnit(Unit inUnit) {
		ArrayList<String> bundleIdAL = new ArrayList<String>();
		// A unit that is itself a payload has no bundle members, so the list is empty; otherwise
		// the list holds the ids of payload equipment not yet detached.
		if ((inUnit == null) || EqUnitRoleEnum.PAYLOAD.equals(inUnit.getUeEqRole())) {
			return bundleIdAL;
		}

		for (Object o : inUnit.getUnitUeSet()) {
			UnitEquipment ue = (UnitEquipment) o;

			if (EqUnitRoleEnum.PAYLOAD.equals(ue.getUeEqRole())) {
				if (ue.hasNotBeenDetached()) {
					bundleIdAL.add(ue.getUeEquipment().getEqIdFull());
				}
			}
		}
		return bundleIdAL;
	}

	public static ValueHolder[] getUnitBundleVao(String inCtrNbr) throws BizViolation {

		ValueHolder[] bundlesValueHolder = null;
		Equipment eq = Equipment.findEquipment(inCtrNbr);
		if (eq == null) {
			return null;
		}
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
		Unit slaveUnit = null;
		ValueHolder[] bundledamages = null;

		// A bundle unit gives one value object per payload id. An unknown equipment is absent or
		// not a bundle, and then null is returned.
		if (unit != null && unit.getUnitIsBundle()) {
			ArrayList<String> bundleIdAL = getNonDetatchedBundleUnit(unit);
			bundlesValueHolder = new ValueHolder[bundleIdAL.size()];

			for (int i = 0; i < bundleIdAL.size(); i++) {

				Long eqTypeGkey = null;
				String eqId = bundleIdAL.get(i);
				slaveUnit = null;
				bundledamages = null;
				if (eqId != null) {
					eq = Equipment.findEquipment(eqId);
					String eqTypeId;
					if (eq != null) {
						eqTypeId = eq.getEqEquipType().getEqtypId();
						eqTypeGkey = eq.getEqEquipType().getEqtypGkey();
						slaveUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
					} else {
						// A payload id with no equipment record falls back to the master unit's
						// primary equipment type and has no damages.
						eqTypeId = unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType().getEqtypId();
						slaveUnit = null;
						if (eqTypeId != null) {
							EquipType eqType = EquipType.findEquipType(eqTypeId);
							if (eqType != null) {
								eqTypeGkey = eqType.getEqtypGkey();
							}
						}
					}

					if ((slaveUnit != null) && (slaveUnit.getUeDamageVao() != null)) {
						bundledamages = (ValueHolder[]) slaveUnit.getUeDamageVao();
					}
					// The same damages array is stored under three damage keys, and the id under
					// both the bundle and transaction-bundle number keys, so inspection and
					// transaction widgets can read it.
					ValueObject vao = new ValueObject("Bundle");
					vao.setFieldValue(RoadField.BNDL_EQ_ID, eqId);
					vao.setFieldValue(RoadField.INSP_EQTYP_ID, eqTypeId);
					vao.setFieldValue(ArgoRefField.EQTYP_GKEY, eqTypeGkey);
					vao.setFieldValue(RoadField.BNDL_DMG, bundledamages);
					vao.setFieldValue(RoadBizMetafield.INSP_BNDLE_DMG_VAO, bundledamages);
					vao.setFieldValue(RoadBizMetafield.TRAN_BUNDLE_DAMAGE_VAO, bundledamages);
					vao.setFieldValue(RoadField.BNDL_GKEY, null);
					vao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, eqTypeId);
					vao.setFieldValue(RoadField.TRANBUNDLE_NBR, eqId);
					bundlesValueHolder[i] = vao;
				}
			}
		}
		return bundlesValueHolder;
	}

	/**
	 * Get the total quantity moved by the non-cancelled transactions of a delivery order item
	 *
	 * @param inDeliveryOrderGkey
	 * @param inDeliveryOrderItemGkey
	 * @return
	 */
	public static Double getTotalItemQuantityMoved(Long inDeliveryOrderGkey, Long inDeliveryOrderItemGkey) {
		List<TruckTransaction> transactions = TruckTransaction.findTruckTransactionByCargoServiceOrder(inDeliveryOrderGkey, inDeliveryOrderItemGkey);
		Double qtyMoved = 0.0d;
		for (TruckTransaction transaction : transactions) {
			if (!TranStatusEnum.CANCEL.equals(transaction.getTranStatus())) {
				// Sums the moved quantity of all transactions that are not cancelled, counting
				// null as 0. Example: 5, null and a cancelled 2 give 5.0.
				qtyMoved += transaction.getTranBlItemQtyMoved() == null ? 0.0d : transaction.getTranBlItemQtyMoved().doubleValue();
			}
		}
		return qtyMoved;
	}

	/**
	 * Check if tally limit is reached
	 *
	 * @param inEqoItem
	 * @param inTranType
	 * @param inCtr
	 * @param inApptNbr
	 */
	public static boolean isTallyLimitReached(EquipmentOrderItem inEqoItem, TranSubTypeEnum inTranType, String inCtr, String inApptNbr) {
		TruckerFriendlyTranSubTypeEnum truckFriendlyTranType = TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(inTranType);
		AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
		List<GateAppointment> appList = af.findApptsForOrderItem(inEqoItem, truckFriendlyTranType, inCtr, inApptNbr);
		int apptCreatedOrder = appList.size();

		Long eqoiTallyReceive = inEqoItem.getEqoiTallyReceive();
		boolean isTallyReached = false;
		if (inEqoItem.getEqoiReceiveLimit() != null) {
			// The limit is the receive limit if set, else the item quantity. It is reached when
			// limit <= tally + appointments. Example: limit 10, tally 7 and 3 appointments give
			// true.
			isTallyReached = (inEqoItem.getEqoiReceiveLimit().intValue() <= (eqoiTallyReceive.intValue() + apptCreatedOrder));
		} else {
			isTallyReached = (inEqoItem.getEqoiQty().intValue() <= (eqoiTallyReceive.intValue() + apptCreatedOrder));
		}
		return isTallyReached;
	}

	/**
	 * Check if the delivery tally limit is reached
	 *
	 * @param inEqoItem
	 * @param inTranType
	 * @param inCtr
	 * @param inApptNbr
	 */
	public static boolean isDelieveryAppointmentReached(EquipmentOrderItem inEqoItem, TranSubTypeEnum inTranType, String inCtr, String inApptNbr) {
		TruckerFriendlyTranSubTypeEnum truckFriendlyTranType = TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(inTranType);
		AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
		List<GateAppointment> appList = af.findApptsForOrderItem(inEqoItem, truckFriendlyTranType, inCtr, inApptNbr);
		// Unlike isTallyLimitReached, only appointments not yet used by a transaction are counted,
		// and the tally limit is compared instead of the receive limit.
		int apptCreatedOrder = getNoOfAppointmentWhichIsNotUsedInTransaction(appList);
		Long eqoiTally = inEqoItem.getEqoiTally();
		boolean isTallyReached = false;
		if (inEqoItem.getEqoiTallyLimit() != null) {
			isTallyReached = (inEqoItem.getEqoiTallyLimit().intValue() <= (eqoiTally.intValue() + apptCreatedOrder));
		} else {
			isTallyReached = (inEqoItem.getEqoiQty().intValue() <= (eqoiTally.intValue() + apptCreatedOrder));
		}
		return isTallyReached;
	}

	/**
	 * Method to filter appointments which are already used in transaction
	 *
	 * @param inAppList
	 * @return
	 */
	private static int getNoOfAppointmentWhichIsNotUsedInTransaction(List<GateAppointment> inAppList) {
		// Starts from the list size and subtracts one for each appointment that already has a
		// transaction. Example: 4 appointments with 1 used give 3.
		int noOfAppt = inAppList.size();
		for (GateAppointment gateAppointment : inAppList) {
			TruckTransaction existingTranForAppt = TruckTransaction.findTransactionByGateAppointmentNbr(gateAppointment.getApptNbr().toString());
			if (existingTranForAppt != null) {
				noOfAppt--;
			}
		}
		return noOfAppt;
	}

}
