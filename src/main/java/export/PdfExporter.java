package export;

import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfReader;

import java.util.LinkedHashMap;
import java.util.Map;

public class PdfExporter {

	/**
	 * Writes every entry of the PDF Info dictionary, custom ones included, to file +
	 * ".metadata.txt". The document is only read; failures are logged.
	 */
	public static void export(final String file) {
		PdfReader reader = null;
		try {
			reader = new PdfReader(file);
			// A copy, so the date replacements below change only what gets written; entries keep
			// the reader map's iteration order.
			Map properties = new LinkedHashMap(reader.getInfo());

			// Las fechas PDF (D:...) se muestran en el mismo formato que el resto de exportadores
			for (String name : new String[] {"CreationDate", "ModDate"}) {
				// A value PdfDate cannot decode is left as its raw D: string.
				if (properties.get(name) != null && PdfDate.decode((String) properties.get(name)) != null) {
					properties.put(name, PdfDate.decode((String) properties.get(name)));
				}
			}

			Office97Exporter.write(file, properties);
		} catch (Throwable e) {
			Office97Exporter.report(file);
		} finally {
			// reader is still null when opening fails, leaving nothing to close.
			if (reader != null) {
				reader.close();
			}
		}
	}
}
