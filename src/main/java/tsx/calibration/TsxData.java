package tsx.calibration;

import com.j3d.comm.defs.RigVersionEnum;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Base class for TSX data formats.
 *
 */
public abstract class TsxData extends Observable {
// -------------------------------------------------------------------------
// Publicly accessible constants and enumerations
// -------------------------------------------------------------------------
	/**
	 * Available models of the Stereo Pro Camera.
	 *
	 */
	public static enum SpcModelEnum {
		SPC_5000("SPC-5000"),
		SPC_7000("SPC-7000"),
		SPC_UNKNOWN("Unknown");

		private String name;

		SpcModelEnum(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		};
	};

	/**
	 * Available Lenses on the Stereo Pro Camera.
	 *
	 */
	public static enum LensEnum {
		Focus, Iris, Zoom,
	};

	/**
	 * Available motors on the Stereo Pro Camera.
	 *
	 */
	public static enum MotorEnum {
		Focus("F"),
		Iris("I"),
		Zoom("Z"),
		Front3D("A"),
		Back3D("C"),
		FrontHP("TF"),
		BackHP("TR");

		private String name;

		MotorEnum(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		};

		/**
		 * Matching ignores case and returns null for an unknown code, so callers must handle null.
		 */
		public static MotorEnum fromString(String name) {
			for(MotorEnum test:values()) {
				if(test.toString().equalsIgnoreCase(name))
					return test;
			}

			return null;
		}
	};

	/**
	 * Available metrics on the Stereo Pro Camera.
	 *
	 */
	public static enum MetricEnum {
		/**
		 * All codes but "I2" also occur in MotorEnum, and there "A" and "C" name different things,
		 * so a code alone does not tell which enum it belongs to.
		 */
		Focus("F"),
		Iris("I"),
		Zoom("Z"),
		Interaxial("A"),
		Convergence("C"),
		Iris2("I2");

		private String name;

		MetricEnum(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		};

		public static MetricEnum fromString(String name) {
			for(MetricEnum test:values()) {
				if(test.toString().equalsIgnoreCase(name))
					return test;
			}

			return null;
		}

		/**
		 * The result is the declaration position, so reordering or inserting constants changes the
		 * int of every later constant.
		 */
		public int toInt() {
			return ordinal();
		}
	};

	/**
	 * Available Types of Motors for the Stereo Pro Camera.
	 *
	 */
	public static enum MotorTypeEnum {
		LEFT("L"),
		RIGHT("R");

		private String name;

		MotorTypeEnum(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		};

		public static MotorTypeEnum fromString(String name) {
			for(MotorTypeEnum test:values()) {
				if(test.toString().equalsIgnoreCase(name))
					return test;
			}

			return null;
		}

		/**
		 * Anything that is not LEFT gives LEFT, so with two constants this swaps sides.
		 */
		public MotorTypeEnum getOther() {
			if( this==LEFT )
				return RIGHT;
			else
				return LEFT;
		}
	};

