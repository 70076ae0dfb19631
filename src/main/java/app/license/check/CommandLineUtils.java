package app.license.check;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.input.CloseShieldInputStream;
import org.apache.commons.lang3.StringUtils;

import view.MetaCleanContextMenu;

/**
 * Static helpers for the command line, the files to process, the trial counter and the settings
 * file.
 */
public final class CommandLineUtils {

	/** Files a trial may process in all before the counter refuses. */
	public static final int TRIAL_LIMIT = 100;

	/**
	 * parseDate and normalizeDate share this pattern, and formatDate relies on its first 10
	 * characters being the date part.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private CommandLineUtils() {
	}

	/**
	 * Parses the command line. Returns null without arguments, else an ordered map whose first
	 * entry is "version", "MetaCleanID" or "error" when one of those applies.
	 */
	public static final LinkedHashMap parseArgs(String[] args, ResourceBundle messages) {
		if (args == null || args.length == 0) {
			return null;
		}
		LinkedHashMap result = new LinkedHashMap();
		LinkedHashMap error = new LinkedHashMap();
		String files = "";
		String directories = "";

		for (int i = 0; i < args.length; i++) {
			String arg = args[i];

			// The loop stops at "-version" or "-MetaCleanID" and drops anything parsed before it.
			// An unknown or malformed option earlier in the line returns the error first.
			if (arg.equals("-version")) {
				result.clear();
				result.put("version", LicenseChecker.productName);
				return result;
			} else if (arg.equals("-MetaCleanID")) {
				result.clear();
				result.put("MetaCleanID", "");
				return result;
			} else if (arg.equals("-r")) {
				result.put("recursive", "true");
			} else if (arg.equals("-v")) {
				MetaCleanContextMenu.verbose = true;
			} else if (arg.equals("-o") || arg.equals("-t") || arg.equals("-m")) {
				// These options consume the next argument. A missing value, or a "-m" value other
				// than "save" or "export", is an error. A repeated option keeps the last value.
				if (i + 1 >= args.length || (arg.equals("-m") && !args[i + 1].equals("save") && !args[i + 1].equals("export"))) {
					error.put("error", messages.getString("argumentoIncorrecto").replace("XXX", arg));
					return error;
				}
				String key = arg.equals("-o") ? "outputDirectory" : arg.equals("-t") ? "type" : "metadata";
				result.put(key, args[++i]);
			} else if (arg.startsWith("-")) {
				error.put("error", messages.getString("argumentoIncorrecto").replace("XXX", arg));
				return error;
			} else if (new File(arg).isDirectory()) {
				// Paths are joined with File.pathSeparator and split again by splitPaths. A path
				// that contains the separator would therefore come back split in two.
				directories = directories.isEmpty() ? arg : directories + File.pathSeparator + arg;
			} else {
				files = files.isEmpty() ? arg : files + File.pathSeparator + arg;
			}
		}

		if (files.isEmpty() && directories.isEmpty()) {
			// The message names the last argument, whichever argument actually lacked an input.
			error.put("error", messages.getString("sinFicherosEntrada").replace("XXX", args[args.length - 1]));
			return error;
		}
		if (!files.isEmpty()) {
			result.put("inputFiles", files);
		}
		if (!directories.isEmpty()) {
			result.put("inputDirectorios", directories);
		}
		// The log is opened only on the success path, never for "version", "MetaCleanID" or
		// errors.
		openLog();
		return result;
	}

	/**
	 * Opens the log file in the temp folder, once per process.
	 */
	private static void openLog() {
		if (MetaCleanContextMenu.logFileHandler != null) {
			return;
		}
		try {
			MetaCleanContextMenu.logFileHandler = new FileHandler(MetaCleanContextMenu.tempDir + File.separator + "MetaCleanCM.log");
			MetaCleanContextMenu.logFileHandler.setFormatter(new SimpleFormatter());
			MetaCleanContextMenu.logger.addHandler(MetaCleanContextMenu.logFileHandler);
		} catch (IOException e) {
			MetaCleanContextMenu.logFileHandler = null;
		}
	}

