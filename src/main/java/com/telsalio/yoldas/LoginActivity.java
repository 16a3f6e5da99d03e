/*
 * Runs the login screen, which signs a user in either with a username and password or through
 * Facebook, then opens MainActivity. onCreate checks Play Services first; a user already stored as
 * logged in goes straight to MainActivity, and otherwise the fields, the network check and the
 * Facebook helper are set up. Each login path runs an AsyncTask that calls the repository service
 * off the UI thread. On success it stores the user through UserHelper, registers GCM and starts
 * MainActivity with request code 0, which onActivityResult uses to close this screen. The Facebook
 * helper may be null, so every lifecycle forward checks it first.
 */
package com.telsalio.yoldas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.entities.User;
import com.telsalio.yoldas.gcm.GCMHelper;
import com.telsalio.yoldas.helpers.ConnectionHelper;
import com.telsalio.yoldas.helpers.SecurityHelper;
import com.telsalio.yoldas.helpers.UserHelper;

import java.util.Arrays;

/**
 * The Facebook helper and the three view fields are assigned only when no user is logged in at
 * startup, so code that runs after the logged-in shortcut must not assume they are set.
 */
public class LoginActivity extends BaseActionBarActivity
{

	/**
	 * These stay null until getUIControls runs, which happens only in the not-logged-in branch of
	 * onCreate.
	 */
	EditText _etUserName = null;
	EditText _etPassword = null;
	Button _loginButton = null;

	// facebook login helper
	private UiLifecycleHelper _facebookUIHelper;

