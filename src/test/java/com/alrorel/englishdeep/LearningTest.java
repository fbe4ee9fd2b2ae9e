/*
 * Drives the course, lesson, track, player and PDF screens against the server after logging in.
 * Each test either walks the screens through next or builds a screen directly from the extras that
 * the list screens send. The server's purchase call changes a course's state between resumes,
 * which changes the action button that the course row shows. Player tests register media info with
 * ShadowMediaPlayer before the player is built. Favourites and the last played track are read back
 * from AppPreference.
 */
package com.alrorel.englishdeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.alrorel.englishdeep.activity.AudioTrackListActivity;
import com.alrorel.englishdeep.activity.HomeCourseListActivity;
import com.alrorel.englishdeep.activity.LessonsListActivity;
import com.alrorel.englishdeep.activity.MediaPlayerActivity;
import com.alrorel.englishdeep.activity.VideoPlayerActivity;
import com.alrorel.englishdeep.activity.WebViewActivity;
import com.alrorel.englishdeep.utility.RemotePDFViewPager;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

public class LearningTest extends AppTest {

    /**
     * Prefix of the uploaded files. Audio media is registered under it, and the PDF download and
     * the cached pager download are checked against it.
     */
    private static final String UPLOADS = "http://lessons.example/admin/uploads/";

    @Test
    public void homeShowsTheHeaderAndEachCoursesStateOnEveryResume() {
        HomeCourseListActivity home = login(MOBILE, PASSWORD);
        assertEquals("Asha Verma", text(home, R.id.tv_username));
        assertEquals(MOBILE, text(home, R.id.tv_mobile));
        assertEquals("A", text(home, R.id.tv_initial_name));
        RecyclerView courses = home.findViewById(R.id.rv_course_list);
        assertEquals("Spoken English Basics", text(row(courses, 0), R.id.tv_title));
        // Before any purchase, row 0 shows Join and row 1 shows Details; action returns whichever
        // of the three buttons is visible.
        assertEquals(R.id.tv_join, action(row(courses, 0)));
        assertEquals("Business English", text(row(courses, 1), R.id.tv_title));
        assertEquals(R.id.tv_detail, action(row(courses, 1)));

        // A second home screen, built directly so that it relies on the stored login. Pausing and
        // resuming it makes it reload the list.
        ActivityController<HomeCourseListActivity> again = Robolectric.buildActivity(HomeCourseListActivity.class).setup();
        RecyclerView list = again.get().findViewById(R.id.rv_course_list);
        // With the purchase flag set to true, the reload after resume must turn row 1 to Renew;
        // with it set to false, row 1 turns to Join.
        server.purchase(1, 2, true);
        again.pause().resume();
        // The reload is asynchronous, so the check repeats until the new state is bound.
        waitUntil(() -> action(row(list, 1)) == R.id.tv_renew);
        server.purchase(1, 2, false);
        again.pause().resume();
        waitUntil(() -> action(row(list, 1)) == R.id.tv_join);
    }

    @Test
    public void joinOpensTheLessonsWhoseLearnAndRevisionOpenTheirTracks() {
        HomeCourseListActivity home = login(MOBILE, PASSWORD);
        row(home.findViewById(R.id.rv_course_list), 0).findViewById(R.id.tv_join).performClick();
        LessonsListActivity lessons = next(home, LessonsListActivity.class);
        // The course id travels as a string extra.
        assertEquals("1", lessons.getIntent().getStringExtra("courseid_pk"));
        View lesson = row(lessons.findViewById(R.id.rv_lesson_list), 0);
        assertEquals("Greetings", text(lesson, R.id.tv_title));

        lesson.findViewById(R.id.tv_learn).performClick();
        AudioTrackListActivity learn = next(lessons, AudioTrackListActivity.class);
        // Learn opens the track list with is_lesson_list false; the tracks helper below sends true
        // for the revision tracks.
        assertFalse(learn.getIntent().getBooleanExtra("is_lesson_list", true));
        assertTitles(learn, "Hello and Goodbye", "Greetings in Action");

        lesson.findViewById(R.id.tv_revision).performClick();
        // Reuses the same lesson row, because the lessons screen is still alive after it starts
        // the learning list.
        assertTitles(next(lessons, AudioTrackListActivity.class), "Greetings Revision");
    }

