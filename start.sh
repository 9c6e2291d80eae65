#!/usr/bin/env bash
# Starts the Eclipse IDE with the IDL graphics plug-in; IDL is played by the stand-in in stubs/.
#   ./start.sh        build when needed and start the workbench: type IDL notifications on
#                     standard input, read the IDL commands the plug-in sends on standard output
#   ./start.sh test   run the tests inside the workbench; exits non-zero when one fails or none ran
set -euo pipefail
cd "$(dirname "$0")"
here=$PWD
target=$here/target
mode=${1:-run}

# Build when a source is newer than the last build.
if [ ! -f "$target/.built" ] || [ -n "$(find src stubs icons META-INF plugin.xml pom.xml -newer "$target/.built" -print -quit)" ]; then
  mvn -q -B package >&2
  touch "$target/.built"
fi

# Folds manifest lines to 72 bytes, each continuation starting with one space.
fold72() {
  awk '{ print substr($0, 1, 72); rest = substr($0, 73)
         while (length(rest) > 0) { print " " substr(rest, 1, 71); rest = substr(rest, 72) } }'
}

# wrap NAME VERSION OUT JAR...: one OSGi bundle of the jars' classes, exporting all their packages.
wrap() {
  local name=$1 version=$2 out=$3 dir jar packages
  shift 3
  [ -f "$out" ] && return
  dir=$(mktemp -d)
  for jar in "$@"; do (cd "$dir" && jar xf "$jar"); done
  rm -rf "$dir/META-INF"
  packages=$(cd "$dir" && find . -name '*.class' -printf '%h\n' | sed 's#^\./##; s#/#.#g' | sort -u |
             sed "s/\$/;version=\"$version\"/" | paste -sd, -)
  printf '%s\n' "Manifest-Version: 1.0" "Bundle-ManifestVersion: 2" "Bundle-SymbolicName: $name" \
    "Bundle-Version: $version" "Export-Package: $packages" "DynamicImport-Package: *" | fold72 > "$dir.mf"
  mkdir -p "$(dirname "$out")"
  jar cfm "$out" "$dir.mf" -C "$dir" .
  rm -rf "$dir" "$dir.mf"
}

b=$target/bundles
wrap org.apache.batik.css 1.17.0 "$target/wrapped/org.apache.batik.css.jar" \
  "$b"/batik-css-*.jar "$b"/batik-util-*.jar "$b"/batik-i18n-*.jar "$b"/batik-constants-*.jar \
  "$b"/xmlgraphics-commons-*.jar "$b"/xml-apis-ext-*.jar
wrap org.apache.commons.jxpath 1.3.0 "$target/wrapped/org.apache.commons.jxpath.jar" "$b"/commons-jxpath-*.jar

# The Equinox configuration: every bundle but the framework and the jars wrapped above.
config=$target/config-$mode
mkdir -p "$config"
bundles=()
for jar in "$b"/*.jar "$target"/wrapped/*.jar "$target"/com.cyroro.idldt.graphics-*.jar; do
  case ${jar##*/} in
    org.eclipse.osgi-*|batik-*|xmlgraphics-commons-*|xml-apis-ext-*|commons-jxpath-*|commons-logging-*|animal-sniffer-*) continue ;;
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) bundles+=("reference:file:$jar@2:start") ;;
    org.eclipse.core.runtime-*) bundles+=("reference:file:$jar@start") ;;
    *) bundles+=("reference:file:$jar") ;;
  esac
done
data=$target/workspace
if [ "$mode" = test ]; then
  bundles+=("reference:file:$target/test-classes/")
  data=$target/test-workspace
  rm -rf "$data"
fi
{
  echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
} > "$config/config.ini"

# A display: Xvfb with a window manager when none is set.
if [ -z "${DISPLAY:-}" ]; then
  n=90
  while [ -e "/tmp/.X$n-lock" ]; do n=$((n + 1)); done
  Xvfb ":$n" -screen 0 1600x1000x24 >/dev/null 2>&1 &
  xvfb=$!
  export DISPLAY=:$n
  for _ in $(seq 50); do [ -e "/tmp/.X11-unix/X$n" ] && break; sleep 0.1; done
  openbox >/dev/null 2>&1 &
  wm=$!
  trap 'kill $wm $xvfb 2>/dev/null' EXIT
fi

cp=$(echo "$b"/org.eclipse.osgi-*.jar):$(echo "$target"/junit/*.jar | tr ' ' :)
run=(java -Dosgi.parentClassloader=app
     "-Dorg.osgi.framework.bootdelegation=org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*"
     -cp "$cp" org.eclipse.core.runtime.adaptor.EclipseStarter
     -configuration "$config" -data "$data" -consoleLog -clean)
if [ "$mode" = test ]; then
  # The tests end the program themselves; their last line is "N passed, N failed".
  timeout 1800 "${run[@]}" < /dev/null
else
  "${run[@]}"
fi