	/**
	 * Returns the paths of "inputFiles" and "inputDirectorios": a file as it is given, a folder
	 * walked for the names that end in one of the "type" extensions (all levels when
	 * "recursive" is "true").
	 */
	public static final String[] findFiles(HashMap args) {
		LinkedHashSet found = new LinkedHashSet();
		String pattern = ".*";
		if (args.get("type") != null) {
			// Each comma-separated extension is quoted separately. For example, "jpg,png" becomes
			// "(?i).*\.(\Qjpg\E|\Qpng\E)". The filter applies only to folder contents, never to
			// files named directly.
			pattern = "(?i).*\\.(" + Pattern.quote((String) args.get("type")).replace(",", "\\E|\\Q") + ")";
		}
		// A depth of 1 visits only the entries directly inside the folder.
		int depth = "true".equals(args.get("recursive")) ? Integer.MAX_VALUE : 1;
		String message = MetaCleanContextMenu.messages.getString("ficherosEncontrados");

		for (String path : splitPaths(args, "inputFiles", "inputDirectorios")) {
			File file = new File(path);
			if (file.isDirectory()) {
				// Each folder gets its own visitor. The shared LinkedHashSet drops repeated paths
				// and keeps the order in which they were first found.
				FileMatchVisitor visitor = new FileMatchVisitor(pattern, message, new LinkedHashSet());
				try {
					Files.walkFileTree(file.toPath(), EnumSet.noneOf(FileVisitOption.class), depth, visitor);
				} catch (IOException e) {
					// Se conservan los ficheros encontrados hasta el fallo
				}
				for (Object match : visitor.getFoundFiles()) {
					found.add(match.toString());
				}
			} else {
				found.add(path);
			}
		}
		return (String[]) found.toArray(new String[0]);
	}

	private static String[] splitPaths(HashMap args, String... keys) {
		String joined = "";
		for (String key : keys) {
			if (args.get(key) != null) {
				joined = joined.isEmpty() ? (String) args.get(key) : joined + File.pathSeparator + args.get(key);
			}
		}
		// No paths gives an empty array rather than one empty string.
		return joined.isEmpty() ? new String[0] : joined.split(Pattern.quote(File.pathSeparator));
	}

	/**
	 * Returns the "inputFiles" paths but the .zip archives.
	 */
	public static final String[] getInputFiles(HashMap args) {
		return Arrays.stream(splitPaths(args, "inputFiles")).filter(path -> !isZip(path)).toArray(String[]::new);
	}

	private static boolean isZip(String path) {
		return path.toLowerCase().endsWith(".zip");
	}

	/**
	 * Returns null without "inputDirectorios", else the files found in those folders.
	 */
	public static final String[] getBatchFiles(HashMap args) {
		if (args.get("inputDirectorios") == null) {
			return null;
		}
		// The copy leaves the caller's map untouched. Removing "inputFiles" makes findFiles walk
		// only the folders.
		HashMap folders = new HashMap(args);
		folders.remove("inputFiles");
		return findFiles(folders);
	}

	/**
	 * Unpacks each .zip among "inputFiles" into a numbered folder under tempZipDir.
	 * @return archive path to its folder, empty when there is none
	 */
	public static final LinkedHashMap extractZipFiles(HashMap args) {
		LinkedHashMap entries = new LinkedHashMap();
		int count = 0;
		for (String path : splitPaths(args, "inputFiles")) {
			if (!isZip(path)) {
				continue;
			}
			// The previous contents of tempZipDir are cleared only before the first archive, so
			// folders 1, 2 and so on belong to this call.
			if (count == 0) {
				FileUtils.deleteQuietly(new File(MetaCleanContextMenu.tempZipDir));
			}
			File folder = new File(MetaCleanContextMenu.tempZipDir, Integer.toString(++count));
			try (ZipInputStream zis = new ZipInputStream(new FileInputStream(path))) {
				ZipEntry entry;
				while ((entry = zis.getNextEntry()) != null) {
					File target = new File(folder, entry.getName());
					if (entry.isDirectory()) {
						target.mkdirs();
					} else {
						// The shield keeps the copy from closing zis, which must stay open for the
						// next entry.
						FileUtils.copyInputStreamToFile(CloseShieldInputStream.wrap(zis), target);
					}
				}
				// The folder is created even for an archive without entries, so every mapped path
				// exists.
				folder.mkdirs();
				entries.put(path, folder.getPath());
			} catch (IOException e) {
				MetaCleanContextMenu.logMessage(MetaCleanContextMenu.messages.getString("errorGuardarFichero").replace("XXX", path) + ", " + e + " :::: Error", MetaCleanContextMenu.messages.getString("tituloVentanaGuardando"), 2);
			}
		}
		return entries;
	}

