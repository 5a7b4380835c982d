/*
 * Handles sign-in. When the login button is tapped and the device reports a connection, getLogin
 * sends the typed username in the query string and the password in the POST body to a host and
 * port read from SettingHelper. While the request runs, a MaterialDialog progress indicator is
 * stored in the shared `dialog` field. On a reply whose "pesan" is "ok", doLogin creates a sync
 * account, stores the user row through Db_Helper, opens MainActivity and finishes this screen.
 * Otherwise the dialog is dismissed and the server's "keterangan" text, a parse error or a
 * connection message is shown.
 */
package com.renreto.bacameter.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renreto.bacameter.AppConfig;
import com.renreto.bacameter.CodApp;
import com.renreto.bacameter.R;
import com.renreto.bacameter.common.AccountHelper;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.SettingHelper;
import com.renreto.bacameter.database.Db_Helper;
import com.renreto.bacameter.network.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {
	private String TAG = LoginActivity.class.getSimpleName();
	private EditText editTextUname, editTextPwd;
	private Button buttonLogin, buttonSetting;
	private NetworkUtils inet;
	private ProgressDialog pd;
	private SettingHelper settingHelper;
	/**
	 * Chooses the server: "internet" uses the public host and port from settings, and any other
	 * value uses a fixed LAN host with an empty port.
	 */
	private String  Koneksi = "internet";
	private MaterialDialog.Builder builder;
	private MaterialDialog dialog;
	private AccountHelper accHelper;


	@SuppressWarnings("deprecation")

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar1);
		setSupportActionBar(toolbar);


		settingHelper = new SettingHelper(this);

		accHelper = new AccountHelper(this);

		inet = new NetworkUtils(LoginActivity.this);

		editTextUname = (EditText) findViewById(R.id.editTextKode);
		editTextPwd = (EditText) findViewById(R.id.editTextNama);

		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When there is no connection, only a toast appears; no progress dialog is created
				// and no request is queued.
				if (inet.isConnectingToInternet()){
					getLogin(editTextUname.getText().toString(), editTextPwd.getText().toString());
				}else{
					Toast.makeText(LoginActivity.this, "Gagal! Periksa Koneksi Internet", Toast.LENGTH_SHORT).show();
				}
			}
		});


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_settings:
				// This case has no break, so it falls through to the superclass handler, whose
				// result is returned.
				startActivity(new Intent(LoginActivity.this, SettingActivity.class));
				overridePendingTransition(R.anim.slide_bottom_out, R.anim.slide_bottom_in);
		}
		return super.onOptionsItemSelected(item);
	}

	private void showProgress() {
		pd = new ProgressDialog(this);
		pd.setTitle("Processing...");
		pd.setMessage("Checking User...");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
	}

	private void showProgressM(String pesan) {
		builder = new MaterialDialog.Builder(this);
		builder.content(pesan).progress(true, 0).progressIndeterminateStyle(false);
		dialog = builder.build();
		dialog.show();
	}

	/**
	 * Returns "ok" only when the text parses as JSON and its "pesan" field equals "ok".
	 * Unparseable text or a missing key is swallowed and gives "gagal", so `{"pesan":"OK"}` also
	 * yields "gagal".
	 */
	private String getPesan(String cjson) {
		String pesan = "gagal";
		try {
			JSONObject json = new JSONObject(cjson);
			if (json.getString("pesan").equals("ok")) {
				pesan = "ok";
			}
		} catch (Exception e) {
		}
		return pesan;

	}

	// Encodes a value for use as a URL query parameter
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java platforms must support UTF-8, so this fallback exists only to satisfy the
			// checked exception.
			return value;
		}
	}

	private void getLogin(final String user, final String pass) {
		String tag_string_req = "loginuser";
		String Ip_Address = "";
		String Port_Address = "";
		if (Koneksi.equals("internet")) {
			Ip_Address = settingHelper.getIpPublic();
			Port_Address = settingHelper.getPortPublic();
		} else {
			Ip_Address = "192.168.10.15";
		}


		// The dialog must exist before the request is queued, because both listeners dismiss it.
		showProgressM("Checking User...");


		// The username is URL-encoded, so "ali baba" is sent as username=ali+baba.
		StringRequest strReq = new StringRequest(Request.Method.POST,
				"http://" + Ip_Address + ":" + Port_Address + "/meter_read/cek_user_pm.php?aksi=login&username=" + encodeParam(user), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jObj = new JSONObject(response);
					// The same response text is parsed twice, by jObj and inside getPesan. A
					// missing "pm", "nama", "tipe" or "keterangan" key throws JSONException, which
					// is handled by the catch below.
					if (getPesan(response).equals("ok")) {
						// The password is not forwarded; the sync account is created with an empty
						// password string.
						doLogin(jObj.getString("pm"), jObj.getString("nama"), "", jObj.getString("tipe"));
					} else {
						dialog.dismiss();

						Toast.makeText(getApplicationContext(), jObj.getString("keterangan"), Toast.LENGTH_LONG).show();

					}

				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					DialogHelper.ShowDialogM("ERROR", e.toString(), LoginActivity.this, R.drawable.ic_error);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				Log.e("User", "User Error: " + error.getMessage());
				Toast.makeText(getApplicationContext(), "Koneksi Error", Toast.LENGTH_LONG).show();

			}
		}) {

			// The password travels in the request body, not in the address.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("password", pass);
				return params;
			}
		};
		// Uses the configured timeout with one retry and the default backoff multiplier.
		strReq.setRetryPolicy(new DefaultRetryPolicy(AppConfig.timeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The tag lets the shared queue in CodApp identify this request.
		CodApp.getInstance().addToRequestQueue(strReq, tag_string_req);


	}

	/**
	 * Runs only if CreateSyncAccount returns non-null. The stored row uses the username typed in
	 * the field rather than a value from the response, with "-" in the last two columns. Any
	 * failure while opening, inserting or navigating shows an error dialog and keeps the user
	 * here. The finally block always dismisses the progress dialog and closes the database.
	 */
	private void doLogin(String Pm, String Nama, String Pwd, String Tipe) {
		if (accHelper.CreateSyncAccount(this, Pm, Pwd) != null) {
			Db_Helper dbHelp = new Db_Helper(this);
			try {
				dbHelp.open();
				dbHelp.insertPm(editTextUname.getText().toString(), Nama, Pm, "-", "-");
				startActivity(new Intent(this, MainActivity.class));
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				this.finish();
			} catch (Exception e) {
				DialogHelper.ShowDialogM("ERROR", e.toString(), LoginActivity.this, R.drawable.ic_error);
			} finally {
				dialog.dismiss();
				dbHelp.close();
			}
		}
	}


	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Shows the soft keyboard only when the view actually accepts focus.
	 */
	private void requestFocus(View view) {
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

}
