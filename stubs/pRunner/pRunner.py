"""Stand-in for the pRunner, the Python test runner process of the product, which is not here.

The test-runner plug-in starts it as ``python -u "<code path>/pRunner/pRunner.py" -p <port> -s <host>
[-c "<model configuration uuid>"]`` and serves it over XML-RPC (handler keys TestRunHandler,
ReportHandler and TeachAndReplayHandler, see plugin.xml). The stand-in asks ``nextCommand`` what to
do next (waiting while the run is interrupted), imports and runs the python test module named by ``nextTestCase`` from the code path and
the runtime paths the client hands it, and reports what really happened: the subtests and
attachments the module reports, the valuation, exceptions through ``reportException``, and log
lines on stdout in the client's format ``<level><message>#cid#<category>#libStr#<source>#tid#<thread>``.

A test module runs its top-level code when imported; if it defines ``run(testrunner)``, that is
called too, with a :class:`TestApi`. An ``AssertionError`` fails the test case (a FAIL subtest),
any other exception is reported as an exception (the client makes the case ERROR). Otherwise the
case gets the worst valuation of its subtests, PASS when it reported none.
"""
import importlib
import os
import sys
import threading
import time
import traceback
import xmlrpc.client

VALUATIONS = ["INFO", "PASS", "OPEN", "FAIL", "ERROR"]
TEST_CTRL, TEST_LOGIC, LIB_CTRL = 1, 2, 3
INTERNAL, DEBUG, INFO, WARNING, ERROR = 1, 2, 3, 4, 5
STOP, INTERRUPT = 0, 1


def log(message, level=INFO, category=TEST_CTRL, source="pRunner"):
    """Writes one log line in the format the client reads from stdout."""
    for line in str(message).splitlines() or [""]:
        print("%d%s#cid#%d#libStr#%s#tid#%s" % (level, line, category, source,
                                                threading.current_thread().name), flush=True)


class TestApi:
    """What a test module's run(testrunner) gets: reports into the current test case."""

    def __init__(self, server):
        self.report = server.ReportHandler
        self.valuations = []

    def subtest(self, name, valuation, **items):
        """Reports a subtest with its valuation and items (label=value)."""
        self.valuations.append(valuation.upper())
        self.report.appendSubTest(name, valuation)
        for label, value in items.items():
            self.report.appendSubTestItem(label, str(value))

    def attach(self, filename, description=""):
        """Attaches a file to the current test case; returns the attachment's uuid."""
        return self.report.appendAttachmentItem(filename, description, 0)

    def log(self, message, level=INFO):
        log(message, level, TEST_LOGIC, "test")


def parse_arguments(argv):
    """-p <port> -s <host> [-c <config uuid>]; values may arrive wrapped in double quotes."""
    options = {}
    for i in range(len(argv) - 1):
        if argv[i] in ("-p", "-s", "-c"):
            options[argv[i]] = argv[i + 1].strip('"')
    return int(options["-p"]), options.get("-s", "localhost"), options.get("-c")


def initialise(server):
    """Puts the generated code of the suite's model configuration (<code path>/_<uuid>), the code
    path and the runtime paths the client hands out in front of sys.path."""
    testrun = server.TestRunHandler
    version = sys.version_info
    code_path = testrun.getCodePath()
    config = testrun.getVersionConfiguration()
    paths = [os.path.join(code_path, "_" + config) if config else "", code_path, testrun.getPrunnerRuntimePath()]
    paths += testrun.getRuntimePaths(version.major, version.minor, version.micro, 64)
    for path in reversed([p for p in paths if p]):
        if path not in sys.path:
            sys.path.insert(0, path)
    for module in testrun.getSystemConfiguration():
        try:
            importlib.import_module(module)
        except Exception:
            testrun.reportError("system configuration " + module, traceback.format_exc())


def run_test_case(server, module_name):
    """Imports (again) and runs one test module and reports its outcome."""
    api = TestApi(server)
    testrun = server.TestRunHandler
    log("Running test case %s (%s), module %s" % (testrun.getTestName(), testrun.getTestCaseId(), module_name))
    try:
        sys.modules.pop(module_name, None)
        module = importlib.import_module(module_name)
        if callable(getattr(module, "run", None)):
            module.run(api)
    except AssertionError as e:
        api.subtest(str(e) or "assertion failed", "FAIL")
    except Exception as e:
        log("!!! exception-name: %s" % type(e).__name__, ERROR, TEST_LOGIC, module_name)
        log(traceback.format_exc(), ERROR, TEST_LOGIC, module_name)
        testrun.reportException(type(e).__name__, traceback.format_exc())
        return
    valuation = max(api.valuations, key=VALUATIONS.index, default="PASS")
    server.ReportHandler.setTestValuation(valuation)
    log("Test case %s: %s" % (module_name, valuation))


def main(argv):
    port, host, config = parse_arguments(argv)
    server = xmlrpc.client.ServerProxy("http://%s:%d/" % (host, port))
    log("pRunner stand-in started, model configuration %s" % config)
    while True:
        while server.TestRunHandler.getTestRunState("pRunner") == INTERRUPT:
            time.sleep(0.2)  # interrupted: wait until the run is continued
        command = server.TestRunHandler.nextCommand("pRunner")
        if command[0] == "init":
            if server.TestRunHandler.getTestRunState("pRunner") != STOP:
                initialise(server)  # in state STOP the run is over: no current suite
        elif command[0] == "nextTestCase":
            run_test_case(server, command[1])
        elif command[0] in ("restart", "exit"):
            log("pRunner stand-in ends: " + command[0])
            return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
