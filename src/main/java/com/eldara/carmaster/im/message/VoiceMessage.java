package com.eldara.carmaster.im.message;

public class VoiceMessage extends BaseMessage {
	private String path;
	private long duration;

	/** @param path the local audio file; duration in seconds */
	public VoiceMessage(String path, long duration) {
		mType = IMessageType.TYPE_VOICE;
		this.path = path;
		this.duration = duration;
	}

	public String getPath() {
		return path;
	}

	public long getDuration() {
		return duration;
	}
}
