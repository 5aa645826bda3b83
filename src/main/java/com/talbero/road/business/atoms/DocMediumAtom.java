/*
 * Holds four atoms in a shared ordered map keyed by one-letter codes. Construction in the static
 * block registers each atom through the constructor, and lookup, isValidId and getList all read
 * that same map afterwards. The resource keys use the long constant names while the map uses the
 * short letters, so both have to be kept in step when an atom is added.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.Atom;
import com.talbero.framework.util.internationalization.IconKey;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.SequencedHashMap;

public class DocMediumAtom implements Atom {
	private static final Map _atomMap = new SequencedHashMap();
    
	/**
	 * Keys are single letters: lookup("F") finds the FAX atom, while lookup("FAX") returns null.
	 */
	public static final String FAX = "F";
	public static final String EMAIL = "E";
	public static final String PRINT = "P";
	public static final String CONFIG = "C";

	private String _key;
	private int    _persistValue;
	private String _descriptionResKey;
	private String _codeResKey;
	private String _color;


	static {
		// Created in this order, so getList returns the FAX, EMAIL, PRINT and CONFIG atoms in that
		// sequence.
		DocMediumAtom fax = new DocMediumAtom(FAX, 0, "atom.DocMediumAtom.FAX.description", "atom.DocMediumAtom.FAX.code", "");
		DocMediumAtom email = new DocMediumAtom(EMAIL, 0, "atom.DocMediumAtom.EMAIL.description", "atom.DocMediumAtom.EMAIL.code", "");
		DocMediumAtom print = new DocMediumAtom(PRINT, 0, "atom.DocMediumAtom.PRINT.description", "atom.DocMediumAtom.PRINT.code", "");
		DocMediumAtom config = new DocMediumAtom(
				CONFIG,
				0,
				"atom.DocMediumAtom.CONFIG.description",
				"atom.DocMediumAtom.CONFIG.code",
				""
		);

	}

	/**
	 * Equivalent to lookup(key) != null; "E" is valid, "EMAIL" is not.
	 */
	public static boolean isValidId(String inAtomKey) {
		//noinspection RedundantIfStatement
		if (_atomMap.get(inAtomKey) == null) {
			return (false);
		}
		return (true);
	}

	public static DocMediumAtom lookup(String inAtomKey) {
		return ((DocMediumAtom) _atomMap.get(inAtomKey));
	}

	public static Collection getList() {
		return (_atomMap.values());
	}


	/**
	 * Return the atom key.
	 */
	public String getKey() {
		return (_key);
	}

	/**
	 * Get the decription resource key
	 */
	public String getDescriptionResKey() {
		return (_descriptionResKey);
	}

	/**
	 * Get the code resource key
	 */
	public String getCodeResKey() {
		return (_codeResKey);
	}


	public PropertyKey getDescriptionPropertyKey() {
		return PropertyKeyFactory.valueOf(_descriptionResKey);
	}


	public PropertyKey getCodePropertyKey() {
		return PropertyKeyFactory.valueOf(_codeResKey);
	}


	/**
	 * Get the color code for rendering the font
	 */
	public String getColor() {
		return (_color);
	}

	/**
	 * Return the key to an icon.
	 */
	public IconKey getIconKey() {
		return null;
	}


	public String toString() {
		return ("atom:" + _key);
	}

	/**
	 * The atom is put in the map under inKey as the last step; reusing a letter such as "F" would
	 * replace the existing FAX atom.
	 */
	protected DocMediumAtom(String inKey, int inPersistValue, String inDescriptionResKey, String inCodeResKey, String inColor) {
		this._key = inKey;
		this._persistValue = inPersistValue;
		this._descriptionResKey = inDescriptionResKey;
		this._codeResKey = inCodeResKey;
		this._color = inColor;
		_atomMap.put(inKey, this);
	}
}
