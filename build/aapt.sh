#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, cwd = project basedir.
# Unpacks the support AARs onto the class paths and makes R (the app's and the libraries') with
# Debian's aapt, linked against Debian's framework-res.apk.
set -euo pipefail
T=target
AARS=$T/aars
GEN=$T/generated-sources/aapt
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$GEN"
mkdir -p "$GEN" "$T/classes" "$T/test-classes"
for aar in "$AARS"/main/*.aar "$AARS"/test/*.aar; do
  [ -f "$aar" ] || continue
  rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
done
extract() { # <dir with unpacked AARs> <class dir>
  [ -d "$1" ] || return 0
  find "$1" \( -name classes.jar -o -path '*/libs/*.jar' \) -print0 | sort -z |
    while IFS= read -r -d '' jar; do unzip -qo "$jar" -d "$2"; done
  rm -f "$2/META-INF/MANIFEST.MF"
}
extract "$AARS/main" "$T/classes"
extract "$AARS/test" "$T/test-classes"
res_args=(-S src/main/res)
asset_args=(-A src/main/assets)
pkgs=()
while IFS= read -r -d '' manifest; do
  d=$(dirname "$manifest")
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ] || [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)")
  fi
done < <(find "$AARS/main" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml -print0 2>/dev/null | sort -z)
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then
  extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)")
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  "${res_args[@]}" "${asset_args[@]}" -I "$FRAMEWORK" -J "$GEN" "${extra[@]}" -F "$T/resources.ap_"
