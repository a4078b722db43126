/*
 * Class that cannot be instantiated, with no members besides its private constructor.
 */
package app.common.config;

public final class CommonBuildUtils {
	private CommonBuildUtils() {
	}

}
