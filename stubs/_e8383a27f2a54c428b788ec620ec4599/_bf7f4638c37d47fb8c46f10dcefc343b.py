#&&&WiperSlow
#@@@4e86ac873b6f4374af3c7e13c0b5fd3a
"""Generated test case WiperSlow: the wiper motor turns in the slow speed (raises: the motor's
control unit does not answer)."""


def read_motor_speed():
    raise ConnectionError("The wiper motor control unit does not answer")


def run(testrunner):
    testrunner.log("Wiper to slow speed")
    speed = read_motor_speed()
    testrunner.subtest("Wiper slow", "PASS" if 40 <= speed <= 50 else "FAIL", speed="%d rpm" % speed)
