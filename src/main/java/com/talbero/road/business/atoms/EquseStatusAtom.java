/*
 * Keeps a status atom registry of three atoms keyed "E", "F" and "L". The static block creates
 * them and the constructor stores each in a static insertion-ordered map. The static methods
 * answer questions about that map by key. The instance getters return the key, resource keys,
 * PropertyKey forms and color given at construction.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.Atom;
import com.talbero.framework.util.internationalization.IconKey;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.SequencedHashMap;

public class EquseStatusAtom
		implements Atom {

    private static final Map _atomMap = new SequencedHashMap();

	/**
	 * "E" is also EquseCategoryAtom.EXPORT's key, but that class keeps a separate map, so "E"
	 * means EMPTY only when looked up through this class.
	 */
	public static final String EMPTY = "E";
	public static final String FULL = "F";
	public static final String LCL = "L";

    private String _key;
    private int _persistValue;
    private String _descriptionResKey;
    private String _codeResKey;
    private String _color;

    public static boolean isValidId(String inAtomKey) {

        if(_atomMap.get(inAtomKey)==null) {
            return(false);
        } else {
            return(true);
        }
    }

    /**
     * Returns null for unregistered keys, e.g. lookup("X") is null, so callers that skip isValidId
     * must check the result.
     */
    public static EquseStatusAtom lookup(String inAtomKey) {
        return((EquseStatusAtom)_atomMap.get(inAtomKey));
    }

    public static Collection getList() {
        return(_atomMap.values());
    }

    public String getKey() {
        return(_key);
    }

    public String getDescriptionResKey() {
        return(_descriptionResKey);
    }

    public String getCodeResKey() {
        return(_codeResKey);
    }

    public PropertyKey getDescriptionPropertyKey() {
        return(PropertyKeyFactory.valueOf(_descriptionResKey));
    }

    public PropertyKey getCodePropertyKey() {
        return(PropertyKeyFactory.valueOf(_codeResKey));
    }

    public String getColor() {
        return(_color);
    }

    /**
     * Returns null for every atom here; none carries an icon.
     */
    public IconKey getIconKey() {
        return null;
    }

    /**
     * For FULL this gives "atom:F": the key, not the constant name.
     */
    public String toString() {
        return("atom:"+_key);
    }

    protected EquseStatusAtom(String inKey, int inPersistValue, String inDescriptionResKey, String inCodeResKey, String inColor) {

        _key = inKey;
        _persistValue = inPersistValue;
        _descriptionResKey = inDescriptionResKey;
        _codeResKey = inCodeResKey;
        _color = inColor;
        _atomMap.put(inKey,this);
    }

	static {
		new EquseStatusAtom(EMPTY, 0, "atom.EquseStatusAtom.EMPTY.description", "atom.EquseStatusAtom.EMPTY.code", "");
		new EquseStatusAtom(FULL, 0, "atom.EquseStatusAtom.FULL.description", "atom.EquseStatusAtom.FULL.code", "");
		new EquseStatusAtom(LCL, 0, "atom.EquseStatusAtom.LCL.description", "atom.EquseStatusAtom.LCL.code", "");
	}

}
