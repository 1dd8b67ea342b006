/*
 * Covers the screenshot share screen, the QR short link, web sharing and bitmap merging. Calls go
 * through helper.call, and answers arrive on OnShare, which next() reads in order through the seen
 * cursor. The com.tencent.mm target is made present or absent by adding or removing it in
 * ShadowPackageManager, and its reply is played by building WXEntryActivity with an errCode extra.
 * The com.sina.weibo target is a ResolveInfo plus an activity result. Saves to the album land in
 * MediaStoreStandIn, registered under the authority "media".
 */
package com.fenmetix.supersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.britemex.op.toufang.dy.R;
import com.britemex.op.toufang.dy.wxapi.WXEntryActivity;
import com.fenmetix.library.permission.PermissionActivity;
import com.fenmetix.libsupersdk.util.DataHelper;
import com.fenmetix.supersdk.ui.SuperSDKScreenShotActivity;
import com.fenmetix.supersdk.util.BitmapUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;

import host.MediaStoreStandIn;

public class SharingTest extends GameTestBase {

    /**
     * The QR answer with an empty result, sent whenever no short link is produced.
     */
    private static final String NO_LINK = "{\"type\":\"qrcode\",\"result\":\"\"}";
    private static final String QR = "\"longUrl\":\"http://game.example/invite\"";
    private final ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    /**
     * Index of the next OnShare message not yet read by next(); it starts at 0 in each test's new
     * instance.
     */
    private int seen;

    private void call(String func, String args) throws Exception {
        // args must be one or more JSON members with no leading or trailing comma, since they sit
        // between funcName and UNITY_OBJ.
        helper.call("{\"funcName\":\"" + func + "\"," + args + ",\"UNITY_OBJ\":\"SDK\",\"UNITY_PLUGIN_CALLBACK\":\"OnShare\"}");
        settle();
    }

    /** Unity's next answer on OnShare. */
    private String next() throws Exception {
        // Blocks until a message exists beyond the cursor and then consumes it. A call with no
        // answer coming fails here after waitFor's timeout.
        waitFor(() -> messages("OnShare").size() > seen);
        return messages("OnShare").get(seen++);
    }

    private static String share(String result) {
        return "{\"type\":\"share\",\"result\":\"" + result + "\"}";
    }

    /**
     * Returns the intent the SDK started, or null if it started none.
     */
    private Intent shot(String path, String code) throws Exception {
        call("SuperSDKScreenShot", "\"filePath\":\"" + path + "\",\"invitationCode\":\"" + code + "\"");
        return shadowOf(game).getNextStartedActivity();
    }

    private String png() throws Exception {
        File f = new File(game.getCacheDir(), "shot.png");
        // A blank 20×20 PNG; the width of 20 is what later assertions use to show this file was
        // the one shown or saved.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        return f.getPath();
    }

    private Activity screen(Intent intent) {
        // setup() runs the whole start lifecycle, so the screen's views are laid out when it
        // returns.
        return Robolectric.buildActivity(SuperSDKScreenShotActivity.class, intent).setup().get();
    }

