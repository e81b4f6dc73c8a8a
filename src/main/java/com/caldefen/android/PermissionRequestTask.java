package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.support.permission.VGuardPermissionManager;

/**
 * Either requests one permission, or, if none is required, marks the policy handled and shows the
 * alert directly.
 */
public final class PermissionRequestTask implements Runnable {

    public VGuardManager manager;

    public PermissionRequestTask(VGuardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        AccessWindowPolicy monitor = VGuardManager.getSecureStore(this.manager);
        // Captured into a local so the CheckResultHandler gets the same manager instance.
        VGuardManager manager = this.manager;

        byte[] table = AccessWindowPolicy.dataTable;
        AccessWindowPolicy.decode(AccessWindowPolicy.fallbackCode >>> 1, table[15], table[70]);
        table = AccessWindowPolicy.dataTable;
        AccessWindowPolicy.decode(table[81] - 1, table[70], table[114]);

        PermissionPolicy policy = monitor.policy;
        if (policy.permissionRequired) {
            byte[] data = PermissionPolicy.dataTable;
            PermissionPolicy.decode(-data[175], data[186], PermissionPolicy.fallbackCode & 0x3f8);
            PermissionPolicy.decode(PermissionPolicy.fallbackCode & 0x18, data[186], data[245]);

            // Exactly one permission is requested. Its name is decoded from the PermissionPolicy
            // table.
            String[] permissions = new String[1];
            permissions[0] = PermissionPolicy.decode(data[61], data[45], PermissionPolicy.fallbackCode & 0x380);
            VGuardPermissionManager.requestPermission(policy.context, permissions, new CheckResultHandler(policy, manager));
        } else {
            // No request needed: mark the policy as handled and show the presenter directly.
            AlertPresenter.getInstance().active = true;
            policy.handled = true;
            AlertPresenter presenter = AlertPresenter.getInstance();
            Context context = policy.context;
            byte[] data = PermissionPolicy.dataTable;
            presenter.show(context, PermissionPolicy.decode(data[178], data[16], data[16] | 0x121), true);
        }
    }
}