    @Test
    public void detailsShowTheCourseAndPayOrRenewOpensThePaymentPage() {
        HomeCourseListActivity home = login(MOBILE, PASSWORD);
        row(home.findViewById(R.id.rv_course_list), 1).findViewById(R.id.tv_detail).performClick();
        // The dialog is found through its pay button, and its root view is taken so that each
        // field can be read.
        View dialog = latestDialog().findViewById(R.id.btn_pay).getRootView();
        assertEquals("Meetings, e-mails and presentations at work.", text(dialog, R.id.tv_description));
        assertEquals("180 days", text(dialog, R.id.tv_validity));
        assertEquals("20hrs", text(dialog, R.id.tv_duration));
        assertEquals("Rs. 499.00", text(dialog, R.id.tv_price));
        assertEquals("Rs. 199.00", text(dialog, R.id.tv_renew_charge));
        // This click is the private View overload at the end of the class.
        click(dialog, R.id.btn_pay);
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("Payment", pay.getStringExtra("title"));
        assertEquals("http://lessons-host.example/pg", pay.getStringExtra("url"));
        // The body is form-encoded, so the space in the name becomes "+" and "@" becomes "%40".
        // The amount is the price as a double, "499.0", while the dialog shows "Rs. 499.00".
        assertEquals("billing_name=Asha+Verma&billing_tel=9876543210&billing_email=asha%40example.com"
                + "&merchant_param1=2&merchant_param2=1&merchant_param3=180&amount=499.0", pay.getStringExtra("post_data"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, pay).setup().get();
        assertEquals("Payment", page.getSupportActionBar().getTitle());

        // After the purchase, a fresh home screen shows Renew on row 1. Its dialog reuses btn_pay
        // labelled RENEW, hides the price row and posts the renew charge, 199.0.
        server.purchase(1, 2, true);
        HomeCourseListActivity renewal = Robolectric.buildActivity(HomeCourseListActivity.class).setup().get();
        View course = row(renewal.findViewById(R.id.rv_course_list), 1);
        waitUntil(() -> course.findViewById(R.id.tv_renew).getVisibility() == View.VISIBLE);
        course.findViewById(R.id.tv_renew).performClick();
        View renew = latestDialog().findViewById(R.id.btn_pay).getRootView();
        assertEquals("RENEW", text(renew, R.id.btn_pay));
        assertEquals(View.GONE, renew.findViewById(R.id.tr_price).getVisibility());
        click(renew, R.id.btn_pay);
        assertTrue(shadowOf(renewal).getNextStartedActivity().getStringExtra("post_data").endsWith("&amount=199.0"));
    }

    @Test
    public void tracksShowTheirKindOpenTheirPlayerAndKeepFavourites() {
        login(MOBILE, PASSWORD);
        AudioTrackListActivity tracks = tracks(false);
        View audio = row(tracks.findViewById(R.id.rv_audio_list), 0), video = row(tracks.findViewById(R.id.rv_audio_list), 1);
        // Icons load asynchronously. The check compares the top-left pixel of each row's icon
        // bitmap with the colour expected for an audio row and for a video row.
        waitUntil(() -> colour(audio) == 0xFF2E8B57 && colour(video) == 0xFFC0392B);

        audio.findViewById(R.id.main_container).performClick();
        // Tapping an audio row starts the media player with the track's extras; this test reads
        // the intent but does not build the player.
        Intent play = shadowOf(tracks).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Hello and Goodbye", play.getStringExtra("title"));
        assertEquals("1", play.getStringExtra("audioid_pk"));
        assertEquals("greetings.pdf", play.getStringExtra("pdf_file"));
        assertEquals("greetings.mp3", play.getStringExtra("audio_file"));

        video.findViewById(R.id.main_container).performClick();
        // The video row opens the video player, which has its view start on the file's URL at
        // once.
        VideoPlayerActivity player = next(tracks, VideoPlayerActivity.class);
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals("http://lessons-host.example/admin/uploads/greetings.mp4", videoView.getVideoURIString());
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());

        ((CheckBox) audio.findViewById(R.id.cb_fav)).setChecked(true);
        ((CheckBox) video.findViewById(R.id.cb_fav)).setChecked(true);
        // Favourites are stored as comma-separated ids in the order they were checked, so
        // unchecking track 1 leaves "2".
        assertEquals("1,2", preference().getFavorite());
        ((CheckBox) audio.findViewById(R.id.cb_fav)).setChecked(false);
        assertEquals("2", preference().getFavorite());
    }

