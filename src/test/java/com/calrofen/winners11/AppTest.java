/*
 * Robolectric tests that drive the screens as a user would. A MatchServer runs in memory for each
 * test, and the server property points Constants at it. startServer also clears the static token
 * so that each test begins without one. Helpers start a screen, tap a row, and read texts or image
 * widths. waitFor keeps advancing the main looper while OkHttp threads deliver replies. The nested
 * StartApp class runs one launcher by hand and prints its visible text.
 */
package com.calrofen.winners11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.MatchServer;

// Each use of the app from its launchers, against a new server stand-in on a free port of this machine.
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private MatchServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and url() reports the one chosen.
        server = MatchServer.start(0);
        System.setProperty("winners11.server", server.url());
        // tokenInfoJson is static, so without this a token from an earlier test would carry over.
        Constants.tokenInfoJson = new JSONObject();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each round advances looper time by 50 ms, which also runs delayed posts such as
     * HomeActivity's 500 ms retries. It then sleeps 10 ms of real time for network replies. After
     * 400 rounds (about 20 s of looper time) the final assert fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    // a launcher (from null) once it lists the three sample matches, or the screen that the last tap started
    private static Activity start(Class<? extends Activity> type, Activity from) throws Exception {
        // Passing the Intent that the previous screen started delivers its extras, such as
        // match_id; setup runs the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(type, from == null ? null : shadowOf(from).getNextStartedActivity()).setup().get();
        // Three rows is the number of sample matches that the server loads at start. A screen
        // opened from another one is returned without waiting.
        waitFor(() -> from != null || list(activity).getChildCount() == 3);
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.match_recycler);
    }

    // the text of a view, in a row of the list or (row -1) on the screen
    private static String text(Activity activity, int row, int id) {
        // A row of -1 reads from the screen itself; any other row reads from that child of the
        // match list.
        return "" + ((TextView) (row < 0 ? activity.findViewById(id) : list(activity).getChildAt(row).findViewById(id))).getText();
    }

    private static int imageWidth(Activity activity, int id) {
        ImageView image = activity.findViewById(id);
        // The width stays 0 until Picasso has set a drawable, so waiting for a width means waiting
        // for the image load.
        return image.getDrawable() == null ? 0 : image.getDrawable().getIntrinsicWidth();
    }

    private static Activity tap(Activity activity, int row, Class<? extends Activity> opens) throws Exception {
        list(activity).getChildAt(row).performClick();
        return start(opens, activity);
    }

    private static String login() throws Exception {
        // This is a synchronous password grant with the user account. The whole reply is stored as
        // tokenInfoJson, so the screens find access_token without SpringRestClient.
        Map<?, ?> token = (Map<?, ?>) Constants.getApi().oauthTokenPassword("USERNAME", "PASSWORD").execute().body();
        Constants.tokenInfoJson = new JSONObject(token);
        return "" + token.get("access_token");
    }

    /**
     * Rows follow the server's order, so row 0 is the first sample match and row 1 the second.
     */
    @Test
    public void homeListsTheMatchesAndARowOpensItsDetailWhoseImageOpensTheZoom() throws Exception {
        Activity home = start(HomeActivity.class, null);
        assertEquals("Lions vs Tigers", text(home, 0, R.id.match_text));
        Activity detail = tap(home, 1, MatchDetailActivity.class);
        waitFor(() -> imageWidth(detail, R.id.match_main_image) == 320);
        assertEquals("Eagles vs Sharks", text(detail, -1, R.id.match_title));
        // The server's default terms text contains "terms", so this checks that the terms fetch
        // reached the detail screen.
        assertTrue(text(detail, -1, R.id.textView).contains("terms"));
        detail.findViewById(R.id.match_main_image).performClick();
        Activity zoom = start(ImageZoomActivity.class, detail);
        waitFor(() -> imageWidth(zoom, R.id.zoom_image) == 320);
    }

    @Test
    public void staleTokenIsRenewedAndTheDetailRetried() throws Exception {
        Activity home = start(HomeActivity.class, null);
        // The server rejects this token with 401, so the title appears only if the detail screen
        // obtains a new token and repeats its request.
        Constants.tokenInfoJson.put("access_token", "stale");
        Activity detail = tap(home, 1, MatchDetailActivity.class);
        waitFor(() -> text(detail, -1, R.id.match_title).equals("Eagles vs Sharks"));
    }

    @Test
    public void errorReplyAndNoServerAreToasted() throws Exception {
        // A token is stored first, because this detail screen is built directly, with no home
        // screen to fetch one.
        login();
        // No match has id 99, so the server answers 404, which must produce the error toast.
        Robolectric.buildActivity(MatchDetailActivity.class, new Intent().putExtra("match_id", "99")).setup();
        waitFor(() -> "Some error occurred...".equals(ShadowToast.getTextOfLatestToast()));
        // Once the server is stopped, the connection is refused, and OkHttp's message begins with
        // "Failed to connect".
        server.stop();
        Robolectric.buildActivity(MatchDetailActivity.class, new Intent().putExtra("match_id", "1")).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("Failed to connect"));
    }

    @Test
    public void detailOpensTheSocialPagesAndShowsTheAdTwoSecondsAfterItOpens() throws Exception {
        Activity detail = tap(start(HomeActivity.class, null), 0, MatchDetailActivity.class);
        for (int button : new int[] {R.id.image_fb, R.id.image_tw, R.id.image_ig}) {
            detail.findViewById(button).performClick();
            assertEquals(Intent.ACTION_VIEW, shadowOf(detail).getNextStartedActivity().getAction());
        }
        // The home screen loaded the ad; the test expects the detail screen to show it within 2.1
        // s of looper time and to load it again on Back.
        assertTrue(Constants.mInterstitialAd.isLoaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(Constants.mInterstitialAd.isLoaded());
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Constants.mInterstitialAd.isLoaded());
    }

    @Test
    public void passwordTokenOpensTheApi() throws Exception {
        // Three is the number of sample matches.
        assertEquals(3, Constants.getApi().matchGet(login()).execute().body().size());
    }

    private static void delete(Activity dashboard, int button) {
        // Clicks the delete button in the first row and then the given button of the confirmation
        // dialog.
        list(dashboard).getChildAt(0).findViewById(R.id.match_del_but).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
    }

    // a delete reloads the list through the dashboard's onRefresh
    @Test
    public void dashboardListsTheMatchesAndDeletesOnlyWhenConfirmed() throws Exception {
        Activity dashboard = start(AdminDashboadActivity.class, null);
        assertEquals("Lions vs Tigers", text(dashboard, 0, R.id.match_admin_text));
        // A negative answer must leave the list and show no toast; the count of one toast below
        // checks that.
        delete(dashboard, AlertDialog.BUTTON_NEGATIVE);
        delete(dashboard, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> text(dashboard, 0, R.id.match_admin_text).equals("Eagles vs Sharks"));
        assertEquals("Match ID 1 is deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // Match 1 is gone, so row 0 now holds match 2, and with the server down its delete must
        // report failure.
        server.stop();
        delete(dashboard, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Unable to delete Match ID 2 .".equals(ShadowToast.getTextOfLatestToast()));
    }

    // types a title into the editor that the dashboard started, saves, and hands the result back
    private static void save(Activity dashboard, Activity editor, String title) throws Exception {
        ((TextView) editor.findViewById(R.id.admin_match_title)).setText(title);
        // Item 0 is the editor's Save item, added with Menu.NONE as its id.
        shadowOf(editor).clickMenuItem(0);
        waitFor(editor::isFinishing);
        // Robolectric does not pass results back on its own. Giving the editor's own Intent lets
        // the dashboard see its REQUEST_CODE and the editor's result code.
        shadowOf(dashboard).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);
    }

    @Test
    public void editAndAddSaveTheMatchAndTheDashboardReloads() throws Exception {
        Activity dashboard = start(AdminDashboadActivity.class, null);
        Activity editor = tap(dashboard, 1, AdminMatchDetailActivity.class);
        // The test waits for the fetched description, so the held Model carries the id and the
        // save becomes a PUT.
        waitFor(() -> text(editor, -1, R.id.admin_match_description).startsWith("Semi-final"));
        save(dashboard, editor, "Eagles vs Sharks, moved");
        waitFor(() -> text(dashboard, 1, R.id.match_admin_text).equals("Eagles vs Sharks, moved"));
        // The dashboard's item 0 is Add, which opens an editor without an id; its save is a POST,
        // and the new match comes back as the fourth row.
        shadowOf(dashboard).clickMenuItem(0);
        save(dashboard, start(AdminMatchDetailActivity.class, dashboard), "Foxes vs Hawks");
        waitFor(() -> list(dashboard).getChildCount() == 4 && text(dashboard, 3, R.id.match_admin_text).equals("Foxes vs Hawks"));
    }

    @Test
    public void uploadMakesTheChosenFileTheMainImage() throws Exception {
        Activity editor = tap(start(AdminDashboadActivity.class, null), 0, AdminMatchDetailActivity.class);
        // Item 1 is the Upload item, whose id is PICK_IMAGE.
        shadowOf(editor).clickMenuItem(1);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals("image/*", pick.getType());
        // A file from the project's own drawables stands for the user's pick; the result must
        // carry RESULT_OK, or the editor ignores it.
        Uri file = Uri.fromFile(new File("src/main/res/drawable/logo.png"));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        // the match again, with the image that the server now serves
        waitFor(() -> imageWidth(editor, R.id.admin_match_image) == 48);
    }

    // Not a test: the README's start of a launcher (-Dactivity) in its host, printing what its screen shows.
    @RunWith(RobolectricTestRunner.class)
    public static class StartApp {

        @Test
        public void start() throws Exception {
            // The launcher's simple class name comes from the activity property and defaults to
            // HomeActivity.
            Activity activity = Robolectric.buildActivity(Class.forName("com.calrofen.winners11."
                    + System.getProperty("activity", "HomeActivity")).asSubclass(Activity.class)).setup().get();
            try {
                // The wait fails if no row appears, but the finally block still prints what the
                // screen shows.
                waitFor(() -> list(activity).getChildCount() > 0);
            } finally {
                print(activity.getWindow().getDecorView());
            }
        }

        /**
         * A depth-first walk over the view tree that prints every TextView that is shown, which
         * includes subclasses such as buttons and edit fields.
         */
        private static void print(View view) {
            if (view instanceof TextView && view.isShown()) {
                System.out.println(((TextView) view).getText());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