	/**
	 * Available units on the Stereo Pro Camera.
	 *
	 */
	public static enum UnitEnum {
		NONE, MM, CM, Dm, M, INCHES, FEET, TSTOPS
	};

/** Gets the name of the rig version <code>TS1</code> */
	public static final String RIG_VERSION_TS1 = RigVersionEnum.TS1.getName();
/** Gets the name of the rig version <code>TS2N</code> */
	public static final String RIG_VERSION_TS2N = RigVersionEnum.TS2N.getName();
/** Gets the name of the rig version <code>TS2W</code> */
	public static final String RIG_VERSION_TS2W = RigVersionEnum.TS2W.getName();
/** Gets the name of the rig version <code>TS2 Studio</code> */
	public static final String RIG_VERSION_TS2Studio = RigVersionEnum.TS2Studio.getName();
/** Gets the name of the rig version <code>TS3</code> */
	public static final String RIG_VERSION_TS3 = RigVersionEnum.TS3.getName();
/** Gets the name of the rig version <code>TS3V</code> */
	public static final String RIG_VERSION_TS3V = RigVersionEnum.TS3V.getName();
/** Gets the name of the rig version <code>TS4N</code> */
	public static final String RIG_VERSION_TS4N = RigVersionEnum.TS4N.getName();
/** Gets the name of the rig version <code>TS4W</code> */
	public static final String RIG_VERSION_TS4W = RigVersionEnum.TS4W.getName();
/** Gets the name of the rig version <code>TS5</code> */
	public static final String RIG_VERSION_TS5 = RigVersionEnum.TS5.getName();
/** Gets the name of the rig version <code>Helix</code> */
	public static final String RIG_VERSION_HELIX = RigVersionEnum.HELIX.getName();
/** Gets the name of the rig version <code>unknown</code> */
	public static final String RIG_VERSION_UNKNOWN = RigVersionEnum.UNKNOWN.getName();
/** Gets the XML version. */
	public static final String XML_VERSION = "1.0";
/** Gets the XML encoding. */
	public static final String XML_ENCODING = "UTF-8";
/** Gets the representation of <code>UnitEnum.NONE</code> */
	public static final String UNIT_NONE = "";
/** Gets the representation of <code>UnitEnum.MM</code> */
	public static final String UNIT_MM = "mm";
/** Gets the representation of <code>UnitEnum.CM</code> */
	public static final String UNIT_CM = "cm";
/** Gets the representation of <code>UnitEnum.M</code> */
	public static final String UNIT_M = "m";
/** Gets the representation of <code>UnitEnum.INCHES</code> */
	public static final String UNIT_INCHES = "in";
/** Gets the representation of <code>UnitEnum.FEET</code> */
	public static final String UNIT_FEET = "ft";
/** Gets the representation of <code>UnitEnum.TSTOPS</code> */
	public static final String UNIT_T_STOPS = "T";

/** Gets the content of the <code>model</code>-tag for unknown SPC models. */
	public static final String SPC_MODEL_UNKNOWN = "SPC-UNKNOWN";
/** Gets the content of the <code>model</code>-tag for SPC-5000. */
	public static final String SPC_MODEL_5000 = "SPC-5000";
/** Gets the content of the <code>model</code>-tag for SPC-7000. */
	public static final String SPC_MODEL_7000 = "SPC-7000";


// -------------------------------------------------------------------------
// Protected constants and enumerations
// -------------------------------------------------------------------------
/** Flag denoting a public Document Type Definition. */
	protected static final String XML_DTD_PUBLIC = "PUBLIC";
/** Flag denoting a system Document Type Definition. */
	protected static final String XML_DTD_SYSTEM = "SYSTEM";
/** Default document type. */
	protected static final String XML_DTD_DEF_DOCTYPE = XML_DTD_SYSTEM;

	/**
	 * DEFAULT_MINIMUM and DEFAULT_MAXIMUM span the same 0 to 65535 range as Spc7kTwoWayLut.min and
	 * max.
	 */
	protected static final int DEFAULT_MINIMUM = 0;
	protected static final int DEFAULT_MAXIMUM = 65535;
	protected static final int DEFAULT_LIMIT = 14000;
	protected static final int DEFAULT_VELOCITY = 0;
	protected static final boolean DEFAULT_INVERSION = false;

	/**
	 * Defaults for makeMetricValue: one integer place and two decimals, which gives the format
	 * "%4.2f".
	 */
	protected static final int DEFAULT_INT_PLACES = 1;
	protected static final int DEFAULT_DEC_PLACES = 2;

	protected static final String STRING_INDENT_SMALL = "  ";
	protected static final String STRING_INDENT_LARGE = "    ";
	/**
	 * Windows-style line break, written as whitespace between the parts of the header.
	 */
	protected static final String STRING_NEW_LINE = "\r\n";

