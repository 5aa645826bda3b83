// Stand-in for the host platform's icon key: names an icon to show next to a value.
package com.talbero.framework.util.internationalization;

public interface IconKey {
}
