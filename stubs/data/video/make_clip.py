#!/usr/bin/env python3
"""Writes the stand-in video CDN's sample clips with ffmpeg (libx264; needed only to write them again,
not to build or test): clip.mp4, a 2 s H.264 clip, 160x90 at 10 frames a second; the same clip as
HLS, clip.m3u8, a master playlist of one variant without in-band captions (CLOSED-CAPTIONS=NONE), whose
media playlist clip-160x90.m3u8 lists two 1 s MPEG-TS segments (clip0.ts, clip1.ts); and preroll.mp4, the
placeholder pre-roll the video ad stand-in plays, 1 s. The frames are placeholders, one solid colour
each clip: blue for the clips, grey for the pre-roll. Run in this folder."""
import glob
import os
import subprocess


def encode(colour, seconds, *output):
    subprocess.run(['ffmpeg', '-loglevel', 'error', '-y', '-f', 'lavfi',
                    '-i', 'color=c=%s:s=160x90:r=10:d=%d' % (colour, seconds),
                    '-c:v', 'libx264', '-profile:v', 'baseline', '-pix_fmt', 'yuv420p', '-g', '10',
                    '-bitexact', *output], check=True)


for old in glob.glob('clip*.ts'):
    os.remove(old)
encode('0x3366cc', 2, '-movflags', '+faststart', 'clip.mp4')
encode('0x3366cc', 2, '-f', 'hls', '-hls_time', '1', '-hls_playlist_type', 'vod',
       '-hls_segment_filename', 'clip%d.ts', 'clip-160x90.m3u8')
with open('clip.m3u8', 'w') as out:
    out.write('#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=%d,CLOSED-CAPTIONS=NONE\nclip-160x90.m3u8\n'
              % (8 * (os.path.getsize('clip0.ts') + os.path.getsize('clip1.ts')) // 2))
encode('0x808080', 1, '-movflags', '+faststart', 'preroll.mp4')
