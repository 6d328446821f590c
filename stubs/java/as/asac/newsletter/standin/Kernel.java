/**
 * Liferay stand-in: the kernel facades this module reaches (Language, Localization, JSON, Props,
 * PrefsProps, File, MIME types, HTML parser, captcha, index writer, indexer registry), each with
 * only the members called, doing the real work.
 */
package as.asac.newsletter.standin;

import com.liferay.captcha.provider.CaptchaProvider;
import com.liferay.portal.kernel.captcha.Captcha;
import com.liferay.portal.kernel.captcha.CaptchaTextException;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactory;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactory;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.search.Document;
import com.liferay.portal.kernel.search.IndexWriterHelper;
import com.liferay.portal.kernel.search.Indexer;
import com.liferay.portal.kernel.search.IndexerRegistry;
import com.liferay.portal.kernel.util.File;
import com.liferay.portal.kernel.util.FileUtil;
import com.liferay.portal.kernel.util.HtmlParser;
import com.liferay.portal.kernel.util.Localization;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.MimeTypes;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PrefsProps;
import com.liferay.portal.kernel.util.PrefsPropsUtil;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.PortletRequest;

import javax.servlet.http.HttpServletRequest;

import org.jsoup.Jsoup;

public class Kernel {

	public static final Locale[] LOCALES = {Locale.US, new Locale("es", "ES")};

	/**
	 * The documents the index writer holds, by UID.
	 */
	public static final Map<String, Document> documents = new ConcurrentHashMap<>();

	public static void install() {
		LogFactoryUtil.setLogFactory(Proxies.of(LogFactory.class, new LogFactoryStandIn()));
		PropsUtil.setProps(Proxies.of(Props.class, new PropsStandIn()));
		StandIn.facade(PrefsPropsUtil.class, Proxies.of(PrefsProps.class, new PrefsPropsStandIn()));
		StandIn.facade(LanguageUtil.class, Proxies.of(Language.class, new LanguageStandIn()));
		StandIn.facade(LocalizationUtil.class, Proxies.of(Localization.class, new LocalizationStandIn()));
		StandIn.facade(JSONFactoryUtil.class, Proxies.of(JSONFactory.class, new JSONFactoryStandIn()));
		StandIn.facade(FileUtil.class, Proxies.of(File.class, new FileStandIn()));
		StandIn.facade(
			com.liferay.portal.kernel.util.FastDateFormatFactoryUtil.class,
			Proxies.of(
				com.liferay.portal.kernel.util.FastDateFormatFactory.class,
				new Object() {

					public java.text.Format getSimpleDateFormat(String pattern) {
						return new java.text.SimpleDateFormat(pattern);
					}

				}));
		StandIn.register(MimeTypes.class, Proxies.of(MimeTypes.class, new MimeTypesStandIn()));
		StandIn.register(HtmlParser.class, Proxies.of(HtmlParser.class, new HtmlParserStandIn()));
		StandIn.register(
			CaptchaProvider.class,
			() -> Proxies.of(Captcha.class, new CaptchaStandIn()));
		StandIn.register(
			IndexWriterHelper.class,
			Proxies.of(IndexWriterHelper.class, new IndexWriterHelperStandIn()));
		StandIn.register(
			IndexerRegistry.class,
			Proxies.of(IndexerRegistry.class, new IndexerRegistryStandIn()));
	}

	/**
	 * The module's content/Language.properties.
	 */
	public static final ResourceBundle BUNDLE = _bundle();

	private static ResourceBundle _bundle() {
		try (InputStream inputStream = Kernel.class.getResourceAsStream(
				"/content/Language.properties")) {

			return new java.util.PropertyResourceBundle(
				new InputStreamReader(inputStream, StandardCharsets.UTF_8));
		}
		catch (IOException ioException) {
			throw new IllegalStateException(ioException);
		}
	}

	private static Object _unwrap(Object value) {
		if (value instanceof JSONObject) {
			return new org.json.JSONObject(value.toString());
		}
		else if (value instanceof JSONArray) {
			return new org.json.JSONArray(value.toString());
		}
		else if (value instanceof Locale) {
			return value.toString();
		}

		return value;
	}

	public static class CaptchaStandIn {

		public static final String CAPTCHA_TEXT = "CAPTCHA_TEXT";

		public void check(PortletRequest portletRequest) throws CaptchaTextException {
			Object text = Host.session.getAttribute(CAPTCHA_TEXT);

			Host.session.removeAttribute(CAPTCHA_TEXT);

			if ((text == null) ||
				!text.equals(ParamUtil.getString(portletRequest, "captchaText"))) {

				throw new CaptchaTextException();
			}
		}