    private void wechat(boolean installed) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.tencent.mm";
        if (installed) pm.installPackage(pi); else pm.removePackage(pi.packageName);
    }

    /** Taps a share button, then WeChat, which got the share, replies with errCode. */
    private String tapAndReply(Activity s, int button, int errCode) throws Exception {
        s.findViewById(button).performClick();
        settle();
        // The share must target the com.tencent.mm package explicitly. The WXEntryActivity built
        // next with the errCode extra plays the reply, and its outcome is read from OnShare.
        assertEquals("com.tencent.mm", shadowOf(s).getNextStartedActivity().getPackage());
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", errCode)).setup();
        return next();
    }

    private void visibility(Activity s, int expected) {
        // The two share buttons, the third-party share button and the copy button all take one
        // visibility.
        for (int id : new int[] {R.id.iv_share_friend, R.id.iv_share_moments, R.id.iv_share_weibo, R.id.iv_copy_code}) {
            assertEquals(expected, s.findViewById(id).getVisibility());
        }
    }

    @Test
    public void screenshotShareOpensTheScreenWithTheFileOrAFreshCapture() throws Exception {
        String path = png();
        Intent intent = shot(path, "ABC");
        assertEquals(SuperSDKScreenShotActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("screenshot_bitmap_share"));
        assertEquals("ABC", intent.getStringExtra("copyCode"));

        File capture = new File(game.getExternalFilesDir("share"), "screenshot.png");
        // When the given file does not exist, the SDK captures the screen into
        // share/screenshot.png under the external files directory and passes that path instead.
        assertEquals(capture.getPath(), shot(path + ".missing", "ABC").getStringExtra("screenshot_bitmap_share"));
        assertTrue(capture.length() > 0);
    }

    @Test
    public void theScreenShowsTheShotAndOffersCopyWechatAndBack() throws Exception {
        Intent intent = shot(png(), "ABC");
        Activity s = screen(intent);
        // A width of 20 shows the screen loaded the PNG from png() rather than a capture.
        assertEquals(20, ((BitmapDrawable) ((ImageView) s.findViewById(R.id.iv_screenshot)).getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, s.findViewById(R.id.rl_share).getVisibility()); // once the animation ended

        s.findViewById(R.id.iv_copy_code).performClick();
        ClipboardManager cm = (ClipboardManager) s.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals("ABC", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy also shows a toast with this exact text.
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        wechat(true);
        assertEquals(share("share_friend_success"), tapAndReply(s, R.id.iv_share_friend, 0));
        // A successful share finishes the screen.
        assertTrue(s.isFinishing());

        s = screen(intent);
        s.findViewById(R.id.iv_back).performClick();
        // The back view and the system back key both answer share_cancel.
        assertEquals(share("share_cancel"), next());
        assertTrue(s.isFinishing());
        screen(intent).onBackPressed();
        assertEquals(share("share_cancel"), next());
    }

    /** Taps save, then answers PermissionActivity's storage request with result. */
    private void save(Activity s, int result) throws Exception {
        s.findViewById(R.id.iv_save_screenshot).performClick();
        // Save does not write at once: it starts PermissionActivity, whose request is answered
        // below under PermissionActivity.REQUEST_CODE for WRITE_EXTERNAL_STORAGE.
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ask.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[] {result});
        settle();
    }

    @Test
    public void saveAsksForStorageThenPutsTheShotInTheAlbum() throws Exception {
        MediaStoreStandIn album = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Activity s = screen(shot(png(), "ABC"));
        int toasts = ShadowToast.shownToastCount();
        // A refusal (-1) shows no toast, writes nothing and leaves the save button clickable for
        // another try.
        save(s, -1);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(album.files().isEmpty());
        assertTrue(s.findViewById(R.id.iv_save_screenshot).isClickable());

        save(s, 0);
        // Waited for rather than asserted at once, since the success toast only comes after the
        // image is written.
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, BitmapFactory.decodeFile(album.files().get(0).getPath()).getWidth());
        assertTrue(s.findViewById(R.id.iv_save_screenshot).isClickable());
    }

    @Test
    public void qrCodeSendsTheShortLinkOrNoneWhenTheConfigSaysSo() throws Exception {
        call("SuperSDKQRCode", QR + ",\"t\":\"open-1\"");
        // The answer escapes '/' as "\/", so the expected prefix carries the escapes.
        assertTrue(next().startsWith("{\"type\":\"qrcode\",\"result\":\"http:\\/\\/shortlink.example\\/s\\/"));

        // setSubmitConfig replaces the whole config, so with isGenerateShortUrl "false" no short
        // link is requested and NO_LINK comes back.
        DataHelper.instance().setSubmitConfig(Collections.singletonMap("isGenerateShortUrl", "false"));
        call("SuperSDKQRCode", QR);
        assertEquals(NO_LINK, next());
    }

    @Test
    public void webShareDownloadsTheIconThenSharesToWechat() throws Exception {
        wechat(true);
        String web = "\"webTitle\":\"T\",\"webDesc\":\"D\",\"webUrl\":\"http://game.example/w\",\"shareWhere\":\"1\",\"webIcon\":\"http://anything/";
        call("SuperSDKShareWeb", web + "icon.png\"");
        // Waited for because the icon is downloaded before the share intent is started.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // shareWhere "1" becomes the scene extra 1. The web URL goes in EXTRA_TEXT, and
        // EXTRA_STREAM points at the downloaded icon file.
        assertEquals(1, sent.getIntExtra("scene", -1));
        assertEquals("http://game.example/w", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        wechat(false);
        call("SuperSDKShareWeb", web + "icon.png\"");
        assertEquals(share("share_fail_uninstall"), next());
        call("SuperSDKShareWeb", web + "none.png\"");
        // With the package still absent, a missing icon gives share_fail rather than
        // share_fail_uninstall, so the download's failure is reported before the install check.
        assertEquals(share("share_fail"), next());
    }

    @Test
    public void shareButtonsFollowTheSwitchAndTheCode() throws Exception {
        visibility(screen(shot(png(), "ABC")), View.VISIBLE);
        // The switch is turned off and the code is empty together, and both cases leave all four
        // views GONE.
        DataHelper.instance().setSubmitConfig(Collections.singletonMap("share_display_switch", "false"));
        visibility(screen(shot(png(), "")), View.GONE);
    }

    @Test
    public void eachWechatAndWeiboOutcomeReachesUnity() throws Exception {
        Activity s = screen(shot(png(), "ABC"));
        wechat(true);
        assertEquals(share("share_moments_success"), tapAndReply(s, R.id.iv_share_moments, 0));
        // errCode -2 maps to share_cancel and -1 to share_fail; the first case, 0 on the moments
        // button, gives share_moments_success.
        assertEquals(share("share_cancel"), tapAndReply(s, R.id.iv_share_friend, -2));
        assertEquals(share("share_fail"), tapAndReply(s, R.id.iv_share_friend, -1));
        wechat(false);
        // Without com.tencent.mm the click answers at once, and no activity is started.
        s.findViewById(R.id.iv_share_friend).performClick();
        assertEquals(share("share_fail_uninstall"), next());

        s.findViewById(R.id.iv_share_weibo).performClick();
        assertEquals(share("share_fail_uninstall"), next());
        ResolveInfo weibo = new ResolveInfo();
        weibo.activityInfo = new ActivityInfo();
        weibo.activityInfo.packageName = "com.sina.weibo";
        weibo.activityInfo.name = "Share";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setPackage("com.sina.weibo").setType("image/*"), weibo);
        s = screen(shot(png(), "ABC"));
        s.findViewById(R.id.iv_share_weibo).performClick();
        // RESULT_OK from the started activity gives share_weibo_success and finishes the screen.
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(share("share_weibo_success"), next());
        assertTrue(s.isFinishing());
        s.findViewById(R.id.iv_share_weibo).performClick();
        // RESULT_CANCELED with no data gives share_cancel.
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(share("share_cancel"), next());
    }

    @Test
    public void aShortLinkServerThatFailsOrIsGoneGivesNoLink() throws Exception {
        // Bound to loopback on port 0, so the system picks a free port, read back below. The
        // server answers every path with 200 and a body whose status is "no".
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("{\"status\":\"no\"}".getBytes());
            ex.close();
        });
        bad.start();
        // Pointing http.proxyPort at this server routes the short-link request to it. Its "no"
        // status yields NO_LINK.
        System.setProperty("http.proxyPort", String.valueOf(bad.getAddress().getPort()));
        call("SuperSDKQRCode", QR);
        assertEquals(NO_LINK, next());
        // Once stopped, nothing listens on that port, so the request fails to connect, and that
        // also yields NO_LINK.
        bad.stop(0);
        call("SuperSDKQRCode", QR);
        assertEquals(NO_LINK, next());
    }

    @Test
    public void mergeDrawsTheForegroundOverTheBackground() {
        Bitmap background = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.RED);
        Bitmap foreground = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        foreground.eraseColor(Color.BLUE);
        // The 2×2 foreground placed at offset (1,1) covers pixels 1 to 2, so (0,0) stays red while
        // (2,2) is blue.
        Bitmap merged = BitmapUtil.Companion.mergeBitmap(background, foreground, 1f, 1f);
        assertEquals(Color.RED, merged.getPixel(0, 0));
        assertEquals(Color.BLUE, merged.getPixel(2, 2));
    }
}
