/* Stand-in for the maker's com.galvetix.license library (not served by any registry): a licence
 * client that never licenses. It holds no key and reads no licence: enabled() is always false,
 * every activation request is refused, and the other members answer as for an unlicensed product
 * (no product ID, model, options or version; no expiry; no auto-activation). */
package com.galvetix.license;

import java.util.Properties;
import java.util.Timer;

import org.apache.log4j.Logger;

public class LicenseClient {

	/** Days the service keeps running after an auto-activation failure. */
	public static int DAYS_STOP_AFTER_FAILURE_ON_AUTOACTIVATE = 7;

	/** Auto-activation status: none was ever tried. (2 = failed, 3 = service stopped by it.) */
	public static final short AUTOACTIVATION_NONE = 0;

	protected static Logger log = Logger.getLogger(LicenseClient.class);
	protected static Properties config = new Properties();

	protected final String licDir;
	protected final String product;
	protected final String productCode;
	protected final String licFileName;
	protected final boolean needsActiveFileCreation;
	protected final String activationValue;
	protected String note = "";

	/**
	 * Keeps the logger and settings of the library. nativeLibDir names the folder of the maker's
	 * native check; this stand-in loads nothing from it.
	 */
	public static void initialize(String nativeLibDir, Properties prop, Logger logger, Timer timer) {
		if (logger != null) {
			log = logger;
		}
		if (prop != null) {
			config = prop;
		}
		log.info("licence client: no licensing in this build (" + nativeLibDir + ")");
	}

	/**
	 * A client for one product: licDir is the licence folder, product the OEM code, productCode
	 * the product checked for. Nothing is read: the client starts and stays unlicensed.
	 */
	public LicenseClient(String licDir, String product, String productCode, String licFileName,
			boolean needsActiveFileCreation, String activationValue) {
		this.licDir = licDir;
		this.product = product;
		this.productCode = productCode;
		this.licFileName = licFileName;
		this.needsActiveFileCreation = needsActiveFileCreation;
		this.activationValue = activationValue;
	}

	/** Called with a level and a message when the licence state needs attention. */
	public void alert(short alert_level, String msg) {
		log.warn("licence alert " + alert_level + ": " + msg);
	}

	/** Reads the licence state again: there is no key, so it stays unlicensed. */
	public void updateLicenseStatus() {
		log.info("licence status: " + getStatusString());
	}

	/**
	 * Refuses every activation request: this build holds no key and makes none.
	 * @return always false
	 */
	public boolean activate(String productId) {
		String msg = "Activation refused: this build holds no licence key (product ID " + productId + ")";
		log.warn(msg);
		return false;
	}

	/** The licence file cannot be read without a key: always "". */
	public static String decrypt(String fileName, String keyName) {
		return "";
	}

	public boolean enabled() {
		return false;
	}

	public String getStatusString() {
		return "not licensed";
	}

	public boolean isExpired() {
		return false;
	}

	public boolean hasExpires() {
		return false;
	}

	public boolean isTemporary() {
		return false;
	}

	/** -1: no expiry date. */
	public int getDaysUntilExpire() {
		return -1;
	}

	public short getAutoActivationStatus() {
		return AUTOACTIVATION_NONE;
	}

	/** -1: no auto-activation is pending. */
	public int getDaysUntilStopForAutoActivation() {
		return -1;
	}

	/** No auto-activation runs, so none stops the service. */
	public boolean stopLicenseByAuto() {
		return false;
	}

	public int getLimiter() {
		return 0;
	}

	public int getLimiter2() {
		return 0;
	}

	public String getModelCode() {
		return "";
	}

	public String getOptionCode() {
		return "";
	}

	public String getProductCode() {
		return "";
	}

	public String getProductID() {
		return "";
	}

	/** The licensed version: none. */
	public String getVersion() {
		return null;
	}

	/** A note sent with the next activation request (the user counts); kept only. */
	public void setNote(String note) {
		this.note = note;
	}
}
