// Stand-in for the AdMob and Facebook Audience Network native ads: it loads no ad, it only
// shows in the given container which network the screen chose.
package norvonor.traslatekeyboard.punjabikeyboard;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdHelper {

	public AdHelper(Context context) {
	}

	public void loadAdmobNativeAd(Context context, Activity activity, RelativeLayout container, boolean large) {
		TextView label = new TextView(context);
		label.setText("AdMob");
		container.removeAllViews();
		container.addView(label);
	}

	public void loadFacebookNativeAd(Context context, Activity activity, RelativeLayout container) {
		TextView label = new TextView(context);
		label.setText("Facebook");
		container.removeAllViews();
		container.addView(label);
	}
}
