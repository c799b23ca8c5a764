/*
 * Opens a lesson's key-point cards with a timed sound registered for each word, then reads the
 * server's progress record to see how many cards have been reported. The tests cover reporting
 * card by card until the transition screen, a swipe made while a sound is still preparing, the
 * button that opens the card list, and the confirmation asked on leaving early.
 */
package com.calmevex.stu.achieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.keypoint.KeyPointListActivity;
import com.calmevex.stu.ui.keypointcard.KeyPointCardActivity;
import com.calmevex.stu.ui.lesson.presections.transition.PreSectionTransitionActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** A lesson's key-point cards. */
public class KeyPointCardsTest extends AchieveTestBase {
    /**
     * Seed lesson whose words array supplies the cards and their audioUrls.
     */
    private static final long LESSON = 1101;

    @Test
    public void eachCardIsReportedAndTheLastLeadsToTheTransitionWithTheDiamonds() throws Exception {
        KeyPointCardActivity cards = openCards();
        ViewPager2 pager = cards.findViewById(R.id.vpKeyPointCard);
        waitUntil(() -> wordsDone().size() == 1, 10000);
        for (int i = 2; i <= 3; i++) {
            // Copied into a final local so the lambda can read it.
            final int done = i;
            // 500 ms lets the current card's 300 ms sound finish before the pager moves on.
            idleFor(500);
            // Steps one page forward without animation, so the page change happens at once.
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            waitUntil(() -> wordsDone().size() == done, 10000);
        }
        // After the third report, the activity starts the transition screen with AwardDiamond 3.
        Intent next = waitForNextIntent(cards, 10000);
        assertEquals(PreSectionTransitionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("AwardDiamond", 0));
    }

    @Test
    public void swipingWhileTheSoundPreparesPlaysTheNewCardsSound() throws Exception {
        // Shadows are collected in creation order, so the last entry is the newest player.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each player keeps a device's rules: setDataSource on a player that is not idle throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        // Every sound takes 3000 ms to prepare, so the swipe below comes while the first card's
        // sound is still preparing.
        KeyPointCardActivity cards = openCards(3000);
        ViewPager2 pager = cards.findViewById(R.id.vpKeyPointCard);
        waitUntil(() -> wordsDone().size() == 1, 10000);
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        // 3100 ms outlasts the new card's 3000 ms preparation.
        idleFor(3100);
        // The newest player must hold the second word's audio and be playing, not stuck on the
        // first source.
        ShadowMediaPlayer last = players.get(players.size() - 1);
        String second = lesson().getAsJsonArray("words").get(1).getAsJsonObject().get("audioUrl").getAsString();
        assertEquals(DataSource.toDataSource(second), last.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
        waitUntil(() -> wordsDone().size() == 2, 10000);
    }

    @Test
    public void theListButtonOpensAllTheLessonsCards() throws Exception {
        KeyPointCardActivity cards = openCards();
        waitUntil(() -> wordsDone().size() == 1, 10000);
        // Forgets what opening the cards started, so the next intent is the list's.
        drain(cards);
        cards.findViewById(R.id.ivGoToKeyPointList).performClick();
        Intent next = waitForNextIntent(cards, 5000);
        assertEquals(KeyPointListActivity.class.getName(), next.getComponent().getClassName());
        RecyclerView list = launch(next).findViewById(R.id.key_point_recycler_view);
        // The list screen shows 4 items for this lesson.
        waitUntil(() -> list.getAdapter().getItemCount() == 4, 10000);
    }

    @Test
    public void leavingBeforeTheLastCardAsksFirstWithTheWordLessonsWording() throws Exception {
        KeyPointCardActivity cards = openCards();
        waitUntil(() -> wordsDone().size() == 1, 10000);
        // Back before the last card must not finish the activity. It shows a dialog, and only that
        // dialog's tv_sure finishes it.
        cards.onBackPressed();
        idleFor(100);
        Dialog ask = dialogShowing("“认单词”环节还未完成，\n确定要退出吗？");
        assertFalse(cards.isFinishing());
        ask.findViewById(R.id.tv_sure).performClick();
        assertTrue(cards.isFinishing());
    }

    /** The cards screen as the lesson detail opens it, each card's sound playing for 300 ms. */
    private KeyPointCardActivity openCards() throws Exception {
        return openCards(0);
    }

    /** The same, each sound taking prepareMillis to prepare. */
    private KeyPointCardActivity openCards(int prepareMillis) throws Exception {
        // Logs in first. Each word's audioUrl is then registered with a 300 ms duration and the
        // given preparation time, so the shadow players know every card's source.
        logIn();
        for (JsonElement word : lesson().getAsJsonArray("words")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(word.getAsJsonObject().get("audioUrl").getAsString()),
                    new ShadowMediaPlayer.MediaInfo(300, prepareMillis));
        }
        // Extras the cards screen is opened with, including an empty preSectionList.
        return launch(new Intent(app(), KeyPointCardActivity.class).putExtra("courseDetailId", LESSON)
                .putExtra("courseTagType", 0).putExtra("courseType", 0).putExtra("preSectionList", new ArrayList<Parcelable>()));
    }

    /**
     * Linear search of the server's lessons by id. It fails the test if the seed has no such
     * lesson.
     */
    private static JsonObject lesson() {
        for (JsonElement l : serverState().get("lessons").getAsJsonArray()) {
            if (l.getAsJsonObject().get("id").getAsLong() == LESSON) {
                return l.getAsJsonObject();
            }
        }
        throw new AssertionError("no lesson " + LESSON);
    }

    private static JsonArray wordsDone() {
        // Parses a fresh progress dump on every call. It returns the words of the first record for
        // this student and lesson that has any, and an empty array before any report, so size()
        // reads 0.
        for (JsonElement p : JsonParser.parseString(serverState().dump("progress")).getAsJsonArray()) {
            JsonObject x = p.getAsJsonObject();
            if (x.get("stuId").getAsLong() == STU_ID && x.get("lessonId").getAsLong() == LESSON && x.has("words")) {
                return x.getAsJsonArray("words");
            }
        }
        return new JsonArray();
    }
}
