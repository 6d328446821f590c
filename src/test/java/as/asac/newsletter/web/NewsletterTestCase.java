/*
 * Base of the test classes: it starts the mail box and the host, sets taskSleep to 0, and gives
 * the tests run() for console lines plus lookups of an address by email and a bulletin by name.
 */
package as.asac.newsletter.web;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.service.AddresseLocalServiceUtil;
import as.asac.newsletter.service.BulletinLocalServiceUtil;
import as.asac.newsletter.service.MailingLocalServiceUtil;
import as.asac.newsletter.standin.Console;
import as.asac.newsletter.standin.Host;
import as.asac.newsletter.standin.Mail;
import as.asac.newsletter.standin.StandIn;

import org.junit.BeforeClass;

/**
 * Boots the Liferay stand-in once and drives the module through the console's typed lines.
 */
public abstract class NewsletterTestCase {

	@BeforeClass
	public static void setUpClass() throws Exception {
		// @BeforeClass runs once for each test class, so the static flag limits the start to the
		// first class the JVM runs.
		if (!_started) {
			_started = true;

			Mail.start();
			Host.boot();

			run("config system taskSleep=0");
		}
	}

	protected static Addresse addresse(String email) {
		return AddresseLocalServiceUtil.getByEmailAndGroupId(email, StandIn.GROUP_ID);
	}

	/**
	 * The bulletin the admin's bulletin list finds by the name.
	 */
	protected static Bulletin bulletin(String name) {
		String out = run("render admin tab=tabBulletin keywords=" + name);

		return BulletinLocalServiceUtil.fetchBulletin(
			MailingLocalServiceUtil.fetchMailing(
				Long.parseLong(out.replaceAll("(?s).*list-mailingsPrimaryKeys: (\\d+).*", "$1"))
			).getBulletinId());
	}

	protected static String run(String line) {
		return Console.execute(line);
	}

	private static boolean _started;

}
