/**
 * Liferay stand-in: the portal's request side. It deploys the module's components from their
 * bnd descriptors (OSGI-INF), initializes its portlets with a portlet config and context as the
 * portal's portlet container does, and makes the action, render and resource requests the portal
 * would make, with a theme display for the seeded company, site, user and page. Portal, portlet
 * URLs, preferences, the item selector, the JSP renderer and the configuration provider are here
 * too, with only the members called.
 */
package as.asac.newsletter.standin;

import com.liferay.frontend.taglib.servlet.taglib.util.JSPRenderer;
import com.liferay.item.selector.ItemSelector;
import com.liferay.portal.configuration.module.configuration.ConfigurationProvider;
import com.liferay.portal.kernel.portlet.LiferayPortletConfig;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.LiferayPortletResponse;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.portlet.PortalPreferences;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactory;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletURLFactory;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.scheduler.TriggerFactory;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.InfrastructureUtil;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.WebKeys;

import aQute.bnd.annotation.metatype.Meta;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.portlet.WindowState;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hsqldb.jdbc.JDBCDataSource;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.mock.web.portlet.MockPortletPreferences;

/**
 * Boots once: it points the portal's data source at an in-memory HSQLDB, installs facades and
 * registered services, adds a portlet model for each of ADMIN and VIEWER, then deploys the module,
 * retrying components whose registration throws and finally calling init on each Portlet service
 * with a config proxy. Every action, render or resource call runs through an Exchange whose mock
 * HTTP request carries the shared session, the parameters and a fresh theme display. Request and
 * response proxies read from and write into that Exchange, so callers inspect its writer,
 * redirect, render parameters and the included path afterwards.
 */
public class Host {

	public static final String ADMIN = "as_asac_newsletter_web_NewsletterAdminPortlet";

	public static final String VIEWER = "as_asac_newsletter_web_NewsletterViewerPortlet";

	/**
	 * Boots the portal stand-in and deploys the module. Safe to call more than once.
	 */
	public static synchronized void boot() throws Exception {
		if (_booted) {
			return;
		}

		_booted = true;

		System.setProperty("index.date.format.pattern", "yyyyMMddHHmmss");

		JDBCDataSource dataSource = new JDBCDataSource();

		dataSource.setUrl("jdbc:hsqldb:mem:lportal;sql.syntax_mys=true");
		dataSource.setUser("SA");

		StandIn.facade(InfrastructureUtil.class, dataSource);

		Kernel.install();
		PortalServices.install();
		Mail.install();

		StandIn.facade(PortalUtil.class, Proxies.of(Portal.class, new PortalStandIn()));
		StandIn.facade(
			PortletURLFactoryUtil.class,
			Proxies.of(PortletURLFactory.class, new PortletURLFactoryStandIn()));
		StandIn.facade(
			PortletPreferencesFactoryUtil.class,
			Proxies.of(PortletPreferencesFactory.class, new PortletPreferencesFactoryStandIn()));

		StandIn.register(ItemSelector.class, Proxies.of(ItemSelector.class, new ItemSelectorStandIn()));
		StandIn.register(JSPRenderer.class, new JSPRendererStandIn());
		StandIn.register(
			ConfigurationProvider.class,
			Proxies.of(ConfigurationProvider.class, new ConfigurationProviderStandIn()));
		StandIn.register(TriggerFactory.class, Proxies.of(TriggerFactory.class, new Object()));
		StandIn.register(
			ServletContext.class, _servletContext, "osgi.web.symbolicname",
			"as.asac.newsletter.web");

		StandIn.facade(
			com.liferay.portal.kernel.service.PortletLocalServiceUtil.class,
			Proxies.of(
				com.liferay.portal.kernel.service.PortletLocalService.class,
				new Object() {

					public com.liferay.portal.kernel.model.PortletApp getPortletApp(
						String servletContextName) {

						return _portletApp;
					}

				}));

		StandIn.facade(
			com.liferay.portal.kernel.security.permission.ResourceActionsUtil.class,
			Proxies.of(
				com.liferay.portal.kernel.security.permission.ResourceActions.class,
				new Object() {

					public List<String> getModelResourceGroupDefaultActions(String name) {
						return Collections.emptyList();
					}

					public List<String> getModelResourceGuestDefaultActions(String name) {
						return Collections.emptyList();
					}

				}));

		StandIn.register(
			com.liferay.expando.kernel.util.ExpandoBridgeFactory.class,
			Proxies.of(
				com.liferay.expando.kernel.util.ExpandoBridgeFactory.class,
				new Object() {

					public com.liferay.expando.kernel.model.ExpandoBridge getExpandoBridge(
						long companyId, String className) {

						return Proxies.of(
							com.liferay.expando.kernel.model.ExpandoBridge.class,
							new Object() {

								public Map<String, java.io.Serializable> getAttributes() {
									return new HashMap<>();
								}

								public void setAttributes(Object attributes) {
								}

							});
					}

				}));

		for (String portletId : new String[] {ADMIN, VIEWER}) {
			_portletModels.put(
				portletId,
				Proxies.bean(
					com.liferay.portal.kernel.model.Portlet.class,
					new HashMap<>(
						Map.of(
							"portletId", portletId, "portletName", portletId, "rootPortletId",
							portletId, "portletApp", _portletApp)),
					null));

			StandIn.register(
				com.liferay.portal.kernel.model.Portlet.class, _portletModels.get(portletId),
				"javax.portlet.name", portletId);
		}

		_deploy();
	}

