package zalvono.View;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;

/**
 * A tab of the InfoActivity: shows the saved page of one piece of information of a point of interest.
 */
public class InfoTabFragment extends Fragment {

	private static final String INFORMATION_ID = "informationId";

	/**
	 * The id goes into the fragment's arguments rather than a field, so it is still there when the
	 * system recreates the fragment from saved state.
	 */
	public static InfoTabFragment newInstance(int informationId, Context context) {
		InfoTabFragment infoTabFragment = new InfoTabFragment();
		Bundle arguments = new Bundle();
		arguments.putInt(INFORMATION_ID, informationId);
		infoTabFragment.setArguments(arguments);
		return infoTabFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView informationWebView = new WebView(getActivity());
		informationWebView.getSettings().setJavaScriptEnabled(true);
		// The page lies on shared storage: its script may not read other files
		informationWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		informationWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		// One folder per information id under the app's folder; id 100, for example, gives
		// "Mastbos beleef/Information/100", and its page is index.html.
		File informationDirectory = new File(Environment.getExternalStorageDirectory() + "/Mastbos beleef/Information/"
				+ getArguments().getInt(INFORMATION_ID));
		informationWebView.loadUrl("file:///" + informationDirectory + "/index.html");
		// Alpha 25 of 255 is roughly 10% opaque white, a faint wash over what lies behind.
		informationWebView.setBackgroundColor(Color.argb(25, 255, 255, 255));
		return informationWebView;
	}
}
