package standin;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.ralvivan.speedtest.SpeedTestApplication;

import org.robolectric.Robolectric;

/**
 * The app's Application as a handheld starts it, for the tests of the app's jobs
 * (@Config(application = HandheldApplication.class)): the handheld stand-in is booted first as the model
 * -Dhandheld.model names (pt.label; default ST-P009, a GE handheld), and the manifest's content providers
 * are installed before onCreate, as Android does (Robolectric leaves that to the test); then
 * SpeedTestApplication starts.
 */
public class HandheldApplication extends SpeedTestApplication {

    @Override
    public void onCreate() {
        try {
            Handheld.boot(System.getProperty("handheld.model", "ST-P009"));
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
