/*
 * Shows a map with a fixed office marker, the device's current position, and one marker per
 * customer row that has coordinates. onCreate reads an optional target id from the "IdlgnPeta"
 * extra. onMapReady configures the map, starts location updates and hands a Db_Helper cursor to
 * GetAsyncAddMarker. That task parses each row on a background thread and posts markers to the UI
 * thread through addMarker. The marker whose title equals the target id is drawn blue, and its
 * coordinates are saved so that onPostExecute can zoom to it or report that it has none. Location
 * fixes go through onLocationChanged to getLocation, which places the "My Location" marker and
 * re-centres the camera.
 */
package com.renreto.bacameter.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renreto.bacameter.R;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.database.Db_Helper;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback,  LocationListener {

	private GoogleMap mMap;
	private Db_Helper dbHelp;

	protected LocationManager locationManager;
	protected com.google.android.gms.location.LocationListener locationListener;


	private Marker MyLocationMarker;

	/**
	 * Empty means no target was requested.
	 */
	private String IdlgnTuju = "";
	/**
	 * Both stay 0 until a row matching IdlgnTuju is drawn; onPostExecute treats 0 as "no
	 * coordinates found".
	 */
	private double LatTuju, LonTuju;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle("Peta Baca Meter");
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_gradient));
		getActionBar().setDisplayHomeAsUpEnabled(true);


		setContentView(R.layout.activity_maps);
		// Obtain the SupportMapFragment and get notified when the map is ready to be used.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		final Intent intent = getIntent();
		if (intent.getStringExtra("IdlgnPeta") != null) {
			IdlgnTuju = intent.getStringExtra("IdlgnPeta");
		}

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		LatLng pdam = new LatLng(-0.4081521, 116.9891432);
		mMap.addMarker(new MarkerOptions().position(pdam).title("Kantor Utama").icon(BitmapDescriptorFactory
				.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

		// The camera starts on the office point at zoom level 15.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pdam, 15));
		mMap.getUiSettings().setZoomControlsEnabled(true);
		mMap.getUiSettings().setCompassEnabled(true);
		mMap.getUiSettings().setMyLocationButtonEnabled(true); // Set true , false to hide button
		mMap.getUiSettings().isMyLocationButtonEnabled();
		mMap.getUiSettings().isCompassEnabled();

		// Location updates start before the customer markers load, so a fix can arrive while rows
		// are still being parsed.
		currectPosition();

		// The markers are added once the map is here.
		dbHelp = new Db_Helper(this);
		dbHelp.open();
		Cursor c = dbHelp.getListCustForMap();
		dbHelp.close();
		// With a null cursor, no customer markers are drawn and the target check in onPostExecute
		// never runs.
		if (c != null) {
			new GetAsyncAddMarker().execute(c);

		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters this activity as a location listener so updates stop when the screen is
		// destroyed.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.
				add("Location")
				.setIcon(android.R.drawable.ic_menu_compass)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item was added without an id, so it is matched by its title.
		if (!"Location".equals(item.getTitle())) {
			return super.onOptionsItemSelected(item);
		}
		currectPosition();
		return true;
	}

	/**
	 * Clears the current-location marker so the next fix creates a fresh one. GPS is used whenever
	 * it is enabled, and the network provider only when GPS is off. If neither is enabled, the
	 * settings prompt appears instead. Minimum time and distance of 0 request every available
	 * update.
	 */
	private void currectPosition() {
		if (MyLocationMarker != null) {
			MyLocationMarker.remove();
		}
		MyLocationMarker = null;

		// getting GPS status
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// getting network status
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!isGPSEnabled && !isNetworkEnabled) {
			showSettingsAlert();

		} else {
			if (isNetworkEnabled && !isGPSEnabled) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER,
						0, 0, this);
			}
			if (isGPSEnabled && isNetworkEnabled) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						0, 0, this);
			}
			if (isGPSEnabled && !isNetworkEnabled) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						0, 0, this);
			}

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	private void setUpMapIfNeeded() {

		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

			if (mMap == null) {
			}
		}
	}

	/**
	 * "Settings" opens the system location-source screen, and "Cancel" just closes the dialog.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("GPS is settings");
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});

		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	/**
	 * Called from the background task. The colour comes from the flag pair: read 0 and transfer 0
	 * is red, 1/0 orange, 1/1 green and 0/1 violet. Any other values leave colorMarker null. The
	 * values are copied into finals so that the UI-thread runnable can use them, since map objects
	 * are changed on the main thread.
	 */
	private void addMarker(double x, double y, String title, String nama, int Read, int Trans) {
		BitmapDescriptor colorMarker = null;
		if (Read == 0 && Trans == 0) {
			colorMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		}
		if (Read == 1 && Trans == 0) {
			colorMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE);
		}
		if (Read == 1 && Trans == 1) {
			colorMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
		}
		if (Read == 0 && Trans == 1) {
			colorMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET);
		}
		final String markerTitle = title;
		final double markerLat = x;
		final double markerLon = y;
		final String markerSnippet = nama;
		final BitmapDescriptor colorFinal = colorMarker;

		MapsActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				// The target row is always blue, regardless of its flags, and it is the only place
				// LatTuju/LonTuju are set.
				if (markerTitle.equals(IdlgnTuju)) {
					mMap.addMarker(new MarkerOptions()
							.position(new LatLng(markerLat, markerLon))
							.title(markerTitle).snippet(markerSnippet)
							.icon(BitmapDescriptorFactory.defaultMarker(
									BitmapDescriptorFactory.HUE_BLUE)));
					LatTuju = markerLat;
					LonTuju = markerLon;
				} else {
					mMap.addMarker(new MarkerOptions()
							.position(new LatLng(markerLat, markerLon))
							.title(markerTitle).snippet(markerSnippet)
							.icon(colorFinal));
				}

			}
		});

	}

	public void getLocationIdlgnTuju(double lat, double lon) {
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(lat, lon), 15));
	}

	/**
	 * The marker is created only while MyLocationMarker is null, so later fixes move the camera
	 * but leave the marker at the first fix until currectPosition resets it.
	 */
	public void getLocation(double lat, double lon) {
		if (MyLocationMarker == null) {
			MyLocationMarker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(lat, lon))
					.title("My Location")
					.snippet("Koordinat Referensi")
					.icon(BitmapDescriptorFactory.defaultMarker(
							BitmapDescriptorFactory.HUE_AZURE)));
		}

		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(lat, lon), 15));
	}

	@Override
	public void onLocationChanged(Location location) {
		getLocation(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(this, "Mulai Mencari Lokasi", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProviderDisabled(String provider) {

	}


	/**
	 * Parses the cursor off the UI thread and closes it when done. The returned "OK" carries no
	 * information used by onPostExecute.
	 */
	private class GetAsyncAddMarker extends AsyncTask<Cursor, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Cursor... params) {
			Cursor data = params[0];
			// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
			// runs.
			data.moveToFirst();
			while (!data.isAfterLast()) {
				try {
					String latlon = data.getString(data.getColumnIndexOrThrow("LATLON"));
					String idlgn = data.getString(data.getColumnIndexOrThrow("IDLGN"));
					String nama = data.getString(data.getColumnIndexOrThrow("NAMA"));
					int nRead = data.getInt(data.getColumnIndexOrThrow("IS_READ"));
					int nTrans = data.getInt(data.getColumnIndexOrThrow("IS_TRANSFER"));
					// "LATLON" is expected as "lat,lon", so "1.25,2.5" becomes latitude 1.25 and
					// longitude 2.5. Empty values are skipped. A missing comma or a non-numeric
					// part throws, and the row is silently dropped by the catch.
					if (latlon.length() > 0) {
						String[] split = latlon.split(",");
						addMarker(Double.parseDouble(split[0]), Double.parseDouble(split[1]), idlgn, nama, nRead, nTrans);
					}
				} catch (Exception ex) {

				}
				data.moveToNext();
			}
			data.close();
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			// The marker runnables were queued on the main thread during doInBackground, ahead of
			// this callback, so LatTuju/LonTuju already reflect the target row when read here.
			MapsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (IdlgnTuju.length() > 0) {
						// A target lying exactly on latitude 0 or longitude 0 would also be
						// reported as having no coordinates.
						if (LatTuju != 0 && LonTuju != 0) {
							getLocationIdlgnTuju(LatTuju, LonTuju);
						} else {
							DialogHelper.ShowDialogM("NO_KOORDINAT", IdlgnTuju + " Tidak punya koordinat.", MapsActivity.this, android.R.drawable.ic_dialog_alert);
						}
					}
				}
			});

		}
	}

	/**
	 * Handles an action mode for a point. The "Map" item hands a geo URI to an external viewer:
	 * lat "1.5" and lon "2.5" give "geo:0,0?q=1.5, 2.5". "Preview" only shows a toast. Every click
	 * finishes the mode, and onPrepareActionMode reports no menu changes.
	 */
	private final class AnActionModeForMap implements ActionMode.Callback {

		private String title, lat, lon;

		@SuppressWarnings("unused")
		public void set_title(String title) {
			this.title = title;
		}

		@SuppressWarnings("unused")
		public void set_lat(String lat) {
			this.lat = lat;
		}

		@SuppressWarnings("unused")
		public void set_lon(String lon) {
			this.lon = lon;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getTitle().equals("Map")) {
				startActivity(new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("geo:0,0?q=" + lat + ", " + lon)));
			}
			if (item.getTitle().equals("Preview")) {
				Toast.makeText(MapsActivity.this, "Preview", Toast.LENGTH_LONG).show();
			}
			mode.finish();
			return false;
		}


		@Override
		public void onDestroyActionMode(ActionMode mode) {

		}
	}
}
