/*
 * Part of the backend stand-in (see StubServer): the web pages the app opens on the server, as plain HTML.
 * The privacy centre (TechnicalCenter/privacyCenter/V1/index.html, PrivacyCenterActivity's page; its routes
 * after "#/" stay in the browser) works through the app's "BookKeep" bridge; the policy documents
 * (pry-pcy/<name>, ConfigUtils' policy URLs) are a title and a line.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class Pages {
    private static final String PRIVACY_CENTER = "TechnicalCenter/privacyCenter/V1/index.html";

    private static final String PRIVACY_CENTER_PAGE = "<!DOCTYPE html>\n"
            + "<html><head><meta charset=\"utf-8\"><title>隐私中心</title></head><body>\n"
            + "<h3>隐私中心</h3>\n"
            + "<p><label><input type=\"checkbox\" id=\"push\" onchange=\"BookKeep.setPushSwitch(this.checked)\"> 推送</label></p>\n"
            + "<p>相机权限：<span id=\"camera\"></span> <button onclick=\"BookKeep.goToSetPermission('CAMERA')\">设置</button></p>\n"
            + "<p><button onclick=\"BookKeep.goToOpenPermission('')\">隐私政策</button></p>\n"
            + "<p><button id=\"revoke\" onclick=\"BookKeep.revokePrivacyAgreement()\">撤回隐私授权</button></p>\n"
            + "<p><button onclick=\"BookKeep.logOff()\">注销账号</button></p>\n"
            + "<script>\n"
            + "document.getElementById('push').checked = BookKeep.getPushSwitch();\n"
            + "document.getElementById('camera').textContent = BookKeep.isOpenPermission('CAMERA') ? '已开启' : '未开启';\n"
            + "if (!BookKeep.getRevokeBtn()) document.getElementById('revoke').style.display = 'none';\n"
            + "</script>\n"
            + "</body></html>\n";

    /** Serves path (without leading slashes) when it is one of the pages; false otherwise. */
    boolean serve(HttpExchange ex, String path) throws IOException {
        String html;
        if (path.equals(PRIVACY_CENTER)) {
            html = PRIVACY_CENTER_PAGE;
        } else if (path.startsWith("pry-pcy/") && policyTitle(path.substring(8)) != null) {
            String title = policyTitle(path.substring(8));
            html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n"
                    + "<h3>" + title + "</h3>\n<p>" + title + "的全文。</p>\n</body></html>\n";
        } else {
            return false;
        }
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    private static String policyTitle(String name) {
        switch (name) {
            case "ap-ct-aemt":
                return "用户协议";
            case "bro-mod-et-brol":
                return "浏览模式说明";
            case "ap-ct-cren":
                return "儿童隐私政策";
            case "ap-ct-pcy":
                return "隐私政策";
            case "ap-ct-meip-ant":
                return "会员协议";
            default:
                return null;
        }
    }
}
