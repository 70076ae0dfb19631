package app.metadata;

import app.license.check.CommandLineUtils;

import app.license.model.ActivationInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.DatatypeFactory;

import org.odftoolkit.odfdom.doc.OdfDocument;
import org.odftoolkit.odfdom.dom.OdfMetaDom;
import org.odftoolkit.odfdom.type.Duration;
import org.odftoolkit.simple.meta.Meta;

import view.MetaCleanContextMenu;

public class OdfMetadataCleaner {

	/**
	 * Writes the edited ODF document to outputFile and returns a status key or a raw exception
	 * message. Null fields are left unchanged, and blank date strings clear the date.
	 */
	public static final String clean(final String inputFile, final String outputFile, final ActivationInfo activationInfo, final boolean copy) {
		OdfDocument doc = null;

		// Comprobamos si han seleccionado un fichero igual que el de destino
		if (inputFile.contentEquals(outputFile)) {
			return "ScheduledTaskMsg14";
		}

		// Determinamos si el fichero está en la lista de exclusiones
		if (CommandLineUtils.isExcluded(inputFile)) {
			return "correcto";
		}

		String result = "correcto";
		try {
			doc = OdfDocument.loadDocument(new File(inputFile));

			// Evitamos realizar una actualización automática de la fecha de última modificación
			doc.getOfficeMetadata().setAutomaticUpdate(false);

			// Obtenemos los metadatos existentes
			OdfMetaDom metaDom = doc.getMetaDom();
			Meta info = new Meta(metaDom);

			// Agregamos la nueva información y actualizamos el OdfDocument
			if (activationInfo.getTitle() != null)
				info.setTitle(activationInfo.getTitle());
			if (activationInfo.getSubject() != null)
				info.setSubject(activationInfo.getSubject());
			if (activationInfo.getLastAuthor() != null)
				info.setCreator(activationInfo.getLastAuthor());
			if (activationInfo.getAuthor() != null)
				info.setInitialCreator(activationInfo.getAuthor());
			if (activationInfo.getNotes() != null)
				info.setDescription(activationInfo.getNotes());
			// Fecha original del documento
			if (activationInfo.getCreationDate() != null) {
				if (activationInfo.getCreationDate().trim().isEmpty()) {
					// A null creationDate keeps the existing creation date, a blank one clears it, and
					// any other value is parsed.
					doc.getOfficeMetadata().setCreationDate(null);
				} else {
					info.setCreationDate(CommandLineUtils.parseDate(activationInfo.getCreationDate()));
				}
			}
			// Fecha de última modificación del documento
			if (activationInfo.getModificationDate() != null) {
				if (activationInfo.getModificationDate().trim().isEmpty()) {
					doc.getOfficeMetadata().setDate(null);
				} else {
					info.setDcdate(CommandLineUtils.parseDate(activationInfo.getModificationDate()));
				}
			}
			// Fecha de última impresión del documento
			if (activationInfo.getLastPrinted() != null) {
				if (activationInfo.getLastPrinted().trim().isEmpty()) {
					doc.getOfficeMetadata().setPrintDate(null);
				} else {
					info.setPrintDate(CommandLineUtils.parseDate(activationInfo.getLastPrinted()));
				}
			}
			if (activationInfo.getPrintedBy() != null)
				info.setPrintedBy(activationInfo.getPrintedBy());
			// A value starting with "-1" means "leave unchanged". Any other value must be an
			// integer, otherwise parseInt throws and the catch block returns the exception
			// message.
			if (!activationInfo.getEdition().startsWith("-1"))
				info.setEditingCycles(Integer.parseInt(activationInfo.getEdition()));
			if (activationInfo.getEditTime() >= 0) {
				DatatypeFactory factory = DatatypeFactory.newInstance();
				// editTime is passed as minutes (day 0, hour 0), so 90 gives a duration of 90
				// minutes. The cast to int truncates values above Integer.MAX_VALUE.
				if (activationInfo.getEditTime() > 0) {
					info.setEditingDuration(
							new Duration(factory.newDurationDayTime(true, 0, 0, (int) activationInfo.getEditTime(), 0)));
				} else {
					info.setEditingDuration(new Duration(factory.newDurationDayTime(true, 0, 0, 0, 0)));
				}
			}

			// Incluimos el campo creador
			if (MetaCleanContextMenu.license.isReportPending()) {
				info.setGenerator("Developed by MetaClean (www.vendor.example) -Trial License-");
			} else if (activationInfo.getApplication() != null) {
				info.setGenerator(activationInfo.getApplication());
			}

			if (activationInfo.getKeywords() != null)
				info.setKeywords(Arrays.asList(activationInfo.getKeywords().split(",")));

			// Eliminamos todos los metadatos personalizados
			List<String> attributesUD = info.getUserDefinedDataNames();
			if (attributesUD != null) {
				for (String key : attributesUD) {
					info.removeUserDefinedDataByName(key);
				}
			}

			// Incluimos todos los campos personalizados definidos
			if (!activationInfo.getAttributes().isEmpty()) {
				for (Map.Entry entry : (Set<Map.Entry>) activationInfo.getAttributes().entrySet()) {
					info.setUserDefinedData((String) entry.getKey(), "String", (String) entry.getValue());
				}
			}

			// Guardamos los cambios
			doc.save(outputFile);

			// With copy set, dates are restored on the source only after the output has been
			// verified. Without copy, the dates are applied to the output.
			if (copy) {
				// Comprobamos que el fichero destino es correcto
				result = CommandLineUtils.verifyOutput(outputFile, inputFile);
				if (result.contains("correcto")) {
					// Restauramos las fechas en el fichero de origen
					CommandLineUtils.applyDates(CommandLineUtils.normalizeDate(activationInfo.getCreationDate()), CommandLineUtils.normalizeDate(activationInfo.getModificationDate()), inputFile);
				}
			} else {
				// Actualizamos las fechas del documento
				CommandLineUtils.applyDates(CommandLineUtils.normalizeDate(activationInfo.getCreationDate()), CommandLineUtils.normalizeDate(activationInfo.getModificationDate()), outputFile);
			}
		} catch (Exception e) {
			// Establecemos si los fallos han sido por permisos o inexistencia
			// Comprobamos que el fichero origen del borrado existe
			File origenFile = new File(inputFile);
			if (!origenFile.exists()) {
				result = "ficheroNoExiste";
				return result;
			}

			// Comprobar si está vacío
			if (origenFile.length() == 0) {
				result = "ficheroVacio";
				return result;
			}

			// Comprobar si tenemos permisos sobre el fichero
			if (!origenFile.canRead()) {
				result = "PermisosLectura";
				return result;
			}
			if (!origenFile.canWrite()) {
				result = "PermisosEscritura";
				return result;
			}

			// Establecemos el texto del error
			if (e.toString().contains("NullPointerException") || e.toString().toLowerCase().contains("password")) {
				result = "ficheroCorrupto";
				return result;
			}

			// Establecemos el texto del error
			if (e.getMessage() != null) {
				result = e.getMessage();
			} else {
				result = "error";
			}
		} finally {
			// A return inside finally replaces any return from the catch block, and an exception
			// thrown by close becomes the returned message.
			try {
				if (doc != null) {
					doc.close();
				}
			} catch (Exception e) {
				if (e.getMessage() != null) {
					return e.getMessage();
				}
				return "error";
			} catch (Throwable e) {
				return result;
			}
			return result;
		}
	}

}
