package com.elvalio.itelmobiledialer.signalling;

/**
 * What SIPProvider.getConfig() returns: the server from the settings and the features the
 * server granted in its answer to REGISTER.
 */
public final class SIPConfig {

	public String serverAddress = "127.0.0.1";
	public int serverPort = 5060;

	public boolean FILE_TRANSFER;
	// Empty means the server takes no profile pictures.
	public String profilePictureBaseUrl = "";
}
