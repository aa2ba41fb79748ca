/*
 * Downloads one HTTP response on a worker task, scans each line of it for an embedded JSON object,
 * and collects video stream descriptions from three places in those objects: a fmt_stream_map
 * array, a comma-separated url_encoded_fmt_stream_map string, and a formats array inside a
 * player_response or streamingData string that itself holds JSON. publishBest then posts one pick
 * to the handler as message 706: the first stream matching the configured resolution code, or else
 * the highest-quality stream that has a type. cancel may run on another thread and shares running,
 * connection and inputStream with run, which is why those fields are volatile.
 */
package com.tm.speedtest.utils.video;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.tm.monitoring.MonitorManager;
import com.tm.speedtest.SpeedTestConfig;
import com.tm.speedtest.tasks.SpeedTask;
import com.tm.util.Codec;
import com.tm.vtlib.VideoResolution;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoStreamLoader extends SpeedTask {

    /**
     * Matches from a {" on a line to the last } on that line, with at least two colons in between;
     * being greedy, it takes one span per line even when the line holds several objects.
     */
    private static Pattern JSON_PATTERN = Pattern.compile("\\{\\\".*\\:.*\\:.*\\}");
    private final Handler handler;
    /**
     * Read chunk for run, reused for every read, so each read moves at most 128 bytes.
     */
    private final byte[] buffer;
    private volatile boolean running = true;
    private volatile HttpURLConnection connection = null;
    private volatile InputStream inputStream = null;
    private URL url = null;
    /**
     * Starts empty so publishBest gets a non-null body even when the download fails before the
     * read completes.
     */
    private String responseBody = "";
    private SpeedTestConfig config;

    /**
     * A malformed URL clears running, so run then does nothing and no message is posted for this
     * loader.
     */
    public VideoStreamLoader(Handler handler, String urlToken, SpeedTestConfig config) {
        this.handler = handler;
        buffer = new byte[128];
        this.config = config;
        try {
            this.url = new URL(urlToken);
        } catch (MalformedURLException ignored) {
            running = false;
        }
    }

    /**
     * Keeps the stream with the strictly higher quality code and ignores candidates whose type is
     * null; ties keep current, so the earlier stream wins. Example: current code 2 and fmt code 3
     * with a type gives fmt, while fmt code 2 gives current. With both null the result is null.
     */
    @Nullable
    private VideoStream pickBetter(VideoStream current, VideoStream fmt) {
        @NonNull VideoResolution fmtQuality = fmt != null ? fmt.getVideoQuality() : VideoResolution.UNKNOWN;
        @NonNull VideoResolution currentQuality = current != null ? current.getVideoQuality() : VideoResolution.UNKNOWN;
        if ( (current == null && fmt != null && fmt.getType() != null) || (fmt != null && fmt.getType() != null && fmtQuality.getCode() > currentQuality.getCode())) {
            return fmt;
        }
        return current;
    }

    /**
     * Depth-first search: if this object holds key, its value is returned as a String or JSONArray
     * per expectedType; otherwise child JSONObject values (not arrays) are searched in key order,
     * stopping at the first non-null hit. A key present at this level ends the search there, any
     * JSONException (such as getJSONArray on a non-array) yields null, and any other expectedType
     * yields null.
     */
    @Nullable
    private Object findValue(JSONObject object, String key, Class<?> expectedType) {
        boolean found = object.has(key);
        Object result = null;
        try {
            if (!found) {
                Iterator<String> keys = object.keys();
                while (keys.hasNext() && !found) {
                    String childKey = keys.next();
                    if (object.get(childKey) instanceof JSONObject) {
                        JSONObject childObject = object.getJSONObject(childKey);
                        result = findValue(childObject, key, expectedType);
                        if (result != null) {
                            found = true;
                        } else {
                            found = false;
                        }
                    }
                }
            } else if (expectedType == String.class) {
                result = object.getString(key);
            } else if (expectedType == JSONArray.class) {
                result = object.getJSONArray(key);
            }
        } catch (JSONException ignored) {
        }
        return result;
    }

    // The last key with a non-empty value wins.
    @Nullable
    private String findFirstString(JSONObject object, String keys[]) {
        String value = null;
        for( String key : keys) {
            String stringValue = getJSONString(object, key);
            if (stringValue != null && stringValue.length() > 0) {
                value = stringValue;
            }
        }
        return value;
    }

    /**
     * Each element is converted on its own; a failing element is reported and skipped, so the rest
     * still reach the list.
     */
    private List<VideoStream> parseFormats(JSONArray jsonFormats) {
        List<VideoStream> videoStreams = new ArrayList<>();
        for(int j = 0; j < jsonFormats.length(); j++) {
            try {
                JSONObject jsonObject = jsonFormats.getJSONObject(j);
                VideoStream stream = VideoStream.fromJson(jsonObject, config.getVideoTitle());
                videoStreams.add(stream);
            } catch (JSONException e) {
                MonitorManager.reportException(e);
            }
        }
        return videoStreams;
    }

    private List<VideoStream> parseFmtStreamMap(JSONObject object) {
        JSONArray fmtStreamArray = getJSONArray(object, "fmt_stream_map");
        if (fmtStreamArray != null) {
            return parseFormats(fmtStreamArray);
        }
        return new ArrayList<>();
    }


    @Nullable
    private JSONArray getJSONArray(JSONObject object, String key) {
        return (JSONArray) findValue(object, key, JSONArray.class);
    }

    @Nullable
    private String getJSONString(JSONObject object, String id) {
        return (String) findValue(object, id, String.class);
    }

    /**
     * The value under player_response or streamingData is expected to be a string of JSON, which
     * is parsed a second time before formats is searched inside it; a missing key or unparsable
     * text gives an empty list.
     */
    private List<VideoStream> parseStreamingData(JSONObject object) {
        String streams = findFirstString(object, new String[]{"player_response", "streamingData"});
        if (streams != null && streams.length() > 0) {
            try {
                JSONObject jsonStreams = new JSONObject(streams);
                JSONArray jsonStreamArray = getJSONArray(jsonStreams, "formats");
                if (jsonStreamArray != null) {
                    return parseFormats(jsonStreamArray);
                }
            } catch (JSONException ignored) {
            }
        }
        return new ArrayList<>();
    }
    /**
     * Tries at most one JSON object per line; lines without a match, or whose match does not
     * parse, are dropped silently.
     */
    private static List<JSONObject> extractJsonObjects(String resp) {
        List<JSONObject> objects = new ArrayList<>();
        String lines[] = resp.split("\n");
        for(String line: lines) {
            Matcher matcher = JSON_PATTERN.matcher(line);
            try {
                if (matcher.find()) {
                    String jsonString = matcher.group();
                    objects.add(new JSONObject(jsonString));
                }
            } catch (JSONException ignored) {
            }
        }
        return objects;
    }


    private List<VideoStream> parseEncodedMap(JSONObject object) {
        String encodedMap = getJSONString(object, "url_encoded_fmt_stream_map");
        if (encodedMap!=null) {
            return parseEncodedStreams(encodedMap);
        }
        return new ArrayList<>();
    }

    /**
     * Walks the streams in order, tracking the best typed stream through pickBetter, and stops at
     * the first typed stream whose quality code equals config.getVideoRes(). Without an exact
     * match the tracked best is used, and with no streams at all null is posted; each call sends
     * exactly one 706 message.
     */
    private void publishBest(@NonNull String responseBody) {
        List<VideoStream> streamList = parseAllStreams(responseBody);

        VideoStream bestVideo = null;
        if (streamList != null && streamList.size() > 0) {
            int targetCode = config.getVideoRes();
            VideoStream climax = null;
            for(VideoStream stream : streamList) {
                climax = pickBetter(climax, stream);
                if (stream.getVideoQuality().getCode() == targetCode && stream.getType() != null) {
                    bestVideo = stream;
                    break;
                }
            }
            if (bestVideo == null) {
                bestVideo = climax;
            }
        }
        handler.obtainMessage(706, bestVideo).sendToTarget();
    }

    /**
     * Example: "a=1&b=2,c=3" yields two streams, built from "a=1&b=2" and "c=3"; a null or empty
     * string gives an empty list.
     */
    private List<VideoStream> parseEncodedStreams(String encodedList) {
        List<VideoStream> bestStreams = new ArrayList<>();
        if (encodedList != null && encodedList.length() > 0) {
            String[] split = encodedList.split(",");
            for(String itag : split) {
                bestStreams.add(VideoStream.fromQueryString(itag, config.getVideoTitle()));
            }
        }
        return bestStreams;
    }

    @Override
    public void cancel() {
        running = false;
        Codec.closeQuietly(inputStream);
        if (connection != null) {
            connection.disconnect();
        }
    }
    @VisibleForTesting
    List<VideoStream> parseAllStreams(String resp) {
        List<VideoStream> allStreams = new ArrayList<>();
        List<JSONObject> objects = extractJsonObjects(resp);
        for(JSONObject object : objects) {
            try {
                allStreams.addAll(parseFmtStreamMap(object));
                allStreams.addAll(parseEncodedMap(object));
                allStreams.addAll(parseStreamingData(object));
            } catch (Exception e) {
                MonitorManager.reportException(e);
            }
        }
        return allStreams;
    }
    @Override
    public void run() {
        // Does nothing if the thread was interrupted or the URL did not parse. A failure while
        // opening, setting the method or connecting only clears running; the read is still
        // attempted, its exceptions are reported, and the finally block always posts a result and
        // releases the connection.
        if (!Thread.currentThread().isInterrupted() && running) {
            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (Exception e) {
                running = false;
            }
            try {
                connection.setRequestMethod("GET");
            } catch (Exception e) {
                running = false;
            }
            try {
                connection.connect();
            } catch (Exception e) {
                running = false;
            }
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                inputStream = connection.getInputStream();
                // Loops until read returns -1 at end of stream.
                int read = inputStream.read(buffer);
                while (read > 0) {
                    baos.write(buffer, 0, read);
                    read = inputStream.read(buffer);
                }
                baos.flush();
                // Decodes with the platform default charset.
                responseBody = baos.toString();
            } catch (Exception e) {
                MonitorManager.reportException(e);
            } finally {
                // Runs even after a failed read, so once run gets this far the handler always
                // receives one 706 message.
                publishBest(responseBody);
                Codec.closeQuietly(baos);
                Codec.closeQuietly(inputStream);
                if (connection != null) {
                    connection.disconnect();
                }
                running = false;
            }
            running = false;
        }
    }
}
