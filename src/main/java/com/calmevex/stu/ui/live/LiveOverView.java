/*
 * Shows a student's end-of-class result screen. showEndResult fills in the name, diamond, word and
 * lesson counts, the detail text and the next-button label. It resets every animated view and then
 * runs a staged sequence of fades, slides and sounds timed in frames at 30 fps. When the student
 * has the top award, playMvpAnimation follows with a one-shot APNG badge. The next button reaches
 * the listener only once the whole sequence has finished. The shared audio player is released when
 * the view is detached from its window.
 */
package com.calmevex.stu.ui.live;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.EndClassBean;
import com.calmevex.stu.bean.WebSocketResultBean;
import com.calmevex.stu.data.models.AppShareData;
import com.calmevex.stu.ui.lesson.lessonsections.SectionPage;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.PlaylistPlayer;

import app.config.StoragePaths;
import com.github.penfeizhou.animation.FrameAnimationDrawable;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import java.io.File;
import java.util.ArrayList;

public class LiveOverView extends RelativeLayout {

    private ImageView bgView, titleView;
    private LinearLayout nameLayout;
    private TextView nameText, detailText;
    private ImageView diamondIcon, wordIcon, lessonIcon;
    private TextView diamondNumText, wordNumText, lessonNumText;
    private ImageView instructionIcon;
    private TextView nextText;
    private ImageView mvpBgImage, mvpImage;

    /**
     * -1 means no count has arrived yet. The value is replaced only when showEndResult receives an
     * EndClassBean with data, and a negative count makes the matching number text show "-".
     */
    private long wordsCount = -1;
    private long lessonCount = -1;

    /**
     * Gate for the next button. Each showEndResult call clears it, and it is set again only at the
     * end of the entrance sequence, or after the MVP badge when that plays, so taps during the
     * animations do nothing.
     */
    private boolean nextEnabled;

    private ArrayList<SectionPage> sectionPages;
    /**
     * Stored on each showEndResult call and passed back unchanged through onNextClick.
     */
    private int sectionIndex;

    private AppShareData shareData;

    /**
     * One player serves both the end-of-class sound and the MVP sound; each playSound call
     * replaces its file list.
     */
    private PlaylistPlayer audioPlayer = new PlaylistPlayer();

    private OverViewListener listener;
    /**
     * Callbacks for the instruction icon and the next button; clicks that arrive before
     * setListener is called are dropped by the null checks.
     */
    public interface OverViewListener {
        public void onInstructionClick();

        public void onNextClick(int sectionIndex);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (audioPlayer != null) audioPlayer.release();
    }

    public void setListener(OverViewListener listener) {
        this.listener = listener;
    }

    public LiveOverView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Inflates the tablet or phone layout and attaches it as this view's child, then caches every
     * child the animations touch; all three constructors run it.
     */
    private void initViews(Context context) {
        View view = null;
        if (DeviceUtils.isTablet()) {
            view = LayoutInflater.from(context).inflate(R.layout.live_end_layout_pad, this, true);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.live_end_layout, this, true);
        }
        bgView = view.findViewById(R.id.ivBG);
        titleView = view.findViewById(R.id.ivTitle);

        nameLayout = view.findViewById(R.id.llName);
        nameText = view.findViewById(R.id.tvName);
        detailText = view.findViewById(R.id.tvDetail);

        diamondIcon = view.findViewById(R.id.ivDiamond);
        wordIcon = view.findViewById(R.id.ivWord);
        lessonIcon = view.findViewById(R.id.ivLesson);

        diamondNumText = view.findViewById(R.id.tvDiamondNum);
        wordNumText = view.findViewById(R.id.tvWordNum);
        lessonNumText = view.findViewById(R.id.tvLessonNum);

        instructionIcon = view.findViewById(R.id.ivInstruction);
        nextText = view.findViewById(R.id.tvNext);

        mvpBgImage = view.findViewById(R.id.ivMvpBg);
        mvpImage = view.findViewById(R.id.ivMvp);

        instructionIcon.setOnClickListener(v -> {
            if (listener != null) {
                listener.onInstructionClick();
            }
        });

