// Stand-in for the maker's permission library (a small working replacement): the answer to a
// PermissionHandle request.
package com.fenmetix.library.permission;

import java.util.List;

public interface OnPermission {
    void permissionResult(boolean allGranted, List<String> granted, List<String> denied);
}
