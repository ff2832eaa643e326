/*
 * Holds a list of significant properties for each platform and exposes it through providers: the
 * plain list, a variant with text moved first and its value unused, and one that picks the web
 * list per element.
 */
package com.torlelin.util.uniquexpath2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public enum UXDeviceType implements SignificantPropertyProvider<Object> {
    WEB(Prop.ID, Prop.NAME, Prop.TEXT, Prop.VALUE, Prop.NODE_NAME),
    ANDROID(Prop.HINT, Prop.TEXT, Prop.ID, Prop.CONTENT_DESCRIPTION, Prop.CLASS),
    IOS(Prop.PLACEHOLDER, Prop.TEXT, Prop.ACCESSIBILITY_LABEL, Prop.ACCESIBILITY_IDENTIFIER, Prop.CLASS),
    UNKNOWN(Prop.ID, Prop.ACCESSIBILITY_LABEL, Prop.NAME, Prop.TEXT, Prop.CLASS, Prop.NODE_NAME);

    private final List<Property> properties;
    /**
     * Falls back to this constant when its list lacks TEXT, so skipTextProvider then returns the
     * same list as provider.
     */
    private final SignificantPropertyProvider<Object> skipText;

    UXDeviceType(Property... properties) {
        // Arrays.asList gives a fixed-size list backed by the varargs array, and
        // getSignificantProperties hands out that same list.
        this.properties = Arrays.asList(properties);
        this.skipText = this.properties.contains(Prop.TEXT) ? new SkipText(properties) : this;
    }

    @Override
    public List <Property> getSignificantProperties(Object o) {
        return properties;
    }

    @SuppressWarnings("unchecked")
    public <T> SignificantPropertyProvider<T> provider() {
        // The cast holds because the returned list never depends on the element passed in.
        return (SignificantPropertyProvider <T>)this;
    }

    @SuppressWarnings("unchecked")
    public <T> SignificantPropertyProvider<T> skipTextProvider() {
        return (SignificantPropertyProvider <T>)skipText;
    }

    /**
     * @return a provider, which returns web property set, if a passed element
     * satisfies <code>web.test(element) == true</code>.
     */
    public <T> SignificantPropertyProvider<T> conditionalWebProvider(Predicate<T> web) {
        // On WEB both branches would return the same list.
        if (this == UXDeviceType.WEB) throw new IllegalStateException("conditionalWebProvider() cannot be called on WEB");
        return element -> {
            return web.test(element) ? WEB.properties : properties;
        };
    }

    private static class SkipText implements SignificantPropertyProvider<Object> {
        private final List<Property> properties = new ArrayList<>();

        /**
         * Copies into a mutable list, removes TEXT (Property does not override equals, so this
         * matches by identity), then puts SKIP_TEXT first; for ANDROID this gives text without
         * value, hint, id, contentDescription, class.
         */
        public SkipText(Property[] properties) {
            Collections.addAll(this.properties, properties);
            this.properties.remove(Prop.TEXT);
            this.properties.add(0, Prop.SKIP_TEXT);
        }

        @Override
        public List <Property> getSignificantProperties(Object o) {
            return properties;
        }
    }

    private static class Prop {
        static final Property HINT = new Property("hint");
        static final Property TEXT = new Property("text");
        /**
         * Same name as TEXT but useValue false; as a separate object, remove(TEXT) does not match
         * it.
         */
        static final Property SKIP_TEXT = new Property("text", false);
        static final Property ID = new Property("id");
        static final Property CONTENT_DESCRIPTION = new Property("contentDescription");
        static final Property CLASS = new Property("class");
        static final Property PLACEHOLDER = new Property("placeholder");
        static final Property ACCESSIBILITY_LABEL = new Property("accessibilityLabel");
        static final Property ACCESIBILITY_IDENTIFIER = new Property("accesibilityIdentifier");
        static final Property NAME = new Property("name");
        static final Property VALUE = new Property("value");
        static final Property NODE_NAME = new Property("nodeName");
    }
}
