/*
 * Parses the XML file named by the first argument, adapts its DOM elements to TreeProvider, and
 * prints every element depth-first with its attributes and the unique XPath generated for it. An
 * optional second argument picks the significant-property provider through UXDeviceType.valueOf,
 * and without it the open provider is used. One generator is built over the document root and
 * shared by the whole recursive print. A UniqueXpathNotFoundException is printed on that element's
 * line, and the walk goes on.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.torlelin.util.uniquexpath2.SignificantPropertyProvider;
import com.torlelin.util.uniquexpath2.TreeProvider;
import com.torlelin.util.uniquexpath2.UXDeviceType;
import com.torlelin.util.uniquexpath2.UniqueXpathGenerator2;
import com.torlelin.util.uniquexpath2.UniqueXpathNotFoundException;

/**
 * Prints a unique XPath for every element of an XML screen dump.
 * Usage: java -cp target/uniquexpath2-1.0-SNAPSHOT.jar example/ScreenDump.java SCREEN.xml [WEB|ANDROID|IOS|UNKNOWN]
 */
public class ScreenDump {

	/**
	 * The caller's part: a tree provider over the parsed DOM elements.
	 */
	static class ElementTree implements TreeProvider<Element> {
		@Override
		public Element getParent(Element element) {
			Node parent = element.getParentNode();
			// The document element's parent is the Document node, not an Element, so the root
			// yields null and upward walks stop there.
			return parent instanceof Element ? (Element) parent : null;
		}

		@Override
		public List<Element> getChildren(Element element) {
			List<Element> children = new ArrayList<>();
			// Only Element nodes count as children, so text and comment nodes between tags are
			// skipped, and document order is kept.
			for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element) {
					children.add((Element) child);
				}
			}
			return children;
		}

		@Override
		public Object getProperty(Element element, String name) {
			// DOM getAttribute returns an empty string for a missing attribute, so hasAttribute is
			// checked first to report absence as null rather than as an empty value.
			return element.hasAttribute(name) ? element.getAttribute(name) : null;
		}

		@Override
		public void forEachProperty(Element element, BiConsumer<String, Object> consumer) {
			NamedNodeMap attributes = element.getAttributes();
			// DOM leaves NamedNodeMap order unspecified, so attributes may print in a different
			// order than in the file.
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr attribute = (Attr) attributes.item(i);
				consumer.accept(attribute.getName(), attribute.getValue());
			}
		}

		@Override
		public String getTagName(Element element) {
			return element.getTagName();
		}
	}

	public static void main(String[] args) throws Exception {
		// A missing first argument throws ArrayIndexOutOfBoundsException, and an unknown device
		// name makes valueOf throw IllegalArgumentException.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0])).getDocumentElement();
		SignificantPropertyProvider<Element> provider = args.length > 1
				? UXDeviceType.valueOf(args[1]).provider()
				: SignificantPropertyProvider.getOpenPropertyProvider();
		ElementTree tree = new ElementTree();
		UniqueXpathGenerator2<Element> generator = new UniqueXpathGenerator2<>(tree, provider, root);
		print(tree, generator, root);
	}

	private static void print(ElementTree tree, UniqueXpathGenerator2<Element> generator, Element element) {
		StringBuilder line = new StringBuilder("<").append(element.getTagName());
		tree.forEachProperty(element, (name, value) -> line.append(' ').append(name).append("=\"").append(value).append('"'));
		line.append(">  ");
		try {
			// Only UniqueXpathNotFoundException is caught here, and any other exception ends the
			// program.
			line.append(generator.generate(element));
		} catch (UniqueXpathNotFoundException e) {
			line.append("not found: ").append(e.getMessage());
		}
		System.out.println(line);
		// Recursion depth equals the tree depth, and children print after their parent in document
		// order.
		for (Element child : tree.getChildren(element)) {
			print(tree, generator, child);
		}
	}
}
