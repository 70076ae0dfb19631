package app.metadata;

import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import com.lowagie.text.xml.xmp.XmpWriter;

import exiftool.ConverterMode;
import exiftool.ExifToolRunner;

import app.license.check.CommandLineUtils;

import app.license.model.ActivationInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import view.MetaCleanContextMenu;

public class PdfMetadataCleaner {

	/**
	 * Writes the cleaned PDF to outputFile and returns a status key ("correcto" or an error key)
	 * or a raw exception message. Null creation and modification dates stay untouched, a blank one
	 * clears it.
	 */
	public static final String clean(final String inputFile, final String outputFile, final ActivationInfo activationInfo, final boolean copy) {
		PdfReader reader = null;
		PdfStamper stamper = null;
		FileOutputStream fos = null;
		Map info = null;

		// Comprobamos si han seleccionado un fichero igual que el de destino
		if (inputFile.contentEquals(outputFile)) {
			// This is an exact string comparison, so two spellings of the same path are not
			// treated as equal.
			return "ScheduledTaskMsg14";
		}

		// Determinamos si el fichero está en la lista de exclusiones
		if (CommandLineUtils.isExcluded(inputFile)) {
			return "correcto";
		}

		// Limpieza de metadatos
		String result = "correcto";
		try {
			fos = new FileOutputStream(outputFile);

			// Obtenemos los metadatos existentes
			reader = new PdfReader(inputFile);
			// Sin la contraseña de propietario el documento se limpia con Exiftool
			reader.setModificationAllowedWithoutOwnerPassword(false);
			info = reader.getInfo();

			// Eliminamos toda la información que no esté en la lista de campos permitidos
			String excluded = "Title, Subject, Author, Keywords, Producer, Creator, CreationDate, ModDate";
			// Assigning null to a key that already exists is not a structural change to the
			// HashMap, so iterating entrySet while doing it does not throw
			// ConcurrentModificationException.
			for (Map.Entry entry : (Set<Map.Entry>) info.entrySet()) {
				// The key is matched against the whole names of the list
				if (!Arrays.asList(excluded.split(", ")).contains(entry.getKey())) {
					info.put(entry.getKey(), null);
				}
			}

			// Agregamos la nueva información
			if (activationInfo.getTitle() != null)
				info.put("Title", activationInfo.getTitle());
			if (activationInfo.getSubject() != null)
				info.put("Subject", activationInfo.getSubject());
			if (activationInfo.getKeywords() != null)
				info.put("Keywords", activationInfo.getKeywords());
			if (activationInfo.getProducer() != null)
				info.put("Producer", activationInfo.getProducer());
			if (activationInfo.getAuthor() != null)
				info.put("Author", activationInfo.getAuthor());

			// Incluimos el campo creador
			if (MetaCleanContextMenu.license.isReportPending()) {
				info.put("Creator", "Developed by MetaClean (www.vendor.example) -Trial License-");
			} else if (activationInfo.getCreator() != null) {
				info.put("Creator", activationInfo.getCreator());
			}

			// Fecha original del documento
			if (activationInfo.getCreationDate() != null) {
				if (activationInfo.getCreationDate().trim().isEmpty()) {
					info.put("CreationDate", null);
				} else {
					info.put("CreationDate", new PdfDate(CommandLineUtils.parseDate(activationInfo.getCreationDate())).toString());
				}
			}
			// Fecha de última modificación del documento
			if (activationInfo.getModificationDate() != null) {
				if (activationInfo.getModificationDate().trim().isEmpty()) {
					info.put("ModDate", null);
				} else {
					info.put("ModDate", new PdfDate(CommandLineUtils.parseDate(activationInfo.getModificationDate())).toString());
				}
			}

			// Guardamos los metadatos
			stamper = new PdfStamper(reader, fos);
			stamper.setInfoDictionary(info);

			// Actualizamos el XMP
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// The XMP is built from the same map after all edits, so the XMP packet and the Info
			// dictionary carry the same values.
			XmpWriter writer = new XmpWriter(os, info);
			writer.close();

			byte[] xmpMetadata = os.toByteArray();
			stamper.setXmpMetadata(xmpMetadata);

			// Aumentamos la compresión si el archivo de entrada es mayor de 1,2MB
			File origenFile = new File(inputFile);
			// 1232896 bytes is 1204 × 1024, just over the 1,2MB named in the comment above.
			if (origenFile.length() > 1232896) {
				stamper.setFullCompression();
			}

			// Cierre del documento
			stamper.close();
			reader.close();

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
			// A non-null fos means the output file was already created, so it is removed to avoid
			// leaving a partial PDF behind.
			// If that fails, finally returns "error".
			result = "error";
			if (fos != null) {
				// Cerramos y borramos el fichero de salida
				fos.close();
				FileUtils.forceDelete(new File(outputFile));
			}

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
			if (e.getMessage() != null) {
				result = e.getMessage();
				if (result.contains("PdfReader not opened with owner password")) {
					// El documento tiene protección añadida que impide
					// modificarlo sin la contraseña de propietario
					fos.close();
					// The output may already have been deleted by the block above, hence the
					// exists check.
					File output = new File(outputFile);
					if (output.exists()) {
						FileUtils.forceDelete(output);
					}

					// Intentamos eliminar los metadatos usando la librería Exiftool
					if (MetaCleanContextMenu.metadataConverter == null) {
						MetaCleanContextMenu.metadataConverter = new ExifToolRunner(ConverterMode.STAY_OPEN);
					}
					LinkedHashMap m = new LinkedHashMap<>(20);
					// The LinkedHashMap keeps insertion order, so the clear-all argument goes
					// ahead of the values that are written back.
					m.put("-All:all", "");
					if (info.get("Author") != null)
						m.put("-Author", info.get("Author"));
					if (info.get("Title") != null)
						m.put("-Title", info.get("Title"));
					if (info.get("Subject") != null)
						m.put("-Subject", info.get("Subject"));
					if (info.get("Keywords") != null)
						m.put("-Keywords", info.get("Keywords"));
					if (info.get("Producer") != null)
						m.put("-Producer", info.get("Producer"));
					if (info.get("Creator") != null)
						m.put("-PDF:Creator", info.get("Creator"));
					if (activationInfo.getCreationDate() != null && !activationInfo.getCreationDate().isEmpty())
						m.put("-CreateDate", CommandLineUtils.formatDate(activationInfo.getCreationDate()));
					if (activationInfo.getModificationDate() != null && !activationInfo.getModificationDate().isEmpty())
						m.put("-ModifyDate", CommandLineUtils.formatDate(activationInfo.getModificationDate()));

					if (copy) {
						result = MetaCleanContextMenu.metadataConverter.execute(origenFile, m, "");
					} else {
						// Extraemos la ruta del archivo generado
						int pos = outputFile.lastIndexOf(File.separator);
						String outputFolder = outputFile.substring(0, pos);
						result = MetaCleanContextMenu.metadataConverter.execute(origenFile, m, outputFolder);
					}

					// The ExifTool output is treated as a failure only when it contains both
					// "error" and "warning".
					if (result.toLowerCase().contains("error") && result.toLowerCase().contains("warning")) {
						if (result.toLowerCase().contains("error renaming temporary file to")) {
							// Este error suele ser porque el documento está aún
							// bloqueado
							result = "ficheroAbierto";
						}
						return result;
					}
					result = "correcto";
					if (copy) {
						// Restauramos las fechas en el fichero de origen
						CommandLineUtils.applyDates(CommandLineUtils.normalizeDate(activationInfo.getCreationDate()), CommandLineUtils.normalizeDate(activationInfo.getModificationDate()), inputFile);
					} else {
						// Actualizamos las fechas del documento
						CommandLineUtils.applyDates(CommandLineUtils.normalizeDate(activationInfo.getCreationDate()), CommandLineUtils.normalizeDate(activationInfo.getModificationDate()), outputFile);
					}
					return result;
				} else if (result.toLowerCase().contains("bad user password")) {
					result = "ficheroCorrupto";
				}
			} else if (e.toString().contains("NullPointerException")) {
				result = "ficheroCorrupto";
			} else {
				result = "error";
			}
		} finally {
			try {
				// A return inside finally replaces any return from the catch blocks, so result
				// must already hold the final status at this point.
				if (stamper != null) {
					stamper.close();
				}
				// If reader is null the file could not be opened, and a result that still reads
				// "correcto" becomes "ficheroProtegido".
				if (reader != null) {
					reader.close();
				} else {
					// No se ha podido abrir el fichero
					if (result.contentEquals("correcto"))
						result = "ficheroProtegido";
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
