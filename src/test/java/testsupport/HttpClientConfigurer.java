package testsupport;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

import javax.inject.Inject;

/**
 * The host's SDK jar carries a few classes of Android's old org.apache.http, which the sandbox prefers to
 * httpclient's, so that httpclient's https scheme fails. The app's http client is therefore loaded outside the
 * sandbox, from the class path, where httpclient comes before the SDK jar. Robolectric's injector finds this
 * class through META-INF/services/org.robolectric.config.AndroidConfigurer.
 */
public class HttpClientConfigurer extends AndroidConfigurer {

	@Inject
	public HttpClientConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		// super first keeps Robolectric's usual set of packages and interceptors.
		super.configure(builder, interceptors);
		// The whole org.apache.http package then comes from the class path, so the sandbox never
		// loads the SDK jar's copies of it.
		builder.doNotAcquirePackage("org.apache.http");
	}
}
