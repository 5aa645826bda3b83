package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Enumeration describing a quota rule type.
 */
@SuppressWarnings("serial")
public class QuotaRuleTypeEnum extends AtomizedEnum {
	/**
	 * Keys equal the field names. Both values pass empty colors and an empty icon path.
	 */
	public static final QuotaRuleTypeEnum WEEKDAY = new QuotaRuleTypeEnum("WEEKDAY", "atom.QuotaRuleTypeEnum.WEEKDAY.description", "atom.QuotaRuleTypeEnum.WEEKDAY.code", "", "", "");
	public static final QuotaRuleTypeEnum DATE = new QuotaRuleTypeEnum("DATE", "atom.QuotaRuleTypeEnum.DATE.description", "atom.QuotaRuleTypeEnum.DATE.code", "", "", "");

	/**
	 * 
	 * @param inName
	 * @return returns the AtomizedEnum type that corresponds to the string name passed
	 */
	public static QuotaRuleTypeEnum getEnum (final String inName) {
		// The cast depends on the lookup being scoped to QuotaRuleTypeEnum.class.
		return (QuotaRuleTypeEnum)getEnum (QuotaRuleTypeEnum.class, inName);
	}
		
	/**
	 * 
	 * @return map of AtomizedEnum for all objects derived from ClassName
	 */
	public static Map getEnumMap() {
		return getEnumMap (QuotaRuleTypeEnum.class);
	}
	
	/**
	 * 
	 * @return List of AtomizedEnum for all objects derived from ClassName
	 */
	public static List getEnumList() {
		return getEnumList (QuotaRuleTypeEnum.class);
	}

	/**
	 * 
	 * @return List of AtomizedEnum for all objects derived from ClassName
	 */
	public static Collection getList() {
		// Returns the same list as getEnumList, typed only as Collection.
		return getEnumList (QuotaRuleTypeEnum.class);
	}
	
	/**
	 *  
	 * @return Iterator on all AtomizedEnum for all objects derived from this class name
	 */
	public static Iterator iterator() {
		return iterator(QuotaRuleTypeEnum.class);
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
	protected QuotaRuleTypeEnum (final String  inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath ) {
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}
	
	public  String getMappingClassName () {		
		// The mapping class is named by a string, so renaming or moving that class is not caught
		// at compile time and must be matched here.
		return "com.talbero.road.persistence.atoms.UserTypeQuotaRuleTypeEnum";
	}
}
