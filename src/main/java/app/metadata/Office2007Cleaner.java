package app.metadata;

import app.license.check.CommandLineUtils;

import app.license.model.ActivationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageRelationshipTypes;
import org.openxmlformats.schemas.officeDocument.x2006.customProperties.CTProperties;

import view.MetaCleanContextMenu;

/**
 * Writes the edited properties of an Office Open XML document to a separate output file.
 */
public class Office2007Cleaner {

	/**
	 * Writes a copy of the Office Open XML document with the edited core, extended and custom
	 * properties to outputFile and returns a status key or a raw exception message. Null fields
	 * are left unchanged, and blank date strings clear the date. The input file is only read.
	 */
	public static final String clean(final String inputFile, final String outputFile, final ActivationInfo activationInfo, final boolean copy) {
		OPCPackage pkg = null;
		InputStream is = null;
		OutputStream fos = null;

		// Comprobamos si han seleccionado un fichero igual que el de destino
		if (inputFile.contentEquals(outputFile)) {
			return "ScheduledTaskMsg14";
		}

		// Determinamos si el fichero está en la lista de exclusiones
		if (CommandLineUtils.isExcluded(inputFile)) {
			// Excluded files count as done, and no output is written for them.
			return "correcto";
		}

		// Limpieza de metadatos
		String result = "correcto";
		try {
			// El paquete se carga en memoria, así el fichero de origen nunca se modifica
			is = new FileInputStream(new File(inputFile));
			pkg = OPCPackage.open(is);
			// The package now lives in memory, so the input stream is no longer needed.
			is.close();

			// POI no admite el formato Strict Open XML
			if (!pkg.getRelationshipsByType(PackageRelationshipTypes.STRICT_CORE_DOCUMENT).isEmpty()) {
				result = "OpenXML-Estricto";
				return result;
			}

			POIXMLProperties properties = new POIXMLProperties(pkg);

			// Agregamos y modificamos los valores de las propiedades principales
			POIXMLProperties.CoreProperties core = properties.getCoreProperties();
			if (activationInfo.getTitle() != null) {
				core.setTitle(activationInfo.getTitle());
			}
			if (activationInfo.getSubject() != null) {
				core.setSubjectProperty(activationInfo.getSubject());
			}
			if (activationInfo.getAuthor() != null) {
				core.setCreator(activationInfo.getAuthor());
			}
			if (activationInfo.getKeywords() != null) {
				core.setKeywords(activationInfo.getKeywords());
			}
			if (activationInfo.getNotes() != null) {
				core.setDescription(activationInfo.getNotes());
			}
			if (activationInfo.getLastAuthor() != null) {
				core.setLastModifiedByUser(activationInfo.getLastAuthor());
			}
			// An edition starting with "-1" means the revision is left unchanged.
			if (!activationInfo.getEdition().startsWith("-1")) {
				core.setRevision(activationInfo.getEdition());
			}
			if (activationInfo.getCategory() != null) {
				core.setCategory(activationInfo.getCategory());
			}
			if (activationInfo.getCreationDate() != null) {
				// Una fecha en blanco elimina la fecha de creación
				core.setCreated(activationInfo.getCreationDate().trim().isEmpty() ? Optional.empty() : Optional.of(CommandLineUtils.parseDate(activationInfo.getCreationDate()).getTime()));
			}
			if (activationInfo.getModificationDate() != null) {
				// Una fecha en blanco elimina la fecha de última modificación
				core.setModified(activationInfo.getModificationDate().trim().isEmpty() ? Optional.empty() : Optional.of(CommandLineUtils.parseDate(activationInfo.getModificationDate()).getTime()));
			}
			if (activationInfo.getLastPrinted() != null) {
				// Una fecha en blanco elimina la fecha de impresión
				core.setLastPrinted(activationInfo.getLastPrinted().trim().isEmpty() ? Optional.empty() : Optional.of(CommandLineUtils.parseDate(activationInfo.getLastPrinted()).getTime()));
			}

			// Agregamos y modificamos los valores de las propiedades extendidas
			POIXMLProperties.ExtendedProperties extended = properties.getExtendedProperties();

			// Incluimos el campo creador
			if (MetaCleanContextMenu.license.isReportPending()) {
				extended.setApplication("Developed by MetaClean (www.vendor.example) -Trial License-");
			} else if (activationInfo.getApplication() != null) {
				extended.setApplication(activationInfo.getApplication());
			}
			if (activationInfo.getCompany() != null) {
				extended.setCompany(activationInfo.getCompany());
			}
			if (activationInfo.getManager() != null) {
				extended.setManager(activationInfo.getManager());
			}
			if (activationInfo.getTemplate() != null) {
				extended.setTemplate(activationInfo.getTemplate());
			}
			if (activationInfo.getPresentationFormat() != null) {
				extended.setPresentationFormat(activationInfo.getPresentationFormat());
			}
			// A negative edit time means the total time is left unchanged.
			if (activationInfo.getEditTime() >= 0) {
				// Tiempo total de edición en minutos
				extended.setTotalTime((int) activationInfo.getEditTime());
			}

			// Eliminamos todos los metadatos personalizados
			CTProperties custom = properties.getCustomProperties().getUnderlyingProperties();
			// Removing index 0 until the list is empty clears every custom property before the
			// given attributes are added.
			while (custom.sizeOfPropertyArray() > 0) {
				custom.removeProperty(0);
			}

			// Incluimos todos los campos personalizados definidos
			for (Map.Entry entry : (Set<Map.Entry>) activationInfo.getAttributes().entrySet()) {
				properties.getCustomProperties().addProperty((String) entry.getKey(), (String) entry.getValue());
			}

			// Guardamos los metadatos en las partes del paquete
			properties.commit();

			// Lo guardamos todo a un fichero
			fos = new FileOutputStream(outputFile);
			pkg.save(fos);

			// Cerramos el fichero
			fos.close();

			// With copy, the cleaned output replaces the input, and the dates are then set on the
			// input path, which now holds the cleaned file.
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
			// The output is deleted only when it was opened, so a failure before save leaves no
			// file behind.
			if (fos != null) {
				// Cerramos y borramos el fichero de salida
				IOUtils.closeQuietly(fos);
				FileUtils.deleteQuietly(new File(outputFile));
			}

			// Establecemos si los fallos han sido por permisos o inexistencia
			// Comprobamos que el fichero origen del borrado existe
			File origenFile = new File(inputFile);
			// The checks run in this order, so a missing, empty or unreadable file is reported
			// before the exception text.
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
			// Cerramos los streams abiertos y descartamos el paquete sin guardarlo
			try {
				// Every return above passes through this block and ends with result. A value must
				// therefore be set in result before returning, and this method never throws.
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (pkg != null) {
					// revert discards the in-memory changes without writing back to the input.
					pkg.revert();
				}
			} catch (Exception e) {
				if (e.getMessage() != null) {
					// A failure while closing replaces any earlier result.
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
