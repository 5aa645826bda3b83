/*
 * Supplies the two value lists used by mobile gate inspection: fetchLov compares the requested key
 * with DAMAGE_SEVERITY or DAMAGE_TYPE, builds a BasicLov for a match, and returns null for any
 * other key. Severity entries are built from codes in a static table, LOCAL_MAPPINGS. The table is
 * filled once when the class loads and pairs each severity enum with a one-letter code.
 * getLocalValue reads that table forward, and getLocalKey searches it backward to turn a code back
 * into its enum. Damage-type entries are generated numbers and use no table.
 */
package com.talbero.road.web;

import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.lovs.list.BasicLov;
import com.talbero.framework.presentation.lovs.value.LocalizedLovValue;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

public class MobileGateInspectionLovFactory implements LovFactory {

	public final static LovKey DAMAGE_SEVERITY 	= LovKeyFactory.valueOf("gateInspection.damageSeverity");
	public final static LovKey DAMAGE_TYPE = LovKeyFactory.valueOf("gateInspection.damageType");
	
	
	public MobileGateInspectionLovFactory() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.talbero.framework.presentation.lovs.LovFactory#fetchLov(com.talbero.framework.presentation.lovs.key.LovKey, com.talbero.framework.presentation.context.RequestContext)
	 */
	@SuppressWarnings("unchecked")
	public Lov fetchLov(LovKey inLovKey, RequestContext inRequestContext) {
		
		// ObjectUtils.equals treats two nulls as equal and a single null as unequal, so a null key
		// falls through both branches to the final return null.
		if (ObjectUtils.equals(DAMAGE_SEVERITY, inLovKey)) {

			BasicLov lov = new BasicLov();
			final Collection lovOfNodes = new ArrayList(2);
			// Each severity entry pairs the code from LOCAL_MAPPINGS ("M" for MINOR, "X" for
			// MAJOR) with the enum's own key, and the list keeps MINOR before MAJOR.
			LovValue minor = new LocalizedLovValue(getLocalValue(DAMAGE_SEVERITY,EqDamageSeverityEnum.MINOR),EqDamageSeverityEnum.MINOR.getKey());
			LovValue major = new LocalizedLovValue(getLocalValue(DAMAGE_SEVERITY,EqDamageSeverityEnum.MAJOR),EqDamageSeverityEnum.MAJOR.getKey());
			lovOfNodes.add(minor);
			lovOfNodes.add(major);
			
			lov.setCollection(lovOfNodes);
			return lov;
		}
		else if(ObjectUtils.equals(DAMAGE_TYPE, inLovKey)) {
			BasicLov lov = new BasicLov();
			final Collection lovOfNodes = new ArrayList(2);
			// The loop runs for i from 0 to 98, giving 99 entries; the first argument is
			// zero-padded to two digits and the second is the plain number, so i = 7 yields "07"
			// with "7", and i = 42 yields "42" with "42".
			for (int i = 0; i < 99; i++) {
				String str = (i < 10 ? "0" + String.valueOf(i) : String.valueOf(i));
				LovValue val = new LocalizedLovValue(str,String.valueOf(i));
				lovOfNodes.add(val);
			}
			lov.setCollection(lovOfNodes);
			return lov;
		}

		return null;
		
	}

	

	//Storing the atoms with their values in terminal-defined locale
	@SuppressWarnings("unchecked")
	private static final Map<LovKey,Map> LOCAL_MAPPINGS = getAtomMappings();

	/**
	 * Runs once to initialise LOCAL_MAPPINGS; static fields initialise in textual order, so
	 * DAMAGE_SEVERITY is already set when it is used as a key here, and it is the only key given
	 * an inner map.
	 */
	@SuppressWarnings("unchecked")
	private static Map<LovKey, Map> getAtomMappings() {

		Map<LovKey, Map> map = new HashMap<LovKey, Map>();
		Map<Object, String> dmgMap = new HashMap<Object, String>();
		dmgMap.put(EqDamageSeverityEnum.MINOR, "M");
		dmgMap.put(EqDamageSeverityEnum.MAJOR, "X");
		map.put(DAMAGE_SEVERITY, dmgMap);

		return map;


	}


	/**
	 * Fetches the inner map for inLovKey and returns the code stored for inKey, or null if that
	 * map has no such entry; the inner map is used without a null check, so inLovKey must be a key
	 * present in LOCAL_MAPPINGS, which only DAMAGE_SEVERITY is.
	 */
	@SuppressWarnings("unchecked")
	public static String getLocalValue(LovKey inLovKey,Object inKey) {
		Map<Object, String> map = LOCAL_MAPPINGS.get(inLovKey);
		return map.get(inKey);
	}


	/**
	 * Reverse of getLocalValue: scans the inner map and returns the first enum whose code equals
	 * inValue, so "X" gives MAJOR; a null key, a null inValue or an unknown code gives null.
	 */
	@SuppressWarnings("unchecked")
	public static Object getLocalKey(LovKey inLovKey,Object inValue) {
		if(inLovKey != null){
			Map<Object, String> map = LOCAL_MAPPINGS.get(inLovKey);
			Set<Object> keySet = map.keySet();
			Iterator<Object> iter = keySet.iterator();
			while(iter.hasNext()){
				Object key = iter.next();
				String value = map.get(key);
				if(value.equals(inValue)){
					return key;
				}
			}
		}
		return null;
	}





}