		/**
		 * Always true here, whereas Liferay's captcha reports whether captchas are turned on in
		 * the portal settings.
		 */
		public boolean isEnabled(PortletRequest portletRequest) {
			return true;
		}

		/**
		 * Serves the text a simple captcha would draw, and keeps it in the session to check.
		 */
		public void serveImage(
				HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
			throws IOException {

			// Liferay's simple captcha answers with an image, but this stub writes the six
			// characters as plain text. A client can read them back and post them as captchaText.
			String text = UUID.randomUUID().toString().substring(0, 6);

			request.getSession().setAttribute(CAPTCHA_TEXT, text);
			response.setContentType("text/plain");
			response.getWriter().print(text);
		}

	}

	public static class FileStandIn {

		public java.io.File createTempFile() throws IOException {
			return java.io.File.createTempFile("standin", ".tmp");
		}

		public boolean delete(java.io.File file) {
			return file.delete();
		}

		/**
		 * With no dot in the name, lastIndexOf gives -1 and the whole name comes back, where
		 * Liferay's FileUtil returns an empty extension.
		 */
		public String getExtension(String fileName) {
			return fileName.substring(fileName.lastIndexOf('.') + 1);
		}

		public byte[] getBytes(java.io.File file) throws IOException {
			return Files.readAllBytes(file.toPath());
		}

		public void write(java.io.File file, String s) throws IOException {
			Files.write(file.toPath(), s.getBytes(StandardCharsets.UTF_8));
		}

	}

	public static class HtmlParserStandIn {

		public String extractText(String html) {
			return Jsoup.parse(html).text();
		}

	}

	public static class IndexerRegistryStandIn {

		public Indexer<?> getIndexer(String className) {
			for (Indexer<?> indexer : StandIn.get().getServices(Indexer.class, null)) {
				if (indexer.getClassName().equals(className)) {
					return indexer;
				}
			}

			return null;
		}

		public java.util.List<Object> getIndexerPostProcessors(Object indexerOrName) {
			return new java.util.ArrayList<>();
		}

		/**
		 * Gives null when no registered indexer matches, unlike Liferay, whose nullSafeGetIndexer
		 * hands back a dummy indexer that does nothing.
		 */
		public Indexer<?> nullSafeGetIndexer(Object classOrName) {
			return getIndexer(
				(classOrName instanceof Class) ? ((Class<?>)classOrName).getName() :
					(String)classOrName);
		}

	}

	public static class IndexWriterHelperStandIn {

		/**
		 * Only the UID keys the shared documents map; companyId and commit are ignored, and
		 * nothing reaches a search engine.
		 */
		public void deleteDocument(long companyId, String uid, boolean commit) {
			documents.remove(uid);
		}

		public boolean isIndexReadOnly() {
			return false;
		}

		public boolean isIndexReadOnly(String className) {
			return false;
		}

		public void updateDocument(long companyId, Document document) {
			documents.put(document.getUID(), document);
		}

		public void updateDocuments(
			long companyId, Collection<Document> documents, boolean commit) {

			for (Document document : documents) {
				updateDocument(companyId, document);
			}
		}

	}

	public static class JSONFactoryStandIn {

		public JSONArray createJSONArray() {
			return JSONArrayStandIn.wrap(new org.json.JSONArray());
		}

		public JSONArray createJSONArray(String json) {
			return JSONArrayStandIn.wrap(new org.json.JSONArray(json.isEmpty() ? "[]" : json));
		}

		public JSONObject createJSONObject() {
			return JSONObjectStandIn.wrap(new org.json.JSONObject());
		}

		public JSONObject createJSONObject(String json) {
			return JSONObjectStandIn.wrap(new org.json.JSONObject(json));
		}

	}

	public static class JSONArrayStandIn {

		public static JSONArray wrap(org.json.JSONArray jsonArray) {
			JSONArrayStandIn standIn = new JSONArrayStandIn(jsonArray);

			standIn._proxy = Proxies.of(JSONArray.class, standIn);

			return standIn._proxy;
		}

		public JSONObject getJSONObject(int index) {
			return JSONObjectStandIn.wrap(_jsonArray.getJSONObject(index));
		}

		public String getString(int index) {
			return _jsonArray.getString(index);
		}

		public int length() {
			return _jsonArray.length();
		}

		public JSONArray put(Object value) {
			_jsonArray.put(_unwrap(value));

			return _proxy;
		}

