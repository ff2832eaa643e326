/*
 * Singleton provider that reports no significant properties for any element: always an empty list.
 */
package com.torlelin.util.uniquexpath2;

import java.util.Collections;
import java.util.List;

enum OpenPropertyProvider implements SignificantPropertyProvider<Object> {
    INSTAMCE;
    @Override public List<Property> getSignificantProperties(Object o) {
        return Collections.emptyList();
    }
}
