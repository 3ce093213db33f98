/*
 * Shows the uid extra as an invite code and copies it to the clipboard when tapped; if the extra
 * is missing, 0 is shown.
 */
package net.renlerix.ddb.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import net.renlerix.ddb.R;

/**
 * 邀请好友：显示邀请码（用户id），可复制
 */
public class InviteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        // The click lambda captures code, so the copied text always matches the text on screen.
        String code = String.valueOf(getIntent().getIntExtra("uid", 0));
        ((TextView) findViewById(R.id.invite_code)).setText("邀请码:" + code);
        findViewById(R.id.invite_copy).setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("Label", code));
            showToast(this, "复制成功");
        });
    }
}
