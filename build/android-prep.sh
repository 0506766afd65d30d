#!/usr/bin/env bash
# The Android steps Maven can't do itself; run by exec-maven-plugin in generate-sources (see pom.xml),
# after maven-dependency-plugin has copied the AARs:
#   <build dir>/aars/*.aar       runtime AARs -> classes.jar (+ libs/*.jar) into <build dir>/classes,
#                                res/ and manifest package handed to aapt, assets/ merged
#   <build dir>/test-aars/*.aar  test-only AARs (androidx.test's) -> classes into <build dir>/test-classes
# then aapt compiles src/main/res with the AARs' res into R.java files (<build dir>/generated-sources/r)
# and the resource package <build dir>/resources.ap_ that Robolectric loads (test_config.properties).
# Needs Debian's aapt, android-framework-res and unzip; nothing here depends on the CPU architecture.
# Usage: build/android-prep.sh [basedir] [build dir]
set -euo pipefail

base=$(cd "${1:-.}" && pwd)
out=${2:-$base/target}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml

for tool in aapt unzip; do
  command -v "$tool" >/dev/null ||
    { echo "android-prep: $tool not found (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework" ] ||
  { echo "android-prep: $framework not found (apt-get install -y android-framework-res)" >&2; exit 1; }

unpacked=$out/aar-unpacked
assets=$out/merged-assets
rdir=$out/generated-sources/r
rtmp=$out/aapt-r
rm -rf "$unpacked" "$assets" "$rtmp"
mkdir -p "$unpacked" "$assets" "$rtmp" "$out/classes" "$out/test-classes"
[ -d "$base/src/main/assets" ] && cp -R "$base/src/main/assets/." "$assets/"

res_args=()
packages=()

# unpack_aars <dir of .aar files> <classes dir> <collect res: yes|no>
unpack_aars() {
  local dir=$1 classes=$2 collect=$3 aar name dest jar pkg
  [ -d "$dir" ] || return 0
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dest=$unpacked/$name
    unzip -q -o "$aar" -d "$dest"
    for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
    [ "$collect" = yes ] || continue
    [ -d "$dest/res" ] && [ -n "$(ls -A "$dest/res")" ] && res_args+=(-S "$dest/res")
    # an R class for each library that has resources of its own or of its dependencies (non-empty R.txt), as Gradle does
    if [ -s "$dest/R.txt" ] || [ -d "$dest/res" ]; then
      pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -n 1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
    [ -d "$dest/assets" ] && cp -R "$dest/assets/." "$assets/"
  done
  return 0
}

unpack_aars "$out/aars" "$out/classes" yes
unpack_aars "$out/test-aars" "$out/test-classes" no

extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi

app_res=()
[ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")

# The first -S wins where two define the same resource: the app's own res comes first.
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" \
  ${app_res[@]+"${app_res[@]}"} ${res_args[@]+"${res_args[@]}"} ${extra[@]+"${extra[@]}"} \
  -J "$rtmp" -F "$out/resources.ap_"

# Replace the R sources only when they changed, so that an unchanged build doesn't recompile everything.
if ! diff -r -q "$rtmp" "$rdir" >/dev/null 2>&1; then
  rm -rf "$rdir"
  mkdir -p "$(dirname "$rdir")"
  mv "$rtmp" "$rdir"
fi
rm -rf "$rtmp"

echo "android-prep: $(( ${#res_args[@]} / 2 )) AAR res dirs; R for com.ixviria.sticker and ${packages[*]:-no library}"