	/**
	 * Moves newFile over original.
	 * @return "correcto", "ficheroNoExiste", "PermisosEscritura" or "ficheroAbierto"
	 */
	public static final String replaceOriginal(String newFile, String original) {
		File source = new File(newFile);
		File target = new File(original);
		if (!source.exists()) {
			return "ficheroNoExiste";
		}
		// Checks run in order: missing source first, then a read-only target. Any other move
		// failure is reported as "ficheroAbierto".
		if (target.exists() && !target.canWrite()) {
			return "PermisosEscritura";
		}
		try {
			Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			return "ficheroAbierto";
		}
		return "correcto";
	}

	/**
	 * Returns "ficheroCorrupto" when the cleaned output is missing or empty, else moves it over
	 * the input.
	 */
	public static final String verifyOutput(String output, String input) {
		File file = new File(output);
		// A missing or zero-length output leaves the input untouched.
		if (!file.exists() || file.length() == 0) {
			return "ficheroCorrupto";
		}
		return replaceOriginal(output, input);
	}

	/**
	 * Parses a date in the form "yyyy-MM-dd HH:mm:ss".
	 */
	public static final Calendar parseDate(String date) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new SimpleDateFormat(DATE_FORMAT).parse(date));
		return calendar;
	}

	/**
	 * Returns null for null or blank text, else the date in the form "yyyy-MM-dd HH:mm:ss".
	 */
	public static final String normalizeDate(String date) throws ParseException {
		if (date == null || date.trim().isEmpty()) {
			return null;
		}
		// Values are trimmed and reformatted. Text that does not parse throws ParseException
		// instead of returning null.
		return new SimpleDateFormat(DATE_FORMAT).format(parseDate(date.trim()).getTime());
	}

	/**
	 * Sets the file's creation and last-modified times for each value that is not null.
	 */
	public static final void applyDates(String created, String modified, String file) throws ParseException, IOException {
		FileTime createTime = created == null ? null : FileTime.fromMillis(parseDate(created).getTimeInMillis());
		FileTime modifyTime = modified == null ? null : FileTime.fromMillis(parseDate(modified).getTimeInMillis());
		// setTimes takes last-modified first and creation last. A null time leaves that attribute
		// unchanged.
		Files.getFileAttributeView(Paths.get(file), BasicFileAttributeView.class).setTimes(modifyTime, null, createTime);
	}

	/**
	 * Returns the date in ExifTool's form "yyyy:MM:dd HH:mm:ss".
	 */
	public static final String formatDate(String date) {
		// Only the first 10 characters have their dashes changed to colons. A string shorter than
		// 10 characters throws.
		return date.substring(0, 10).replace('-', ':') + date.substring(10);
	}

	/**
	 * Returns the install folder (system property metaclean.home, else the working directory),
	 * with sub appended when not empty.
	 */
	public static final String getInstallDir(String sub) {
		String dir = System.getProperty("metaclean.home", System.getProperty("user.dir"));
		// A null or empty sub returns the folder with no trailing separator.
		return sub == null || sub.isEmpty() ? dir : dir + File.separator + sub;
	}

	public static final boolean hasOverride() {
		// Returns true only when COMPUTERNAME is set and not empty.
		return !StringUtils.isEmpty(System.getenv("COMPUTERNAME"));
	}

	public static final String getOverrideHost() {
		return System.getenv("COMPUTERNAME");
	}

	/**
	 * Returns the first label of the machine name that the licence check compares.
	 */
	public static final String getMetaCleanId() {
		try {
			String host = hasOverride() ? getOverrideHost() : InetAddress.getLocalHost().getHostName();
			// Only the part before the first dot is kept. For example, "build01.lan" becomes
			// "build01".
			return host.split("\\.")[0];
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Returns true while today is not after the expiry date "yyyy-MM-dd", false when it is past
	 * or does not parse.
	 */
	public static final boolean isValidCode(String expiryCode) {
		try {
			// The expiry day itself still counts as valid.
			return !LocalDate.now().isAfter(LocalDate.parse(expiryCode));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Adds processed to the trial counter in the temp folder.
	 * @return "correcto", "excedido", "manipulado", "errorRutaTemporal" or
	 *         "errorCreacionFicherosTemporales"
	 */
	public static final String getStatusCode(int processed, boolean flag) {
		File tempFolder = new File(System.getProperty("java.io.tmpdir"));
		if (!tempFolder.isDirectory() || !tempFolder.canWrite()) {
			return "errorRutaTemporal";
		}
		File counter = new File(tempFolder, "MetaCleanCM.dat");
		try {
			// The counter starts at "0" the first time it is used.
			if (!counter.exists()) {
				FileUtils.writeStringToFile(counter, "0", StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			return "errorCreacionFicherosTemporales";
		}
		int total;
		try {
			// Content that is not an integer is reported as "manipulado", and the file is left as
			// it is.
			total = Integer.parseInt(FileUtils.readFileToString(counter, StandardCharsets.UTF_8).trim()) + processed;
			// With processed at 0 the counter is only read. The check below uses the new total, so
			// counter 95 plus 5 files writes 100 and returns "excedido".
			if (processed > 0) {
				FileUtils.writeStringToFile(counter, Integer.toString(total), StandardCharsets.UTF_8);
			}
		} catch (NumberFormatException | IOException e) {
			return "manipulado";
		}
		return total >= TRIAL_LIMIT ? "excedido" : "correcto";
	}

	/**
	 * Adds count to the trial counter.
	 */
	public static final String registerProcessedFiles(int count, boolean flag) {
		return getStatusCode(count, flag);
	}

	private static String getSetting(String key) {
		Properties settings = new Properties();
		// The file is read again on every call. Without it, every key yields "".
		try (FileReader reader = new FileReader(getInstallDir("MetaClean.properties"))) {
			settings.load(reader);
		} catch (IOException e) {
			// Sin fichero de configuración se usan los valores por defecto
		}
		return settings.getProperty(key, "").trim();
	}

	public static final boolean useDefaultLookAndFeel() {
		return getSetting("lookAndFeel").equalsIgnoreCase("default");
	}

	public static final boolean useMotifLookAndFeel() {
		return getSetting("lookAndFeel").equalsIgnoreCase("motif");
	}

	/**
	 * Returns true when the file's name matches one of the exclusion globs.
	 */
	public static final boolean isExcluded(String file) {
		Path name = Paths.get(file).getFileName();
		// Globs are comma-separated and matched against the file name only, never the folder. For
		// example, "*.tmp" matches "a.tmp" in any folder. Blank entries are skipped.
		for (String glob : getSetting("exclusions").split(",")) {
			if (!glob.trim().isEmpty() && FileSystems.getDefault().getPathMatcher("glob:" + glob.trim()).matches(name)) {
				return true;
			}
		}
		return false;
	}

	private static File getOfficeTool() {
		File tool = new File(getSetting("officeTool"));
		// A relative setting is resolved against the install folder.
		return tool.isAbsolute() ? tool : new File(getInstallDir(""), tool.getPath());
	}

	public static final boolean isOfficeToolAvailable() {
		// Sin officeTool la ruta es la carpeta de instalación, que no es un fichero
		File tool = getOfficeTool();
		return tool.isFile() && tool.canExecute();
	}

	/**
	 * Runs the Office tool on the file and returns its first output line, or "Error: " and the
	 * message when it cannot be started.
	 */
	public static final String runOfficeTool(String file) {
		try {
			ProcessBuilder builder = new ProcessBuilder(getOfficeTool().getPath(), file);
			builder.redirectErrorStream(true);
			Process process = builder.start();
			String line;
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				// Only the first line of output, with standard error merged in, is kept.
				line = reader.readLine();
			}
			process.waitFor();
			return line == null ? "Error: " : line.trim();
		} catch (IOException | InterruptedException e) {
			return "Error: " + e.getMessage();
		}
	}
}
