/*
 * Builds a browser URL for workflow forms whose name starts with "client.inabler.base.ur" and, in
 * the desktop variant, signs the user on to an AS400 server before opening that URL. The form path
 * is handled in a fixed order: an "#autochoice_...#" marker is stripped, then "{uda_name}"
 * placeholders become activity variable values, then "[inv_id]" references become "system/version"
 * from XMLInablerProperties. That last step also fills the base URL, logical system name and
 * server fields that sign-on and URL building read afterwards, so it must run first. The desktop
 * handleForm takes a saved user and encrypted password from Preferences or asks through
 * UserNameDialog, authenticates, and opens PasswordDialog when the password has expired.
 * getFullURL then prepends a login servlet or login page part whose static defaults are replaced
 * once per JVM from server options.
 */
package com.calravio.inabler.workflow.iflowcustom;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.calravio.iseries5250.workflow.iflowcustom.Resources;
import com.calravio.workflow.BrowserLaunch;
import com.calravio.workflow.Encryptor;
import com.calravio.workflow.EncryptorImpl;
import com.calravio.workflow.customformhandlerintf.CustomFormHandler;
import com.calravio.workflow.customformhandlerintf.CustomFormHandlerForServlet;
import com.calravio.workflow.engineintf.Activity;
import com.calravio.workflow.engineintf.Form;
import com.calravio.workflow.engineintf.Variable;
import com.calravio.workflow.engineintf.WFConnection;
import com.calravio.workflow.engineintf.WFException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class SSAInablerFormHandler implements CustomFormHandler,
		CustomFormHandlerForServlet {
	/**
	 * Shared by every instance: after the first getFullURL call clears it, server options are
	 * never read again in this JVM, even through a different connection.
	 */
	static boolean firstTime = true;

	private final static String XML_INABLER_OPTIONS_FILE = "XMLInablerDef.xml";

	private final static String UDA_START_DELIMITER = "{uda_";

	private static final String END_DELIMITER = "}";

	/**
	 * The non-final statics from here down are defaults that getFullURL may overwrite once from
	 * server options; the change is visible to all instances.
	 */
	private static String INABLER_BASE_APP_URL = "/web/httproot";

	private static String INABLER_LOGIN_URL = "/SysCommands/Profile/Login.jsp";

	private static String INABLER_LOGIN_CREDENTIALS_URL = "/LoginServlet?";

	private static String INABLER_LOGIN_CREDENTIALS_USERNAME = "username=";

	private static String INABLER_LOGIN_CREDENTIALS_PASSWORD = "&passwd=";

	private static String INABLER_LOGIN_CREDENTIALS_URL_PARMS = "&sys=prf&page=prfLogin&mlname=HTML";

	public static String INABLER_URL_CREDENTIALS_APP_BOOKMARK = "&appl=bookmark";

	/**
	 * Server option keys, each paired with the default just above it; a null or empty option value
	 * leaves that default in place.
	 */
	private static final String INABLER_BASE_APP_URL_FROM_CONFIG = "Client.inabler.login.webroot";

	private static final String INABLER_LOGIN_URL_FROM_CONFIG = "Client.inabler.login.jspfileName";

	private static final String INABLER_LOGIN_CREDENTIALS_URL_FROM_CONFIG = "Client.inabler.login.servlet";

	private static final String INABLER_LOGIN_CREDENTIALS_USERNAME_FROM_CONFIG = "Client.inabler.login.usrfld";

	private static final String INABLER_LOGIN_CREDENTIALS_PASSWORD_FROM_CONFIG = "Client.inabler.login.pwdfld";

	private static final String INABLER_LOGIN_CREDENTIALS_URL_PARMS_FROM_CONFIG = "Client.inabler.login.parms";

	public static final String INABLER_URL_CREDENTIALS_APP_BOOKMARK_FROM_CONFIG = "Client.inabler.login.bookmark";

	/**
	 * Preference key suffix. The full key is the logical system name plus this text, so "SYS1"
	 * gives "SYS1WfInAblerID", with a value shaped "user/encryptedPassword".
	 */
	private static final String CONNECTION_NAME_PREFERENCE = "WfInAblerID";

	private static final String CONNECTION_NAME_DEFAULT = "";

	/**
	 * The stored value is split at the first occurrence of this separator, so everything after the
	 * first "/" is taken as the encrypted password.
	 */
	private static final String LOGIN_USERID_DELIMTER = "/";

	// Base URL of the Infinium system resolved from the XML properties.
	private String infiniumBaseURL = "";

	/**
	 * Set to the last "[inv_" product id that matched an XML entry; it prefixes the preference key
	 * and labels both dialogs. It stays empty until substituteFormPath finds a match.
	 */
	private String infiniumLogicalSystemName = "";

	/**
	 * Host from the matched entry's "IseriesServer" value. While it is empty, validIseriesSignon
	 * skips authentication and returns false.
	 */
	private String iseriesServer = "";

	/**
	 * Holds the sign-on in plain text once it is decrypted. It is filled from preferences, the
	 * user dialog's OK action or the password-change path, and cleared to "" on cancel.
	 */
	private String userName = null;

	private String passWord = null;

	private Activity activity;

	private WFConnection connection;

	private String formUrl = null;

	/**
	 * Owner frame for both modal dialogs; they are also centred on it.
	 */
	private Frame parent = null;

	private Encryptor encryptor;

	/**
	 * Set only when an autochoice marker is found, so it keeps its previous value for a later form
	 * that has no marker.
	 */
	private boolean isAutoClose = false;

	private String timeStamp = "";

	/**
	 * Created by validIseriesSignon. displayPasswordExpiredDlg and PasswordDialog reuse it, so
	 * they depend on an earlier validIseriesSignon call with a non-empty server.
	 */
	private AS400 server = null;

	/**
	 * True when the sign-on came from, or was written to, preferences; only then is a changed
	 * password stored back.
	 */
	private boolean userSaved = false;

	private boolean launchBrowser;

	/** The name-username-password storage instance. */
	private Preferences pref;

	/**
	 * Reset at the start of every validIseriesSignon call and set when the server reports an
	 * expired password.
	 */
	private boolean isPasswordExpired;

	public SSAInablerFormHandler() {

	}

	/**
	 * Variant for the servlet side: it shows no dialog and does no authentication, and it puts the
	 * given credentials straight into the URL. It returns null for forms it does not handle.
	 */
	public String handleForm(Form form, String option, Activity activity,
			WFConnection connection, String userName, String passWord)
			throws WFException {
		// The form name is lower-cased before the compare, so the prefix matches in any letter
		// case.
		boolean canHandle = form.getName().toLowerCase().startsWith(
				"client.inabler.base.ur");

		if (canHandle) {

			String formContent = form.getPath();
			this.connection = connection;
			// The marker is removed before placeholder substitution so its text never reaches the
			// URL.
			formContent = setAndStripAutoChoiceFromForm(formContent);
			String substitutedFormPath = substituteFormPath(formContent, activity,
					connection);

			// getInfBaseURL is read only after substituteFormPath, because the "[inv_" step sets
			// the base URL.
			String fullURL = getFullURL(substitutedFormPath,
					getInfBaseURL(), userName, passWord);
			return fullURL;
		} else
			return null;
	}

	/**
	 * Desktop variant. It returns true for every handled form, even when the user cancels; in that
	 * case only the browser launch is skipped.
	 */
	public boolean handleForm(Form form, String option, Activity activity,
			WFConnection connection, Preferences pref, Frame parent)
			throws WFException {
		this.parent = parent;
		this.pref = pref;

		// Stored before substitution because getAppProductIDInfo builds XMLInablerProperties from
		// this field, not from the parameter.
		this.activity = activity;
		this.connection = connection;

		boolean canHandle = form.getName().toLowerCase().startsWith(
				"client.inabler.base.ur");

		// Starts as true; each dialog below may replace it with its own result.
		launchBrowser = true;

		if (canHandle) {
			String formContent = form.getPath();
			formContent = setAndStripAutoChoiceFromForm(formContent);
			String substitutedFormPath = substituteFormPath(formContent, activity,
					connection);
			try {

				// Use the saved sign-on if there is one, otherwise ask for it.
				String s = pref.get(infiniumLogicalSystemName
						+ CONNECTION_NAME_PREFERENCE, CONNECTION_NAME_DEFAULT);

				boolean displayDialog = false;

				if (s == null || s.length() == 0)
					displayDialog = true;

				if (displayDialog) {
					userSaved = false;
					launchBrowser = displayUserNameDialog(pref, Resources
							.get("Iseries_Signon"));
				} else {
					userSaved = true;
					// For example "user1/xyz" gives user "user1" and password "xyz", which is then
					// decrypted. Without a "/" the substring call throws, and the catch below
					// wraps that in a WFException.
					int pwdIndex = s.indexOf(LOGIN_USERID_DELIMTER);
					userName = s.substring(0, pwdIndex);
					passWord = s
							.substring(pwdIndex + 1, s.length());

					encryptor = new EncryptorImpl();
					passWord = encryptor.decrypt(passWord);

				}

				System.out.println("Iseries Server = " + iseriesServer);
				// When the dialog was shown, its OK action has already authenticated once; this
				// call repeats the check and also learns whether the password has expired.
				boolean isValid = validIseriesSignon(iseriesServer, pref);

				// validIseriesSignon returns true for an expired password, so the change dialog is
				// reached through this branch.
				if (isValid) {
					if (isPasswordExpired) {
						launchBrowser = displayPasswordExpiredDlg(pref);
					}
				} else {
					// A failing saved sign-on gets one more chance through the dialog. A failing
					// dialog sign-on means the user cancelled, so the dialog is not shown again.
					if (!displayDialog) {
						launchBrowser = displayUserNameDialog(pref, Resources
								.get("Invalid_Signon"));
					}

					// The retry dialog's OK action runs validIseriesSignon itself, which can set
					// the expired flag; this check catches that case.
					if (isPasswordExpired) {
						launchBrowser = displayPasswordExpiredDlg(pref);
					}
				}
			} catch (Exception e) {
				// Failures in decryption, the dialogs or the preference flush all surface as a
				// WFException.
				throw new WFException(e);
			}
			// The URL is built even when launchBrowser is false, but it is opened only when it is
			// true.
			String fullURL = getFullURL(substitutedFormPath, infiniumBaseURL,
					userName, passWord);
			if (launchBrowser) {
				try {

					BrowserLaunch.displayURL(fullURL);

				} catch (Exception e) {
					throw new WFException(e);
				}
			}
		}
		return canHandle;
	}

	/**
	 * Returns the base URL of the resolved Infinium system.
	 */
	public String getInfBaseURL() {
		return this.infiniumBaseURL;
	}

	public String getInAblerLogicalSystemName() {
		return this.infiniumLogicalSystemName;
	}

	/**
	 * Returns the URL in one of three shapes. With user "u", password "p" and no "/screens" in the
	 * path: base +
	 * "/web/httproot/SysCommands/Profile/Login.jsp?username=u&passwd=p&applID=bookmark" + path.
	 * With "/screens": base +
	 * "/LoginServlet?username=u&passwd=p&sys=prf&page=prfLogin&mlname=HTML&appl=bookmark&bookPath="
	 * + base + "/web/httproot/libs" + path. Without credentials: base + webroot + login page +
	 * "?applID=bookmark" + path.
	 */
	public String getFullURL(String substitutedFormPath, String infBaseUrl,
			String usr, String pwd) {
		StringBuffer baseURL = new StringBuffer("");
		baseURL.append(infBaseUrl);

		// Reads this.connection, which both handleForm variants set first. The flag is cleared
		// before the reads, so an exception here leaves the defaults for good and no later call
		// retries.
		if (firstTime) {
			firstTime = false;
			try {
				String configParm = connection
						.getServerOption(INABLER_BASE_APP_URL_FROM_CONFIG);
				if (configParm != null && configParm.length() > 0)
					INABLER_BASE_APP_URL = configParm;

				configParm = connection
						.getServerOption(INABLER_LOGIN_URL_FROM_CONFIG);
				if (configParm != null && configParm.length() > 0)
					INABLER_LOGIN_URL = configParm;

				configParm = connection
						.getServerOption(INABLER_LOGIN_CREDENTIALS_URL_FROM_CONFIG);
				if (configParm != null && configParm.length() > 0)
					INABLER_LOGIN_CREDENTIALS_URL = configParm;

				configParm = connection
						.getServerOption(INABLER_LOGIN_CREDENTIALS_USERNAME_FROM_CONFIG);
				if (configParm != null && configParm.length() > 0)
					INABLER_LOGIN_CREDENTIALS_USERNAME = configParm;

				configParm = connection
						.getServerOption(INABLER_LOGIN_CREDENTIALS_PASSWORD_FROM_CONFIG);
				if (configParm != null && configParm.length() > 0)
					INABLER_LOGIN_CREDENTIALS_PASSWORD = configParm;

				configParm = connection
						.getServerOption(INABLER_LOGIN_CREDENTIALS_URL_PARMS_FROM_CONFIG);
				if (configParm != null && configParm.length() > 0)
					INABLER_LOGIN_CREDENTIALS_URL_PARMS = configParm;

				configParm = connection
						.getServerOption(INABLER_URL_CREDENTIALS_APP_BOOKMARK_FROM_CONFIG);
				if (configParm != null && configParm.length() > 0)
					INABLER_URL_CREDENTIALS_APP_BOOKMARK = configParm;
			} catch (Exception e) {
				// If there is any exception like unsupported method leave the
				// default values
			}
		}

		// Both values must be non-empty; otherwise the credential-free login page is used.
		if (usr != null && usr.length() > 0 && pwd != null && pwd.length() > 0) {

			if (isOldBookPath(substitutedFormPath)) {
				baseURL.append(INABLER_LOGIN_CREDENTIALS_URL);
				baseURL.append(INABLER_LOGIN_CREDENTIALS_USERNAME);

				// User and password go through escapeURL so that characters such as "&" cannot
				// split the query.
				baseURL.append(SSAInablerCustomNode.escapeURL(usr));
				baseURL.append(INABLER_LOGIN_CREDENTIALS_PASSWORD);
				baseURL.append(SSAInablerCustomNode.escapeURL(pwd));
				baseURL.append(INABLER_LOGIN_CREDENTIALS_URL_PARMS);
				baseURL.append(INABLER_URL_CREDENTIALS_APP_BOOKMARK);
			} else {
				baseURL.append(INABLER_BASE_APP_URL);
				baseURL.append(INABLER_LOGIN_URL);
				baseURL.append("?");
				baseURL.append(INABLER_LOGIN_CREDENTIALS_USERNAME);
				baseURL.append(SSAInablerCustomNode.escapeURL(usr));
				baseURL.append(INABLER_LOGIN_CREDENTIALS_PASSWORD);
				baseURL.append(SSAInablerCustomNode.escapeURL(pwd));
				baseURL.append("&applID=bookmark");
			}
		} else {
			baseURL.append(INABLER_BASE_APP_URL);
			baseURL.append(INABLER_LOGIN_URL);
			baseURL.append("?applID=bookmark");
		}

		// A "<urlStub_" marker is replaced by the base URL inside the path, for example
		// "a<urlStub_/x" becomes "a" + base + "/x". In that case no "&bookPath=" is added, even
		// for a "/screens" path, but the login part above still follows the "/screens" check.
		if (isBookPathUrlStubFound(substitutedFormPath)) {
			int startIndex = substitutedFormPath.indexOf("<urlStub_");

			String stubStrippedForm = substitutedFormPath
					.substring(startIndex + "<urlStub_".length());
			String preStubStrippedForm = substitutedFormPath.substring(0,
					startIndex);

			substitutedFormPath = preStubStrippedForm
					+ infBaseUrl + stubStrippedForm;

		} else if (isOldBookPath(substitutedFormPath)) {
			baseURL.append("&bookPath=");
			baseURL.append(infBaseUrl);
			baseURL.append(INABLER_BASE_APP_URL);
			baseURL.append("/libs");
		}
		baseURL.append(substitutedFormPath);
		return baseURL.toString();
	}

	public boolean isCanceled() {
		return false;
	}

	/**
	 * Works from the iseriesServer field rather than its parameter, and replaces server with a new
	 * AS400 object on each call. An expired password clears the stored sign-on and counts as
	 * valid, with isPasswordExpired set so that callers open the change dialog.
	 */
	protected boolean validIseriesSignon(String iserieServer,
			Preferences pref) {
		boolean validSignon = false;
		this.isPasswordExpired = false;
		if (iseriesServer != null && iseriesServer.length() > 0) {
			try {
				server = new AS400(iseriesServer);
				validSignon = server.authenticate(userName, passWord);
			} catch (AS400SecurityException e1) {
				if (e1.getReturnCode() == AS400SecurityException.PASSWORD_EXPIRED)
				{
					pref.put(infiniumLogicalSystemName + CONNECTION_NAME_PREFERENCE,
							"");
					isPasswordExpired = true;
					validSignon = true;
				} else {
					validSignon = false;
				}
				System.out.println(e1.getMessage());
			} catch (Exception e2) {
				validSignon = false;
				System.out.println(e2.getMessage());
			}
		}
		return (validSignon);
	}

	private String getIseriesName(String stringURL) {
		File propFile = null;
		try {
			URL fileURL = new URL(stringURL);
			propFile = new File("&&@@%%default.properties");
			BufferedReader in = new BufferedReader(new InputStreamReader(
					fileURL.openStream()));
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(
					propFile)));

			String buffer;

			while (null != (buffer = in.readLine())) {
				out.println(buffer);
			}
			in.close();
			out.close();
			Properties webTopProp = new Properties();
			FileInputStream webTopIn = new FileInputStream(propFile);
			webTopProp.load(webTopIn);
			String systemName = webTopProp.getProperty("host.name");
			if (propFile.exists())
				propFile.delete();
			return systemName;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			if (propFile != null && propFile.exists())
				propFile.delete();
			return null;
		}

	}

	public boolean isAutoChoiceEnabled() {
		return this.isAutoClose;
	}

	/**
	 * For example "page#autochoice_true#rest" sets isAutoClose to true and returns "pagerest". Any
	 * value other than "true" in any letter case gives false. The result is null for null or empty
	 * input, and the path is returned unchanged when there is no closing "#".
	 */
	private String setAndStripAutoChoiceFromForm(String formPath) {
		if (formPath != null && formPath.length() > 0) {
			if (formPath.length() <= 0)
				return null;

			String strippedForm = formPath;
			int startIndex = formPath
					.indexOf("#autochoice_");
			int endIndex = formPath.indexOf("#",
					startIndex + "#autochoice_".length());
			if (startIndex != -1 && endIndex != -1) {
				String autoChoice = formPath.substring(startIndex
						+ "#autochoice_".length(), endIndex);

				int autoChoiceLen = 0;
				if (autoChoice != null) {
					autoChoiceLen = autoChoice.length();
					Boolean b = new Boolean(autoChoice);
					isAutoClose = b.booleanValue();
				}

				// The cut skips the prefix, the value and the closing "#", which removes the whole
				// marker.
				strippedForm = formPath.substring(0, startIndex) + formPath
						.substring(startIndex
								+ "#autochoice_".length()
								+ autoChoiceLen
								+ "#".length());
			}

			return strippedForm;
		}
		return null;

	}

	/**
	 * Each "{uda_name}" is replaced by that activity variable's value, passed through the unicode
	 * conversion and then escapeURL. The search restarts at the start of the path after each
	 * replacement, so text placed by a value is scanned again.
	 */
	public String substituteFormPath(String formPath, Activity activity,
			WFConnection connection) throws WFException {
		int startIndex = formPath.indexOf(UDA_START_DELIMITER);
		int endIndex = formPath.indexOf(END_DELIMITER, startIndex
				+ UDA_START_DELIMITER.length());
		while (startIndex != -1 && endIndex != -1) {
			String udaName = formPath.substring(startIndex
					+ UDA_START_DELIMITER.length(), endIndex);

			Variable variable = activity.getVariable(udaName);
			String value = variable.getValue();

			String preForm = formPath.substring(0, startIndex);
			String postForm = formPath.substring(startIndex
					+ UDA_START_DELIMITER.length() + udaName.length()
					+ END_DELIMITER.length());

			value = SSAInablerCustomNode.convertUniCodeCharToStringRepresentation(value);
			value = SSAInablerCustomNode.escapeURL(value);
			formPath = preForm + value + postForm;

			startIndex = formPath.indexOf(UDA_START_DELIMITER);
			endIndex = formPath.indexOf(END_DELIMITER, startIndex
					+ UDA_START_DELIMITER.length());

		}

		// Resolve the '[inv_' product references from the XML properties.
		return SubstituteFormPathInvocationWithSystemVersionJobValue(formPath);
	}

	/**
	 * Replaces each "[inv_id]" with "SystemName/EnvVersion" from the matching XML entry, so
	 * "x[inv_P1]y" with "S" and "V" becomes "xS/Vy". An unknown id becomes "/" and leaves the
	 * fields unchanged. Every match overwrites the base URL, system name and server, so the last
	 * matched reference wins.
	 */
	private String SubstituteFormPathInvocationWithSystemVersionJobValue(
			String formPath) {
		int startIndex = formPath
				.indexOf("[inv_");
		int endIndex = formPath.indexOf("]", startIndex);
		while (startIndex != -1 && endIndex != -1) {
			String systemNameValue = "";
			String versionValue = "";
			String productId = formPath
					.substring(
							startIndex
									+ "[inv_"
											.length(), endIndex);

			Hashtable ht = this.getAppProductIDInfo(productId);

			if (ht != null) {
				systemNameValue = (String) ht.get("SystemName");
				versionValue = (String) ht.get("EnvVersion");
				infiniumBaseURL = (String) ht.get("BaseURL");
				infiniumLogicalSystemName = productId;
				iseriesServer = (String) ht.get("IseriesServer");
			}

			String preForm = formPath.substring(0, startIndex);
			String postForm = formPath.substring(startIndex
					+ "[inv_"
							.length()
					+ productId.length()
					+ "]".length());
			formPath = preForm + systemNameValue + "/" + versionValue
					+ postForm;
			startIndex = formPath
					.indexOf("[inv_");
			endIndex = formPath.indexOf("]", startIndex);
		}

		return formPath;

	}

	private boolean isBookPathUrlStubFound(String formPath) {
		int startIndex = formPath.indexOf("<urlStub_");
		if (startIndex != -1) {
			return true;
		} else
			return false;
	}

	/**
	 * "/screens" anywhere in the path selects the servlet login and the "&bookPath=" parameter in
	 * getFullURL.
	 */
	private boolean isOldBookPath(String formPath) {
		int preAppLibStartIndex = formPath.indexOf("/screens");
		if (preAppLibStartIndex != -1) {
			return true;
		} else
			return false;
	}

	/**
	 * Builds a new XMLInablerProperties for each "[inv_" reference. It returns the first entry
	 * whose "ProductID" equals the id, ignoring letter case, or null when no entry matches.
	 */
	private Hashtable getAppProductIDInfo(String productID) {

		XMLInablerProperties inablerProps = new XMLInablerProperties(activity);

		Vector v = inablerProps.inablerSystemVersionJobname;
		int i = 0;

		for (i = 0; i < v.size(); i++) {
			Hashtable ht = (Hashtable) v.get(i);
			if (ht != null) {
				String prodId = (String) ht.get("ProductID");

				if (prodId != null && prodId.equalsIgnoreCase(productID)) {
					return ht;
				}
			}
		}

		return null;

	}

	/** Display a user name dialog. */
	private boolean displayUserNameDialog(Preferences pref, String dlgTitle)
			throws Exception {

		UserNameDialog dialog = new UserNameDialog();
		dialog.setTitle(dlgTitle);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		boolean validPassword = false;

		if (userName != null && userName.length() > 0 && passWord != null
				&& passWord.length() > 0) {
			encryptor = new EncryptorImpl();
			String encPassWord = encryptor.encrypt(passWord);

			if (dialog.isRemember()) {
				userSaved = true;
				pref.put(infiniumLogicalSystemName + CONNECTION_NAME_PREFERENCE,
						dialog.isRemember() ? userName + LOGIN_USERID_DELIMTER
								+ encPassWord : "");
				pref.flush();
			}
			validPassword = true;
		} else
			validPassword = false;

		return validPassword;
	}

	/**
	 * Gives the existing AS400 object the current user, then clears the credentials until the
	 * dialog confirms a change. A successful change sets the new password, stores it (with the
	 * user lower-cased) only when userSaved, and returns true. Cancel or empty fields return
	 * false.
	 */
	private boolean displayPasswordExpiredDlg(Preferences pref) {
		PasswordDialog dialog;
		try {
			server.setUserId(userName);
		} catch (PropertyVetoException e1) { 
			e1.printStackTrace(); 
		}
		dialog = new PasswordDialog();
		dialog.setTitle(Resources.get("Password_Expired"));
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		passWord = "";
		userName = "";
		String oldPassword = dialog.getOldPassword();
		String newPassword = dialog.getNewPassword();
		boolean validPassword = false;
		if (oldPassword != null && oldPassword.length() > 0
				&& newPassword != null && newPassword.length() > 0) {
			try 
			{
				if(!dialog.canceled){
					passWord = newPassword; 
					userName = server.getUserId();
					encryptor = new EncryptorImpl();
					String encPassWord = encryptor.encrypt(newPassword);
					if (userSaved) {
						pref.put(infiniumLogicalSystemName + CONNECTION_NAME_PREFERENCE,
								server.getUserId().toLowerCase() + LOGIN_USERID_DELIMTER
										+ encPassWord);
						pref.flush();
					}
					validPassword = true;
				}
			} catch (Exception e) 
			{
				System.out.println("Change password failed -" + e.getMessage());
			}
		}
		return validPassword;
	}

	/**
	 * Modal sign-on dialog that writes straight into the outer userName and passWord fields.
	 * canceled starts as true, so the getters return "" until OK has been pressed.
	 */
	private class UserNameDialog extends JDialog {
		private JTextComponent userControl;

		private JPasswordField passwordControl;

		private AbstractButton rememberButton;

		private boolean canceled = true;

		private char[] connections = { 1 };

		private GridBagLayout gridBag = new GridBagLayout();

		private GridBagConstraints gbc = new GridBagConstraints();

		private Container pane = new JPanel(gridBag);

		private final static int TEXTBOX_WIDTH = 10;

		private UserNameDialog() {
			super(parent, true);

			Action okAction = new AbstractAction(Resources.get("OK")) {
				// canceled must be cleared before the getters are called, or they would return
				// empty strings. A failed sign-on shows a message and keeps the dialog open.
				public void actionPerformed(ActionEvent e) {
					canceled = false;
					
					userName = getUserName();
					passWord = getPassWord();
					if (validIseriesSignon(iseriesServer, pref)) {
						dispose();
					} else {
						JOptionPane.showMessageDialog(passwordControl,
								"Invalid Signon");
					}
				}
			};

			Action cancelAction = new AbstractAction(Resources.get("CANCEL")) {
				public void actionPerformed(ActionEvent e) {
					userName = "";
					passWord = "";
					dispose();
				}
			};

			setResizable(false);
			setTitle(Resources.get("USER_DIALOG_NAME"));
			getContentPane().add(pane);

			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 1.0;
			gbc.gridwidth = 1;
			gbc.insets = new Insets(5, 10, 0, 0);

			gbc.weightx = 0.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.insets = new Insets(5, 10, 0, 10);
			// The first row spans the full width and names the logical system being signed on to.
			addComponent(new JLabel(Resources.get("SYSTEMENV") + " : "
					+ infiniumLogicalSystemName));

			userControl = new JTextField(TEXTBOX_WIDTH);
			passwordControl = new JPasswordField(TEXTBOX_WIDTH);
			passwordControl.setEchoChar('*');
			addLabelAndComponent("USER_NAME", userControl);
			addLabelAndComponent("PASSWORD", passwordControl);

			rememberButton = new JCheckBox(Resources.get("LABEL_REMEMBER"));
			rememberButton.setSelected(false);
			addComponent(rememberButton);

			Container buttonPane = Box.createHorizontalBox();
			buttonPane.add(Box.createHorizontalStrut(10));
			buttonPane.add(Box.createHorizontalGlue());

			JButton loginButton = new JButton(okAction);

			buttonPane.add(loginButton);
			buttonPane.add(Box.createHorizontalStrut(5));
			buttonPane.add(new JButton(cancelAction));
			buttonPane.add(Box.createHorizontalStrut(5));

			gbc.anchor = GridBagConstraints.CENTER;
			gbc.weightx = 1.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			addComponent(buttonPane);
			// Pressing Enter triggers OK.
			getRootPane().setDefaultButton(loginButton);
			pack();
		}

		/**
		 * The label takes one cell and the component takes the rest of the row, so each call adds
		 * one row.
		 */
		private void addLabelAndComponent(String resourceName,
				Component component) {
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 1.0;
			gbc.gridwidth = 1;
			gbc.insets = new Insets(5, 10, 0, 0);
			addComponent(new JLabel(Resources.get(resourceName)));

			gbc.weightx = 0.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.insets = new Insets(5, 10, 0, 10);
			addComponent(component);
		}

		/**
		 * GridBagLayout.setConstraints stores a copy of the constraints, which is what allows the
		 * shared gbc to be changed between components.
		 */
		private void addComponent(Component component) {
			gridBag.setConstraints(component, gbc);
			pane.add(component);
		}

		/**
		 * Get if the check box is enabled.
		 */
		private boolean isRemember() {
			return rememberButton.isSelected();
		}

		/**
		 * If user click Ok, returns the entered username, Else return empty
		 * string.
		 */
		private String getUserName() {
			if (!canceled) {
				return (userControl.getText());
			} else {
				return ("");
			}
		}

		/**
		 * If user click Ok, returns the entered password, Else return empty
		 * string.
		 */
		private String getPassWord() {
			if (!canceled) {
				char[] passwordArray = passwordControl.getPassword();
				return (new String(passwordArray));
			}
			return ("");
		}

	}

	/**
	 * Modal dialog that changes the password through the AS400 object held in server. Unlike
	 * UserNameDialog, canceled starts as false, so the getters return the typed text after OK and
	 * "" only after cancel.
	 */
	private class PasswordDialog extends JDialog {
		private JPasswordField passwordOldControl;

		private JPasswordField passwordNewControl;

		private JPasswordField verifyNewPasswordControl;

		private boolean canceled = false;

		private char[] connections = { 1 };

		private GridBagLayout gridBag = new GridBagLayout();

		private GridBagConstraints gbc = new GridBagConstraints();

		private Container pane = new JPanel(gridBag);

		private final static int TEXTBOX_WIDTH = 10;

		private PasswordDialog() {

			super(parent, true);
			Action okAction = new AbstractAction(Resources.get("OK")) {
				// The change is made on the server only when both new-password fields match.
				// Security or I/O errors show the server message and keep the dialog open for
				// another try.
				public void actionPerformed(ActionEvent e) {
					if (verifyNewPassword()) {
						try {
							server.changePassword(getOldPassword(),
									getNewPassword());
							canceled = false;
							dispose();
						} catch (AS400SecurityException e1) {
							System.out.println(e1.getMessage());
							String errMessage = e1.getMessage();
							JOptionPane.showMessageDialog(passwordNewControl,
									errMessage);
						} catch (IOException e1) {
							System.out.println(e1.getMessage());
							String errMessage = e1.getMessage();
							JOptionPane.showMessageDialog(passwordNewControl,
									errMessage);
						}
					} else
						JOptionPane.showMessageDialog(passwordNewControl,
								Resources.get("New_Password_Error"));

				}
			};

			Action cancelAction = new AbstractAction(Resources.get("CANCEL")) {
				public void actionPerformed(ActionEvent e) {
					canceled = true;
					dispose();
				}
			};

			setResizable(false);
			setTitle(Resources.get("USER_DIALOG_NAME"));
			getContentPane().add(pane);

			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 1.0;
			gbc.gridwidth = 1;
			gbc.insets = new Insets(5, 10, 0, 0);

			gbc.weightx = 0.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.insets = new Insets(5, 10, 0, 10);
			addComponent(new JLabel(Resources.get("SYSTEMENV") + " : "
					+ infiniumLogicalSystemName));

			passwordOldControl = new JPasswordField(TEXTBOX_WIDTH);
			passwordOldControl.setEchoChar('*');

			passwordNewControl = new JPasswordField(TEXTBOX_WIDTH);
			passwordNewControl.setEchoChar('*');

			verifyNewPasswordControl = new JPasswordField(TEXTBOX_WIDTH);
			verifyNewPasswordControl.setEchoChar('*');

			addLabelAndComponent("OLD_PASSWORD", passwordOldControl);
			addLabelAndComponent("NEW_PASSWORD", passwordNewControl);
			addLabelAndComponent("VERIFY_NEW_PASSWORD",
					verifyNewPasswordControl);

			Container buttonPane = Box.createHorizontalBox();
			buttonPane.add(Box.createHorizontalStrut(10));
			buttonPane.add(Box.createHorizontalGlue());

			JButton loginButton = new JButton(okAction);

			buttonPane.add(loginButton);
			buttonPane.add(Box.createHorizontalStrut(5));
			buttonPane.add(new JButton(cancelAction));
			buttonPane.add(Box.createHorizontalStrut(5));

			gbc.anchor = GridBagConstraints.CENTER;
			gbc.weightx = 1.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			addComponent(buttonPane);
			getRootPane().setDefaultButton(loginButton);
			pack();
		}

		private void addLabelAndComponent(String resourceName,
				Component component) {
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 1.0;
			gbc.gridwidth = 1;
			gbc.insets = new Insets(5, 10, 0, 0);
			addComponent(new JLabel(Resources.get(resourceName)));

			gbc.weightx = 0.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.insets = new Insets(5, 10, 0, 10);
			addComponent(component);
		}

		private void addComponent(Component component) {
			gridBag.setConstraints(component, gbc);
			pane.add(component);
		}

		private String getOldPassword() {
			if (!canceled) {
				char[] passwordArray = passwordOldControl.getPassword();
				return (new String(passwordArray));
			}
			return ("");
		}

		private String getNewPassword() {
			if (!canceled) {
				char[] passwordArray = passwordNewControl.getPassword();
				return (new String(passwordArray));
			}
			return ("");
		}

		/**
		 * Compares the new and verify fields as strings, and returns true once the dialog is
		 * canceled.
		 */
		private boolean verifyNewPassword() {
			if (!canceled) {
				char[] passwordNewArray = passwordNewControl.getPassword();
				char[] passwordNewVerifyArray = verifyNewPasswordControl
						.getPassword();
				String newPassword = new String(passwordNewArray);
				String verifyPassword = new String(passwordNewVerifyArray);
				if (newPassword.equals(verifyPassword))
					return true;
				else
					return false;
			}
			return (true);
		}
	}
}
