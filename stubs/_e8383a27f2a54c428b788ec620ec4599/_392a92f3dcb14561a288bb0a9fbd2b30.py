#&&&WiperFast
#@@@4e86ac873b6f4374af3c7e13c0b5fd3a
"""Generated test case WiperFast: the wiper motor turns in the fast speed."""

SPEED = 65


def run(testrunner):
    testrunner.log("Wiper to fast speed")
    testrunner.subtest("Wiper fast", "PASS" if 60 <= SPEED <= 70 else "FAIL", speed="%d rpm" % SPEED)
