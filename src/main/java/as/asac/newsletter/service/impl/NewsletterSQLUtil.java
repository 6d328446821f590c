/*
 * Maps Liferay BaseModel objects to tables over plain JDBC, deriving the table from the model
 * class and the columns from getModelAttributes. Every statement runs through _execute, which
 * takes a portal connection for that call alone, wraps any SQLException in SystemException and
 * releases the connection in all cases. Reads go through _query, which pages in Java, and
 * _toModel, which fills a fresh model from the supplier column by column. insert, update and
 * remove build their SQL from the same attribute map, so column names and values stay in the same
 * order. The static _tablesCreated flag lets createTables run its work once for all services that
 * share this class.
 */
package as.asac.newsletter.service.impl;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.petra.function.UnsafeFunction;
import com.liferay.petra.string.CharPool;
import com.liferay.petra.string.StringBundler;
import com.liferay.portal.kernel.dao.jdbc.DataAccess;
import com.liferay.portal.kernel.dao.orm.IndexableActionableDynamicQuery;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.exception.NoSuchModelException;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.model.BaseModel;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.search.Document;
import com.liferay.portal.kernel.search.IndexWriterHelperUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.util.HashMapBuilder;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.uuid.PortalUUIDUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * JDBC persistence of the newsletter models on the portal's database. A model's table is
 * newsletter_ and its class name; its columns are its attributes, the first one the primary key.
 */
public class NewsletterSQLUtil {

	public static int count(String sql, Object... params) {
		// A count(*) query returns exactly one row, so the first column of row 0 is the result.
		return _query(
			sql, params, QueryUtil.ALL_POS, QueryUtil.ALL_POS,
			resultSet -> resultSet.getInt(1)
		).get(
			0
		);
	}

	/**
	 * Creates the tables of tables.sql that are missing, once, whichever service starts first.
	 */
	public static synchronized void createTables() {
		// The method is synchronized, so services activating at the same time wait here. If
		// creation throws, the flag stays false and the next activation tries again.
		if (_tablesCreated) {
			return;
		}

		_execute(
			connection -> {
				DatabaseMetaData databaseMetaData = connection.getMetaData();
				Set<String> tableNames = new HashSet<>();

				// Table names are lowercased because databases differ in the case they report in
				// metadata.
				try (ResultSet resultSet = databaseMetaData.getTables(
						null, null, null, new String[] {"TABLE"})) {

					while (resultSet.next()) {
						tableNames.add(
							StringUtil.toLowerCase(
								resultSet.getString("TABLE_NAME")));
					}
				}

				String tablesSQL = StringUtil.read(
					NewsletterSQLUtil.class, "/META-INF/sql/tables.sql");

				// Each statement is split into words, and the third one is taken as the table
				// name. For example, "create table newsletter_Mailing (" gives newsletter_Mailing,
				// which is compared in lower case. Fragments of two words or fewer, such as the
				// text after the last semicolon, are skipped.
				for (String sql : StringUtil.split(tablesSQL, CharPool.SEMICOLON)) {
					String[] words = StringUtil.split(sql.trim(), CharPool.SPACE);

					if ((words.length > 2) &&
						!tableNames.contains(StringUtil.toLowerCase(words[2]))) {

						try (Statement statement = connection.createStatement()) {
							statement.executeUpdate(sql);
						}
					}
				}

				return null;
			});

		_tablesCreated = true;
	}

	public static int executeUpdate(String sql, Object... params) {
		return _execute(
			connection -> {
				try (PreparedStatement preparedStatement = _prepareStatement(
						connection, sql, params)) {

					return preparedStatement.executeUpdate();
				}
			});
	}

	public static <T extends BaseModel<T>> T fetch(
		Supplier<T> supplier, String sql, Object... params) {

		// Rows 0 to 1 are requested, so at most one model is built.
		List<T> models = find(supplier, 0, 1, sql, params);

		return models.isEmpty() ? null : models.get(0);
	}

	public static <T extends BaseModel<T>> T fetchByPrimaryKey(
		Supplier<T> supplier, long primaryKey) {

		return fetch(supplier, _getSelectByPrimaryKeySQL(supplier), primaryKey);
	}

	public static <T extends BaseModel<T>> List<T> find(
		Supplier<T> supplier, int start, int end, String sql,
		Object... params) {

		return _query(
			sql, params, start, end,
			resultSet -> _toModel(supplier.get(), resultSet));
	}

	public static <T extends BaseModel<T>> T findByPrimaryKey(
			Supplier<T> supplier, long primaryKey)
		throws NoSuchModelException {

		return findFirst(
			supplier, _getSelectByPrimaryKeySQL(supplier), primaryKey);
	}