	/**
	 * All setup shares one try block, so an exception in any step is only logged, and the steps
	 * after it are skipped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		try
		{
			// check gcm
			checkPlayServices();

			// Request code 0 lets onActivityResult finish this screen when MainActivity comes back
			// cancelled, so a stored login never shows the form.
			if(UserHelper.IsUserLoggedIn())
			{
				Intent intent = new Intent(this, MainActivity.class);
				startActivityForResult(intent, 0);
			}
			else
			{
				// get ui controls
				getUIControls();

				// set text changed listeners
				setTextChangedListeners();

				// clear fields
				clearFields();

				// check network connection
				checkNetworkConnection();

				// facebook login
				initializeFacebookLogin(savedInstanceState);

			}
		}
		catch (Exception e)
		{
			Log.e("yoldas", String.valueOf(e.getMessage()));
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The helper is null after the logged-in shortcut, and it is nulled after a successful
		// Facebook login, so forwarding must be guarded.
		if(_facebookUIHelper != null)
			_facebookUIHelper.onResume();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();

		if(_facebookUIHelper != null)
			_facebookUIHelper.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if(_facebookUIHelper != null)
			_facebookUIHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);

		if(_facebookUIHelper != null)
			_facebookUIHelper.onSaveInstanceState(outState);
	}

	/// network
	private void checkNetworkConnection()
	{
		// Only the positive button does anything: it opens the system settings. The negative
		// button just closes the dialog, and the form stays usable offline.
		if(!ConnectionHelper.IsConnected())
		{
			// No connection
			new AlertDialog.Builder(LoginActivity.this, R.style.CustomDialogTheme)
			.setIcon(R.drawable.ic_launcher)
			.setTitle(getString(R.string.lbl_network_connection))
			.setMessage(getString(R.string.dialog_message_no_network_access))
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialog, final int which)
				{
					LoginActivity.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
				}
			})
			.setNegativeButton(getString(R.string.no), null)
			.show(); 
		}
	}

	// google play services
	private void checkPlayServices()
	{
		// GCM specifies that the device running your app must have the Google Play services APK installed and up to date
		if(!GCMHelper.CheckPlayServices(LoginActivity.this))
		{
			// show() does not block, so onCreate goes on with setup. Only pressing OK finishes the
			// activity.
			new AlertDialog.Builder(this, R.style.CustomDialogTheme)
			.setTitle("Play Services!")
			.setMessage(getString(R.string.dialog_message_play_services_not_installed))
			.setIcon(R.drawable.ic_launcher)
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					finish();
				};
			}).show();
		}
	}

	// text changed listeners
	private void setTextChangedListeners()
	{
		// Any edit clears the error that onbtnLoginClicked set, so the warning goes away as soon
		// as the user types.
		_etPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				_etPassword.setError(null);
			}
		});

		_etUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				_etUserName.setError(null);
			}
		});
	}

	// Initialize UI
	private void getUIControls()
	{
		// get controls
		_etUserName = (EditText)findViewById(R.id.etUserName);
		_etPassword = (EditText)findViewById(R.id.etPassword);
		_loginButton = (Button)findViewById(R.id.btnLogin);
	}

	// clear fields
	private void clearFields()
	{
		// Both input fields are passed to the overload that takes the fields to clear.
		clearFields(_etUserName, _etPassword);
	}

	// Login operation
	public void onbtnLoginClicked(View view)
	{
		// The username is checked before the password, so at most one error shows per click, and
		// loginUser runs only when both fields pass controlFields.
		try 
		{
			// Check if user name is empty
			if(!controlFields(_etUserName))
			{
				// set error
				_etUserName.setError(getString(R.string.warn_message_fill_username));
			}
			else if(!controlFields(_etPassword))
			{
				// set error
				_etPassword.setError(getString(R.string.warn_message_fill_password));
			}
			else
			{
				loginUser();
			}
		}
		catch (Exception ex)
		{
			Log.e("yoldas", ex.getMessage(), ex);
		}
	}

	// Register
	public void ontvRegisterClicked(View view)
	{
		try 
		{
			// Registration opens as a normal activity, with no result expected back.
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
		} 
		catch (Exception ex) 
		{
			Log.d("yoldas", ex.getMessage(), ex);
		}
	}

	// forgot password
	public void ontvForgotPasswordClicked(View view)
	{
		// Show Forgot Password Activity.
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		startActivity(intent); 
	}

	// callback for facebook
	private Session.StatusCallback statusCallback = new Session.StatusCallback()
	{
		// This callback only logs and cleans up. The actual app login is started from the
		// user-info callback in initializeFacebookLogin, once profile data arrives.
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			if(state.isOpened())
			{
				Log.d("FacebookSampleActivity", "Facebook session opened");
			}
			else if(state.isClosed())
			{
				// destroy fb session
				UserHelper.DestroyFacebookSession();

				Log.d("FacebookSampleActivity", "Facebook session closed");
			}
		}
	};

	private void initializeFacebookLogin(Bundle savedInstanceState)
	{
		try
		{
			// The helper must get onCreate with the saved state before onResume, onPause and the
			// other forwards reach it.
			_facebookUIHelper = new UiLifecycleHelper(LoginActivity.this, statusCallback);
			_facebookUIHelper.onCreate(savedInstanceState);

			LoginButton loginBtn = (LoginButton)findViewById(R.id.btnLoginWithFacebook);
			// Only public_profile is requested, so email may be missing. In that case the email
			// stays an empty string rather than null.
			loginBtn.setReadPermissions(Arrays.asList("public_profile"));
			loginBtn.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() 
			{
				@Override
				public void onUserInfoFetched(GraphUser user) 
				{
					if(user != null)
					{
						// User info can arrive while the session is not open, for example after a
						// logout, and then it is ignored.
						if(Session.getActiveSession() != null && Session.getActiveSession().isOpened())
						{
							String id = user.getId();
							String firstName = user.getFirstName();
							String lastName = user.getLastName();

							String email = "";
							if(user.asMap().containsKey("email"))
								email = user.asMap().get("email").toString();

							// check and exec
							if(id != null && !id.isEmpty())
							{
								if(firstName != null && !firstName.isEmpty())
								{
									if(lastName != null && !lastName.isEmpty())
									{
										loginWithFacebook(id, firstName, lastName, email);
									}
									else
									{
										// notify user
										_visualizerService.showUserNotification(getApplicationContext().getString(R.string.error_message_facebook_access), 
												getApplicationContext().getString(R.string.error_message_facebook_surname_access));

										// destroy session
										UserHelper.DestroyFacebookSession();
									}
								}
								else
								{
									// notify user
									_visualizerService.showUserNotification(getApplicationContext().getString(R.string.error_message_facebook_access), 
											getApplicationContext().getString(R.string.error_message_facebook_name_access));

									// destroy session
									UserHelper.DestroyFacebookSession();
								}

							}
							else
							{
								// notify user
								_visualizerService.showUserNotification(getApplicationContext().getString(R.string.error_message_facebook_access), 
										getApplicationContext().getString(R.string.error_message_facebook_id_access));

								// destroy session
								UserHelper.DestroyFacebookSession();
							}

							// This is logged after every branch above, including the ones that
							// reported an error.
							Log.d("yoldas", "Permissions granted");
						}
					}		
				}
			});
		}
		catch (Exception e) 
		{
			// log
			Log.e("yoldas", String.valueOf(e.getMessage()));
		}				
	}

	private void loginWithFacebook(String id, String firstName, String lastName, String email)
	{
		// register to yoldas
		LoginWithFacebookTask loginTask = new LoginWithFacebookTask(id, firstName, lastName, email, LoginActivity.this);
		// Runs asynchronously, so this method returns before the repository call finishes.
		loginTask.execute();
	}

	// Login user
	private void loginUser()
	{
		// hash password
		String md5HashedPassword = SecurityHelper.MD5HashPassword(_etPassword.getText().toString());

		// login operation
		LoginUserTask loginUserTask = new LoginUserTask(_etUserName.getText().toString(), md5HashedPassword, LoginActivity.this);
		loginUserTask.execute();
	}

	@Override
	public void onBackPressed()
	{
		// Pressing back always asks for confirmation here: OK finishes the activity, Cancel
		// dismisses the dialog, and touches outside the dialog do not close it.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View  v = li.inflate(R.layout.custom_dialog, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(v);
		// A transparent window background lets the custom layout draw its own edges instead of the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView txtTitle = (TextView)dialog.findViewById(R.id.txt_dialog_title);
		txtTitle.setText(getString(R.string.logout));

		TextView txtMessage = (TextView)dialog.findViewById(R.id.txt_dialog_message);
		txtMessage.setText(getString(R.string.dialog_message_logout_app));

		Button btnOk = (Button)dialog.findViewById(R.id.btn_custom_dialog_ok);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// overrides back button to finish.
				finish();	// finish activity
			}
		});

		Button btnCancel = (Button)dialog.findViewById(R.id.btn_custom_dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		// show
		dialog.show();
	}

	// Create options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	// Menu item clicked
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// About is handled here and returns true. Every other item defers to the superclass
		// result.
		boolean result = true;

		switch (item.getItemId())
		{
		case R.id.menu_about:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);  
			break;	
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}	

		return result;
	}

	// Activity result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// returning from the main screen with a cancelled result closes the login screen
		if(requestCode == 0 && resultCode == RESULT_CANCELED)
			finish();

		// facebook login check
		if(_facebookUIHelper != null)
			_facebookUIHelper.onActivityResult(requestCode, resultCode, data);

	}

	// Tasks
	private class LoginWithFacebookTask extends AsyncTask<Void, Void, OperationResult>
	{
		/**
		 * Profile values are captured on the UI thread so that doInBackground reads only these
		 * fields.
		 */
		String _id;
		String _firstName;
		String _lastName;
		String _email;
		Context _context;

