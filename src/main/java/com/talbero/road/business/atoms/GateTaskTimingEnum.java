package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Enumeration describing when a gate task is performed
 */
@SuppressWarnings("serial")
public class GateTaskTimingEnum extends AtomizedEnum {
	/**
	 * Each key is lowercase and hyphenated, unlike its field name, so "ON_ARRIVAL" and
	 * "on-arrival" are different strings.
	 */
	public static final GateTaskTimingEnum PRE_STAGE = new GateTaskTimingEnum("pre-stage", "atom.GateTaskTimingEnum.PRE_STAGE.description", "atom.GateTaskTimingEnum.PRE_STAGE.code", "orange", "black", "");
	public static final GateTaskTimingEnum VALIDATION = new GateTaskTimingEnum("validation", "atom.GateTaskTimingEnum.VALIDATION.description", "atom.GateTaskTimingEnum.VALIDATION.code", "brown", "white", "");
	public static final GateTaskTimingEnum ON_ARRIVAL = new GateTaskTimingEnum("on-arrival", "atom.GateTaskTimingEnum.ON_ARRIVAL.description", "atom.GateTaskTimingEnum.ON_ARRIVAL.code", "green", "black", "");
	public static final GateTaskTimingEnum AREA_DONE = new GateTaskTimingEnum("area-done", "atom.GateTaskTimingEnum.AREA_DONE.description", "atom.GateTaskTimingEnum.AREA_DONE.code", "blue", "white", "");
	public static final GateTaskTimingEnum ON_SUBMIT = new GateTaskTimingEnum("on-submit", "atom.GateTaskTimingEnum.ON_SUBMIT.description", "atom.GateTaskTimingEnum.ON_SUBMIT.code", "darkblue", "white", "");
	public static final GateTaskTimingEnum ON_TROUBLE = new GateTaskTimingEnum("on-trouble", "atom.GateTaskTimingEnum.ON_TROUBLE.description", "atom.GateTaskTimingEnum.ON_TROUBLE.code", "red", "white", "");
    /**
     * Uses the same green background and black foreground as ON_ARRIVAL, so the colors alone do
     * not tell these two values apart.
     */
    public static final GateTaskTimingEnum ACCEPT_MSG = new GateTaskTimingEnum("accept-msg", "atom.GateTaskTimingEnum.ACCEPT_MSG.description", "atom.GateTaskTimingEnum.ACCEPT_MSG.code", "green", "black", "");

	/**
	 * 
	 * @param inName
	 * @return returns the AtomizedEnum type that corresponds to the string name passed
	 */
	public static GateTaskTimingEnum getEnum (final String inName) {
		// The lookup is scoped to GateTaskTimingEnum.class, which is what the cast depends on.
		return (GateTaskTimingEnum)getEnum (GateTaskTimingEnum.class, inName);
	}
		
	/**
	 * 
	 * @return map of AtomizedEnum for all objects derived from ClassName
	 */
	public static Map getEnumMap() {
		return getEnumMap (GateTaskTimingEnum.class);
	}
	
	/**
	 * 
	 * @return List of AtomizedEnum for all objects derived from ClassName
	 */
	public static List getEnumList() {
		return getEnumList (GateTaskTimingEnum.class);
	}

	/**
	 * 
	 * @return List of AtomizedEnum for all objects derived from ClassName
	 */
	public static Collection getList() {
		// Makes the same call as getEnumList, only typed as Collection.
		return getEnumList (GateTaskTimingEnum.class);
	}
	
	/**
	 *  
	 * @return Iterator on all AtomizedEnum for all objects derived from this class name
	 */
	public static Iterator iterator() {
		return iterator(GateTaskTimingEnum.class);
	}
	
	/**
	 * Creates a value of this enumeration
	 * @param inKey
	 * @param inDescriptionResKey
	 * @param inCodeResKey
	 * @param inBackgroundColor
	 * @param inForegroundColor
	 * @param inIconIdPath
	 */
	protected GateTaskTimingEnum (final String  inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath ) {
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}
	
	public  String getMappingClassName () {		
		// The mapping class is named by a string, so renaming or moving that class is not caught
		// at compile time and must be matched here.
		return "com.talbero.road.persistence.atoms.UserTypeGateTaskTimingEnum";
	}
}
