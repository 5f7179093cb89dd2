#!/usr/bin/env bash
# Starts the Eclipse 4.34 IDE workbench with the test-runner plug-in. Builds the workbench first
# when host/target/eclipse is missing (or when TESTRUNNER_REBUILD=1). Every argument is handed to
# the application (the plug-in's command-line mode reads them, for example -e <file> -m start_exit).
# Without DISPLAY the workbench runs under its own Xvfb. Unless the user has set them, the python
# path, the code path and the model folder point at the stand-ins in stubs/ and the shipped example.
#   TESTRUNNER_WORKSPACE      workspace folder (default ~/.testrunner/workspace)
#   TESTRUNNER_EXTRA_PLUGINS  a folder of further bundles to install (the tests' fragment)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
eclipse="$here/host/target/eclipse"
if [ ! -d "$eclipse/plugins" ] || [ "${TESTRUNNER_REBUILD:-0}" = 1 ]; then
    mvn -B -q -f "$here/host/pom.xml" -DskipTests install
fi
workspace=${TESTRUNNER_WORKSPACE:-$HOME/.testrunner/workspace}
mkdir -p "$workspace/reports"
configuration=$(mktemp -d)
python3 - "$eclipse/plugins" "$configuration/config.ini" "${TESTRUNNER_EXTRA_PLUGINS:-}" <<'PY'
import os, re, sys, zipfile
plugins, out, extra = sys.argv[1], sys.argv[2], sys.argv[3]
framework, bundles = None, []
jars = sorted(os.listdir(plugins))
if extra:
    jars += [os.path.join(os.path.abspath(extra), j) for j in sorted(os.listdir(extra))]
for jar in jars:
    if not jar.endswith(".jar"):
        continue
    with zipfile.ZipFile(os.path.join(plugins, jar)) as z:
        try:
            mf = z.read("META-INF/MANIFEST.MF").decode("utf-8", "replace")
        except KeyError:
            continue
    m = re.search(r"^Bundle-SymbolicName:\s*([^;\s]+)", mf.replace("\r\n ", "").replace("\n ", ""), re.M)
    if not m:
        continue
    name = m.group(1)
    if name == "org.eclipse.osgi":
        framework = jar
    elif name == "org.eclipse.equinox.launcher":
        continue
    else:
        start = {"org.apache.felix.scr": "@2:start", "org.eclipse.equinox.common": "@2:start",
                 "org.eclipse.equinox.event": "@2:start", "org.eclipse.core.runtime": "@start"}.get(name, "")
        bundles.append("reference:file:" + jar + start)
with open(out, "w") as f:
    f.write("osgi.framework=platform:/base/plugins/%s\n" % framework)
    f.write("osgi.bundles.defaultStartLevel=4\nosgi.configuration.cascaded=false\n")
    f.write("eclipse.application=org.eclipse.ui.ide.workbench\n")
    f.write("osgi.bundles=" + ",".join(bundles) + "\n")
PY
cat > "$configuration/customization.ini" <<INI
de.vw.exam.client.execution.testrunner/PythonExePath=$here/stubs/pRunner/python
de.vw.exam.client.execution.testrunner/Codepath=$here/stubs
de.vw.exam.client.execution.testrunner/ReportPathPreference=$workspace/reports
de.vw.exam.client.execution.testrunner/XMLActivePreference=true
de.vw.exam.client.rpc.api/ModelFolder=$here/examples/model
org.eclipse.ui/defaultPerspectiveId=perspective.testrunner.nonRestricted
INI
xvfb=
cleanup() {
    [ -n "$xvfb" ] && kill "$xvfb" 2>/dev/null || true
    rm -rf "$configuration"
}
trap cleanup EXIT
if [ -z "${DISPLAY:-}" ]; then
    displayfile=$(mktemp)
    Xvfb -displayfd 3 -screen 0 1280x800x24 -nolisten tcp 3>"$displayfile" 2>/dev/null &
    xvfb=$!
    for _ in $(seq 50); do [ -s "$displayfile" ] && break; sleep 0.1; done
    export DISPLAY=":$(cat "$displayfile")"
    rm -f "$displayfile"
fi
java -jar "$eclipse"/plugins/org.eclipse.equinox.launcher-*.jar -configuration "$configuration" \
    -data "$workspace" -pluginCustomization "$configuration/customization.ini" -consoleLog -nosplash "$@" &
java=$!
trap 'kill -TERM "$java" 2>/dev/null || true' TERM INT
wait "$java" || status=$?
wait "$java" 2>/dev/null || true
exit "${status:-0}"
