/*
 * Plays sound effects through a single instance that is created eagerly. createPlayer builds a
 * MediaPlayer at a fixed volume. startPlayer starts it and keeps it in a list that is swept of
 * finished players on each start, while playOnce and playOnceThen release their player when it
 * completes and never add it to that list. Every play path first checks AppSettings.soundEnabled.
 * currentPlayer is a separate reference that callers set, and stopCurrent only stops it.
 */
package com.jalbevex.bloodtype;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;

public class SoundManager {

	// MediaPlayer 를 배열로 만들어 미디어 플레이어가 종료되면
	// 그 자원해소를 이 클래스가 관리한다.
    private ArrayList<MediaPlayer> players;
    private static SoundManager instance = new SoundManager();
    
    // 현재 플레이중인 음악플레이어를 별도로 관리한다.
    private MediaPlayer currentPlayer;

    private SoundManager() { }
    
    public static SoundManager getInstance() {
        return instance;
    }
        
    /**
     * Drops the list references without stopping or releasing the players; the next startPlayer
     * starts a fresh list.
     */
    public void clearPlayers() {
    	if(players != null) {
	        players.clear();
	        players = null;
    	}
    }
    
    public void removePlayer(MediaPlayer player) {
    	players.remove(player);
    }
    
    /**
     * Returns null when MediaPlayer.create fails or throws, so each caller checks for null. Volume
     * is 0.8 on both channels.
     */
    public MediaPlayer createPlayer(int resid, Context context, boolean loop) {
    	MediaPlayer player = null;
    	try {
	    	player = MediaPlayer.create(context, resid);
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    	if(player == null)
    		return null;
    	
        player.setVolume(0.8f, 0.8f);
        player.setLooping(loop);
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false makes the platform call the OnCompletionListener after an error,
				// so players from playOnce and playOnceThen are released even when playback fails.
				return false;
			}
        });
    	return player;
    }
    
    /**
     * A null player from createPlayer is passed on and ignored by startPlayer.
     */
    public void playSound(int resid, Context context, boolean loop) {
    	MediaPlayer player = createPlayer(resid, context, loop);
    	startPlayer(player);
    }
    
    public void startPlayer(MediaPlayer player) {
    	if(player == null)
    		return;
    	
        // When sound is disabled the player is neither started nor tracked, so it is released
        // here.
        if(!AppSettings.getInstance().soundEnabled) {
        	player.release();
        	return; // 음악이 꺼져있으므로 호출을 시작하지 않는다;
        }
        
        if(players == null)
        	players = new ArrayList<>();
        
        // The new player is added after it starts, so the sweep below keeps it unless it has
        // already finished.
        player.start();
        players.add(player);

        // 재생이 끝난 음원은 마저 메모리 자원을 해소해준다.
        for(int i = 0; i < players.size(); i++) {
	        MediaPlayer p = players.get(i);
	        try {
		        // The i-- after a removal stops the next item from being skipped: with [A done,
		        // B], A goes at i=0, i drops to -1 and then rises to 0, so B is checked. Looping
		        // players keep playing and stay in the list. A player that throws here is left in
		        // the list.
		        if( !p.isPlaying() ) {
		        	players.remove(p);
		        	i--;
		        	p.release();
		        }
	        }catch(IllegalStateException e) {
	        	e.printStackTrace();
	        }
        }
    }

    // 재생이 끝나는 경우 메모리에서 해소시키는 플레이어
    // 기능에 따라 MediaPlayer 객체를 반환하기 때문에 그것을 조종할 수도 있다.
    
    public MediaPlayer playOnce(int resid, Context context, boolean loop) {
    	// A resource id of 0 means no sound, and null is returned.
    	if(resid == 0)
    		return null;
    	if(!AppSettings.getInstance().soundEnabled)
    		return null;
    	MediaPlayer playerClosing = createPlayer(resid, context, loop);
    	if(playerClosing == null)
    		return null;
        // The player is released when it completes, so the caller's handle must not be used after
        // that.
        playerClosing.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
        });
        playerClosing.start();
        return playerClosing;
    }
    
    /**
     * Works like playOnce but returns no handle, and calls the listener after the release. When
     * sound is off, resid is 0 or creation fails, the listener is never called.
     */
    public void playOnceThen(int resid, Context context, boolean loop, final AppUtils.ListenerHolder listener) {
    	if(resid == 0)
    		return;
    	if(!AppSettings.getInstance().soundEnabled)
    		return;
    	MediaPlayer playerClosing = createPlayer(resid, context, loop);
    	if(playerClosing == null)
    		return;
        playerClosing.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				if(listener != null)
					listener.invoke();
			}
        });
        playerClosing.start();
    }
    
    public void stopAll() {
    	if(players == null)
    		return;
    	
        // Every tracked player, still playing or finished, is stopped and released.
        for(MediaPlayer p : players) {
	        try {
		        p.stop();
		        p.release();
	        }catch(IllegalStateException e) {
	        	e.printStackTrace();
	        }
        }
        // The list is emptied but kept, so later starts reuse it.
        players.clear();
    }
    
    /**
     * Only stops the player and does not release it; the player comes from setCurrentPlayer.
     */
    public void stopCurrent() {
    	if(currentPlayer != null)
    		currentPlayer.stop();
    }
    
    public void setCurrentPlayer(MediaPlayer p) {
    	currentPlayer = p;
    }
    
    public MediaPlayer getCurrentPlayer() {
    	return currentPlayer;
    }
}
