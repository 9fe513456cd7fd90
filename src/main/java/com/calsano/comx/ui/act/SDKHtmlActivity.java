/*
 * Shows the page named by the "url" Intent extra in a ComWebview, with a back button that closes
 * the screen. Its WebViewClient hands mailto and tel URLs, and any URL containing "mgmusic", to
 * other apps instead of loading them. Its DownloadListener passes download URLs to a
 * browser-capable app, or shows a toast when none exists.
 */
package com.calsano.comx.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldalix.vibejot.core.util.Logger;
import com.calsano.comx.cmx.R;
import com.calsano.comx.ui.view.ComWebview;

public class SDKHtmlActivity extends Activity {

    private ComWebview mComAdWebview;


    /**
     * description ：初始化状态栏
     */
    public void initStatusBar() {
        // Same status bar setup as the other screens but without the light-bar flag, so the status
        // icons keep their default light colour.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jpmx_act_web_html);
        initStatusBar();
        ImageView iv_btn_back = findViewById(R.id.img_back);
        iv_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mComAdWebview = findViewById(R.id.webview);
        mComAdWebview.setOnComWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The handled schemes return true even when no app resolves the intent, so the
                // WebView never tries to load them; exceptions are swallowed, and the URL then
                // falls through to the default handling.
                try {
                    if (!TextUtils.isEmpty(url)) {
                        // mailto opens a compose (SENDTO) intent; tel and mgmusic URLs use a plain
                        // VIEW intent.
                        if (url.startsWith("mailto:")) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                            return true;
                        }

                        if (url.startsWith("tel:") || url.contains("mgmusic")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                            return true;
                        }
                    }
                } catch (Exception ignored) {
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        mComAdWebview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // A download URL is opened as a browsable VIEW intent rather than downloaded in
                // place; when nothing resolves, the toast says no browser is installed.
                try {
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(SDKHtmlActivity.this, "手机内没有安装浏览器", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        });


        // Loading starts only after both handlers are attached, so the first page already goes
        // through them.
        if (getIntent() != null) {
            String url = getIntent().getStringExtra("url");
            Logger.log("HtmlPage=" + url);
            mComAdWebview.loadUrl(url);
        }
    }
}
