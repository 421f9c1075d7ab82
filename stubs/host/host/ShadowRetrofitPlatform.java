package host;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * Retrofit hands a call's answer to the app on the main thread on Android, which it tells from a
 * plain JVM by the VM's name; under Robolectric that is the JVM's, so the app's callbacks would
 * run on OkHttp's threads. This shadow gives Retrofit's platform Android's main-thread executor.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler main = new Handler(Looper.getMainLooper());
        return main::post;
    }
}
