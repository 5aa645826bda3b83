package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Enumeration describing a priority status.
 */
@SuppressWarnings("serial")
public class PriorityStatusEnum extends AtomizedEnum {
	/**
	 * Keys are numeric strings that rise with priority: NORMAL "0", HIGH "1", CRITICAL "2".
	 * Compared as strings they sort like numbers only while they stay single-digit, since "10"
	 * sorts before "2".
	 */
	public static final PriorityStatusEnum CRITICAL = new PriorityStatusEnum("2", "atom.PriorityStatusEnum.CRITICAL.description", "atom.PriorityStatusEnum.CRITICAL.code", "", "", "");
	public static final PriorityStatusEnum HIGH = new PriorityStatusEnum("1", "atom.PriorityStatusEnum.HIGH.description", "atom.PriorityStatusEnum.HIGH.code", "", "", "");
	public static final PriorityStatusEnum NORMAL = new PriorityStatusEnum("0", "atom.PriorityStatusEnum.NORMAL.description", "atom.PriorityStatusEnum.NORMAL.code", "", "", "");

	/**
	 * 
	 * @param inName
	 * @return returns the AtomizedEnum type that corresponds to the string name passed
	 */
	public static PriorityStatusEnum getEnum (final String inName) {
		// The cast depends on the lookup being scoped to PriorityStatusEnum.class.
		return (PriorityStatusEnum)getEnum (PriorityStatusEnum.class, inName);
	}
		
	/**
	 * 
	 * @return map of AtomizedEnum for all objects derived from ClassName
	 */
	public static Map getEnumMap() {
		return getEnumMap (PriorityStatusEnum.class);
	}
	
	/**
	 * 
	 * @return List of AtomizedEnum for all objects derived from ClassName
	 */
	public static List getEnumList() {
		return getEnumList (PriorityStatusEnum.class);
	}

	/**
	 * 
	 * @return List of AtomizedEnum for all objects derived from ClassName
	 */
	public static Collection getList() {
		// Returns the same list as getEnumList, typed only as Collection.
		return getEnumList (PriorityStatusEnum.class);
	}
	
	/**
	 *  
	 * @return Iterator on all AtomizedEnum for all objects derived from this class name
	 */
	public static Iterator iterator() {
		return iterator(PriorityStatusEnum.class);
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
	protected PriorityStatusEnum (final String  inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath ) {
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}
	
	public  String getMappingClassName () {		
		// The mapping class is given as a string, so the compiler does not check it and it must be
		// kept in step by hand.
		return "com.talbero.road.persistence.atoms.UserTypePriorityStatusEnum";
	}
}
