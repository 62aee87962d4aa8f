package com.eldara.carmaster.im.message;

public class ImageMessage extends BaseMessage {
	private String path;

	/** @param path the local image file */
	public ImageMessage(String path) {
		mType = IMessageType.TYPE_IMAGE;
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