        // Forwards only when nextEnabled is set, so an early tap is ignored rather than queued.
        nextText.setOnClickListener(v -> {
            if (nextEnabled) {
                if (listener != null) {
                    listener.onNextClick(sectionIndex);
                }
            }
        });
    }

    public LiveOverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LiveOverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Order matters: texts are filled first, then every animated view is reset, and then the
     * delayed steps are posted. Title and background start at once, name and detail follow, then
     * the three icons, then at 45 frames the numbers and the next button, and at 65 frames the MVP
     * badge or the enabling of next.
     */
    public void showEndResult(EndClassBean endClassBean, WebSocketResultBean.Student student, boolean isMaxAward ,boolean showInstruction,int sectionIndex, String lessonName, ArrayList<SectionPage> sectionPages, AppShareData shareData,int jump) {
        nextEnabled = false;
        // Without bean data, the counts keep whatever values earlier calls set, or -1 if none did.
        if (endClassBean != null && endClassBean.data != null) {
            lessonCount = endClassBean.data.lessonCnt;
            wordsCount = endClassBean.data.wordsCnt;
        }

        this.sectionPages = sectionPages;
        this.sectionIndex = sectionIndex;

        this.shareData = shareData;
        // The label is chosen in this order: share data present gives one label; otherwise section
        // pages or a non-zero jump give another; otherwise a third.
        if (shareData != null) {
            nextText.setText("继续");
        } else {
            if ((sectionPages != null && sectionPages.size() > 0) || jump != 0) {
                nextText.setText("下一环节");
            } else {
                nextText.setText("确定");
            }
        }


        // A null student leaves the name and diamond text from any earlier showing.
        if (student != null) {
            nameText.setText(student.enName);
            diamondNumText.setText("x " + student.awardCount);
        }
        if (wordsCount < 0) {
            wordNumText.setText("-");
        } else {
            wordNumText.setText("x " + wordsCount);
        }

        // With a positive word count, the icon stays in the layout for its fade-in and the number
        // is held back until the 45-frame step. With zero or unknown counts, both are removed from
        // the layout.
        if(wordsCount > 0) {
            wordIcon.setVisibility(View.VISIBLE);
            wordNumText.setVisibility(View.INVISIBLE);
        }else {
            wordIcon.setVisibility(View.GONE);
            wordNumText.setVisibility(View.GONE);
        }

        if (lessonCount < 0) {
            lessonNumText.setText("-");
        } else {
            lessonNumText.setText("x " + lessonCount);
        }

        // lessonName is joined in by string concatenation, so a null name appears as the text
        // "null".
        String detailString = null;
        if (isMaxAward) {
            detailString = "恭喜你!完成了《" + lessonName + "》的学习,\n你已成功战胜其他小伙伴，夺得第一名！";
        } else {
            detailString = "恭喜你," + "完成了《" + lessonName + "》的学习,\n表现很棒哦！";
        }
        detailText.setText(detailString);

        // Every animator below starts from alpha 0 or a hidden state, so these resets keep a
        // previous showing from flashing before the sequence starts.
        bgView.setAlpha(0);
        nameLayout.setAlpha(0);
        detailText.setAlpha(0);
        diamondIcon.setAlpha(0);
        wordIcon.setAlpha(0);
        lessonIcon.setAlpha(0);
        nextText.setAlpha(0);
        diamondNumText.setVisibility(View.INVISIBLE);
        lessonNumText.setVisibility(INVISIBLE);
        instructionIcon.setVisibility(INVISIBLE);

        mvpBgImage.setVisibility(View.INVISIBLE);
        mvpImage.setVisibility(View.INVISIBLE);

        setVisibility(View.VISIBLE);

        // Plays only if the sound file exists at the storage path; see playSound.
        playSound(StoragePaths.basicSoundPath + "/client_Classroom_Did_End.mp3");

        // The title pops from 40% scale, overshoots to 110% and settles at 100% over 20 frames,
        // about 666 ms.
        ObjectAnimator titleScaleX = ObjectAnimator.ofFloat(titleView, "scaleX", 0.4f, 1.1f, 1f);
        ObjectAnimator titleScaleY = ObjectAnimator.ofFloat(titleView, "scaleY", 0.4f, 1.1f, 1f);
        AnimatorSet titleSet = new AnimatorSet();
        titleSet.playTogether(titleScaleX, titleScaleY);
        titleSet.setDuration(scaleDuration(20, 30));
        titleSet.start();

        ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(bgView, "alpha", 0, 1);
        bgAlpha.setDuration(scaleDuration(15, 30));
        bgAlpha.start();

        ObjectAnimator nameAlpha = ObjectAnimator.ofFloat(nameLayout, "alpha", 0, 1);
        // The sets below are only configured here; they start inside the postDelayed blocks
        // further down.
        ObjectAnimator nameTranslationY =
                ObjectAnimator.ofFloat(nameLayout, "translationY", AppUtils.dipToPx(22), 0);

        AnimatorSet nameSet = new AnimatorSet();
        nameSet.playTogether(nameAlpha, nameTranslationY);
        nameSet.setDuration(scaleDuration(18, 30));

        ObjectAnimator detailAlpha = ObjectAnimator.ofFloat(detailText, "alpha", 0, 1);
        ObjectAnimator detailTranslationY =
                ObjectAnimator.ofFloat(detailText, "translationY", AppUtils.dipToPx(16), 0);

        AnimatorSet detailSet = new AnimatorSet();
        detailSet.playTogether(detailAlpha, detailTranslationY);
        detailSet.setDuration(scaleDuration(18, 30));

        ObjectAnimator diamondAlpha = ObjectAnimator.ofFloat(diamondIcon, "alpha", 0, 1);
        ObjectAnimator diamondTranslationY =
                ObjectAnimator.ofFloat(diamondIcon, "translationY", AppUtils.dipToPx(43), 0);
        AnimatorSet diamondSet = new AnimatorSet();
        diamondSet.playTogether(diamondAlpha, diamondTranslationY);
        diamondSet.setDuration(scaleDuration(18, 30));

        ObjectAnimator wordAlpha = ObjectAnimator.ofFloat(wordIcon, "alpha", 0, 1);
        ObjectAnimator wordTranslationY =
                ObjectAnimator.ofFloat(wordIcon, "translationY", AppUtils.dipToPx(43), 0);
        AnimatorSet wordSet = new AnimatorSet();
        wordSet.playTogether(wordAlpha, wordTranslationY);
        wordSet.setDuration(scaleDuration(18, 30));

        ObjectAnimator lessonAlpha = ObjectAnimator.ofFloat(lessonIcon, "alpha", 0, 1);
        ObjectAnimator lessonTranslationY =
                ObjectAnimator.ofFloat(lessonIcon, "translationY", AppUtils.dipToPx(43), 0);
        AnimatorSet lessonSet = new AnimatorSet();
        lessonSet.playTogether(lessonAlpha, lessonTranslationY);
        lessonSet.setDuration(scaleDuration(18, 30));

        ObjectAnimator nextTextAlpha = ObjectAnimator.ofFloat(nextText, "alpha", 0, 1);
        ObjectAnimator nexttextTranslationY =
                ObjectAnimator.ofFloat(nextText, "translationY", AppUtils.dipToPx(22), 0);
        AnimatorSet nexttextSet = new AnimatorSet();
        nexttextSet.playTogether(nextTextAlpha, nexttextTranslationY);
        nexttextSet.setDuration(scaleDuration(18, 30));

        // These two delays go through AppUtils.calcDurationMillis, while the later steps use
        // scaleDuration; both take frames at 30 fps.
        postDelayed(() -> {
            nameSet.start();
            detailSet.start();
        }, AppUtils.calcDurationMillis(15, 30));

        postDelayed(() -> {
            diamondSet.start();
            wordSet.start();
            lessonSet.start();
        }, AppUtils.calcDurationMillis(24, 30));

        postDelayed(() -> {
            diamondNumText.setVisibility(View.VISIBLE);
            lessonNumText.setVisibility(VISIBLE);
            // wordsCount is checked again so the word number appears only for a positive count,
            // matching the icon choice made earlier.
            if(wordsCount > 0) {
                wordNumText.setVisibility(VISIBLE);
            }else {
                wordNumText.setVisibility(View.GONE);
            }
            // The instruction icon appears only for sections after the first, and only when
            // showInstruction is false.
            if (sectionIndex > 0 && !showInstruction) {
                instructionIcon.setVisibility(View.VISIBLE);
            }
            nexttextSet.start();

        }, scaleDuration(45, 30));

        // 65 frames gives 65 × 1000 / 30 ≈ 2166 ms after the int cast. Without the top award, next
        // is enabled here; with it, enabling waits for the badge.
        postDelayed(() -> {
            if (isMaxAward) {
                playMvpAnimation();
            } else {
                nextEnabled = true;
            }
        }, scaleDuration(65, 30));
    }

    /**
     * Plays the badge once. When it ends, the badge background fades out while the badge shrinks
     * to 40% and moves up and right; 15 frames later next is enabled and the badge pulses.
     */
    public void playMvpAnimation() {

        ObjectAnimator mvpBgAlpha = ObjectAnimator.ofFloat(mvpBgImage, "alpha", 1, 0);
        mvpBgAlpha.setDuration(scaleDuration(30, 30));
        // The background is made opaque before the drawable starts, so it shows fully once
        // onAnimationStart reveals it; mvpBgAlpha later fades it from 1 to 0 over 30 frames.
        mvpBgImage.setAlpha(1f);

        ObjectAnimator mvpScaleX = ObjectAnimator.ofFloat(mvpImage, "scaleX", 1f, 0.4f);
        ObjectAnimator mvpScaleY = ObjectAnimator.ofFloat(mvpImage, "scaleY", 1f, 0.4f);
        ObjectAnimator mvpTranslationX =
                ObjectAnimator.ofFloat(mvpImage, "translationX", 0, AppUtils.dipToPx(DeviceUtils.isPhone() ? 169 : 220));

        ObjectAnimator mvpTranslationY =
                ObjectAnimator.ofFloat(mvpImage, "translationY", 0, AppUtils.dipToPx(DeviceUtils.isPhone() ? -77 : -120));

        AnimatorSet mvpSet = new AnimatorSet();
        mvpSet.playTogether(mvpScaleX, mvpScaleY, mvpTranslationX, mvpTranslationY);
        mvpSet.setDuration(scaleDuration(15, 30));

        // The pulse begins at 0.4, the scale mvpSet leaves behind, so it does not jump.
        ObjectAnimator mvpScaleX2 = ObjectAnimator.ofFloat(mvpImage, "scaleX", 0.4f, 0.6f, 0.4f);
        ObjectAnimator mvpScaleY2 = ObjectAnimator.ofFloat(mvpImage, "scaleY", 0.4f, 0.6f, 0.4f);
        AnimatorSet mvpSet2 = new AnimatorSet();
        mvpSet2.playTogether(mvpScaleX2, mvpScaleY2);
        mvpSet2.setDuration(scaleDuration(15, 30));

        AssetStreamLoader imageDrawable = new AssetStreamLoader(getContext(), "android_mvp.png");
        FrameAnimationDrawable drawable = new APNGDrawable(imageDrawable);
        // A loop limit of 1 makes the end callback fire after a single play, which drives the
        // shrink and pulse steps.
        drawable.setLoopLimit(1);
        drawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);

                mvpBgAlpha.start();
                mvpSet.start();

                postDelayed(() -> {
                    nextEnabled = true;
                    mvpSet2.start();
                }, scaleDuration(15, 30));

            }

            @Override
            public void onAnimationStart(Drawable drawable) {
                super.onAnimationStart(drawable);
                // The badge views stay hidden until the drawable actually starts, and the MVP
                // sound begins at the same moment.
                mvpImage.setVisibility(View.VISIBLE);
                mvpBgImage.setVisibility(View.VISIBLE);
                playSound(StoragePaths.basicSoundPath + "/client_Classroom_MVP.mp3");
            }
        });

        mvpImage.setImageDrawable(drawable);
        drawable.start();
    }

    /**
     * Replaces the player's list with this one file and plays it. A missing file or a null player
     * does nothing, and any exception is printed and swallowed so the animation sequence
     * continues.
     */
    private void playSound(String soundPath) {
        File soundFile;
        try {
            soundFile = new File(soundPath);
            if (soundFile.exists() && audioPlayer != null) {
                audioPlayer.setFiles(new File[] {soundFile});
                audioPlayer.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按帧率将帧数换算为毫秒时长
     */
    private int scaleDuration(float origin, float fps) {
        // For example, 65 frames at 30 fps gives a factor of 33.33 and 65 × 33.33 ≈ 2166.67, which
        // the int cast truncates to 2166 ms.
        float factor = 1000f / fps;
        return (int)(origin * factor);
    }
}
