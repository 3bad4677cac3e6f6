package in.ixlevik.exoplayer;

import android.content.Context;
import android.net.Uri;

/**
 * Gives the player an HLS stream (an m3u8 playlist URL), requested with the given User-Agent
 * header. The MediaPlayer reads the playlist and its segments itself, so the data source is set as
 * for a plain stream.
 */
public class HlsRendererBuilder extends ExtractorRendererBuilder {

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        super(context, userAgent, Uri.parse(url));
    }
}
