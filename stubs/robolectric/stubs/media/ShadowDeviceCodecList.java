/*
 * Stand-in for the device's video decoder (a phone has one among its media codecs; Robolectric lists
 * none), handed in as a Robolectric shadow of the codec list (named in robolectric.properties): the
 * list holds one H.264 decoder, which Robolectric's MediaCodec runs, handing each access unit on as its
 * picture. Players so get their video frames on time; the pictures are not decoded or drawn.
 */
package stubs.media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

@Implements(MediaCodecList.class)
public class ShadowDeviceCodecList extends ShadowMediaCodecList {

    private static final String DECODER = "device.avc.decoder";
    private static final int BUFFER_SIZE = 64 * 1024;

    /** The codecs the list holds; the device's decoder is listed again after Robolectric empties the list. */
    @Implementation
    protected static synchronized int native_getCodecCount() {
        if (ShadowMediaCodecList.native_getCodecCount() == 0) {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaCodecInfo.CodecProfileLevel baseline = new MediaCodecInfo.CodecProfileLevel();
            baseline.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
            baseline.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
            addCodec(MediaCodecInfoBuilder.newBuilder().setName(DECODER).setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                            .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {baseline})
                            .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                            .build()).build());
            // The output buffer gets the input bytes as they are, where a real H.264 decoder gives
            // decoded frames.
            ShadowMediaCodec.addDecoder(DECODER, new ShadowMediaCodec.CodecConfig(BUFFER_SIZE, BUFFER_SIZE,
                    (accessUnit, picture) -> picture.put(accessUnit)));
        }
        return ShadowMediaCodecList.native_getCodecCount();
    }
}