	protected static final String DELIMITER = " ";
	/**
	 * StringTokenizer treats each character as its own delimiter, so columns split on a space,
	 * newline or carriage return.
	 */
	protected static final String DELIMITER_COL = " \n\r";
	protected static final String DELIMITER_ROW = ";";

// -------------------------------------------------------------------------
// Protected attributes
// -------------------------------------------------------------------------
/** Turned on if the data was successfully read from the specified file. */
	protected boolean loaded;
/** Name of this type of data file. */
	protected String typeName;
/** Public Document Type Definition ID. */
	protected String publicId;
/** System ID of the Document Type Definition. */
	protected String systemId;

/** Contains the information how the file was called last time. */
	protected File file;


// -------------------------------------------------------------------------
// Abstract methods and public methods to be overridden
// -------------------------------------------------------------------------
	/**
	 * Default constructor, creates an empty data object. To load a file use this
	 * constructor first and call <code>load(String)</code> or
	 * <code>load(File)</code> afterwards.
	 * 
	 */
	public TsxData() {
		file = null;
		loaded = false;
	}

	/**
	 * Constructor, loads the TSX data file with the filename
	 * <code>file</code> into the data object.
	 * 
	 * @param file
	 *            filename of the data file
	 */
	public TsxData(String file) throws Exception {
		// load() runs here before the subclass field initializers and constructor body, so a
		// subclass load() sees its own fields at their default values.
		this.file = new File(file);
		load();
	}

	/**
	 * Constructor, loads the TSX data file <code>file</code> into the data
	 * object.
	 * 
	 * @param file
	 *            <code>File</code> object of the data file
	 */
	public TsxData(File file) throws Exception {
		this.file = file;
		load();
	}

	/**
	 * Loads the tsx data file <code>file</code> which was last loaded before
	 * into the data object.
	 * 
	 */
	abstract public void load() throws Exception;

	/**
	 * Loads the TSX data file with the filename <code>file</code> into the data
	 * object.
	 * 
	 * @param file
	 *            filename of the data file
	 */
	public void load(String file) throws Exception {
		// The file is set before loading, so it stays set even if load() throws.
		setFile(file);
		load();
	}

	/**
	 * Loads the TSX data file <code>file</code> into the data object.
	 * 
	 * @param file
	 *            <code>File</code> object of the data file
	 */
	public void load(File file) throws Exception {
		setFile(file);
		load();
	}

	/**
	 * Saves the data to the file <code>file</code> which was last loaded before
	 * into the data object.
	 * 
	 */
	abstract public void save() throws Exception;

	/**
	 * Saves the data to the TSX data file with the filename <code>file</code>.
	 * 
	 * @param file
	 *            filename of the data file
	 */
	public void save(String file) throws Exception {
		// The new file remains the target of later save() and load() calls, even when save()
		// throws.
		setFile(file);
		save();
	}

	/**
	 * Saves the data to the data file <code>file</code> .
	 * 
	 * @param file
	 *            <code>File</code> object of the data file
	 */
	public void save(File file) throws Exception {
		setFile(file);
		save();
	}

	/**
	 * Set the filename of the data file.
	 * 
	 * @param file
	 *            filename of the data file
	 */
	public void setFile(String file) {
		setFile(new File(file));
	}

	/**
	 * Set the filename of the data file.
	 * 
	 * @param file
	 *            filename of the data file
	 */
	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * Get the currently set filename of the data file.
	 * 
	 * @return filename of the data file or null if there is no filepath
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Use this method to check if loading has been successful. This method
	 * returns true if a file was loaded and false if no file has been loaded
	 * yet or <code>load(...)</code> was not successful.
	 * 
	 * @return true if and only if loading succeeded
	 */
	public boolean isLoaded() {
		return loaded;
	}

// -------------------------------------------------------------------------
// Protected methods to be used in derived classes
// -------------------------------------------------------------------------
	/**
	 * Parse a Document Type Definition file to get the node names and child
	 * information.
	 * 
	 * @param file
	 *            the Document Type Definition file
	 * 
	 * @throws java.io.FileNotFoundException
	 * @throws javax.xml.parsers.ParserConfigurationException
	 * @throws org.xml.sax.SAXException
	 * @throws java.io.IOException
	 */
	protected void parseDTDInfo(File file) throws FileNotFoundException, ParserConfigurationException,
			SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// only the doctype declaration is needed, so no external entities or DTDs are resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document;
		// A missing file or an unreachable host only prints a message and returns, leaving
		// typeName, systemId and publicId unchanged. The message shows the systemId held before
		// this call, not the file path.
		try {
			document = builder.parse(file);
		} catch( FileNotFoundException fnfe ) {
			System.out.println("Could not find \"" + systemId + "\"!");
			return;
		} catch( UnknownHostException uhe ) {
			System.out.println("Could not connect to \"" + systemId + "\"!");
			return;
		}

