/**
 * Liferay stand-in: hands the kernel (SystemBundleUtil, and so every Snapshot and service tracker)
 * the OSGi registry of the stand-in instead of the portal's OSGi framework.
 */
package as.asac.newsletter.standin;

import com.liferay.portal.kernel.module.util.SystemBundleProvider;

import org.osgi.framework.Bundle;

public class SystemBundle implements SystemBundleProvider {

	@Override
	public Bundle getSystemBundle() {
		return StandIn.get().bundleContext().getBundle();
	}

}
