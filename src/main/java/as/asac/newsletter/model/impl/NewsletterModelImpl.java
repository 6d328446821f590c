/*
 * Gives each newsletter model its BaseModel behaviour from one ordered table of named getters and
 * setters, which the subclass supplies through getAttributes. Attribute maps, cloning, toString
 * and the primary key are all computed by walking that table. The key is whichever entry was added
 * first, so each subclass must add its long id first. Entity and finder caching are switched off
 * for every model.
 */
package as.asac.newsletter.model.impl;

import com.liferay.portal.kernel.model.BaseModel;
import com.liferay.portal.kernel.model.impl.BaseModelImpl;

import java.io.Serializable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * The plumbing the newsletter models share: their attributes, the first one being the primary
 * key, drive the model attributes, cloning and the JDBC persistence.
 */
public abstract class NewsletterModelImpl<T extends BaseModel<T>>
	extends BaseModelImpl<T> {

	@Override
	public Object clone() {
		try {
			// Needs an accessible no-argument constructor, which each subclass shown has by
			// default. All attributes are copied through the getters, so null strings become empty
			// strings in the copy.
			T model = (T)getClass().getDeclaredConstructor().newInstance();

			model.setModelAttributes(getModelAttributes());

			return model;
		}
		catch (ReflectiveOperationException reflectiveOperationException) {
			throw new IllegalStateException(reflectiveOperationException);
		}
	}

	@Override
	public T cloneWithOriginalValues() {
		// Returns the same kind of copy as clone, since this class keeps no separate original
		// values.
		return (T)clone();
	}

	@Override
	public int compareTo(T model) {
		// Unboxes both keys as Long; a subclass whose first attribute is not a long fails here
		// with ClassCastException.
		return Long.compare(
			(Long)getPrimaryKeyObj(), (Long)model.getPrimaryKeyObj());
	}

	@Override
	public Map<String, Function<T, Object>> getAttributeGetterFunctions() {
		return getAttributes()._getters;
	}

	@Override
	public Map<String, BiConsumer<T, Object>> getAttributeSetterBiConsumers() {
		return getAttributes()._setters;
	}

	@Override
	public Map<String, Object> getModelAttributes() {
		Map<String, Object> attributes = new LinkedHashMap<>();

		getAttributeGetterFunctions().forEach(
			(name, getter) -> attributes.put(name, getter.apply((T)this)));

		return attributes;
	}

	@Override
	public String getModelClassName() {
		return getModelClass().getName();
	}

	@Override
	public Serializable getPrimaryKeyObj() {
		// The first getter in insertion order gives the key, for example addresseId for
		// AddresseImpl.
		return (Serializable)getAttributeGetterFunctions().values(
		).iterator(
		).next(
		).apply(
			(T)this
		);
	}

	@Override
	public boolean isEntityCacheEnabled() {
		return false;
	}

	@Override
	public boolean isFinderCacheEnabled() {
		return false;
	}

	@Override
	public void setModelAttributes(Map<String, Object> attributes) {
		getAttributeSetterBiConsumers().forEach(
			(name, setter) -> {
				// Names missing from the map are skipped, so a partial map updates only those
				// fields; extra keys are ignored.
				if (attributes.containsKey(name)) {
					setter.accept((T)this, attributes.get(name));
				}
			});
	}

	@Override
	public void setPrimaryKeyObj(Serializable primaryKeyObj) {
		// Writes through the first setter; a key of the wrong boxed type, such as an Integer,
		// fails with ClassCastException when the setter unboxes it.
		getAttributeSetterBiConsumers().values().iterator().next().accept(
			(T)this, primaryKeyObj);
	}

	@Override
	public String toString() {
		return getModelClass().getSimpleName() + getModelAttributes();
	}

	protected abstract Attributes<T> getAttributes();

	/**
	 * Builds the getter and setter maps in step under the same names, using LinkedHashMaps so the
	 * order of add calls is kept. Adding a name twice replaces its pair but keeps its first
	 * position.
	 */
	protected static class Attributes<T> {

		protected <V> Attributes<T> add(
			String name, Function<T, Object> getter, BiConsumer<T, V> setter) {

			_getters.put(name, getter);
			// The unchecked cast lets setters typed for long, String or Date share one map; a
			// value of the wrong type fails only when the setter runs.
			_setters.put(name, (BiConsumer<T, Object>)setter);

			return this;
		}

		private final Map<String, Function<T, Object>> _getters =
			new LinkedHashMap<>();
		private final Map<String, BiConsumer<T, Object>> _setters =
			new LinkedHashMap<>();

	}

}
