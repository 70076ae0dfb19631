/*
 * Checks at construction whether this installation's activation code belongs to this machine and
 * records the outcome in flags. loadActivationKey reads the activationCode property from
 * activation/activation.key under the install directory, decodes it with ActivationDecoder or an
 * AesDecryptor fallback, and splits it into license, expiry and suffix parts; only when that
 * succeeds does checkLicense compare the decoded license code with the host name. If reportPending
 * is still set when checkLicense ends, a status code from CommandLineUtils is mapped onto the
 * quota and temporary-file flags, which callers read through the getters.
 */
package app.license.check;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

public final class LicenseChecker {

	private boolean valid = true;

	private boolean quotaOk = true;

	private boolean allowed = true;

	private boolean hostOk = true;

    private boolean hostLong = true;

	private String hostInteger = "";

	private String programLong = "";

    private String licenseCode = "";

	/**
	 * Starts true; only a host match in checkLicense clears it.
	 */
	private boolean reportPending = true;

	private boolean failed = false;

	private String errorKey = "";

	private String activationSuffix = "";

	private boolean tempPathOk = true;

	private boolean quotaExceeded = false;

	private boolean tempFilesFlag = true;

	private boolean unknownStatus = false;

	private boolean secondRoundExceeded = false;

	/**
	 * Filled in by loadActivationKey before the key file path is built from it.
	 */
	public String installDir = "";

	private String activationCode = "";

	private boolean licenseOk = true;

	private boolean expired = false;

	private String statusKey = "";

	/**
	 * Holds the ten characters cut from the decoded activation code when that code ends in "99";
	 * empty otherwise.
	 */
	private String expiryCode = "";

	private boolean officeEnabled = true;

	public static String productName  = "MetaClean OneClick V.2.0.1";

    public LicenseChecker() {

		// A missing or too-short code still counts as success here, so checkLicense runs, finds an
		// empty license code and takes the status-code path.
		if (loadActivationKey()) {

		    checkLicense();
		} else {

		    failed = true;
		}
	}

    /**
     * Reads the activation code from the activation key file and splits its
     * decrypted text into license code, expiry code and suffix. Returns
     * {@code false} if the file cannot be read or the code cannot be decoded,
     * {@code true} otherwise (also when no usable code is present).
     */
	private boolean loadActivationKey() {

        Properties prop = new Properties();

        boolean licenseParsed = true;

        try {

	        installDir = CommandLineUtils.getInstallDir("");

		    String fileName = "activation.key";

		    String fileDecode = installDir + File.separator + "activation" + File.separator + fileName;

	        prop.load(new FileReader(fileDecode));

	        activationCode = prop.getProperty("activationCode");

		    // Codes of five characters or fewer are treated as absent: the fields stay empty and
		    // the method reports success.
		    if (activationCode == null || activationCode.isEmpty() || activationCode.length() <= 5) {

	            return true;
	        }

	    	String plainText = ActivationDecoder.decode( activationCode );

	    	if (plainText == null) {
	                plainText = new AesDecryptor( "A1:C3:BB:1C:0F:EE" ).decrypt( activationCode );
	        }

	    	// a trailing "99" marks the ten characters before it as the expiry code
	    	if( plainText.endsWith("99") ){

	    		// Example: "ABCDEFGH" + "0123456789" + "99" (20 characters) gives the expiry code
	    		// "0123456789" and leaves "ABCDEFGH", which then splits into license code "ABCDEF"
	    		// and suffix "GH".
	    		expiryCode = plainText.substring( plainText.length() - 12, plainText.length() - 2);

	    		plainText = plainText.substring(0, plainText.length() - 12);
	    	}

	    	licenseCode = plainText.substring(0, plainText.length() - 2);

			activationSuffix = plainText.substring( plainText.length() - 2, plainText.length() );

			// A suffix with a leading zero keeps only its last digit, so "05" becomes "5".
			if ( activationSuffix.startsWith("0") ) {
			    activationSuffix = plainText.substring( plainText.length() - 1, plainText.length() );
			}

	        } catch (IOException ex) {

	    		 licenseParsed = false;
	    		 errorKey = "ScheduledTaskMsg18";
	    	} catch (Exception e) {
	    			 // Decryption errors end here, as does plain text too short for the substring
	    			 // calls, which then throw; these get a different error key than read errors.
	    			 licenseParsed = false;
	    			 errorKey = "ScheduledTaskMsg17";
	    	} finally {
	    		// any other throwable is swallowed and the current result returned
	    		return licenseParsed;
	        }
    }