    @Test
    public void favouritesListTheStoredTracksAndNoneShowsNoData() {
        HomeCourseListActivity home = login(MOBILE, PASSWORD);
        shadowOf(home).clickMenuItem(R.id.favorite);
        AudioTrackListActivity none = next(home, AudioTrackListActivity.class);
        // With no stored favourites the screen reports no data without sending a request, so no
        // loader dialog appears.
        assertSnackbar(none, "Error : No Data Found");
        assertFalse("no request, so no loader", showsDialog(none));

        // After these two calls both ids are stored, as the two titles listed below show.
        preference().setFavorite("1");
        preference().setFavorite("3");
        shadowOf(home).clickMenuItem(R.id.favorite);
        assertTitles(next(home, AudioTrackListActivity.class), "Hello and Goodbye", "Greetings Revision");
    }

    @Test
    public void playerRecordsTheTrackPlaysOnlyWithHeadphonesAndSeeksFiveSeconds() {
        login(MOBILE, PASSWORD);
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The player plays only when a wired headset is on, so this is set before the screen is
        // built.
        audioManager.setWiredHeadsetOn(true);
        ActivityController<MediaPlayerActivity> screen = playerScreen();
        MediaPlayerActivity player = screen.get();
        // Opening the player records the track in preferences; Last Played later reads these
        // values.
        assertEquals("1", preference().getAudioidPk());
        assertEquals("Hello and Goodbye", preference().getAudioTitle());
        assertEquals("greetings.mp3", preference().getAudioUrl());
        assertEquals("greetings.pdf", preference().getAudioPdf());
        // The Pause button becomes visible once playback has started.
        waitUntil(() -> player.findViewById(R.id.tvAudioPause).getVisibility() == View.VISIBLE);

        click(player, R.id.tvAudioPause);
        assertEquals(View.VISIBLE, player.findViewById(R.id.tvAudioPlay).getVisibility());
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        waitUntil(() -> seekBar.getProgress() > 0);
        int position = seekBar.getProgress();
        click(player, R.id.tvAudioForward);
        // Forward moves the progress 5000 ms ahead and Rewind moves it back by the same amount;
        // for example, from 1200 it goes to 6200 and back to 1200.
        waitUntil(() -> seekBar.getProgress() == position + 5000);
        click(player, R.id.tvAudioRewind);
        waitUntil(() -> seekBar.getProgress() == position);

        click(player, R.id.tvAudioPlay);
        assertEquals(View.VISIBLE, player.findViewById(R.id.tvAudioPause).getVisibility());
        audioManager.setWiredHeadsetOn(false);
        // A plug broadcast with state 0 means unplugged; the player pauses, shows Play and opens
        // the no-headphone dialog.
        player.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitUntil(() -> player.findViewById(R.id.tvAudioPlay).getVisibility() == View.VISIBLE);
        assertTrue("the no-headphone dialog", latestDialog().findViewById(R.id.btn_cancel) != null);
        int seconds = seekBar.getProgress();
        // The looper clock moves two seconds ahead; progress that stays the same shows that
        // playback is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("paused", seconds, seekBar.getProgress());
        // The PDF pager is attached once its download is done, so the screen is closed only after
        // that.
        waitUntil(() -> ((ViewGroup) player.findViewById(R.id.pdf)).getChildCount() == 1); // its download is done
        screen.pause().stop().destroy(); // a closed player leaves nothing running
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A zero next scheduled task time means nothing is left scheduled on the main looper after
        // the screen is destroyed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        audioManager.setWiredHeadsetOn(true);
        MediaPlayerActivity second = player(); // the seek bar spans each track, not just the first
        waitUntil(() -> second.findViewById(R.id.tvAudioPause).getVisibility() == View.VISIBLE);
        // The seek bar's maximum equals the registered length of 60,000 ms on this second player
        // too.
        assertEquals(60_000, ((SeekBar) second.findViewById(R.id.seekBar)).getMax());
    }

