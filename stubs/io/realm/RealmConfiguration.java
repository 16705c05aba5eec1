// A plain stand-in for Realm (io.realm), whose Android library is not served here whole and whose
// native part does not load on a desktop JVM; README names it.
package io.realm;

/** A Realm database configuration: the database file's name. */
public class RealmConfiguration
{
	private final String m_name;

	private RealmConfiguration(String name)
	{
		m_name = name;
	}

	/** Builds a configuration. */
	public static class Builder
	{
		private String m_name;

		public Builder name(String name)
		{
			m_name = name;
			return this;
		}

		public RealmConfiguration build()
		{
			// Unset name stays null; Realm uses default.realm.
			return new RealmConfiguration(m_name);
		}
	}
}
