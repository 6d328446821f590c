/**
 * Liferay stand-in: plays the portal host for this module. Liferay Portal cannot run here, so this
 * boots an OSGi registry (Sling osgi-mock), sets the kernel facades and portal services to small
 * stand-ins, opens an embedded HSQLDB as the portal database, seeds what a new portal install has
 * (company, site, admin user, public page) and then deploys the module's components from their
 * bnd-generated descriptors, as the portal's SCR does.
 */
package as.asac.newsletter.standin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.apache.sling.testing.mock.osgi.context.OsgiContextImpl;

public class StandIn extends OsgiContextImpl {

	public static final long COMPANY_ID = 20097;

	public static final long GROUP_ID = 20121;

	public static final long PLID = 5;

	public static final long USER_ID = 20125;

	public static synchronized StandIn get() {
		if (_standIn == null) {
			_standIn = new StandIn();

			// Set up once per JVM and never torn down, so services registered by one caller stay
			// visible to every later one.
			_standIn.setUp();
		}

		return _standIn;
	}

	/**
	 * Points a kernel facade (a *Util class) at a stand-in by setting its one static field of
	 * the stand-in's type.
	 */
	public static void facade(Class<?> utilClass, Object standIn) {
		for (Field field : utilClass.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) &&
				!Modifier.isFinal(field.getModifiers()) &&
				field.getType().isInstance(standIn)) {

				try {
					field.setAccessible(true);
					field.set(null, standIn);

					return;
				}
				catch (IllegalAccessException illegalAccessException) {
					throw new IllegalStateException(illegalAccessException);
				}
			}
		}

		throw new IllegalArgumentException("No field for " + utilClass.getName());
	}

	/**
	 * Registers a stand-in as an OSGi service, for the facades that look their service up
	 * through the registry.
	 */
	public static <T> T register(Class<T> type, T service, Object... properties) {
		Map<String, Object> map = new HashMap<>();

		for (int i = 0; i < properties.length; i += 2) {
			map.put((String)properties[i], properties[i + 1]);
		}

		return get().registerService(type, service, map);
	}

	private static StandIn _standIn;

}
