package fenvetor.distractedapp.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the app's screens: sets the content view from getLayoutResourceId() and gives the
 * subclasses the application as a GlobalApp.
 */
public abstract class BaseActivity extends Activity
{
	protected GlobalApp application;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		application = (GlobalApp) getApplication();
		setContentView(getLayoutResourceId());
	}

	protected abstract int getLayoutResourceId();

	protected abstract View getRootLayoutView();
}
