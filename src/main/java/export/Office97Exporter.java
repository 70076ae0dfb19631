package export;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.poi.hpsf.CustomProperties;
import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import view.MetaCleanContextMenu;

/**
 * Exports the properties of an Office 97 document. It also holds the writer and error logging that
 * the other exporters share.
 */
public class Office97Exporter {

	/**
	 * Writes the summary, document summary and custom properties of an Office 97 document to
	 * file + ".metadata.txt". The document is opened read-only; failures are logged.
	 */
	public static void export(final String file) {
		POIFSFileSystem fs = null;
		try {
			// true opens the file read-only.
			fs = new POIFSFileSystem(new File(file), true);
			DirectoryEntry dir = fs.getRoot();
			Map properties = new LinkedHashMap();

			// Propiedades del tipo Summary Information
			if (dir.hasEntry(SummaryInformation.DEFAULT_STREAM_NAME)) {
				SummaryInformation sInf = (SummaryInformation) PropertySetFactory.create(dir, SummaryInformation.DEFAULT_STREAM_NAME);
				properties.put("Title", sInf.getTitle());
				properties.put("Subject", sInf.getSubject());
				properties.put("Author", sInf.getAuthor());
				properties.put("Keywords", sInf.getKeywords());
				properties.put("Comments", sInf.getComments());
				properties.put("Last Modified By", sInf.getLastAuthor());
				properties.put("Revision", sInf.getRevNumber());
				long editTime = sInf.getEditTime();
				// El tiempo de edición se guarda en unidades de 100 ns; lo mostramos en minutos
				properties.put("Total Editing Time", sInf.wasNull() ? null : editTime / 600000000L);
				properties.put("Template", sInf.getTemplate());
				properties.put("Created", sInf.getCreateDateTime());
				properties.put("Modified", sInf.getLastSaveDateTime());
				properties.put("Last Printed", sInf.getLastPrinted());
				properties.put("Application", sInf.getApplicationName());
			}

			// Propiedades del tipo Document Summary Information
			if (dir.hasEntry(DocumentSummaryInformation.DEFAULT_STREAM_NAME)) {
				DocumentSummaryInformation dsInf = (DocumentSummaryInformation) PropertySetFactory.create(dir, DocumentSummaryInformation.DEFAULT_STREAM_NAME);
				properties.put("Category", dsInf.getCategory());
				properties.put("Company", dsInf.getCompany());
				properties.put("Manager", dsInf.getManager());
				properties.put("Presentation Format", dsInf.getPresentationFormat());
				CustomProperties customProperties = dsInf.getCustomProperties();
				if (customProperties != null) {
					// A custom property named like a built-in key replaces that value.
					properties.putAll(customProperties);
				}
			}

			write(file, properties);
		} catch (Throwable e) {
			report(file);
		} finally {
			IOUtils.closeQuietly(fs);
		}
	}

	/**
	 * Writes one "Name: value" line for each property with a non-empty value to file +
	 * ".metadata.txt". Dates are written as yyyy-MM-dd HH:mm:ss.
	 */
	static void write(final String file, final Map properties) throws Exception {
		StringBuilder text = new StringBuilder();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Map.Entry entry : (Set<Map.Entry>) properties.entrySet()) {
			Object value = entry.getValue();
			// A Calendar is turned into a Date first, so both are printed in the same format.
			if (value instanceof Calendar) {
				value = ((Calendar) value).getTime();
			}
			if (value instanceof Date) {
				value = format.format((Date) value);
			}
			// Null and empty values are left out, so the export lists only properties that have a
			// value.
			if (value != null && !value.toString().isEmpty()) {
				text.append(entry.getKey()).append(": ").append(value).append(System.lineSeparator());
			}
		}
		// An existing export file is overwritten.
		FileUtils.writeStringToFile(new File(file + ".metadata.txt"), text.toString(), StandardCharsets.UTF_8);
	}

	/**
	 * Logs that the metadata of file could not be exported.
	 */
	static void report(final String file) {
		MetaCleanContextMenu.logMessage(MetaCleanContextMenu.messages.getString("errorExportarFichero").replace("XXX", file) + " :::: Error", MetaCleanContextMenu.messages.getString("ScheduledTaskTitle"), 2);
	}
}
