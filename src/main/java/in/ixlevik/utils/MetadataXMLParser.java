/*
 * Pulls a song title, genre and bitrate out of a string in which a tagged block wraps plain
 * key/value text. getDataFromXML finds the <SHOUTCastMetadata> or <ContextMetadata> block and cuts
 * out its body. The matching parser turns that body into a map with text keys, and
 * generateMetadata maps the keys it knows onto the integer constants SONG_TITLE, GENRE and
 * BITRATE. All members are static and keep no state between calls.
 */
package in.ixlevik.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetadataXMLParser {

    /**
     * Matches "key: value" lines such as "icy-br: 128", giving key icy-br and value 128. The class
     * also allows '-' in keys, and the value runs to the end of the segment.
     */
    private static final String SC_PATTERN_META_ICY = "^([a-z-A-Z0-9]+): (.*)";
    /**
     * Matches key='value' such as StreamTitle='Song', giving key StreamTitle and value Song. The
     * value may hold apostrophes, as in 'Don't Stop'; only a closing quote at the end is left out.
     */
    private static final String SC_PATTERN_META_TITLE = "^([a-zA-Z]+)='(.*?)'?$";

    /**
     * Matches "key = value" lines of the context block, with a space on each side of '='. The key
     * may hold only letters and '-', so "artist = X" gives key artist and value X, while a key
     * with digits fails to match and its line is skipped.
     */
    private static final String CONTEXT_META_PATTERN = "^([a-zA-Z-]+) = (.*)";

    /**
     * Picks which set of key names generateMetadata translates; only TYPE_SC is tested, and any
     * other value takes the context branch.
     */
    private static final int TYPE_SC = 2210;
    private static final int TYPE_CONTEXT = 2211;


    public static final int FLAG_SONG_TITLE = 1;
    /**
     * Keys of the map that getDataFromXML returns; each is present only when its value was found,
     * except SONG_TITLE in the context branch.
     */
    public static final int SONG_TITLE = 1101;
    public static final int BITRATE = 1104;
    public static final int GENRE = 1105;

    /**
     * Returns null when the string holds neither opening tag, or when cutting or parsing throws,
     * for example when the closing tag is missing and indexOf gives -1. The SC tag is checked
     * first, so a string holding both blocks is read as SC.
     */
    public static Map<Integer, String> getDataFromXML(String xmlString, int flag) {
        try {
            if (xmlString.contains("<SHOUTCastMetadata>")) {
                // The start index skips the 19-character tag plus one more character, such as a
                // line break, so a tag at index 0 puts the body start at index 20; trim then drops
                // the surrounding whitespace.
                String metaData = xmlString.substring(xmlString.indexOf("<SHOUTCastMetadata>") + "<SHOUTCastMetadata>".length() + 1, xmlString.indexOf("</SHOUTCastMetadata>")).trim();
                Map<String, String> medadataKeyVal = parsingSCMetadata(metaData);
                return generateMetadata(medadataKeyVal, TYPE_SC);
            } else if (xmlString.contains("<ContextMetadata>")) {
                String metaData = xmlString.substring(xmlString.indexOf("<ContextMetadata>") + "<ContextMetadata>".length() + 1, xmlString.indexOf("</ContextMetadata>")).trim();
                Map<String, String> medadataKeyVal = parsingContextMetadata(metaData);
                return generateMetadata(medadataKeyVal, TYPE_CONTEXT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Map<Integer, String> generateMetadata(Map<String, String> metaDataMap, int type) {
        Map<Integer, String> result = new HashMap<>();
        if (type == TYPE_SC) {
            if (metaDataMap != null) {
                if (metaDataMap.containsKey("StreamTitle"))
                    result.put(SONG_TITLE, metaDataMap.get("StreamTitle"));
                if (metaDataMap.containsKey("icy-genre"))
                    result.put(GENRE, metaDataMap.get("icy-genre"));
                if (metaDataMap.containsKey("icy-br"))
                    result.put(BITRATE, metaDataMap.get("icy-br"));
            }
        } else {
            if (metaDataMap != null) {
                StringBuilder songBuilder = new StringBuilder();

                // Joins title, artist and album in that order with " - " between the parts
                // present, so title=Song and album=LP with no artist give "Song - LP".
                if (metaDataMap.containsKey("title")) songBuilder.append(metaDataMap.get("title"));
                if (metaDataMap.containsKey("artist")) {
                    if (songBuilder.toString().length() > 0)
                        songBuilder.append(" - " + metaDataMap.get("artist"));
                    else
                        songBuilder.append(metaDataMap.get("artist"));
                }
                if (metaDataMap.containsKey("album")) {
                    if (songBuilder.toString().length() > 0)
                        songBuilder.append(" - " + metaDataMap.get("album"));
                    else
                        songBuilder.append(metaDataMap.get("album"));
                }
                // Unlike the SC branch, SONG_TITLE is always set here, and it is an empty string
                // when none of the three keys exists.
                result.put(SONG_TITLE, songBuilder.toString());
                if (metaDataMap.containsKey("genre")) result.put(GENRE, metaDataMap.get("genre"));
            }
        }
        return result;
    }

    /**
     * Trims each line and keeps the pairs matched by CONTEXT_META_PATTERN; a repeated key keeps
     * its last value. An exception ends the loop but still returns the pairs found so far.
     */
    public static Map<String, String> parsingContextMetadata(String data) {
        Map<String, String> result = new HashMap<>();
        try {
            String line;
            BufferedReader reader = new BufferedReader(new StringReader(data));
            while ((line = reader.readLine()) != null) {
                Matcher m = Pattern.compile(CONTEXT_META_PATTERN).matcher(line.trim());
                Logger.show(line);
                if (m.find()) {
                    String key = m.group(1);
                    String value = m.group(2);
                    if (!TextUtils.isEmpty(key)) {
                        // An empty value is stored as "" so that the key still counts as present
                        // in generateMetadata.
                        if (!TextUtils.isEmpty(value))
                            result.put(key.trim(), value.trim());
                        else
                            result.put(key, "");
                    } else {
                        key = String.valueOf(m.group(0));
                        if (!TextUtils.isEmpty(key)) {
                        }
                    }
                }
            }
            Logger.show(result.isEmpty());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Splits each line on ';', so "StreamTitle='Artist - Song';StreamUrl='';" yields
     * StreamTitle=Artist - Song and StreamUrl with an empty value, because split drops the
     * trailing empty segment. A value that contains ';' is cut at that point.
     */
    public static Map<String, String> parsingSCMetadata(String data) {
        Map<String, String> result = new HashMap<>();
        try {
            String line;
            BufferedReader reader = new BufferedReader(new StringReader(data));
            while ((line = reader.readLine()) != null) {
                String[] split = line.split(";");

                // metaTitle holds the icy pattern and metaSubTitle holds the key='value' pattern.
                Pattern metaTitle = Pattern.compile(SC_PATTERN_META_ICY);
                Pattern metaSubTitle = Pattern.compile(SC_PATTERN_META_TITLE);

                for (int splitCt = 0; splitCt < split.length; splitCt++) {
                    String splitLine = split[splitCt].trim();
                    Matcher m;
                    // Segments that start with "icy-" need the "key: value" form, so "icy-br=128"
                    // matches neither pattern and is dropped.
                    if (splitLine.startsWith("icy-")) {
                        m = metaTitle.matcher(splitLine);
                    } else {
                        m = metaSubTitle.matcher(splitLine);
                    }

                    if (m.find()) {
                        String key = m.group(1);
                        String value = m.group(2);
                        if (!TextUtils.isEmpty(key)) {
                            if (!TextUtils.isEmpty(value))
                                result.put(key.trim(), value.trim());
                            else
                                result.put(key, "");
                        } else {
                            key = String.valueOf(m.group(0));
                            if (!TextUtils.isEmpty(key)) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
