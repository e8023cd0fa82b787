/*
 * Plays a raw resource or a Uri as a gapless loop by keeping two prepared MediaPlayers chained
 * with setNextMediaPlayer. When one finishes, the completion listener makes the other current,
 * then releases the finished one, builds a fresh replacement and chains it behind the new current
 * player. start, stop, pause and isPlaying act on the current player. setVolume, release and reset
 * act on both players. Every public call except setOnErrorListener holds one semaphore permit, so
 * these calls and the completion callback cannot interleave. Errors from either player are passed
 * on to the listener given to setOnErrorListener. Typical use is create, setLooping(true),
 * setVolume and then start.
 */
package com.gallatra.gentlewakeup.HardwareManager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.gallatra.gentlewakeup.Tools.Tools;

import java.io.IOException;
import java.util.concurrent.Semaphore;

public class PerfectLoopMediaPlayer implements MediaPlayer.OnErrorListener
{
    // Logging
    private static final String TAG = PerfectLoopMediaPlayer.class.getName();

    // Key variables kept globally
    private Context mContext = null;
    /**
     * A non-zero id selects the raw resource; 0 means mUri is the source.
     */
    private int mResId = 0;
    private Uri mUri = null;

    // The media players
    private MediaPlayer mFirstPlayer = null;
    private MediaPlayer mSecondPlayer = null;
    /**
     * The player the playback calls act on, always one of the two players above.
     */
    private MediaPlayer mCurrentPlayer = null;
    // Volume
    private float mleftVolume;
    private float mRightVolume;
    // Error Listener
    private MediaPlayer.OnErrorListener mOnErrorListener;
    /**
     * Read by the completion callback; without it a finished player is not replaced and the chain
     * ends.
     */
    private boolean mRepeat = false;
    /**
     * Set by the first setVolume call so that players rebuilt later get the same volume.
     */
    private boolean volumeDefined = false;
    /**
     * One permit, so only one caller at a time touches the players, including the completion
     * callback. A call that fails gives the permit back in its catch, or every later call would
     * wait for it forever.
     */
    Semaphore semaphore = new Semaphore(1);

    /**
     * Chooses the audio usage (API 21 and later) or the stream type (older APIs) for every player
     * created.
     */
    int mAudioStreamType = AudioManager.STREAM_ALARM;

