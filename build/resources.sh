#!/usr/bin/env bash
# The Android resource step of an app build, for Maven: unpacks each AAR's classes into
# target/classes (test-only AARs into target/test-classes), compiles every res/ with Debian's
# aapt2 and links them with the app's own into target/resources.apk, which Robolectric loads
# through com/android/tools/test_config.properties. The ids of the R classes that src/main/java
# holds are kept (--stable-ids); aapt2 writes R only for the other libraries.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/res-flat" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/res-flat" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

list() { tr ':' '\n' < "$1"; echo; }
main=$(list "$T/aars-main.txt" | grep . || true)
testonly=$(comm -13 <(echo "$main" | sort) <(list "$T/aars-test.txt" | grep . | sort) || true)

unpack() { # aar, classes dir
  local dir="$T/aar/$(basename "$1" .aar)"
  mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x "META-INF/*" 2>/dev/null
  done
  echo "$dir"
}

packages=()
flats=()
while read -r aar; do
  [ -n "$aar" ] || continue
  dir=$(unpack "$aar" "$T/classes")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    flat="$T/res-flat/$(basename "$dir").zip"
    aapt2 compile --dir "$dir/res" -o "$flat"
    flats=("$flat" "${flats[@]}")
  fi
  # Packages whose R the first commit holds are compiled from src/main/java.
  if [ -n "$pkg" ] && [ ! -f "src/main/java/${pkg//.//}/R.java" ]; then packages+=("$pkg"); fi
done <<< "$main"
while read -r aar; do
  [ -n "$aar" ] && unpack "$aar" "$T/test-classes" > /dev/null
done <<< "$testonly"

aapt2 compile --dir src/main/res -o "$T/res-flat/app.zip"

# The ids of the given R classes: package:type/name = 0x7f......
python3 - "$T/stable-ids.txt" <<'EOF'
import re, sys, glob
ids = {}
for f in glob.glob('src/main/java/**/R.java', recursive=True):
    kind = None
    for line in open(f):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m: kind = m.group(1); continue
        m = re.match(r'\s*public static int (\w+) = (\d+);', line)
        if m and kind != 'styleable':
            name = m.group(1).replace('_', '.') if kind == 'style' else m.group(1)
            ids['com.calvatia.vidmate:%s/%s' % (kind, name)] = int(m.group(2))
with open(sys.argv[1], 'w') as out:
    for k, v in sorted(ids.items()):
        out.write('%s = 0x%08x\n' % (k, v))
EOF

args=()
for f in "${flats[@]}"; do args+=(-R "$f"); done
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --non-final-ids --stable-ids "$T/stable-ids.txt" \
  --java "$T/generated-sources/r" --extra-packages "$extra" \
  "${args[@]}" -R "$T/res-flat/app.zip" -o "$T/resources.apk"
# aapt2 also writes the app's own R; the one in src/main/java is compiled instead.
rm -f "$T/generated-sources/r/com/calvatia/vidmate/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.calvatia.vidmate
EOF
