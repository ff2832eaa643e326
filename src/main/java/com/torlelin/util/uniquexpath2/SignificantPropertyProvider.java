/*
 * Supplies, per element, the list of named properties that count when describing it; a static
 * factory returns an open provider that gives none.
 */
package com.torlelin.util.uniquexpath2;

import java.util.List;

public interface SignificantPropertyProvider <E> {
    class Property {
        public final String name;
        /**
         * The one-argument constructor sets this to true.
         */
        public final boolean useValue;

        public Property(String name) {
            this(name, true);
        }

        public Property(String name, boolean useValue) {
            this.name = name;
            this.useValue = useValue;
        }
    }

    List<Property> getSignificantProperties(E element);

    @SuppressWarnings("unchecked")
    static <E> SignificantPropertyProvider<E> getOpenPropertyProvider() {
        return (SignificantPropertyProvider<E>)OpenPropertyProvider.INSTAMCE;
    }
}
