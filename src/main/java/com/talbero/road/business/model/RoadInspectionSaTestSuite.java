/*
 * Tests that bundles and placards attached to a road inspection survive a round trip to the
 * database. Each test makes two calls to sessionForYard1111().invoke. The first finds or creates
 * an inspection for a fresh container id, then attaches data through one entry point:
 * attachBundles, setInspBndleVao, attachPlacards or setFieldValue. The second reloads the
 * inspection by its gkey and asserts on the stored collection. The helpers at the end build bundle
 * value holders, maps and damage sets, and they save entities, so they must run inside an open
 * transaction.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.TestCase;

/**
 * The invoke callbacks and sessionForYard1111 come from AbstractInventoryTestCase, so every
 * database step here runs in a session supplied by the superclass.
 */
public class RoadInspectionSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Used in getDamages as the prefix for a unique component id and again as the component's
	 * second argument.
	 */
	private static final String SCRATCH = "SCRATCH";
	/**
	 * Used in getDamages as the prefix for a unique damage type id and again as the damage type's
	 * second argument.
	 */
	private static final String FLOOR = "FLOOR";
	
	/**
	 * Passes the test name up to the JUnit base class.
	 */
	public RoadInspectionSaTestSuite(String inS) {
		super(inS);
	
	}
	/**
	 * To test the method attachBundle
	 */
	public void testRoadInspectionAttachBundle() {
		// Each id comes from getUniqueId with a prefix and a length of 7, so every run works on
		// its own container and bundle ids.
		final String CTR_ID = ArgoTestUtil.getUniqueId("RIBU", 7);
		final String BNDL_ID = ArgoTestUtil.getUniqueId("BNDU", 7);
		// An anonymous callback can only capture final locals, so the gkey found in the first
		// transaction goes to the second through this one-slot array.
		final Serializable[] inspGkey = new Serializable[1];
		// Writing and reading happen in separate invokes, so the assertions see what was stored,
		// not objects still held by the first session.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				RoadInspection insp = RoadInspection.findOrCreateRecentInspection(CTR_ID, null, null);
				inspGkey[0] = insp.getInspGkey();
				Bundle bndl = new Bundle();
				bndl.setBndlEqId(BNDL_ID);
				UnitEquipDamages damages = getDamages();
				// Gives the bundle a saved damage set with two items; the second argument is
				// passed as null.
				bndl.attachDamages(damages, null);

				Set<Bundle> bndlSet = new HashSet<Bundle>();
				bndlSet.add(bndl);
				// Bundles go in as a Set, so one bundle gives a set of size 1, which the second
				// transaction checks.
				insp.attachBundles(bndlSet);
			}

		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// hydrate reloads the inspection by the gkey captured above, inside the new
				// session.
				RoadInspection insp = RoadInspection.hydrate(inspGkey[0]);
				Set<Bundle> inspBundleSet = insp.getInspBundles();
				// The size == 1 test already implies the other two checks; the combined assert
				// fails without saying which part failed.
				assertTrue(inspBundleSet != null
						&& !inspBundleSet.isEmpty()
						&& inspBundleSet.size() == 1);
				// With exactly one element, the first element from the iterator is the bundle
				// attached above.
				Bundle bndl = inspBundleSet.iterator().next();
				assertTrue(bndl.getBndlEqId().equals(BNDL_ID));
				assertTrue(bndl.getBndlDmg()!=null);
			}
		});
	}

	/**
	 * To test the insp bundles set with the value holder array without damages.
	 */
	public void testRoadInspectionAddBundleNoDamage() {
		final String CTR_ID = ArgoTestUtil.getUniqueId("RIBU", 7);
		final String BNDL_ID_ONE = ArgoTestUtil.getUniqueId("BND1", 7);
		final String BNDL_ID_TWO = ArgoTestUtil.getUniqueId("BND2", 7);
		final String BNDL_ID_THREE = ArgoTestUtil.getUniqueId("BND3", 7);
		final String BNDL_ID_FOUR = ArgoTestUtil.getUniqueId("BND4", 7);
		final String BNDL_ID_FIVE = ArgoTestUtil.getUniqueId("BND5", 7);
		final String BNDL_ID_SIX = ArgoTestUtil.getUniqueId("BND6", 7);
		final Serializable[] inspGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				RoadInspection insp = RoadInspection.findOrCreateRecentInspection(CTR_ID, null, null);
				inspGkey[0] = insp.getInspGkey();
				ValueHolder[]  bundleVh = getBundleValueHolderNoDamages(
						BNDL_ID_ONE, BNDL_ID_TWO, BNDL_ID_THREE, BNDL_ID_FOUR, BNDL_ID_FIVE,
						BNDL_ID_SIX);
				// Six value objects hold only a BNDL_EQ_ID, with no damage field, so the second
				// transaction expects six bundles that all have null damages.
				insp.setInspBndleVao(bundleVh);
			}
			
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				RoadInspection insp = RoadInspection.hydrate(inspGkey[0]);
				Set<Bundle> inspBundleSet = insp.getInspBundles();
				assertTrue(inspBundleSet != null
						&& !inspBundleSet.isEmpty()
						&& inspBundleSet.size() == 6);
				for (Bundle bndl : inspBundleSet) {
					// A null here shows that a value holder without a damage field leaves the
					// bundle's damage unset.
					assertNull(bndl.getBndlDmg());
				}
			}
		});
		 
	}
	
	/**
	 * To test the insp bundles set with the value holder array with damages.
	 */
	public void testRoadInspectionAddBundleWithDamages() {
		final String CTR_ID = ArgoTestUtil.getUniqueId("RIBU", 7);
		final String BNDL_ID_ONE = ArgoTestUtil.getUniqueId("BND1", 7);
		final String BNDL_ID_TWO = ArgoTestUtil.getUniqueId("BND2", 7);
		final String BNDL_ID_THREE = ArgoTestUtil.getUniqueId("BND3", 7);
		final String BNDL_ID_FOUR = ArgoTestUtil.getUniqueId("BND4", 7);
		final String BNDL_ID_FIVE = ArgoTestUtil.getUniqueId("BND5", 7);
		final String BNDL_ID_SIX = ArgoTestUtil.getUniqueId("BND6", 7);
		final Serializable[] inspGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				RoadInspection insp = RoadInspection.findOrCreateRecentInspection(CTR_ID, null, null);
				inspGkey[0] = insp.getInspGkey();
				ValueHolder[]  bundleVh = getBundleValueHolderWithDmgs(
						BNDL_ID_ONE, BNDL_ID_TWO, BNDL_ID_THREE, BNDL_ID_FOUR, BNDL_ID_FIVE,
						BNDL_ID_SIX);
				// The same call as the no-damage test, but each holder also carries
				// INSP_BNDLE_DMG_VAO, so every stored bundle should get damages.
				insp.setInspBndleVao(bundleVh);
			}
			
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				RoadInspection insp = RoadInspection.hydrate(inspGkey[0]);
				Set<Bundle> inspBundleSet = insp.getInspBundles();
				assertTrue(inspBundleSet != null
						&& !inspBundleSet.isEmpty()
						&& inspBundleSet.size() == 6);
				for(Bundle bndl : inspBundleSet) {
					UnitEquipDamages dmgs = bndl.getBndlDmg();
					assertNotNull(dmgs);
					// Checks that the damages were re-owned by the Bundle entity, not just copied
					// onto it.
					assertTrue("Bundle".equals(dmgs.getDmgsOwnerEntityName()));
				}
			}
		});
		
	}

	/**
	 * To test the insp bundles set to the map.
	 */
	public void testRoadInspectionAddBundleDamagesMap() {
		final String CTR_ID = ArgoTestUtil.getUniqueId("RIBU", 7);
		final String BNDL_ID_ONE = ArgoTestUtil.getUniqueId("BND1", 7);
		final String BNDL_ID_TWO = ArgoTestUtil.getUniqueId("BND2", 7);
		final String BNDL_ID_THREE = ArgoTestUtil.getUniqueId("BND3", 7);
		final String BNDL_ID_FOUR = ArgoTestUtil.getUniqueId("BND4", 7);
		final String BNDL_ID_FIVE = ArgoTestUtil.getUniqueId("BND5", 7);
		final String BNDL_ID_SIX = ArgoTestUtil.getUniqueId("BND6", 7);
		final Serializable[] inspGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				RoadInspection insp = RoadInspection.findOrCreateRecentInspection(CTR_ID, null, null);
				inspGkey[0] = insp.getInspGkey();
                // The map is keyed by bundle id, with the damage item holders as values, so no
                // bundle value objects are built and the keys alone name the six bundles.
                Map<String,ValueHolder[]>  bundleVhMap = getBundleValueHolderMapWithDmgs(
                        BNDL_ID_ONE, BNDL_ID_TWO, BNDL_ID_THREE, BNDL_ID_FOUR, BNDL_ID_FIVE,
                        BNDL_ID_SIX);
                // Bundles are set through the generic field setter with a map; the result must
                // match the value-holder-array test: six bundles, each owning damages.
                insp.setFieldValue(RoadField.INSP_BUNDLES, bundleVhMap);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				RoadInspection insp = RoadInspection.hydrate(inspGkey[0]);
				Set<Bundle> inspBundleSet = insp.getInspBundles();
				assertTrue(inspBundleSet != null
						&& !inspBundleSet.isEmpty()
						&& inspBundleSet.size() == 6);
				for(Bundle bndl : inspBundleSet) {
					UnitEquipDamages dmgs = bndl.getBndlDmg();
					assertNotNull(dmgs);
					assertTrue("Bundle".equals(dmgs.getDmgsOwnerEntityName()));
				}
			}
		});
		
	}

	public void testRoadInspectionAttachPlacards() {
		final String CTR_ID = ArgoTestUtil.getUniqueId("RIBU", 7);
		final Serializable[] inspGkey = new Serializable[1];
		// The placard texts also get unique suffixes, so two runs never create placards with the
		// same text.
		final String placardTextOne = ArgoTestUtil.getUniqueId("1.4 Explosives 1", 7);
		final String placardTextTwo = ArgoTestUtil.getUniqueId("1.5 Blasting Agents 1", 7);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				RoadInspection insp = RoadInspection.findOrCreateRecentInspection(CTR_ID, null, null);
				inspGkey[0] = insp.getInspGkey();
				// Both placards are made with the same arguments apart from their text, null and
				// 454.0.
				Placard plcard1 = Placard.createPlacard(placardTextOne, null, 454.0);
				Placard plcard2 = Placard.createPlacard(placardTextTwo, null, 454.0);
				Set<Placard> plcrdSet = new HashSet<Placard>();
				plcrdSet.add(plcard1);
				plcrdSet.add(plcard2);
				// The two placards are passed as entity objects; the next test passes only their
				// gkeys.
				insp.attachPlacards(plcrdSet);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				RoadInspection insp = RoadInspection.hydrate(inspGkey[0]);
				Set<Placard> plcrdSet = insp.getInspPlacards();
				// Expects both distinct placards to be linked, so the size must be exactly 2.
				assertTrue(plcrdSet != null
						&& !plcrdSet.isEmpty()
						&& plcrdSet.size() == 2);
			}
		});
	}
	
	public void testRoadInspectionAttachPlacardsByGkey() {
		final String CTR_ID = ArgoTestUtil.getUniqueId("RIBU", 7);
		final Serializable[] inspGkey = new Serializable[1];
		final String placardTextOne = ArgoTestUtil.getUniqueId("1.4 Explosives 1", 7);
		final String placardTextTwo = ArgoTestUtil.getUniqueId("1.5 Blasting Agents 1", 7);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				RoadInspection insp = RoadInspection.findOrCreateRecentInspection(CTR_ID, null, null);
				inspGkey[0] = insp.getInspGkey();
				// Only the gkeys of the new placards are collected; setFieldValue on INSP_PLACARDS
				// must resolve them back to the two Placard entities.
				List<Serializable> placardGkeys = new ArrayList<Serializable>();
				Placard plcard1 = Placard.createPlacard(placardTextOne, null, 454.0);
				placardGkeys.add(plcard1.getPlacardGkey());
				Placard plcard2 = Placard.createPlacard(placardTextTwo, null, 454.0);
				placardGkeys.add(plcard2.getPlacardGkey());
                insp.setFieldValue(RoadField.INSP_PLACARDS, placardGkeys);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				RoadInspection insp = RoadInspection.hydrate(inspGkey[0]);
				Set<Placard> plcrdSet = insp.getInspPlacards();
				assertTrue(plcrdSet != null
						&& !plcrdSet.isEmpty()
						&& plcrdSet.size() == 2);
			}
		});
	}
	/**
	 * Builds one "Bundle" value object per id, in argument order; i keeps the array index in step
	 * with the loop, and no ids give an empty array.
	 */
	private static ValueHolder[] getBundleValueHolderNoDamages(String... inBndlIds) {
		ValueHolder[] bundleVh = new ValueHolder[inBndlIds.length];
		int i = 0;
		for (String bndlId : inBndlIds) {
			ValueObject bndleVao = new ValueObject("Bundle");
			bndleVao.setFieldValue(RoadField.BNDL_EQ_ID, bndlId);
			bundleVh[i] = bndleVao;
			i++;
		}
		return bundleVh;
	}

	/**
	 * Like getBundleValueHolderNoDamages, but each holder also gets damage item holders under
	 * INSP_BNDLE_DMG_VAO.
	 */
	private static ValueHolder[] getBundleValueHolderWithDmgs(String... inBndlIds) {
		ValueHolder[] bundleVh = new ValueHolder[inBndlIds.length];
		int i = 0;
		for (String bndlId : inBndlIds) {
			ValueObject bndleVao = new ValueObject("Bundle");
			bndleVao.setFieldValue(RoadField.BNDL_EQ_ID, bndlId);
			// getDmgsDamageItemsVao calls getDamages on every pass, so each of the six bundles
			// gets its own saved damage set with two items.
			bndleVao.setFieldValue(RoadBizMetafield.INSP_BNDLE_DMG_VAO, getDmgsDamageItemsVao());
			bundleVh[i] = bndleVao;
			i++;
		}
		return bundleVh;
	}
	
	/**
	 * A HashMap keyed by bundle id; a repeated id would overwrite the earlier entry, so six unique
	 * ids give six entries.
	 */
	private static Map<String,ValueHolder[]> getBundleValueHolderMapWithDmgs(String... inBndlIds) {
		Map<String,ValueHolder[]> bundleHolderMap = new HashMap<String,ValueHolder[]>();
		for (String bndlId : inBndlIds) {
			bundleHolderMap.put(bndlId, getDmgsDamageItemsVao());
		}
		return bundleHolderMap;
	}

	/**
	 * Builds a new saved damage set each time and returns its items as value holders.
	 */
	private static ValueHolder[] getDmgsDamageItemsVao() {
		return getDamages().getDmgsDamageItemsVao();
	}

	/**
	 * Saves through Roastery's Hibernate API, so it needs an active transaction; it returns a
	 * damage set with two items that share one damage type and one component, one MAJOR and one
	 * MINOR.
	 */
	private static UnitEquipDamages getDamages() {
		EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(ArgoTestUtil.getUniqueId(FLOOR, 5), FLOOR, null);

		EqComponent component = EqComponent.findOrCreateEqComponent(ArgoTestUtil.getUniqueId(SCRATCH, 5), SCRATCH, null);

		UnitEquipDamages damages = new UnitEquipDamages();
		// The damage set is saved before any items are added to it.
		Roastery.getHibernateApi().save(damages);
		damages.addDamageItem(dmgType, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);
		damages.addDamageItem(dmgType, component, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);
		return damages;
	}
}
