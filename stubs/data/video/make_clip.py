#!/usr/bin/env python3
"""Writes the stand-in video CDN's sample clips: clip.webm, a WebM (Matroska) file with one VP8 video
track, 320x180, 2 s at 10 frames a second; and clip.m3u8, an HLS playlist of two 1 s MP3 segments
(clip0.mp3, clip1.mp3, 128 kbit/s at 44.1 kHz). The frames carry placeholder bytes, not coded
pictures or sound: the containers are real, the content is not (no encoder is at hand)."""
import struct


def vint_size(n):
    for length in range(1, 9):
        if n < (1 << (7 * length)) - 1:
            return bytes([(1 << (8 - length)) | (n >> (8 * (length - 1)))]) + \
                (n & ((1 << (8 * (length - 1))) - 1)).to_bytes(length - 1, 'big')
    raise ValueError(n)


def element(element_id, payload):
    return element_id.to_bytes((element_id.bit_length() + 7) // 8, 'big') + vint_size(len(payload)) + payload


def uint(element_id, value):
    return element(element_id, value.to_bytes(max(1, (value.bit_length() + 7) // 8), 'big'))


def text(element_id, value):
    return element(element_id, value.encode('ascii'))


FRAMES, FRAME_MS, WIDTH, HEIGHT = 20, 100, 320, 180

header = element(0x1A45DFA3, uint(0x4286, 1) + uint(0x42F7, 1) + uint(0x42F2, 4) + uint(0x42F3, 8)
                 + text(0x4282, 'webm') + uint(0x4287, 2) + uint(0x4285, 2))
info = element(0x1549A966, uint(0x2AD7B1, 1000000) + element(0x4489, struct.pack('>d', FRAMES * FRAME_MS))
               + text(0x4D80, 'make_clip.py') + text(0x5741, 'make_clip.py'))
video = element(0xE0, uint(0xB0, WIDTH) + uint(0xBA, HEIGHT))
tracks = element(0x1654AE6B, element(0xAE, uint(0xD7, 1) + uint(0x73C5, 1) + uint(0x83, 1)
                                     + text(0x86, 'V_VP8') + video))
blocks = b''.join(element(0xA3, bytes([0x81]) + struct.pack('>h', i * FRAME_MS)
                          + bytes([0x80 if i == 0 else 0x00]) + bytes([i]) * 64) for i in range(FRAMES))
cluster = element(0x1F43B675, uint(0xE7, 0) + blocks)
segment = element(0x18538067, info + tracks + cluster)

with open('clip.webm', 'wb') as out:
    out.write(header + segment)

MP3_FRAME = bytes([0xFF, 0xFB, 0x90, 0x00]) + bytes(413)  # MPEG-1 layer III, 128 kbit/s, 44.1 kHz: 417 bytes
for segment in range(2):
    with open('clip%d.mp3' % segment, 'wb') as out:
        out.write(MP3_FRAME * 38)  # 38 frames of 1152 samples: 0.99 s
with open('clip.m3u8', 'w') as out:
    out.write('#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-PLAYLIST-TYPE:VOD\n'
              '#EXTINF:1.0,\nclip0.mp3\n#EXTINF:1.0,\nclip1.mp3\n#EXT-X-ENDLIST\n')
