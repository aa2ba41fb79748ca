/*
 * Holds a video's pixel size, container, and audio and video codec names, and writes them into a
 * message under short keys. Width and height are -1 and the strings are empty when built without
 * arguments, and setSize is the only way to change values afterwards.
 */
package com.tm.speedtest.utils.video;

import com.tm.message.Message2;
import com.tm.message.MessageListener;

public class VideoFormat implements MessageListener {

    private int width;
    private int height;
    private String container;
    private String audioCodec;
    private String videoCodec;

    /**
     * These defaults mark an unknown format, and they are what VideoItag reports for an unlisted
     * key.
     */
    VideoFormat() {
        this.width = -1;
        this.height = -1;
        this.container = "";
        this.audioCodec = "";
        this.videoCodec = "";
    }

    @Override
    public void handleMessage(Message2 message) {
        message.
                putInt("w", width).
                putInt("h", height).
                putString("con", container).
                putString("vc", videoCodec).
                putString("ac", audioCodec);
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String getContainer() {
        return container;
    }

    public int getHeight() {
        return height;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public int getWidth() {
        return width;
    }

    VideoFormat(int width, int height, String container, String audio, String video) {
        this.width = width;
        this.height = height;
        this.container = container;
        this.audioCodec = audio;
        this.videoCodec = video;
    }
}
