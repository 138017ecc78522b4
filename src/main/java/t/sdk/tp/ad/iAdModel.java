package t.sdk.tp.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * What every ad manager offers the app: load, show and close an ad by its unit id, and tell its
 * state. Events reach the IAdListener given to LoadAD.
 */
public interface iAdModel {
    void LoadAD(Activity activity, String adUnitId, String bizName, ViewGroup container, IAdListener adListener);

    void ShowAD(Activity activity, String adUnitId, ViewGroup container);

    void CloseAD(String adUnitId);

    boolean IsADLoading(String adUnitId);

    boolean IsAdLoaded(String adUnitId);

    boolean IsAdShowing(String adUnitId);
}