	public static <T extends BaseModel<T>> T findFirst(
			Supplier<T> supplier, String sql, Object... params)
		throws NoSuchModelException {

		T model = fetch(supplier, sql, params);

		if (model == null) {
			// The message carries the SQL and the parameters, so the failing lookup can be seen in
			// the exception.
			throw new NoSuchModelException(
				StringBundler.concat(
					"No ", supplier.get().getModelClassName(), " matches ",
					sql, " with ", Arrays.toString(params)));
		}

		return model;
	}

	public static <T extends BaseModel<T>> IndexableActionableDynamicQuery
		getIndexableActionableDynamicQuery(Supplier<T> supplier) {

		// performActions loads every row of the model's table for the query's company and runs the
		// configured action on each row. The documents that the action passes to addDocuments are
		// collected and written to the index in one batch.
		return new IndexableActionableDynamicQuery() {

			@Override
			public void addDocuments(Document... documents) {
				Collections.addAll(_documents, documents);
			}

			@Override
			public void performActions() throws PortalException {
				PerformActionMethod<T> performActionMethod =
					(PerformActionMethod<T>)getPerformActionMethod();

				for (T model :
						find(
							supplier, QueryUtil.ALL_POS, QueryUtil.ALL_POS,
							StringBundler.concat(
								"select * from ",
								_getTableName(supplier.get()),
								" where companyId = ?"),
							getCompanyId())) {

					performActionMethod.performAction(model);
				}

				// The index is written to only when at least one document was added.
				if (!_documents.isEmpty()) {
					IndexWriterHelperUtil.updateDocuments(
						getCompanyId(), _documents, true);
				}
			}

			private final List<Document> _documents = new ArrayList<>();

		};
	}

	/**
	 * The ids are appended to params in iteration order, and the returned fragment has one
	 * placeholder per id. For example, ids 4 and 9 give " in (?,?)" and add 4 and 9 to params. The
	 * fragment must sit in the SQL where those params fall.
	 */
	public static String getInClause(Collection<Long> ids, List<Object> params) {
		params.addAll(ids);

		return StringBundler.concat(
			" in (", StringUtil.merge(Collections.nCopies(ids.size(), "?")),
			")");
	}

	public static String getOrderBy(
		OrderByComparator<?> orderByComparator, String defaultOrderBy) {

		String orderBy = null;

		// A null comparator, or one with an empty order by, falls back to the default. Whichever
		// clause is chosen is pasted into the SQL as text.
		if (orderByComparator != null) {
			orderBy = orderByComparator.getOrderBy();
		}

		return " order by " +
			(Validator.isNull(orderBy) ? defaultOrderBy : orderBy);
	}

	public static <T extends BaseModel<T>> T insert(T model) {
		Map<String, Object> attributes = model.getModelAttributes();

		// Names and placeholders come from the same map, so three attributes give "(a, b, c)
		// values (?, ?, ?)" with the values in matching order.
		executeUpdate(
			StringBundler.concat(
				"insert into ", _getTableName(model), " (",
				StringUtil.merge(attributes.keySet(), ", "), ") values (",
				StringUtil.merge(
					Collections.nCopies(attributes.size(), "?"), ", "),
				")"),
			attributes.values().toArray());

		return model;
	}

	/**
	 * Inserts a new model with a new primary key and uuid, the scope group, company and user of
	 * the service context and its dates; attributes the model does not have are left out.
	 */
	public static <T extends BaseModel<T>> T insert(
		T model, ServiceContext serviceContext) {

		Date now = new Date();
		// For an unknown user id the user is null, and userName is then stored as an empty string.
		User user = UserLocalServiceUtil.fetchUser(serviceContext.getUserId());

		// A fresh counter value replaces any key the model already had.
		model.setPrimaryKeyObj(CounterLocalServiceUtil.increment());
		model.setModelAttributes(
			HashMapBuilder.<String, Object>put(
				"companyId", serviceContext.getCompanyId()
			).put(
				"createDate", serviceContext.getCreateDate(now)
			).put(
				"groupId", serviceContext.getScopeGroupId()
			).put(
				"modifiedDate", serviceContext.getModifiedDate(now)
			).put(
				"userId", serviceContext.getUserId()
			).put(
				"userName", (user == null) ? "" : user.getFullName()
			).put(
				"uuid", PortalUUIDUtil.generate()
			).build());

		return insert(model);
	}

