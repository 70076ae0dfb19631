package exiftool;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Runs the exiftool program from the PATH. In STAY_OPEN mode one process reads its arguments from
 * standard input and serves every call until close.
 */
public class ExifToolRunner {

	private final ConverterMode mode;

	private Process process = null;

	private Writer writer = null;

	private BufferedReader reader = null;

	public ExifToolRunner(ConverterMode mode) {
		this.mode = mode;
	}

	/**
	 * Sends one command: each entry as key=value, then the output folder ("-o") or
	 * "-overwrite_original", then the file.
	 * @return what exiftool printed, standard output and error merged, up to its "{ready}" line
	 */
	public final String execute(File file, Map arguments, String outputDirectory) throws IOException {
		// A process that has exited is started again, so one failed call does not end the run.
		if (process == null || !process.isAlive()) {
			// "-@ -" makes exiftool read one argument per line from standard input. A value
			// containing a newline would become two arguments.
			ProcessBuilder builder = new ProcessBuilder("exiftool", "-stay_open", "True", "-@", "-");
			builder.redirectErrorStream(true);
			process = builder.start();
			writer = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
			reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		}

		StringBuilder command = new StringBuilder();
		for (Map.Entry entry : (Iterable<Map.Entry>) arguments.entrySet()) {
			command.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
		}
		if (outputDirectory != null && !outputDirectory.isEmpty()) {
			// The trailing separator makes exiftool treat the value as a folder.
			command.append("-o\n").append(outputDirectory).append(File.separator).append('\n');
		} else {
			command.append("-overwrite_original\n");
		}
		command.append(file.getPath()).append("\n-execute\n");
		writer.write(command.toString());
		writer.flush();

		StringBuilder output = new StringBuilder();
		String line;
		// exiftool prints "{ready}" after each "-execute". If the process ends, the null line
		// stops the loop with what was read so far.
		while ((line = reader.readLine()) != null && !line.equals("{ready}")) {
			output.append(line).append('\n');
		}
		return output.toString();
	}

	/**
	 * Ends the exiftool process and waits for it; does nothing when none runs.
	 */
	public final void close() {
		if (process == null) {
			return;
		}
		try {
			// These two lines make exiftool leave stay-open mode and exit, so waitFor returns.
			writer.write("-stay_open\nFalse\n");
			writer.flush();
			process.waitFor();
		} catch (IOException | InterruptedException e) {
			process.destroy();
		}
		process = null;
	}
}
