/*
 * Holds the numeric identifier of the application name string resource.
 */
package app.res;

public final class AppResources {
	private AppResources()
    {
    }

	public final static class StringIds
	{
		private StringIds()
        {
        }

		public final static int app_name = 2131755038;
	}
}