	public static <T extends BaseModel<T>> T remove(T model) {
		// Deletes by primary key only, and returns the model that was passed in.
		executeUpdate(
			StringBundler.concat(
				"delete from ", _getTableName(model), " where ",
				_getPrimaryKeyName(model), " = ?"),
			model.getPrimaryKeyObj());

		return model;
	}

	public static <T extends BaseModel<T>> T update(T model) {
		Map<String, Object> attributes = model.getModelAttributes();

		// The parameters are all attribute values in map order, followed by the key for the where
		// clause. For example, attributes mailingId and name give "update newsletter_Mailing set
		// mailingId = ?, name = ? where mailingId = ?".
		List<Object> params = new ArrayList<>(attributes.values());

		params.add(model.getPrimaryKeyObj());

		executeUpdate(
			StringBundler.concat(
				"update ", _getTableName(model), " set ",
				StringUtil.merge(attributes.keySet(), " = ?, "), " = ? where ",
				_getPrimaryKeyName(model), " = ?"),
			params.toArray());

		return model;
	}

	private static <T> T _execute(
		UnsafeFunction<Connection, T, SQLException> unsafeFunction) {

		Connection connection = null;

		try {
			// Each call gets its own connection, so separate calls are not joined in one
			// transaction here.
			connection = DataAccess.getConnection();

			return unsafeFunction.apply(connection);
		}
		catch (SQLException sqlException) {
			throw new SystemException(sqlException);
		}
		finally {
			DataAccess.cleanUp(connection);
		}
	}

	private static String _getPrimaryKeyName(BaseModel<?> model) {
		// The first entry of the getter map is taken as the key column.
		return model.getAttributeGetterFunctions(
		).keySet(
		).iterator(
		).next();
	}

	private static String _getSelectByPrimaryKeySQL(
		Supplier<? extends BaseModel<?>> supplier) {

		BaseModel<?> model = supplier.get();

		return StringBundler.concat(
			"select * from ", _getTableName(model), " where ",
			_getPrimaryKeyName(model), " = ?");
	}

	private static String _getTableName(BaseModel<?> model) {
		// Uses the model class's simple name, so a MailEntry model maps to newsletter_MailEntry.
		return "newsletter_" + model.getModelClass().getSimpleName();
	}

	private static PreparedStatement _prepareStatement(
			Connection connection, String sql, Object[] params)
		throws SQLException {

		PreparedStatement preparedStatement = connection.prepareStatement(sql);

		for (int i = 0; i < params.length; i++) {
			Object param = params[i];

			// A java.util.Date is bound as a Timestamp, so that the time of day is stored along
			// with the date.
			if (param instanceof Date) {
				param = new Timestamp(((Date)param).getTime());
			}

			// JDBC parameter indexes start at 1.
			preparedStatement.setObject(i + 1, param);
		}

		return preparedStatement;
	}

	private static <T> List<T> _query(
		String sql, Object[] params, int start, int end,
		UnsafeFunction<ResultSet, T, SQLException> unsafeFunction) {

		return _execute(
			connection -> {
				List<T> list = new ArrayList<>();

				try (PreparedStatement preparedStatement = _prepareStatement(
						connection, sql, params)) {

					// setMaxRows(end) stops the database after end rows, while the rows before
					// start are read and discarded. For example, start 20 and end 40 fetch 40 rows
					// and map rows 20 to 39.
					if (end != QueryUtil.ALL_POS) {
						preparedStatement.setMaxRows(end);
					}

					try (ResultSet resultSet =
							preparedStatement.executeQuery()) {

						for (int i = 0; resultSet.next(); i++) {
							if (i >= start) {
								list.add(unsafeFunction.apply(resultSet));
							}
						}
					}
				}

				return list;
			});
	}

	private static <T extends BaseModel<T>> T _toModel(
			T model, ResultSet resultSet)
		throws SQLException {

		Map<String, Object> attributes = model.getModelAttributes();

		for (Map.Entry<String, Object> entry : attributes.entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();

			// A column's type is chosen from the model's default value. A null default is read as
			// a timestamp, a String as a string, and any other value through getObject with that
			// value's class, such as Long or Boolean.
			if (value == null) {
				entry.setValue(resultSet.getTimestamp(name));
			}
			else if (value instanceof String) {
				entry.setValue(resultSet.getString(name));
			}
			else {
				entry.setValue(resultSet.getObject(name, value.getClass()));
			}
		}

		// The filled map is written back, because changing the entries alone may not reach the
		// model's fields.
		model.setModelAttributes(attributes);

		return model;
	}

	/**
	 * The flag is static, so it is shared by every service that calls createTables.
	 */
	private static boolean _tablesCreated;

}
