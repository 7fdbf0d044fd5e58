package zalvono.Controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import zalvono.Model.Route;
import zalvono.R;

//Adapter for the Downloaded Routes ListView.
public class DownloadedRoutesAdapter extends ArrayAdapter<Route>
{
    private Context settingsContext;
    private List<Route> downloadedRoutes;
    private ListView downloadedRoutesListView;

    //Constructor.
    public DownloadedRoutesAdapter(Context sContext, List<Route> dRoutes,
                                   ListView dRoutesListView)
    {
        // The base class counts rows from the same list, so getView indexes downloadedRoutes with
        // positions it supplies.
        super(sContext, R.layout.list_downloaded_routes_single, dRoutes);
        this.downloadedRoutes = dRoutes;
        this.settingsContext = sContext;
        this.downloadedRoutesListView = dRoutesListView;
    }

    //Inflates the list_downloaded_routes_single layout for each element
    //of the downloadedRoutes list.
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        //Create an inflater based on this UI.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.settingsContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_downloaded_routes_single,
                    parent, false);
        }//end if

        //Fill in the TextView in the list_downloaded_routes_single layout with the name of the route
        //at the specified position in the downloadedRoutes list.
        TextView downloadedRouteNameTextView = (TextView) convertView.findViewById(
                R.id.downloadedRouteName);
        final Route downloadedRoute = downloadedRoutes.get(position);

        // A null entry sets no name text.
        if (downloadedRoute != null)
            downloadedRouteNameTextView.setText(downloadedRoute.getName());

        //Register a click listener that asks to delete the information of:
        //This downloaded route.
        downloadedRouteNameTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the name and tapping the delete button both open the same confirmation.
                showDeleteDownloadedRouteDialog(downloadedRoute.getId());
            }
        });

        Button deleteRouteButton = (Button) convertView.findViewById(R.id.deleteDownloadedRouteButton);
        // Not focusable, so the button does not take the row's clicks.
        deleteRouteButton.setFocusable(false); //Required to stop the button from stealing the click from the list
        deleteRouteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                showDeleteDownloadedRouteDialog(downloadedRoute.getId());
            }
        });
        return convertView;
    }//end getView()

    //Show a dialog asking for verification for deleting the route.
    public void showDeleteDownloadedRouteDialog(final int downloadRouteId)
    {
        AlertDialog.Builder deleteDownloadedRouteDialogBuilder = new AlertDialog.Builder(this.settingsContext);

        deleteDownloadedRouteDialogBuilder
                .setMessage("Weet u zeker dat u de informatie van deze route wilt verwijderen?")
                .setCancelable(true)
                .setPositiveButton("Ja", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Deletes only after "Ja". "Nee" or cancelling the dialog deletes nothing.
                        RoutesController.getInstance().deleteDownloadedInformationForRoute(downloadRouteId,
                                DownloadedRoutesAdapter.this.settingsContext, downloadedRoutesListView);
                    }//end onClick()
                })
                .setNegativeButton("Nee", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }//end onClick()
                }
                );

        // show() must run before the message TextView lookup below; until the dialog is shown its
        // views do not exist and findViewById returns null.
        AlertDialog deleteDownloadedRouteDialog = deleteDownloadedRouteDialogBuilder.create();

        //Show it.
        deleteDownloadedRouteDialog.show();

        //Change the font size and alignment of the AlertDialog messages.
        TextView alertDialogMessageTextView = (TextView) deleteDownloadedRouteDialog.findViewById(android.R.id.message);
        alertDialogMessageTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        // Units are scaled pixels (sp), the default for setTextSize(float).
        alertDialogMessageTextView.setTextSize(15);
    }//end showDeleteDownloadedRouteDialog()
}//end DownloadedRoutesAdapter
