// Stand-in for the messaging and voice SDK (com.mi.mimsgsdk): a video message body (only named by the callback).
package com.mi.mimsgsdk.video;

public class VideoBody {
}
