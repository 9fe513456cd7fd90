/*
 * Shows a web page with an optional title in a ComWebview, started through startActivity with url,
 * title and type extras. onCreate reads the extras, sets the title only when one is given and sets
 * up the status bar. It then installs a WebViewClient that passes every non-http link to an
 * outside app, while http and https pages load in place.
 */
package com.calsano.comx.ui.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalix.vibejot.core.util.Logger;
import com.calsano.comx.cmx.R;
import com.calsano.comx.ui.view.ComWebview;

public class WebViewActivity extends Activity {

    /**
     * Extra keys shared by startActivity and onCreate; both sides must use these constants.
     */
    private static final String WEB_VIEW_URL = "url";
    private static final String WEB_VIEW_TITLE = "title";
    private static final String WEB_TYPE = "web_type";

    private LinearLayout llBg;
    private TextView tvTitle;
    private RelativeLayout rlTitle;

    private ComWebview mComAdWebview;

    public static void startActivity(Context context, String title, String url, int webViewType) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WEB_VIEW_URL, url);
        intent.putExtra(WEB_VIEW_TITLE, title);
        intent.putExtra(WEB_TYPE, webViewType);
        context.startActivity(intent);
    }


    /**
     * description ：初始化状态栏
     */
    public void initStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jpmx_activity_web_view);

        ImageView iv_btn_back = findViewById(R.id.iv_btn_back);
        tvTitle = findViewById(R.id.tv_title);
        rlTitle = findViewById(R.id.rl_title);
        llBg = findViewById(R.id.ll_bg);
        iv_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mComAdWebview = findViewById(R.id.webView);

        if (getIntent() != null) {

            String url = getIntent().getStringExtra(WEB_VIEW_URL);

            String title = getIntent().getStringExtra(WEB_VIEW_TITLE);
            // An empty or missing title leaves the layout's own title text.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }

            Logger.log("ComWebview#url: " + url);

            // Status bar setup runs only inside this branch, when an Intent is present.
            initStatusBar();

            mComAdWebview.setOnComWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Any URL not starting with "http" (https passes the same prefix test and
                    // stays inside) opens as a browsable VIEW intent with component and selector
                    // cleared, so the system picks the target from action, category and data
                    // alone. Example: "tel:123" leaves the WebView. If no app can take it,
                    // startActivity throws, the exception is swallowed and the default handling
                    // applies.
                    try {
                        String requestUrl = request.getUrl().toString();
                        if (!requestUrl.startsWith("http")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception ignored) {
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });

            // Loading starts after the client is attached, so redirects of the first page already
            // go through the check above.
            mComAdWebview.loadUrl(url);
        }
    }
}
