package com.torlelin.util.uniquexpath2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class STXPathTransformers {
    /**
     * Only capture group 1 is replaced. Matches where group 1 did not take part, and all text
     * between matches, are copied verbatim.
     */
    private static String mapGroup1(String xpath, Pattern pattern, Function<String, String> mapper) {
        StringBuilder sb = new StringBuilder();
        int lastAppendPosition = 0;

        Matcher m = pattern.matcher(xpath);
        while (m.find()) {
            int start = m.start(1);
            int end = m.end(1);
            // Simply replace matched symbols with corresponding symbols to get new names
            if (start != -1 && end != -1) {
                sb.append(xpath, lastAppendPosition, start); // append old name
                sb.append(mapper.apply(m.group(1))); // append new name instead of the matched name
                lastAppendPosition = end; // set the current index
            }
        }
        sb.append(xpath, lastAppendPosition, xpath.length()); // append the remaining name

        return sb.toString();
    }

    // TODO: replace by Mutator?
    interface STXPathTransformer {
        String transform(String xpath);
    }

    /*
      Rewrites the node-name steps of an xpath; quoted literals are matched as alternatives
      without a capturing group, so they are left untouched.
    */
    abstract static class STXPathNodeNameTransformer implements STXPathTransformer {
        /**
         * The reluctant quantifier ends a literal at the first closing quote, so an empty
         * literal ends at its own second quote.
         */
        private static final String SINGLE_QUOTED_LITERAL = "'.*?'";
        private static final String DOUBLE_QUOTED_LITERAL = SINGLE_QUOTED_LITERAL.replace('\'', '"');
        // Android class example: '/st:view[cnt:equalsIgnoreCase(@class,'android.view.View')]'
        // I believe, class name shorten version is always after a slash and doesn't inlude slashes.
        //   For example, in /hierarchy/st:view[cnt...]/st:view[cnt...] it should match st:view,
        //   so * or . isn't allowed as first class name symbol and @ is prohibited for obvious reasons.
        private static final String NODE_NAME = "/(?![\\*\\.@])([^=*\\)\\[/]+)(?=\\)|\\[|/|$)";
        private static String asNonCapturingGroup(String re) { return "(?:" + re + ")"; }
        /**
         * Alternatives are tried left to right at each position, so a quoted literal is consumed
         * whole and slashes inside it are never read as steps. NODE_NAME holds the only capturing
         * group.
         */
        private static final Pattern PATTERN = Pattern.compile(
             Stream.of(SINGLE_QUOTED_LITERAL, DOUBLE_QUOTED_LITERAL, NODE_NAME)
                .map(STXPathNodeNameTransformer::asNonCapturingGroup)
                .collect(Collectors.joining("|")));

        @Override public String transform(String xpath) {
            return mapGroup1(xpath, PATTERN, step -> {
                String axis = "", node = step;
                // Everything up to the last colon is kept, and only the rest goes to mapper:
                // "st:view" keeps "st:" and maps "view".
                int colon = node.lastIndexOf(':');
                if (colon >= 0) {
                    colon++;
                    axis = node.substring(0, colon);
                    node = node.substring(colon);
                }
                return axis + mapper(node);
            });
        }

        protected abstract String mapper(String step);

        public static STXPathTransformer create(Function<String, String> operator) {
            return new STXPathNodeNameTransformer() {
                @Override protected String mapper(String step) {
                    return operator.apply(step);
                }
            };
        }
    }

    /*
      Replaces each node name with a wildcard step that checks the node name against mAttributeName,
      case-insensitively for web and exactly otherwise.
    */
    static class STXPathClassNameTransformer extends STXPathNodeNameTransformer {
        private final String mAttributeName;
        private final boolean mIsWeb;

        STXPathClassNameTransformer(boolean isWeb, String attributeName) {
            mIsWeb = isWeb;
            mAttributeName = attributeName;
        }

        @Override protected String mapper(String step) {
            if (mIsWeb) {
                return String.format("*[cmd:equalsIgnoreCase(@%s,'%s')]", mAttributeName, step);
            } else {
                return "*[@" + mAttributeName + "='" + step + "']";
            }
        }
    }

    /* For android scripts, class name is in attribute class or in attribute nodeName in the
      instrumented version. We present node name as `class` or `nodeName` attributes, so it is
      ok to search for node name in both of them. */
    private static final STXPathTransformer UNIVERSAL_ANDROID_TRANSFORMER =
        new STXPathNodeNameTransformer() {
            @Override protected String mapper(String step) {
                // For example, "Button" gives *[cmd:equalsIgnoreCase(@nodeName,'Button') or
                // @class='Button'].
                return String.format("*[cmd:equalsIgnoreCase(@%s,'%s') or @%s='%s']",  "nodeName", step, "class", step);
            }
        };

    static class STXPathClassNameOtherTransformer extends STXPathNodeNameTransformer {
        @Override protected String mapper(String step) {
            // Matched regardless of case and replaced by a wildcard; every other step is returned
            // unchanged.
            if ("XCUIElementTypeOther".equalsIgnoreCase(step)) return "*"; // ignore Other node, it can be anything
            return step;
        }
    }

    static class STXPathAttributesTransformer implements STXPathTransformer {
        private final String newName;
        private final Pattern pattern;

        STXPathAttributesTransformer(String originalName, String newName) {
            this.newName = newName;
            // originalName is used as a regex fragment. Group 1, the name after '@', is what
            // mapGroup1 replaces with newName.
            pattern = Pattern.compile(String.format("@(%s)", originalName));
        }

        @Override public String transform(String xpath) {
            return mapGroup1(xpath, pattern, xp -> newName);
        }
    }

    /**
     * Just replaces 'name' with 'text' in a STX path.
     */
    private static final STXPathTransformer tIosNameToText = new STXPathAttributesTransformer("name", "text");

    /**
     * Just replaces 'visible' with 'onScreen' in a STX path.
     */
    private static final STXPathTransformer tIosVisibleToOnScreen = new STXPathAttributesTransformer("visible", "onScreen");

    public static String transformAndroid(Boolean isWeb, String xpath) {
        // A null isWeb selects the transformer that checks both nodeName and class. true checks
        // nodeName ignoring case, and false checks class exactly.
        STXPathTransformer transformer = (isWeb != null) ?
            new STXPathClassNameTransformer(isWeb, isWeb ? "nodeName" : "class") :
            UNIVERSAL_ANDROID_TRANSFORMER;
        // A leading "hierarchy" or "/hierarchy" step is dropped, so "/hierarchy/st:view" becomes
        // "/st:view". lookingAt guarantees that indexOf finds it at position 0 or 1.
        if (xpathStartWithHierarchy(xpath)) {
            int index = xpath.indexOf("hierarchy");
            xpath = xpath.substring(index + "hierarchy".length());
        }
        return transformer.transform(xpath);
    }

    private static boolean xpathStartWithHierarchy(String xpath) {
        Pattern pattern = Pattern.compile("^[\\/]?hierarchy");
        Matcher matcher = pattern.matcher(xpath);
        return matcher.lookingAt();
    }

    private static UnaryOperator<String> join(List<UnaryOperator <String>> operators) {
        // A single operator is used as is, with no " or ". An empty list maps every step to an
        // empty string.
        if (operators.size()==1)
            return operators.get(0);

        return step -> operators.stream().map(f -> f.apply(step)).collect(Collectors.joining(" or "));
    }

    public static String transformIOS(boolean isUIAutomation, boolean isInstrumented, Boolean isWeb, String xpath) {
        List<UnaryOperator<String>> operators = new ArrayList <>();

        // A null isWeb adds both checks, giving for example
        // *[cmd:equalsIgnoreCase(@nodeName,'Button') or @XCElementType='Button'].
        if (isWeb == null || isWeb) {
            operators.add(step -> "cmd:equalsIgnoreCase(@nodeName,'" + step + "')");
        }
        if (isWeb == null || !isWeb) {
            operators.add(step -> "@" + (isInstrumented ? "class" : "XCElementType") + "='" + step + "'");
        }

        STXPathTransformer transformer = STXPathNodeNameTransformer.create(join(operators).andThen(s -> "*[" + s + "]"));

        // Node names are rewritten first. The renames below look for '@name', '@type' and
        // '@visible', none of which occur in the generated '@nodeName', '@class' or
        // '@XCElementType'.
        xpath = transformer.transform(xpath);
        if (isWeb != null && !isWeb) {
            if (isInstrumented) {
                xpath = tIosNameToText.transform(xpath);
            }
            // For UIAutomation, @type becomes @class; otherwise it becomes @XCElementType.
            STXPathTransformer tIosTypeToClass = new STXPathAttributesTransformer("type", isUIAutomation ? "class" : "XCElementType");
            xpath = tIosTypeToClass.transform(xpath);
        }

        // Applied on every platform variant, web or not.
        xpath = tIosVisibleToOnScreen.transform(xpath);
        return xpath;
    }

    /*
     * Replaces the @text attribute with text().
     */
    static class STXScriptTextXpathTransformer implements STXPathTransformer {
        private static final Pattern pattern = Pattern.compile("(@text)");

        @Override public String transform(String xpath) {
            return mapGroup1(xpath, pattern, xp -> "text()");
        }
    }

    /*
     * Replaces the @nodeName attribute with the upper-cased local-name() and joins the result
     * in a union with the variant that uses the plain local-name().
     */
    static class STXScriptNodeNameXpathTransformer implements STXPathTransformer {
        private static final Pattern pattern = Pattern.compile("(@nodeName)");

        @Override public String transform(String xpath) {
            String xpath1 = mapGroup1(xpath, pattern,
                    xp -> "translate(local-name(), 'abcdefghijklmnopqrstuvwxyz', 'ABCDEFGHIJKLMNOPQRSTUVWXYZ')");
            // Without @nodeName, the input is returned as is and no union is built.
            if (xpath1.equals(xpath)) { // no change
                return xpath;
            }

            String xpath2 = mapGroup1(xpath, pattern, xp -> "local-name()");
            return xpath1 + " | " + xpath2;
        }
    }

    private static final STXScriptTextXpathTransformer tScriptXpathText = new STXScriptTextXpathTransformer();
    private static final STXScriptNodeNameXpathTransformer tScriptXpathNodeName = new STXScriptNodeNameXpathTransformer();

    public static String transformScriptXpath(String xpath) {
        // The text pass runs first, so both halves of any nodeName union already use text().
        xpath = tScriptXpathText.transform(xpath);
        return tScriptXpathNodeName.transform(xpath);
    }


}