    // Alternate the two MediaPlayer:
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(
                MediaPlayer mp
        )
        {
            try
            {
                Tools.debugLogger.addLog("MediaPlayer", "onCompletion First:" + String.valueOf(mp == mFirstPlayer) + " Second:" + String.valueOf(mp == mSecondPlayer));

                // Taken after the first log line, so the log shows which player finished even
                // while another call holds the permit.
                semaphore.acquire();

                // Which MediaPlayer has finished?
                if (mp == mFirstPlayer)
                {
                    mCurrentPlayer = mSecondPlayer;
                } else if (mp == mSecondPlayer)
                {
                    mCurrentPlayer = mFirstPlayer;
                } else
                {
                    // Reached when mp is neither current player; otherPlayer then flips the
                    // current player away from whichever it was.
                    mCurrentPlayer = otherPlayer();
                }

                // Example: the first player finishes, so the second becomes current; the first is
                // released and rebuilt, and the second is told to continue into the new first and
                // to report its own completion here.
                if (mRepeat)
                {
                    if (mCurrentPlayer == mSecondPlayer)
                    {
                        mFirstPlayer.release();
                        mFirstPlayer = createMediaPlayer();
                    } else
                    {
                        mSecondPlayer.release();
                        mSecondPlayer = createMediaPlayer();
                    }
                    mCurrentPlayer.setNextMediaPlayer(otherPlayer());
                    // The listener moves along the chain with the current player, because a
                    // rebuilt player has no listener of its own.
                    mCurrentPlayer.setOnCompletionListener( this );
                }
                // On success the permit is returned here; on failure the catch below returns it.
                semaphore.release();
            } catch (InterruptedException e)
            {
                // nothing
            } catch (Exception e)
            {
                semaphore.release();
                if (Tools.notifyExceptionFixed())
                {
                    Tools.sendExceptionDebugLogger(
                            mContext,
                            e,
                            "PerfectLoopMediaPlayer Crash",
                            true);
                }
            }
            Tools.debugLogger.addLog("MediaPlayer", "onCompletion end");
        }
    };

    /**
     * Stores the source before createMediaPlayers, which reads mResId and mUri to prepare both
     * players.
     */
    private PerfectLoopMediaPlayer( // private to match MediaPlayer
            Context context,
            int resId,
            int audioStreamType
    ) throws IOException
    {
        // An IOException from preparing a player propagates out, and create turns it into a null
        // result.
        mAudioStreamType = audioStreamType;
        mContext = context;
        mResId = resId;

        // Log resource ID
        Tools.debugLogger.addLog( "MediaPlayer", "PerfectLoopMediaPlayer resId: " + resId );

        // Create media players with data source
        createMediaPlayers();
    }

    private PerfectLoopMediaPlayer(
            Context context,
            Uri uri,
            int audioStreamType
    ) throws IOException
    {
        Tools.debugLogger.addLog( "MediaPlayer", "PerfectLoopMediaPlayer uri" );

        // mResId keeps its default of 0 here, so the Uri is the source used.
        mAudioStreamType = audioStreamType;
        mContext = context;
        mUri = uri;

        // Create media players with data source
        createMediaPlayers();
    }

    /**
     * Returns null instead of throwing when either player cannot be built, so callers must check
     * the result.
     */
    public static PerfectLoopMediaPlayer create(
            Context context,
            int resId,
            int audioStreamType
    )
    {
        PerfectLoopMediaPlayer ret = null;
        try
        {
            ret = new PerfectLoopMediaPlayer( context, resId, audioStreamType );
        }
        catch( Exception e )
        {
            Tools.debugLogger.addLog( "MediaPlayer", "Error create: " + e.getMessage() );
        }
        return ret;
    }

    public static PerfectLoopMediaPlayer create(
            Context context,
            Uri uri,
            int audioStreamType
    )
    {
        PerfectLoopMediaPlayer ret = null;
        try
        {
            ret = new PerfectLoopMediaPlayer( context, uri, audioStreamType );
        }
        catch( Exception e )
        {
            Tools.debugLogger.addLog( "MediaPlayer", "Error create: " + e.getMessage() );
        }
        return ret;
    }

    private void createMediaPlayers() throws IOException
    {
        Tools.debugLogger.addLog("MediaPlayer", "createMediaPlayers");

        // Both players are prepared up front, so the second is ready before the first ends.
        mFirstPlayer = createMediaPlayer();
        mSecondPlayer = createMediaPlayer();
        mCurrentPlayer = mFirstPlayer;
        // Attach listener:
        mFirstPlayer.setOnCompletionListener(onCompletionListener);
    }

    /**
     * Returns null when the current player is neither of the two.
     */
    private MediaPlayer otherPlayer()
    {
        if( mCurrentPlayer == mFirstPlayer )
            return mSecondPlayer;
        else if( mCurrentPlayer == mSecondPlayer )
            return mFirstPlayer;
        else return null;
    }

    /**
     * prepare() runs synchronously, so the player returned is ready to start or to be chained as
     * the next player.
     */
    private MediaPlayer setDataSourceAndPrepare() throws IOException
    {
        MediaPlayer mediaPlayer = new MediaPlayer();

        // Set data source
        if (mResId != 0)
        {
            // Reads from the resource's file descriptor using its start offset and length, then
            // closes the descriptor once the player has the data.
            AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(mResId);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        } else
        {
            mediaPlayer.setDataSource(mContext, mUri);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Example: STREAM_MUSIC gives USAGE_MEDIA, and every other stream type, including the
            // default STREAM_ALARM, gives USAGE_ALARM.
            int usage =
                    mAudioStreamType == AudioManager.STREAM_MUSIC
                            ? AudioAttributes.USAGE_MEDIA
                            : AudioAttributes.USAGE_ALARM;
            mediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(usage)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build());
        } else
        {
            mediaPlayer.setAudioStreamType(mAudioStreamType);
        }

        // Prepare
        mediaPlayer.prepare();

        return mediaPlayer;
    }

    private MediaPlayer createMediaPlayer() throws IOException
    {
        // Every player built here, including replacements made in the completion callback, reports
        // errors to this object and gets the stored volume.
        MediaPlayer mediaPlayer = setDataSourceAndPrepare();

        // Set (redirect) error listener
        mediaPlayer.setOnErrorListener(this);

        // Set volume
        if (volumeDefined)
        {
            mediaPlayer.setVolume(mleftVolume, mRightVolume);
        }

        return mediaPlayer;
    }

    /**
     * Returns false when interrupted or when the current player throws.
     */
    public boolean isPlaying() throws IllegalStateException
    {
        boolean ret = false;
        try
        {
            semaphore.acquire();
            ret = mCurrentPlayer.isPlaying();
            semaphore.release();
        }
        catch( InterruptedException e )
        {
            // nothing
        }
        catch( Exception e )
        {
            semaphore.release();
            if (Tools.notifyExceptionFixed())
            {
                Tools.sendExceptionDebugLogger(
                        mContext,
                        e,
                        "PerfectLoopMediaPlayer Crash",
                        true);
            }
        }
        return ret;
    }

    public void setVolume(
            float leftVolume,
            float rightVolume
    )
    {
        Tools.debugLogger.addLog("MediaPlayer", "setVolume");
        try
        {
            // The values are stored before both players are set, so a replacement built later gets
            // them even if a set call below throws.
            semaphore.acquire();

            // Remembered for players created later
            volumeDefined = true;
            mleftVolume = leftVolume;
            mRightVolume = rightVolume;

            mFirstPlayer.setVolume(leftVolume, rightVolume);
            mSecondPlayer.setVolume(leftVolume, rightVolume);

            semaphore.release();
        }
        catch( InterruptedException e )
        {
            // nothing
        }
        catch( Exception e )
        {
            semaphore.release();
            if (Tools.notifyExceptionFixed())
            {
                Tools.sendExceptionDebugLogger(
                        mContext,
                        e,
                        "PerfectLoopMediaPlayer Crash",
                        true);
            }
        }
    }

    public void start() throws IllegalStateException
    {
        Tools.debugLogger.addLog( "MediaPlayer", "start");
        try
        {
            semaphore.acquire();
            mCurrentPlayer.start();
            semaphore.release();
        }
        catch( InterruptedException e )
        {
            // nothing
        }
        catch( Exception e )
        {
            semaphore.release();
            if (Tools.notifyExceptionFixed())
            {
                Tools.sendExceptionDebugLogger(
                        mContext,
                        e,
                        "PerfectLoopMediaPlayer Crash",
                        true);
            }
        }
    }

    public void stop() throws IllegalStateException
    {
        Tools.debugLogger.addLog("MediaPlayer", "stop");
        try
        {
            semaphore.acquire();
            // Acts only on the current player; the other prepared player is left as it is.
            mCurrentPlayer.stop();
            semaphore.release();
        }
        catch( InterruptedException e )
        {
            // nothing
        }
        catch( Exception e )
        {
            semaphore.release();
            if (Tools.notifyExceptionFixed())
            {
                Tools.sendExceptionDebugLogger(
                        mContext,
                        e,
                        "PerfectLoopMediaPlayer Crash",
                        true);
            }
        }
    }

    public void pause() throws IllegalStateException
    {
        Tools.debugLogger.addLog("MediaPlayer", "pause");
        try
        {
            semaphore.acquire();
            mCurrentPlayer.pause();
            semaphore.release();
        }
        catch( InterruptedException e )
        {
            // nothing
        }
        catch( Exception e )
        {
            semaphore.release();
            if (Tools.notifyExceptionFixed())
            {
                Tools.sendExceptionDebugLogger(
                        mContext,
                        e,
                        "PerfectLoopMediaPlayer Crash",
                        true);
            }
        }
    }

    public void release()
    {
        Tools.debugLogger.addLog("MediaPlayer", "release");
        try
        {
            semaphore.acquire();
            // Both players are released, so the object cannot play again after this.
            mFirstPlayer.release();
            mSecondPlayer.release();
            semaphore.release();
        }
        catch( InterruptedException e )
        {
            // nothing
        }
        catch( Exception e )
        {
            semaphore.release();
            if (Tools.notifyExceptionFixed())
            {
                Tools.sendExceptionDebugLogger(
                        mContext,
                        e,
                        "PerfectLoopMediaPlayer Crash",
                        true);
            }
        }
    }

    public void reset()
    {
        Tools.debugLogger.addLog("MediaPlayer", "reset");
        try
        {
            semaphore.acquire();
            mFirstPlayer.reset();
            mSecondPlayer.reset();
            semaphore.release();
        }
        catch( InterruptedException e )
        {
            // nothing
        }
        catch( Exception e )
        {
            semaphore.release();
            if (Tools.notifyExceptionFixed())
            {
                Tools.sendExceptionDebugLogger(
                        mContext,
                        e,
                        "PerfectLoopMediaPlayer Crash",
                        true);
            }
        }
    }

    /**
     * Sets or clears only the link from the first player to the second; the flag also decides
     * whether the completion callback rebuilds and re-chains players.
     */
    public void setLooping( boolean repeat )
    {
        try
        {
            semaphore.acquire();
            mRepeat = repeat;
            if (repeat)
            {
                mFirstPlayer.setNextMediaPlayer(mSecondPlayer);
            } else
            {
                mFirstPlayer.setNextMediaPlayer(null);
            }
            semaphore.release();
        }
        catch( InterruptedException e )
        {
            // nothing
        }
        catch( Exception e )
        {
            semaphore.release();
            if (Tools.notifyExceptionFixed())
            {
                Tools.sendExceptionDebugLogger(
                        mContext,
                        e,
                        "PerfectLoopMediaPlayer Crash",
                        true);
            }
        }
    }

    /**
     * Not guarded by the semaphore; it only stores the listener that onError forwards to.
     */
    public void setOnErrorListener(
            MediaPlayer.OnErrorListener onErrorListener
    )
    {
        mOnErrorListener = onErrorListener;
    }

    @Override
    public boolean onError(
            MediaPlayer mp,
            int what,
            int extra
    )
    {
        Tools.debugLogger.addLog("MediaPlayer", "onError " + what + "  " + extra );
        // The listener's return value goes back to MediaPlayer as this object's answer to whether
        // the error was handled.
        return mOnErrorListener.onError( mp, what, extra );
    }
}
