/*
 * Single-method callback that PermissionUtils passes to BaseActivity.isPermission.
 */
package utilities;

public interface PermissionCallback {

	public void permissionOkClick();
}
