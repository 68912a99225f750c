#!/usr/bin/env bash
# Makes the plain placeholder art once (kept in git): one solid shape each, on a clear ground for the
# overlays, with a colour per item so that the items tell apart. Needs Debian's ffmpeg.
set -euo pipefail
cd "$(dirname "$0")/../src/main"
colour() { # hue step $1 of 20 -> 0xRRGGBB
  python3 -c "import colorsys,sys;r,g,b=colorsys.hsv_to_rgb(int(sys.argv[1])%20/20,0.9,1);print('0x%02x%02x%02x'%(int(r*255),int(g*255),int(b*255)))" "$1"
}
gif() { # file size box-x box-y box-w box-h colour
  mkdir -p "$(dirname "$1")"
  ffmpeg -nostdin -v error -y -f lavfi -i "color=c=black:s=$2:d=0.1:r=1,drawbox=x=$3:y=$4:w=$5:h=$6:color=$7:t=fill,format=rgba,colorkey=black:0.01:0" \
    -filter_complex "[0]split[a][b];[a]palettegen=reserve_transparent=1[p];[b][p]paletteuse=alpha_threshold=128" -frames:v 1 "$1"
}
for i in $(seq 1 20); do   # filters: a band of fire along the bottom
  c=$(colour "$i"); gif "assets/default-fire/default-$i.gif" 64x64 0 40 64 24 "$c"; gif "assets/default-fire/thumb/default-$i.gif" 32x32 0 20 32 12 "$c"
done
for i in $(seq 0 19); do gif "assets/other-fire/thumb/other-$i.gif" 32x32 0 16 32 16 "$(colour $((i + 7)))"; done
for i in $(seq 0 20); do   # icons: a square badge
  c=$(colour $((i + 3))); gif "assets/icon-fire/default-icon/default-icon-$i.gif" 48x48 8 8 32 32 "$c"; gif "assets/icon-fire/default-icon/thumb/default-icon-$i.gif" 32x32 6 6 20 20 "$c"
done
for i in $(seq 0 17); do gif "assets/icon-fire/other-icon/thumb/other-icon-$i.gif" 32x32 4 4 24 24 "$(colour $((i + 11)))"; done
mkdir -p res/drawable res/raw
ffmpeg -nostdin -v error -y -f lavfi -i "color=c=0x33b5e5:s=24x24:d=0.1:r=1" -frames:v 1 res/drawable/ic_thumb.png
# effect clips: a solid shape on the green key colour that effectDefaultJson names
clip() { ffmpeg -nostdin -v error -y -f lavfi -i "color=c=0x00ff00:s=160x90:d=1:r=10,drawbox=x=$2:y=$3:w=$4:h=$5:color=$6:t=fill" -pix_fmt yuv420p -c:v libx264 -preset ultrafast "res/raw/$1.mp4"; }
clip effect_fire 40 30 80 60 0xff5500
clip effect_smoke 20 10 120 40 0x888888
# words for the buttons that are plain colours in the layouts: the word on a clear ground (xhdpi)
font=/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf
word() { # name size colour line [line]
  local f="color=c=black@0:s=$2:d=0.1:r=1,format=rgba" y=2
  for line in "${@:4}"; do f="$f,drawtext=fontfile=$font:text=$line:fontsize=28:fontcolor=$3:x=(w-tw)/2:y=$y+ascent-max_glyph_a"; y=$((y + 34)); done
  mkdir -p res/drawable-xhdpi; ffmpeg -nostdin -v error -y -f lavfi -i "$f" -frames:v 1 -update 1 "res/drawable-xhdpi/$1.png"
}
word word_add_effects 110x70 0x212121 Add effects
word word_upgrade 124x36 0x212121 Upgrade
word word_more_apps 110x70 0x212121 More apps
word word_rate 70x36 0x212121 Rate
word word_like 62x36 0xffffff Like
word word_unlike 96x36 0x212121 Unlike
word word_back 74x36 0xffffff Back
