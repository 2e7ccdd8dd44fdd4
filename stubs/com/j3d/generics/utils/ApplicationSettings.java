// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.generics.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Settings of the application: sections (names with their brackets, e.g. "[expert]") of key to
 * value, kept as text and loaded from / saved to an INI-style file. Every setValue is announced on
 * GLOBAL_SETTINGS_OBERVABLE with the message section + key, so observers match the key by suffix.
 */
public class ApplicationSettings {

	/** Observers of settings changes; the argument is the changed section and key. */
	public static final Observable GLOBAL_SETTINGS_OBERVABLE = new Observable() {
		@Override
		public void notifyObservers(Object arg) {
			setChanged();
			super.notifyObservers(arg);
		}
	};

	private static final String LIST_SEPARATOR = ";";

	private static final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

	/** Implemented by parts that follow the settings (they also observe GLOBAL_SETTINGS_OBERVABLE). */
	public interface GlobalSettingsUpdatable extends Observer {
		void applyGlobalSettingsUpdate(String msg);
		boolean observeGlobalSettings();
		void stopObservingGlobalSettings();
	}

	/** All sections, live: changes to the returned map are changes to the settings. */
	public static synchronized Map<String, Map<String, String>> getDefaults() {
		return sections;
	}

	public static Map<String, String> newSection() {
		return new LinkedHashMap<>();
	}

	/** The section, created empty when missing. */
	public static synchronized Map<String, String> getSection(String section) {
		return sections.computeIfAbsent(section, s -> newSection());
	}

	/** The stored text, or null. */
	public static synchronized String getValue(String section, String key) {
		Map<String, String> map = sections.get(section);
		return map == null ? null : map.get(key);
	}

	/** The stored text converted to the type of def; def when missing or not convertible. */
	public static synchronized Object getValue(String section, String key, Object def) {
		String text = getValue(section, key);
		if (text == null || def == null)
			return text == null ? def : text;
		text = text.trim();
		try {
			if (def instanceof Boolean)
				return Boolean.valueOf(text);
			if (def instanceof Integer)
				return Integer.valueOf(text);
			if (def instanceof Long)
				return Long.valueOf(text);
			if (def instanceof Double)
				return Double.valueOf(text);
			if (def instanceof Float)
				return Float.valueOf(text);
		} catch (NumberFormatException e) {
			return def;
		}
		return getValue(section, key);
	}

	public static void setValue(String section, String key, Object value) {
		synchronized (ApplicationSettings.class) {
			getSection(section).put(key, String.valueOf(value));
		}
		GLOBAL_SETTINGS_OBERVABLE.notifyObservers(section + key);
	}

	public static void storeStringList(String section, String key, List<String> list) {
		setValue(section, key, String.join(LIST_SEPARATOR, list));
	}

	/** The list stored under key, else the one in def; never null. */
	public static List<String> failSafeLoadStringList(String section, String key, String def) {
		String text = (String) getValue(section, key, def);
		List<String> list = new ArrayList<>();
		if (text != null && !text.isEmpty())
			list.addAll(Arrays.asList(text.split(LIST_SEPARATOR)));
		return list;
	}

	/** Adds the sections of the file to the settings; a missing or unreadable file adds nothing. */
	public static synchronized void loadSettings(String fileName) {
		File file = new File(fileName);
		if (!file.isFile())
			return;
		try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Map<String, String> section = null;
			String line;
			while ((line = in.readLine()) != null) {
				String t = line.trim();
				if (t.startsWith("[") && t.endsWith("]")) {
					section = getSection(t);
				} else if (section != null && t.indexOf('=') > 0 && !t.startsWith(";")) {
					int eq = line.indexOf('=');
					section.put(line.substring(0, eq).trim(), line.substring(eq + 1));
				}
			}
		} catch (IOException e) {
			System.err.println("Could not read settings " + fileName + ": " + e);
		}
	}

	public static synchronized void saveSettings(String fileName) {
		try (BufferedWriter w = Files.newBufferedWriter(new File(fileName).toPath(), StandardCharsets.UTF_8);
				PrintWriter out = new PrintWriter(w)) {
			for (Map.Entry<String, Map<String, String>> s : sections.entrySet()) {
				out.println(s.getKey());
				for (Map.Entry<String, String> e : s.getValue().entrySet())
					out.println(e.getKey() + "=" + e.getValue());
				out.println();
			}
		} catch (IOException e) {
			System.err.println("Could not write settings " + fileName + ": " + e);
		}
	}
}
