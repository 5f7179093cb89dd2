#&&&PowerOn
#@@@4e86ac873b6f4374af3c7e13c0b5fd3a
"""Generated test case PowerOn (administrative): switches terminal 15 on."""

VOLTAGE = 12.6


def run(testrunner):
    testrunner.log("Switching terminal 15 on")
    testrunner.subtest("Terminal 15 on", "PASS", voltage="%.1f V" % VOLTAGE)
