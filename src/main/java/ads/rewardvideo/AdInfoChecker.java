package ads.rewardvideo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativePrepareInfo;

import java.util.ArrayList;
import java.util.Arrays;

import t.sdk.api.R;

public class AdInfoChecker {
    /** Scales TopOn's revenue and eCPM into the report, as MaxMgr.Discount does for MAX. */
    public static final double AMOUNT_FACTOR = 1.0;

    /**
     * Puts the material's texts into the self-render views of layout_mrec and registers them as
     * click views, with btn_close as the close view.
     */
    public static void fillPrepareInfo(Activity activity, ATNativeMaterial material, ViewGroup infoRoot,
                                       ATNativePrepareInfo prepareInfo) {
        TextView title = infoRoot.findViewById(R.id.native_title);
        TextView desc = infoRoot.findViewById(R.id.native_desc);
        TextView cta = infoRoot.findViewById(R.id.native_cta);
        title.setText(material.getTitle());
        desc.setText(material.getDescriptionText());
        cta.setText(material.getCallToActionText());
        prepareInfo.setClickViewList(new ArrayList<View>(Arrays.asList(title, desc, cta)));
        prepareInfo.setCloseView(infoRoot.findViewById(R.id.btn_close));
    }
}