    /**
     * Checks the decoded license code against the host name of this machine,
     * then maps the status code to the status flags while a report is pending.
     */
	private void checkLicense() {

	    String hostName = "";

	    boolean hit = false;

	    try {

	    	// A license code of five characters or fewer counts as no usable license, so only the
	    	// status-code mapping in finally runs.
	    	if ( licenseCode.length() > 5 ) {

	    		if( CommandLineUtils.hasOverride() ){
	    			hostName = CommandLineUtils.getOverrideHost();
	    		} else {

	    			hostName = InetAddress.getLocalHost().getHostName();
	    		}

	    		if( hostName.length() <= 0 ) {

	    			failed = true;
	    			// Returning here still runs the finally block, with reportPending unchanged.
	    			return;
	    		}

	    		String plainText = ActivationDecoder.decode(licenseCode);

	    		if (plainText == null) {
	    		    plainText = new AesDecryptor( "Gh[fR+Wjp5-.jYspo#" ).decrypt( licenseCode );
	    		}

	    		// an expiry code that does not validate makes the check fail
	    		if (!expiryCode.isEmpty() && !CommandLineUtils.isValidCode(expiryCode)) {
	                // Emptied text cannot contain a non-empty host label, so the match below
	                // fails.
	                plainText = "";
	            }

	    		// only the first label of the host name is compared
		        if (hostName.contains(".")) {
		            // For example, "pc01.office.lan" is reduced to "pc01".
		            hostName = hostName.split("\\.")[0];
		        }

	    		// This is a substring match: a decoded text that holds the label anywhere counts
	    		// as a hit.
	    		hit = plainText.contains(hostName);

	    		if( hit ){
	    			// Clearing reportPending here keeps the finally block from applying a status
	    			// code.
	    			setReportPending( false );
	    		    quotaOk = true;
	    		    allowed = true;
	    		    valid = true;
	    	        hostOk = true;
	    		}
	    		else {
	    			failed = true;
	    		}
	    	}
	    	else {
	    		setReportPending( true );
	    	}

	    } catch (Exception ex) {
	    	 // Any failure, such as an unresolvable local host or a decryption error, marks the
	    	 // check failed without touching reportPending.
	    	 failed = true;
	    } finally {
	    	 if( isReportPending() ){
	    		// Status codes are compared exactly; "correcto" changes no flag, and any code not
	    		// listed sets unknownStatus.
	    		String code = CommandLineUtils.getStatusCode( 0 , false);

	    		if( code.contentEquals("excedido") ){

		    		setQuotaExceeded( true );
	    		}
	    		else
	    		if( code.contentEquals("excedidoSegundaVuelta") ){

		    		setQuotaExceeded( true );
		    		setSecondRoundExceeded( true );
	    		}
	    		else
	    		if( code.contentEquals("errorRutaTemporal") ){

		    		setTempPathOk( false );
	    		}
	    		else
	    		if( code.contentEquals("errorCreacionFicherosTemporales") ){

		    		setTempFilesFlag( false );
	    		}
	    		else
	    		if( !code.contentEquals("correcto") ){

		    		setUnknownStatus( true );
	    		}
	    	 }
	    }
    }

    public final boolean isValid() {

        return valid;
    }

    public final boolean isQuotaOk() {

        return quotaOk;
    }

    public final boolean isAllowed() {

        return allowed;
    }

    public final boolean isReportPending() {

    	return reportPending;
    }

    public final void setReportPending(final boolean flag) {

    	this.reportPending = flag;
    }

    public final String getErrorKey() {

        return errorKey;
    }

    public final boolean isTempPathOk() {

    	return tempPathOk;
    }

    public final void setTempPathOk(final boolean temppathok) {

    	this.tempPathOk = temppathok;
    }

    public final boolean isQuotaExceeded() {

    	return quotaExceeded;
    }

    public final void setQuotaExceeded(final boolean flag) {

    	this.quotaExceeded = flag;
    }

    public final boolean isTempFilesOk() {

    	return tempFilesFlag;
    }

    public final void setTempFilesFlag(final boolean flag) {

    	this.tempFilesFlag = flag;
    }

    public final boolean isUnknownStatus() {

    	return unknownStatus;
    }

    public final void setUnknownStatus(final boolean flag) {

    	this.unknownStatus = flag;
    }

    /**
     * Set together with quotaExceeded, and only for the second-round status code.
     */
    public final void setSecondRoundExceeded(final boolean flag) {

    	this.secondRoundExceeded = flag;
    }

    public final String getActivationCode() {

    	return activationCode;
    }

    public final boolean isLicenseOk() {

    	return licenseOk;
    }

    public final void setLicenseOk(final boolean flag) {

    	this.licenseOk = flag;
    }

    public final boolean isHostOk() {

    	return hostOk;
    }

    public final boolean isExpired() {

    	return expired;
    }

    public final void setExpired(final boolean flag) {

    	this.expired = flag;
    }

    public final String getStatusKey() {

    	return statusKey;
    }

    public final void setStatusKey(final String license) {

    	this.statusKey = license;
    }

    public final boolean isOfficeAvailable() {

    	return officeEnabled;
    }

    public final void setOfficeEnabled(final boolean flag) {

    	this.officeEnabled = flag;
    }
}
