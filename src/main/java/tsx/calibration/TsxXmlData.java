/*
 * Reads and writes one XML data file for a subclass. readRoot parses the whole file and checks its
 * root tag, and children, child and attr then walk that tree. On the save side, a Body is handed
 * to write, which opens the file and writes TsxData's header, the body and the footer. start, end
 * and element use the writer and event factory that write sets up, so they work only while a body
 * runs inside write.
 */
package tsx.calibration;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML reading and writing shared by the TSX data files: the body is read with DOM and written as
 * events between TsxData's header and footer.
 */
abstract class TsxXmlData extends TsxData {
	private final String root;
	private XMLEventWriter writer;
	private XMLEventFactory events;

	TsxXmlData(String typeName) {
		// Root tag and type name are the same string; for "rigs" the system id becomes "rigs.dtd".
		this.root = typeName;
		this.typeName = typeName;
		this.systemId = typeName + ".dtd";
	}

	/** Reads the file's doctype and returns its root element, which must be named as this kind's. */
	protected Element readRoot() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With this parser feature off, the parser does not fetch the external DTD, so a file
		// still parses when its .dtd is not beside it.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element element = factory.newDocumentBuilder().parse(file).getDocumentElement();
		if (!element.getTagName().equals(root)) {
			throw new NodeNotFoundException(root);
		}
		parseDTDInfo(file);
		return element;
	}

	protected static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<>();
		// Only direct children are returned, in document order; text, comments and other tags are
		// skipped.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
				result.add((Element) n);
			}
		}
		return result;
	}

	protected Element child(Element parent, String name) throws NodeNotFoundException {
		List<Element> list = children(parent, name);
		if (list.isEmpty()) {
			throw new NodeNotFoundException(name);
		}
		return list.get(0);
	}

	protected String attr(Element e, String name) throws WrongDataException {
		// Presence is checked first because DOM's getAttribute gives an empty string for a missing
		// attribute; the message reads tag@name.
		if (!e.hasAttribute(name)) {
			throw new WrongDataException(e.getTagName() + "@" + name);
		}
		return e.getAttribute(name);
	}

	protected static double[] toArray(List<? extends Number> list) {
		double[] result = new double[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i).doubleValue();
		}
		return result;
	}

	protected static String join(double[] values) {
		StringBuilder sb = new StringBuilder();
		for (double v : values) {
			// Whole numbers lose their fraction, so {2.0, 2.5} gives "2", then the delimiter, then
			// "2.5"; no delimiter goes before the first value.
			sb.append(sb.length() == 0 ? "" : DELIMITER).append(v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v));
		}
		return sb.toString();
	}

	protected void write(Body body) throws Exception {
		try (OutputStream out = new FileOutputStream(file)) {
			events = XMLEventFactory.newInstance();
			// The writer and factory stay in fields for start, end and element; writer.close is
			// reached only when header, body and footer all succeed, while the stream closes
			// either way.
			writer = XMLOutputFactory.newInstance().createXMLEventWriter(out, XML_ENCODING);
			writeHeader(writer, events);
			body.write();
			writeFooter(writer, events);
			writer.close();
		}
	}

	/** Starts an element on its own line; attributes are given as name, value pairs. */
	protected void start(int depth, String name, String... attributes) throws XMLStreamException {
		// Depth 0 adds no line break, so the root follows the header directly; a deeper element
		// starts a new line indented depth times.
		writer.add(events.createSpace(depth == 0 ? "" : STRING_NEW_LINE + STRING_INDENT_SMALL.repeat(depth)));
		writer.add(events.createStartElement("", "", name));
		for (int i = 0; i < attributes.length; i += 2) {
			writer.add(events.createAttribute(attributes[i], attributes[i + 1]));
		}
	}

	protected void end(int depth, String name, boolean ownLine) throws XMLStreamException {
		// The closing tag of an element with children goes on its own line at its start tag's
		// indent; element passes false so text stays inline, as in <x>1</x>.
		if (ownLine) {
			writer.add(events.createSpace(STRING_NEW_LINE + STRING_INDENT_SMALL.repeat(depth)));
		}
		writer.add(events.createEndElement("", "", name));
	}

	protected void element(int depth, String name, String text, String... attributes) throws XMLStreamException {
		start(depth, name, attributes);
		writer.add(events.createCharacters(text));
		end(depth, name, false);
	}

	protected interface Body {
		void write() throws Exception;
	}
}
