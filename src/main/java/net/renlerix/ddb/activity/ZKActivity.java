/*
 * Shows the page named by the "url" intent extra inside an AgentWeb view placed in the container
 * layout. The ActionBar is hidden, the title comes from the optional "title" extra, and tapping
 * the nav bar finishes the screen.
 */
package net.renlerix.ddb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;

import net.renlerix.ddb.R;

/**
 * 红包转赚 弹出赚客界面
 */
public class ZKActivity extends AppCompatActivity {

    private static final String TAG = "appdev ZKActivity";
    private RelativeLayout mRelativeLayout;
    private AgentWeb mAgentWeb;
    private String url;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zk);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        title = findViewById(R.id.browser_title);
        String title_s = getIntent().getStringExtra("title");
        if (title_s != null) {
            title.setText(title_s );
        }

        mRelativeLayout = findViewById(R.id.container);
        url = getIntent().getStringExtra("url");
        // AgentWeb fills the container with a default progress indicator. It asks the user before
        // opening another app and intercepts schemes that no page handles.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mRelativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go(url);

        // The nav bar acts as the only back button on this screen; tapping it finishes the
        // activity.
        RelativeLayout nav = findViewById(R.id.browser_zk_nav);
        nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZKActivity.this.finish();
            }
        });
    }
}
