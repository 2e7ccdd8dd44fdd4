/*
 * Holds one window's default settings and its panels as string key/value maps, and moves them to
 * and from JDOM elements. load_withJDOM walks the direct children of an element: attributes of a
 * "def" child are merged into windefaults, and each "panel" child becomes one new attribute map.
 * save_withJDOM writes the same data back as one "def" child followed by one "panel" child per
 * map. Callers read the settings through getElement or getAllNeededElements.
 */
package wellerix.basics;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

public class TB2FrameDefinition {
	
	public static final String WINDEFAULTS_KEYS_TYPE="type";
	public static final String WINDEFAULTS_KEYS_IP="ip";
	public static final String WINDEFAULTS_KEYS_X="x";
	public static final String WINDEFAULTS_KEYS_Y="y";
	public static final String WINDEFAULTS_KEYS_WIDTH="w";
	public static final String WINDEFAULTS_KEYS_HEIGHT="h";
	public static final String WINDEFAULTS_KEYS_MINIMIZED="minimized";
	public static final String WINDEFAULTS_KEYS_MAXIMIZED="maximized";


	/**
	 * After construction it holds the eight WINDEFAULTS_KEYS_* keys, but loading can add any
	 * attribute name found on "def"; numbers and flags are stored as text.
	 */
	public HashMap<String, String> windefaults= new HashMap<>(); 
	public Vector<HashMap<String,String>> panels= new Vector<HashMap<String,String>>();
	
	public Vector<String> logfilesInUse;
	
	/**
	 * Gives every standard key a value, so getElement returns non-null for them before any load.
	 */
	public TB2FrameDefinition(){
				
		windefaults.put(WINDEFAULTS_KEYS_TYPE,"");
		windefaults.put(WINDEFAULTS_KEYS_IP,"");
		windefaults.put(WINDEFAULTS_KEYS_X,"-11");
		windefaults.put(WINDEFAULTS_KEYS_Y,"0");
		windefaults.put(WINDEFAULTS_KEYS_WIDTH,"100");
		windefaults.put(WINDEFAULTS_KEYS_HEIGHT,"100");
		windefaults.put(WINDEFAULTS_KEYS_MINIMIZED,"false");
		windefaults.put(WINDEFAULTS_KEYS_MAXIMIZED,"false");

		
	}
	
	/**
	 * Copy constructor
	 */
	public TB2FrameDefinition ( TB2FrameDefinition def ) {
		
		// Create copy of windefaults:
		windefaults.putAll(def.windefaults);

		// Create copy of panels:
		copyVecHashmap( panels, def.panels );

	}

	/**
	 * Puts each source map's entries into a new map, so later edits to dst maps leave src maps
	 * untouched.
	 */
	private static void copyVecHashmap( Vector<HashMap<String, String>> dst, Vector<HashMap<String, String>> src ) {
		
		for ( HashMap<String, String> srcmap : src ) {
			
			HashMap<String, String> dstmap = new HashMap<String, String>();
			
			dstmap.putAll(srcmap);
			
			dst.add(dstmap);
		}
	}
	
	
	/**
	 * Clears panels but not windefaults, so keys absent from "def" keep their earlier values; if
	 * there are several "def" children, a later one overwrites an earlier one. Element names are
	 * matched case-insensitively, and other children are ignored.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void load_withJDOM(Element e) {

		panels.clear();
		
		List children = e.getChildren();
		for (Object o : children ) {
			if ( o instanceof Element ) {
				Element child = (Element)o;
				if ("def".equalsIgnoreCase(child.getName())){
					loadWindefaults_withJDOM(child);
				} else if ("panel".equalsIgnoreCase(child.getName())) {
					panels.add(loadPanel_withJDOM(child));
				}
			}
			
		}
		
		
		
	}

	/**
	 * Appends to e's existing content, so saving twice into one element adds a second "def" and
	 * panel set; attribute order follows HashMap iteration.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void save_withJDOM(Element e) {
		
		Element def = new Element("def");
		for ( String s : windefaults.keySet() ) {
			def.setAttribute(s,windefaults.get(s));
		}
		
		e.addContent(def);
		
		for ( HashMap<String,String> panel : panels ) {
			
			Element p = new Element("panel");
			for ( String s : panel.keySet() ) {
				p.setAttribute(s,panel.get(s));
			}
			e.addContent(p);
		}

		
	}	
		
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadWindefaults_withJDOM(Element e) {
		
		
			List attributes = e.getAttributes();
			for ( Object o : attributes ) {
				if ( o instanceof Attribute ) {
					Attribute a = (Attribute) o;
					windefaults.put(a.getName(),a.getValue());
				}
			}
		
	}

	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private HashMap<String,String> loadPanel_withJDOM(Element e) {
		List attributes = e.getAttributes();
		HashMap<String, String> panel = new HashMap<String,String>();
		
		for ( Object o : attributes ) {
			if ( o instanceof Attribute ) {
				Attribute a = (Attribute) o;
				panel.put(a.getName(), a.getValue());
			}
		}
		
		return panel;
	}


	/**
	 * Returns the live map, so caller changes alter this definition.
	 */
	public HashMap<String, String> getWindefaults() {
		return windefaults;
	}


	public Vector<HashMap<String, String>> getPanels() {
		return panels;
	}


	/**
	 * A requested key with no entry maps to null; with the defaults, ["w","foo"] gives {w=100,
	 * foo=null}.
	 */
	public HashMap<String, String> getAllNeededElements(Vector<String> request) {

		HashMap<String, String> answer = new HashMap<String, String>();
		
		for (String req : request) {
			answer.put(req, windefaults.get(req));
		}
		
		return answer;
	}


	public String getElement(String request) {
		
		return windefaults.get(request);
		
	}

	public boolean isValid() {
		return true;
	}

}