		Node top = document.getFirstChild();
		// The doctype node has no children while a root element with content has, so the walk
		// stops there. Without a doctype the fields keep their values.
		while( top != null && !top.hasChildNodes() ) {
			if( !(top instanceof DocumentType) ) {
				top = top.getNextSibling();
				continue;
			}
			DocumentType dtd = ((DocumentType) top);

			typeName = dtd.getName();
			systemId = dtd.getSystemId();
			// publicId keeps its earlier value when the DTD declares none.
			if( dtd.getPublicId() != null )
				publicId = dtd.getPublicId();
			break;
		}
		top = null;
		document = null;
		factory = null;
		return;
	}

	/**
	 * Write the header of a TSX data file to a Stream writer.
	 * 
	 * @param writer
	 *            <code>XMLEventWriter</code> object of the data file
	 * @param eventFactory
	 *            <code>XMLEventFactory</code> object
	 * 
	 * @throws XMLStreamException
	 */
	protected void writeHeader(XMLEventWriter writer, XMLEventFactory eventFactory) throws XMLStreamException {
		writeHeader(writer, eventFactory, true);
	}

	/**
	 * Write the header of a TSX data file to a Stream writer.
	 * 
	 * @param writer
	 *            <code>XMLEventWriter</code> object of the data file
	 * @param eventFactory
	 *            <code>XMLEventFactory</code> object
	 * @param writeDtd
	 *            write the DTD of the file if TRUE
	 * 
	 * @throws XMLStreamException
	 */
	protected void writeHeader(XMLEventWriter writer, XMLEventFactory eventFactory, boolean writeDtd) throws XMLStreamException {
		// typeName and systemId must be set, e.g. by parseDTDInfo, or the text "null" is written
		// in their place. Because XML_DTD_DEF_DOCTYPE is SYSTEM, only the SYSTEM form is produced
		// and publicId is not written.
		String docType = "<!DOCTYPE " + typeName;
		if( XML_DTD_DEF_DOCTYPE.equalsIgnoreCase(XML_DTD_PUBLIC) )
			docType += " PUBLIC \"" + publicId + "\" \"" + systemId + "\">";
		else if( XML_DTD_DEF_DOCTYPE.equalsIgnoreCase(XML_DTD_SYSTEM) )
			docType += " SYSTEM \"" + systemId + "\">";

		XMLEvent lineBreak = eventFactory.createSpace(STRING_NEW_LINE);
		XMLEvent header = eventFactory.createStartDocument(XML_ENCODING, XML_VERSION);
		XMLEvent comment = eventFactory.createComment("Do not manually edit this file!");
		XMLEvent dtd = eventFactory.createDTD(docType);
		// XML requires the declaration first. The comment and the doctype then precede any element
		// the caller writes afterwards.
		writer.add(header);
		writer.add(lineBreak);
		writer.add(comment);
		writer.add(lineBreak);
		if( writeDtd == true ) {
			writer.add(dtd);
			writer.add(lineBreak);
		}
	}

	/**
	 * Write the footer of a TSX data file to a Stream writer.
	 * 
	 * @param writer
	 *            <code>XMLEventWriter</code> object of the data file
	 * @param eventFactory
	 *            <code>XMLEventFactory</code> object
	 * 
	 * @throws XMLStreamException
	 */
	protected void writeFooter(XMLEventWriter writer, XMLEventFactory eventFactory) throws XMLStreamException {

		XMLEvent endDocument = eventFactory.createEndDocument();
		writer.add(endDocument);
	}

	/**
	 * Convert a <code>SpcModelEnum</code> to a <code>String</code> which
	 * represents the model.
	 * 
	 * @param spcModel
	 *            the model to be converted
	 * 
	 * @return the string representation of the model
	 */
	public static String spcModel2String(SpcModelEnum spcModel) {
		// Any other model, including SPC_UNKNOWN, yields SPC-UNKNOWN, which differs from
		// SPC_UNKNOWN's toString() of "Unknown". string2SpcModel reads both back as SPC_UNKNOWN. A
		// null argument throws NullPointerException in the switch.
		String result = SPC_MODEL_UNKNOWN;

		switch( spcModel ) {
			case SPC_5000:
				result = SPC_MODEL_5000;
				break;
			case SPC_7000:
				result = SPC_MODEL_7000;
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Convert a models <code>String</code> representation to a
	 * <code>SpcModelEnum</code>.
	 * 
	 * @param spcModel
	 *            the model to be converted
	 * 
	 * @return the <code>SpcModelEnum</code> of the model
	 */
	public static SpcModelEnum string2SpcModel(String spcModel) {
		// Matching ignores case and unmatched text gives SPC_UNKNOWN. A null argument throws
		// NullPointerException.
		SpcModelEnum result = SpcModelEnum.SPC_UNKNOWN;

		if( spcModel.equalsIgnoreCase(SPC_MODEL_5000) ) {
			result = SpcModelEnum.SPC_5000;
		} else if( spcModel.equalsIgnoreCase(SPC_MODEL_7000) ) {
			result = SpcModelEnum.SPC_7000;
		}

		return result;
	}

	/**
	 * Convert a <code>RigVersionEnum</code> to a <code>String</code> which
	 * represents the rig version.
	 * 
	 * @param rigVersion
	 *            the rig version to be converted
	 * 
	 * @return the string representation of the rig version
	 */
	public static String rigVersion2String(RigVersionEnum rigVersion) {
		String result;

		// Constants without a case here map to the UNKNOWN name, and a null argument throws
		// NullPointerException.
		switch( rigVersion ) {
			case TS1:
				result = RIG_VERSION_TS1;
				break;
			case TS2N:
				result = RIG_VERSION_TS2N;
				break;
			case TS2W:
				result = RIG_VERSION_TS2W;
				break;
			case TS2Studio:
				result = RIG_VERSION_TS2Studio;
				break;
			case TS3:
				result = RIG_VERSION_TS3;
				break;
			case TS3V:
				result = RIG_VERSION_TS3V;
				break;
			case TS4N:
				result = RIG_VERSION_TS4N;
				break;
			case TS4W:
				result = RIG_VERSION_TS4W;
				break;
			case TS5:
				result = RIG_VERSION_TS5;
				break;
			case HELIX:
				result = RIG_VERSION_HELIX;
				break;
			default:
				result = RIG_VERSION_UNKNOWN;
				break;
		}

		return result;
	}

	/**
	 * Convert a rig versions <code>String</code> representation to a
	 * <code>RigVersionEnum</code>.
	 * 
	 * @param rigVersion
	 *            the rig version to be converted
	 * 
	 * @return the <code>RigVersionEnum</code> of the rig version
	 */
	public static RigVersionEnum string2RigVersion(String rigVersion) {
		RigVersionEnum result;

		// Matching ignores case and unmatched text gives UNKNOWN. A null argument throws
		// NullPointerException.
		if( rigVersion.equalsIgnoreCase(RIG_VERSION_TS1) ) {
			result = RigVersionEnum.TS1;
		} else if( rigVersion.equalsIgnoreCase(RIG_VERSION_TS2N) ) {
			result = RigVersionEnum.TS2N;
		} else if( rigVersion.equalsIgnoreCase(RIG_VERSION_TS2W) ) {
			result = RigVersionEnum.TS2W;
		} else if( rigVersion.equalsIgnoreCase(RIG_VERSION_TS2Studio) ) {
			result = RigVersionEnum.TS2Studio;
		} else if( rigVersion.equalsIgnoreCase(RIG_VERSION_TS3) ) {
			result = RigVersionEnum.TS3;
		} else if( rigVersion.equalsIgnoreCase(RIG_VERSION_TS3V) ) {
			result = RigVersionEnum.TS3V;
		} else if( rigVersion.equalsIgnoreCase(RIG_VERSION_TS4N) ) {
			result = RigVersionEnum.TS4N;
		} else if( rigVersion.equalsIgnoreCase(RIG_VERSION_TS4W) ) {
			result = RigVersionEnum.TS4W;
		} else if( rigVersion.equalsIgnoreCase(RIG_VERSION_TS5) ) {
			result = RigVersionEnum.TS5;
		} else if( rigVersion.equalsIgnoreCase(RIG_VERSION_HELIX) ) {
			result = RigVersionEnum.HELIX;
		} else {
			result = RigVersionEnum.UNKNOWN;
		}

		return result;
	}

	/**
	 * Convert a <code>UnitEnum</code> to a <code>String</code> which represents
	 * the unit.
	 * 
	 * @param unit
	 *            the unit to be converted
	 * 
	 * @return the string representation of the unit
	 */
	public static String unit2String(UnitEnum unit) {
		String result;

		// NONE and any constant without a case here become UNIT_NONE.
		switch( unit ) {
			case MM:
				result = UNIT_MM;
				break;
			case CM:
				result = UNIT_CM;
				break;
			case M:
				result = UNIT_M;
				break;
			case INCHES:
				result = UNIT_INCHES;
				break;
			case FEET:
				result = UNIT_FEET;
				break;
			case TSTOPS:
				result = UNIT_T_STOPS;
				break;
			case NONE:
			default:
				result = UNIT_NONE;
				break;
		}
		return result;
	}

	/**
	 * Convert a units <code>String</code> representation to a
	 * <code>UnitEnum</code>.
	 * 
	 * @param unit
	 *            the unit to be converted
	 * 
	 * @return the <code>UnitEnum</code> of the unit
	 */
	public static UnitEnum string2Unit(String unit) {
		UnitEnum result;

		// Matching ignores case, so "M" means metres and "MM" millimetres, and "T" is read like
		// "t". Unmatched text gives NONE.
		if( unit.equalsIgnoreCase(UNIT_MM) ) {
			result = UnitEnum.MM;
		} else if( unit.equalsIgnoreCase(UNIT_CM) ) {
			result = UnitEnum.CM;
		} else if( unit.equalsIgnoreCase(UNIT_M) ) {
			result = UnitEnum.M;
		} else if( unit.equalsIgnoreCase(UNIT_INCHES) ) {
			result = UnitEnum.INCHES;
		} else if( unit.equalsIgnoreCase(UNIT_FEET) ) {
			result = UnitEnum.FEET;
		} else if( unit.equalsIgnoreCase(UNIT_T_STOPS) ) {
			result = UnitEnum.TSTOPS;
		} else {
			result = UnitEnum.NONE;
		}

		return result;
	}

	/**
	 * Create a metric value from a value and its unit.
	 * 
	 * @param value
	 *            the value
	 * @param unit
	 *            the unit
	 * 
	 * @return the metric value as string
	 */
	public static String makeMetricValue(double value, String unit) {
		return makeMetricValue(value, string2Unit(unit));
	}

	/**
	 * Create a metric value from a value and it's unit.
	 * 
	 * @param value
	 *            the value
	 * @param unit
	 *            the unit
	 * @param intPlaces
	 *            number of integer places
	 * @param decPlaces
	 *            number of decimal places
	 * 
	 * @return the metric value as string
	 */
	public static String makeMetricValue(double value, String unit, int intPlaces, int decPlaces) {
		return makeMetricValue(value, string2Unit(unit), intPlaces, decPlaces);
	}

	/**
	 * Create a metric value from a value and it's unit.
	 * 
	 * @param value
	 *            the value
	 * @param unit
	 *            the unit
	 * 
	 * @return the metric value as string
	 */
	public static String makeMetricValue(double value, UnitEnum unit) {
		return makeMetricValue(value, unit, DEFAULT_INT_PLACES, DEFAULT_DEC_PLACES);
	}

	/**
	 * Create a metric value from a value and it's unit.
	 * 
	 * @param value
	 *            the value
	 * @param unit
	 *            the unit
	 * @param intPlaces
	 *            number of integer places
	 * @param decPlaces
	 *            number of decimal places
	 * 
	 * @return the metric value as string
	 */
	public static String makeMetricValue(double value, UnitEnum unit, int intPlaces, int decPlaces) {
		// Checked first so infinity prints as "inf" or "-inf" instead of the "Infinity" that %f
		// produces; parseValue reads both back. Neither this result nor "NaN" gets a unit appended.
		if( Double.isInfinite(value) ) {
			return value > 0 ? "inf" : "-inf";
		}

		if( Double.isNaN(value) ) {
			return "NaN";
		}

		// The width is integer places plus decimal places plus one for the point. The defaults 1
		// and 2 give "%4.2f", so 2.5 becomes "2.50". The width is only a minimum, so 12.5 becomes
		// "12.50".
		String form = String.format("%%%d.%df", intPlaces + decPlaces + 1, decPlaces);
		// Locale.US keeps the decimal separator a '.', which Double.parseDouble in parseValue
		// needs.
		String result = String.format(Locale.US, form, value);
		if( unit != UnitEnum.NONE )
			result += " " + unit2String(unit);
		return result;
	}

	/**
	 * Parse a metric value simply discarding the unit information.
	 * 
	 * @param value
	 *            the metric value as string
	 * 
	 * @return the value
	 */
	public static double parseValue(String value) {
		double result = Double.NaN;

		// Only the first space-separated token counts, so "2.50 mm" gives 2.5 and "-inf" negative
		// infinity. A blank string gives NaN, and a non-numeric first token throws
		// NumberFormatException.
		StringTokenizer stringTokenizer = new StringTokenizer(value, DELIMITER);

		if( stringTokenizer.hasMoreTokens() ) {

			result = Double.parseDouble(stringTokenizer.nextToken().replace("inf", "Infinity"));
		}

		return result;
	}

	/**
	 * Parse a metric value simply discarding the value information.
	 * 
	 * @param value
	 *            the metric value as string
	 * 
	 * @return the unit
	 */
	public static UnitEnum parseUnit(String value) {

		StringTokenizer st = new StringTokenizer(value, DELIMITER);
		String element;
		UnitEnum result = UnitEnum.NONE;

		// Every token that is not a number is tried as a unit and the last one wins, so "2.50 mm"
		// gives MM. Unknown words give NONE.
		while( st.hasMoreTokens() ) {
			element = st.nextToken();
			try {
				Double.parseDouble(element);
			} catch( NumberFormatException nfe ) {
				result = string2Unit(element);
			}
		}

		return result;
	}

	/**
	 * Parse a metric value simply discarding the value information and returns
	 * a <code>String</code>.
	 * 
	 * @param value
	 *            the metric value as string
	 * 
	 * @return the unit as <code>String</code>
	 */
	public static String parseUnitString(String value) {
		return unit2String(parseUnit(value));
	}

	/**
	 * Parse a <code>List</code> of <code>Integer</code> objects from a
	 * <code>String</code>. Elements are separated by a space (" ").
	 * 
	 * @param s
	 *            the <code>String</code> to be parsed
	 * 
	 * @return a <code>List</code> of data parsed
	 */
	public static List<Integer> parseIntegerList(String s) {
		return parseIntegerList(s, DELIMITER);
	}

	/**
	 * Parse a <code>List</code> of <code>Integer</code> objects from a
	 * <code>String</code>.
	 * 
	 * @param s
	 *            the <code>String</code> to be parsed
	 * @param delimiter
	 *            the delimiter of the elements
	 * @return a <code>List</code> of data parsed
	 */
	public static List<Integer> parseIntegerList(String s, String delimiter) {
		// The delimiter string is a set of single characters, and runs of them yield no empty
		// entries, so "1  2" gives [1, 2]. Empty input gives an empty list, and a non-integer
		// token throws NumberFormatException.
		List<Integer> result = Collections.synchronizedList(new ArrayList<Integer>());

		StringTokenizer tok = new StringTokenizer(s, delimiter);
		while( tok.hasMoreTokens() ) {
			result.add(Integer.parseInt(tok.nextToken()));
		}

		return result;
	}

	/**
	 * Parse a <code>List</code> of <code>Double</code> objects from a
	 * <code>String</code>. Elements are separated by a space (" ").
	 * 
	 * @param s
	 *            the <code>String</code> to be parsed
	 * 
	 * @return a <code>List</code> of data parsed
	 */
	public static List<Double> parseDoubleList(String s) {
		return parseDoubleList(s, DELIMITER);
	}

	/**
	 * Parse a <code>List</code> of <code>Double</code> objects from a
	 * <code>String</code>.
	 * 
	 * @param s
	 *            the <code>String</code> to be parsed
	 * @param delimiter
	 *            the delimiter of the elements
	 * 
	 * @return a <code>List</code> of data parsed
	 */
	public static List<Double> parseDoubleList(String s, String delimiter) {
		// Tokenizes the same way as parseIntegerList. Double.parseDouble also accepts tokens such
		// as "NaN" or "1e3".
		List<Double> result = Collections.synchronizedList(new ArrayList<Double>());

		StringTokenizer tok = new StringTokenizer(s, delimiter);
		while( tok.hasMoreTokens() ) {
			result.add(Double.parseDouble(tok.nextToken()));
		}

		return result;
	}

// -------------------------------------------------------------------------
// Exceptions
// -------------------------------------------------------------------------
/**
 * <code>Exception</code> to be thrown if a certain node is not found in an XML
 * file.
 * 
 */
	public class NodeNotFoundException extends Exception {
		/**
		 * This and the other exception classes below are inner, not static, so creating one needs
		 * an enclosing TsxData instance, as from within an instance method.
		 */
		private String name;

		/**
		 * Default constructor.
		 * 
		 */
		public NodeNotFoundException() {
			name = null;
		}

		/**
		 * Constructor requiring a name of the node.
		 * 
		 * @param name
		 *            the name of the node
		 */
		public NodeNotFoundException(String name) {
			this.name = name;
		}

		@Override
		public String getMessage() {
			if( name == null )
				return "Could not find node!";
			else
				return "Could not find node " + name + "!";
		}

	}

/**
 * <code>Exception</code> to be thrown if wrong data is found in an XML file.
 * 
 */
	public class WrongDataException extends Exception {
		private String object;

		/**
		 * Default constructor.
		 * 
		 */
		public WrongDataException() {
			object = null;
		}

		/**
		 * Constructor requiring the name of the wrong object.
		 * 
		 * @param object
		 *            name of the object
		 */
		public WrongDataException(String object) {
			this.object = object;
		}

		@Override
		public String getMessage() {
			if( object == null )
				return "Wrong data!";
			else
				return "Error in node: " + object + "!";
		}

	}

/**
 * <code>Exception</code> to be thrown if no attributes are found.
 * 
 */
	public class NoAttributesFoundException extends Exception {

		/**
		 * Default constructor.
		 * 
		 */
		public NoAttributesFoundException() {
		}

		@Override
		public String getMessage() {
			return "No attributes found!";
		}

	}

/**
 * <code>Exception</code> to be thrown if node values are not sorted
 * (monotonic).
 * 
 */
	public class NodeNotSortedException extends Exception {
		String node;

		/**
		 * Default constructor.
		 * 
		 */
		public NodeNotSortedException() {
			node = null;
		}

		/**
		 * Constructor requiring the name of the node which values are not
		 * sorted.
		 * 
		 * @param node
		 *            name of the node
		 */
		public NodeNotSortedException(String node) {
			this.node = node;
		}

		@Override
		public String getMessage() {
			if( node == null )
				return "Values not sorted!";
			else
				return "Values of node \"" + node + "\" not sorted!";
		}

	}

}