	public static ConfigurationAdmin configurationAdmin() {
		return StandIn.get().getService(ConfigurationAdmin.class);
	}

	public static ConfigurationProvider configurationProvider() {
		return StandIn.get().getService(ConfigurationProvider.class);
	}

	public static Exchange action(Exchange exchange) throws Exception {
		_portlets.get(exchange.portletId).processAction(
			exchange.request(ActionRequest.class), exchange.response(ActionResponse.class));

		return exchange;
	}

	public static Exchange render(String portletId, Map<String, String[]> parameters)
		throws Exception {

		Exchange exchange = new Exchange(portletId, PortletRequest.RENDER_PHASE, parameters);

		_portlets.get(portletId).render(
			exchange.request(RenderRequest.class), exchange.response(RenderResponse.class));

		return exchange;
	}

	public static Exchange resource(
			String portletId, String resourceId, Map<String, String[]> parameters)
		throws Exception {

		Exchange exchange = new Exchange(portletId, PortletRequest.RESOURCE_PHASE, parameters);

		exchange.resourceId = resourceId;

		((javax.portlet.ResourceServingPortlet)_portlets.get(portletId)).serveResource(
			exchange.request(ResourceRequest.class),
			exchange.response(ResourceResponse.class));

		return exchange;
	}

	/**
	 * The preferences a portlet keeps, as an admin sets them in the portlet's configuration.
	 */
	public static MockPortletPreferences preferences(String portletId) {
		return _preferences.computeIfAbsent(portletId, key -> new MockPortletPreferences());
	}

	/**
	 * The user's session, kept between requests as a browser keeps its cookie.
	 */
	public static final MockHttpSession session = new MockHttpSession();

	/**
	 * One request of the portal to a portlet and what came back.
	 */
	public static class Exchange {

		public final Map<String, File> files = new HashMap<>();
		public final MockHttpServletRequest httpServletRequest = new MockHttpServletRequest();
		public final MockHttpServletResponse httpServletResponse = new MockHttpServletResponse();
		public String included;
		public final String lifecycle;
		public final String portletId;
		public String redirect;
		public final Map<String, String[]> renderParameters = new LinkedHashMap<>();
		public String resourceId;
		public final StringWriter writer = new StringWriter();

		public Exchange(String portletId, String lifecycle, Map<String, String[]> parameters)
			throws Exception {

			this.portletId = portletId;
			this.lifecycle = lifecycle;

			httpServletRequest.setSession(session);
			httpServletRequest.setParameters(parameters);
			httpServletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay());
			httpServletRequest.setAttribute(WebKeys.PORTLET_ID, portletId);
			httpServletRequest.setAttribute("javax.portlet.config", _portletConfigs.get(portletId));
			httpServletRequest.setAttribute(WebKeys.CURRENT_URL, "/web/guest/home");
		}

