/*
 * Declares the player operations a controller drives: start, pause and seek, position, duration
 * and buffering queries, state reporting, and separate live TV and on-demand start paths.
 */
package com.fenvovo.obvaren.ipmediamobile.mediaplayer;

public interface IMediaPlayer {
	void Start();
	void Pause();
	int GetDuration();
	int GetCurrentPosition();
	void SeekTo(int pos);
	boolean IsPlaying();
	boolean isInPlaying();
	int GetBufferPercentage();
	boolean IsPaused();
	int GetCurrentState();
	int GetTargetState();
	int GetLastPlayedTime();
	void StartTV(long lTime);
	void StartOndemand();
	void ResumeTV();
	long GetCurrentTvTime();
	long GetLastTvTime();
}
