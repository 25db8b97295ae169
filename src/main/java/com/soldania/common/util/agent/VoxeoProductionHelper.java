/*
 * Finds an installed product's directory by reading a registry XML file whose path depends on the
 * operating system. It keeps the entry for the product with the newest last_modified time, then
 * checks that the chosen directory holds config/config.xml. getLocation picks the paths and walks
 * the fallback chain. getAllSubElementsByName filters the parsed elements by element name and name
 * attribute.
 */
package com.soldania.common.util.agent;

import com.soldania.common.util.FileUtils;
import com.soldania.common.util.OSUtils;
import com.soldania.common.util.StringUtils;
import com.soldania.common.util.xml.XmlHelper;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public class VoxeoProductionHelper {

	/**
	 * <small> Get location for product (VoxeoProductionHelper). </small>
	 * 
	 */
	public static String getLocation(String prod, String abbr) {
		File registry = null;
		String defaultLocation = null;
		if (OSUtils.isFamilyMac()) {
			registry = new File("/Library/Preferences/.com.zerog.registry.xml");
			defaultLocation = new File("/opt/voxeo/" + abbr).getAbsolutePath();
		} else if (OSUtils.isFamilyWindows()) {
			registry = new File(System.getenv("ProgramFiles"), "ZeroG Registry"
					+ File.separator + ".com.zerog.registry.xml");
			// On Windows a second spelling of the registry directory is tried, but only when the
			// first file does not exist.
			if (!registry.exists()) {
				registry = new File(System.getenv("ProgramFiles"),
						"Zero G Registry" + File.separator
								+ ".com.zerog.registry.xml");
			}

			// The Windows default passes abbr through StringUtils.capitalize, while the other
			// systems use abbr as given under /opt.
			defaultLocation = new File(System.getenv("ProgramFiles"), "Voxeo"
					+ File.separator + StringUtils.capitalize(abbr))
					.getAbsolutePath();
		} else {
			registry = new File("/var/.com.zerog.registry.xml");
			defaultLocation = new File("/opt/voxeo/" + abbr).getAbsolutePath();
		}
		String retval = null;
		try {
			if (FileUtils.isValidReadableFile(registry)) {
				List<Element> products = getAllSubElementsByName(XmlHelper
						.parse(new FileInputStream(registry)), "product", prod);
				Element lastProphecy = null;
				Date lastModified = null;
				// An entry is skipped if its last_modified is missing or does not parse. Because
				// date.after is strict, the first of two entries with the same second is kept.
				for (Element product : products) {
					try {
						Date date = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss").parse(XmlHelper
								.getAttributeValue(product, "last_modified"));
						if ((lastModified == null) || (date.after(lastModified))) {
							lastModified = date;
							lastProphecy = product;
						}
					} catch (Throwable t) {
						// don't care, keep going
					}
				}
				// If no entry had a date that parses, the last matching entry in document order is
				// used.
				if (lastProphecy == null) {
					for (Element product : products) {
						lastProphecy = product;
					}
				}
				if (lastProphecy != null) {
					retval = XmlHelper.getAttributeValue(lastProphecy,
							"location");
				}
			}
		} catch (Throwable t) {
			// Any failure while reading or parsing leaves retval null, so the default location is
			// used below.
			t.printStackTrace();
		}
		if (retval == null) {
			retval = defaultLocation;
		}
		// A location without config/config.xml falls back to the default, and null is returned if
		// that also lacks it. For example, if the registry gives /a without the file but the
		// default has it, the default is returned.
		if (retval != null) {
			if (!(new File(retval, "config" + File.separator + "config.xml")
					.exists())) {
				retval = defaultLocation;
				// try other one...
				if (!(new File(retval, "config" + File.separator + "config.xml")
						.exists())) {
					retval = null;
				}
			}
		}
		return retval;
	}

	/**
	 * A null name keeps every element found. Otherwise only elements whose name attribute equals
	 * name exactly are kept, and the list is empty when none match.
	 */
	public static List<Element> getAllSubElementsByName(Element base,
			String elementName, String name) {
		List<Element> retval = new ArrayList<Element>();
		List<Element> categories = XmlHelper.getChildElements(base, elementName,
				true);
		for (Element category : categories) {
			if (name == null) {
				retval.add(category);
			} else {
				String categoryName = XmlHelper.getAttributeValue(category,
						"name");
				if (name.equals(categoryName)) {
					retval.add(category);
				}
			}
		}
		return retval;
	}
}
