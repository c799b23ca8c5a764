/*
 * Plays an audio track from the network while an animated PNG from assets plays in the layout,
 * then asks the user whether the sound was heard. onCreateView inflates rootView and initializes
 * ApngLoader. onActivityCreated then starts playback, loads the image and wires the two buttons.
 * Either answer stores the result through AppSettings.setCheckThree and asks the hosting
 * PhoneCheckActivity to show its intro fragment. The player kept in the field lives until
 * onDestroy stops and releases it.
 */
package com.calmevex.stu.ui.phonecheck;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseUMHomeFragment;
import com.calmevex.stu.util.apng.ApngDrawable;
import com.calmevex.stu.util.apng.ApngImageLoadingListener;
import com.calmevex.stu.util.apng.ApngImageUtils;
import com.calmevex.stu.util.apng.ApngLoader;
import com.calmevex.stu.util.apng.ApngPlayListener;
import com.calmevex.stu.util.DeviceUtils;
import app.config.AppSettings;

import java.io.IOException;

//声音播放检测
public class PhoneCheckAudioFragment extends BaseUMHomeFragment {

    /**
     * Null until playBackgroundMusic runs and null again after onDestroy. If setDataSource throws,
     * this still holds the new player, so onDestroy releases that one too.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * Plays a remote track and loops it by restarting on completion. The stream is prepared
     * asynchronously and starts once it is ready. On IOException nothing plays, but the field still
     * holds the new player.
     */
    private MediaPlayer playBackgroundMusic() {

        try {
            mediaPlayer = new MediaPlayer();
            activityContext.getAssets();
            mediaPlayer.setDataSource("https://oss.media.example/20181124/50015549-4ad8-46a8-8d3e-8f5e493c98d4.mp3");
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Preparation runs in the background and the call returns at once, so the image and
            // button setup in onActivityCreated does not wait for the network stream. Playback
            // begins only when onPrepared fires.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.start();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }

        return mediaPlayer;

    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called before the buttons are wired, so the track begins loading as soon as the page's
        // view exists.
        playBackgroundMusic();

        Button yesButton = (Button) rootView.findViewById(R.id.button_yes);
        Button noButton = (Button) rootView.findViewById(R.id.button_no);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.ImageView);
        // All three callbacks are empty, so nothing in this fragment reacts to the animation
        // starting, ending or repeating.
        ApngLoader.loadImage(ApngImageUtils.Scheme.ASSETS.wrap("phone_check.png"), imageView,
                new ApngImageLoadingListener(new ApngPlayListener() {
                    @Override
                    public void onAnimationStart(ApngDrawable drawable, ImageView view) {

                    }

                    @Override
                    public void onAnimationEnd(ApngDrawable drawable, ImageView view) {

                    }

                    @Override
                    public void onAnimationRepeat(ApngDrawable drawable, ImageView view) {

                    }
                }));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhoneCheckActivity) activityContext).showIntroFragment();
                // The result page reads this value back through isCheckThree to choose the correct
                // or wrong mark for the third check.
                AppSettings.getInstance().setCheckThree(true);
            }
        });


        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhoneCheckActivity) activityContext).showIntroFragment();
                // A no answer stores false, which the result page shows as a wrong mark together
                // with its no-test message.
                AppSettings.getInstance().setCheckThree(false);
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (DeviceUtils.isTablet()) {
            rootView = inflater.inflate(R.layout.tab_fragment_phone_check_three_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_phone_check_three_layout, container, false);
        }
        // Runs during onCreateView, before onActivityCreated calls loadImage, so the loader is set
        // up before the image is requested.
        ApngLoader.init(getActivity());

        return rootView;

    }


    /**
     * Stops the player if it is still playing, releases it, then clears the field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // stop is called only while the player is playing; a player that never started goes
            // straight to release.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }


}
