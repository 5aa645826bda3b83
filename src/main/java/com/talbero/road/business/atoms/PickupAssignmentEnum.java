package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Enumeration describing a type of pickup assignment.
 */
@SuppressWarnings("serial")
public class PickupAssignmentEnum extends AtomizedEnum {
	/**
	 * All three values pass empty colors and an empty icon path, so none carries display styling
	 * of its own. Keys equal the field names.
	 */
	public static final PickupAssignmentEnum NONE = new PickupAssignmentEnum("NONE", "atom.PickupAssignmentEnum.NONE.description", "atom.PickupAssignmentEnum.NONE.code", "", "", "");
	public static final PickupAssignmentEnum AUTO = new PickupAssignmentEnum("AUTO", "atom.PickupAssignmentEnum.AUTO.description", "atom.PickupAssignmentEnum.AUTO.code", "", "", "");
	public static final PickupAssignmentEnum PROMPT = new PickupAssignmentEnum("PROMPT", "atom.PickupAssignmentEnum.PROMPT.description", "atom.PickupAssignmentEnum.PROMPT.code", "", "", "");

	/**
	 * 
	 * @param inName
	 * @return returns the AtomizedEnum type that corresponds to the string name passed
	 */
	public static PickupAssignmentEnum getEnum (final String inName) {
		// The cast depends on the lookup being scoped to PickupAssignmentEnum.class.
		return (PickupAssignmentEnum)getEnum (PickupAssignmentEnum.class, inName);
	}
		
	/**
	 * 
	 * @return map of AtomizedEnum for all objects derived from ClassName
	 */
	public static Map getEnumMap() {
		return getEnumMap (PickupAssignmentEnum.class);
	}
	
	/**
	 * 
	 * @return List of AtomizedEnum for all objects derived from ClassName
	 */
	public static List getEnumList() {
		return getEnumList (PickupAssignmentEnum.class);
	}

	/**
	 * 
	 * @return List of AtomizedEnum for all objects derived from ClassName
	 */
	public static Collection getList() {
		// Returns the same list as getEnumList, typed only as Collection.
		return getEnumList (PickupAssignmentEnum.class);
	}
	
	/**
	 *  
	 * @return Iterator on all AtomizedEnum for all objects derived from this class name
	 */
	public static Iterator iterator() {
		return iterator(PickupAssignmentEnum.class);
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
	protected PickupAssignmentEnum (final String  inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath ) {
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}
	
	public  String getMappingClassName () {		
		// The mapping class is given as a string, so renaming or moving it is not caught at
		// compile time and must be matched here.
		return "com.talbero.road.persistence.atoms.UserTypePickupAssignmentEnum";
	}
}
