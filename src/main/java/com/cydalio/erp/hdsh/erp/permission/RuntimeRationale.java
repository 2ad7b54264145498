package com.cydalio.erp.hdsh.erp.permission;

import android.content.Context;
import android.text.TextUtils;

import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.widget.dialog.ErpCommonDialog;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

/**
 * 再次申请被拒绝过的运行时权限前，说明需要这些权限的原因；用户确认后继续申请，取消则放弃本次申请。
 */
public class RuntimeRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
        String message = context.getString(R.string.message_permission_rationale,
                TextUtils.join("\n", Permission.transformText(context, permissions)));
        new ErpCommonDialog.Builder(context)
                .setDialogCancelable(false)
                .setTitle("提示")
                .setMessage(message)
                .setRightBtnText("继续")
                .setRightBtnClickListener(dialog -> executor.execute())
                .setLeftBtnText("取消")
                .setLeftBtnClickListener(dialog -> executor.cancel())
                .create().show();
    }
}
