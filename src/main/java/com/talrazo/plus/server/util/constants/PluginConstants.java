/*
 * Builds two lookup tables for plugin error handling from hard-coded text. Every phrase is
 * normalized by lowercasing and stripping non-word characters, so "HTTP Error 404" becomes
 * httperror404. The alias table maps the normalized forms of message variants to one canonical
 * normalized phrase. The details table maps each canonical phrase to a Properties set of dotted
 * key strings plus a help link. Both static tables are built at class initialization through
 * getInstance and exposed read-only.
 */
package com.talrazo.plus.server.util.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PluginConstants
{
	public static final int PLUGIN_INVENTORY_CONFIG_ERROR = 0x2;
	public static final Long FIVE_MIN_POLL_INTERVAL = 5L;
	public static final Integer DEFAULT_SCRIPT_TIMEOUT = 50;

	/**
	 * Alias table: every value it holds is a key of pluginerrors, checked entry by entry. Because
	 * it is wrapped unmodifiable, a put on it throws UnsupportedOperationException.
	 */
	public static Map<String, String> pluginerrorkeys = Collections.unmodifiableMap(PluginConstants.getInstance().loadPluginErrorKeys());
	/**
	 * Details table, keyed by normalized canonical phrase and built once at class initialization
	 * like the alias table.
	 */
	public static Map<String, Properties> pluginerrors = Collections.unmodifiableMap(PluginConstants.getInstance().loadPluginErrors());

	private static PluginConstants constants = null;

	/**
	 * Creates the instance on first call, and the static map initializers above are the first
	 * callers.
	 */
	public static PluginConstants getInstance()
	{
		if (constants == null)
		{
			constants = new PluginConstants();
		}
		return constants;
	}

	/**
	 * Each block normalizes a canonical phrase into the map key and stores helpmsg, errorcode and
	 * helplink. Only the module-not-installed entry also stores errormsg. All seventeen keys
	 * differ, so no put replaces an earlier entry.
	 */
	public HashMap<String, Properties> loadPluginErrors()
	{
		HashMap<String, Properties> map = new HashMap<String, Properties>();

		// Most entries append a fragment to the first base link, while the two Windows script
		// entries use the second link with no fragment.
		String helplink = "https://www.talrazo.com/help/admin/adding-a-monitor/plugins/plugins-error-handling.html";
		String helplink_windows = "https://support.talrazo.com/portal/en/kb/articles/possible-reasons-why-my-windows-plugin-is-not-added-to-my-site24x7-account";

		Properties prop = new Properties();
		// The angle brackets and spaces are stripped, giving modulenotinstalled. No alias in
		// loadPluginErrorKeys points to this key.
		String errkey = "<Module not installed>".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		prop.put("errormsg", "plugin.module.error.msg");
		prop.put("helpmsg", "plugin.module.error.fix");
		prop.put("helplink", helplink + "#module-not-installed");
		prop.put("errorcode", "plugin.module.error.code");
		map.put(errkey, prop);

		prop = new Properties();
		// Gives connectionerror, the same key the alias "Connection Error" yields, because case is
		// folded before stripping.
		errkey = "connection error".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		prop.put("helpmsg", "plugin.connection.error.fix");
		prop.put("helplink", helplink + "#connection-error");
		prop.put("errorcode", "plugin.connection.error.code");
		map.put(errkey, prop);

		prop = new Properties();
		errkey = "HTTP Error 404".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		prop.put("helpmsg", "plugin.http.404.error.fix");
		prop.put("helplink", helplink + "#http-error-404");
		prop.put("errorcode", "plugin.http.404.error.code");
		map.put(errkey, prop);

		prop = new Properties();
		errkey = "HTTP Error 401".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		prop.put("helpmsg", "plugin.http.401.error.fix");
		prop.put("helplink", helplink + "#http-error-401");
		prop.put("errorcode", "plugin.http.401.error.code");
		map.put(errkey, prop);

		prop = new Properties();
		errkey = "HTTP Error 403".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		prop.put("helpmsg", "plugin.http.403.error.fix");
		prop.put("helplink", helplink + "#http-error-403");
		prop.put("errorcode", "plugin.http.403.error.code");
		map.put(errkey, prop);

		prop = new Properties();
		// Target of three aliases: "Invalid version", "Register with higher version" and "Invalid
		// monitor type". Its helplink fragment is not named after its key phrase.
		errkey = "Register with higher version".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		prop.put("helpmsg", "plugin.higherversion.error.fix");
		prop.put("helplink", helplink + "#invalid-monitor-type");
		prop.put("errorcode", "plugin.higherversion.error.code");
		map.put(errkey, prop);

		prop = new Properties();
		errkey = "Execution error".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		prop.put("helpmsg", "plugin.execution.error.fix");
		prop.put("errorcode", "plugin.execution.error.code");
		prop.put("helplink", helplink + "#execution-error");
		map.put(errkey, prop);

		prop = new Properties();
		errkey = "plugin file type not supported".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		prop.put("helpmsg", "plugin.format.error.fix");
		prop.put("errorcode", "plugin.format.error.code");
		prop.put("helplink", helplink + "#type-not-supported");
		map.put(errkey, prop);

		prop = new Properties();
		errkey = "plugin file not found".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		prop.put("helpmsg", "plugin.filenotfound.error.fix");
		prop.put("errorcode", "plugin.filenotfound.error.code");
		prop.put("helplink", helplink + "#file-not-found");
		map.put(errkey, prop);

		prop = new Properties();
        // Reuses the helpmsg key of the file-not-found entry but carries its own errorcode.
        errkey = "No separate folder".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
        prop.put("helpmsg", "plugin.filenotfound.error.fix");
        prop.put("errorcode", "plugin.folder.error.code");
        prop.put("helplink", helplink + "#folder-not-found");
        map.put(errkey, prop);

		prop = new Properties();
		// Normalizes to runningscriptsisdisabledonthissystem, a key that also serves as its own
		// alias.
		errkey = "running scripts is disabled on this system".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		prop.put("helpmsg", "plugin.policy.windows.error.fix");
		prop.put("errorcode", "plugin.policy.windows.error.code");
		prop.put("helplink", helplink_windows);
		map.put(errkey, prop);

		prop = new Properties();
		errkey = "ConvertTo-Json is not recognized".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		prop.put("helpmsg", "plugin.windows.json.error.fix");
		prop.put("errorcode", "plugin.windows.json.error.code");
		prop.put("helplink", helplink_windows);
		map.put(errkey, prop);

		prop = new Properties();
		errkey = "Plugin execution timed out".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		prop.put("helpmsg", "plugin.execution.timeout.error.fix");
		prop.put("errorcode", "plugin.execution.timeout.error.code");
		prop.put("helplink", helplink + "#plugin-execution-timed-out");
		map.put(errkey, prop);

		prop = new Properties();
		// The colon is dropped along with the spaces, giving syntaxerrorendoffileunexpected.
		errkey = "Syntax error: end of file unexpected".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		prop.put("helpmsg", "plugin.endoffile.error.fix");
		prop.put("errorcode", "plugin.endoffile.error.code");
		prop.put("helplink", helplink + "#syntax-error-end-of-file-unexpected");
		map.put(errkey, prop);

		prop = new Properties();
		errkey = "No plugin versions available".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		prop.put("helpmsg", "plugin.pluginversion.error.fix");
		prop.put("errorcode", "plugin.pluginversion.error.code");
		prop.put("helplink", helplink + "#no-plugin-versions-available");
		map.put(errkey, prop);

		prop = new Properties();
		errkey = "Permission denied".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		prop.put("helpmsg", "plugin.permission.error.fix");
		prop.put("errorcode", "plugin.permission.error.code");
		prop.put("helplink", helplink + "#permission-denied");
		map.put(errkey, prop);

		prop = new Properties();
		errkey = "Error message not configured".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		prop.put("helpmsg", "plugin.error.msg.error.fix");
		prop.put("errorcode", "plugin.error.msg.error.code");
		prop.put("helplink", helplink + "#error-message-not-configured");
		map.put(errkey, prop);

		return map;
	}

	/**
	 * Maps the normalized form of each known message variant to a normalized canonical phrase that
	 * keys pluginerrors. The case of a canonical phrase may differ from the one used there, as
	 * with "Execution Error" and "Execution error", because normalization folds case. If two
	 * variants normalized alike, the one added later would win, since HashMap.put overwrites.
	 */
	public HashMap<String, String> loadPluginErrorKeys()
	{
		HashMap<String, String> keyMap = new HashMap<String, String>();
		String error = "plugin file type not supported".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		// Neither variant normalizes to pluginfiletypenotsupported itself, so that exact phrase
		// has no alias entry.
		List<String> keys = Arrays.asList("Plugin type not supported", "the plugin format not supported");
		mapErrorKeys(keyMap, keys, error);

		error = "Connection Error".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		keys = Arrays.asList("Connection Error", "[Errno 111] Connection refused", "failed to read from socket");
		// "[Errno 111] Connection refused" becomes errno111connectionrefused. The variant
		// "Connection Error" normalizes to the canonical key, so that key maps to itself.
		mapErrorKeys(keyMap, keys, error);

		error = "plugin file not found".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		keys = Arrays.asList("no plugin found in the directory", "plugin file and directory name is different", "plugin file name is not matched with directory name");
		mapErrorKeys(keyMap, keys, error);

		error = "HTTP Error 404".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		// Underscore counts as a word character and survives, while the minus sign is dropped. So
		// the last variant becomes error_codeurlerrorerrno2nameorservicenotknown.
		keys = Arrays.asList("error_code: http error 404", "http error 404: object not found", "HTTP Error 404: Not Found", "Error_code : URL Error [Errno -2] Name or service not known");
		mapErrorKeys(keyMap, keys, error);

		error = "HTTP Error 401".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		keys = Arrays.asList("HAProxy stats url has HTTP Error 401", "Error_code: HTTP Error 401");
		mapErrorKeys(keyMap, keys, error);

		error = "HTTP Error 403".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		keys = Arrays.asList("Haproxy stats url has HTTP Error 403", "Error_code: HTTP Error 403", "HTTP Error 403: Forbidden");
		mapErrorKeys(keyMap, keys, error);

		error = "running scripts is disabled on this system".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		// A single-variant list maps the normalized phrase to itself, so text matching the
		// canonical phrase exactly resolves directly.
		keys = Arrays.asList("running scripts is disabled on this system");
		mapErrorKeys(keyMap, keys, error);

		error = "ConvertTo-Json is not recognized".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		keys = Arrays.asList("ConvertTo-Json is not recognized");
		mapErrorKeys(keyMap, keys, error);

		error = "Plugin execution timed out".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		keys = Arrays.asList("Plugin execution timed out");
		mapErrorKeys(keyMap, keys, error);

		error = "Syntax error: end of file unexpected".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		keys = Arrays.asList("Syntax error: end of file unexpected");
		mapErrorKeys(keyMap, keys, error);

		error = "No plugin versions available".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		keys = Arrays.asList("No plugin versions available");
		mapErrorKeys(keyMap, keys, error);

		error = "Permission denied".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		keys = Arrays.asList("Permission denied");
		mapErrorKeys(keyMap, keys, error);

		error = "Error message not configured".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		keys = Arrays.asList("Error message not configured");
		mapErrorKeys(keyMap, keys, error);

		error = "Register with higher version".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
		keys = Arrays.asList("Invalid version", "Register with higher version", "Invalid monitor type");
		mapErrorKeys(keyMap, keys, error);

		error = "Execution Error".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
        // Output that isn't JSON is grouped under the execution error entry.
        keys = Arrays.asList("Execution Error", "Output is not in json format");
        mapErrorKeys(keyMap, keys, error);

        error = "No separate folder".toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
        // The variant text is longer than the canonical phrase it maps to, noseparatefolder.
        keys = Arrays.asList("plugin file is not in a separate folder");
        mapErrorKeys(keyMap, keys, error);
		return keyMap;
	}

	/**
	 * Mutates keyMap in place, normalizing each variant with the same steps used for the canonical
	 * phrases. Variants differing only in case, spacing or punctuation therefore collapse to one
	 * key. The error argument is stored as passed, so callers hand it in already normalized.
	 */
	public static void mapErrorKeys(HashMap<String, String> keyMap, List<String> keys, String error)
	{
		for (String key : keys)
		{
			keyMap.put(key.toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", ""), error);
		}
	}
}
