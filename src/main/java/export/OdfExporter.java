/*
 * Loads an ODF document, gathers its standard metadata and then its user-defined fields into one
 * insertion-ordered map keyed by display name, and passes that map to Office97Exporter.write,
 * which writes the text file. Any Throwable, a failed load included, goes to
 * Office97Exporter.report instead, and the document is closed in finally.
 */
package export;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.odftoolkit.odfdom.doc.OdfDocument;
import org.odftoolkit.simple.meta.Meta;

public class OdfExporter {

	/**
	 * Writes the metadata of an ODF document, user-defined data included, to file +
	 * ".metadata.txt". The document is only read, never saved; failures are logged.
	 */
	public static void export(final String file) {
		OdfDocument doc = null;
		try {
			doc = OdfDocument.loadDocument(new File(file));
			Meta info = new Meta(doc.getMetaDom());
			Map properties = new LinkedHashMap();

			properties.put("Title", info.getTitle());
			properties.put("Subject", info.getSubject());
			properties.put("Author", info.getInitialCreator());
			properties.put("Last Modified By", info.getCreator());
			properties.put("Comments", info.getDescription());
			// Keywords come back as a list, so ["a","b"] becomes "a,b"; a null list stays null,
			// and write then leaves the line out.
			properties.put("Keywords", info.getKeywords() != null ? String.join(",", info.getKeywords()) : null);
			properties.put("Created", info.getCreationDate());
			properties.put("Modified", info.getDcdate());
			properties.put("Last Printed", info.getPrintDate());
			properties.put("Printed By", info.getPrintedBy());
			properties.put("Revision", info.getEditingCycles());
			properties.put("Total Editing Time", info.getEditingDuration());
			properties.put("Application", info.getGenerator());

			// Metadatos personalizados
			List<String> names = info.getUserDefinedDataNames();
			if (names != null) {
				for (String name : names) {
					// Because the map keeps its first insertion order, a user-defined name equal
					// to a standard key such as "Title" overwrites that value in its earlier
					// place.
					properties.put(name, info.getUserDefinedDataValue(name));
				}
			}

			Office97Exporter.write(file, properties);
		} catch (Throwable e) {
			Office97Exporter.report(file);
		} finally {
			if (doc != null) {
				doc.close();
			}
		}
	}
}
