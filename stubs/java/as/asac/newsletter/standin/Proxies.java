/**
 * Liferay stand-in: builds the portal's interfaces (services, models, requests) as
 * java.lang.reflect.Proxy objects that answer only the members this module calls. A call nobody
 * answers fails loudly with the member's name.
 */
package as.asac.newsletter.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Map;

/**
 * Both of and bean send each call first to a public method of the delegate whose name and
 * parameter count match and whose parameter types accept the call's (primitives compared as their
 * wrappers). Their own fallbacks run only when no such method exists.
 */
public class Proxies {

	/**
	 * Implements the interfaces with the public methods of the delegate that have the same name
	 * and number of parameters.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T of(Class<T> type, Object delegate, Class<?>... more) {
		Class<?>[] types = new Class<?>[more.length + 1];

		types[0] = type;
		System.arraycopy(more, 0, types, 1, more.length);

		return (T)Proxy.newProxyInstance(
			Proxies.class.getClassLoader(), types,
			(proxy, method, args) -> {
				Method target = _find(delegate, method);

				if (target != null) {
					return _invoke(target, delegate, args);
				}

				switch (method.getName()) {
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "toString":
						return type.getSimpleName() + "@" + delegate;
				}

				if (method.isDefault()) {
					return InvocationHandlerDefault.invoke(proxy, method, args);
				}

				throw new UnsupportedOperationException(
					"Stand-in has no " + type.getSimpleName() + "." +
						method.getName());
			});
	}

	/**
	 * A model whose getX, isX and setX read and write the map; getX(Locale) and getX(String
	 * languageId) read the map's xMap. Other members go to the delegate, if any.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T bean(
		Class<T> type, Map<String, Object> values, Object delegate) {

		return (T)Proxy.newProxyInstance(
			Proxies.class.getClassLoader(), new Class<?>[] {type},
			(proxy, method, args) -> {
				Method target = (delegate == null) ? null : _find(delegate, method);

				if (target != null) {
					return _invoke(target, delegate, args);
				}

				String name = method.getName();
				int count = (args == null) ? 0 : args.length;

				if (name.equals("toString")) {
					return type.getSimpleName() + values;
				}
				else if (name.equals("equals")) {
					// Equality here is proxy identity. Liferay's generated models compare primary
					// keys, so two beans with the same id are not equal here.
					return proxy == args[0];
				}
				else if (name.equals("hashCode")) {
					return System.identityHashCode(proxy);
				}
				else if (name.startsWith("set") && (count == 1)) {
					values.put(_property(name, 3), args[0]);

					return null;
				}
				else if (name.startsWith("is") && (count == 0)) {
					return Boolean.TRUE.equals(values.get(_property(name, 2)));
				}
				else if (name.startsWith("get")) {
					String property = _property(name, 3);

					if (count == 0) {
						return _value(values.get(property), method.getReturnType());
					}

					Map<Locale, String> map = (Map<Locale, String>)values.get(
						property + "Map");

					if ((map != null) && (count <= 2)) {
						Locale locale = (args[0] instanceof Locale) ? (Locale)args[0] :
							Locale.forLanguageTag(String.valueOf(args[0]).replace('_', '-'));

						String value = map.get(locale);

						// A locale missing from the map gives the first value in the map's
						// iteration order. Liferay falls back to the model's default language
						// instead.
						if ((value == null) && !map.isEmpty()) {
							value = map.values().iterator().next();
						}

						return value;
					}
				}

				throw new UnsupportedOperationException(
					"Stand-in has no " + type.getSimpleName() + "." + name);
			});
	}

	private static Method _find(Object delegate, Method method) {
		int count = method.getParameterCount();

		for (Method candidate : delegate.getClass().getMethods()) {
			if (candidate.getName().equals(method.getName()) &&
				(candidate.getParameterCount() == count) &&
				(candidate.getDeclaringClass() != Object.class)) {

				Class<?>[] types = candidate.getParameterTypes();
				Class<?>[] wanted = method.getParameterTypes();
				boolean fits = true;

				for (int i = 0; i < count; i++) {
					if (!_box(types[i]).isAssignableFrom(_box(wanted[i]))) {
						fits = false;
					}
				}

				if (fits) {
					return candidate;
				}
			}
		}

		return null;
	}

	private static Class<?> _box(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}

		return java.lang.invoke.MethodType.methodType(type).wrap().returnType();
	}

	private static Object _invoke(Method method, Object target, Object[] args)
		throws Throwable {

		try {
			method.setAccessible(true);

			return method.invoke(target, args);
		}
		catch (InvocationTargetException invocationTargetException) {
			throw invocationTargetException.getCause();
		}
	}

	private static String _property(String name, int prefix) {
		return Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
	}

	private static Object _value(Object value, Class<?> type) {
		if (value != null) {
			return value;
		}

		if (type == String.class) {
			return "";
		}
		else if (type == boolean.class) {
			return false;
		}
		else if (type == long.class) {
			return 0L;
		}
		else if (type == int.class) {
			return 0;
		}
		else if (type == double.class) {
			return 0D;
		}
		else if (type.isArray() && (type.getComponentType() == long.class)) {
			return new long[0];
		}

		return null;
	}

	private static class InvocationHandlerDefault {

		static Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {

			return java.lang.invoke.MethodHandles.privateLookupIn(
				method.getDeclaringClass(), java.lang.invoke.MethodHandles.lookup()
			).unreflectSpecial(
				method, method.getDeclaringClass()
			).bindTo(
				proxy
			).invokeWithArguments(
				(args == null) ? new Object[0] : args
			);
		}

	}

}
