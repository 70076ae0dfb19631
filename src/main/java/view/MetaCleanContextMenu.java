/*
 * Command-line and context-menu entry point that removes or exports document and image metadata.
 * main picks a Swing look and feel, creates the shared LoadingFrame and then runs the constructor,
 * which does all the work before cleanup releases the frame, the ExifTool process and the archive
 * temp directory. The constructor parses the arguments and sends each run to one mode: print an ID
 * or version, open the main window, open the batch window, or clean the files directly. Direct
 * cleaning passes each file to processFile, which picks a cleaner, exporter or ExifTool by
 * extension. Results go to logMessage, whose static error and warning counts decide whether a
 * warning window appears at the end, and extracted archives are then packed again.
 */
package view;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import app.license.model.ActivationInfo;
import archive.ZipArchiver;
import app.metadata.Office2007Cleaner;
import app.metadata.OfficeMetadataCleaner;
import app.metadata.OdfMetadataCleaner;
import app.metadata.PdfMetadataCleaner;
import app.license.check.CommandLineUtils;
import app.license.check.LicenseChecker;
import exiftool.ConverterMode;
import exiftool.ExifToolRunner;
import export.Office2007Exporter;
import export.Office97Exporter;
import export.OdfExporter;
import export.PdfExporter;
import tools.ObjetoMensaje;

/**
 * This is the main class of MetaClean.
 */
public class MetaCleanContextMenu {

    /**
     * Assigned in main only after the constructor returns, so it stays null while the files are
     * processed; cleanup reads it.
     */
    public static MetaCleanContextMenu instance = null;
    /**
     * The constructor calls this frame's setters without a null check, so main must assign it
     * before constructing the instance.
     */
    public static LoadingFrame loadingFrame = null;
    public static BatchWindow batchWindow = null;
    public static ArchiveHelper archiveHelper = null;
    private static Locale locale;
    public static ResourceBundle messages;
    public static final LicenseChecker license = new LicenseChecker();
    /**
     * Cleaned copies go here under randomised names unless an output directory was given, or
     * always when the file came from an archive.
     */
    public static final String tempDir = System.getProperty("java.io.tmpdir");
    /**
     * Extraction directory for input archives; any path containing this directory's name counts as
     * an archive member in the constructor and in processFile.
     */
    public static final String tempZipDir = tempDir + File.separator + "tempZipMCCL_xx";
    /**
     * Used only while logFileHandler is non-null; otherwise messages are printed to standard
     * output.
     */
    public static Logger logger = Logger.getLogger("SchedulerTask");
    /**
     * Null switches logMessage and the verbose success output in processFile to standard output.
     */
    public static FileHandler logFileHandler;
    /**
     * When true, processFile also reports each successful file that did not come from an archive.
     */
    public static Boolean verbose = false;
    public static Boolean enabled = false;
    /**
     * Result of CommandLineUtils.parseArgs; this class reads the keys MetaCleanID, version, error,
     * inputFiles, inputDirectorios, outputDirectory, metadata and type.
     */
    HashMap parsedArgs;
    /**
     * Maps each input archive path (key) to the directory it was extracted into (value); shared
     * with resolveZipPath and cleanup.
     */
    static HashMap zipEntries = null;
    /**
     * Created on the first image file in STAY_OPEN mode and reused for every later image; cleanup
     * closes it.
     */
    public static ExifToolRunner metadataConverter = null;
    /**
     * Holds the output directory with a trailing separator, or null when originals are
     * overwritten.
     */
    private String outputDirectory = null;
    private int totalFiles = 0;
    /**
     * Cleared by any failed trial-license check, in the constructor or in collectFiles; once
     * false, no further files are collected.
     */
    private boolean proceed = true;
    ObjetoMensaje messageObject = null;
    /**
     * errorCount and warningCount are raised only by logMessage; either being above zero at the
     * end brings up the warning window or the expired-license dialog.
     */
    private static int errorCount = 0;
    public static int warningCount = 0;
    private static int savedCount = 0;
    /**
     * Files found in the extraction directory; used to decide which archives to pack again and to
     * name the archive in messages.
     */
    private DefaultListModel zipContents = null;
    public static ActivationInfo settings = null;
    public static Boolean needsProcessing = false;
    /**
     * Checked before each file, so setting it ends the loop before the next file starts.
     */
    public static Boolean cancelled = false;

