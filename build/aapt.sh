# Unpacks the AAR dependencies into target/classes and makes R.java plus the resources apk with Debian's aapt.
set -euo pipefail
T=$PWD/target
x() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
for aar in "$T"/aars/*.aar "$T"/test-aars/*.aar; do rm -rf "${aar%.aar}"; x "$aar" "${aar%.aar}"; done
for j in "$T"/aars/*/classes.jar; do x "$j" "$T/classes"; done
for j in "$T"/test-aars/*/classes.jar; do x "$j" "$T/test-classes"; done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"
mkdir -p "$T/test-classes/com/android/tools" "$T/generated-sources/r"
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T"/aars/*/AndroidManifest.xml | sort -u | paste -sd: -)
res=(); for r in "$T"/aars/*/res; do [ -d "$r" ] && res+=(-S "$r"); done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.sellavia.bake
PROPS
