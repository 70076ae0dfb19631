package archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the files of a folder into a zip whose entry names are relative to a base path.
 */
public class ZipArchiver {

	private String zipFile = null;

	private String basePath = "";

	private final List files = new ArrayList();

	public final void setZipFile(String zipFile) {
		this.zipFile = zipFile;
	}

	public final void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	/**
	 * Adds every file below the directory.
	 */
	public final void addDirectory(File directory) throws IOException {
		try (Stream<Path> paths = Files.walk(directory.toPath())) {
			// Adding the same folder twice would produce duplicate entry names, and write would
			// then fail.
			paths.filter(Files::isRegularFile).forEach(files::add);
		}
	}

	/**
	 * Writes the added files to zipFile and forgets them.
	 */
	public final void write(String zipFile) throws IOException {
		File base = new File(basePath);
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (Object path : files) {
				// Entry names are relative to basePath and always use "/".
				String name = base.toPath().relativize((Path) path).toString().replace(File.separatorChar, '/');
				zos.putNextEntry(new ZipEntry(name));
				Files.copy((Path) path, zos);
				zos.closeEntry();
			}
		}
		// The list is cleared only after a complete write, so the files stay queued when an
		// exception is thrown.
		files.clear();
	}
}
