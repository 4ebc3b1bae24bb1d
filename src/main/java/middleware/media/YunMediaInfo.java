/*
 * Public mutable fields with no behaviour: two player levels plus video and audio decoder names.
 */
package middleware.media;

public class YunMediaInfo {
    public int mPlayLver;

    public int mPlayStreamingLevel;

    // video decoder
    public String mVideoDecoder;
    public String mVideoDecoderImpl;

    // audio decoder
    public String mAudioDecoder;
    public String mAudioDecoderImpl;
}