		@Override
		public String toString() {
			return _jsonArray.toString();
		}

		private JSONArrayStandIn(org.json.JSONArray jsonArray) {
			_jsonArray = jsonArray;
		}

		private final org.json.JSONArray _jsonArray;
		private JSONArray _proxy;

	}

	public static class JSONObjectStandIn {

		public static JSONObject wrap(org.json.JSONObject jsonObject) {
			JSONObjectStandIn standIn = new JSONObjectStandIn(jsonObject);

			standIn._proxy = Proxies.of(JSONObject.class, standIn);

			return standIn._proxy;
		}

		public Object get(String key) {
			return _jsonObject.opt(key);
		}

		public boolean getBoolean(String key) {
			return _jsonObject.optBoolean(key);
		}

		/**
		 * Throws org.json's JSONException when the key is missing or holds no array, whereas
		 * Liferay's JSONObject returns null.
		 */
		public JSONArray getJSONArray(String key) {
			return JSONArrayStandIn.wrap(_jsonObject.getJSONArray(key));
		}

		public long getLong(String key) {
			return _jsonObject.optLong(key);
		}

		public String getString(String key) {
			return _jsonObject.optString(key);
		}

		public boolean has(String key) {
			return _jsonObject.has(key);
		}

		public int length() {
			return _jsonObject.length();
		}

		public JSONObject put(String key, Object value) {
			_jsonObject.put(key, _unwrap(value));

			return _proxy;
		}

		@Override
		public String toString() {
			return _jsonObject.toString();
		}

		private JSONObjectStandIn(org.json.JSONObject jsonObject) {
			_jsonObject = jsonObject;
		}

		private final org.json.JSONObject _jsonObject;
		private JSONObject _proxy;

	}

	public static class LanguageStandIn {

		/**
		 * The request, and the locale in the overloads below, are ignored: every lookup goes to
		 * the module's own Language.properties, not to the bundle for the user's language.
		 */
		public String format(HttpServletRequest request, String key, Object[] arguments) {
			return format(BUNDLE, key, arguments);
		}

		public String format(Locale locale, String key, Object argument) {
			return format(BUNDLE, key, new Object[] {argument});
		}

		public String format(ResourceBundle resourceBundle, String key, Object argument) {
			return format(resourceBundle, key, new Object[] {argument});
		}

		public String format(
			ResourceBundle resourceBundle, String key, Object[] arguments) {

			return MessageFormat.format(
				get(resourceBundle, key).replace("'", "''"), arguments);
		}

		public String get(HttpServletRequest request, String key) {
			return get(BUNDLE, key);
		}

		public String get(Locale locale, String key) {
			return get(BUNDLE, key);
		}

		public String get(ResourceBundle resourceBundle, String key) {
			if ((resourceBundle != null) && resourceBundle.containsKey(key)) {
				return resourceBundle.getString(key);
			}

			return BUNDLE.containsKey(key) ? BUNDLE.getString(key) : key;
		}

		public Locale[] getAvailableLocales() {
			return LOCALES;
		}

		public Locale[] getAvailableLocales(long groupId) {
			return LOCALES;
		}

		public String getLanguageId(Locale locale) {
			return locale.toString();
		}

		/**
		 * Accepts any locale, while Liferay only accepts those enabled for the portal.
		 */
		public boolean isAvailableLocale(Locale locale) {
			return true;
		}

	}

	/**
	 * Liferay's localization XML: <root available-locales="…" default-locale="…"><Key
	 * language-id="en_US">value</Key>…</root>.
	 */
	public static class LocalizationStandIn {

		public String getLocalization(String xml, String languageId) {
			return getLocalization(xml, languageId, true);
		}

		public String getLocalization(
			String xml, String languageId, boolean useDefault) {

			if ((xml == null) || !xml.startsWith("<?xml")) {
				return (xml == null) ? "" : xml;
			}

			Map<String, String> values = _values(xml);

			String value = values.get(languageId);

			if ((value == null) && useDefault) {
				Matcher matcher = _defaultPattern.matcher(xml);

				value = matcher.find() ? values.get(matcher.group(1)) : null;
			}

			return (value == null) ? "" : value;
		}

		public Map<Locale, String> getLocalizationMap(HttpServletRequest request, String parameter) {
			Map<Locale, String> map = new LinkedHashMap<>();

			for (Locale locale : LOCALES) {
				String value = request.getParameter(parameter + "_" + locale);

				if ((value == null) && (locale == LOCALES[0])) {
					value = request.getParameter(parameter);
				}

				if ((value != null) && !value.isEmpty()) {
					map.put(locale, value);
				}
			}

			return map;
		}

