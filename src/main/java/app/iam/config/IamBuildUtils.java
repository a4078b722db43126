/*
 * Class that cannot be instantiated, with no members besides its private constructor.
 */
package app.iam.config;

public final class IamBuildUtils {
	private IamBuildUtils() {
	}

}
