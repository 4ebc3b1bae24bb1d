/*
 * Plays short interface sounds from raw resources in two ways. Most methods set a load-complete
 * listener on one shared SoundPool and load the sample again, so the sound plays once its load
 * finishes. The two methods ending in 1 instead build a MediaPlayer for a rating sound, release
 * any earlier one, and report the end of playback, or any failure, to the registered
 * SoundPlayerListener. playPause pauses what the pool is playing.
 */
package com.selnozo.nickelodeon.model;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import java.io.IOException;

public class SoundPlayer {

    private SoundPool mSoundPool;
    private int mClickId;
    private int mChildClickId;
    private int mRateLikeId;
    private int mRateFailId;
    private int mSessionOverId;
    private int mLoginSoundId;
    private MediaPlayer mSoundPlayer;
    private SoundPlayerListener mListener;

    /**
     * Called only by playRateStart1 and playRateOver1, after their sound completes or when setting
     * up playback fails.
     */
    public interface SoundPlayerListener {
        public void onRateStartPlayed();
        public void onRateOverPlayed();
    }

    public SoundPlayer() {
        // At most 8 streams play at once, on the music audio stream.
        mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 100);
    }

    /**
     * May be null; every callback site checks before calling it.
     */
    public void setListener(SoundPlayerListener listener) {
        mListener = listener;
    }

    public void playClick() {
        // The pool keeps only one load listener, so each call replaces it. The latest listener
        // then handles every load that completes afterwards and plays the sample it reports.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Full left and right volume, priority 0, loop 0 so it plays once, normal rate 1.
                // The status is not checked, so play is tried even after a failed load.
                soundPool.play(sampleId, 1, 1, 0, 0, 1);
            }
        });
        // load returns a new sample id on every call, so the sample is loaded into the pool again
        // each time this sound is wanted.
        mClickId = mSoundPool.load(MNJApplication.getContext(), R.raw.click, 1);
    }

    public void playChildClick() {
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId, 1, 1, 0, 0, 1);
            }
        });
        mChildClickId = mSoundPool.load(MNJApplication.getContext(), R.raw.child_click, 1);
    }

    public void playLogin() {
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId, 1, 1, 0, 0, 1);
            }
        });
        mLoginSoundId = mSoundPool.load(MNJApplication.getContext(), R.raw.login, 1);
    }

    public void playPause() {
        // autoPause pauses every active stream of this pool; nothing in this class resumes them.
        mSoundPool.autoPause();

    }

    public void playRateFail() {
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId, 1, 1, 0, 0, 1);
            }
        });
        mRateFailId = mSoundPool.load(MNJApplication.getContext(), R.raw.rating_failed, 1);
    }

    public void playRateOver() {
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId, 1, 1, 0, 0, 1);

            }
        });

        mRateFailId = mSoundPool.load(MNJApplication.getContext(), R.raw.rating_over, 1);

    }

    public void playRateOver1() {
        try {
            if (mSoundPlayer != null) {
                // Frees the player left by an earlier call before the field is replaced.
                mSoundPlayer.release();

            }
            // A raw resource sits inside the package file, so the player is given its offset and
            // length there rather than the whole descriptor.
            AssetFileDescriptor afd = MNJApplication.getContext().getResources().openRawResourceFd(R.raw.rating_over);
            mSoundPlayer = new MediaPlayer();
            mSoundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Closing is allowed once setDataSource has returned.
            afd.close();
            mSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The listener is told before the finished player is stopped and released.
                    if (mListener != null) {
                        mListener.onRateOverPlayed();
                    }
                    mp.stop();
                    mp.release();
                }
            });
            mSoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            try {
                // prepare blocks until the player is ready; playback then starts from the prepared
                // callback.
                mSoundPlayer.prepare();
            } catch (IllegalStateException e) {
                // A failed prepare still reports the sound as over, so a caller waiting on it can
                // carry on.
                if (mListener != null) {
                    mListener.onRateOverPlayed();
                }
                e.printStackTrace();
            } catch (IOException e) {
                if (mListener != null) {
                    mListener.onRateOverPlayed();
                }
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any other failure, such as a missing resource, is reported the same way but not
            // logged.
            if (mListener != null) {
                mListener.onRateOverPlayed();
            }
        }
    }


    public void playRateLike() {
        try {
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(sampleId, 1, 1, 0, 0, 1);
                }
            });

            mRateLikeId = mSoundPool.load(MNJApplication.getContext(), R.raw.rating_like, 1);
        } catch (Exception e) { }
    }

    public void playRateStart() {
        try {
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(sampleId, 1, 1, 0, 0, 1);

                }

            });
            mRateLikeId = mSoundPool.load(MNJApplication.getContext(), R.raw.rating_start, 1);
        } catch (Exception e) { }
    }


    /**
     * Same steps as playRateOver1 with the start sound, reporting through onRateStartPlayed.
     */
    public void playRateStart1() {
        try {
            if (mSoundPlayer != null) {
                mSoundPlayer.release();
            }
            AssetFileDescriptor afd = MNJApplication.getContext().getResources().openRawResourceFd(R.raw.rating_start);
            mSoundPlayer = new MediaPlayer();
            mSoundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mListener != null) {
                        mListener.onRateStartPlayed();
                    }
                    mp.stop();
                    mp.release();
                }
            });

            mSoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            try {
                mSoundPlayer.prepare();
            } catch (IllegalStateException e) {
                if (mListener != null) {
                    mListener.onRateStartPlayed();
                }
                e.printStackTrace();
            } catch (IOException e) {
                if (mListener != null) {
                    mListener.onRateStartPlayed();
                }
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onRateStartPlayed();
            }
        }
    }

    public void playSessionOver() {
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId, 1, 1, 0, 0, 1);
            }
        });
        mSessionOverId = mSoundPool.load(MNJApplication.getContext(), R.raw.session_over, 1);
    }
}
