/*
 * Checks that sharing a live from the viewer's room produces a working link. `enterAndShare`
 * brings a viewer into the live, opens the share dialog and taps the chosen target. For "Copy
 * Link", the clipboard's link must map to a backend link record naming the live's channel, and
 * opening a fresh `MainActivity` with that link must start the audience screen for the same
 * channel. For Instagram, an installed package lets the target be picked; the resulting preview
 * activity must hand the URL to that package and then finish.
 */
package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import net.prilevel.app.R;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Sharing a live from its room: Branch, pointed at the stand-in by the app's settings,
 * makes the link, and the link opens the live again. The application is made after the
 * stand-in starts, so the app starts with those settings.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareLiveTest {
    private LiveRoom room;
    /**
     * Set once per test by `setUp`; its `channelId` is what every link assertion compares against.
     */
    private LiveRoom.Device host;
    /**
     * Assigned by `enterAndShare`, so it is only valid after that call.
     */
    private LiveAudienceActivity live;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom(true);
        host = room.goLive(room.user("5550100", "Hana", "Host"), "Morning run");
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void aCopiedLinkOpensTheLive() throws Exception {
        enterAndShare("Copy Link");

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        TestBackend.await(clipboard::hasPrimaryClip);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The message is the link itself, so a failed check reports what was produced.
        assertTrue(link, link.startsWith(room.backend.url() + "l/"));
        // The record key is the link's last path segment; for example, a link ending "/l/abc" is
        // looked up as "abc".
        JsonObject params = room.backend.state.links.get(link.substring(link.lastIndexOf('/') + 1))
                .getAsJsonObject("data");
        assertEquals("live", params.get("linkPage").getAsString());
        assertEquals(host.channelId, params.get("$canonical_identifier").getAsString());

        // The user leaves the app; later someone opens the link.
        room.closeScreens();
        MainActivity home = room.start(Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        // Peeking leaves the started intent queued, so the next line can still take it.
        LiveRoom.awaitDrawn(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveAudienceActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(host.channelId, opened.getStringExtra("channel"));
    }

    @Test
    public void instagramGetsTheLiveCardWithTheLink() throws Exception {
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Registers the package with the shadow package manager, so the app sees Instagram as
        // installed before the share dialog lists its targets.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        enterAndShare("Instagram");

        TestBackend.await(() -> shadowOf(live).peekNextStartedActivity() != null);
        Intent preview = shadowOf(live).getNextStartedActivity();
        assertEquals(SharePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("url").startsWith(room.backend.url() + "l/"));
        SharePreviewActivity card = room.start(Robolectric.buildActivity(SharePreviewActivity.class, preview));
        // Advances the main looper by two seconds, so work the card posts within that time runs
        // before its outgoing intent is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent sent = shadowOf(card).getNextStartedActivity();
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals(preview.getStringExtra("url"), sent.getStringExtra(Intent.EXTRA_TEXT));
        // The card finishes itself once it has handed the link on.
        assertTrue(card.isFinishing());
    }

    /** Vera enters the room from Home, taps share and picks the target. */
    private void enterAndShare(String target) throws Exception {
        live = room.enter(room.user("5550101", "Vera", "Viewer"), "Morning run");
        View share = live.findViewById(R.id.share_img);
        // The share button is only tapped once it is visible, because tapping it earlier would not
        // open the dialog.
        TestBackend.await(() -> share.getVisibility() == View.VISIBLE);
        LiveRoom.tap(share);
        RecyclerView targets = ShadowDialog.getLatestDialog().findViewById(R.id.branch_list);
        LiveRoom.awaitDrawn(() -> LiveRoom.texts(targets).contains(target));
        // Only rows currently laid out are checked, and every row whose text contains the target
        // is tapped.
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (LiveRoom.texts(targets.getChildAt(i)).contains(target)) {
                LiveRoom.tap(targets.getChildAt(i).findViewById(R.id.item_share_container));
            }
        }
    }
}
