/*
 * Runs under Robolectric and checks that the sign-in API's client builder returns a
 * SignInClientImpl when it is given the application context, its main looper, empty client
 * settings, the default sign-in options and no callbacks.
 */
package signin;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import client.ClientSettings;
import signinimpl.SignInClientImpl;

@RunWith(RobolectricTestRunner.class)
public class SignInApiTest {

	@Test
	public void signInApiBuildsSignInClient() {
		Context context = RuntimeEnvironment.getApplication();
		Object client = SignInApi.SIGN_IN_API.getClientBuilder()
				.createClient(context, context.getMainLooper(), new ClientSettings(), SignInOptions.DEFAULT, null, null);
		assertTrue(client instanceof SignInClientImpl);
	}
}