		public List<String> errors() {
			List<String> errors = new ArrayList<>();
			PortletRequest portletRequest = request(LiferayPortletRequest.class);

			SessionErrors.iterator(portletRequest).forEachRemaining(errors::add);
			SessionErrors.clear(portletRequest);

			return errors;
		}

		public String getNamespace() {
			return "_" + portletId + "_";
		}

		public String output() {
			String text = writer.toString();

			if (text.isEmpty()) {
				text = new String(
					httpServletResponse.getContentAsByteArray(), StandardCharsets.UTF_8);
			}

			return text;
		}

		public <T> T request(Class<T> type) {
			if (_request == null) {
				_request = Proxies.of(
					LiferayPortletRequest.class, new RequestStandIn(this), type,
					UploadPortletRequest.class);
			}

			return type.cast(_request);
		}

		public <T> T response(Class<T> type) {
			if (_response == null) {
				_response = Proxies.of(
					LiferayPortletResponse.class, new ResponseStandIn(this), type);
			}

			return type.cast(_response);
		}

		private Object _request;
		private Object _response;

	}

	public static ThemeDisplay themeDisplay() throws Exception {
		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setCompany(PortalServices.company());
		themeDisplay.setLayout(PortalServices.layout());
		themeDisplay.setLanguageId("en_US");
		themeDisplay.setLocale(Locale.US);
		themeDisplay.setPlid(StandIn.PLID);
		themeDisplay.setPortalURL(System.getProperty("portal.url", "http://localhost:8080"));
		themeDisplay.setScopeGroupId(StandIn.GROUP_ID);
		themeDisplay.setSiteGroupId(StandIn.GROUP_ID);
		themeDisplay.setTimeZone(TimeZone.getTimeZone("UTC"));
		themeDisplay.setURLCurrent("/web/guest/home");
		themeDisplay.setUser(PortalServices.user());

		return themeDisplay;
	}

	public static class ConfigurationProviderStandIn {

		/**
		 * Each call reads the configuration by the class's OCD id and answers every method from
		 * its properties or the method's AD default. The value comes back as a String for String
		 * methods and as a Long parsed from its text for all others.
		 */
		public <T> T getSystemConfiguration(Class<T> clazz) throws Exception {
			Configuration configuration = configurationAdmin().getConfiguration(
				clazz.getAnnotation(Meta.OCD.class).id());

			Dictionary<String, Object> properties = configuration.getProperties();

			return clazz.cast(
				java.lang.reflect.Proxy.newProxyInstance(
					clazz.getClassLoader(), new Class<?>[] {clazz},
					(proxy, method, args) -> {
						Object value = (properties == null) ? null :
							properties.get(method.getName());

						if (value == null) {
							value = method.getAnnotation(Meta.AD.class).deflt();
						}

						return (method.getReturnType() == String.class) ?
							String.valueOf(value) : Long.valueOf(String.valueOf(value));
					}));
		}

	}

	public static class ItemSelectorStandIn {

		public javax.portlet.PortletURL getItemSelectorURL(
			Object factory, Object group, long groupId, String eventName,
			Object[] criteria) {

			return getItemSelectorURL(factory, eventName, criteria);
		}

		public javax.portlet.PortletURL getItemSelectorURL(
			Object factory, String eventName, Object[] criteria) {

			URLStandIn url = new URLStandIn(
				"com_liferay_item_selector_web_portlet_ItemSelectorPortlet",
				PortletRequest.RENDER_PHASE);

			url.setParameter("itemSelectedEventName", eventName);
			url.setParameter(
				"criteria",
				java.util.Arrays.stream(
					criteria
				).map(
					criterion -> criterion.getClass().getSimpleName()
				).collect(
					Collectors.joining(",")
				));

			return url.proxy();
		}

	}

	public static class JSPRendererStandIn extends JSPRenderer {

		@Override
		public void renderJSP(
			ServletContext servletContext, HttpServletRequest request,
			HttpServletResponse response, String path) {

			// Like the dispatcher above, it only records the path under INCLUDED and renders no
			// JSP output.
			request.setAttribute(INCLUDED, path);
		}

	}

	public static final String INCLUDED = "standin.included";

	public static class PortalStandIn {

		public void copyRequestParameters(
			ActionRequest actionRequest, ActionResponse actionResponse) {

			actionRequest.getParameterMap().forEach(
				(name, values) -> actionResponse.setRenderParameter(name, values));
		}

		/**
		 * Hands back any URL unchanged, unlike the portal, which can return null for a redirect
		 * whose host it does not allow.
		 */
		public String escapeRedirect(String url) {
			return url;
		}

		public long getClassNameId(Class<?> clazz) {
			return PortalServices.classNameId(clazz.getName());
		}

		public long getClassNameId(String className) {
			return PortalServices.classNameId(className);
		}

		public String getLayoutFullURL(Object themeDisplay) {
			return getPortalURL(null) + "/web/guest/home";
		}

		public String getLayoutFullURL(Object layout, Object themeDisplay) {
			return getLayoutFullURL(themeDisplay);
		}

		public long getCompanyId(Object request) {
			return StandIn.COMPANY_ID;
		}

		public String getCurrentURL(Object request) {
			return "/web/guest/home";
		}

		public String getLayoutURL(Object themeDisplay) {
			return getCurrentURL(themeDisplay);
		}

		public String getLayoutURL(Object layout, Object themeDisplay) {
			return getCurrentURL(themeDisplay);
		}

		public long getScopeGroupId(Object request) {
			return StandIn.GROUP_ID;
		}

		public com.liferay.portal.kernel.model.User getUser(Object request) {
			return PortalServices.user();
		}

		public String getPathContext() {
			return "";
		}

		public String getPathFriendlyURLPrivateGroup() {
			return "/group";
		}

		public String getPathFriendlyURLPrivateUser() {
			return "/user";
		}

		public String getPathFriendlyURLPublic() {
			return "/web";
		}

		public String getPathMain() {
			return "/c";
		}

		public String getComputerName() {
			return "localhost";
		}

		public HttpServletRequest getHttpServletRequest(PortletRequest portletRequest) {
			return ((LiferayPortletRequest)portletRequest).getHttpServletRequest();
		}

		public HttpServletResponse getHttpServletResponse(PortletResponse portletResponse) {
			return ((LiferayPortletResponse)portletResponse).getHttpServletResponse();
		}

		public LiferayPortletRequest getLiferayPortletRequest(PortletRequest portletRequest) {
			return (LiferayPortletRequest)portletRequest;
		}

		public LiferayPortletResponse getLiferayPortletResponse(
			PortletResponse portletResponse) {

			return (LiferayPortletResponse)portletResponse;
		}

		/**
		 * Always US English, where the portal takes the locale from the request's user and theme
		 * display.
		 */
		public Locale getLocale(HttpServletRequest request) {
			return Locale.US;
		}

		/**
		 * Returns the request itself, where the portal unwraps servlet request wrappers down to
		 * the original request.
		 */
		public HttpServletRequest getOriginalServletRequest(HttpServletRequest request) {
			return request;
		}

		/**
		 * Returns the given URL as is, where the portal builds the canonical form for the page and
		 * locale.
		 */
		public String getCanonicalURL(String completeURL, Object themeDisplay, Object layout) {
			return completeURL;
		}

		public String getCanonicalURL(
			String completeURL, Object themeDisplay, Object layout,
			boolean forceLayoutFriendlyURL) {

			return completeURL;
		}

		public String getPortalURL(Object request) {
			return System.getProperty("portal.url", "http://localhost:8080");
		}

		public String getPortletId(Object request) {
			return String.valueOf(
				(request instanceof PortletRequest) ?
					((PortletRequest)request).getAttribute(WebKeys.PORTLET_ID) :
						((HttpServletRequest)request).getAttribute(WebKeys.PORTLET_ID));
		}

		public String getPortletNamespace(String portletId) {
			return "_" + portletId + "_";
		}

		public UploadPortletRequest getUploadPortletRequest(PortletRequest portletRequest) {
			return (UploadPortletRequest)portletRequest;
		}

		/**
		 * A fixed user id, not read from the request or its session as the portal does.
		 */
		public long getUserId(HttpServletRequest request) {
			return StandIn.USER_ID;
		}

		public long getUserId(PortletRequest portletRequest) {
			return StandIn.USER_ID;
		}

	}

	public static class PortletPreferencesFactoryStandIn {

		public PortalPreferences getPortalPreferences(HttpServletRequest request) {
			return Proxies.of(PortalPreferences.class, new Object());
		}

		public PortalPreferences getPortalPreferences(PortletRequest portletRequest) {
			return getPortalPreferences((HttpServletRequest)null);
		}

	}

	public static class PortletURLFactoryStandIn {

		public LiferayPortletURL create(
			HttpServletRequest request, String portletId, Object layout,
			String lifecycle) {

			return new URLStandIn(portletId, lifecycle).proxy();
		}

		public LiferayPortletURL create(
			PortletRequest portletRequest, String portletId, long plid,
			String lifecycle) {

			URLStandIn url = new URLStandIn(portletId, lifecycle);

			url.plid = plid;

			return url.proxy();
		}

	}

	public static class RequestStandIn {

		public RequestStandIn(Exchange exchange) {
			_exchange = exchange;
		}

		public Object getAttribute(String name) {
			return _exchange.httpServletRequest.getAttribute(name);
		}

		public java.util.Enumeration<String> getAttributeNames() {
			return _exchange.httpServletRequest.getAttributeNames();
		}

		public File getFile(String name) {
			return _exchange.files.get(name);
		}

		public HttpServletRequest getHttpServletRequest() {
			return _exchange.httpServletRequest;
		}

		public String getLifecycle() {
			return _exchange.lifecycle;
		}

		public Locale getLocale() {
			return Locale.US;
		}

		public String getParameter(String name) {
			return _exchange.httpServletRequest.getParameter(name);
		}

		public Map<String, String[]> getParameterMap() {
			return _exchange.httpServletRequest.getParameterMap();
		}

		public java.util.Enumeration<String> getParameterNames() {
			return _exchange.httpServletRequest.getParameterNames();
		}

		public String[] getParameterValues(String name) {
			return _exchange.httpServletRequest.getParameterValues(name);
		}

		public long getPlid() {
			return StandIn.PLID;
		}

		public javax.portlet.RenderParameters getRenderParameters() {
			return Proxies.of(javax.portlet.RenderParameters.class, new Object() {

				public java.util.Set<String> getNames() {
					return getParameterMap().keySet();
				}

				public String getValue(String name) {
					return getParameter(name);
				}

				public String[] getValues(String name) {
					return getParameterValues(name);
				}

			});
		}

		public com.liferay.portal.kernel.model.Portlet getPortlet() {
			return _portletModels.get(_exchange.portletId);
		}

		public String getPortletName() {
			return _exchange.portletId;
		}

		public javax.portlet.PortletSession getPortletSession() {
			return getPortletSession(true);
		}

		/**
		 * The create flag is ignored and a session is always returned, where the portlet API may
		 * return null when create is false. Attributes go straight into the shared HTTP session
		 * without the portlet-scope namespacing that portlet containers apply by default.
		 */
		public javax.portlet.PortletSession getPortletSession(boolean create) {
			return new org.springframework.mock.web.portlet.MockPortletSession() {

				@Override
				public Object getAttribute(String name) {
					return session.getAttribute(name);
				}

				@Override
				public void removeAttribute(String name) {
					session.removeAttribute(name);
				}

				@Override
				public void setAttribute(String name, Object value) {
					session.setAttribute(name, value);
				}

			};
		}

		/**
		 * Always VIEW: edit and help modes never reach a portlet here.
		 */
		public PortletMode getPortletMode() {
			return PortletMode.VIEW;
		}

		public javax.portlet.PortletPreferences getPreferences() {
			return preferences(_exchange.portletId);
		}

		public String getResourceID() {
			return _exchange.resourceId;
		}

		public String getWindowID() {
			return _exchange.portletId;
		}

		public WindowState getWindowState() {
			return WindowState.NORMAL;
		}

		public void removeAttribute(String name) {
			_exchange.httpServletRequest.removeAttribute(name);
		}

		public void setAttribute(String name, Object value) {
			_exchange.httpServletRequest.setAttribute(name, value);
		}

		private final Exchange _exchange;

	}

	public static class ResponseStandIn {

		public ResponseStandIn(Exchange exchange) {
			_exchange = exchange;
		}

		public javax.portlet.ActionURL createActionURL() {
			return (javax.portlet.ActionURL)createLiferayPortletURL(
				PortletRequest.ACTION_PHASE);
		}

		public LiferayPortletURL createLiferayPortletURL(String lifecycle) {
			return new URLStandIn(_exchange.portletId, lifecycle).proxy();
		}

		public javax.portlet.RenderURL createRenderURL(Object copy) {
			return createRenderURL();
		}

		public javax.portlet.ActionURL createActionURL(Object copy) {
			return createActionURL();
		}

		public javax.portlet.RenderURL createRenderURL() {
			return (javax.portlet.RenderURL)createLiferayPortletURL(
				PortletRequest.RENDER_PHASE);
		}

		public javax.portlet.ResourceURL createResourceURL() {
			return (javax.portlet.ResourceURL)createLiferayPortletURL(
				PortletRequest.RESOURCE_PHASE);
		}

		public HttpServletResponse getHttpServletResponse() {
			return _exchange.httpServletResponse;
		}

		public String getNamespace() {
			return _exchange.getNamespace();
		}

		public java.io.OutputStream getPortletOutputStream() throws IOException {
			return _exchange.httpServletResponse.getOutputStream();
		}

		public PrintWriter getWriter() {
			return new PrintWriter(_exchange.writer, true);
		}

		/**
		 * Flushing, content length and title are ignored, and the response is never committed, so
		 * code that checks isCommitted before a redirect always goes ahead.
		 */
		public void flushBuffer() {
		}

		public void setContentLength(int length) {
		}

		public boolean isCommitted() {
			return false;
		}

		public void sendRedirect(String location) {
			_exchange.redirect = location;
		}

		public void setContentType(String contentType) {
			_exchange.httpServletResponse.setContentType(contentType);
		}

		public void setRenderParameter(String name, String value) {
			setRenderParameter(name, new String[] {value});
		}

		public void setRenderParameter(String name, String[] values) {
			_exchange.renderParameters.put(name, values);
		}

		public void setTitle(String title) {
		}

		private final Exchange _exchange;

	}

	/**
	 * A portlet URL as the portal writes it: the page, p_p_id, p_p_lifecycle and the namespaced
	 * parameters.
	 */
	public static class URLStandIn {

		public URLStandIn(String portletId, String lifecycle) {
			_portletId = portletId;
			_lifecycle = lifecycle;
		}

		public String getLifecycle() {
			return _lifecycle;
		}

		public String getParameter(String name) {
			String[] values = _parameters.get(name);

			return (values == null) ? null : values[0];
		}

		public Map<String, String[]> getParameterMap() {
			return _parameters;
		}

		public String getPortletId() {
			return _portletId;
		}

		public PortletMode getPortletMode() {
			return PortletMode.VIEW;
		}

		public javax.portlet.MutableRenderParameters getRenderParameters() {
			return Proxies.of(javax.portlet.MutableRenderParameters.class, this);
		}

		public java.util.Set<String> getNames() {
			return _parameters.keySet();
		}

		public String getValue(String name) {
			return getParameter(name);
		}

		public String[] getValues(String name) {
			return _parameters.get(name);
		}

		/**
		 * Returns null, unlike the portlet API, which returns the removed values.
		 */
		public String removeParameter(String name) {
			_parameters.remove(name);

			return null;
		}

		/**
		 * Returns null where the portlet API returns the previous value; setValues likewise
		 * returns null instead of the previous values.
		 */
		public String setValue(String name, String value) {
			setParameter(name, value);

			return null;
		}

		public String[] setValues(String name, String[] values) {
			setParameter(name, values);

			return null;
		}

		public WindowState getWindowState() {
			return _windowState;
		}

		public LiferayPortletURL proxy() {
			return Proxies.of(
				LiferayPortletURL.class, this, javax.portlet.RenderURL.class,
				javax.portlet.ActionURL.class, javax.portlet.ResourceURL.class);
		}

		public void setParameter(String name, String value) {
			setParameter(name, new String[] {value});
		}

		public void setParameter(String name, String[] values) {
			_parameters.put(name, values);
		}

		public void setParameters(Map<String, String[]> parameters) {
			_parameters.clear();
			_parameters.putAll(parameters);
		}

		public void setPortletId(String portletId) {
			_portletId = portletId;
		}

		/**
		 * The mode is dropped, so every URL stays in VIEW mode.
		 */
		public void setPortletMode(PortletMode portletMode) {
		}

		public void setResourceID(String resourceID) {
			_resourceID = resourceID;
		}

		public void setWindowState(WindowState windowState) {
			_windowState = windowState;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(
				System.getProperty("portal.url", "http://localhost:8080") +
					"/web/guest/home?p_l_id=" + plid + "&p_p_id=" + _portletId +
						"&p_p_lifecycle=" + _lifecycleCode() + "&p_p_state=" + _windowState);

			if (_resourceID != null) {
				sb.append("&p_p_resource_id=" + _resourceID);
			}

			_parameters.forEach(
				(name, values) -> {
					for (String value : values) {
						sb.append(
							"&_" + _portletId + "_" + name + "=" +
								URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
					}
				});

			return sb.toString();
		}

		public long plid = StandIn.PLID;

		private String _lifecycleCode() {
			if (_lifecycle.equals(PortletRequest.ACTION_PHASE)) {
				return "1";
			}

			return _lifecycle.equals(PortletRequest.RESOURCE_PHASE) ? "2" : "0";
		}

		private final String _lifecycle;
		private final Map<String, String[]> _parameters = new LinkedHashMap<>();
		private String _portletId;
		private String _resourceID;
		private WindowState _windowState = WindowState.NORMAL;

	}

	/**
	 * Registers each component the bnd descriptors of the module name, as the portal's SCR does,
	 * retrying those whose references are not there yet, then initializes the portlets.
	 */
	private static void _deploy() throws Exception {
		List<String> classNames = new ArrayList<>();
		URL url = Host.class.getClassLoader().getResource("OSGI-INF");
		Pattern pattern = Pattern.compile("<implementation class=\"([^\"]+)\"");

		try (java.util.stream.Stream<Path> paths = Files.list(Paths.get(url.toURI()))) {
			for (Path path : paths.sorted().collect(Collectors.toList())) {
				Matcher matcher = pattern.matcher(Files.readString(path));

				if (matcher.find()) {
					classNames.add(matcher.group(1));
				}
			}
		}

		for (int pass = 0; !classNames.isEmpty(); pass++) {
			List<String> waiting = new ArrayList<>();

			for (String className : classNames) {
				try {
					StandIn.get().registerInjectActivateService(Class.forName(className));
				}
				catch (RuntimeException runtimeException) {
					if (pass > 3) {
						throw runtimeException;
					}

					waiting.add(className);
				}
			}

			classNames = waiting;
		}

		org.osgi.framework.BundleContext bundleContext = StandIn.get().bundleContext();

		for (org.osgi.framework.ServiceReference<Portlet> serviceReference :
				bundleContext.getServiceReferences(Portlet.class, null)) {

			String portletId = (String)serviceReference.getProperty("javax.portlet.name");
			Portlet portlet = bundleContext.getService(serviceReference);

			_portlets.put(portletId, portlet);

			LiferayPortletConfig portletConfig = Proxies.of(
				LiferayPortletConfig.class,
				new PortletConfigStandIn(portletId, serviceReference));

			_portletConfigs.put(portletId, portletConfig);

			portlet.init(portletConfig);
		}
	}

	public static class PortletConfigStandIn {

		/**
		 * The init parameters are the portlet component's javax.portlet.init-param.* properties.
		 */
		public PortletConfigStandIn(
			String portletId, org.osgi.framework.ServiceReference<Portlet> serviceReference) {

			_portletId = portletId;

			for (String key : serviceReference.getPropertyKeys()) {
				if (key.startsWith(_INIT_PARAM)) {
					_initParameters.put(
						key.substring(_INIT_PARAM.length()),
						String.valueOf(serviceReference.getProperty(key)));
				}
			}
		}

		public String getInitParameter(String name) {
			return _initParameters.get(name);
		}

		public java.util.Enumeration<String> getInitParameterNames() {
			return Collections.enumeration(_initParameters.keySet());
		}

		public PortletContext getPortletContext() {
			return Proxies.of(PortletContext.class, new PortletContextStandIn());
		}

		public String getPortletId() {
			return _portletId;
		}

		public String getPortletName() {
			return _portletId;
		}

		/**
		 * The module's bundle, with the portlet's title under javax.portlet.title as the
		 * portal's portlet config gives it.
		 */
		public java.util.ResourceBundle getResourceBundle(Locale locale) {
			java.util.ResourceBundle bundle = Kernel.BUNDLE;

			return new java.util.ResourceBundle() {

				@Override
				public java.util.Enumeration<String> getKeys() {
					return bundle.getKeys();
				}

				@Override
				protected Object handleGetObject(String key) {
					if (key.startsWith("javax.portlet.")) {
						key = "javax.portlet.title." + _portletId;
					}

					// A missing key gives the key itself, where ResourceBundle.getString throws
					// MissingResourceException. Every javax.portlet.* key, including short title
					// and keywords, gives the portlet's title.
					return bundle.containsKey(key) ? bundle.getString(key) : key;
				}

			};
		}

		private static final String _INIT_PARAM = "javax.portlet.init-param.";

		private final Map<String, String> _initParameters = new HashMap<>();
		private final String _portletId;

	}

	public static class PortletContextStandIn {

		/**
		 * Always null, unlike a portlet context, which exposes its servlet context attributes.
		 */
		public Object getAttribute(String name) {
			return null;
		}

		public java.util.Set<String> getResourcePaths(String path) {
			return _servletContext.getResourcePaths(path);
		}

		public String getPortletContextName() {
			return "as.asac.newsletter.web";
		}

		public PortletRequestDispatcher getRequestDispatcher(String path) {
			return Proxies.of(PortletRequestDispatcher.class, new Object() {

				// Records only the path under INCLUDED and writes nothing, unlike a real
				// dispatcher, which runs the JSP into the response.
				public void include(PortletRequest request, PortletResponse response) {
					request.setAttribute(INCLUDED, path);
				}

			});
		}

	}

	private static boolean _booted;
	private static final Map<String, MockPortletPreferences> _preferences = new HashMap<>();
	private static final Map<String, LiferayPortletConfig> _portletConfigs = new HashMap<>();
	private static final MockServletContext _servletContext = new MockServletContext(
		"classpath:META-INF/resources", new org.springframework.core.io.DefaultResourceLoader());
	private static final com.liferay.portal.kernel.model.PortletApp _portletApp = Proxies.bean(
		com.liferay.portal.kernel.model.PortletApp.class,
		new HashMap<>(
			Map.of("servletContext", _servletContext, "wARFile", true, "specMajorVersion", 3)),
		null);
	private static final Map<String, com.liferay.portal.kernel.model.Portlet> _portletModels =
		new HashMap<>();
	private static final Map<String, Portlet> _portlets = new HashMap<>();

}
