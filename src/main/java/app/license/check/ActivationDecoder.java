package app.license.check;

import org.apache.commons.lang3.StringUtils;

/**
 * Decodes activation codes issued for this machine.
 */
public final class ActivationDecoder {

	private ActivationDecoder() {
	}

	/**
	 * Decrypts the code keyed by this machine's ID.
	 * @return the text when every character is printable, null otherwise
	 */
	public static String decode(String code) {
		try {
			String text = new AesDecryptor(CommandLineUtils.getMetaCleanId()).decrypt(code);
			// Text with any character outside printable ASCII counts as a failed decode, so it
			// yields null just as an exception does.
			return StringUtils.isAsciiPrintable(text) ? text : null;
		} catch (Exception e) {
			return null;
		}
	}
}
