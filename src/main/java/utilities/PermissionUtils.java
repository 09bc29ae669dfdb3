/*
 * Checks location and phone-call runtime permissions from a fragment. When any are missing, it
 * hands the request to the hosting BaseActivity together with the stored callback. Below API 23
 * both checks return true without asking. The fragment must be attached to an activity that is a
 * BaseActivity, or the cast throws.
 */
package utilities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.t2s.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import uifragment.BaseFragment;

public class PermissionUtils {

    private int req_code;
    private ArrayList<String> permission_list = new ArrayList<>();
    private ArrayList<String> listPermissionsNeeded = new ArrayList<>();
    private String dialog_content = "";
    private BaseFragment mFragment;
    private PermissionCallback mPermissionCallback;

    public PermissionUtils(BaseFragment mFrament, PermissionCallback callback) {
        this.mFragment = mFrament;
        this.mPermissionCallback = callback;
    }

    /**
     * Collects the location permissions that are not yet granted (for example only FINE when
     * COARSE is already granted) and returns isPermission's answer for that list. When both are
     * granted it returns true.
     */
    public boolean isLocationPermissionAdded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck_COARSE = ContextCompat.checkSelfPermission(mFragment.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
            int permissionCheck_FINE = ContextCompat.checkSelfPermission(mFragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

            List<String> list = new ArrayList<String>();
            if (permissionCheck_COARSE != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (permissionCheck_FINE != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!list.isEmpty()) {
                return ((BaseActivity) mFragment.getActivity()).isPermission(mPermissionCallback, list);
            }
        }
        return true;
    }

    /**
     * Same flow with CALL_PHONE as the only permission.
     */
    public boolean isPhoneCallPermissionAdded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck_CALL = ContextCompat.checkSelfPermission(mFragment.getActivity(), Manifest.permission.CALL_PHONE);

            List<String> list = new ArrayList<String>();
            if (permissionCheck_CALL != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.CALL_PHONE);
            }
            if (!list.isEmpty()) {
                return ((BaseActivity) mFragment.getActivity()).isPermission(mPermissionCallback, list);
            }
        }
        return true;
    }

}
