/*
 * Plays one sound resource at a time, releasing the previous MediaPlayer before creating the next
 * one. The named methods map game events to raw sound resources. The methods that touch the player
 * are synchronized, so concurrent calls cannot interleave creating and releasing players.
 */
package ch.ethz.inf.vs.poker.sound;

import android.content.Context;
import android.media.MediaPlayer;

import ch.ethz.inf.vs.poker.R;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class SoundManager implements MediaPlayer.OnCompletionListener {

    @Inject
    Context context;

    MediaPlayer mediaPlayer;

    /**
     * Stopping first keeps at most one player alive, so a new event cuts off the previous sound.
     */
    public synchronized void playSound(int resid) {
        stopSound();

        mediaPlayer = MediaPlayer.create(context, resid);
        mediaPlayer.start();
    }

    public synchronized void playSoundRepeatedly(int resid) {
        stopSound();

        // A looping sound continues until the next playSound, playSoundRepeatedly or stopSound
        // call.
        mediaPlayer = MediaPlayer.create(context, resid);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    public synchronized void stopSound() {
        // The field keeps pointing at the released player until the next play call replaces it.
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        // Releases the finished player passed in, which frees its resources once playback ends.
        mp.release();
    }

    /**
     * Each event method below only selects a resource and relies on playSound's stop-then-start
     * behaviour.
     */
    public void itsYourTurn() {
        playSound(R.raw.yourturn);
    }

    public void check() {
        playSound(R.raw.check);
    }

    public void call() {
        playSound(R.raw.call);
    }

    public void raise() {
        playSound(R.raw.raise);
    }

    public void fold() {
        playSound(R.raw.swish);
    }

    public void quit() {
        playSound(R.raw.quit);
    }

    public void endOfGame() {
        playSound(R.raw.win);
    }

    public void newRound() {
        playSound(R.raw.shuffle);
    }

    public void newCardDrawn() {
        playSound(R.raw.carddrawn);
    }

    public void winHand() {
        playSound(R.raw.clientwin);
    }

}