		public Map<Locale, String> getLocalizationMap(
			PortletRequest portletRequest, String parameter) {

			return getLocalizationMap(
				((com.liferay.portal.kernel.portlet.LiferayPortletRequest)portletRequest).
					getHttpServletRequest(),
				parameter);
		}

		public Map<Locale, String> getLocalizationMap(String xml) {
			Map<Locale, String> map = new LinkedHashMap<>();

			if ((xml != null) && xml.startsWith("<?xml")) {
				_values(xml).forEach(
					(languageId, value) -> map.put(
						Locale.forLanguageTag(languageId.replace('_', '-')), value));
			}

			return map;
		}

		/**
		 * The xml argument is ignored: the result is rebuilt from the map alone, with no
		 * available-locales attribute, instead of merging into the existing localizations as
		 * Liferay does.
		 */
		public String updateLocalization(
			Map<Locale, String> map, String xml, String key,
			String defaultLanguageId) {

			StringBuilder sb = new StringBuilder();

			for (Map.Entry<Locale, String> entry : map.entrySet()) {
				if ((entry.getValue() != null) && !entry.getValue().isEmpty()) {
					sb.append(
						"<" + key + " language-id=\"" + entry.getKey() + "\">" +
							entry.getValue().replace("&", "&amp;").replace("<", "&lt;") +
								"</" + key + ">");
				}
			}

			return "<?xml version='1.0' encoding='UTF-8'?><root default-locale=\"" +
				defaultLanguageId + "\">" + sb + "</root>";
		}

		private Map<String, String> _values(String xml) {
			Map<String, String> values = new LinkedHashMap<>();
			Matcher matcher = _valuePattern.matcher(xml);

			while (matcher.find()) {
				values.put(
					matcher.group(2),
					matcher.group(3).replace("&lt;", "<").replace("&amp;", "&"));
			}

			return values;
		}

		private final Pattern _defaultPattern = Pattern.compile(
			"default-locale=\"([^\"]*)\"");
		private final Pattern _valuePattern = Pattern.compile(
			"<(\\w+) language-id=\"([^\"]*)\">(.*?)</\\1>", Pattern.DOTALL);

	}

	/**
	 * Warnings and errors go to standard error, debug lines too with -Dstandin.debug.
	 */
	public static class LogFactoryStandIn {

		public Log getLog(Class<?> clazz) {
			return getLog(clazz.getName());
		}

		public Log getLog(String name) {
			boolean debug = System.getProperty("standin.debug") != null;

			return (Log)java.lang.reflect.Proxy.newProxyInstance(
				Kernel.class.getClassLoader(), new Class<?>[] {Log.class},
				(proxy, method, args) -> {
					String level = method.getName();

					if (level.startsWith("is")) {
						return debug || level.matches("is(Warn|Error|Fatal)Enabled");
					}
					else if (level.matches("warn|error|fatal") || debug) {
						System.err.println(level + " " + name + ": " + args[0]);

						if ((args[args.length - 1] instanceof Throwable) && debug) {
							((Throwable)args[args.length - 1]).printStackTrace();
						}
					}

					return null;
				});
		}

	}

	public static class MimeTypesStandIn {

		/**
		 * Knows only .csv; any other name gives application/octet-stream, where Liferay detects
		 * the type from many known extensions.
		 */
		public String getContentType(String fileName) {
			return fileName.endsWith(".csv") ? "text/csv" : "application/octet-stream";
		}

	}

	public static class PrefsPropsStandIn {

		/**
		 * companyId is ignored and no portal preference is read: the value is the JVM system
		 * property of that key, falling back to a fixed address.
		 */
		public String getString(long companyId, String key) {
			return System.getProperty(key, "test@liferay.com");
		}

	}

	public static class PropsStandIn {

		public boolean contains(String key) {
			return _properties.containsKey(key);
		}

		public String get(String key) {
			return _properties.getProperty(key);
		}

		/**
		 * The filter is ignored; values come straight from the JVM system properties.
		 */
		public String get(String key, com.liferay.portal.kernel.configuration.Filter filter) {
			return get(key);
		}

		public String[] getArray(String key) {
			String value = get(key);

			return (value == null) ? new String[0] : value.split(",");
		}

		public Properties getProperties() {
			return _properties;
		}

		private final Properties _properties = System.getProperties();

	}

}
