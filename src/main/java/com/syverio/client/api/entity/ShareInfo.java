/*
 * Holds what a channel share should show: a title, a text, a link, and a picture given by URL and
 * by local path. The game sets these plain strings and a channel's share reads them.
 */
package com.syverio.client.api.entity;

public class ShareInfo {
	private String shareTitle;
	private String shareContent;
	private String shareLinkUrl;
	private String sharePictureUrl;
	private String sharePicturePath;

	public String getShareTitle() {
		return this.shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareContent() {
		return this.shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareLinkUrl() {
		return this.shareLinkUrl;
	}

	public void setShareLinkUrl(String shareLinkUrl) {
		this.shareLinkUrl = shareLinkUrl;
	}

	public String getSharePictureUrl() {
		return this.sharePictureUrl;
	}

	public void setSharePictureUrl(String sharePictureUrl) {
		this.sharePictureUrl = sharePictureUrl;
	}

	/**
	 * Local file path of the picture, kept next to the remote URL in sharePictureUrl.
	 */
	public String getSharePicturePath() {
		return this.sharePicturePath;
	}

	public void setSharePicturePath(String sharePicturePath) {
		this.sharePicturePath = sharePicturePath;
	}
}
