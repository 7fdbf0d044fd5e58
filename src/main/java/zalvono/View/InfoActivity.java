package zalvono.View;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import zalvono.Controller.RoutesController;
import zalvono.Model.Category;
import zalvono.Model.Information;
import zalvono.R;

/**
 * An activity showing the information of a point of interest, with one tab per piece of information that belongs to a
 * category of the chosen route.
 */
public class InfoActivity extends FragmentActivity implements ActionBar.TabListener {
	// is the pagerView, which shows the tabs
	private ViewPager mViewPager;
	// Adapter to set fragment per tab
	private AppSectionsPagerAdapter mAppSectionsPagerAdapter;

	/**
	 * Kept so the no-route dialog stays referenced after showNoRouteChosenDialog returns; it is
	 * shown again on every onResume that finds no chosen route.
	 */
	private AlertDialog noRouteChosenDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (this.getActionBar() != null) {
			// Enable the Home/Up button and show the action bar as tabs.
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
			// Tab navigation mode must be set before the loop at the end of onCreate adds one
			// action bar tab per pager page.
			this.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPrefs.getString("help", null).equals("on")) {
			showHelpOverlay();
		}

		// The "poiID" extra arrives as a String and is parsed here, so senders must pass the
		// numeric id as text. The adapter created below reads this current POI id, so it must be
		// set first.
		RoutesController.getInstance().setCurrentPoiID(Integer.parseInt(this.getIntent().getStringExtra("poiID")));

		// Create the adapter that will return a fragment for each tab.
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(), this);

		// Cancel alert if not removed yet
		NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Dismisses the notification whose id equals the current POI id, since the user has now
		// opened that POI.
		mNotifyMgr.cancel(RoutesController.getInstance().getCurrentPoiID());

		String title = getIntent().getStringExtra("poiTitle");

		setTitle(title);

		// Set up the ViewPager, attaching the adapter and setting up a listener for when the user swipes between
		// sections.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		// Keeps the action bar tab in step with a swipe. onTabSelected handles the opposite
		// direction, so pager page i and tab i must stay the same index.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When swiping between different app sections, select the corresponding tab.
				// We can also use ActionBar.Tab#select() to do this if we have a
				// reference to the Tab.
				getActionBar().setSelectedNavigationItem(position);
			}
		});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			// With no chosen route, getCount is 0 and no tabs are added.
			this.getActionBar().addTab(
					this.getActionBar().newTab().setText(mAppSectionsPagerAdapter.getPageTitle(i))
							.setTabListener(this));
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/** Handles the click of a button in the action bar */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_routes:
			Intent routesScreen = new Intent(this, RoutesActivity.class);
			this.startActivity(routesScreen);
			break;
		case R.id.menu_kaart:
			Intent kaartScreen = new Intent(this, MapsActivity.class);
			this.startActivity(kaartScreen);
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

	@Override
	public void onResume() {
		super.onResume();
		if (RoutesController.getInstance().getChosenRoute(this) == null) {
			// The dialog cannot be cancelled. Its only button opens the routes screen, so the user
			// cannot stay here without a route.
			showNoRouteChosenDialog();
		}
	}

	private void showNoRouteChosenDialog() {
		AlertDialog.Builder noRouteChosenAlertDialogBuilder = new AlertDialog.Builder(this);
		noRouteChosenAlertDialogBuilder.setMessage(
				"Geen gekozen informatie gevonden.\nKies eerst een route!").setCancelable(false)
				.setPositiveButton("Terug", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent routesScreen = new Intent(InfoActivity.this, RoutesActivity.class);
						InfoActivity.this.startActivity(routesScreen);						
					}
				});
		noRouteChosenDialog = noRouteChosenAlertDialogBuilder.create();

		noRouteChosenDialog.show();

		// The message view is looked up only after show(), because the AlertDialog builds its
		// content views when it is first shown.
		TextView alertDialogMessageTextView = (TextView) noRouteChosenDialog.findViewById(android.R.id.message);
		alertDialogMessageTextView.setGravity(Gravity.CENTER);
		alertDialogMessageTextView.setTextSize(15);
	}

	/**
	 * The {@link android.support.v4.app.FragmentPagerAdapter} that provides an info fragment per tab, one for each
	 * piece of information of the current point of interest that belongs to a category of the chosen route.
	 */
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {
		// Map with the category per tab index. Used for the tabtitles.
		HashMap<Integer, Category> chosenCategoryPerTab = null;
		// Map with the information per tab index.
		HashMap<Integer, Information> informationMap = null;
		Context infoContext;

		public AppSectionsPagerAdapter(FragmentManager fm, Context context) {
			super(fm);
			this.chosenCategoryPerTab = new HashMap<Integer, Category>();
			this.informationMap = new HashMap<Integer, Information>();

			this.infoContext = context;

			// Tab indexes are 0..n-1 in order of the route's categories, then the POI's
			// information order within each category. One tab is made per matching information.
			// For example, categories A, B and infos a1(A), b1(B), a2(A) give tabs 0:a1, 1:a2,
			// 2:b1. A category with no matching info gets no tab.
			if (RoutesController.getInstance().getChosenRoute(context) != null) {
				int i = 0;
				for (Category cat : RoutesController.getInstance().getChosenRoute().getChosenRouteCategories()) {
					for (Information inf : RoutesController.getInstance().getChosenRoute()
							.getPointOfInterestFromRoute(RoutesController.getInstance().getCurrentPoiID())
							.getInformationList()) {
						if (inf.getCategoryId() == cat.getId()) {
							chosenCategoryPerTab.put(i, cat);
							informationMap.put(i, inf);
							i++;
						}
					}
				}
			}
		}

		/**
		 * Return a Fragment which needs to be placed in the pager.
		 */
		@Override
		public Fragment getItem(int i) {
			// Return a Instance on the InfoFragment based on information.
			return InfoTabFragment.newInstance(informationMap.get(i).getId(), InfoActivity.this);
		}

		/**
		 * Returns 0 when no route is chosen, even if the maps were filled earlier.
		 */
		@Override
		public int getCount() {
			int numberTabs = 0;

			if (RoutesController.getInstance().getChosenRoute(infoContext) != null) {
				numberTabs = chosenCategoryPerTab.size();
			}
			return numberTabs;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			String tabTitle = "";

			if (RoutesController.getInstance().getChosenRoute(infoContext) != null) {
				tabTitle = chosenCategoryPerTab.get(position).getName();
			}

			return tabTitle;
		}
	}

	private void showHelpOverlay() {
		final Dialog dialog = new Dialog(InfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.help_overlay_view);
		// Set the helpOverlay to the information overlay image.
		ImageView overlayImageView = (ImageView) dialog.findViewById(R.id.helpOverlayImageView);
		overlayImageView.setImageResource(R.drawable.information_screen_help);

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
