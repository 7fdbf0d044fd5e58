/*
 * Drives an expandable list in which each group is a route, shown with its name, distance and a
 * coloured start button, and each child is one of that route's categories with a checkbox. Every
 * count, label and item is read again from the RoutesController singleton on each call instead of
 * being cached. Expanding a group makes its route the chosen route and collapses the previously
 * expanded one, while collapsing clears the chosen route and installs a fresh adapter. Checking a
 * category adds or removes that category's points of interest on the chosen route, but only once
 * the route's information is among the downloaded routes; otherwise a dialog offers the download.
 * Tapping the start button of an expanded group stores the chosen route as JSON in the default
 * preferences and opens GeneralInfoActivity.
 */
package zalvono.Controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;

import zalvono.Model.Category;
import zalvono.Model.Route;
import zalvono.R;
import zalvono.View.GeneralInfoActivity;

public class RoutesExpandableListAdapter extends BaseExpandableListAdapter{
    private Context routesContext;
    /**
     * Position of the group expanded most recently; it starts at 0 and is reset to 0 whenever
     * onGroupCollapsed installs a new adapter.
     */
    private int lastExpandedGroupPosition;
    private ExpandableListView routesExpandableListView;
    /**
     * Default preferences, where the start button writes the chosen route under the key
     * "chosenroute".
     */
    private SharedPreferences sharedPrefs;

