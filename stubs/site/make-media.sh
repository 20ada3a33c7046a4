#!/usr/bin/env bash
# Made the stand-in video site's binary files once, with Debian's ffmpeg: 2-second H.264+AAC
# MP4 clips from 144p to 1440p, one AAC M4A audio file, a plain one-colour thumbnail per video and a
# plain one-colour avatar per channel. The files are committed; run this only to make them again.
set -euo pipefail
cd "$(dirname "$0")"
ff() { ffmpeg -loglevel error -y "$@"; }
for h in 144 240 360 480 720 1080 1440; do
  w=$(( h * 16 / 9 / 2 * 2 ))
  ff -f lavfi -i "testsrc=size=${w}x${h}:rate=25:duration=2" -f lavfi -i "sine=frequency=440:duration=2" \
     -c:v libx264 -crf 45 -pix_fmt yuv420p -c:a aac -b:a 64k -shortest -movflags +faststart "media/clip_${h}.mp4"
done
ff -f lavfi -i "sine=frequency=660:duration=2" -c:a aac -b:a 96k "media/clip.m4a"
colours=(e53935 8e24aa 3949ab 039be5 00897b 7cb342 fdd835 fb8c00 6d4c41 546e7a d81b60 5e35b1 1e88e5 43a047)
python3 - "${colours[@]}" <<'PY'
import json, subprocess, sys
colours = sys.argv[1:]
videos = json.load(open('catalogue.json'))['videos']
for i, v in enumerate(videos):
    subprocess.run(['ffmpeg', '-loglevel', 'error', '-y', '-f', 'lavfi', '-i', 'color=c=0x%s:s=320x180' % colours[i % len(colours)],
                    '-frames:v', '1', v['thumbnail']], check=True)
for i, avatar in enumerate(sorted({v['channel_avatar'] for v in videos})):
    subprocess.run(['ffmpeg', '-loglevel', 'error', '-y', '-f', 'lavfi', '-i', 'color=c=0x%s:s=88x88' % colours[-1 - i],
                    '-frames:v', '1', avatar], check=True)
PY
