/*
 * Opens an Office Open XML package read-only, copies its core, extended and custom properties in
 * that order into one insertion-ordered map keyed by display name, and hands the map to
 * Office97Exporter.write. Any Throwable goes to Office97Exporter.report instead, and the package
 * is reverted in finally, which closes it without saving.
 */
package export;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.officeDocument.x2006.customProperties.CTProperty;

public class Office2007Exporter {

	/**
	 * Writes the core, extended and custom properties of an Office Open XML document to file +
	 * ".metadata.txt". The document is opened read-only; failures are logged.
	 */
	public static void export(final String file) {
		OPCPackage pkg = null;
		try {
			pkg = OPCPackage.open(file, PackageAccess.READ);
			POIXMLProperties info = new POIXMLProperties(pkg);
			Map properties = new LinkedHashMap();

			// Propiedades principales
			POIXMLProperties.CoreProperties core = info.getCoreProperties();
			properties.put("Title", core.getTitle());
			properties.put("Subject", core.getSubject());
			properties.put("Author", core.getCreator());
			properties.put("Keywords", core.getKeywords());
			properties.put("Comments", core.getDescription());
			properties.put("Last Modified By", core.getLastModifiedByUser());
			properties.put("Revision", core.getRevision());
			properties.put("Category", core.getCategory());
			properties.put("Created", core.getCreated());
			properties.put("Modified", core.getModified());
			properties.put("Last Printed", core.getLastPrinted());

			// Propiedades extendidas
			POIXMLProperties.ExtendedProperties extended = info.getExtendedProperties();
			properties.put("Application", extended.getApplication());
			properties.put("Company", extended.getCompany());
			properties.put("Manager", extended.getManager());
			properties.put("Template", extended.getTemplate());
			properties.put("Presentation Format", extended.getPresentationFormat());
			// Total time is read only when its element is present, so a missing value becomes null
			// and write skips the line rather than printing a default.
			properties.put("Total Editing Time", extended.getUnderlyingProperties().isSetTotalTime() ? extended.getTotalTime() : null);

			// Propiedades personalizadas
			for (CTProperty property : info.getCustomProperties().getUnderlyingProperties().getPropertyList()) {
				// El valor es el único elemento hijo, sea cual sea su tipo
				try (XmlCursor cursor = property.newCursor()) {
					// toFirstChild moves to the property's value element, whatever its variant
					// type, and that element's text becomes the value. A property with no child
					// gives null, which write skips. A custom name equal to an earlier key such as
					// "Title" replaces that value.
					properties.put(property.getName(), cursor.toFirstChild() ? cursor.getTextValue() : null);
				}
			}

			Office97Exporter.write(file, properties);
		} catch (Throwable e) {
			Office97Exporter.report(file);
		} finally {
			if (pkg != null) {
				pkg.revert();
			}
		}
	}
}