    /**
     * Console launcher. Modes: GUI, TUI (Task), license/language validation.
     */
    public MetaCleanContextMenu(String[] args) {

        outputDirectory = null;
        totalFiles = 0;
        String[] zipFiles = null;

        // Only a Spanish default language selects es_ES; every other language falls back to en_US
        // for the properties.MyResources bundle.
        if (Locale.getDefault().getLanguage().contentEquals("es")) {
            locale = new Locale("es", "ES");
        } else {
            locale = new Locale("en", "US");
        }

        messages = ResourceBundle.getBundle("properties.MyResources", locale);

        // Needs the frame created in main; if it is null the exception reaches main, which runs
        // cleanup and returns.
        loadingFrame.setMessageText(messages.getString("BorrandoMetadatos"));
        loadingFrame.setLoadingText(messages.getString("PortadaCargandoFichero"));
        loadingFrame.setCloseTooltip(messages.getString("cerrarPrograma"));
        loadingFrame.setAlwaysOnTop(true);

        // Starts empty and is replaced by collectFiles; files from archives are appended to it
        // later.
        DefaultListModel model = new DefaultListModel();
        // Supplies the numeric suffixes of the temporary cleaned files and of the temporary
        // archives.
        Random random = new Random();

        // Estandarizamos el tratamiento de las opciones de linea de comandos
        parsedArgs = CommandLineUtils.parseArgs(args, messages);
        // Null when the arguments could not be parsed; otherwise every later cleaner call gets
        // this same object.
        settings = createSettings();

        // The branches are tried in this order and only the first match runs; only the input-files
        // branch can set needsProcessing, so every other mode skips the processing block below.
        if (settings != null && settings.isActivated()) {
            logMessage(settings.getErrorMessage(), messages.getString("ScheduledTaskTitle"), 2);

        } // Si se trata de sacar el MetaCleanID
        else if (parsedArgs != null && parsedArgs.containsKey("MetaCleanID")) {
            System.out.println(CommandLineUtils.getMetaCleanId());
        } // Si se ha usado el comando sin argumentos, lanzamos el Frame principal
        else if (args.length == 0) {
            loadingFrame.dispose();
            new MainWindow().setVisible(true);
        } // a continuación realizamos todas las comprobaciones posibles sin mostrar el frame de carga
        else if (parsedArgs != null && parsedArgs.containsKey("version")) {
            String trialOrPro = " -Professional License-";
            if (license.isReportPending()) {
                trialOrPro = " -Trial License-";
            }
            // Prints the value of the first entry the map yields, followed by the Trial or
            // Professional label chosen from isReportPending.
            System.out.println((String) ((Map.Entry) parsedArgs.entrySet().iterator().next()).getValue() + trialOrPro);
        } // A partir de aquí puede que sí que sea necesario mostrar el Frame de carga.
        else if (parsedArgs != null && parsedArgs.containsKey("error")) {
            // Type 0 prints or logs the parse error without adding to the error or warning counts.
            logMessage((String) ((Map.Entry) parsedArgs.entrySet().iterator().next()).getValue(), messages.getString("ScheduledTaskTitle"), 0);

        } else if (parsedArgs != null && (parsedArgs.containsKey("inputFiles") || parsedArgs.containsKey("inputDirectorios"))) {
            // A non-null batch list with an unexpired license hands everything to the batch window
            // and leaves needsProcessing false; otherwise the files are cleaned here.
            String[] files = CommandLineUtils.getBatchFiles(parsedArgs);
            args = CommandLineUtils.getInputFiles(parsedArgs);

            if (files != null && !license.isExpired()) {
                loadingFrame.dispose();
                batchWindow = new BatchWindow();
                batchWindow.loadFiles(files, args);
                batchWindow.setVisible(true);
            } else {
                // Se muestra el Frame de carga
                loadingFrame.setVisible(true);

                // args holds the direct input files from here on, so the processing block works on
                // these paths and not on the raw command line.
                if (args != null && args.length >= 0) {
                    totalFiles = args.length;
                }

                // Each archive entry adds one to totalFiles; the extraction directory is then
                // searched recursively for files of the requested type.
                zipEntries = CommandLineUtils.extractZipFiles(parsedArgs);
                if (zipEntries != null && !zipEntries.isEmpty()) {
                    totalFiles += zipEntries.size();

                    HashMap tempArgs = new HashMap(3);
                    tempArgs.put("inputFiles", tempZipDir);
                    tempArgs.put("recursive", "true");
                    tempArgs.put("type", (String) parsedArgs.get("type"));
                    zipFiles = CommandLineUtils.findFiles(tempArgs);
                }

                // If the archives held no matching files, zipEntries is emptied so nothing is
                // re-zipped later and cleanup skips the temp directory.
                // So the directory is deleted here.
                if (zipFiles != null && zipFiles.length == 0) {
                    zipEntries.clear();
                    FileUtils.deleteQuietly(new File(tempZipDir));
                }

                // Set even when no input files were found, so the processing block still runs its
                // license checks.
                needsProcessing = true;

                if (parsedArgs.containsKey("outputDirectory")) {
                    // The separator is appended here so file names can be joined directly when
                    // building output paths.
                    outputDirectory = (String) parsedArgs.get("outputDirectory") + File.separator;
                }
            }
        }

        if (needsProcessing == true) {
            try {
                // Trial checks in order: too many direct files, too many archive members, then any
                // error key from the license; the first that matches closes the loading frame,
                // shows its dialog and stops all processing. For example, five input files on a
                // trial give the dialog with XXX replaced by 5.
                if (license.isReportPending() && args != null && args.length > 3) {
                    if (loadingFrame != null) {
                        loadingFrame.dispose();
                    }
                    JOptionPane.showMessageDialog(loadingFrame, messages.getString("LicenciaTrialBatchProcess").replace("XXX", Integer.toString(args.length)), messages.getString("msgFicherosSeleccionados"), JOptionPane.ERROR_MESSAGE);
                    proceed = false;
                } else if(license.isReportPending() && zipFiles != null && zipFiles.length > 33553) {
                    if (loadingFrame != null) {
                        loadingFrame.dispose();
                    }
                    JOptionPane.showMessageDialog(loadingFrame, messages.getString("LicenciaTrialBatchProcessZIP").replace("XXX", Integer.toString(zipFiles.length)), messages.getString("msgFicherosSeleccionados"), JOptionPane.ERROR_MESSAGE);
                    proceed = false;
                } else if (license.isReportPending() && license.getErrorKey() != null && license.getErrorKey().length() > 0) {
                    if (loadingFrame != null) {
                        loadingFrame.dispose();
                    }
                    JOptionPane.showMessageDialog(loadingFrame, messages.getString(license.getErrorKey()), messages.getString("msgFicherosSeleccionados"), JOptionPane.ERROR_MESSAGE);
                    proceed = false;
                }

                // collectFiles may itself fail a license check, returning an empty model and
                // clearing proceed.
                if (args != null && args.length >= 0 && proceed) {
                    model = collectFiles(args);
                }

                // Archive members are appended after the direct files, so they are cleaned last.
                if (proceed && zipFiles != null && zipFiles.length > 0) {
                    zipContents = new DefaultListModel();
                    zipContents = collectFiles(zipFiles);

                    if (zipContents != null && !zipContents.isEmpty()) {
                        for (int i = 0; i < zipContents.getSize(); i++) {
                            model.addElement(zipContents.getElementAt(i).toString());
                        }
                    }
                }

                if (model != null && !model.isEmpty()) {
                    String dstFileName = tempDir + File.separator;
                    String srcFileName = null;
                    String temp = "";
                    String extension = null;
                    Boolean overWriteOriginals = true;
                    Boolean archiverDone = false;

                    // Without the metadata option the action is save; it is lowercased for each
                    // processFile call, which tests it with contains.
                    String metadatos = parsedArgs.containsKey("metadata") ? (String) parsedArgs.get("metadata") : "save";

                    // Giving an output directory switches from overwriting originals to writing
                    // new copies there.
                    if (parsedArgs != null && parsedArgs.containsKey("outputDirectory")) {
                        overWriteOriginals = false;
                    }

                    //Mediante un bucle procesamos los archivos
                    for (int i = 0; i < model.getSize() && !cancelled; i++) {
                        srcFileName = model.getElementAt(i).toString();
                        File actualFile = new File(srcFileName);
                        dstFileName = tempDir + File.separator + actualFile.getName();

                        //Obtenemos la extensión
                        temp = srcFileName.substring(srcFileName.lastIndexOf(".") + 1);
                        extension = temp.toLowerCase();

                        // Dependiendo de la extensión llamamos a un método u otro e indicamos el resultado
                        Boolean toZip = srcFileName.contains("tempZipMCCL_xx");

                        // Si hemos indicado el directorio destino (salvo para ficheros extraídos de un ZIP)
                        if (outputDirectory != null && !toZip) {
                            dstFileName = outputDirectory + actualFile.getName();
                        } else {
                            // This writes a randomised temp name next to tempDir, for example
                            // /tmp/report.docx becomes /tmp/report_4821.docx. The suffix is 0 to
                            // 9999, so a clash is unlikely but possible.
                            // A name without a dot is kept whole.
                            dstFileName = StringUtils.substringBeforeLast(dstFileName, ".") + "_" + random.nextInt(10000) + "." + extension;
                        }

                        // Shows the current file name on the loading frame before it is processed.
                        loadingFrame.setLoadingText(messages.getString("MsgNombreFichero") + " " + actualFile.getName());

                        try {
                            if (toZip) {
                                // Archive members are always cleaned in place so the extracted
                                // copy holds the cleaned file when it is packed again.
                                processFile(extension, srcFileName, dstFileName, metadatos.toLowerCase(), true, settings);
                            } else {
                                processFile(extension, srcFileName, dstFileName, metadatos.toLowerCase(), overWriteOriginals, settings);
                            }
                        } catch (Exception e) {
                            // A file that fails is reported, and the batch goes on with the next one
                            logMessage(messages.getString("errorGuardarFichero").replace("XXX", srcFileName) + ", " + e + " :::: Error", messages.getString("tituloVentanaGuardando"), 2);
                        }
                    }

                    // The whole model size is registered, counting files that failed as well as
                    // those that were saved.
                    if (license.isReportPending() && license.isTempPathOk()) {
                        CommandLineUtils.registerProcessedFiles(model.getSize(), false);
                    }

                    // Archives are packed again only in save mode; with the export action the
                    // extracted files are left unpacked.
                    if (zipEntries != null && !zipEntries.isEmpty() && (!parsedArgs.containsKey("metadata") || !((String) parsedArgs.get("metadata")).toLowerCase().contentEquals("export"))) {
                        ZipArchiver zip = new ZipArchiver();
                        String saveResult = "correcto";

                        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) zipEntries.entrySet()) {
                            Boolean process = false;

                            try {
                                // Path.startsWith compares whole name elements, so a member
                                // /tmp/x/ab/f.doc matches /tmp/x/ab but not /tmp/x/a; archives
                                // with no collected member are skipped.
                                if (zipContents != null && !zipContents.isEmpty()) {
                                    for (int i = 0; i < zipContents.getSize(); i++) {
                                        Path filePath = Paths.get(zipContents.getElementAt(i).toString());
                                        if (filePath.startsWith(Paths.get((String) entry.getValue()))) {
                                            process = true;
                                            break;
                                        }
                                    }
                                }

                                if (!process) {
                                    continue;
                                }

                                File actualFile = new File((String) entry.getKey());
                                // In overwrite mode the new archive goes to tempDir with a random
                                // suffix, for example docs.zip becomes docs_4821.zip; a name
                                // without a dot throws here, and the catch below reports it for
                                // that archive alone.
                                dstFileName = tempDir + File.separator + actualFile.getName();
                                String zipDstFileName;

                                if (overWriteOriginals == null || overWriteOriginals == true) {
                                    zipDstFileName = dstFileName.substring(0, dstFileName.lastIndexOf(".")) + "_" + random.nextInt(10000) + ".zip";
                                } else {
                                    // In output-directory mode the archive is written straight to
                                    // the output directory under its original name.
                                    zipDstFileName = outputDirectory + actualFile.getName();
                                }

                                // The archive is built from the extraction directory, with that
                                // directory set as the base path before it is added.
                                zip.setZipFile(zipDstFileName);
                                zip.setBasePath((String) entry.getValue());
                                File directory = new File((String) entry.getValue());
                                zip.addDirectory(directory);
                                zip.write(zipDstFileName);

                                // A partir del zip temporal guardar (sobreescribir el zip original o generar uno nuevo)
                                if (overWriteOriginals != null && overWriteOriginals != true) {
                                    // Nada que hacer. Ya está generado el fichero comprimido
                                } else {
                                    //Pasamos de nuevo el fichero comprimido al directorio original.
                                    saveResult = CommandLineUtils.replaceOriginal(zipDstFileName, (String) entry.getKey());

                                    // Nos apoyamos en Logger para mostrar el mensaje de error
                                    if (!saveResult.contains("correcto")) {
                                        // These messages carry no severity suffix, so logMessage
                                        // counts each as an error or a warning by whether its text
                                        // contains the word error.
                                        if (saveResult.contentEquals("error")) {
                                            logMessage(messages.getString("errorGuardarFichero").replace("XXX", (String) entry.getKey()), messages.getString("tituloVentanaGuardando"), 2);
                                        } else if (saveResult.contentEquals("ficheroVacio")) {
                                            logMessage(messages.getString("ficheroVacio").replace("XXX", (String) entry.getKey()), messages.getString("tituloVentanaGuardando"), 2);
                                        } else if (saveResult.contentEquals("PermisosLectura")) {
                                            logMessage(messages.getString("PermisosLectura").replace("XXX", (String) entry.getKey()), messages.getString("tituloVentanaGuardando"), 2);
                                        } else if (saveResult.contentEquals("PermisosEscritura")) {
                                            logMessage(messages.getString("PermisosEscritura").replace("XXX", (String) entry.getKey()), messages.getString("tituloVentanaGuardando"), 2);
                                        } else if (saveResult.contentEquals("ficheroNoExiste")) {
                                            logMessage(messages.getString("ficheroNoExiste").replace("XXX", (String) entry.getKey()), messages.getString("tituloVentanaGuardando"), 2);
                                        } else if (saveResult.contentEquals("ficheroCorrupto")) {
                                            logMessage(messages.getString("ficheroCorrupto").replace("XXX", (String) entry.getKey()), messages.getString("tituloVentanaGuardando"), 2);
                                        } else if (saveResult.contentEquals("ScheduledTaskMsg14")) {
                                            logMessage(messages.getString("ScheduledTaskMsg14").replace("XXX", (String) zipDstFileName), messages.getString("tituloVentanaGuardando"), 2);
                                        } else if (saveResult.contentEquals("ficheroAbierto")) {
                                            logMessage(messages.getString("ficheroAbierto").replace("XXX", (String) zipDstFileName), messages.getString("tituloVentanaGuardando"), 2);
                                        } else {
                                            logMessage(saveResult, messages.getString("tituloVentanaGuardando"), 2);
                                        }
                                    }
                                }

                                // saveResult starts as correcto and is reassigned only in
                                // overwrite mode, so in output-directory mode each packed archive
                                // is reported as saved.
                                if (saveResult.contains("correcto") && (!parsedArgs.containsKey("metadata") || !((String) parsedArgs.get("metadata")).toLowerCase().contentEquals("export"))) {
                                    String tempFileName = (String) entry.getKey();

                                    if (outputDirectory != null) {
                                        File tempZipFile = new File((String) entry.getKey());
                                        // The Java literal "\\\\" is two backslashes, so doubled
                                        // separators collapse to one, e.g. C:\\out\\ becomes
                                        // C:\out\.
                                        tempFileName = outputDirectory.replace("\\\\", "\\") + tempZipFile.getName();
                                    }
                                    logMessage(messages.getString("ScheduledTaskMsg15").replace("XXX", tempFileName), messages.getString("tituloVentanaGuardando"), 2);
                                }
                            } catch (Exception e) {
                                // A failure in one archive is logged and the loop continues with
                                // the next archive.
                                logMessage(Objects.toString(e.getMessage(), e.toString()), messages.getString("ScheduledTaskTitle"), 2);
                            }
                        }
                    }
                }

                // After the files and archives, any counted error or warning shows either the
                // expired-license dialog, with the status key as text, or the warning window.
                if (loadingFrame != null) {
                    loadingFrame.dispose();
                    if(errorCount > 0 || warningCount > 0) {
                        if((license.isExpired())) {
                            JOptionPane.showMessageDialog(loadingFrame, license.getStatusKey(), messages.getString("ExtensionNoPermitida").replace(":", ""), JOptionPane.ERROR_MESSAGE);
                        } else {
                            WarningFrame warningFrame = new WarningFrame();
                            warningFrame.setCloseTooltip(messages.getString("batchProcessBotonSalir"));
                            warningFrame.setVisible(true);
                        }
                    }
                }
            } catch (Exception e) {
                // Catches anything thrown outside the per-file and per-archive handlers, and adds
                // the error suffix.
                logMessage(Objects.toString(e.getMessage(), e.toString()) + " :::: Error", messages.getString("ScheduledTaskTitle"), 2);
            }
        }
    }

    /**
     * content must not be null, since contains is called on it; messageType 0 adds nothing to the
     * counts, and 999 adds an extra error only when a log file is open.
     */
    public final static void logMessage(String content, String title, int messageType) {

        // Type above zero and no success marker: text containing error in any case counts as an
        // error, anything else as a warning. For example "Permission error :::: Warning" counts
        // one error here and, with a log file, one warning below.
        if (!content.contains(":::: Successful") && messageType > 0) {
            if (content.toLowerCase().contains("error")) {
                errorCount++;
            } else {
                warningCount++;
            }
        }

        // Si no hay fichero de logs, mostramos el mensaje por la consola de linea comandos
        if (logFileHandler != null) {
            if(messageType == 999) {
                errorCount++;
            }

            if (content.endsWith(":::: Error")) {
                logger.log(Level.SEVERE, content);
                errorCount++;
            } else if (content.endsWith(":::: Warning")) {
                logger.log(Level.WARNING, content);
                warningCount++;
            } else {
                logger.log(Level.INFO, content);
            }
        } else {
            System.out.println(content);
        }
    }

    /**
     * Adds the given files to a new list model, unless one of the trial license checks fails,
     * in which case a message is shown and an empty model is returned.
     *
     * @param files the file paths to add
     * @return a DefaultListModel containing the files collected
     */
    private DefaultListModel collectFiles(String[] files) {
        // Every call returns a new model, and the caller replaces its own list with it.
        DefaultListModel model = new DefaultListModel();
        model.clear();

        // Three trial checks in order: quota exceeded, temp files not usable, then unknown status;
        // the first that matches closes the frame, shows its dialog, clears proceed and returns
        // the empty model.
        if (license.isReportPending() && license.isQuotaExceeded()) {
            if (loadingFrame != null) {
                loadingFrame.dispose();
            }
            JOptionPane.showMessageDialog(loadingFrame, messages.getString("msgTrialSegundaVuelta"), messages.getString("versionPruebaExpirada"), JOptionPane.ERROR_MESSAGE);
            proceed = false;
            return model;
        } else if (license.isReportPending() && !license.isTempFilesOk()) {
            String path = tempDir;

            if (loadingFrame != null) {
                loadingFrame.dispose();
            }

            JOptionPane.showMessageDialog(loadingFrame, messages.getString("msgFicherosTmp").replace("XXX", path), messages.getString("msgFicherosSeleccionados"), JOptionPane.ERROR_MESSAGE);
            proceed = false;
            return model;
        } else if (license.isReportPending() && license.isUnknownStatus()) {
            if (loadingFrame != null) {
                loadingFrame.dispose();
            }
            JOptionPane.showMessageDialog(loadingFrame, messages.getString("msgFicherosTmpManipulados"), messages.getString("msgFicherosSeleccionados"), JOptionPane.ERROR_MESSAGE);
            proceed = false;
            return model;
        }

        // Paths are copied in order, duplicates included; a null array throws here.
        for (int i = 0; i < files.length; i++) {
            model.addElement(files[i]);
        }

        return model;
    }

    public final void processFile(String extension, String inputFileName, String outputFileName, String metaDataAction, Boolean overWriteOriginals, ActivationInfo settings) {
        //Variable que almacenará el resultado
        String saveResult = "error";
        // Local value passed to ExifTool; stays empty unless an output directory was given and
        // originals are not overwritten.
        String outputDirectory = "";

        // OpenXML extensions go to the Office2007 cleaner; the label passed to cleanOffice picks
        // the cleaner there.
        if (extension.equals("docx") || extension.equals("docm") || extension.equals("dotx") || extension.equals("dotm")
            || extension.equals("pptx") || extension.equals("pptm") || extension.equals("potx") || extension.equals("potm")
            || extension.equals("xlsx") || extension.equals("xlsm") || extension.equals("xltx") || extension.equals("xltm")
            || extension.equals("xlsb") || extension.equals("ppsm") || extension.equals("ppsx")) {

            if (metaDataAction.contains("export")) {
                Office2007Exporter.export(inputFileName);
            } else {
                saveResult = cleanOffice(inputFileName, outputFileName, "Office2007", overWriteOriginals, settings);
            }
        } else if (extension.equals("doc") || extension.equals("dot") || extension.equals("ppt") || extension.equals("pot")
                || extension.equals("xls") || extension.equals("xlt") || extension.equals("vsd")) {

            if (metaDataAction.contains("export")) {
                Office97Exporter.export(inputFileName);
            } else {
                saveResult = cleanOffice(inputFileName, outputFileName, "Office97", overWriteOriginals, settings);
            }
        } else if (extension.equals("odt") || extension.equals("ods") || extension.equals("odp")) {
            if (metaDataAction.contains("export")) {
                OdfExporter.export(inputFileName);
            } else {
                saveResult = cleanOdf(inputFileName, outputFileName, "ODF", overWriteOriginals, settings);
            }
        } //Caso del PDF (nótese que, el resto de apartados se han estructurado de igual forma, con lo que no se requerirán nuevos comentarios):
        else if (extension.equals("pdf")) {
            if (metaDataAction.contains("export")) {
                PdfExporter.export(inputFileName);
            } else {
                saveResult = cleanPdf(inputFileName, outputFileName, overWriteOriginals, settings);
            }
        } else if (StringUtils.contains(".dcp, .exv, .gif, .hdp, .wdp, .jxr, .jp2, .icc, .icm, .jpf, .j2k, .jpm, .jpx, .jpeg, "
                + ".jpg, .jpe, .mie, .mos, .mpo, .png, .jng, .mng, .psd, .psb, .thm, .tiff, .tif, .vrd, .dng, "
                + ".arw, .cr2, .dng, .fff, .cs1, .erf, .iiq, .mef, .mrw, .nef, .nrw, .orf, .pef, "
                + ".raf, .raw, .rw2, .rwl, .sr2, .srw, .x3f", extension)) {
            // Created on first use and reused across files, so only one ExifTool process runs for
            // the whole run.
            if (MetaCleanContextMenu.metadataConverter == null) {
                MetaCleanContextMenu.metadataConverter = new ExifToolRunner(ConverterMode.STAY_OPEN);
            }

            File inputFile = new File(inputFileName);
            String abortMessage = "";

            // This reads the raw option, not this.outputDirectory, so the path has no trailing
            // separator; the separator is added below.
            // Files extracted from archives are overwritten in place, so they are packed back cleaned.
            if (parsedArgs.get("outputDirectory") != null && !overWriteOriginals) {
                outputDirectory = (String) parsedArgs.get("outputDirectory");

                // Si ya existía un archivo en ese destino, lo eliminamos
                File previousFile = new File(outputDirectory + File.separator + inputFile.getName());

                // An existing file at the destination is deleted first; if that fails, its message
                // becomes the result and the file is not cleaned.
                if (previousFile.exists()) {
                    try {
                        FileUtils.forceDelete(previousFile);
                    } catch (IOException e) {
                        abortMessage = e.getMessage();
                    }
                }
            }

            //Comprobamos que exista el fichero origen.
            if (!abortMessage.isEmpty()) {
                saveResult = abortMessage;
            } else if (!inputFile.exists()) {
                saveResult = "ficheroNoExiste";
            }//Comprobamos que el fichero origen no tenga tamaño 0
            else if (inputFile.length() == 0) {
                saveResult = "ficheroVacio";
            }//Comprobamos si tenemos permisos para leer y escribir en el fichero origen
            else if (!inputFile.canRead()) {
                saveResult = "PermisosLectura";
            } else if (!inputFile.canWrite()) {
                saveResult = "PermisosEscritura";
            } else {

                // LinkedHashMap keeps the options in insertion order for the runner.
                LinkedHashMap arguments = new LinkedHashMap(20);
                arguments.put("-All:all", "");
                //Eliminamos todos los metadatos
                try {
                    saveResult = MetaCleanContextMenu.metadataConverter.execute(inputFile, arguments, outputDirectory);
                    // The runner's text is classified: the rename failure means the file is open,
                    // text with neither error nor warning means success, and any other text is
                    // kept and later reported as a save error with that text appended.
                    if (saveResult.toLowerCase().contains("error renaming temporary file to")) {
                        saveResult = "ficheroAbierto";
                    } else if (!saveResult.toLowerCase().contains("error") && !saveResult.toLowerCase().contains("warning")) {
                        saveResult = "correcto";
                    }
                } catch (Exception e) {
                    // A message-less exception gives the plain key error.
                    saveResult = Objects.toString(e.getMessage(), "error");
                }
            }
        }

        // Gestionamos los mensajes de warning y error.
        if (metaDataAction.contains("save") && !saveResult.contentEquals("correcto")) {
            // Sacamos al fichero ZIP
            if (inputFileName.contains("tempZipMCCL_xx")) {
                // For archive members the name shown is replaced by a message naming the member
                // and its archive.
                inputFileName = resolveZipPath(inputFileName);
            }
            String tempFileName = inputFileName;
            if (saveResult.contentEquals("error")) {
                logMessage(messages.getString("errorGuardarFichero").replace("XXX", tempFileName) + " :::: Error", messages.getString("tituloVentanaGuardando"), 2);
            } else if (saveResult.contentEquals("ficheroVacio")) {
                logMessage(messages.getString("ficheroVacio").replace("XXX", tempFileName) + " :::: Warning", messages.getString("tituloVentanaGuardando"), 2);
            } else if (saveResult.contentEquals("PermisosLectura")) {
                logMessage(messages.getString("PermisosLectura").replace("XXX", tempFileName) + " :::: Error", messages.getString("tituloVentanaGuardando"), 2);
            } else if (saveResult.contentEquals("PermisosEscritura")) {
                logMessage(messages.getString("PermisosEscritura").replace("XXX", tempFileName) + " :::: Error", messages.getString("tituloVentanaGuardando"), 2);
            } else if (saveResult.contentEquals("ficheroNoExiste")) {
                logMessage(messages.getString("ficheroNoExiste").replace("XXX", tempFileName) + " :::: Warning", messages.getString("tituloVentanaGuardando"), 2);
            } else if (saveResult.contentEquals("formatoFicheroIncorrecto")) {
                logMessage(messages.getString("formatoFicheroIncorrecto").replace("XXX", tempFileName).replace("YYY", extension + "x") + " :::: Error", messages.getString("tituloVentanaGuardando"), 2);
            } else if (saveResult.contentEquals("ficheroCorrupto")) {
                logMessage(messages.getString("ficheroCorrupto").replace("XXX", tempFileName) + " :::: Error", messages.getString("tituloVentanaGuardando"), 2);
            } else if (saveResult.contentEquals("ScheduledTaskMsg14")) {
                // These two keys name the output path rather than the input, because they concern
                // the written file.
                logMessage(messages.getString("ScheduledTaskMsg14").replace("XXX", outputFileName) + " :::: Warning", messages.getString("tituloVentanaGuardando"), 2);
            } else if (saveResult.contentEquals("ficheroAbierto")) {
                logMessage(messages.getString("ficheroAbierto").replace("XXX", outputFileName) + " :::: Warning", messages.getString("tituloVentanaGuardando"), 2);
            } else if (saveResult.contentEquals("OpenXML-Estricto")) {
                // No severity suffix, so logMessage counts it by whether its text contains the
                // word error.
                logMessage(messages.getString("OpenXML-Estricto").replace("XXX", tempFileName), messages.getString("tituloVentanaGuardando"), 2);
            } else { // Cualquier otro error no contemplado anteriormente
                logMessage(messages.getString("errorGuardarFichero").replace("XXX", tempFileName) + ", " + saveResult + " :::: Error", messages.getString("tituloVentanaGuardando"), 2);
            }
        } else {
            // En caso de guardado correcto, mostramos el mensaje de confirmación
            String tempFileName = inputFileName;

            // Uses the field with its trailing separator, not the local raw option, so the
            // directory and name join directly.
            if (this.outputDirectory != null) {
                File tempZipFile = new File(inputFileName);
                tempFileName = this.outputDirectory.replace("\\\\", "\\") + tempZipFile.getName();
            }

            String message = messages.getString("ScheduledTaskMsg15").replace("XXX", tempFileName);

            // Incremented for each successful or exported file, archive members included.
            savedCount++;

            // Solo vamos a mostrar por consola los mensajes de ficheros correctos si la variable VERBOSE es true.
            if (verbose && !inputFileName.contains("tempZipMCCL_xx")) {
                if (logFileHandler != null) {
                    logger.info(message);
                } else {
                    System.out.println(message);
                }
            }
        }
    }

    /**
     * This returns a message naming the file and its source archive for the first processed file
     * under inputFileName, or returns inputFileName unchanged if there is none.
     * The source archive is the one whose extraction directory holds that file.
     */
    private String resolveZipPath(String inputFileName) {
        // The first collected file that is both inputFileName itself or under it and inside an
        // archive's extraction directory wins; zipEntries must be non-null because it is iterated
        // without a check.
        String tempFileName = inputFileName;

        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) zipEntries.entrySet()) {
            if (zipContents != null && !zipContents.isEmpty()) {
                for (int i = 0; i < zipContents.getSize(); i++) {
                    Path filePath = Paths.get(zipContents.getElementAt(i).toString());
                    if (filePath.startsWith(Paths.get(inputFileName)) && filePath.startsWith(Paths.get(entry.getValue()))) {
                        tempFileName = messages.getString("MsgFicheroZIP").replace("XXX", filePath.getFileName().toString()).replace("ZZZ", (String) entry.getKey());
                        return tempFileName;
                    }
                }
            }
        }
        return tempFileName;
    }

    /**
     * Throwables are caught here and their message becomes the result key, so one bad file cannot
     * stop the batch.
     * A throwable without a message gives "error".
     */
    private String cleanPdf(String inputFileName, String outputFileName, Boolean overWriteOriginals, ActivationInfo settings) {

        // Replaced by the cleaner's result; the initial value is returned only if clean returns
        // normally.
        String result = "correcto";

        try {
            result = PdfMetadataCleaner.clean(inputFileName, outputFileName, settings, overWriteOriginals);
        } catch (Throwable t) {
            result = Objects.toString(t.getMessage(), "error");
        }
        return result;
    }

    private String cleanOffice(String inputFileName, String outputFileName, String extension, Boolean overWriteOriginals, ActivationInfo settings) {

        // Stays empty when the label matches neither Office type, which processFile then reports
        // as a save error with no detail.
        String result = "";

        try {
            // The label is tested with contains, so Office97 and Office2007 are told apart by
            // their whole text.
            if (extension.contains("Office97")) {
                result = OfficeMetadataCleaner.clean(inputFileName, outputFileName, settings, overWriteOriginals);
            } else if (extension.contains("Office2007")) {
                result = Office2007Cleaner.clean(inputFileName, outputFileName, settings, overWriteOriginals);
            }
        } catch (Throwable t) {
            result = Objects.toString(t.getMessage(), "error");
        }
        return result;
    }

    private String cleanOdf(String inputFileName, String outputFileName, String extension, Boolean overWriteOriginals, ActivationInfo settings) {

        // Stays empty unless the label contains ODF; thrown errors become their message, or error.
        String result = "";
        try {
            if (extension.contains("ODF")) {
                result = OdfMetadataCleaner.clean(inputFileName, outputFileName, settings, overWriteOriginals);
            }
        } catch (Throwable t) {
            result = Objects.toString(t.getMessage(), "error");
        }
        return result;
    }

    /**
     * This returns null when parsedArgs is null; otherwise every field is reset to empty, edition
     * to "0", edit time to 0, and activated stays false.
     */
    public final ActivationInfo createSettings() {
        // These null and -1 values are discarded when parsedArgs is null, because null is returned
        // instead of this object.
        ActivationInfo settings = new ActivationInfo();

        settings.setSubject(null);
        settings.setAuthor(null);
        settings.setTitle(null);
        settings.setKeywords(null);
        settings.setCreationDate(null);
        settings.setModificationDate(null);
        settings.setLastAuthor(null);
        settings.setEdition("-1");
        settings.setPrintedBy(null);
        settings.setApplication(null);
        settings.setEditTime(-1L);
        settings.setLastPrinted(null);
        settings.setNotes(null);
        settings.setProducer(null);
        settings.setCreator(null);
        settings.setCompany(null);
        settings.setManager(null);
        settings.setCategory(null);
        settings.setHost(null);
        settings.setTemplate(null);
        settings.setPresentationFormat(null);
        settings.setActivated(false);

        if (parsedArgs == null) {
            return null;
        }

        // Values below replace the markers set above; the constructor's later calls pass this
        // object to every cleaner.
        settings.setSubject("");
        settings.setAuthor("");
        settings.setTitle("");
        settings.setKeywords("");
        settings.setCreationDate("");
        settings.setModificationDate("");
        settings.setLastAuthor("");
        settings.setEdition("0");
        settings.setPrintedBy("");
        settings.setApplication("");
        settings.setEditTime(0L);
        settings.setLastPrinted("");
        settings.setNotes("");
        settings.setProducer("");
        settings.setCreator("");
        settings.setCompany("");
        settings.setManager("");
        settings.setCategory("");
        settings.setHost("");
        settings.setTemplate("");
        settings.setPresentationFormat("");

        return settings;
    }

    /**
     * Safe to call more than once: each step checks for null or existence first.
     */
    public static final void cleanup() {
        if (loadingFrame != null) {
            loadingFrame.dispose();
        }
        // Closing the runner ends the stay-open ExifTool process started for image files.
        if (MetaCleanContextMenu.metadataConverter != null) {
            MetaCleanContextMenu.metadataConverter.close();
        }
        if (MetaCleanContextMenu.instance != null) {
            try {
                MetaCleanContextMenu.instance.finalize();
            } catch (Throwable ex) {
                Logger.getLogger(MetaCleanContextMenu.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // The extraction directory is removed only while zipEntries holds entries; when the
        // archives held no matching files, the constructor has already deleted it and emptied the
        // map.
        if (zipEntries != null && !zipEntries.isEmpty()) {
            File file = new File(tempZipDir);

            if (file.exists()) {
                try {
                    FileUtils.deleteDirectory(file);
                } catch (IOException ex) {
                    // Failures are logged on the class logger, not on the SchedulerTask logger
                    // used for messages.
                    Logger.getLogger(MetaCleanContextMenu.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Sets the look and feel, creates the shared frame, runs the whole job in the constructor and
     * releases resources afterwards.
     */
    public static final void main(String[] args) {

        try {
            UIManager.LookAndFeelInfo[] laf = UIManager.getInstalledLookAndFeels();
            // The default choice takes the first installed look and feel; otherwise Motif or
            // Nimbus is used if installed, and any failure keeps the current one.
            if(!CommandLineUtils.useDefaultLookAndFeel()) {
                if(CommandLineUtils.useMotifLookAndFeel()) {
                    for (int i = 0; i < laf.length; i++) {
                        if ("CDE/Motif".equals(laf[i].getName())) {
                            UIManager.setLookAndFeel(laf[i].getClassName());
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < laf.length; i++) {
                        if ("Nimbus".equals(laf[i].getName())) {
                            UIManager.setLookAndFeel(laf[i].getClassName());
                            break;
                        }
                    }
                }
            } else {
                UIManager.setLookAndFeel(laf[0].getClassName());
            }
        } catch (Exception e) {}

        // The frame must exist before the constructor, which calls its setters at once.
        try {
            MetaCleanContextMenu.loadingFrame = new LoadingFrame();
            MetaCleanContextMenu.instance = new MetaCleanContextMenu(args);
        } catch (Exception e) {
            cleanup();
            return;
        } finally {
            // Runs whether the constructor returns or throws, so the stay-open ExifTool process
            // and the extraction directory are released.
            cleanup();
        }
    }
}
