// Stand-in for the Facebook Android SDK (4.x): the content that a share dialog shares.
package com.facebook.share.model;

public abstract class ShareContent {
}
