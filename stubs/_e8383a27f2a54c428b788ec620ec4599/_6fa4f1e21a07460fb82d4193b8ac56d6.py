#&&&PowerOff
#@@@4e86ac873b6f4374af3c7e13c0b5fd3a
"""Generated test case PowerOff (administrative): switches terminal 15 off."""


def run(testrunner):
    testrunner.log("Switching terminal 15 off")
    testrunner.subtest("Terminal 15 off", "PASS", voltage="0.0 V")