		public LoginWithFacebookTask(String id, String firstName, String lastName, String email, Context context)
		{
			_context = context;
			_id = id;
			_firstName = firstName;
			_lastName = lastName;
			_email = email;
		}

		@Override
		protected void onPreExecute()
		{
			// The wait panel opens before doInBackground starts and closes first thing in
			// onPostExecute, whatever the outcome.
			_visualizerService.showWaitPanel(_context, _context.getString(R.string.dialog_message_signing_in_with_facebook), _context.getString(R.string.dialog_message_please_wait));
		};

		@Override
		protected OperationResult doInBackground(Void... params)
		{
			// Stays null if the repository throws, and onPostExecute treats null the same as a
			// failed status.
			OperationResult operationResult = null;

			try
			{
				operationResult = _repositoryService.LoginWithFacebook(_id, _firstName, _lastName, _email);
			}
			catch (Exception ex) 
			{
				Log.e("yoldas", ex.getMessage(), ex);
			}

			return operationResult;
		}

		@Override
		protected void onPostExecute(OperationResult operationResult) 
		{
			super.onPostExecute(operationResult);

			_visualizerService.closeWaitPanel();

			// On success the Facebook session is discarded, and the helper is destroyed and nulled
			// so lifecycle methods stop forwarding to it. From then on, the stored User alone
			// represents the login.
			if(operationResult != null && operationResult.get_resultStatus())
			{
				// destroy session
				UserHelper.DestroyFacebookSession();
				if(_facebookUIHelper != null)
				{
					_facebookUIHelper.onDestroy();
					_facebookUIHelper = null;
				}

				// Declare user object
				User user = (User)operationResult.get_resultValue();

				// A successful status with no User value closes the wait panel and does nothing
				// else: no navigation and no message.
				if(user != null)
				{
					// register gcm
					new GCMHelper().RegisterUser();

					// The user is set before SaveUserSettings so the saved settings include this
					// login.
					UserHelper.SetUser(user, true);

					// Save
					UserHelper.SaveUserSettings();

					// Show Main Activity
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivityForResult(intent, 0);
				}
			}
			else
			{
				// Any failure, including an exception that left the result null, shows the
				// register-instead message and ends the Facebook session.
				_visualizerService.showUserNotification(_context.getString(R.string.lbl_register), _context.getString(R.string.dialog_message_register_instead_fb));

				// destroy session
				UserHelper.DestroyFacebookSession();
			}
		}
	}

	private class LoginUserTask extends AsyncTask<Void, Void, User>
	{
		String _userName = null;
		String _password = null;
		Context _context = null;

		public LoginUserTask(String userName, String password, Context context)
		{
			_userName = userName;
			_password = password;
			_context = context;
		}

		@Override
		protected void onPreExecute()
		{
			// show wait panel
			_visualizerService.showWaitPanel(_context, _context.getString(R.string.dialog_message_signing_in), _context.getString(R.string.dialog_message_please_wait));
		}

		@Override
		protected User doInBackground(Void... params)
		{
			// Null here means the repository threw. onPostExecute then reports invalid
			// credentials, the same as a rejected login.
			User user = null;

			try
			{
				user = _repositoryService.login(_userName, _password);
			}
			catch (Exception ex) 
			{
				Log.e("yoldas", ex.getMessage(), ex);
			}

			return user;
		}

		@Override
		protected void onPostExecute(User user) 
		{

			super.onPostExecute(user);
			_visualizerService.closeWaitPanel();

			// Check user object
			if(user != null && !(user != null && user.get_id() == 0))
			{
				// register gcm
				new GCMHelper().RegisterUser();

				UserHelper.SetUser(user, true);

				// Save
				UserHelper.SaveUserSettings();

				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				// Request code 0 routes the return from MainActivity to the finish check in
				// onActivityResult.
				startActivityForResult(intent, 0);
			}
			else
				_visualizerService.showUserNotification(_context, _context.getString(R.string.error_message_error), _context.getString(R.string.error_message_invalid_credentials));

		}

	}
}