    @Test
    public void playerShowsThePdfPagesDownloadsItAndKeepsTheFavourite() {
        login(MOBILE, PASSWORD);
        MediaPlayerActivity player = player();
        ViewGroup pdf = player.findViewById(R.id.pdf);
        waitUntil(() -> pdf.getChildCount() == 1);
        ViewPager pages = (ViewPager) pdf.getChildAt(0);
        assertEquals(5, pages.getAdapter().getCount());
        // At page 0 the ViewPager holds the current page and its neighbour, so it has two
        // children.
        waitUntil(() -> pages.getChildCount() == 2);
        for (int page = 1; page <= 5; page++) { // Next reaches the last page and stays there
            click(player, R.id.btn_right);
            // Five pages have the indices 0 to 4, so five taps on Next give 1, 2, 3, 4 and 4.
            assertEquals(Math.min(page, 4), pages.getCurrentItem());
        }
        for (int page = 3; page >= 0; page--) {
            click(player, R.id.btn_left);
            assertEquals(page, pages.getCurrentItem());
        }

        click(player, R.id.btn_download);
        DownloadManager downloads = (DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE);
        // Nothing is queued until the permissions are granted. The result is then delivered with
        // request code 1 and two grants, and only after that does the download get enqueued.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        String[] asked = shadowOf(player).getLastRequestedPermission().requestedPermissions;
        shadowOf(player.getApplication()).grantPermissions(asked);
        player.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(UPLOADS + "greetings.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        ((CheckBox) player.findViewById(R.id.cb_fav)).setChecked(true);
        assertEquals("1", preference().getFavorite());
        ((CheckBox) player.findViewById(R.id.cb_fav)).setChecked(false);
        // Unchecking the only favourite leaves an empty string.
        assertEquals("", preference().getFavorite());
    }

    @Test
    public void aPdfPagerFromALayoutDownloadsItsUrlWithNoListener() throws InterruptedException {
        // The attribute set supplies pdfRemoteUrl as a layout would, and the constructor starts
        // downloading that URL into the cache directory with no listener set.
        AttributeSet layout = Robolectric.buildAttributeSet().addAttribute(R.attr.pdfRemoteUrl, UPLOADS + "greetings.pdf").build();
        new RemotePDFViewPager(RuntimeEnvironment.getApplication(), layout);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "greetings.pdf");
        // The download is complete when the cached file is as long as the file the server serves.
        waitUntil(() -> file.length() == new File("stubs/backend/uploads/greetings.pdf").length());
        // The short real sleep lets the download's callbacks post to the main thread before the
        // looper is idled.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle(); // its callbacks reach the main thread and throw nothing
    }

    @Test
    public void lastPlayedReopensThePlayerOrSaysThereIsNone() {
        HomeCourseListActivity home = login(MOBILE, PASSWORD);
        click(home, R.id.btn_last_play);
        // Before any track has been played, Last Played only shows this toast.
        assertEquals("No Last Audio Available", ShadowToast.getTextOfLatestToast());
        // Opening the player stores the track, so Last Played now restarts it with the same four
        // extras.
        player();
        click(home, R.id.btn_last_play);
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("1", again.getStringExtra("audioid_pk"));
        assertEquals("Hello and Goodbye", again.getStringExtra("title"));
        assertEquals("greetings.mp3", again.getStringExtra("audio_file"));
        assertEquals("greetings.pdf", again.getStringExtra("pdf_file"));
    }

    /** The first course's lesson, its learning or revision tracks. */
    private static AudioTrackListActivity tracks(boolean revision) {
        // The same extras the lessons screen sends for course 1, lesson 1; is_lesson_list true
        // selects the revision tracks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioTrackListActivity.class)
                .putExtra("courseid_pk", "1").putExtra("lessonid_fk", "1").putExtra("is_lesson_list", revision);
        return Robolectric.buildActivity(AudioTrackListActivity.class, intent).setup().get();
    }

    /** The player as the track list opens it for the first track. */
    private static MediaPlayerActivity player() {
        return playerScreen().get();
    }

    private static ActivityController<MediaPlayerActivity> playerScreen() {
        // the phone's part: the track's media, one minute long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UPLOADS + "greetings.mp3"), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        AudioTrackListActivity tracks = tracks(false);
        row(tracks.findViewById(R.id.rv_audio_list), 0).findViewById(R.id.main_container).performClick();
        // Built with the exact intent that the row click started.
        return Robolectric.buildActivity(MediaPlayerActivity.class, shadowOf(tracks).getNextStartedActivity()).setup();
    }

    /** Which of Join, Details and Renew the course row shows. */
    private static int action(View row) {
        // Checks Join, Details and Renew in that order and returns the first one visible, or 0
        // when none is.
        for (int id : new int[]{R.id.tv_join, R.id.tv_detail, R.id.tv_renew})
            if (row.findViewById(id).getVisibility() == View.VISIBLE)
                return id;
        return 0;
    }

    private static void assertTitles(Activity tracks, String... titles) {
        RecyclerView list = tracks.findViewById(R.id.rv_audio_list);
        // Waits for an exact item count, so a list with extra rows fails by timing out.
        waitUntil(() -> list.getAdapter().getItemCount() == titles.length);
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], text(row(list, i), R.id.tv_title));
    }

    private static int colour(View row) {
        ImageView icon = row.findViewById(R.id.iv_audio);
        // Returns transparent while the icon is not yet a bitmap, so the caller's waitUntil tries
        // again.
        return icon.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) : Color.TRANSPARENT;
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        // Like AppTest.click, but searches within a view such as a dialog's root.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
