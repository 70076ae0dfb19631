package exiftool;

/**
 * How ExifToolRunner drives the exiftool program.
 */
public enum ConverterMode {

	/** One exiftool process kept open for all the calls of a run. */
	STAY_OPEN
}
