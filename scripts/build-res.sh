#!/usr/bin/env bash
# Builds the Android resources apk (resources.arsc + binary manifest + assets) that
# Robolectric loads in BINARY resources mode, and generates R.java for the app and for
# every AndroidX library package whose code references its own R class.
#
# Usage: scripts/build-res.sh <project basedir>
# Env:   AAPT2                 (default: aapt2 on PATH)
#        AAPT                  aapt v1 (default: aapt on PATH), only used to build the attr stub
#        ANDROID_FRAMEWORK_RES (default: /usr/share/android-framework-res/framework-res.apk)
#        FIXED_R=true          keep a checked-in app R.java (any src/**/R.java of the manifest package):
#                              generate res/values/public.xml from its values so the table uses the
#                              same ids, and delete the generated app R.java (no duplicate class)
#        R_PACKAGES=a.b:c.d    override the auto-detected list of library R packages
set -euo pipefail
cd "${1:?basedir}"
AAPT2=${AAPT2:-aapt2}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n1)
T=target
WORK=$T/res-build
GEN=$T/generated-sources/r
APK=$T/bridgepay-resources.ap_
rm -rf "$WORK" "$GEN" "$APK"
mkdir -p "$WORK/flat" "$WORK/res-fixed" "$GEN"
SECONDS=0

# Framework attrs newer than API 29 (android:lStar), with their real ids, in a tiny package-0x01
# apk passed as a second -I. aapt2 refuses --package-id 0x01, aapt v1 -x builds it.
STUB=""
AAPT=${AAPT:-aapt}
if command -v "$AAPT" > /dev/null; then
  STUB="$WORK/android-attr-stub.apk"
  "$AAPT" package -f -x -M scripts/android-attr-stub/AndroidManifest.xml \
    -S scripts/android-attr-stub/res -F "$STUB"
fi
includes=(-I "$FW")
[ -n "$STUB" ] && includes+=(-I "$STUB")

overlays=()
pkgs=()
n=0
# AARs exploded by scripts/UnpackAars.java (repository layout => one dir per AAR).
while IFS= read -r man; do
  dir=$(dirname "$man")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$man" | head -n1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    n=$((n + 1))
    res="$dir/res"
    # Pitfall: androidx.core >= 1.7 declares <attr name="android:lStar"/> (API 31) in a
    # styleable; the API-29 framework-res.apk has no such attr => aapt2 link fails with
    # "error: resource android:attr/lStar not found". Preferred fix: the attr stub below.
    # Fallback (no aapt v1): copy the library res and drop that styleable child (then
    # androidx.core.R.styleable.ColorStateListItem_android_lStar does not exist).
    if [ -z "$STUB" ] && grep -rqs 'android:lStar' "$res"; then
      res="$WORK/res-fixed/$n"
      cp -r "$dir/res" "$res"
      grep -rls 'android:lStar' "$res" | xargs sed -i '/<attr name="android:lStar"\s*\/>/d'
    fi
    "$AAPT2" compile --dir "$res" -o "$WORK/flat/lib$(printf %03d $n).zip"
    overlays+=(-R "$WORK/flat/lib$(printf %03d $n).zip")
  fi
  # Library code references <pkg>.R only if the library has resources (non-empty R.txt).
  if [ -s "$dir/R.txt" ] && [ "$pkg" != "$APP_PKG" ]; then pkgs+=("$pkg"); fi
done < <(find "$T/aar" -name AndroidManifest.xml -not -path "*/res/*" | sort)

"$AAPT2" compile --dir src/main/res -o "$WORK/flat/app.zip"
overlays+=(-R "$WORK/flat/app.zip")
if [ "${FIXED_R:-false}" = "true" ]; then
  # Checked-in app R.java (any R.java under src/ whose package is the manifest package).
  RJAVA=""
  while IFS= read -r f; do
    grep -q "^package $APP_PKG;" "$f" && RJAVA=$f && break
  done < <(find src -name R.java | sort)
  [ -n "$RJAVA" ] || { echo "FIXED_R=true but no checked-in R.java for $APP_PKG under src/" >&2; exit 1; }
  # Pass 1: link once without pins only to learn the real resource names, because R field
  # names replace '.' by '_' (style Theme.Smoke -> R.style.Theme_Smoke).
  "$AAPT2" link -o "$WORK/pass1.ap_" "${includes[@]}" --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay "${overlays[@]}" --emit-ids "$WORK/pass1-ids.txt"
  declare -A realname=()
  while IFS= read -r l; do                       # com.example.robosmoke:style/Theme.Smoke = 0x7f...
    tn=${l#"$APP_PKG":}; tn=${tn%% = *}
    realname["${tn//./_}"]=$tn
  done < <(grep "^$APP_PKG:" "$WORK/pass1-ids.txt")
  # Generate res/values/public.xml from the checked-in R.java: every "static int x = id;"
  # (styleable indexes and int[] arrays are not resource ids and are skipped).
  mkdir -p "$WORK/public/values"
  PUB="$WORK/public/values/public.xml"
  {
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    type=""
    skipped=0
    while IFS= read -r line; do
      if [[ $line =~ class[[:space:]]+([a-z_]+)[[:space:]]*\{ ]]; then type=${BASH_REMATCH[1]}; continue; fi
      [ "$type" = "styleable" ] && continue
      if [[ $line =~ static[[:space:]]+(final[[:space:]]+)?int[[:space:]]+([A-Za-z0-9_]+)[[:space:]]*=[[:space:]]*(0x[0-9a-fA-F]+|[0-9]+)[[:space:]]*\; ]]; then
        key="$type/${BASH_REMATCH[2]}"
        tn=${realname[$key]:-}
        if [ -z "$tn" ]; then skipped=$((skipped + 1)); continue; fi
        printf '  <public type="%s" name="%s" id="0x%08x" />\n' "${tn%%/*}" "${tn#*/}" "${BASH_REMATCH[3]}"
      fi
    done < "$RJAVA"
    echo '</resources>'
    echo "build-res: $skipped ids of $RJAVA have no resource in res/ (unused), not pinned" >&2
  } > "$PUB"
  "$AAPT2" compile "$PUB" -o "$WORK/flat"
  overlays+=(-R "$WORK/flat/values_public.arsc.flat")
  echo "build-res: pinned $(grep -c '<public' "$PUB") ids from $RJAVA via $PUB"
fi

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

if [ -n "${R_PACKAGES+x}" ]; then IFS=: read -r -a pkgs <<< "$R_PACKAGES"; fi
extra=$(IFS=:; echo "${pkgs[*]}")
[ "${VERBOSE:-0}" = 1 ] && set -x
"$AAPT2" link -o "$APK" "${includes[@]}" \
  --manifest src/main/AndroidManifest.xml \
  --min-sdk-version 24 --target-sdk-version 35 \
  --auto-add-overlay "${overlays[@]}" "${assets[@]}" \
  --java "$GEN" ${extra:+--extra-packages "$extra"}
{ set +x; } 2>/dev/null
if [ "${FIXED_R:-false}" = "true" ]; then
  rm -f "$GEN/${APP_PKG//.//}/R.java"
fi
echo "build-res: $APK, R for $APP_PKG + ${#pkgs[@]} library packages (${SECONDS}s)"
