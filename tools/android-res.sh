#!/usr/bin/env bash
# Turns the AARs that Maven downloaded into what javac and Robolectric need:
#  - every AAR's classes.jar (and libs/*.jar) unpacked into target/classes
#  - aapt (v1) over src/main/res + every AAR's res/: R.java for the app package, for each
#    AAR package that has resources and for any package named in $4, plus
#    target/resources.ap_ (the resource apk Robolectric loads)
# Args: <target dir> <app package> <framework-res.apk> [extra R packages, ':'-separated]
# Reads <target>/aars.txt, written by maven-dependency-plugin:build-classpath
# (AAR paths, ':'-separated, in Maven's resolution order).
set -euo pipefail
target=$1 app_pkg=$2 framework=$3 more_pkgs=${4:-}
command -v aapt >/dev/null && [ -f "$framework" ] || {
  echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }
base=$(cd "$target/.." && pwd)
aars=$target/aars rdir=$target/generated-sources/r classes=$target/classes
rm -rf "$aars" "$rdir"
mkdir -p "$aars" "$rdir" "$classes"

res_args=()   # the first -S wins when two define the same resource: app res first
[ -d "$base/src/main/res" ] && res_args+=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
pkgs=()
[ -n "$more_pkgs" ] && IFS=: read -r -a pkgs <<< "$more_pkgs"
list=()
IFS=: read -r -a list < "$target/aars.txt" || true
n=0
for aar in "${list[@]}"; do
  n=$((n + 1))
  d=$aars/$(printf %03d $n)-$(basename "$aar" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$classes" && jar xf "$j")
  done
  if [ -d "$d/res" ]; then
    # aapt v1 rejects three things that aapt2 accepts: <id name=".."/> (-> <item type="id">),
    # a format on an android: attr inside declare-styleable, and @id/x used before @+id/x
    find "$d/res" -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr [^>]*name="android:/s# format="[^"]*"##' \
      -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then   # the library reads its own R class
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -f "$classes/META-INF/MANIFEST.MF"
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v -x -e "$app_pkg" -e '' | sort -u | paste -sd: - || true)

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" ${extra:+--extra-packages "$extra"} \
  -J "$rdir" -F "$target/resources.ap_"
