package zalvono.Controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import zalvono.Model.Actual;
import zalvono.Model.ActualSupplier;
import zalvono.R;

//Adapter for the Actuals ExpandableListView object.
@SuppressWarnings("deprecation")
public class ActualsExpandableListAdapter extends BaseExpandableListAdapter
{
    private Context actualsContext; //Context of the UI showing the actuals.
    private ExpandableListView actualsExpandableListView; //ExpandableListView object.
    /**
     * Starts at 0, so the first expansion of any other group also asks to collapse group 0.
     */
    private int lastExpandedGroupPosition; //The last group of children expanded.

    //Constructor.
    public ActualsExpandableListAdapter(Context context, ExpandableListView expandableListView)
    {
        this.actualsContext = context;
        this.actualsExpandableListView = expandableListView;
    }//end ActualsExpandableListAdapter()

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Every lookup goes back to RoutesController, so positions index straight into whatever
        // actuals list it returns at that moment.
        return RoutesController.getInstance().getActuals(actualsContext)
                .get(groupPosition).getActualSuppliers().get(childPosition);
    }//end getChild()

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Child ids are only positions within their group, so they repeat across groups; that is
        // why hasStableIds() returns false.
        return childPosition;
    }//end getChildId()

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent)
    {

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.actualsContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_child_actuals, parent, false);
        }

        //Used to determine which actual supplier of which actual it is. Useful
        //for setting correct title and url on the button (see code below).
        final int gP = groupPosition;
        // Final copies the click listener can capture; the URL is looked up at click time from
        // these positions, not when the row is bound.
        final int cP = childPosition;

        //Shows the title as text on the Button as label and opens up the link in the
        //device's browser upon a regular click
        Button infoLinkButton = (Button) convertView.findViewById(R.id.infoLinkButton);
        infoLinkButton.setText(RoutesController.getInstance().getActuals(actualsContext)
                .get(groupPosition).getActualSuppliers().get(childPosition).getTitle());
        infoLinkButton.setFocusable(false); //Required to stop the button from stealing the click from the expandable list
        // A new listener is set on every bind, so a recycled row always opens the URL of the row
        // it now shows.
        infoLinkButton.setOnClickListener(new View.OnClickListener(){
           @Override
            public void onClick(View view){
               String actualSupplierUrl = RoutesController.getInstance().getActuals(actualsContext)
                    .get(gP).getActualSuppliers().get(cP).getUrl();

                // A null or empty URL makes the click do nothing.
                if(actualSupplierUrl != null && !actualSupplierUrl.equals("")){
                    //Check if the url string contains "http://" or "https://", if not then it needs to be added
                    if(!actualSupplierUrl.startsWith("http://") && !actualSupplierUrl.startsWith("https://"))
                    {
                        actualSupplierUrl = "http://" + actualSupplierUrl;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(actualSupplierUrl));
                    ActualsExpandableListAdapter.this.actualsContext.startActivity(browserIntent);
                }
           }
        });
        return convertView;
    }//end getChildView()

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return RoutesController.getInstance().getActuals(actualsContext)
                .get(groupPosition).getActualSuppliers().size();
    }//end getChildrenCount()

    @Override
    public Object getGroup(int groupPosition)
    {
        return RoutesController.getInstance().getActuals(actualsContext).get(groupPosition);
    }//end getGroup()

    @Override
    public int getGroupCount()
    {
        return RoutesController.getInstance().getActuals(actualsContext).size();
    }//end getGroupCount()

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }//end getGroupId()

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent)
    {
        //Create an inflater based on this UI.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.actualsContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_parent_actuals, parent, false);
        }//end if

        //Fill in the TextView in the list_parent_actuals layout with the title of the actual
        TextView actualGroupTextView = (TextView) convertView.findViewById(R.id.actualTextViewGroupName);
        actualGroupTextView.setText(RoutesController.getInstance().getActuals(
                actualsContext).get(groupPosition).getTitle());

        Button actualFakeButton = (Button) convertView.findViewById(R.id.actualFakeButton);
        actualFakeButton.setFocusable(false);
        actualFakeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The button is not focusable, so row clicks still reach the list; the button
                // itself toggles this group open or closed.
                if(((ExpandableListView) parent).isGroupExpanded(groupPosition)){
                    ((ExpandableListView) parent).collapseGroup(groupPosition);
                }else{
                    ((ExpandableListView) parent).expandGroup(groupPosition);
                }
            }
        });
        return convertView;
    }//end getGroupView()

    @Override
    public boolean hasStableIds()
    {
        return false;
    }//end hasStableIds()

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Children are not selectable; the only child action is the link button.
        return false;
    }//end isChildSelectable()

    //Collapses the last expanded group of children when a new group of children is expanded.
    @Override
    public void onGroupExpanded(int groupPosition)
    {
        // Keeps at most one group open: expanding a new group closes the one recorded before it.
        if (groupPosition != lastExpandedGroupPosition)
        {
            //Collapses the last expanded group.
            actualsExpandableListView.collapseGroup(lastExpandedGroupPosition);
        }//end if

        super.onGroupExpanded(groupPosition);
        // Recorded after super, so the next expansion compares against this group.
        lastExpandedGroupPosition = groupPosition;
    }//end onGroupExpanded()
}//end ActualsExpandableListAdapter
