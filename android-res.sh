# Builds R.java and the resource apk with Debian's aapt, and puts the AARs' classes on the class paths.
# Argument: the build directory (Maven's project.build.directory).
set -e
cd "$(dirname "$0")"; T=${1:-target}; FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res=""; pkgs=""
mkdir -p "$T/classes" "$T/test-classes"
for aar in "$T"/aar/*/*.aar; do
  dir=${aar%.aar}; rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  case "$aar" in
    "$T"/aar/test/*) [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/test-classes"; continue ;;
    *)               [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes" ;;
  esac
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
mkdir -p "$T/generated-sources/r"
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -I $FRAMEWORK $assets \
  --extra-packages "$(echo $pkgs | tr ' ' '\n' | sort -u | paste -sd: -)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$(cd "$T" && pwd)/resources.ap_" \
  > "$T/test-classes/com/android/tools/test_config.properties"
