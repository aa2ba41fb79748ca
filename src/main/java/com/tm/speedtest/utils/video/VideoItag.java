/*
 * Maps integer format keys to prototype formats that add a resolution class to the size, container
 * and codecs. The static table is filled once during class initialization. forItag returns a new
 * copy of the matching prototype, or an instance with unknown size, empty strings and UNKNOWN
 * resolution when the key is absent. Messages get the base fields plus the resolution's code under
 * "rc".
 */
package com.tm.speedtest.utils.video;

import android.annotation.SuppressLint;

import com.tm.vtlib.VideoResolution;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
final class VideoItag extends VideoFormat {
    /**
     * Shared by every caller and never changed after the static block, since forItag hands out
     * copies rather than the stored prototypes.
     */
    private static HashMap<Integer, VideoItag> formats = new HashMap<>();

    static VideoItag forItag(int itag) {
        // Returning a copy means a caller's setSize on the result cannot alter the table; for
        // example, forItag(22) gives a new 1280x720 MP4 instance with HD resolution.
        if (formats.containsKey(itag)) {
            return new VideoItag(formats.get(itag));
        }
        // An unlisted key such as 1 gives -1 by -1, an empty container and codecs, and UNKNOWN
        // resolution.
        return new VideoItag();
    }

    static {
        // Each entry sets width, height, container, audio codec, video codec and resolution class
        // in that order, and several keys share values, e.g. 83 and 35 differ only in container.
        formats.put(5, new VideoItag(320, 240, "FLV", "MP3", "H.263", VideoResolution.LD));
        formats.put(13, new VideoItag(176, 144, "3GPP", "AAC", "MPEG", VideoResolution.LD));
        formats.put(17, new VideoItag(176, 144, "3GPP", "AAC", "MPEG", VideoResolution.LD));
        formats.put(18, new VideoItag(480, 320, "MP4", "AAC", "H.264", VideoResolution.LD));
        formats.put(22, new VideoItag(1280, 720, "MP4", "AAC", "H.264", VideoResolution.HD));
        formats.put(34, new VideoItag(480, 360, "FLV", "AAC", "H.264", VideoResolution.LD));
        formats.put(35, new VideoItag(640, 480, "FLV", "AAC", "H.264", VideoResolution.SD));
        formats.put(36, new VideoItag(320, 240, "3GPP", "AAC", "MPEG-4", VideoResolution.LD));
        formats.put(37, new VideoItag(1920, 1080, "MP4", "AAC", "H.264", VideoResolution.HD));
        formats.put(38, new VideoItag(2048, 1080, "MP4", "AAC", "H.264", VideoResolution.HD_2K));
        formats.put(43, new VideoItag(480, 360, "WebM", "Vorbis", "VP8", VideoResolution.LD));
        formats.put(44, new VideoItag(640, 480, "WebM", "Vorbis", "VP8", VideoResolution.SD));
        formats.put(45, new VideoItag(1280, 720, "WebM", "Vorbis", "VP8", VideoResolution.HD));
        formats.put(46, new VideoItag(1920, 1080, "WebM", "Vorbis", "VP8", VideoResolution.HD));
        formats.put(59, new VideoItag(640, 480, "MP4", "AAC", "H.264", VideoResolution.SD));
        formats.put(78, new VideoItag(640, 480, "MP4", "AAC", "H.264", VideoResolution.SD));
        formats.put(82, new VideoItag(480, 360, "MP4", "AAC", "H.264", VideoResolution.LD));
        formats.put(83, new VideoItag(640, 480, "MP4", "AAC", "H.264", VideoResolution.SD));
        formats.put(84, new VideoItag(1280, 720, "MP4", "AAC", "H.264", VideoResolution.HD));
        formats.put(85, new VideoItag(1920, 1080, "MP4", "AAC", "H.264", VideoResolution.HD));
        formats.put(100, new VideoItag(480, 360, "WebM", "Vorbis", "VP8", VideoResolution.LD));
        formats.put(101, new VideoItag(640, 480, "WebM", "Vorbis", "VP8", VideoResolution.SD));
        formats.put(102, new VideoItag(1280, 720, "WebM", "Vorbis", "VP8", VideoResolution.HD));
        // Rows with audio "No" and video "-" store those strings as they are, so messages carry
        // them unchanged in "ac" and "vc".
        formats.put(133, new VideoItag(320, 240, "MP4", "No", "-", VideoResolution.LD));
        formats.put(134, new VideoItag(480, 360, "MP4", "No", "-", VideoResolution.LD));
        formats.put(135, new VideoItag(640, 480, "MP4", "No", "-", VideoResolution.SD));
        formats.put(136, new VideoItag(1280, 720, "MP4", "No", "-", VideoResolution.HD));
        formats.put(137, new VideoItag(1920, 1080, "MP4", "No", "-", VideoResolution.HD));
        formats.put(160, new VideoItag(256, 144, "MP4", "No", "-", VideoResolution.LD));
        formats.put(242, new VideoItag(320, 240, "WebM", "Vorbis", "VP8", VideoResolution.LD));
        formats.put(243, new VideoItag(480, 360, "WebM", "Vorbis", "VP8", VideoResolution.LD));
        formats.put(244, new VideoItag(640, 480, "WebM", "Vorbis", "VP8", VideoResolution.SD));
        formats.put(245, new VideoItag(640, 480, "WebM", "Vorbis", "VP8", VideoResolution.SD));
        formats.put(246, new VideoItag(640, 480, "WebM", "Vorbis", "VP8", VideoResolution.SD));
        formats.put(247, new VideoItag(1280, 720, "WebM", "Vorbis", "VP8", VideoResolution.HD));
        formats.put(248, new VideoItag(1920, 1080, "WebM", "Vorbis", "VP8", VideoResolution.HD));
        formats.put(264, new VideoItag(2560, 1440, "MP4", "No", "-", VideoResolution.QHD));
        formats.put(266, new VideoItag(3840, 2160, "MP4", "No", "-", VideoResolution.UHD_4K));
        formats.put(271, new VideoItag(2560, 1440, "WebM", "Vorbis", "VP8", VideoResolution.QHD));
        formats.put(272, new VideoItag(3840, 2160, "WebM", "Vorbis", "VP8", VideoResolution.UHD_4K));
        formats.put(278, new VideoItag(256, 144, "WebM", "Vorbis", "VP8", VideoResolution.LD));
        formats.put(298, new VideoItag(1280, 720, "MP4", "No", "-", VideoResolution.HD));
        formats.put(299, new VideoItag(1920, 1080, "MP4", "No", "-", VideoResolution.HD));
        formats.put(302, new VideoItag(1280, 720, "WebM", "Vorbis", "VP8", VideoResolution.HD));
        formats.put(303, new VideoItag(1920, 1080, "WebM", "Vorbis", "VP8", VideoResolution.HD));
        formats.put(313, new VideoItag(3840, 2160, "WebM", "Vorbis", "VP8", VideoResolution.UHD_4K));
    }

    /**
     * The initializer runs before each constructor body, so the six-argument constructor's
     * assignment replaces UNKNOWN while the no-argument one keeps it.
     */
    private VideoResolution quality = VideoResolution.UNKNOWN;

    /**
     * Relies on VideoFormat's no-argument defaults of -1 and empty strings.
     */
    private VideoItag() {
    }

    @Override
    public void handleMessage(com.tm.message.Message2 message) {
        super.handleMessage(message);
        // Written after the base fields, so the resolution code joins w, h, con, vc and ac in the
        // same message.
        message.putInt("rc", getQuality().getCode());
    }

    public VideoResolution getQuality() {
        return quality;
    }

    private VideoItag(int width, int height, String container, String audio, String video, VideoResolution quality) {
        super(width, height, container, audio, video);
        this.quality = quality;
    }

    /**
     * Copies every field through the getters; the strings and the resolution are shared by
     * reference, and only the object itself is new.
     */
    private VideoItag(VideoItag src) {
        this(src.getWidth(), src.getHeight(), src.getContainer(), src.getAudioCodec(), src.getVideoCodec(), src.getQuality());
    }
}
