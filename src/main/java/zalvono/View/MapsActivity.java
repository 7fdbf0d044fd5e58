package zalvono.View;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zalvono.Controller.GeofenceController;
import zalvono.Controller.RoutesController;
import zalvono.Model.PointOfInterest;
import zalvono.R;

public class MapsActivity extends FragmentActivity implements LocationListener {

	// Width of the polyline
	private int polyLineWidth = 6;
	// depends on the initial zoom level
	private float currentZoom = 14.0f;
	// used to request location updates and the last known location
	private LocationManager locationManager;

	/**
	 * Stays null until the GPS prompt has been shown once from onCreate. onResume only re-shows it
	 * in that case.
	 */
	private AlertDialog gpsAlertDialog;
	// GoogleMap object
	private GoogleMap mMap;

	// Marker variables to check: onInfoWindowClick
	private List<Marker> parkingAndHorecaMarkers = null;

	/**
	 * Called when the activity is starting. Sets up the layout, the location updates and the map, and draws the chosen
	 * route if there is one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If possible, show an arrow in the app's title bar to go back /home.
		if (this.getActionBar() != null) {
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		super.onCreate(savedInstanceState);
		// Setting the layout xml
		setContentView(R.layout.activity_maps);

		// Check if the helpOverlay is enabled, if so, show the helpOverlay
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPrefs.getString("help", null).equals("on")) {
			showHelpOverlay();
		}

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();

		// Getting the name of the best provider (wifi location or gps location)
		String provider = locationManager.getBestProvider(criteria, true);

		// Ask for location updates without minimum time or distance, if any provider is enabled
		if (provider != null) {
			// Minimum time 0 and distance 0 ask for every update. These updates are removed again
			// in onDestroy.
			locationManager.requestLocationUpdates(provider, 0, 0, this);
		}

		// Checked apart from the provider choice: even when a network provider is in use, a
		// disabled GPS still triggers the prompt.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showNoGpsDialog();
		}

		setUpMapIfNeeded();

		if (RoutesController.getInstance().getChosenRoute(this) != null) {
			drawRoute(polyLineWidth);

			// Parking and horeca markers carry a web address in their snippet. Any other marker is
			// treated as a POI marker, and its id is looked up in the GeofenceController marker
			// map.
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					boolean parkingOrHorecaMarkerFound = false;
					for (Marker parkingOrHorecaMarker : parkingAndHorecaMarkers) {
						if (parkingOrHorecaMarker.equals(marker)) {
							parkingOrHorecaMarkerFound = true;
						}
					}
					if (parkingOrHorecaMarkerFound) {
						String markerUrl = marker.getSnippet();
						if (markerUrl != null && !markerUrl.isEmpty()) {
							String url = markerUrl;
							if (!url.startsWith("http://") && !url.startsWith("https://")) {
								url = "http://" + url;
							}
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(browserIntent);
						}
					}
					else {
						String poiTitle = marker.getTitle();
						String poiID = "";

						for (Map.Entry<Integer, Marker> geoMarker : GeofenceController.getInstance().getPoiMarkers()
								.entrySet()) {
							if (geoMarker.getValue().equals(marker)) {
								poiID = String.valueOf(geoMarker.getKey());
							}
						}

						Intent infoScreen = new Intent(MapsActivity.this, InfoActivity.class);
						infoScreen.putExtra("poiTitle", poiTitle);
						// Passed as text because InfoActivity reads the id with Integer.parseInt.
						infoScreen.putExtra("poiID", poiID);
						startActivity(infoScreen);
					}
				}
			});

			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition pos) {

					// If zoom changes , set a new polylinewidth
					float posZoom = (int) pos.zoom; // position zoom

					if (RoutesController.getInstance().getChosenRoute(MapsActivity.this) != null
							&& posZoom != currentZoom) {

						// If the zoom has increased we should draw our polyline wider
						if (posZoom > currentZoom) {
							float factor = posZoom - currentZoom;
							polyLineWidth = polyLineWidth + ((int) factor * 2);

							// If the zoom has decreased we should draw our polyline smaller
						} else if (posZoom < currentZoom) {
							float factor = currentZoom - posZoom;
							polyLineWidth = polyLineWidth - ((int) factor * 2);
						}

						if (polyLineWidth < 6) {
							polyLineWidth = 6;
							drawRoute(polyLineWidth);
						}
						else {
							drawRoute(polyLineWidth);
						}

						// currentZoom starts at 14, the same zoom setUpMap uses for its camera
						// move, so the first comparison starts from that level.
						currentZoom = posZoom;
					}
				}
			});
		}
	}

	/**
	 * Called when the activity is becoming visible to the user. Followed by onResume()
	 * Parameters: None Returns: Nothing
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Runs and fills the options menu with items (based on menu xml)
	 * Parameters: menu Returns: boolean
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Onclick behavior of the options menu items
	 * Parameters: item Returns: boolean
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.menu_routes:
			Intent routesScreen = new Intent(this, RoutesActivity.class);
			this.startActivity(routesScreen);
			break;
		case R.id.menu_actueel:
			Intent actualScreen = new Intent(this, ActualActivity.class);
			this.startActivity(actualScreen);
			break;
		case R.id.menu_instellingen:
			Intent settingsScreen = new Intent(this, SettingsActivity.class);
			this.startActivity(settingsScreen);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * sets our mMap to the presented GoogleMap
	 * Parameters: None Returns: Nothing
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Drawing the location of the user on the map and moving the camera to the users location (if we can find his
	 * location!)
	 * Parameters: None Returns: Nothing
	 */
	private void setUpMap() {
		// allows for blue dot to be present on the map displayed
		mMap.setMyLocationEnabled(true);

		Criteria criteria = new Criteria();
		// Getting the name of the best provider (wifi location or gps location)
		String provider = locationManager.getBestProvider(criteria, true);

		// Getting the last known location of this provider, none without an enabled provider
		Location currLocation = provider != null ? locationManager.getLastKnownLocation(provider) : null;

		// The camera only moves when a last known location exists; otherwise the map keeps its
		// default view.
		if (currLocation != null) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currLocation.getLatitude(), currLocation
					.getLongitude()), currentZoom));
		}

		// Use the normal map type
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// Register this activity as geofence listener.
		GeofenceController.getInstance().registerGeofenceListener(this);
	}

	/**
	 * Runs when the location of the user is changed. Does nothing.
	 * Parameters: location Returns: Nothing
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	// When the provider is disabled
	@Override
	public void onProviderDisabled(String provider) {
		// Request new location updates from current best provider, if one is left
		Criteria criteria = new Criteria();
		String providerString = locationManager.getBestProvider(criteria, true);
		if (providerString != null) {
			locationManager.requestLocationUpdates(providerString, 0, 0, this);
		}
	}

	// When the provider is enabled again
	@Override
	public void onProviderEnabled(String provider) {
		// Request new location updates from current best provider
		Criteria criteria = new Criteria();
		String providerString = locationManager.getBestProvider(criteria, true);
		locationManager.requestLocationUpdates(providerString, 0, 0, this);
	}

	// Called when the provider status changes
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Draws the chosen route of the user in the User Interface.
	 * 
	 * @param polyWidth
	 */
	public void drawRoute(int polyWidth) {
		// clear() removes every polyline, marker and circle. That is why markers and circles are
		// all added again and POI markers are re-registered with GeofenceController.
		mMap.clear();
		mMap.addPolyline(RoutesController.getInstance().getRouteLine(polyWidth, this));

		// We should also show the markers, so again we will have to refresh them
		if (RoutesController.getInstance().getChosenRoute(this) != null) {

			if (RoutesController.getInstance().getChosenRoute().getChosenRoutePointsOfInterest() != null) {
				// There is a chosen route, so add regular pois.
				for (Map.Entry<Integer, MarkerOptions> poiMarkerOptions : RoutesController.getInstance()
						.getPointsOfInterestMarkers(MapsActivity.this).entrySet()) {
					// Refill the hashmap with the markercallbacks to pois.
					Marker marker = mMap.addMarker(poiMarkerOptions.getValue());
					GeofenceController.getInstance().addPoiMarkerToHashMap(poiMarkerOptions.getKey(), marker);
				}

				// Display poi locations with Geofences draw (red circles).
				for (PointOfInterest poi : RoutesController.getInstance().getChosenRoute()
						.getChosenRoutePointsOfInterest()) {
					// The geofence radius of 30 m matches the drawn circle's radius below; change
					// both together.
					GeofenceController.getInstance().createGeofence(MapsActivity.this, poi.getPosition(), 30.0f,
							poi.getId());

					mMap.addCircle(new CircleOptions().center(poi.getPosition()).radius(30.0)
							.strokeColor(Color.RED).fillColor(Color.BLUE));
				}

				// Rebuilt on every draw, because the Marker objects from before clear() no longer
				// match the ones on the map.
				parkingAndHorecaMarkers = new ArrayList<Marker>();
				for (MarkerOptions parkingOrHorecaMarkerOptions : RoutesController.getInstance()
						.getParkingsAndHorecaMarkers()) {
					Marker marker = mMap.addMarker(parkingOrHorecaMarkerOptions);
					parkingAndHorecaMarkers.add(marker);
				}
			}
		}
	}

	/**
	 * Shows a dialog asking the user to enable GPS, opening the location settings when confirmed.
	 * Parameters: none Returns: nothing
	 */
	private void showNoGpsDialog() {
		AlertDialog.Builder gpsAlertDialogBuilder = new AlertDialog.Builder(this);
		gpsAlertDialogBuilder
				.setMessage(
						"GPS is benodigd voor een aantal belangrijke functies, wilt u deze nu inschakelen?")
				.setCancelable(false)
				.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
					public void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int id) {
						MapsActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Nee", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id) {
						dialog.cancel();
					}
				});
		gpsAlertDialog = gpsAlertDialogBuilder.create();

		gpsAlertDialog.show();
	}

	/**
	 * Called when the activity will start interacting with the user. Shows the GPS dialog again if needed, clears the
	 * map when no route is chosen and restores the geofence listener and proximity alerts.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		RoutesController.getInstance().setMapsActivityInForeground(true);
		
		// Shows the prompt again when the user comes back, for example from the settings screen,
		// with GPS still off.
		if(gpsAlertDialog != null && !gpsAlertDialog.isShowing() && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showNoGpsDialog();
		}
		
		if (RoutesController.getInstance().getChosenRoute(this) == null) {
			mMap.clear();
		}

		// onStop unregisters the listener, so it is registered again here when the screen returns.
		if (!GeofenceController.getInstance().getRegisteredAsReceiver()) {
			GeofenceController.getInstance().registerGeofenceListener(this);
		}

		if (GeofenceController.getInstance().getGeofencesList() != null
				&& !GeofenceController.getInstance().getGeofencesList().isEmpty()) {
			GeofenceController.getInstance().reloadGeofencesProximityAlerts();
		}
	}

	// Called when the activity is no longer visible; stops listening to geofences.
	@Override
	protected void onStop() {

		// Unregister this activity as geofence listener.
		GeofenceController.getInstance().unRegisterGeofenceListener(this);
		// The foreground flag is cleared only after the geofence listener is unregistered.
		RoutesController.getInstance().setMapsActivityInForeground(false);
		super.onStop();
	}

	// Called when the activity is closed; stops the location updates that it asked for.
	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	// Displays a helpOverlay over the user interface, explaining certain navigation. This overlay stays present until
	// the use clicks/touches the screen.
	private void showHelpOverlay() {
		final Dialog dialog = new Dialog(MapsActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.help_overlay_view);

		// Set the helpOverlay to the maps overlay image.
		ImageView overlayImageView = (ImageView) dialog.findViewById(R.id.helpOverlayImageView);
		overlayImageView.setImageResource(R.drawable.maps_screen_help);

		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.helpOverlayLayout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