    public RoutesExpandableListAdapter(Context context, ExpandableListView routesExpandableListView){
        this.routesContext = context;
        this.routesExpandableListView = routesExpandableListView;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return RoutesController.getInstance().getRoutes(routesContext).get(groupPosition).getAllRouteCategories().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    //Single layout for each (checkboxed)category in the route
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Context context = routesContext;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_child_routes, parent, false);
        }

        final CheckBox checkBoxCategory = (CheckBox) convertView.findViewById(R.id.checkBoxCategory);
        checkBoxCategory.setEnabled(true);
        // A focusable widget inside a list row takes the row's focus and clicks, so the checkbox
        // and the start button are made non-focusable.
        checkBoxCategory.setFocusable(false);

        final TextView textViewCategoryName = (TextView) convertView.findViewById(R.id.textViewCategoryName);
        textViewCategoryName.setText(RoutesController.getInstance().getRoutes(routesContext).get(groupPosition).getAllRouteCategories().get(childPosition).getName());

        //A recycled row keeps the listener of its previous category until it gets its own below
        checkBoxCategory.setOnCheckedChangeListener(null);

        //Checks the checkboxes if their category has chosen points of interest in the route
        if(RoutesController.getInstance().getChosenRoute(routesContext) != null){
            //The route's own row, wherever the list is scrolled; null while that row is not on screen
            Button startRouteButton = (Button) routesExpandableListView.findViewWithTag(groupPosition);
            if (startRouteButton != null) {
                startRouteButton.setText("Start");
                startRouteButton.setCompoundDrawablesWithIntrinsicBounds(null, null, routesContext.getResources().getDrawable(R.drawable.ic_start_button_arrow), null);
            }

            // Cleared first because a recycled row may still show the checked state of another
            // category; it is then checked only if a chosen category has the same name as this
            // row.
            checkBoxCategory.setChecked(false);
            if(RoutesController.getInstance().getChosenRoute().getChosenRouteCategories() != null){
                for(Category category : RoutesController.getInstance().getChosenRoute().getChosenRouteCategories()){
                    if(category.getName().equals(textViewCategoryName.getText())){
                        checkBoxCategory.setChecked(true);
                    }
                }
            }
        }

        //Functionality for clicking on a category
        textViewCategoryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category name is clickable only to toggle the checkbox, which in turn fires
                // the checked-change listener below; the route must first be found by id among the
                // routes with downloaded information.
                Boolean routeInfoIsDownloaded = false;
                for(Route downloadedRoute : RoutesController.getInstance().getRoutesWithDownloadedInformationFromPreferences(routesContext)) {
                    if (downloadedRoute.getId() == RoutesController.getInstance().getChosenRoute(routesContext).getId()) {
                        routeInfoIsDownloaded = true;
                    }
                }

                if(routeInfoIsDownloaded){
                    //Checks the checkbox when the categoryname is clicked in the list
                    if (checkBoxCategory.isChecked()) {
                        checkBoxCategory.setChecked(false);
                    } else {
                        checkBoxCategory.setChecked(true);
                    }
                }
                else{
                    showDownloadRouteInfoDialog(checkBoxCategory, RoutesController.getInstance().getChosenRoute().getId());
                }
            }
        });


        //Functionality for clicking the checkbox
        checkBoxCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Boolean routeInfoIsDownloaded = false;
                for(Route downloadedRoute : RoutesController.getInstance().getRoutesWithDownloadedInformationFromPreferences(routesContext)) {
                    if (downloadedRoute.getId() == RoutesController.getInstance().getChosenRoute(routesContext).getId()) {
                        routeInfoIsDownloaded = true;
                    }
                }

                if(routeInfoIsDownloaded){
                    // Points of interest are loaded from preferences when the chosen route holds
                    // none yet, so that the add or remove step below has data to work with.
                    if(RoutesController.getInstance().getChosenRoute().getAllRoutePointsOfInterest() == null || RoutesController.getInstance().getChosenRoute().getAllRoutePointsOfInterest().isEmpty()){
                        RoutesController.getInstance().getAllPointsOfInterestForRouteFromPreferences(RoutesController.getInstance().getChosenRoute().getId(), routesContext);
                    }

                    //Adds the chosen points of interest from the chosen category to the correct route
                    if (isChecked) {
                        // The category id comes from the chosen route's category list at this
                        // row's child position.
                        RoutesController.getInstance().addChosenPointsOfInterestByCategoryToRoute(RoutesController.getInstance().getChosenRoute().getAllRouteCategories().get(childPosition).getId(), routesContext);
                    }
                    //Removes the chosen points of interest from the chosen category from the correct route
                    else {
                        RoutesController.getInstance().removeChosenPointsOfInterestByCategoryFromRoute(RoutesController.getInstance().getChosenRoute().getAllRouteCategories().get(childPosition).getId(), routesContext);
                    }
                }
                else{
                    // The check is undone and the download dialog is shown instead, so a category
                    // cannot stay checked for a route without downloaded information.
                    buttonView.setChecked(false);
                    showDownloadRouteInfoDialog((CheckBox) buttonView, RoutesController.getInstance().getChosenRoute(routesContext).getId());
                }
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has one child per category of its route; a route with no categories shows no
        // children.
        return RoutesController.getInstance().getRoutes(routesContext).get(groupPosition).getAllRouteCategories().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return RoutesController.getInstance().getRoutes(routesContext).get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return  RoutesController.getInstance().getRoutes(routesContext).size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    //Single layout for each route
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        Context context = routesContext;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_parent_routes, parent, false);
        }

        final TextView textViewRouteName = (TextView) convertView.findViewById(R.id.textViewRouteName);
        textViewRouteName.setText(RoutesController.getInstance().getRoutes(routesContext).get(groupPosition).getName());

        final TextView textViewRouteDistance = (TextView) convertView.findViewById(R.id.textViewRouteDistance);
        // The distance is shown as the route's value followed by " km", for example 12.5 becomes
        // "12.5 km".
        textViewRouteDistance.setText(String.valueOf(RoutesController.getInstance().getRoutes(routesContext).get(groupPosition).getDistance()) + " km");

        Button startRouteButton = (Button) convertView.findViewById(R.id.startRouteButton);
        startRouteButton.setFocusable(false);
        // The tag lets getChildView and onGroupCollapsed find this button with findViewWithTag;
        // the autoboxed Integer matches by equals, and it is set on every bind because rows are
        // recycled.
        startRouteButton.setTag(groupPosition);

        //Sets button color
        try{
            String chosenRouteColor = RoutesController.getInstance().getRoutes(routesContext).get(groupPosition).getColor();
            // Colours of six characters or fewer are taken as hex without a leading "#", so
            // "a1b2c3" becomes "#A1B2C3"; longer strings are passed unchanged.
            if(chosenRouteColor.length() <= 6){
                chosenRouteColor = "#".concat(chosenRouteColor).toUpperCase();
            }
            startRouteButton.setBackgroundColor(Color.parseColor(chosenRouteColor));
        }
        catch(Exception e){
            e.printStackTrace();
            startRouteButton.setBackgroundColor(Color.parseColor("#fff04344"));
        }

        startRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap on a collapsed group's button only expands it; starting the route
                // takes a second tap once the group is open.
                if (((ExpandableListView) parent).isGroupExpanded(groupPosition)) {
                    if(RoutesController.getInstance().getChosenRoute(routesContext) != null) {
                        Gson gson = new Gson();
                        String chosenRoute = gson.toJson(RoutesController.getInstance().getChosenRoute());
                        sharedPrefs.edit().putString("chosenroute", chosenRoute).apply();
                    } else{
                        // An empty string is stored when no route is chosen, so a stale route from
                        // an earlier start is overwritten.
                        sharedPrefs.edit().putString("chosenroute", "").apply();
                    }
                    //Start the GeneralInformation activity
                    Intent generalInformationIntent = new Intent(routesContext, GeneralInfoActivity.class);
                    routesContext.startActivity(generalInformationIntent);
                } else {
                    ((ExpandableListView) parent).expandGroup(groupPosition);
                }
            }
        });

        // When the list is rebuilt, the chosen route's group is expanded again as soon as its row
        // is drawn; this is how the new adapter installed by onGroupCollapsed restores the
        // expansion.
        if(RoutesController.getInstance().getChosenRoute(routesContext)!=null) {
            if (RoutesController.getInstance().getRoutes(routesContext).get(groupPosition).getId() == RoutesController.getInstance().getChosenRoute().getId() ){
                ((ExpandableListView)parent).expandGroup(groupPosition);
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable because clicks are handled by the checkbox and name
        // listeners instead of the list.
        return false;
    }

    //Is executed when a route is expanded; collapses the previously expanded route
    @Override
    public void onGroupExpanded(int groupPosition) {
        // Collapsing runs before the chosen route is set, because onGroupCollapsed clears the
        // chosen route and replaces the adapter; in the other order the newly chosen route would
        // be wiped. With lastExpandedGroupPosition still 0, expanding group 2 first asks the list
        // to collapse group 0.
        if (groupPosition != lastExpandedGroupPosition) {
            routesExpandableListView.collapseGroup(lastExpandedGroupPosition);
        }
        super.onGroupExpanded(groupPosition);

        // The chosen route is replaced only when none is set or its id differs from this group's
        // route, so expanding the route that is already chosen keeps its chosen categories.
        if(RoutesController.getInstance().getChosenRoute(routesContext) == null || RoutesController.getInstance().getChosenRoute().getId() != RoutesController.getInstance().getRoutes(routesContext).get(groupPosition).getId()){
            //Sets the checked route in a variable
            RoutesController.getInstance().setChosenRoute(RoutesController.getInstance().getRoutes(routesContext).get(groupPosition), routesContext);
        }

        lastExpandedGroupPosition = groupPosition;
    }


    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);

        // The button is found only while its row is on screen; its "Start" label and arrow are
        // removed so a collapsed route shows a plain coloured button.
        Button startRouteButton = (Button) routesExpandableListView.findViewWithTag(groupPosition);
        if (startRouteButton != null) {
            startRouteButton.setText("");
            startRouteButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        RoutesController.getInstance().setChosenRoute(null, routesContext);
        // A new adapter makes the list rebuild every row, dropping checked states and starting
        // again with lastExpandedGroupPosition at 0.
        routesExpandableListView.setAdapter(new RoutesExpandableListAdapter(routesContext, routesExpandableListView));
    }

    /**
     * Builds a cancelable dialog asking whether to download the route's information now; "Ja"
     * starts the download for routeId and passes the checkbox along, and "Nee" cancels.
     */
    private void showDownloadRouteInfoDialog(final CheckBox checkBoxCategory, final int routeId){
        AlertDialog.Builder downloadRouteInfoAlertDialogBuilder = new AlertDialog.Builder(routesContext);
        downloadRouteInfoAlertDialogBuilder.setMessage("Om informatie weer te kunnen geven tijdens de route moet deze eerst gedownload worden.\nWilt u deze informatie nu downloaden?")
                .setCancelable(true)
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //Downloads all points of interest from this route
                        RoutesController.getInstance().downloadAllPointsOfInterestForRoute(routesContext, routeId, checkBoxCategory);
                    }
                })
                .setNegativeButton("Nee", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog downloadRouteInfoAlertDialog = downloadRouteInfoAlertDialogBuilder.create();
        downloadRouteInfoAlertDialog.show();
        // The message view exists only after show(), so it is centred and set to 15 sp text size
        // afterwards.
        TextView alertDialogMessageTextView = (TextView)downloadRouteInfoAlertDialog.findViewById(android.R.id.message);
        alertDialogMessageTextView.setGravity(Gravity.CENTER);
        alertDialogMessageTextView.setTextSize(15);
    }
}
