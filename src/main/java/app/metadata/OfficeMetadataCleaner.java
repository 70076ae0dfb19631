package app.metadata;

import app.license.check.CommandLineUtils;

import app.license.model.ActivationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.poi.hpsf.CustomProperties;
import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hpsf.PropertySet;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import view.MetaCleanContextMenu;

public class OfficeMetadataCleaner {

	public static final String clean(final String inputFile, final String outputFile, final ActivationInfo activationInfo, final boolean copy) {
		POIFSFileSystem fs = null;
		DirectoryEntry dir = null;
		SummaryInformation sInf = null;
		DocumentSummaryInformation dsInf = null;
		CustomProperties customProperties = null;
		PropertySet ps = null;
		DocumentInputStream dis = null;
		DocumentEntry si = null;
		InputStream is = null;
		OutputStream fos = null;

		// Comprobamos si han seleccionado un fichero igual que el de destino
		if (inputFile.contentEquals(outputFile)) {
			return "ScheduledTaskMsg14";
		}

		// Determinamos si el fichero está en la lista de exclusiones
		if (CommandLineUtils.isExcluded(inputFile)) {
			return "correcto";
		}

		String result = "correcto";
		String extension = FilenameUtils.getExtension(inputFile);
		if (CommandLineUtils.isOfficeToolAvailable() && MetaCleanContextMenu.license.isOfficeAvailable() && (extension.startsWith("do") || extension.startsWith("xl"))) {
			// Ejecutamos la herramienta de Office sobre el fichero
			result = CommandLineUtils.runOfficeTool(inputFile);
			if (result.startsWith("Error:")) {
				MetaCleanContextMenu.license.setOfficeEnabled(false);
			}
			if (result.contentEquals("ficheroAbierto") || result.contentEquals("ficheroProtegido") || result.contentEquals("ficheroNoExiste") || result.contentEquals("PermisosEscritura")) {
				return result;
			}
			// En el resto de casos continuamos con la limpieza
		}

		// Limpieza de metadatos
		result = "correcto";
		try {
			is = new FileInputStream(new File(inputFile));
			fs = new POIFSFileSystem(is);
			is.close();

			// Hay que acceder al directorio de propiedades
			dir = fs.getRoot();

			try {
				// *** Accedemos a las propiedades del tipo Summary Information
				// Intentamos abrir el documento de resumen
				si = (DocumentEntry) dir.getEntry("\u0005SummaryInformation");
				dis = new DocumentInputStream(si);
				ps = new PropertySet(dis);
				dis.close();
				sInf = new SummaryInformation(ps);
			} catch (Exception e) {
				sInf = PropertySetFactory.newSummaryInformation();
			}

			// Agregamos y modificamos los valores de las propiedades Summary Information
			if (activationInfo.getAuthor() != null) {
				sInf.setAuthor(activationInfo.getAuthor());
			}
			if (activationInfo.getKeywords() != null) {
				sInf.setKeywords(activationInfo.getKeywords());
			}
			if (activationInfo.getSubject() != null) {
				sInf.setSubject(activationInfo.getSubject());
			}
			if (activationInfo.getTitle() != null) {
				sInf.setTitle(activationInfo.getTitle());
			}
			if (activationInfo.getNotes() != null) {
				sInf.setComments(activationInfo.getNotes());
			}
			if (activationInfo.getLastAuthor() != null) {
				sInf.setLastAuthor(activationInfo.getLastAuthor());
			}
			if (!activationInfo.getEdition().startsWith("-1")) {
				sInf.setRevNumber(activationInfo.getEdition());
			}
			if (activationInfo.getEditTime() >= 0) {
				sInf.setEditTime(600000000L * activationInfo.getEditTime());
			}
			if (activationInfo.getTemplate() != null) {
				sInf.setTemplate(activationInfo.getTemplate());
			}
			if (activationInfo.getCreationDate() != null) {
				if (activationInfo.getCreationDate().trim().isEmpty()) {
					// Eliminamos la fecha de creación
					sInf.removeCreateDateTime();
				} else {
					sInf.setCreateDateTime(CommandLineUtils.parseDate(activationInfo.getCreationDate()).getTime());
				}
			}
			if (activationInfo.getModificationDate() != null) {
				if (activationInfo.getModificationDate().trim().isEmpty()) {
					// Eliminamos la fecha de última modificación
					sInf.removeLastSaveDateTime();
				} else {
					sInf.setLastSaveDateTime(CommandLineUtils.parseDate(activationInfo.getModificationDate()).getTime());
				}
			}
			if (activationInfo.getLastPrinted() != null) {
				if (activationInfo.getLastPrinted().trim().isEmpty()) {
					// Eliminamos la fecha de impresión
					sInf.removeLastPrinted();
				} else {
					sInf.setLastPrinted(CommandLineUtils.parseDate(activationInfo.getLastPrinted()).getTime());
				}
			}

			// Incluimos el campo creador
			if (MetaCleanContextMenu.license.isReportPending()) {
				sInf.setApplicationName("Developed by MetaClean (www.vendor.example) -Trial License-");
			} else if (activationInfo.getApplication() != null) {
				sInf.setApplicationName(activationInfo.getApplication());
			}

			// *** Accedemos a las propiedades del tipo Document Summary Information
			try {
				// Intentamos abrir el documento de resumen
				si = (DocumentEntry) dir.getEntry("\u0005DocumentSummaryInformation");
				dis = new DocumentInputStream(si);
				ps = new PropertySet(dis);
				dis.close();
				dsInf = new DocumentSummaryInformation(ps);
			} catch (Exception e) {
				dsInf = PropertySetFactory.newDocumentSummaryInformation();
			}

			// Agregamos y modificamos los valores de las propiedades Document Summary Information
			if (activationInfo.getCategory() != null) {
				dsInf.setCategory(activationInfo.getCategory());
			}
			if (activationInfo.getCompany() != null) {
				dsInf.setCompany(activationInfo.getCompany());
			}
			if (activationInfo.getManager() != null) {
				dsInf.setManager(activationInfo.getManager());
			}
			if (activationInfo.getPresentationFormat() != null) {
				dsInf.setPresentationFormat(activationInfo.getPresentationFormat());
			}
			customProperties = dsInf.getCustomProperties();
			if (customProperties == null) {
				customProperties = new CustomProperties();
			}
			customProperties.clear();
			if (!activationInfo.getAttributes().isEmpty()) {
				for (Map.Entry entry : (Set<Map.Entry>) activationInfo.getAttributes().entrySet()) {
					customProperties.put((String) entry.getKey(), (String) entry.getValue());
				}
			}
			// Una sección existente conserva sus propiedades si no se elimina antes
			if (dsInf.getSectionCount() > 1) {
				dsInf.removeCustomProperties();
			}
			dsInf.setCustomProperties(customProperties);

			// Guardamos los metadatos
			dsInf.write(dir, "\u0005DocumentSummaryInformation");
			sInf.write(dir, "\u0005SummaryInformation");

			// Lo guardamos todo a un fichero
			fos = new FileOutputStream(outputFile);
			fs.writeFilesystem(fos);

			// Cerramos el fichero
			fos.close();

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
		} catch (OfficeXmlFileException e) {
			// El fichero de entrada es OOXML
			File origenFile = new File(inputFile);
			if (fos != null) {
				// Cerramos y borramos el fichero de salida
				fos.close();
				File fileDestino = new File(outputFile);
				if (!origenFile.getAbsolutePath().contentEquals(fileDestino.getAbsolutePath())) {
					FileUtils.forceDelete(fileDestino);
				}
			}
			// Devolvemos que es un formato incorrecto
			result = "formatoFicheroIncorrecto";

		} catch (FileNotFoundException e) {
			if (fos != null) {
				// Cerramos y borramos el fichero de salida
				fos.close();
				FileUtils.forceDelete(new File(outputFile));
			}
			// Devolvemos que no se ha encontrado el fichero
			result = "ficheroNoEncontrado";
			// Comprobamos si es que el fichero no existe o no tenemos permisos
			File origenFile = new File(inputFile);
			if (!origenFile.exists()) {
				result = "ficheroNoExiste";
			} else if (!origenFile.canRead()) {
				result = "PermisosLectura";
			} else if (!origenFile.canWrite()) {
				result = "PermisosEscritura";
			}
		} catch (Exception e) {
			// If the output cannot be deleted, finally returns this result
			result = "error";
			if (fos != null) {
				// Cerramos y borramos el fichero de salida
				fos.close();
				FileUtils.forceDelete(new File(outputFile));
			}

			File origenFile = new File(inputFile);

			// Establecemos si los fallos han sido por permisos o inexistencia
			// Comprobamos que el fichero origen del borrado existe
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
			// Cerramos los streams abiertos
			try {
				if (is != null) {
					is.close();
				}
				if (dis != null) {
					dis.close();
				}
				if (fos != null) {
					fos.close();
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
